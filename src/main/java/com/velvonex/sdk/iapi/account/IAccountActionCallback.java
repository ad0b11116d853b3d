/*
 * Called by VelvonexSDK.logout after the user has been cleared.
 */
package com.velvonex.sdk.iapi.account;

public interface IAccountActionCallback {

    void onAccountLogout();
}
