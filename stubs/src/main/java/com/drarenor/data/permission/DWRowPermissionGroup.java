// Stand-in for the data-permission library's row-permission group: child elements joined by AND or OR.
package com.drarenor.data.permission;

import com.drarenor.app.dao.DWQueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DWRowPermissionGroup extends DWRowPermissionElement {

    private String logic = "AND";
    private List<DWRowPermissionElement> filterValue = new ArrayList<>();

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = "OR".equalsIgnoreCase(logic) ? "OR" : "AND";
    }

    public List<DWRowPermissionElement> getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(List<DWRowPermissionElement> filterValue) {
        this.filterValue = filterValue;
    }

    @Override
    public String getSQLContainValues(DWRowPermissionMatchOption option) {
        List<String> parts = new ArrayList<>();
        for (DWRowPermissionElement child : filterValue) {
            String sql = child.getSQLContainValues(option);
            if (sql != null && !sql.isEmpty()) {
                parts.add("(" + sql + ")");
            }
        }
        return String.join(" " + logic + " ", parts);
    }

    @Override
    public DWQueryCondition getQueryCondition(DWRowPermissionMatchOption option) {
        DWQueryCondition condition = new DWQueryCondition();
        if ("OR".equals(logic)) {
            condition.ORJoin();
        }
        for (DWRowPermissionElement child : filterValue) {
            DWQueryCondition childCondition = child.getQueryCondition(option);
            if (childCondition.size() > 0) {
                condition.addCondition(childCondition);
            }
        }
        return condition;
    }

    @Override
    public String toString() {
        return "DWRowPermissionGroup{logic=" + logic + ", filterValue=" + filterValue + "}";
    }
}
