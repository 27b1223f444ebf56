// Stand-in for the host framework's paged query: a query with 1-based page number and page size.
package com.drarenor.app.dao;

public class DWPagableQueryInfo extends DWQueryInfo {

    private int pageNumber = 1;
    private int pageSize = 10;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
