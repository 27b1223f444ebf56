// Stand-in for the data-permission library's empty row permission: the user may see no row.
package com.drarenor.data.permission;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryValueOperator;

public class DWRowPermissionEmpty extends DWRowPermissionElement {

    @Override
    public String getSQLContainValues(DWRowPermissionMatchOption option) {
        return "1 <> 1";
    }

    /** An IN without values, which matches no row. */
    @Override
    public DWQueryCondition getQueryCondition(DWRowPermissionMatchOption option) {
        return new DWQueryCondition().addFieldInfo("1", DWQueryValueOperator.In);
    }

    @Override
    public String toString() {
        return "DWRowPermissionEmpty";
    }
}
