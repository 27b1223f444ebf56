package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import org.springframework.validation.annotation.Validated;

@Validated
public class ModelSchemaDTO implements Serializable {

    private static final long serialVersionUID = -175884155378466156L;

    @NotEmpty
    private String name;

    private boolean isSystem;

    private String category;

    private String comment = "";

    private List<ModelIndexDTO> index;

    @NotEmpty
    private List<ModelFieldDTO> fields;

    private List<ModelSchemaDTO> children = new ArrayList<>();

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

    @Override
    public String toString() {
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
