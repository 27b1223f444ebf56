// Stand-in for the host framework's query condition: a tree of predicates joined by AND or OR.
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.List;

public class DWQueryCondition {

    private final List<Object> items = new ArrayList<>();
    private String joinOperator = "AND";
    private DWQueryCondition parentCondition;
    private String tableName;

    public DWQueryCondition ANDJoin() {
        this.joinOperator = "AND";
        return this;
    }

    public DWQueryCondition ORJoin() {
        this.joinOperator = "OR";
        return this;
    }

    public DWQueryCondition addCondition(DWQueryCondition condition) {
        condition.parentCondition = this;
        items.add(condition);
        return this;
    }

    public DWQueryCondition addEqualInfo(Object field, Object value) {
        items.add(new DWQueryField(String.valueOf(field), DWQueryValueOperator.Equals, value));
        return this;
    }

    public DWQueryCondition addFieldInfo(String field, DWQueryValueOperator operator, Object... values) {
        items.add(new DWQueryField(field, operator, values));
        return this;
    }

    public List<Object> getItems() {
        return items;
    }

    public String getJoinOperator() {
        return joinOperator;
    }

    public DWQueryCondition getParentCondition() {
        return parentCondition;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int size() {
        return items.size();
    }
}
