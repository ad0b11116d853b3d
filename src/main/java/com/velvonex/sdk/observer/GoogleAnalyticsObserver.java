/*
 * Mirrors SDK events into Firebase Analytics: update maps each message code to a handler, and each
 * handler fills a Bundle and logs one event through FirebaseAnalytics.getInstance. Codes 1 and 5
 * carry a Context in message.obj, while the others carry a map with a "context" entry, plus
 * "role_info" for the role and milestone codes. App open and login send the device UUID, and login
 * also sends the MD5 of the user id. Purchases send price, product and currency, and role events
 * share the same four role fields. Unlisted codes are ignored.
 */
package com.velvonex.sdk.observer;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.utils.Cryptography;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe : GoogleAnalytics
 */
public class GoogleAnalyticsObserver implements IObserver {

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
            case 9:
                onRoleCreate(message);
                break;
            case 8:
                onEnterServer(message);
                break;
            case 13:
            // Codes 13 to 28 all go to one handler, which picks the event name from the code.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                onGoogleAnalytics(message, message.what);
                break;
        }
    }

    private void onCreate(EventMessage message) {
        Log.d("GoogleAnalyticsObserver invoke onCreate");
        Context context = (Context) message.obj;

        // 设备唯一标识
        Bundle bundle = new Bundle();
        String deviceUUID = DeviceInfo.getInstance(context).getDeviceUUID(context);
        // APP_OPEN carries the device UUID in the ITEM_NAME slot.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, deviceUUID);

        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    private void onLoginSuccess(EventMessage message) {
        Log.d("GoogleAnalyticsObserver invoke onLoginSuccess");
        Context context = (Context) message.obj;

        Bundle bundle = new Bundle();
        User user = AccountManager.newInstance().getUser();
        // 玩家ID（MD5）
        if (user != null) {
            String puid = Cryptography.md5(user.getUid());
            // With no logged-in user, LOGIN is still sent, carrying only the device UUID.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, puid);
        }
        // 设备唯一标识
        String deviceUUID = DeviceInfo.getInstance(context).getDeviceUUID(context);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, deviceUUID);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    private void onPaySuccess(EventMessage message) {
        Log.d("GoogleAnalyticsObserver invoke onPaySuccess");
        Map<String, Object> params = (HashMap<String, Object>) message.obj;
        Bundle bundle = new Bundle();
        Context context = (Context) params.get("context");
        try {
            // Price is the amount string divided by 100, so "1999" is put as the double 19.99; if
            // parsing fails, the catch puts the raw amount as a String under the same key.
            double amountDouble = Integer.valueOf((String) params.get("amount")) / 100.0;
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, amountDouble);
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString(FirebaseAnalytics.Param.PRICE, (String) params.get("amount"));
        }
        // 产品，值等于SDK的商品名称
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (String) params.get("product_name"));
        // 产品id，等于SDK的商品id
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String) params.get("product_id"));
        // 货币
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, (String) params.get("currency_code"));
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

    private void onTraceEvent(EventMessage message) {
        Log.d("GoogleAnalyticsObserver invoke onTraceEvent");
        HashMap<String, Object> params = (HashMap<String, Object>) message.obj;
        Context context = (Context) params.get("context");
        String eventName = (String) params.get("event_name");
        Log.d("eventName = " + eventName);
        // The traced name is logged exactly as given, with an empty Bundle; unlike the AppsFlyer
        // observer, af_purchase is not filtered out here.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, new Bundle());
    }

    /**
     * Expects "context" and a non-null "role_info" in the map. It sends the "enter_server" event
     * with the same fields as onRoleCreate.
     */
    private void onEnterServer(EventMessage message) {
        Log.d("GoogleAnalyticsObserver invoke onEnterServer");

        // message.obj is cast to HashMap, so the sender must pass a HashMap, or this line throws
        // ClassCastException.
        HashMap<String, Object> params = (HashMap<String, Object>) message.obj;
        Context context = (Context) params.get("context");
        RoleInfo roleInfo = (RoleInfo) params.get("role_info");

        Bundle bundle = new Bundle();
        // These are custom keys, not Firebase Param constants, and role_rank carries the role
        // level.
        bundle.putString("role_rank", roleInfo.getRoleLevel());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("server_id", roleInfo.getServerId());
        bundle.putString("role_name", roleInfo.getRoleName());
        FirebaseAnalytics.getInstance(context).logEvent("enter_server", bundle);
    }

    /**
     * Logs complete_create_role with the same four role fields that onEnterServer sends; the map
     * must hold "context" and a non-null "role_info".
     */
    private void onRoleCreate(EventMessage message) {
        Log.d("GoogleAnalyticsObserver invoke onRoleCreate");

        HashMap<String, Object> params = (HashMap<String, Object>) message.obj;
        Context context = (Context) params.get("context");
        RoleInfo roleInfo = (RoleInfo) params.get("role_info");

        Bundle bundle = new Bundle();
        bundle.putString("role_rank", roleInfo.getRoleLevel());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("server_id", roleInfo.getServerId());
        bundle.putString("role_name", roleInfo.getRoleName());
        FirebaseAnalytics.getInstance(context).logEvent("complete_create_role", bundle);
    }

    /**
     * Sends the role's four fields under an event name chosen from the milestone code, so each
     * milestone becomes a separate Firebase event with the same parameters.
     */
    private void onGoogleAnalytics(EventMessage message, int what) {
        HashMap<String, Object> params = (HashMap<String, Object>) message.obj;
        Context context = (Context) params.get("context");
        RoleInfo roleInfo = (RoleInfo) params.get("role_info");

        Bundle bundle = new Bundle();
        // 等级
        bundle.putString("role_rank", roleInfo.getRoleLevel());
        // 角色id
        bundle.putString("role_id", roleInfo.getRoleId());
        // Server
        bundle.putString("server_id", roleInfo.getServerId());
        // 角色名
        bundle.putString("role_name", roleInfo.getRoleName());

        // The fallback "google" is used only if a code outside 13 to 28 arrives; update never
        // passes one, so every call from update gets a named event.
        String name = "google";

        // For example, code 23 yields complete_first_recharge and code 26 yields complete_2_day;
        // names are sent as written, mixed case included, as in Rebirth_3.
        switch (what) {
            case 13:
                name = "grateful_to_have_you";
                break;
            case 14:
                name = "Rebirth_3";
                break;
            case 15:
                name = "complete_88_level";
                break;
            case 16:
                name = "complete_married";
                break;
            case 17:
                name = "complete_Flower_Fairy";
                break;
            case 18:
                name = "complete_Kunpeng";
                break;
            case 19:
                name = "boss_task";
                break;
            case 20:
                name = "complete_online_card";
                break;
            case 21:
                name = "complete_experience_copy";
                break;
            case 22:
                name = "complete_monthly_card";
                break;
            case 23:
                name = "complete_first_recharge";
                break;
            case 24:
                name = "complete_vip3";
                break;
            case 25:
                name = "complete_vip6";
                break;
            case 26:
                name = "complete_2_day";
                break;
            case 27:
                name = "complete_3_day";
                break;
            case 28:
                name = "complete_5_day";
                break;
        }

        Log.d("onGoogleAnalytics invoke--" + name);
        // The chosen name is logged before sending, so the log shows which milestone fired.
        FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
    }
}
