// Stand-in for the host framework's data-set builder: tables filled from lists of row maps with a state.
package com.drarenor.app.data;

import java.util.List;
import java.util.Map;

public class DWDataSetBuilder {

    private final DWDataSet dataSet = new DWDataSet();
    private DWDataTable currentTable;

    public DWDataSetBuilder addTable(String name) {
        currentTable = dataSet.newTable(name);
        return this;
    }

    /** Adds the rows to the last added table with the given state. */
    public DWDataSetBuilder addRowOrgDatas(List<?> rows, String state) {
        for (Object row : rows) {
            currentTable.newRow((Map<?, ?>) row).setState(state);
        }
        return this;
    }

    /** Marks rows of the last added table for deletion; each oid is a map primary-key column -> value. */
    public DWDataSetBuilder setDeletedOids(List<?> oids) {
        for (Object oid : oids) {
            currentTable.getRows().addRemovedRow(new DWDataRow((Map<?, ?>) oid));
        }
        return this;
    }

    public DWDataSet createDataSet() {
        return dataSet;
    }
}
