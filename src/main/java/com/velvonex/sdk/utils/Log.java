/*
 * Static wrappers over android.util.Log. Every method except d(tag, msg) logs under the fixed tag,
 * and the tests filter ShadowLog by that tag.
 */
package com.velvonex.sdk.utils;

/**
 * The SDK's log, over android.util.Log.
 */
public class Log {

    private static final String TAG = "VelvonexSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
