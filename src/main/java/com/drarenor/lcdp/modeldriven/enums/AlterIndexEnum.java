/*
 * Gives each index alteration kind its SQL keyword through getSqlChar, with MODIFY mapping to
 * ALTER.
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum AlterIndexEnum {

    ADD("ADD"),
    MODIFY("ALTER"),
    DROP("DROP");
    private final String sqlChar;

    private AlterIndexEnum(String sqlChar) {
        this.sqlChar = sqlChar;
    }

    public String getSqlChar() {
        return this.sqlChar;
    }
}
