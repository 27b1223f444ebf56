/*
 * Tells models defined from scratch apart from models built on an existing physical table, keyed
 * by the codes "0" and "1".
 */
package com.drarenor.lcdp.modeldriven.enums;

import java.io.Serializable;
import java.util.Arrays;

public enum ModelCreateTypeEnum implements Serializable {

    /**
     * generic
     */
    GENERIC("0"),
    /**
     * Physical table to model
     */
    EXISTED_TABLE("1");
    private final String typeChar;

    private ModelCreateTypeEnum(String typeChar) {
        this.typeChar = typeChar;
    }

    public String getTypeChar() {
        return this.typeChar;
    }

    /**
     * Never throws: an unknown code or null finds no match and falls back to GENERIC, so "2"
     * yields GENERIC.
     */
    public static ModelCreateTypeEnum getTypeEnum(String typeChar){
        return Arrays.stream(values()).filter(modelCreateTypeEnum -> modelCreateTypeEnum.getTypeChar().equals(typeChar))
                .findFirst().orElse(GENERIC);
    }
}
