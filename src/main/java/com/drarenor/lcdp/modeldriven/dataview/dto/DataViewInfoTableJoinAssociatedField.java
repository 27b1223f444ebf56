package com.drarenor.lcdp.modeldriven.dataview.dto;

/**
 * One join condition of a data view: right = left.
 */
public class DataViewInfoTableJoinAssociatedField {

    private String left;

    private String right;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
