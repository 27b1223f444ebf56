// Stand-in for the host framework's select query model: table, fields, joins, conditions, order, group, unions.
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DWQueryInfo {

    private String tableName;
    private final List<String> selectFields = new ArrayList<>();
    private boolean distinct;
    private final List<DWQueryJoin> join = new ArrayList<>();
    private DWQueryCondition condition = new DWQueryCondition();
    private final DWQueryCondition fixedCondition = new DWQueryCondition();
    private final List<DWQueryOrderby> orderfields = new ArrayList<>();
    private DWQueryGroupBy groupBy;
    private final List<DWUnionInfo> unions = new ArrayList<>();
    private DWSubQueryInfo fromInfo;

    public DWQueryInfo() {
    }

    public DWQueryInfo(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public DWQueryInfo setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public DWQueryInfo addSelectField(String... fields) {
        selectFields.addAll(Arrays.asList(fields));
        return this;
    }

    /** Adds fields of a joined table, qualified with that table's alias. */
    public DWQueryInfo addJoinTableSelectField(String joinTableAlias, String... fields) {
        for (String field : fields) {
            selectFields.add(joinTableAlias + "." + field);
        }
        return this;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public DWQueryInfo setDistinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    public DWQueryInfo addEqualInfo(String field, Object value) {
        condition.addEqualInfo(field, value);
        return this;
    }

    public DWQueryInfo addFieldInfo(String field, DWQueryValueOperator operator, Object... values) {
        condition.addFieldInfo(field, operator, values);
        return this;
    }

    public DWQueryCondition getCondition() {
        return condition;
    }

    public DWQueryInfo setCondition(DWQueryCondition condition) {
        this.condition = condition == null ? new DWQueryCondition() : condition;
        return this;
    }

    public DWQueryCondition getFixedCondition() {
        return fixedCondition;
    }

    /** Joins the items of the main condition with OR. */
    public DWQueryInfo toOR() {
        condition.ORJoin();
        return this;
    }

    /** Joins a table; unqualified left columns belong to the joined table, right ones to the main table. */
    public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, String joinTableName, DWOnColumn... onColumns) {
        return setJoinOnColumn(relation, new DWQueryJoinTable(joinTableName), onColumns);
    }

    public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable, DWOnColumn... onColumns) {
        join.add(new DWQueryJoin(relation, null, joinTable, onColumns));
        return this;
    }

    /** Joins joinTable; unqualified left columns belong to joinTable, right ones to sourceTable. */
    public DWQueryInfo setJoinOnColumn(DWQueryJoinRelation relation, DWQueryJoinTable joinTable,
            DWQueryJoinTable sourceTable, DWOnColumn... onColumns) {
        join.add(new DWQueryJoin(relation, sourceTable, joinTable, onColumns));
        return this;
    }

    public List<DWQueryJoin> getJoin() {
        return join;
    }

    public DWQueryInfo addOrderBy(String field, boolean ascending) {
        orderfields.add(new DWQueryOrderby(field, ascending));
        return this;
    }

    public List<DWQueryOrderby> getOrderfields() {
        return orderfields;
    }

    public DWQueryGroupBy getGroupBy() {
        return groupBy;
    }

    public List<DWUnionInfo> getUnions() {
        return unions;
    }

    /** Uses a sub-query as the FROM source. */
    public DWQueryInfo from(DWSubQueryInfo subQueryInfo) {
        this.fromInfo = subQueryInfo;
        return this;
    }

    public DWSubQueryInfo getFromInfo() {
        return fromInfo;
    }
}
