/*
 * Builds a TableColumn from a model field definition and answers small questions about columns:
 * which one auto-increments, which localized label to show, and whether the relation type is a
 * collection. The other methods read the relation type and lang settings that convertToTableColumn
 * copies into the column.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.TableColumn;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class DBColumnUtil {

    private DBColumnUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static TableColumn convertToTableColumn(ModelFieldDTO modelField) {

        TableColumn tableColumn = new TableColumn();
        tableColumn.setColumnName(modelField.getFieldId());
        tableColumn.setComment(modelField.getFieldName());
        // The model field type is first mapped to a database type name, and that name must exactly
        // match a DataTypeEnum constant, or valueOf throws IllegalArgumentException.
        tableColumn.setDataType(DataTypeEnum.valueOf(ModelDataTypeUtil.getDatabaseDataType(modelField.getFieldType())));
        // A missing notNull flag counts as true. A field that does not state its nullability
        // therefore becomes a non-nullable column, and only an explicit false makes it nullable.
        tableColumn.setNullable(!((boolean) Optional.ofNullable(modelField.getNotNull()).orElse(true)));
        tableColumn.setDefaultValue(modelField.getDefaultValue());
        tableColumn.setAutoIncrement(modelField.getAutoIncrement());
        tableColumn.setPK(modelField.isPk());
        tableColumn.setLang(modelField.getLang());
        tableColumn.setLockVersion(modelField.isLockVersion());

        // Size and scale are optional, but when present they must parse as integers: "10" gives
        // 10, while "10.5" throws NumberFormatException.
        if (!StringUtils.isEmpty(modelField.getSize())) {
            tableColumn.setSize(Integer.valueOf(modelField.getSize()));
        }
        if (!StringUtils.isEmpty(modelField.getScale())) {
            tableColumn.setScale(Integer.valueOf(modelField.getScale()));
        }

        if (StringUtils.isNotBlank(modelField.getDefaultValueType())) {
            String defaultValueType = modelField.getDefaultValueType();

            // Only "expression" (in any case) marks the default as an expression. Any other
            // non-blank type is still copied through unchanged.
            if (defaultValueType.equalsIgnoreCase("expression")) {
                tableColumn.setDefaultValueIsExpr(true);
            }

            tableColumn.setDefaultValueType(defaultValueType);
        }

        tableColumn.setUnique(modelField.getUnique());

        tableColumn.setRelationTypeEnum(ModelFieldRelationTypeEnum.valueOf(modelField.getType()));

        return tableColumn;
    }

    /**
     * 取得自動遞增欄位
     */
    public static TableColumn getAutoIncrementColumn(List<TableColumn> tableColumns) {
        return tableColumns.stream()
                .filter(Field::getAutoIncrement)
                .findFirst()
                .orElse(null);
    }

    /**
     * Reads lang["fieldName"][locale]. It falls back to the column comment when there is no lang
     * map, no fieldName entry, or blank text for the locale. For example, a locale with no entry
     * returns the comment.
     */
    public static String getMessageLang(TableColumn tableColumn, String locale) {
        String columnComment = "";
        Map<String, Map<String, String>> langMap = tableColumn.getLang();
        if (tableColumn.getLang() != null && langMap.containsKey("fieldName")) {
            Map<String, String> fieldNameLang = langMap.get("fieldName");
            columnComment = fieldNameLang.get(locale);
        }

        if (StringUtils.isBlank(columnComment)) {
            columnComment = tableColumn.getComment();
        }
        return columnComment;
    }

    /**
     * 判斷是否為有效欄位型別
     */
    public static boolean checkValidType(ModelFieldDTO modelField) {
        // Only collection-typed fields are rejected. An unknown type string throws from valueOf
        // instead of returning false.
        return ModelFieldRelationTypeEnum.valueOf(modelField.getType()) != ModelFieldRelationTypeEnum.COLLECTION;
    }

    /**
     * 判斷是否為有效欄位型別
     */
    public static boolean checkValidType(TableColumn tableColumn) {
        return tableColumn.getRelationTypeEnum() != ModelFieldRelationTypeEnum.COLLECTION;
    }
}
