// Stand-in for the host framework's table collection of a data set; the first table is the primary one.
package com.drarenor.app.data;

import java.util.ArrayList;

public class DWDataTableCollection extends ArrayList<DWDataTable> {

    public DWDataTable getPrimaryTable() {
        return isEmpty() ? null : get(0);
    }
}
