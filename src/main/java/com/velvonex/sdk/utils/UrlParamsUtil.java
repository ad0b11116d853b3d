/*
 * Signs a request model for the backend: Gson serializes the model's fields, a TreeMap orders
 * them, and the joined text plus CoreConfig's app key goes through Cryptography.md5.
 */
package com.velvonex.sdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.http.Model;

import java.util.Map;
import java.util.TreeMap;

public class UrlParamsUtil {

    /**
     * The md5 of the model's fields but the sign, sorted by name as k=v joined by "&",
     * followed by the app_key.
     */
    public static String getSign(Context context, Model model) {
        // The TreeMap sorts keys in natural String order, so upper-case letters come before
        // lower-case ones.
        TreeMap<String, String> fields = new TreeMap<>();
        // Gson leaves out null fields by default, so they take no part in the sign.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(model).getAsJsonObject().entrySet()) {
            if (!"sign".equals(field.getKey())) {
                fields.put(field.getKey(), field.getValue().getAsString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        // For fields b=2, a=1 and sign=x with app key K, the hashed text is a=1&b=2K. An empty
        // model hashes the app key alone.
        return Cryptography.md5(text + CoreConfig.getInstance(context).getAppKey());
    }
}
