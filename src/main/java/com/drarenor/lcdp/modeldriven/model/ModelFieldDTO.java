/*
 * Serializable bean describing one model field: its naming, type and size as strings, a default
 * value, constraint flags, per-language texts, and optional association and alias objects. The
 * wrapper flags notNull, autoIncrement and unique can be null, while the primitive flags pk,
 * lockVersion and selectedField are always true or false. toString prints every field by string
 * concatenation.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A field of a model schema.
 */
public class ModelFieldDTO implements Serializable {

    /**
     * The fixed serialVersionUID means field changes must keep serialized forms compatible, or
     * stored instances will no longer deserialize.
     */
    private static final long serialVersionUID = 4183305207129485291L;

    private String fieldId;

    private String fieldName;

    /**
     * fieldType and type are two separate strings, and nothing here keeps them consistent.
     */
    private String fieldType;

    private String type;

    /**
     * size and scale are strings rather than numbers, so callers must parse them before use, and
     * an unset value is null.
     */
    private String size;

    private String scale;

    private String defaultValue;

    private String defaultValueType;

    /**
     * Unlike autoIncrement and unique, notNull has no default and is null until set.
     */
    private Boolean notNull;

    /**
     * Defaults to false, but the setter accepts null, so unboxing this value can still throw.
     */
    private Boolean autoIncrement = false;

    /**
     * Like autoIncrement, this defaults to false but becomes null if set to null.
     */
    private Boolean unique = false;

    /**
     * Primitive, so it is false when unset and never null.
     */
    private boolean pk;

    private boolean lockVersion;

    private boolean selectedField;

    /**
     * A two-level string map that is null until set; this class does not fix what its keys mean.
     */
    private Map<String, Map<String, String>> lang;

    /**
     * The association object is null when none has been set.
     */
    private ModelAssociatedInfo associatedInfo;

    /**
     * The alias object is also null until set.
     */
    private ModelAssociatedFieldAlias alias;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValueType() {
        return defaultValueType;
    }

    public void setDefaultValueType(String defaultValueType) {
        this.defaultValueType = defaultValueType;
    }

    public Boolean getNotNull() {
        return notNull;
    }

    public void setNotNull(Boolean notNull) {
        this.notNull = notNull;
    }

    public Boolean getAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(Boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public Boolean getUnique() {
        return unique;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public boolean isLockVersion() {
        return lockVersion;
    }

    public void setLockVersion(boolean lockVersion) {
        this.lockVersion = lockVersion;
    }

    public boolean isSelectedField() {
        return selectedField;
    }

    public void setSelectedField(boolean selectedField) {
        this.selectedField = selectedField;
    }

    public Map<String, Map<String, String>> getLang() {
        return lang;
    }

    public void setLang(Map<String, Map<String, String>> lang) {
        this.lang = lang;
    }

    public ModelAssociatedInfo getAssociatedInfo() {
        return associatedInfo;
    }

    public void setAssociatedInfo(ModelAssociatedInfo associatedInfo) {
        this.associatedInfo = associatedInfo;
    }

    public ModelAssociatedFieldAlias getAlias() {
        return alias;
    }

    public void setAlias(ModelAssociatedFieldAlias alias) {
        this.alias = alias;
    }

    /**
     * Prints all seventeen fields; a new field must be added here to appear in the text.
     */
    @Override
    public String toString() {
        return "ModelFieldDTO{" +
            "fieldId='" + fieldId + '\'' +
            ", fieldName='" + fieldName + '\'' +
            ", fieldType='" + fieldType + '\'' +
            ", type='" + type + '\'' +
            ", size='" + size + '\'' +
            ", scale='" + scale + '\'' +
            ", defaultValue='" + defaultValue + '\'' +
            ", defaultValueType='" + defaultValueType + '\'' +
            ", notNull=" + notNull +
            ", autoIncrement=" + autoIncrement +
            ", unique=" + unique +
            ", pk=" + pk +
            ", lockVersion=" + lockVersion +
            ", selectedField=" + selectedField +
            ", lang=" + lang +
            ", associatedInfo=" + associatedInfo +
            ", alias=" + alias +
            '}';
    }
}
