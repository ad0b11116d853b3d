/*
 * Declares the operations an H5 game page can invoke on the native side, each taking the page's
 * JSON request string or returning a string. It also holds the WebView that implementations use
 * for context and for posting callbacks.
 */
package com.selvalin.overseah5shellsdk;

import android.webkit.WebView;

public abstract class H5GameJsInterface {

    // 注意这个是和H5交互的JS 对象的名字
    public static final String INTERFACE_NAME = "H5GameAndroid";

    /**
     * The implementation dereferences this for its context and for callbacks, so setWebView must
     * run before the page calls those methods.
     */
    protected WebView mWebView;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public abstract void init(String jsParams);

    public abstract void login(String jsParams);

    public abstract void onLoginRsp(String jsParams);

    public abstract void logout(String jsParams);

    public abstract void buy(String jsParams);

    public abstract void uploadUserData(String jsParams);

    public abstract String getDevice();

    public abstract String getNotchProperty();

    public abstract String getSdkInfo();

    public abstract void facebookInvite(String jsParams);
    public abstract void getInvitableFriends(String jsParams);
    public abstract void inviteFriend(String jsParams);
    public abstract void showFacebookSocialDialog(String jsParams);
    public abstract void facebookShare(String jsParams);
    public abstract void getIPAddress();
    public abstract void getUserType(String jsParams);
    public abstract void trackEvent(String jsParams);


}
