package com.selvalin.overseah5shellsdk.conf;

import android.content.Context;

import com.velvonex.sdk.configuration.CoreConfig;

public class Constants {

    /**
     * The game server's endpoint that answers the game's address.
     */
    public static String getH5GameUrl(Context context) {
        return CoreConfig.getInstance(context).getServerUrl() + "game_url";
    }
}
