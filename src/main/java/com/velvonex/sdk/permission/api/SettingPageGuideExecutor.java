/*
 * Marker type for the executor that the settings-guide dialog receives.
 */
package com.velvonex.sdk.permission.api;

public interface SettingPageGuideExecutor extends PermissionExecutor {
}
