package com.velvonex.sdk.permission.api;

/**
 * The end of a permission request: 0 when all are granted, 4 when the user chose to exit.
 */
public interface PermissionRequestCallback {

    void callback(int code);
}
