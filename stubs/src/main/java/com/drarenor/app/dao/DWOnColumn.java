// Stand-in for the host framework's join predicate: "left operator right" between two columns.
package com.drarenor.app.dao;

public class DWOnColumn {

    private final String leftColumn;
    private final DWQueryValueOperator operator;
    private final String rightColumn;

    public DWOnColumn(String leftColumn, DWQueryValueOperator operator, String rightColumn) {
        this.leftColumn = leftColumn;
        this.operator = operator;
        this.rightColumn = rightColumn;
    }

    public String getLeftColumn() {
        return leftColumn;
    }

    public DWQueryValueOperator getOperator() {
        return operator;
    }

    public String getRightColumn() {
        return rightColumn;
    }
}
