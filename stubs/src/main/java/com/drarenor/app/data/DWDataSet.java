// Stand-in for the host framework's data set: named tables of rows; as JSON {"table": [ {column: value, "$state": ...}, ... ]}.
package com.drarenor.app.data;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonAdapter(DWDataSetJsonAdapter.class)
public class DWDataSet {

    private final DWDataTableCollection tables = new DWDataTableCollection();

    public DWDataTableCollection getTables() {
        return tables;
    }

    public DWDataTable getTable(String name) {
        for (DWDataTable table : tables) {
            if (table.getName().equals(name)) {
                return table;
            }
        }
        return null;
    }

    /** Creates and registers an empty table, or returns the table of that name if there is one. */
    public DWDataTable newTable(String name) {
        DWDataTable table = getTable(name);
        if (table == null) {
            table = new DWDataTable(name, this);
            tables.add(table);
        }
        return table;
    }

    /** Table name -> list of row maps (removed rows included, with "$state" "D"). */
    public Map<String, Object> getSourceMap() {
        Map<String, Object> source = new LinkedHashMap<>();
        for (DWDataTable table : tables) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (DWDataRow row : table.getRows()) {
                rows.add(row.getData());
            }
            for (DWDataRow row : table.getRows().getRemovedRows()) {
                rows.add(row.getData());
            }
            source.put(table.getName(), rows);
        }
        return source;
    }
}
