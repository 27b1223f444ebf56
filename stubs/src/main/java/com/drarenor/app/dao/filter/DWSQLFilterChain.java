// Stand-in for the host framework's SQL filter chain of a dialect: runs each registered filter in order.
package com.drarenor.app.dao.filter;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.IDWSQLOptions;

import java.util.ArrayList;
import java.util.List;

public class DWSQLFilterChain {

    private final List<DWDataPermissionSQLFilter> filters = new ArrayList<>();

    public void addFilter(DWDataPermissionSQLFilter filter) {
        filters.add(filter);
    }

    public void doFilter(DWQueryInfo queryInfo, IDWSQLOptions options) {
        for (DWDataPermissionSQLFilter filter : filters) {
            filter.doFilter(queryInfo, options);
        }
    }

    public void doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options) {
        for (DWDataPermissionSQLFilter filter : filters) {
            filter.doFilter(sqlInfo, options);
        }
    }
}
