// Stand-in for the host framework's data-permission SQL filter: the hook that narrows queries to the user's data
// permission. The host's permission service is not here, so this base leaves queries as they are; subclasses
// (e.g. the project's filter) do the narrowing.
package com.drarenor.app.dao.filter;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.IDWSQLOptions;

public class DWDataPermissionSQLFilter {

    /** Rewrites raw SQL (with its parameters) before it runs. */
    public void doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options) {
    }

    /** Adjusts a query model (e.g. its fixed condition) before it is rendered. */
    public void doFilter(DWQueryInfo queryInfo, IDWSQLOptions options) {
    }
}
