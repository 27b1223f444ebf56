/*
 * Mutable bean mapping one model-info row to four strings (code, table name, app id and tenant
 * id), with a toString of all four.
 */
package com.drarenor.lcdp.modeldriven.model;

/**
 * A row of dw_lcdp_model_info.
 */
public class ModelInfoDTO {

    private String code;

    /**
     * Only the name is held here, and nothing in this class checks it against the database.
     */
    private String tableName;

    private String appId;

    /**
     * appId and tenantId are separate strings with no default, so both are null until set.
     */
    private String tenantId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        return "ModelInfoDTO{" +
            "code='" + code + '\'' +
            ", tableName='" + tableName + '\'' +
            ", appId='" + appId + '\'' +
            ", tenantId='" + tenantId + '\'' +
            '}';
    }
}
