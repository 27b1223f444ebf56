/*
 * Maps column nullability to the SQL text written for it, e.g. NOT_NULL gives "NOT NULL".
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum ColumnNullableEnum {
    NULL( "NULL"),
    NOT_NULL("NOT NULL");
    private final String sqlChar;

    ColumnNullableEnum(String sqlChar) {
        this.sqlChar = sqlChar;
    }

    public String getSqlChar() {
        return sqlChar;
    }
}
