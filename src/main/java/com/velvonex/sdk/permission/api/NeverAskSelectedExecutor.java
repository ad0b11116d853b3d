/*
 * Marker type for the executor that the don't-ask-again dialog receives.
 */
package com.velvonex.sdk.permission.api;

public interface NeverAskSelectedExecutor extends PermissionExecutor {
}
