package com.velvonex.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUISetting {

    /**
     * PermissionAty takes the return from the settings page under this request code.
     */
    private static final int SETTING_REQUEST_CODE = 9191;
    private static final PermissionUISetting INSTANCE = new PermissionUISetting();

    public static PermissionUISetting getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the app's page in the system settings, for a result.
     */
    public void goToSettingPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, SETTING_REQUEST_CODE);
    }
}
