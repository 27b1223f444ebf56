package com.drarenor.lcdp.modeldriven.report.pojo;

/**
 * One dictionary entry: a cell value equal to code is replaced by value.
 */
public class Dictionary {

    private String code;

    private Object value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
