/*
 * Parameter bean for a SQL report call that holds only state: the SQL text, its hash code, five
 * identifier strings and the list of value fields.
 */
package com.drarenor.lcdp.modeldriven.report.model;

import java.util.List;

/**
 * Parameter of the SQL report call: the SQL, its hash code, the data-permission ids and the value fields.
 */
public class SqlValueFields {

    private String sql;

    /**
     * Held as a String; it and its getHashCode and setHashCode accessors have nothing to do with
     * Object.hashCode, which this class does not override.
     */
    private String hashCode;

    private String appId;

    private String actionId;

    private String moduleId;

    private String tenantId;

    private String userId;

    /**
     * Each ValueReference names one result column and the dictionary that translates its values;
     * the list is null until it is set.
     */
    private List<ValueReference> fields;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ValueReference> getFields() {
        return fields;
    }

    public void setFields(List<ValueReference> fields) {
        this.fields = fields;
    }
}
