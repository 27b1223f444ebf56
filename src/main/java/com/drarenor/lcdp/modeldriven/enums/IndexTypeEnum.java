/*
 * Pairs each index kind with two strings: a short code used for lookup and the SQL phrase used
 * when building index commands. getIndexType turns a code back into its constant.
 */
package com.drarenor.lcdp.modeldriven.enums;

import java.util.Arrays;

public enum IndexTypeEnum {


    INDEX("index","INDEX"),
    UNIQUE_INDEX("unique","UNIQUE INDEX"),
    PRIMARY_KEY("pk","PRIMARY KEY");
    private final String indexChar;
    private final String indexCommandChar;

    private IndexTypeEnum(String indexChar,String indexCommandChar) {
        this.indexChar = indexChar;
        this.indexCommandChar = indexCommandChar;
    }

    public String getIndexChar() {
        return this.indexChar;
    }
    public String getIndexCommandChar() {
        return this.indexCommandChar;
    }

    /**
     * Matches the short code exactly and case-sensitively, so "pk" yields PRIMARY_KEY, while "PK"
     * or null throws IllegalArgumentException.
     */
    public static IndexTypeEnum getIndexType(String value) {
        return Arrays.stream(values()).filter(indexTypeEnum -> indexTypeEnum.getIndexChar().equals(value)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("published_notsupport_datatype"));
    }

}
