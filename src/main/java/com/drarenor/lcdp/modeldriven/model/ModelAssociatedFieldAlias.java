/*
 * Serializable bean holding a single field id string.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

/**
 * The alias of an associated field.
 */
public class ModelAssociatedFieldAlias implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable while the field stays the
     * same.
     */
    private static final long serialVersionUID = 1797368815305064225L;

    private String fieldId;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }
}
