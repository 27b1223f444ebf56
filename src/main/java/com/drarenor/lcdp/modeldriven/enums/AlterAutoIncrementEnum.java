/*
 * Maps each auto-increment alteration kind to the SQL keyword returned by getSqlChar. MODIFY
 * yields ALTER, not MODIFY.
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum AlterAutoIncrementEnum {

    ADD("ADD"),
    MODIFY("ALTER"),
    DROP("DROP");
    private final String sqlChar;

    private AlterAutoIncrementEnum(String sqlChar) {
        this.sqlChar = sqlChar;
    }

    public String getSqlChar() {
        return this.sqlChar;
    }
}
