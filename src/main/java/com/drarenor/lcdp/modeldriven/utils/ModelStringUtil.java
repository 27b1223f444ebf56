/*
 * Static string helpers that swap separators among underscore, dot and dash, test prefixes
 * ignoring case, and turn values into SQL literal text via DBTableUtil.getValueDataForSql.
 */
package com.drarenor.lcdp.modeldriven.utils;

import org.apache.commons.lang3.StringUtils;

public class ModelStringUtil {

    private ModelStringUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static String replaceUnderScoreToDot ( String data) {
        // String.replace is literal rather than regex, so "." here is a real dot and not a
        // wildcard.
        return data.replace("_", ".");
    }
    public static String replaceDotToUnderScore ( String data) {
        return data.replace(".", "_");
    }

    public static String replaceDashToDot ( String data) {
        return data.replace("-", ".");
    }
    public static String replaceDotToDash ( String data) {
        return data.replace(".", "-");
    }
    public static String replaceUnderScoreAndDashToDot(String data) {
        // The character class replaces both separators in one pass: "a_b-c" gives "a.b.c".
        return data.replaceAll("[_-]", ".");
    }
    /**
     * A null input or null array gives false, and null prefixes are skipped. An empty prefix
     * matches any non-null input.
     */
    public static boolean startsWithAnyIgnoreCase (String input, String ... prefixes) {
        if (input == null || prefixes == null ) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && StringUtils.startsWithIgnoreCase(input, prefix)) {
                return true;
            }
        }
        return false;
    }

    public static String convertValueStringAndDate(Object value) {
        return DBTableUtil.getValueDataForSql(value);
    }

    /**
     * Only Strings go through getValueDataForSql. Null gives "null", and dates or numbers use
     * toString.
     */
    public static String convertValueString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return DBTableUtil.getValueDataForSql(value);
        } else {
            return value.toString();
        }
    }



}
