package com.velvonex.sdk.permission.entity;

/**
 * A runtime permission, with a short description of why the game needs it.
 */
public class PermissionParam {

    private final String permission;
    private final String description;

    public PermissionParam(String permission, String description) {
        this.permission = permission;
        this.description = description;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }
}
