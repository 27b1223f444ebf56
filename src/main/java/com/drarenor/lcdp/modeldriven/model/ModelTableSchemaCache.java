/*
 * Holds per-table publish state as a serializable bean: plain getters and setters over the table
 * name, a map of remaining indexes keyed by index name, and the auto-increment column.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-table state of a publish: the remaining published indexes by name (TableIndex or ModelIndexDTO)
 * and the auto-increment column.
 */
public class ModelTableSchemaCache implements Serializable {

    private static final long serialVersionUID = 8781937366226880475L;

    private String tableName;

    /**
     * Starts as an empty HashMap, so the getter returns null only if a caller sets null; it hands
     * back the live map, so callers change it in place.
     */
    private Map<String, Object> publishedRemainIndexes = new HashMap<>();

    private TableColumn autoIncrementColumn;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, Object> getPublishedRemainIndexes() {
        return publishedRemainIndexes;
    }

    public void setPublishedRemainIndexes(Map<String, Object> publishedRemainIndexes) {
        this.publishedRemainIndexes = publishedRemainIndexes;
    }

    public TableColumn getAutoIncrementColumn() {
        return autoIncrementColumn;
    }

    public void setAutoIncrementColumn(TableColumn autoIncrementColumn) {
        this.autoIncrementColumn = autoIncrementColumn;
    }
}
