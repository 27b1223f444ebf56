// Stand-in for the host framework's DDL column definition.
package com.drarenor.app.ddl.model;

import com.drarenor.app.ddl.enums.DataTypeEnum;

public class Field {

    private String columnName;
    private DataTypeEnum dataType;
    private Integer size;
    private Integer scale;
    private boolean nullable = true;
    private boolean pK;
    private boolean autoIncrement;
    private String defaultValue;
    private boolean defaultValueIsExpr;
    private String comment;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public boolean nullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isPK() {
        return pK;
    }

    public void setPK(boolean pK) {
        this.pK = pK;
    }

    public boolean getAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getDefaultValueIsExpr() {
        return defaultValueIsExpr;
    }

    public void setDefaultValueIsExpr(boolean defaultValueIsExpr) {
        this.defaultValueIsExpr = defaultValueIsExpr;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
