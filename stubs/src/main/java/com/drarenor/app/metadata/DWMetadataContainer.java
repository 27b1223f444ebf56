// Stand-in for the host framework's metadata container: table metadata read from dw_rdbms_tables/dw_rdbms_fields, cached by table.
package com.drarenor.app.metadata;

import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;

public class DWMetadataContainer {

    private static final Map<String, DWMetadata<?>> CACHE = new ConcurrentHashMap<>();
    private static volatile DataSource dataSource;

    /** Hands the container the database that holds dw_rdbms_tables and dw_rdbms_fields. */
    public static void setDataSource(DataSource source) {
        dataSource = source;
        CACHE.clear();
    }

    /** Metadata of a table (RDBMS metadata is the only kind); DWMetadataNotFoundException when none is registered. */
    public static DWMetadata<?> get(String tableName, Class<?> metadataType) {
        return CACHE.computeIfAbsent(tableName, DWMetadataContainer::load);
    }

    public static void remove(String tableName) {
        CACHE.remove(tableName);
    }

    private static DWRdbmsMetadata load(String tableName) {
        if (dataSource == null) {
            throw new IllegalStateException("DWMetadataContainer has no DataSource");
        }
        QueryRunner runner = new QueryRunner(dataSource, true);
        try {
            List<Map<String, Object>> tables = runner.query(
                    "SELECT table_name FROM dw_rdbms_tables WHERE table_name = ?", new MapListHandler(), tableName);
            List<Map<String, Object>> fields = runner.query(
                    "SELECT * FROM dw_rdbms_fields WHERE table_name = ? ORDER BY seq", new MapListHandler(), tableName);
            if (tables.isEmpty() && fields.isEmpty()) {
                throw new DWMetadataNotFoundException("no metadata for table " + tableName);
            }
            DWRdbmsMetadata metadata = new DWRdbmsMetadata();
            for (Map<String, Object> row : fields) {
                DWRdbmsField field = new DWRdbmsField(String.valueOf(row.get("field_name")));
                row.forEach((column, value) -> field.setAttribute(new DWValueAttribute<>(column, value == null ? null : value.toString())));
                metadata.getFields().add(field);
            }
            return metadata;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read metadata of " + tableName, e);
        }
    }
}
