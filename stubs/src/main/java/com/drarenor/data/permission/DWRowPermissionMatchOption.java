// Stand-in for the data-permission library's match option: how row-permission fields are written into SQL.
package com.drarenor.data.permission;

public interface DWRowPermissionMatchOption {

    /** True: filter fields are written as given (the caller has qualified them); false: qualified with their filter table. */
    boolean isFieldAsGiven();
}
