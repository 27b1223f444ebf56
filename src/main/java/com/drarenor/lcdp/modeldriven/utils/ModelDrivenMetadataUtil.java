/*
 * Static helpers around DWMetadataContainer for relational-database metadata keyed by table name:
 * checking whether an entry exists, loading it, and evicting the entries of several tables.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.metadata.DWMetadata;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metadata Utils
 */
public class ModelDrivenMetadataUtil {

    private final static Logger log = LoggerFactory.getLogger(ModelDrivenMetadataUtil.class);

    private ModelDrivenMetadataUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 是否存在於 Metadata 
     */
    public static boolean isExistInRdbmsMetadata(String tableName) {
        try {
            // Both a null result and DWMetadataNotFoundException count as absent, so this method
            // never throws that exception to the caller.
            DWMetadata<?> rdbmsMetadata = DWMetadataContainer.get(tableName, DWRdbmsMetadata.class);
            return rdbmsMetadata != null;
        } catch (DWMetadataNotFoundException e) {
            return false;
        }
    }

    /**
     * Load metadata 
     */
    public static DWMetadata<?> loadRdbmsMetadata(String tableName) {
        // Unlike the existence check, a not-found exception from the container reaches the caller.
        return DWMetadataContainer.get(tableName, DWRdbmsMetadata.class);
    }

    /**
     * 清空Metadata
     */
    public static void removeRdbmsMetadata(String code, List<String> tableNames) {
        log.info("[ModelDrivenMetadataUtil][removeRdbmsMetadata] code({}) removed metadata ({})", code, tableNames);
        // code appears only in the log line. Each table is removed on its own, and a null list
        // throws before any removal.
        tableNames.stream().forEach(DWMetadataContainer::remove);
    }

}
