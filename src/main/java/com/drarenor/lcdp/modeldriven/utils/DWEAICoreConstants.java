/*
 * Shared key names "std_data" and "parameter"; the class cannot be instantiated.
 */
package com.drarenor.lcdp.modeldriven.utils;

public class DWEAICoreConstants {
    private DWEAICoreConstants(){
        throw new IllegalStateException("Utility class");
    }

    public final static String STD_DATA = "std_data";

    public final static String PARAMETER = "parameter";
}
