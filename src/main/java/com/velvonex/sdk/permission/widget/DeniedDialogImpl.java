/*
 * Stateless singleton over PermissionDialog with a fixed title and fixed button texts. Taking a
 * DeniedExecutor ties it to the retry case, and each listed permission becomes one message line.
 */
package com.velvonex.sdk.permission.widget;

import android.content.Context;

import com.velvonex.sdk.permission.api.DeniedExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * Asks again for permissions that were denied: Retry resumes, Cancel cancels.
 */
public class DeniedDialogImpl {

    private static final DeniedDialogImpl INSTANCE = new DeniedDialogImpl();

    public static DeniedDialogImpl getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context, List<PermissionParam> permissions, DeniedExecutor executor) {
        PermissionDialog.show(context, "The game needs these permissions", permissions, "Retry", "Cancel", executor);
    }
}
