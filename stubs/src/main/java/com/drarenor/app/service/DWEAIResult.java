// Stand-in for the host framework's standard EAI result: code, SQL state, description and a parameter map.
package com.drarenor.app.service;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DWEAIResult {

    private String code;

    @SerializedName("sql_code")
    @JsonProperty("sql_code")
    private String sqlCode;

    private String description;

    private Map<String, Object> parameter;

    public DWEAIResult() {
    }

    public DWEAIResult(String code, String sqlCode, String description, Map<String, Object> parameter) {
        this.code = code;
        this.sqlCode = sqlCode;
        this.description = description;
        this.parameter = parameter;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @JsonProperty("sql_code")
    public String getSqlCode() {
        return sqlCode;
    }

    @JsonProperty("sql_code")
    public void setSqlCode(String sqlCode) {
        this.sqlCode = sqlCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
