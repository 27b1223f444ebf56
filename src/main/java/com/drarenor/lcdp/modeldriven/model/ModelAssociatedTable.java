/*
 * Pairs a table name with a list of ModelTable entries.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.List;

public class ModelAssociatedTable {

    private String tableName;
    /**
     * Holds ModelTable objects despite being named fields.
     */
    private List<ModelTable> associatedFields;


    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<ModelTable> getAssociatedFields() {
        return associatedFields;
    }

    public void setAssociatedFields(List<ModelTable> associatedFields) {
        this.associatedFields = associatedFields;
    }
}
