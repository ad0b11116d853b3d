/*
 * Keeps the shell's strings and flags in the private "h5_shell" preferences file, and builds the
 * JSON that describes the device to the page. Writes use apply(), so they reach memory at once and
 * disk later. A key that was never saved reads as the empty string or false.
 */
package com.selvalin.overseah5shellsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.selvalin.overseah5shellsdk.BuildConfig;
import com.velvonex.sdk.common.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shell's own values, in one SharedPreferences file, and the device facts for the page.
 */
public class DeviceUtil {

    private static final String PREFS = "h5_shell";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * The SDK's device id, the model, the OS version, and the app's version and package, as JSON.
     */
    public static String getDevice(Context context) {
        // A JSONException skips only the fields after the failing put, and the fields already put
        // are still returned. The device_id is the same id DeviceInfo gives the SDK's request
        // Model.
        JSONObject device = new JSONObject();
        try {
            device.put("device_id", DeviceInfo.getInstance(context).getDeviceUUID(context));
            device.put("model", Build.MODEL);
            device.put("os_version", Build.VERSION.RELEASE);
            device.put("app_version", BuildConfig.VERSION_NAME);
            device.put("package", BuildConfig.APPLICATION_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device.toString();
    }
}
