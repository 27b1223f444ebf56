/*
 * Names the kinds of API a model exposes, each tied to a lowercase string that Jackson uses for
 * both writing and reading. forValue and getApiType both resolve a string to a constant and differ
 * only in the exception message on a miss.
 */
package com.drarenor.lcdp.modeldriven.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum ModelApiTypeEnum {

    /**
     * List
     */
    LIST("list"),
    /**
     * Detail
     */
    DETAIL("detail"),
    /**
     * Create
     */
    CREATE("create"),
    /**
     * Update
     */
    UPDATE("update"),
    /**
     * Delete
     */
    DELETE("delete"),
    /**
     * Valid
     */
    VALID("valid"),
    /**
     * Invalid
     */
    INVALID("invalid"),
    /**
     * Sub-table
     */
    SUB_GET("get")
    ;

    private final String apiTypeName;

    private ModelApiTypeEnum(String apiTypeName) {
        this.apiTypeName = apiTypeName;
    }

    /**
     * Serialises a constant as its string, so SUB_GET is written as "get", not "sub_get".
     */
    @JsonValue
    public String getValue() {
        return this.apiTypeName;
    }

    /**
     * Jackson calls this when reading JSON. The lookup is exact and case-sensitive, so "List"
     * fails with "Unknown enum value: List".
     */
    @JsonCreator
    public static ModelApiTypeEnum forValue(String value) {
        ModelApiTypeEnum[] temps = ModelApiTypeEnum.values();
        for (ModelApiTypeEnum temp : temps) {
            if (temp.apiTypeName.equals(value)) {
                return temp;
            }
        }
        throw new IllegalArgumentException("Unknown enum value: " + value);
    }


    public String getApiTypeName() {
        return this.apiTypeName;
    }

    /**
     * Uses the same match as forValue but throws a fixed message key instead of echoing the input.
     */
    public static ModelApiTypeEnum getApiType(String value) {
        return Arrays.stream(values()).filter(indexTypeEnum -> indexTypeEnum.getApiTypeName().equals(value)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("published_notsupport_apiType"));
    }

}
