/*
 * Wraps the CoreConfig singleton to answer the AppsFlyer key from the same properties file. It is
 * created once, and an absent key reads as an empty string.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

/**
 * The settings of the overseas services, from the same velvonex.properties.
 */
public class InternationalConfig {

    private static InternationalConfig instance;
    private final CoreConfig coreConfig;

    private InternationalConfig(CoreConfig coreConfig) {
        this.coreConfig = coreConfig;
    }

    public static synchronized InternationalConfig getInstance(Context context) {
        if (instance == null) {
            instance = new InternationalConfig(CoreConfig.getInstance(context));
        }
        return instance;
    }

    public String getAppsFlyerKey() {
        return coreConfig.getProperty("appsflyer_key");
    }
}
