/*
 * Holds one group-name string, "commons"; the throwing private constructor blocks any instance.
 */
package com.drarenor.lcdp.modeldriven.constants;

public class ModelCommonsConstants {

    private ModelCommonsConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String DW_COMMONS_GROUP_NAME = "commons";

}
