/*
 * Groups the setup calls with methods named after the activity's lifecycle and result callbacks.
 * In VelvonexSDK, init must come first because it stores the activity that the other calls use,
 * and onCreate is the only lifecycle method that does anything.
 */
package com.velvonex.sdk.iapi.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.InitResult;

/**
 * The SDK calls that the game activity makes.
 */
public interface ISDKInterfaces {

    void init(Activity activity, ApiCallBack<InitResult> callBack);

    void onCreate(Bundle savedInstanceState);

    void setScreenPortrait(boolean portrait);

    void setAutoDialogY(int y);

    boolean getDebugModel();

    void setAccountActionCallback(IAccountActionCallback callback);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
