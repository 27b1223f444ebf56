/*
 * Describes how a model links to another table: the table name, the ModelFieldDTO entries
 * involved, the ModelJoinField for the join and the alias settings. Every field starts null, and
 * nothing here checks that they agree, such as whether associatedFields belong to tableName.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.List;

public class ModelAssociatedInfo implements Serializable {

    private static final long serialVersionUID = 3505122041950251207L;

    //    target-table表名
    private String tableName;

    //    关联的字段
    private List<ModelFieldDTO> associatedFields;

    //    连接关系字段
    private ModelJoinField joinField;

    //    字段别名
    private ModelAssociatedFieldAlias fieldAlias;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object.
     */
    public List<ModelFieldDTO> getAssociatedFields() {
        return associatedFields;
    }

    public void setAssociatedFields(List<ModelFieldDTO> associatedFields) {
        this.associatedFields = associatedFields;
    }

    public ModelJoinField getJoinField() {
        return joinField;
    }

    public void setJoinField(ModelJoinField joinField) {
        this.joinField = joinField;
    }

    public ModelAssociatedFieldAlias getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(ModelAssociatedFieldAlias fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
