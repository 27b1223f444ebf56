// Stand-in for the host framework's query field: one predicate "name operator values".
package com.drarenor.app.dao;

public class DWQueryField {

    private final String name;
    private final DWQueryValueOperator operator;
    private final Object[] values;
    private String tableName;

    public DWQueryField(String name, DWQueryValueOperator operator, Object... values) {
        this.name = name;
        this.operator = operator;
        this.values = values == null ? new Object[] { null } : values;
    }

    public String getName() {
        return name;
    }

    public DWQueryValueOperator getOperator() {
        return operator;
    }

    public Object[] getValues() {
        return values;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
