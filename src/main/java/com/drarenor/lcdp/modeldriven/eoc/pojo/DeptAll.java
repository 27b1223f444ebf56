/*
 * Mutable bean for the departments response, holding a success flag, a list of Dept, a code and a
 * message, all plain references with no defaults.
 */
package com.drarenor.lcdp.modeldriven.eoc.pojo;

import java.util.List;

/**
 * EOC response of the departments call.
 */
public class DeptAll {

    /**
     * This is a Boolean object, so a missing flag reads as null rather than false.
     */
    private Boolean success;

    /**
     * The list is kept by reference and is null when the response carries no data.
     */
    private List<Dept> data;

    private String code;

    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public List<Dept> getData() {
        return data;
    }

    public void setData(List<Dept> data) {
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
