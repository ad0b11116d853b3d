/*
 * Gathers the fields that server requests share, read once when the object is built: app id,
 * device id, SDK version, the IP saved by getIPAddress, and the time in whole seconds. Gson writes
 * app_id, device_id and sdk_version under their annotated names, and ip, time and sign under their
 * field names. sign stays out of the JSON until setSign is called, because Gson leaves out nulls.
 */
package com.velvonex.sdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.utils.SPUtil;

/**
 * The common fields of a request to the server. toString() is its JSON.
 */
public class Model {

    @SerializedName("app_id")
    private final String appId;
    @SerializedName("device_id")
    private final String deviceId;
    @SerializedName("sdk_version")
    private final String sdkVersion;
    private final String ip;
    private final long time;
    private String sign;

    public Model(Context context) {
        appId = CoreConfig.getInstance(context).getAppId();
        deviceId = DeviceInfo.getInstance(context).getDeviceUUID(context);
        sdkVersion = SdkInfo.newInstance().getSdkVersion();
        ip = SPUtil.getStringFromSharedPreferences(context, "ip_address", "velvonex_file");
        time = System.currentTimeMillis() / 1000;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
