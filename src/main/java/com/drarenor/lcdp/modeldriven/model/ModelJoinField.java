package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

/**
 * The field an associated table is joined on.
 */
public class ModelJoinField implements Serializable {

    private static final long serialVersionUID = -6950322784417823093L;

    private String fieldId;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }
}
