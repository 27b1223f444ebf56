/*
 * Mutable bean for a table built from a schema: a name, a comment, three lists of columns and
 * indexes, and the primary key as one string. The lists start as empty ArrayLists, so getters
 * return a list that can be added to until a setter replaces it.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A table built from a model schema: columns, indexes, collection columns and primary key (comma list).
 */
public class ModelTable {

    private String name;

    private String comment;

    /**
     * Starts empty rather than null, though setColumns can still store null.
     */
    private List<TableColumn> columns = new ArrayList<>();

    private List<TableIndex> indexes = new ArrayList<>();

    /**
     * Collection columns are kept apart from columns, and the same TableColumn type serves both.
     */
    private List<TableColumn> collectionColumns = new ArrayList<>();

    /**
     * The primary key is one comma-separated string, for example "id,tenant_id", and is null until
     * set.
     */
    private String pk;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<TableColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<TableColumn> columns) {
        this.columns = columns;
    }

    public List<TableIndex> getIndexes() {
        return indexes;
    }

    public void setIndexes(List<TableIndex> indexes) {
        this.indexes = indexes;
    }

    public List<TableColumn> getCollectionColumns() {
        return collectionColumns;
    }

    public void setCollectionColumns(List<TableColumn> collectionColumns) {
        this.collectionColumns = collectionColumns;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    /**
     * Prints all six fields, with list contents rendered by each list's own toString.
     */
    @Override
    public String toString() {
        return "ModelTable{" +
            "name='" + name + '\'' +
            ", comment='" + comment + '\'' +
            ", columns=" + columns +
            ", indexes=" + indexes +
            ", collectionColumns=" + collectionColumns +
            ", pk='" + pk + '\'' +
            '}';
    }
}
