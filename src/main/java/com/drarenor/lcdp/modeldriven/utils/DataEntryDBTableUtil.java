/*
 * Looks up the RDBMS metadata registered under a table name in the metadata container and casts
 * the result to DWRdbmsMetadata.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

public class DataEntryDBTableUtil {

    private DataEntryDBTableUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static DWRdbmsMetadata loadRdbmsMetadata(String tableName) {
        return (DWRdbmsMetadata) DWMetadataContainer.get(tableName, DWRdbmsMetadata.class);
    }
}
