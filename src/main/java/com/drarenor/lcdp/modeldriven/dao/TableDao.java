/*
 * Reads a table's column definitions through JDBC metadata and turns each column into a
 * ModelFieldDTO. Three metadata queries run in turn: the primary-key columns and unique-index
 * columns are collected into lists first, then each column row is checked against those lists to
 * set the pk and unique flags. Type names and default values are normalised along the way, and all
 * three result sets are closed before returning.
 */
package com.drarenor.lcdp.modeldriven.dao;

import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TableDao {

    /**
     * A null catalog is passed to every metadata call, so lookups go by schema and table name
     * alone; the list is empty when no column matches.
     */
    public static List<ModelFieldDTO> getColumns(Connection conn,String schema, String tablename) throws SQLException {
        List<ModelFieldDTO> res = new ArrayList<>();
        ResultSet rsPk = null, rsUniqueColumns = null, rs = null;

        try {
            DatabaseMetaData dm = conn.getMetaData();

            rsPk = dm.getPrimaryKeys(null, schema, tablename);
            List<String> pkColumns = new ArrayList<>();
            while (rsPk.next()) {
                pkColumns.add(rsPk.getString("COLUMN_NAME"));
            }

            // The two true flags ask for unique indexes only and allow approximate statistics.
            rsUniqueColumns = dm.getIndexInfo(null, schema, tablename, true, true);
            List<String> uniqueFields = new ArrayList<>();
            while (rsUniqueColumns.next()) {
                String indexName = rsUniqueColumns.getString("INDEX_NAME");
                String indexType = rsUniqueColumns.getString("TYPE");

                // Rows of the index named PRIMARY are skipped, and only TYPE "3" (JDBC
                // tableIndexOther) rows count as unique columns.
                if (indexName.equals("PRIMARY") || !indexType.equals("3")) {
                    continue;
                }
                uniqueFields.add(rsUniqueColumns.getString("COLUMN_NAME"));
            }

            rs = dm.getColumns(null, schema, tablename , null  );
            while (rs.next()) {
                ModelFieldDTO itemVO = new ModelFieldDTO();

                String columnName = rs.getString("COLUMN_NAME");
                itemVO.setFieldId(columnName);

                String columnDef = rs.getString("COLUMN_DEF");
                String typeName = rs.getString("TYPE_NAME");
                // Only an exact "int unsigned" in any case is shortened to its first three
                // characters, e.g. "INT UNSIGNED" becomes "INT".
                if (typeName.toString().toLowerCase().startsWith("int") && typeName.toString().toLowerCase().equals("int unsigned")) {
                    typeName = typeName.substring(0, 3);
                }
                itemVO.setFieldType(typeName);
                // Bit literal defaults lose their wrapper, e.g. b'1' becomes 1; other quoted
                // defaults such as 'abc' become abc below.
                if (typeName.toString().toLowerCase().equals("bit") && columnDef != null && columnDef.startsWith("b'") && columnDef.endsWith("'")) {
                    columnDef = columnDef.substring(2, columnDef.length() - 1);
                }
                if (columnDef != null && columnDef.startsWith("'") && columnDef.endsWith("'")) {
                    columnDef = columnDef.substring(1, columnDef.length() - 1);
                }
                itemVO.setDefaultValue(columnDef);

                String isAutoincrement = rs.getString("is_autoincrement");
                if (isAutoincrement.equalsIgnoreCase("yes")) {
                    itemVO.setAutoIncrement(true);
                } else {
                    itemVO.setAutoIncrement(false);
                }

                // Any other value, such as an empty string, leaves notNull unset.
                String isNullable = rs.getString("IS_NULLABLE");
                if (isNullable.toLowerCase().equals("yes")) {
                    itemVO.setNotNull(false);
                }
                if (isNullable.toLowerCase().equals("no")) {
                    itemVO.setNotNull(true);
                }

                // A bigint reports one more than the driver's size, e.g. COLUMN_SIZE 19 gives
                // "20".
                if(typeName.toString().toLowerCase().equals("bigint")) {
                    int size = rs.getInt("COLUMN_SIZE") + 1;
                    itemVO.setSize(String.valueOf(size));
                }else {
                    itemVO.setSize(String.valueOf(rs.getInt("COLUMN_SIZE")));
                }

                // getInt returns 0 for a null DECIMAL_DIGITS, so the scale is then "0".
                itemVO.setScale(String.valueOf(rs.getInt("DECIMAL_DIGITS")));


                // Matching is exact and case-sensitive against the names read by the key and index
                // queries.
                if (pkColumns.contains(columnName)) {
                    itemVO.setPk(true);
                }

                if (uniqueFields.contains(columnName)) {
                    itemVO.setUnique(true);
                }
                itemVO.setFieldName(rs.getString("REMARKS"));

                res.add(itemVO);
            }
            return res;
        } catch (SQLException e) {
            throw e;
        } finally {
            try {
                if (rs != null) rs.close();
            } finally {
                try {
                    if (rsUniqueColumns != null) rsUniqueColumns.close();
                } finally {
                    if (rsPk != null) rsPk.close();
                }
            }
        }
    }
}
