/*
 * Forwards SDK messages to AppsFlyer: update switches on the message code and hands the message to
 * one handler, and each handler casts message.obj to what it expects. Codes 1 and 5 carry a
 * Context, while codes 4 and 12 carry a map with a "context" entry. Setup on code 1 caches the
 * AppsFlyer UID, sets the device UUID as the customer user id and starts tracking with the
 * configured key. Login, purchase and traced events are then sent with trackEvent, and codes not
 * listed are ignored.
 */
package com.velvonex.sdk.observer;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.configuration.InternationalConfig;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe : AppsFlyer
 */
public class AppsFlyerObserver implements IObserver {
    @Override
    public void update(IObservable observable, EventMessage message) {
        switch (message.what) {
            case 1:
                onCreate(message);
                break;
            case 4:
                onPaySuccess(message);
                break;
            case 5:
                onLoginSuccess(message);
                break;
            case 12:
                onTraceEvent(message);
                break;
        }
    }

    private void onCreate(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onCreate");
        Context context = (Context) message.obj;
        String appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        // The AppsFlyer UID is cached under "appsflyer_uid" in "velvonex_file", so it can be read
        // later without going through the AppsFlyer SDK.
        SPUtil.saveToSharedPreferences(context, "appsflyer_uid", appsFlyerUid, "velvonex_file");
        // The customer user id is set before startTracking, so the id is already in place when
        // tracking begins.
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceInfo.getInstance(context).getDeviceUUID(context));
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(), InternationalConfig.getInstance(context).getAppsFlyerKey());
    }

    private void onLoginSuccess(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onLoginSuccess");
        Context context = (Context) message.obj;
        Map<String, Object> params = new HashMap<>();
        // 玩家ID（MD5）
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            // Only the MD5 of the uid is sent, never the raw value; with no logged-in user,
            // af_login still goes out with an empty map.
            params.put("af_content_id", Cryptography.md5(user.getUid()));
        }
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_login", params);
    }

    private void onPaySuccess(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onPaySuccess");
        Map<String, Object> params = (HashMap<String, Object>) message.obj;
        Map<String, Object> eventValues = new HashMap<>();
        Context context = (Context) params.get("context");
        try {
            // The amount string is divided by 100, so "499" becomes 4.99; a non-numeric, missing
            // or non-string amount throws, and the catch sends the raw value instead.
            double amountDouble = Integer.valueOf((String) params.get("amount")) / 100.0;
            eventValues.put("af_revenue", amountDouble);
        } catch (Exception e) {
            e.printStackTrace();
            eventValues.put("af_revenue", params.get("amount"));
        }
        eventValues.put("af_content_type", params.get("product_name"));
        eventValues.put("af_content_id", params.get("product_id"));
        eventValues.put("af_currency", params.get("currency_code"));
        AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_purchase", eventValues);
    }

    private void onTraceEvent(EventMessage message) {
        Log.d("AppsFlyerObserver invoke onTraceEvent");
        HashMap<String, Object> params = (HashMap<String, Object>) message.obj;
        Context context = (Context) params.get("context");
        String eventName = (String) params.get("event_name");
        Log.d("eventName = " + eventName);
        // A traced af_purchase is dropped here, so purchases reach AppsFlyer only through
        // onPaySuccess with their revenue fields.
        if ("af_purchase".equals(eventName)) {
            return;
        }
        // Any other traced event is sent with no event values.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
    }

}
