// Stand-in for the host framework's paged result: the page's rows and the row and page counts.
package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataSet;

public class DWPaginationQueryResult {

    private final DWDataSet dataSet;
    private final long rowCount;
    private final long pageCount;

    public DWPaginationQueryResult(DWDataSet dataSet, long rowCount, long pageCount) {
        this.dataSet = dataSet;
        this.rowCount = rowCount;
        this.pageCount = pageCount;
    }

    public DWDataSet getDataSet() {
        return dataSet;
    }

    public long getRowCount() {
        return rowCount;
    }

    public long getPageCount() {
        return pageCount;
    }
}
