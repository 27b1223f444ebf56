/*
 * Checks the five permission identifiers taken from SqlValueFields and packs them into a
 * ModelDrivenDataPermissionIdData for the permission lookup.
 */
package com.drarenor.lcdp.modeldriven.permission.utils;

import com.drarenor.lcdp.modeldriven.permission.pojo.ModelDrivenDataPermissionIdData;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;

import java.util.Optional;

/**
 * 调用权限组件所需要的参数校验类，并完成参数封装
 *
 */
public class ModelDrivenDataPermissionParamValidateUtil {
    private ModelDrivenDataPermissionParamValidateUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 对环境中获取的与权限有关的参数进行校验，并封装为权限组件传参对象
     * @param sqlValueFields 从各个模块嵌入于sql中的参数提取得到的数据对象
     * @return 各个参数检验封装，组成参数对象
     */
    public static ModelDrivenDataPermissionIdData validateSqlFields(SqlValueFields sqlValueFields) {
        // Checks run in the order app, action, module, tenant, user, so only the first null field
        // is reported. Only null fails; an empty string passes. A null sqlValueFields fails with a
        // NullPointerException before any message.
        String appId = Optional.ofNullable(sqlValueFields.getAppId()).orElseThrow(() -> new RuntimeException("appId of view_info can not be null"));
        String actionId = Optional.ofNullable(sqlValueFields.getActionId()).orElseThrow(() -> new RuntimeException("actionId of view_info can not be null"));
        String moduleId = Optional.ofNullable(sqlValueFields.getModuleId()).orElseThrow(() -> new RuntimeException("moduleId of view_info can not be null"));
        String tenantId = Optional.ofNullable(sqlValueFields.getTenantId()).orElseThrow(() -> new RuntimeException("tenantId of view_info can not be null"));
        String userId = Optional.ofNullable(sqlValueFields.getUserId()).orElseThrow(() -> new RuntimeException("userId of view_info can not be null"));
        // Argument order matches the constructor's app, action, module, tenant, user.
        return new ModelDrivenDataPermissionIdData(appId, actionId, moduleId, tenantId, userId);
    }
}
