// Stand-in for the host framework's join of a query: relation, source table, joined table, ON predicates.
package com.drarenor.app.dao;

import java.util.Arrays;
import java.util.List;

public class DWQueryJoin {

    private final DWQueryJoinRelation relation;
    private final DWQueryJoinTable sourceTable;
    private final DWQueryJoinTable joinTable;
    private final List<DWOnColumn> onColumns;

    public DWQueryJoin(DWQueryJoinRelation relation, DWQueryJoinTable sourceTable, DWQueryJoinTable joinTable,
            DWOnColumn... onColumns) {
        this.relation = relation;
        this.sourceTable = sourceTable;
        this.joinTable = joinTable;
        this.onColumns = Arrays.asList(onColumns);
    }

    public DWQueryJoinRelation getRelation() {
        return relation;
    }

    /** The table unqualified left columns belong to, or null for the query's main table. */
    public DWQueryJoinTable getSourceTable() {
        return sourceTable;
    }

    public List<DWOnColumn> getOnColumns() {
        return onColumns;
    }

    public String getJoinTableName() {
        return joinTable.getTableName();
    }

    public String getJoinTableAlias() {
        return joinTable.getAlias() != null ? joinTable.getAlias() : joinTable.getTableName();
    }

    public boolean hasJoinTableAlias() {
        return joinTable.getAlias() != null;
    }
}
