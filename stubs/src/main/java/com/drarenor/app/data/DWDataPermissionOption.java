// Stand-in for the host framework's data-permission option: which api/module/action a query runs for.
package com.drarenor.app.data;

import com.drarenor.data.permission.DWRowPermissionDefaultMatchOption;
import com.drarenor.data.permission.DWRowPermissionMatchOption;

public class DWDataPermissionOption extends DWDataSetOperationOption {

    private String api;
    private String moduleId;
    private String actionId;
    private DWRowPermissionMatchOption rowPermissionOption = new DWRowPermissionDefaultMatchOption();
    private Object columnPermission;

    /** A query run for the given module and action. */
    public DWDataPermissionOption(String moduleId, String actionId) {
        this.moduleId = moduleId;
        this.actionId = actionId;
    }

    public String getApi() {
        return api;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getActionId() {
        return actionId;
    }

    public DWRowPermissionMatchOption getRowPermissionOption() {
        return rowPermissionOption;
    }

    public Object getColumnPermission() {
        return columnPermission;
    }

    public void setColumnPermission(Object columnPermission) {
        this.columnPermission = columnPermission;
    }
}
