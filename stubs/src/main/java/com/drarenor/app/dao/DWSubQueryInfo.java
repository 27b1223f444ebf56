// Stand-in for the host framework's sub-query: a query used as the FROM source of another, under an alias.
package com.drarenor.app.dao;

public class DWSubQueryInfo extends DWQueryInfo {

    private final String alias;

    public DWSubQueryInfo(String tableName, String alias) {
        super(tableName == null || tableName.isEmpty() ? null : tableName);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
