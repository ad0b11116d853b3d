/*
 * Answers the fixed SDK version that every request Model sends as sdk_version.
 */
package com.velvonex.sdk.common;

public class SdkInfo {

    private static final String SDK_VERSION = "1.0.0";
    private static final SdkInfo INSTANCE = new SdkInfo();

    public static SdkInfo newInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
