/*
 * Enumerates how a model field relates to other data. Each constant's value string equals its own
 * name.
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum ModelFieldRelationTypeEnum {

    SIMPLE("SIMPLE"),
    COLLECTION("COLLECTION"),
    QUOTE("QUOTE"),
    QUOTE_QUERY("QUOTE_QUERY");

    private final String value;

    private ModelFieldRelationTypeEnum(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

}
