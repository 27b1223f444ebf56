/*
 * Groups a model name with two maps from string keys to lists of ModelFieldDTO, one for quoted
 * fields and one for collection fields.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelTableAssociated {

    String modelName;

    /**
     * Starts as an empty map so callers can add entries at once; the setter can still replace it
     * with null.
     */
    Map<String, List<ModelFieldDTO>> quoteFields = new HashMap<>();

    /**
     * Same initialisation rule as quoteFields.
     */
    Map<String, List<ModelFieldDTO>> collectionFields = new HashMap<>();

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Map<String, List<ModelFieldDTO>> getQuoteFields() {
        return quoteFields;
    }

    public void setQuoteFields(Map<String, List<ModelFieldDTO>> quoteFields) {
        this.quoteFields = quoteFields;
    }

    public Map<String, List<ModelFieldDTO>> getCollectionFields() {
        return collectionFields;
    }

    public void setCollectionFields(Map<String, List<ModelFieldDTO>> collectionFields) {
        this.collectionFields = collectionFields;
    }
}
