package com.drarenor.lcdp.modeldriven.extend.model;

/**
 * Source of a message code: the first part of a full message code.
 */
public enum MessageSource {

    BMP("BM");

    private final String code;

    MessageSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
