/*
 * Carries one SQL text with its bound values; the varargs constructor keeps the array it receives,
 * and toString prints both for logging.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.Arrays;

/**
 * A SQL statement and its parameter values (params may be null).
 */
public class SqlParam {

    private String sql;

    private Object[] params;

    public SqlParam() {
    }

    public SqlParam(String sql, Object... params) {
        this.sql = sql;
        this.params = params;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Arrays.toString renders a null params array as "null", so printing a statement that has
        // no values does not throw.
        return "SqlParam{" +
            "sql='" + sql + '\'' +
            ", params=" + Arrays.toString(params) +
            '}';
    }
}
