/*
 * Links one model to its parent by code within an app through parentModelCode, appCode and
 * currentModelCode. All three are plain strings that stay null until set, and ModelSchemaExtends
 * keeps a list of these objects.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

public class ModelExtendModelInfo implements Serializable {

    private static final long serialVersionUID = -175884155378466156L;

    private String parentModelCode;

    private String appCode;

    private String currentModelCode;

    public String getParentModelCode() {
        return parentModelCode;
    }

    public void setParentModelCode(String parentModelCode) {
        this.parentModelCode = parentModelCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getCurrentModelCode() {
        return currentModelCode;
    }

    public void setCurrentModelCode(String currentModelCode) {
        this.currentModelCode = currentModelCode;
    }

    @Override
    public String toString() {
        // Prints all three codes; a field never set shows as null inside the quotes, e.g.
        // appCode='null'.
        return "ModelExtendModelInfo{" +
                "parentModelCode='" + parentModelCode + '\'' +
                ", appCode='" + appCode + '\'' +
                ", currentModelCode='" + currentModelCode + '\'' +
                '}';
    }
}
