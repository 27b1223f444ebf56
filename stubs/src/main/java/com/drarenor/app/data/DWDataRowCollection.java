// Stand-in for the host framework's row collection: the rows of a table plus the rows removed from it (to delete).
package com.drarenor.app.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DWDataRowCollection extends ArrayList<DWDataRow> {

    private final List<DWDataRow> removedRows = new ArrayList<>();

    public void addRemovedRow(DWDataRow row) {
        removedRows.add(row.setState("D"));
    }

    public List<DWDataRow> getRemovedRows() {
        return removedRows;
    }

    public Iterator<DWDataRow> getIteratorOfRemovedRows() {
        return removedRows.iterator();
    }
}
