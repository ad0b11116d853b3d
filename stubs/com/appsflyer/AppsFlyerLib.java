/*
 * Stand-in for the AppsFlyer analytics SDK, which no registry here serves: only the members that
 * the SDK calls. Each call is written to the Android log under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * This install's id: made once, then kept.
     */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            prefs.edit().putString("uid", uid).apply();
        }
        Log.i(TAG, "getAppsFlyerUID: " + uid);
        return uid;
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "setCustomerUserId: " + customerUserId);
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking: " + application.getPackageName() + " key " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent: " + eventName + " " + eventValues);
    }
}
