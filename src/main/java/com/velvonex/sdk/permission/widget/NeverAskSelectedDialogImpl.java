/*
 * Stateless singleton over PermissionDialog for the don't-ask-again case, with the title and texts
 * fixed. Taking a NeverAskSelectedExecutor keeps executors meant for the other dialogs out, and
 * each listed permission gives one message line.
 */
package com.velvonex.sdk.permission.widget;

import android.content.Context;

import com.velvonex.sdk.permission.api.NeverAskSelectedExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * For permissions denied with "don't ask again": Settings resumes, Exit cancels.
 */
public class NeverAskSelectedDialogImpl {

    private static final NeverAskSelectedDialogImpl INSTANCE = new NeverAskSelectedDialogImpl();

    public static NeverAskSelectedDialogImpl getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context, List<PermissionParam> permissions, NeverAskSelectedExecutor executor) {
        PermissionDialog.show(context, "Allow these permissions in Settings", permissions, "Settings", "Exit", executor);
    }
}
