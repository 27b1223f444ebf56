/*
 * Carries the five identifiers a data-permission lookup needs. The fields are public and mutable,
 * and the constructor fills them in the order app, action, module, tenant, user.
 */
package com.drarenor.lcdp.modeldriven.permission.pojo;

/**
 * 模型驱动权限所需要的id参数对象
 */
public class ModelDrivenDataPermissionIdData {
    public String appId;
    public String actionId;
    public String moduleId;
    public String tenantId;
    public String userId;

    public ModelDrivenDataPermissionIdData(String appId, String actionId, String moduleId, String tenantId, String userId) {
        this.appId = appId;
        this.actionId = actionId;
        this.moduleId = moduleId;
        this.tenantId = tenantId;
        this.userId = userId;
    }
}
