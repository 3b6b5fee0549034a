/*
 * Mutable holder for one game role and its zone, with no logic beyond getters and setters. Every
 * field is a String, levels included, so numeric values such as a level of 12 are kept as the text
 * "12".
 */
package com.draverex.sdk.data.model;

public class RoleInfo {
    private String roleId; //角色ID
    private String roleLevel; //角色等级
    private String roleName; //角色名称
    private String roleVipLevel; //角色VIP等级
    private String zoneId; //区ID
    private String zoneName; //区名字

    /**
     * Leaves all six fields null until the setters run.
     */
    public RoleInfo() {
    }

    /**
     * The argument order (id, name, zone id, zone name, level, VIP level) differs from the field
     * order above; since all six are Strings, swapped arguments compile without error.
     */
    public RoleInfo(String roleId, String roleName, String zoneId, String zoneName, String roleLevel, String roleVipLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
