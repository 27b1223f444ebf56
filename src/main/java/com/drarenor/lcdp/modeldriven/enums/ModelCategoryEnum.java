/*
 * Pairs each model category constant with its hyphenated text form, e.g. DOUBLE_DOCUMENT_FORM
 * gives "DOUBLE-DOCUMENT-FORM"; getSqlChar returns that text unchanged.
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum ModelCategoryEnum{
    SIGN_DOCUMENT( "SIGN-DOCUMENT"),
    DOUBLE_DOCUMENT_FORM("DOUBLE-DOCUMENT-FORM"),
    DOUBLE_DOCUMENT("DOUBLE-DOCUMENT"),
    DOUBLE_DOCUMENT_MULTI("DOUBLE-DOCUMENT-MULTI");

    private final String sqlChar;


    ModelCategoryEnum(String sqlChar) {
        this.sqlChar = sqlChar;
    }

    public String getSqlChar() {
        return sqlChar;
    }
}
