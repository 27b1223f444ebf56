// Stand-in for the data-permission library's user permission, read with Gson from IAM's answer:
// {"superadmin":false,"rowPermission":{...},"columnPermission":...}.
package com.drarenor.data.permission;

public class DWUserPermission {

    private boolean superadmin;
    private DWRowPermissionElement rowPermission;
    private Object columnPermission;

    public boolean isSuperadmin() {
        return superadmin;
    }

    /** A superadmin gets an empty group (no condition); a user without row permission gets DWRowPermissionEmpty (no row). */
    public DWRowPermissionElement getRowPermission() {
        if (superadmin) {
            return new DWRowPermissionGroup();
        }
        return rowPermission != null ? rowPermission : new DWRowPermissionEmpty();
    }

    public Object getColumnPermission() {
        return columnPermission;
    }

    @Override
    public String toString() {
        return "DWUserPermission{superadmin=" + superadmin + ", rowPermission=" + rowPermission
            + ", columnPermission=" + columnPermission + "}";
    }
}
