/*
 * Value object describing one API code: its target product, master table, the table it acts on, a
 * BMRole, and optional apiType and bmdApi strings. The constructors differ in which of role,
 * tableName and the children-list flag they set; the remaining fields come only through setters.
 */
package com.drarenor.lcdp.modeldriven.customize.pojo;

import com.drarenor.lcdp.modeldriven.customize.BMRole;

/**
 * api 代號與其對應資訊
 */
public class BMCode {

    /**
     * 資源編號
     */
    private String code;

    /**
     * 目標產品別
     */
    private String targetProd;

    /**
     * 查詢 api 是否要取出主檔的明細
     */
    private boolean isChildrenTableListGet = false;

    /**
     * 主檔的 table name
     */
    private String masterTableName;


    /**
     * 這支 api 對表單的操作
     */
    private BMRole role;

    /**
     * 這支 api 對哪張表單處理
     */
    private String tableName;

    /**
     * No constructor sets apiType or bmdApi, so both stay null until their setters are called.
     */
    private String apiType;

    private String bmdApi;

    /**
     * tableName defaults to masterTableName; role stays null and isChildrenTableListGet stays
     * false.
     */
    public BMCode(final String code, final String targetProd, final String masterTableName) {
        this.code = code;
        this.targetProd = targetProd;
        this.masterTableName = masterTableName;
        this.tableName = masterTableName;
    }

    /**
     * Same as the three-argument form but also sets role; tableName again copies masterTableName.
     */
    public BMCode(final String code, final String targetProd, final String masterTableName, final BMRole bmRole) {
        this.code = code;
        this.targetProd = targetProd;
        this.masterTableName = masterTableName;
        this.role = bmRole;
        this.tableName = masterTableName;
    }

    /**
     * tableName is passed separately here, so it can differ from masterTableName; role stays null.
     */
    public BMCode(final String code, final String targetProd, final String masterTableName, final boolean isChildrenTableListGet, final String tableName) {
        this.code = code;
        this.targetProd = targetProd;
        this.masterTableName = masterTableName;
        this.isChildrenTableListGet = isChildrenTableListGet;
        this.tableName = tableName;
    }

    /**
     * Sets every constructor-settable field; for example new BMCode(c, p, "m", true, "d", r) gives
     * masterTableName "m", tableName "d" and role r.
     */
    public BMCode(final String code, final String targetProd, final String masterTableName, final boolean isChildrenTableListGet, final String tableName, final BMRole bmRole) {
        this.code = code;
        this.targetProd = targetProd;
        this.masterTableName = masterTableName;
        this.isChildrenTableListGet = isChildrenTableListGet;
        this.tableName = tableName;
        this.role = bmRole;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTargetProd() {
        return targetProd;
    }

    public void setTargetProd(String targetProd) {
        this.targetProd = targetProd;
    }

    public boolean isChildrenTableListGet() {
        return isChildrenTableListGet;
    }

    /**
     * The setter name drops the is prefix while the getter keeps it.
     */
    public void setChildrenTableListGet(boolean childrenTableListGet) {
        isChildrenTableListGet = childrenTableListGet;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    public void setMasterTableName(String masterTableName) {
        this.masterTableName = masterTableName;
    }

    public BMRole getRole() {
        return role;
    }

    public void setRole(BMRole role) {
        this.role = role;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getBmdApi() {
        return bmdApi;
    }

    public void setBmdApi(String bmdApi) {
        this.bmdApi = bmdApi;
    }

    /**
     * String fields are wrapped in quotes, so a null code prints as code='null'.
     */
    @Override
    public String toString() {
        return "BMCode{" +
                "code='" + code + '\'' +
                ", targetProd='" + targetProd + '\'' +
                ", isChildrenTableListGet=" + isChildrenTableListGet +
                ", masterTableName='" + masterTableName + '\'' +
                ", role=" + role +
                ", tableName='" + tableName + '\'' +
                ", apiType='" + apiType + '\'' +
                ", bmdApi='" + bmdApi + '\'' +
                '}';
    }
}
