// Stand-in for the host framework's SQL info: SQL text with its positional parameters.
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.List;

public class DWSqlInfo {

    private String sql;
    private List<Object> parameters;

    public DWSqlInfo(String sql, List<Object> parameters) {
        setSqlAndParameters(sql, parameters);
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParameters() {
        return parameters.toArray();
    }

    public List<Object> getParametersAsList() {
        return parameters;
    }

    public void setSqlAndParameters(String sql, List<Object> parameters) {
        this.sql = sql;
        this.parameters = parameters == null ? new ArrayList<>() : new ArrayList<>(parameters);
    }
}
