// Stand-in for the host framework's join kinds.
package com.drarenor.app.dao;

public enum DWQueryJoinRelation {
    Join("JOIN"),
    InnerJoin("INNER JOIN"),
    LeftJoin("LEFT JOIN");

    private final String sql;

    DWQueryJoinRelation(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
