/*
 * Maps each kind of column change to its SQL keyword text, e.g. DROP_COLUMN gives "DROP COLUMN".
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum AlterColumnEnum {
    ADD_COLUMN  ("ADD"),
    MODIFY_COLUMN  ("MODIFY"),
    DROP_COLUMN  ("DROP COLUMN");
    private final String sqlChar;

    AlterColumnEnum(String sqlChar) {
        this.sqlChar = sqlChar;
    }

    public String getSqlChar() {
        return sqlChar;
    }
}
