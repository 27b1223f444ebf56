// Stand-in for the data-permission library's request of a permission schema: the action whose fields are asked for.
package com.drarenor.data.permission.controller;

import jakarta.validation.constraints.NotBlank;

public class DWDataPermissionSchemasParameters {

    @NotBlank
    private String actionId;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
