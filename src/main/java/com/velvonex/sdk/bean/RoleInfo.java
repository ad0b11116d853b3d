/*
 * Holds a role's id, name, server id, level and server name as strings. uploadUserData fills four
 * of them from a Bundle and hands the object to the observers, and inside a PayInfo it is
 * serialized by Gson.
 */
package com.velvonex.sdk.bean;

public class RoleInfo {

    private String roleId;
    private String roleName;
    private String serverId;
    private String roleLevel;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
