// Stand-in for the data-permission library's single-field row permission: filterTable.filterField <operator> filterValue.
package com.drarenor.data.permission;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryValueOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DWRowPermissionBase extends DWRowPermissionElement {

    private String filterTable;
    private String filterField;
    private DWQueryValueOperator operator = DWQueryValueOperator.In;
    private List<Object> filterValue = new ArrayList<>();

    public String getFilterTable() {
        return filterTable;
    }

    public void setFilterTable(String filterTable) {
        this.filterTable = filterTable;
    }

    public String getFilterField() {
        return filterField;
    }

    public void setFilterField(String filterField) {
        this.filterField = filterField;
    }

    public DWQueryValueOperator getOperator() {
        return operator;
    }

    public void setOperator(DWQueryValueOperator operator) {
        this.operator = operator;
    }

    public List<Object> getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(List<Object> filterValue) {
        this.filterValue = filterValue;
    }

    /** Strings are quoted with '' and \ escaped, numbers and booleans written plain; IN/NOT IN take all values, others the first. */
    @Override
    public String getSQLContainValues(DWRowPermissionMatchOption option) {
        if (filterField == null || filterField.isEmpty()) {
            return "";
        }
        String field = fieldAsGiven(option) || filterTable == null || filterTable.isEmpty()
            ? filterField : filterTable + "." + filterField;
        switch (operator) {
            case In:
            case NotIn:
                if (filterValue.isEmpty()) {
                    return operator == DWQueryValueOperator.In ? "1 <> 1" : "";
                }
                return field + " " + operator.getValue() + " ("
                    + filterValue.stream().map(DWRowPermissionBase::literal).collect(Collectors.joining(", ")) + ")";
            case Between:
                if (filterValue.size() != 2) {
                    throw new IllegalStateException("row permission BETWEEN on " + filterField + " needs 2 values");
                }
                return field + " BETWEEN " + literal(filterValue.get(0)) + " AND " + literal(filterValue.get(1));
            default:
                Object value = filterValue.isEmpty() ? null : filterValue.get(0);
                if (value == null) {
                    return field + (operator == DWQueryValueOperator.NotEquals ? " IS NOT NULL" : " IS NULL");
                }
                return field + " " + operator.getValue() + " " + literal(value);
        }
    }

    @Override
    public DWQueryCondition getQueryCondition(DWRowPermissionMatchOption option) {
        DWQueryCondition condition = new DWQueryCondition();
        if (filterField == null || filterField.isEmpty()) {
            return condition;
        }
        condition.addFieldInfo(filterField, operator, filterValue.toArray());
        if (!fieldAsGiven(option) && filterTable != null && !filterTable.isEmpty()) {
            ((DWQueryField) condition.getItems().get(0)).setTableName(filterTable);
        }
        return condition;
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return "DWRowPermissionBase{filterTable=" + filterTable + ", filterField=" + filterField
            + ", operator=" + operator + ", filterValue=" + filterValue + "}";
    }
}
