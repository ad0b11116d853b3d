/*
 * Shows one AlertDialog and routes both buttons through a single listener to the executor passed
 * in. The three dialog classes in this package differ only in the title and button texts they pass
 * here. setCancelable(false) stops back and outside taps from closing it, so the executor hears
 * from a button.
 */
package com.velvonex.sdk.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.sdk.permission.api.PermissionExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * Builds the permission dialogs: they can't be cancelled, and they name the denied permissions.
 */
final class PermissionDialog {

    static void show(Context context, String title, List<PermissionParam> permissions,
                     String resumeText, String cancelText, final PermissionExecutor executor) {
        StringBuilder message = new StringBuilder();
        for (PermissionParam permission : permissions) {
            // For example, two params give "Phone (android.permission.READ_PHONE_STATE)\nStorage
            // (…)" once trim drops the last newline, and an empty list gives an empty message.
            message.append(permission.getDescription()).append(" (").append(permission.getPermission()).append(")\n");
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one leads to cancel.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    executor.resume();
                } else {
                    executor.cancel();
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message.toString().trim())
                .setCancelable(false)
                .setPositiveButton(resumeText, listener)
                .setNegativeButton(cancelText, listener)
                .show();
    }
}
