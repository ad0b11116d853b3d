/*
 * Holds the current user in one shared instance; onLoginRsp sets it and logout clears it to null.
 */
package com.velvonex.sdk.logic;

import com.velvonex.sdk.bean.User;

/**
 * Holds the signed-in user.
 */
public class AccountManager {

    private static final AccountManager INSTANCE = new AccountManager();
    private User user;

    public static AccountManager newInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
