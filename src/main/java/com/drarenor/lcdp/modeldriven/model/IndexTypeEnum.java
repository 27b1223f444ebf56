/*
 * Maps each supported index kind to a lookup key and the keyword text for an index command, so
 * "unique" resolves to UNIQUE_INDEX with "UNIQUE INDEX".
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.Arrays;

public enum IndexTypeEnum {

    INDEX("index","INDEX"),
    UNIQUE_INDEX("unique","UNIQUE INDEX");

    private final String indexChar;
    private final String indexCommandChar;

    private IndexTypeEnum(String indexChar,String indexCommandChar){
        this.indexChar = indexChar;
        this.indexCommandChar = indexCommandChar;
    }

    public String getIndexChar() {
        return indexChar;
    }

    public String getIndexCommandChar() {
        return indexCommandChar;
    }

    /**
     * Compares the key case-sensitively with each constant's indexChar; anything else, including
     * null or "Unique", throws IllegalArgumentException.
     */
    public static IndexTypeEnum getIndexType(String str){
        return Arrays.stream(IndexTypeEnum.values()).filter(indexTypeEnum -> indexTypeEnum.getIndexChar().equals(str)).findFirst().orElseThrow(() -> {
            return new IllegalArgumentException("published_notsupport_datatype");
        });
    }
}
