// Stand-in for the data-permission library's default match option.
package com.drarenor.data.permission;

public class DWRowPermissionDefaultMatchOption implements DWRowPermissionMatchOption {

    private final boolean fieldAsGiven;

    public DWRowPermissionDefaultMatchOption() {
        this(false);
    }

    public DWRowPermissionDefaultMatchOption(boolean fieldAsGiven) {
        this.fieldAsGiven = fieldAsGiven;
    }

    @Override
    public boolean isFieldAsGiven() {
        return fieldAsGiven;
    }
}
