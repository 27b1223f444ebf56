// Stand-in for the host framework's join table: a table name with an optional alias.
package com.drarenor.app.dao;

public class DWQueryJoinTable {

    private final String tableName;
    private final String alias;

    public DWQueryJoinTable(String tableName) {
        this(tableName, null);
    }

    public DWQueryJoinTable(String tableName, String alias) {
        this.tableName = tableName;
        this.alias = alias;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return alias;
    }
}
