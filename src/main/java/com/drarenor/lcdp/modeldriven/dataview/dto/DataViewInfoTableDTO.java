/*
 * Mutable bean for one table node of a data view, recursive through join, so joined tables nest
 * beneath the table they join; associatedFields holds the join conditions for this node.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import java.util.List;

/**
 * A table of a data view: its name, alias (path), whether it is the main table, and the tables joined to it.
 */
public class DataViewInfoTableDTO {

    /**
     * This is a Boolean object, so it can be null as well as true or false, and unboxing a null
     * value throws NullPointerException.
     */
    private Boolean main;

    private String table;

    private String path;

    /**
     * Nested tables are of the same type; the list is null or empty when the table joins nothing.
     */
    private List<DataViewInfoTableDTO> join;

    private List<DataViewInfoTableJoinAssociatedField> associatedFields;

    public Boolean getMain() {
        return main;
    }

    public void setMain(Boolean main) {
        this.main = main;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<DataViewInfoTableDTO> getJoin() {
        return join;
    }

    public void setJoin(List<DataViewInfoTableDTO> join) {
        this.join = join;
    }

    public List<DataViewInfoTableJoinAssociatedField> getAssociatedFields() {
        return associatedFields;
    }

    public void setAssociatedFields(List<DataViewInfoTableJoinAssociatedField> associatedFields) {
        this.associatedFields = associatedFields;
    }
}
