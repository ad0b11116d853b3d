/*
 * Wraps the signed-in user; logout hands over one holding null, with code 20.
 */
package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.bean.User;

public class LoginResult {

    private final User account;

    public LoginResult(User account) {
        this.account = account;
    }

    public User getAccount() {
        return account;
    }
}
