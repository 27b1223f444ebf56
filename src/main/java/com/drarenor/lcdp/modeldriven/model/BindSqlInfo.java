/*
 * Mutable bean pairing a model code with a list of SQL strings, plus a toString that prints both.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.List;

/**
 * The bound SQL statements of a model.
 */
public class BindSqlInfo {

    private String code;

    /**
     * The list is kept by reference with no default, so it is null until set, and toString then
     * prints null.
     */
    private List<String> bindSqls;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getBindSqls() {
        return bindSqls;
    }

    public void setBindSqls(List<String> bindSqls) {
        this.bindSqls = bindSqls;
    }

    @Override
    public String toString() {
        return "BindSqlInfo{" +
            "code='" + code + '\'' +
            ", bindSqls=" + bindSqls +
            '}';
    }
}
