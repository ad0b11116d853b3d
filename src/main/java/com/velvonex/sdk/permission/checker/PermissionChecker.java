/*
 * Shared singleton that reports whether the calling process or this app holds a permission, by
 * comparing checkCallingOrSelfPermission with PERMISSION_GRANTED.
 */
package com.velvonex.sdk.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean isGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
