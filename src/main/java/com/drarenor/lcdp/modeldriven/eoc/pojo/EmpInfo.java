/*
 * Mutable bean for the employee-info response, shaped like DeptAll except that data is a single
 * EmpInfoData object instead of a list.
 */
package com.drarenor.lcdp.modeldriven.eoc.pojo;

/**
 * EOC response of the employee info call.
 */
public class EmpInfo {

    /**
     * This is a Boolean wrapper that is null when unset, so check it before unboxing.
     */
    private Boolean success;

    private EmpInfoData data;

    private String code;

    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public EmpInfoData getData() {
        return data;
    }

    public void setData(EmpInfoData data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
