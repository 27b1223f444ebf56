// Stand-in for the host framework's data table: named rows of a data set plus batch delete conditions.
package com.drarenor.app.data;

import com.drarenor.app.dao.DWBatchCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DWDataTable {

    private final String name;
    private final DWDataSet dataSet;
    private final DWDataRowCollection rows = new DWDataRowCollection();
    private final List<DWBatchCondition> batchConditions = new ArrayList<>();

    DWDataTable(String name, DWDataSet dataSet) {
        this.name = name;
        this.dataSet = dataSet;
    }

    public String getName() {
        return name;
    }

    public DWDataSet getDataSet() {
        return dataSet;
    }

    public DWDataRowCollection getRows() {
        return rows;
    }

    public DWDataRow getRow(int index) {
        return rows.get(index);
    }

    public DWDataRow newRow() {
        return newRow(null);
    }

    /** Appends a row initialised from the map; a "$state" of "D" puts it among the removed rows. */
    public DWDataRow newRow(Map<?, ?> source) {
        DWDataRow row = new DWDataRow(source);
        if ("D".equals(row.getState())) {
            rows.addRemovedRow(row);
        } else {
            rows.add(row);
        }
        return row;
    }

    /** Registers a condition whose matching rows DWDao.execute deletes. */
    public void delete(DWBatchCondition condition) {
        batchConditions.add(condition);
    }

    public List<DWBatchCondition> getBatchConditions() {
        return batchConditions;
    }
}
