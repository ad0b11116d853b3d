package com.velvonex.sdk.permission.api;

/**
 * What a permission dialog's two buttons lead to.
 */
public interface PermissionExecutor {

    void resume();

    void cancel();
}
