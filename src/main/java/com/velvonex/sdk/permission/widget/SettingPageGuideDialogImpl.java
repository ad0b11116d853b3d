/*
 * Stateless singleton over PermissionDialog that guides the user to settings. It shares its
 * Settings and Exit texts with the don't-ask-again dialog and differs only in its title and in
 * taking a SettingPageGuideExecutor.
 */
package com.velvonex.sdk.permission.widget;

import android.content.Context;

import com.velvonex.sdk.permission.api.SettingPageGuideExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * Guides the user to the settings page: Settings resumes, Exit cancels.
 */
public class SettingPageGuideDialogImpl {

    private static final SettingPageGuideDialogImpl INSTANCE = new SettingPageGuideDialogImpl();

    public static SettingPageGuideDialogImpl getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context, List<PermissionParam> permissions, SettingPageGuideExecutor executor) {
        PermissionDialog.show(context, "The game can't run without these permissions", permissions, "Settings", "Exit", executor);
    }
}
