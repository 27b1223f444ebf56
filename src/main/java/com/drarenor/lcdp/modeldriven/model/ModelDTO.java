/*
 * Carries one model's definition: its code, description, schema, app info, tenant and app ids, and
 * extension data in ModelSchemaExtends. With the defaults, a plain instance is a GENERIC model
 * that is neither an extension nor a tenant extension. Every other field is null until set.
 */
package com.drarenor.lcdp.modeldriven.model;

import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;

import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;

import org.springframework.validation.annotation.Validated;

@Validated
public class ModelDTO implements Serializable {

    private static final long serialVersionUID = -1492455323457031618L;

    @NotEmpty
    private String code;

    /**
     * Defaults to GENERIC, so callers that never set it get that create type instead of null.
     */
    private ModelCreateTypeEnum useExistedTable = ModelCreateTypeEnum.GENERIC;

    private String description;

    /**
     * schema, appInfo and schemaExtends are held by reference; the setters store the given object
     * without copying it.
     */
    private ModelSchemaDTO schema;

    private ModelAppInfoDTO appInfo;

    /**
     * targetTenantId and tenantId are independent, and neither falls back to the other.
     */
    private String targetTenantId;

    private String tenantId;

    private String appId;

    private ModelSchemaExtends schemaExtends;

    /**
     * extendModel and tenantExtendModel are separate flags. Nothing ties them to each other or to
     * whether schemaExtends is set.
     */
    private boolean extendModel = false;

    private String modelType;

    private boolean tenantExtendModel = false;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ModelCreateTypeEnum getUseExistedTable() {
        return useExistedTable;
    }

    public void setUseExistedTable(ModelCreateTypeEnum useExistedTable) {
        this.useExistedTable = useExistedTable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ModelSchemaDTO getSchema() {
        return schema;
    }

    public void setSchema(ModelSchemaDTO schema) {
        this.schema = schema;
    }

    public String getTargetTenantId() {
        return targetTenantId;
    }

    public void setTargetTenantId(String targetTenantId) {
        this.targetTenantId = targetTenantId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public ModelAppInfoDTO getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(ModelAppInfoDTO appInfo) {
        this.appInfo = appInfo;
    }

    public ModelSchemaExtends getSchemaExtends() {
        return schemaExtends;
    }

    public void setSchemaExtends(ModelSchemaExtends schemaExtends) {
        this.schemaExtends = schemaExtends;
    }

    public boolean isExtendModel() {
        return extendModel;
    }

    public void setExtendModel(boolean extendModel) {
        this.extendModel = extendModel;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public boolean isTenantExtendModel() {
        return tenantExtendModel;
    }

    public void setTenantExtendModel(boolean tenantExtendModel) {
        this.tenantExtendModel = tenantExtendModel;
    }

    @Override
    public String toString() {
        // Leaves out useExistedTable, schemaExtends, extendModel and modelType. The boolean
        // tenantExtendModel is quoted, e.g. tenantExtendModel='false'.
        return "ModelDTO{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", schema=" + schema +
                ", appInfo=" + appInfo +
                ", targetTenantId='" + targetTenantId + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", appId='" + appId + '\'' +
                ", tenantExtendModel='" + tenantExtendModel + '\'' +
                '}';
    }
}
