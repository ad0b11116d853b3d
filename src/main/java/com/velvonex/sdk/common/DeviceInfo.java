/*
 * Makes a random UUID the first time it is asked, and stores it under "device_uuid" in
 * "velvonex_file", so later calls answer the same value. The method is synchronized, so two first
 * calls can't each store a different id.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.sdk.utils.SPUtil;

import java.util.UUID;

public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The device id: made once, then kept in "velvonex_file".
     */
    public synchronized String getDeviceUUID(Context context) {
        String uuid = SPUtil.getStringFromSharedPreferences(context, "device_uuid", "velvonex_file");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtil.saveToSharedPreferences(context, "device_uuid", uuid, "velvonex_file");
        }
        return uuid;
    }
}
