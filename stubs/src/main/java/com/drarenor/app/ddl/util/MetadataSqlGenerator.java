// Stand-in for the host framework's metadata SQL generator: the query listing a table's primary-key columns (as "pk").
package com.drarenor.app.ddl.util;

import java.util.regex.Pattern;

public class MetadataSqlGenerator {

    private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z0-9_$]+");

    /**
     * Callers run the result without parameters, so the table name is written into the SQL; only plain
     * identifiers are accepted.
     */
    public static String getPrimaryKey(String tableName) {
        if (tableName == null || !TABLE_NAME.matcher(tableName).matches()) {
            throw new IllegalArgumentException("invalid table name: " + tableName);
        }
        return "SELECT COLUMN_NAME AS pk FROM information_schema.KEY_COLUMN_USAGE"
                + " WHERE TABLE_SCHEMA = DATABASE() AND CONSTRAINT_NAME = 'PRIMARY' AND TABLE_NAME = '" + tableName + "'"
                + " ORDER BY ORDINAL_POSITION";
    }
}
