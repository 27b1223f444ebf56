/*
 * Describes one data model schema: its name, fields, indexes, primary key, nested child schemas
 * and bound API, switch and event settings. It is serializable and marked for Spring validation,
 * with name and fields required to be non-empty, and offers a short and a longer string form for
 * logging.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.drarenor.lcdp.modeldriven.pojo.BindApi;

import javax.validation.constraints.NotEmpty;

import org.springframework.validation.annotation.Validated;

/**
 * The NotEmpty rules below are checked only where validation is triggered, such as a Valid
 * parameter; plain setters do not enforce them.
 */
@Validated
public class ModelSchemaDTO implements Serializable {

    private static final long serialVersionUID = -175884155378466156L;

    /**
     * Must be non-null and non-empty when validated.
     */
    @NotEmpty
    private String name;

    /**
     * Exposed through getSystem and setSystem rather than the isSystem accessor form, which
     * affects how bean-based mappers name the property.
     */
    private boolean isSystem;

    private String category;

    /**
     * Starts as an empty string, so toString prints an empty value rather than null unless a
     * setter passes null.
     */
    private String comment = "";

    private List<ModelIndexDTO> index;

    /**
     * Must hold at least one field when validated.
     */
    @NotEmpty
    private List<ModelFieldDTO> fields;

    /**
     * Child schemas nest recursively and start as an empty list, though setChildren can still set
     * null.
     */
    private List<ModelSchemaDTO> children = new ArrayList<>();

    private String pk;

    private String useExistedTable;

    private List<BindApi> bindApiListConfig;

    private List<BindApi> bmdApiListConfig;

    private ModelSwitchCfg switchCfg;

    private List<ModelEventMapping> eventMappings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<ModelFieldDTO> getFields() {
        return fields;
    }

    public void setFields(List<ModelFieldDTO> fields) {
        this.fields = fields;
    }

    public List<ModelIndexDTO> getIndex() {
        return index;
    }

    public void setIndex(List<ModelIndexDTO> index) {
        this.index = index;
    }

    public List<ModelSchemaDTO> getChildren() {
        return children;
    }

    public void setChildren(List<ModelSchemaDTO> children) {
        this.children = children;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getUseExistedTable() {
        return useExistedTable;
    }

    public void setUseExistedTable(String useExistedTable) {
        this.useExistedTable = useExistedTable;
    }

    public List<BindApi> getBindApiListConfig() {
        return bindApiListConfig;
    }

    public void setBindApiListConfig(List<BindApi> bindApiListConfig) {
        this.bindApiListConfig = bindApiListConfig;
    }

    public List<BindApi> getBmdApiListConfig() {
        return bmdApiListConfig;
    }

    public void setBmdApiListConfig(List<BindApi> bmdApiListConfig) {
        this.bmdApiListConfig = bmdApiListConfig;
    }

    public ModelSwitchCfg getSwitchCfg() {
        return switchCfg;
    }

    public void setSwitchCfg(ModelSwitchCfg switchCfg) {
        this.switchCfg = switchCfg;
    }

    public List<ModelEventMapping> getEventMappings() {
        return eventMappings;
    }

    public void setEventMappings(List<ModelEventMapping> eventMappings) {
        this.eventMappings = eventMappings;
    }

    /**
     * A short form for logs: name, pk, field ids and child names.
     */
    public String toSimpleString() {
        // Null fields or children print as null; otherwise only field ids and child names appear,
        // so nested schemas are not expanded.
        return "ModelSchemaDTO{" +
            "name='" + name + '\'' +
            ", pk='" + pk + '\'' +
            ", fields=" + (fields == null ? null : fields.stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList())) +
            ", children=" + (children == null ? null : children.stream().map(ModelSchemaDTO::getName).collect(Collectors.toList())) +
            '}';
    }

    @Override
    public String toString() {
        // Omits pk, useExistedTable, the API lists, switchCfg and eventMappings, and prints
        // children through their own toString, so deep trees give long output.
        return "ModelSchemaDTO{" +
            "name='" + name + '\'' +
            ", isSystem=" + isSystem +
            ", category='" + category + '\'' +
            ", comment='" + comment + '\'' +
            ", index=" + index +
            ", fields=" + fields +
            ", children=" + children +
            '}';
    }
}
