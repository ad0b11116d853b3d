/*
 * Loads velvonex.properties from the assets once per process and answers each setting from it,
 * with an empty string for any missing key. A missing or unreadable file is only logged, after
 * which every getter answers empty and isDebug answers false.
 */
package com.velvonex.sdk.configuration;

import android.content.Context;

import com.velvonex.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from assets/velvonex.properties.
 */
public class CoreConfig {

    /**
     * Created on the first getInstance call; the contexts passed to later calls are ignored.
     */
    private static CoreConfig instance;
    private final Properties properties = new Properties();

    private CoreConfig(Context context) {
        try (InputStream in = context.getAssets().open("velvonex.properties")) {
            properties.load(in);
        } catch (IOException e) {
            Log.e("velvonex.properties can't be read: " + e.getMessage());
        }
    }

    public static synchronized CoreConfig getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new CoreConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getProperty(String key) {
        return properties.getProperty(key, "");
    }

    public String getAppId() {
        return getProperty("app_id");
    }

    public String getAppKey() {
        return getProperty("app_key");
    }

    /**
     * The base address of the game, sign-in and billing server, ending with "/".
     */
    public String getServerUrl() {
        return getProperty("server_url");
    }

    public boolean isDebug() {
        return Boolean.parseBoolean(getProperty("debug"));
    }
}
