/*
 * Serializable bean for one field of an API configuration, recursive through its field list, so
 * nested request or response structures form a tree of ModelApiField nodes. The members are plain
 * getter/setter pairs with no defaults.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.List;

/**
 * A request or response field of a bound API configuration.
 */
public class ModelApiField implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized forms readable across builds while the fields
     * stay compatible; changing it breaks deserialization of stored instances.
     */
    private static final long serialVersionUID = 6405862154373316790L;

    /**
     * data_name keeps its underscore in the accessors, so bean binding uses the property name
     * data_name.
     */
    private String data_name;

    private ModelApiFieldStateTransferConfig stateTransferConfig;

    /**
     * show and required are Boolean objects, so each can be null as well as true or false.
     */
    private Boolean show;

    private Boolean required;

    /**
     * Child fields are of the same type; despite the singular name, this member holds a list.
     */
    private List<ModelApiField> field;

    private String fullPath;

    private String modelFieldType;

    public String getData_name() {
        return data_name;
    }

    public void setData_name(String data_name) {
        this.data_name = data_name;
    }

    public ModelApiFieldStateTransferConfig getStateTransferConfig() {
        return stateTransferConfig;
    }

    public void setStateTransferConfig(ModelApiFieldStateTransferConfig stateTransferConfig) {
        this.stateTransferConfig = stateTransferConfig;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public List<ModelApiField> getField() {
        return field;
    }

    public void setField(List<ModelApiField> field) {
        this.field = field;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getModelFieldType() {
        return modelFieldType;
    }

    public void setModelFieldType(String modelFieldType) {
        this.modelFieldType = modelFieldType;
    }
}
