// Stand-in for the data-permission library's row-permission node (group, single field or empty).
package com.drarenor.data.permission;

import com.drarenor.app.dao.DWQueryCondition;

public abstract class DWRowPermissionElement {

    /** The permission as a WHERE fragment with the values written in; "" when it sets no condition. */
    public abstract String getSQLContainValues(DWRowPermissionMatchOption option);

    /** The permission as a query condition (values as parameters); empty when it sets no condition. */
    public abstract DWQueryCondition getQueryCondition(DWRowPermissionMatchOption option);

    static boolean fieldAsGiven(DWRowPermissionMatchOption option) {
        return option != null && option.isFieldAsGiven();
    }
}
