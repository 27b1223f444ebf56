/*
 * Pairs each constant with the text of an SQL function call, e.g. NOW gives "now()" and UUID gives
 * "uuid()".
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum DefaultValueFunctionEnum {
    UUID("uuid()"),
    NOW("now()");

    private final String functionName;

    DefaultValueFunctionEnum(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
