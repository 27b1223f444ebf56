/*
 * Mutable bean for one returned field of a data view, recursive through its own fields list, so a
 * return field can hold nested return fields to any depth. The six members are plain getter/setter
 * pairs with no defaults or checks.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import java.util.List;

/**
 * A returned field of a data view (type SIMPLE, QUOTE_QUERY, COLLECTION or OPERATE).
 */
public class DataViewInfoReturnFieldDTO {

    /**
     * The type is stored as a free string, and the four types named in the class comment are not
     * enforced here.
     */
    private String type;

    private String fieldId;

    private String shortPath;

    private String fullPath;

    private String expression;

    /**
     * Child fields of the same type make the structure a tree; a leaf has null or an empty list.
     */
    private List<DataViewInfoReturnFieldDTO> fields;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getShortPath() {
        return shortPath;
    }

    public void setShortPath(String shortPath) {
        this.shortPath = shortPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public List<DataViewInfoReturnFieldDTO> getFields() {
        return fields;
    }

    public void setFields(List<DataViewInfoReturnFieldDTO> fields) {
        this.fields = fields;
    }
}
