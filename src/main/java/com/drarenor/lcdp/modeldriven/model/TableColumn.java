/*
 * Extends the DDL Field with model-level column metadata: uniqueness, ordering, a predefined
 * default-value function and type, associated master data, per-language texts, relation type and a
 * lock-version flag. Its comparison methods decide whether two columns match. equals is strict and
 * covers uniqueness plus the physical attributes. equalsIgnoredUnique is the looser
 * draft-versus-actual check: it drops uniqueness, tolerates JSON against LONGTEXT and delegates
 * size and scale to isSizeAndScaleBothEqual. hashCode hashes a subset of the fields equals
 * compares, so columns equal under equals always hash alike.
 */
package com.drarenor.lcdp.modeldriven.model;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.lcdp.modeldriven.enums.DefaultValueFunctionEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;

import java.util.Map;
import java.util.Objects;

public class TableColumn extends Field{

    /**
     * 是否唯一
     */
    private Boolean unique = false;

    /**
     * 排序
     */
    private int seq;

    /**
     * 预定义默认值
     */
    private DefaultValueFunctionEnum defaultValueFunction;

    /**
     * 默认值类别
     */
    private String defaultValueType;

    /**
     * 字段关联的主数据信息
     */
    private ModelAssociatedTable associatedTable;

    /**
     * 语系信息
     */
    private Map<String,Map<String,String>> lang;

    /**
     * 模型的字段关联类型
     */
    private ModelFieldRelationTypeEnum relationTypeEnum;

    /**
     * Takes part in equals, equalsIgnoredUnique and hashCode, and is printed by toString.
     */
    private boolean isLockVersion = false;
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Boolean getUnique() {
        return unique;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    public DefaultValueFunctionEnum getDefaultValueFunction() {
        return defaultValueFunction;
    }

    public void setDefaultValueFunction(DefaultValueFunctionEnum defaultValueFunction) {
        this.defaultValueFunction = defaultValueFunction;
    }

    public String getDefaultValueType() {
        return defaultValueType;
    }

    public void setDefaultValueType(String defaultValueType) {
        this.defaultValueType = defaultValueType;
    }

    public ModelFieldRelationTypeEnum getRelationTypeEnum() {
        return relationTypeEnum;
    }

    public void setRelationTypeEnum(ModelFieldRelationTypeEnum relationTypeEnum) {
        this.relationTypeEnum = relationTypeEnum;
    }

    public Map<String,Map<String,String>> getLang() {
        return lang;
    }

    public void setLang(Map<String,Map<String,String>> lang) {
        this.lang = lang;
    }

    public boolean isLockVersion() {
        return isLockVersion;
    }

    public void setLockVersion(boolean lockVersion) {
        isLockVersion = lockVersion;
    }

    /**
     * The first part prints model fields as key=value pairs; the second prints the inherited Field
     * attributes with quoted keys. It calls toString on the data type, so the data type must be
     * set before printing.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("unique=" + unique);
        sb.append(", seq=" + seq);
        sb.append(", defaultValueFunction=" + defaultValueFunction);
        sb.append(", associatedTable=" + associatedTable);
        sb.append(", relationTypeEnum=" + relationTypeEnum);

        sb.append(", \"columnName\" : \"").append(getColumnName()).append("\"");
        sb.append(", \"isPK\" : ").append(isPK());
        sb.append(", \"autoIncrement\" : ").append(getAutoIncrement());
        sb.append(", \"dataType\" : ").append(getDataType().toString());
        sb.append(", \"size\" : ").append(getSize());
        sb.append(", \"scale\" : ").append(getScale());
        sb.append(", \"nullable\" : ").append(nullable());
        // A null default is printed as a bare null rather than the quoted text "null", so the two
        // cases stay distinguishable.
        if (Objects.isNull(getDefaultValue())) {
            sb.append(", \"defaultValue\" : null");
        } else {
            sb.append(", \"defaultValue\" : \"").append(getDefaultValue()).append("\"");
        }
        sb.append(", \"defaultValueIsExpr\" : ").append(getDefaultValueIsExpr());
        sb.append(", \"comment\" : \"").append(getComment()).append("\"");
        sb.append(", \"isLockVersion\" : \"").append(isLockVersion()).append("\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableColumn that = (TableColumn) o;
        return Objects.equals(unique, that.unique) &&
                Objects.equals(nullable(), that.nullable()) &&
                Objects.equals(isPK(), that.isPK()) &&
                Objects.equals(getAutoIncrement(), that.getAutoIncrement()) &&
                Objects.equals(getDataType(), that.getDataType()) &&
                Objects.equals(getColumnName(), that.getColumnName()) &&
                Objects.equals(getComment(), that.getComment()) &&
                Objects.equals(getDefaultValue(), that.getDefaultValue()) &&
                Objects.equals(isLockVersion(), that.isLockVersion()) &&
                Objects.equals(getSize(), that.getSize()) &&
                Objects.equals(getScale(), that.getScale());
    }

    /**
     * The receiver is the draft column and the argument the actual one; the JSON rule only runs in
     * that direction. Example: draft JSON vs actual LONGTEXT matches, but draft LONGTEXT vs actual
     * JSON does not. Unlike equals, it also compares defaultValueIsExpr and defaultValueType.
     */
    public boolean equalsIgnoredUnique(Object actualObject) {
        if (this == actualObject) return true;
        if (actualObject == null || getClass() != actualObject.getClass())
            return false;
        TableColumn actualColumn = (TableColumn) actualObject;
        return Objects.equals(nullable(), actualColumn.nullable())
                && Objects.equals(isPK(), actualColumn.isPK())
                && Objects.equals(getAutoIncrement(), actualColumn.getAutoIncrement())
                && (Objects.equals(getDataType(), actualColumn.getDataType()) || (getDataType() == DataTypeEnum.JSON && actualColumn.getDataType() == DataTypeEnum.LONGTEXT))
                && Objects.equals(getColumnName(), actualColumn.getColumnName())
                && Objects.equals(getComment(), actualColumn.getComment())
                && Objects.equals(getDefaultValueIsExpr(), actualColumn.getDefaultValueIsExpr())
                && Objects.equals(getDefaultValue(), actualColumn.getDefaultValue())
                && Objects.equals(getDefaultValueType(), actualColumn.getDefaultValueType())
                && Objects.equals(isLockVersion(), actualColumn.isLockVersion())
                && isSizeAndScaleBothEqual(actualColumn, this);
    }

    /**
     * Leaves out unique, which equals does compare. This keeps hashing consistent, because equal
     * objects still share every hashed field.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getColumnName(), isPK(), getAutoIncrement(),
                getDataType(), getSize(), getScale(),
                nullable(), getDefaultValue(),isLockVersion(),getComment());
    }

    /**
     * Scale is only checked when the actual size is non-null. Examples: actual size null, draft
     * size 50 gives true. Actual 20/2 vs draft 20/2 gives true. Actual 20/0 vs draft 20/null gives
     * false.
     */
    public boolean isSizeAndScaleBothEqual(TableColumn actualColumn,TableColumn draftColumn) {
        boolean sizeAndScaleEqual = false;
        Integer actualColumnSize = actualColumn.getSize();
        //实际字段未设长度时视为相等
        if(actualColumnSize == null) {
            return true;
        }

        if(Objects.equals(actualColumnSize,draftColumn.getSize()) && Objects.equals(actualColumn.getScale(),draftColumn.getScale())) {
            sizeAndScaleEqual = true;
        }
        return sizeAndScaleEqual;
    }
}
