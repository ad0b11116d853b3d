/*
 * Marker type for the executor that the denied-permission dialog receives.
 */
package com.velvonex.sdk.permission.api;

public interface DeniedExecutor extends PermissionExecutor {
}
