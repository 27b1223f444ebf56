/*
 * Serializable holder describing how one parameter field maps to a database column. It stores the
 * two field names, default value, column type, table name, length, value order, description, enum
 * and multilingual enum data. Constructors fill different subsets of these, and everything else is
 * set through the setters. The fields have package access, so classes in this package can also
 * read them directly.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Values are neither checked nor cross-checked: nothing ensures the default value fits fieldType
 * or fieldLength.
 */
public class ModelDrivenExtendFieldMapping implements Serializable {

    /**
     * Name on the parameter side. Every constructor except the no-arg one sets it.
     */
    String paraFieldName;
    /**
     * Column name. The (paraFieldName, defaultValue) constructor copies the parameter name here.
     */
    String dbFieldName;

    /**
     * Typed as Object, so any value is accepted regardless of fieldType.
     */
    Object defaultValue;
    FieldTypeEnum fieldType;
    /**
     * Stays null unless a table-taking constructor or the setter supplies it.
     */
    String dbTableName;
    // 字段长度
    Integer fieldLength;
    // 欄位對應的值的順序
    Integer valueIndex;
    // 欄位描述
    String fieldDescription;
    // 欄位對應的枚舉
    String listEnum;
    // 欄位枚舉對應的多語系資料
    Map<String, Object> listEnumMultilingual;


    /**
     * Column type constants whose names follow common SQL type keywords. The class itself attaches
     * no length or format rules to them.
     */
    public enum FieldTypeEnum {
        CHAR,
        VARCHAR,
        BIT,
        TINYINT,
        SMALLINT,
        INT,
        BIGINT,
        FLOAT,
        DOUBLE,
        DECIMAL,
        DATE,
        TIME,
        DATETIME,
        TIMESTAMP,
        JSON,
        TEXT,
        LONGTEXT,
        TINYTEXT,
        MEDIUMTEXT
    }

    /**
     * Leaves every field null, for setter-based or serializer-based population.
     */
    public ModelDrivenExtendFieldMapping() {}

    /**
     * Uses one name for both sides, for fields whose parameter and column names are the same.
     */
    public ModelDrivenExtendFieldMapping(String paraFieldName, Object defaultValue) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = paraFieldName;
        this.defaultValue = defaultValue;
    }

    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName, Object defaultValue) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
        this.defaultValue = defaultValue;
    }

    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName, FieldTypeEnum fieldType, Object defaultValue) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
        this.defaultValue = defaultValue;
        this.fieldType = fieldType;
    }

    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName, FieldTypeEnum fieldType, Object defaultValue, String dbTableName) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
        this.defaultValue = defaultValue;
        this.fieldType = fieldType;
        this.dbTableName = dbTableName;
    }

    /**
     * fieldLength arrives as an int and is boxed, so these constructors cannot leave the length
     * null. Pass through the no-length constructors for that.
     */
    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName, FieldTypeEnum fieldType, int fieldLength, Object defaultValue) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
        this.defaultValue = defaultValue;
        this.fieldType = fieldType;
        this.fieldLength = fieldLength;
    }

    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName, FieldTypeEnum fieldType, int fieldLength, Object defaultValue, String dbTableName) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
        this.defaultValue = defaultValue;
        this.fieldType = fieldType;
        this.dbTableName = dbTableName;
        this.fieldLength = fieldLength;
    }

    /**
     * No default value is set; it stays null.
     */
    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
    }

    public ModelDrivenExtendFieldMapping(String paraFieldName, String dbFieldName, String dbTableName) {
        this.paraFieldName = paraFieldName;
        this.dbFieldName = dbFieldName;
        this.dbTableName = dbTableName;
    }

    public String getParaFieldName() {
        return paraFieldName;
    }

    public void setParaFieldName(String paraFieldName) {
        this.paraFieldName = paraFieldName;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }

    public void setDbFieldName(String dbFieldName) {
        this.dbFieldName = dbFieldName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public FieldTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    public String getDbTableName() {
        return dbTableName;
    }

    public void setDbTableName(String dbTableName) {
        this.dbTableName = dbTableName;
    }

    /**
     * Takes Integer, so passing null clears a previously set length.
     */
    public void setFieldLength(Integer fieldLength) {
        this.fieldLength = fieldLength;
    }

    public Integer getFieldLength() {
        return fieldLength;
    }

    /**
     * No constructor sets valueIndex, fieldDescription, listEnum or listEnumMultilingual. They are
     * only filled through their setters.
     */
    public Integer getValueIndex() {
        return valueIndex;
    }

    public void setValueIndex(Integer valueIndex) {
        this.valueIndex = valueIndex;
    }

    public String getFieldDescription() {
        return fieldDescription;
    }

    public void setFieldDescription(String fieldDescription) {
        this.fieldDescription = fieldDescription;
    }

    public Map<String, Object> getListEnumMultilingual() {
        return listEnumMultilingual;
    }

    /**
     * The map is stored as given, so later changes by the caller show through this object.
     */
    public void setListEnumMultilingual(Map<String, Object> listEnumMultilingual) {
        this.listEnumMultilingual = listEnumMultilingual;
    }

    public String getListEnum() {
        return listEnum;
    }

    public void setListEnum(String listEnum) {
        this.listEnum = listEnum;
    }
}
