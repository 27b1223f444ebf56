/*
 * Converts row data for columns whose RDBMS value type is JSON. convertFromJson parses stored JSON
 * text or bytes into maps when reading a DWDataTable, and convertToJson serializes objects into
 * JSON strings for a named target table. Both consult metadata only on the first row to learn
 * which columns are JSON and record them in a set; for later rows they convert just those columns.
 * The row maps are changed in place, and the same map objects are collected and returned.
 * getSqlValue separately renders one value as an escaped, quoted SQL literal.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.metadata.DWValueAttribute;
import com.drarenor.app.metadata.rdbms.DWRdbmsAttributes;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.metadata.rdbms.DWRdbmsMetadata;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.google.gson.reflect.TypeToken;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 物件和jsonString互轉Util
 */
public class DataEntryDataUtil {

    private static final Logger log = LoggerFactory.getLogger(DataEntryDataUtil.class);
    private static final String CLASS_LOG_TAG = "[" + DataEntryDataUtil.class.getSimpleName() + "]";

    private DataEntryDataUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 將jsonString 轉換物件
     */
    public static List<Map<String, Object>> convertFromJson(DWDataTable dataTable) {

        List<Map<String, Object>> dataList = new ArrayList<>();

        // Metadata is found by the data table's own name, so the table must carry the name its
        // metadata is registered under.
        DWRdbmsMetadata tempTableRdbmsMetadata = DataEntryDBTableUtil.loadRdbmsMetadata(dataTable.getName());

        // 記錄是否為第一筆 data
        boolean isFirstDataRow = true;
        // 特殊欄位, 之後rows裡面資料直接調整
        Set<String> checkedSpecialField = new HashSet<>();
        Iterator<DWDataRow> rowIt = dataTable.getRows().iterator();

        while (rowIt.hasNext()) {
            // The data map is changed while its entries are being iterated. Only replace on
            // existing keys is used, never put or remove, so the key set stays the same during the
            // loop.
            Map<String, Object> rowMap = rowIt.next().getData();
            // 一個預期的物件格式 {"id":"1","fieldid":{"qty":34,"condition":{"price":1},"id":"2"}}
            for (Map.Entry<String, Object> row : rowMap.entrySet()) {
                String columnName = row.getKey();
                Object fieldValueObject = rowMap.get(columnName);
                boolean isSpecialField = checkedSpecialField.contains(columnName);

                // isFirstDataRow 第一筆資料 , isSpecialField = checkedSpecialField集合裡是否有這個屬性名稱
                // 如果是 false 就會繼續走下方的步驟
                if (!isFirstDataRow && isSpecialField) {
                    // 先檢查該欄位值是否有效
                    boolean fieldValueValid = Objects.nonNull(fieldValueObject);
                    if (fieldValueValid) {
                        // 取得物件結構
                        Object fieldJsonObj = getFromJsonObject(fieldValueObject);
                        rowMap.replace(columnName, fieldJsonObj);
                    }
                } else {
                    // 取得該欄位的Rdbms屬性資料
                    boolean hasFieldFromTempRdbmsMetadata = tempTableRdbmsMetadata.hasField(columnName);
                    // On the first row, every column known to the metadata is checked. Columns the
                    // metadata does not know are left untouched.
                    if (isFirstDataRow && hasFieldFromTempRdbmsMetadata) {
                        updateRowMapForFromJson(rowMap, tempTableRdbmsMetadata, columnName, checkedSpecialField, fieldValueObject);
                    }
                }
            }

            // From the second row on, the set of JSON columns no longer grows.
            isFirstDataRow = false;
            dataList.add(rowMap);
        }

        return dataList;
    }

    /**
     * 將物件 轉換jsonString
     */
    public static List<Map<String, Object>> convertToJson(List<Map<String, Object>> params, String targetTableName) {

        List<Map<String, Object>> dataList = new ArrayList<>();
        DWRdbmsMetadata tempTableRdbmsMetadata = DataEntryDBTableUtil.loadRdbmsMetadata(targetTableName);

        // 取得該表的欄位名稱
        List<String> fields = getFieldNamesStrings(tempTableRdbmsMetadata);
        String fieldNames = String.join(",", fields);
        log.info("====================={} getRdbmsFields:{} ", targetTableName, fieldNames);

        // 記錄是否為第一筆 data
        boolean isFirstDataRow = true;
        // 特殊欄位, 之後rows裡面資料直接調整
        Set<String> checkedSpecialField = new HashSet<>();

        for (Map<String, Object> rowMap : params) {
            // 一個預期的物件格式 {"id":"1","fieldid":{"qty":34,"condition":{"price":1},"id":"2"}}
            for (Map.Entry<String, Object> row : rowMap.entrySet()) {

                String columnName = row.getKey();
                Object fieldValueObject = rowMap.get(columnName);

                // 檢查該欄位值是否有效
                boolean fieldValueValid = Objects.nonNull(fieldValueObject);
                // 當下此欄位是否已經是特殊欄位
                boolean isSpecialField = checkedSpecialField.contains(columnName);
                if (!isFirstDataRow && isSpecialField) {
                    if (fieldValueValid) {
                        // Gson writes the value according to its runtime shape, so a map {qty=34}
                        // becomes the text {"qty":34}.
                        Object fieldJsonObj = DWGsonProvider.getGson().toJson(fieldValueObject, Object.class);
                        rowMap.replace(columnName, fieldJsonObj);
                    }
                } else {

                    // 取得該欄位的Rdbms屬性資料
                    boolean hasFieldFromTempRdbmsMetadata = tempTableRdbmsMetadata.hasField(columnName);
                    if (isFirstDataRow && hasFieldFromTempRdbmsMetadata) {
                        updateRowMapForToJson(rowMap, tempTableRdbmsMetadata, columnName,
                                checkedSpecialField, fieldValueValid, fieldValueObject);
                    }
                }
            }

            // 已經不是第一筆
            isFirstDataRow = false;
            dataList.add(rowMap);
        }

        return dataList;
    }

    /**
     * Numbers are returned bare. Every other value is escaped and quoted, including null, which
     * becomes 'null'. For a Timestamp whose column the schema declares as DATETIME (field id
     * compared ignoring case), a trailing ".0" in its text is removed first.
     */
    public static String getSqlValue(String columName, Object valueObject, ModelSchemaDTO currentModelSchema) {

        if (valueObject instanceof Number) {
            return valueObject.toString();
        } else if (valueObject instanceof Timestamp) {
            String valueObjectStr = valueObject.toString();
            // 檢查timestamp是datetime 且valueObjectStr 結尾的格式大量有.0, 所以要判斷去掉
            List<ModelFieldDTO> modelFields = currentModelSchema.getFields();
            Optional<ModelFieldDTO> timestampField = modelFields.stream().filter(modelField -> modelField.getFieldId().equalsIgnoreCase(columName)
                    && DataTypeEnum.DATETIME.getName().equalsIgnoreCase(modelField.getFieldType())).findFirst();
            if (timestampField.isPresent() && valueObjectStr.endsWith(".0")) {

                // Because the text ends with ".0", its last occurrence is that suffix, and cutting
                // there drops exactly those two characters.
                valueObject = valueObjectStr.substring(0, valueObjectStr.lastIndexOf(".0"));
                log.info("{} getSqlValue: replace '.0' ({} -> {}) ", CLASS_LOG_TAG, valueObjectStr, valueObject);
            }
        }
        return "'" + escapeStringLiteral(String.valueOf(valueObject)) + "'";
    }

    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Parses the value as JSON into a Map. A byte array is decoded with the platform default
     * charset first. Any other value is cast to String, so a value that is neither a String nor a
     * byte array throws ClassCastException.
     */
    private static Object getFromJsonObject(Object fieldValueObject) {
        Object fieldJsonObj;
        if (fieldValueObject instanceof byte[]) {
            fieldJsonObj = DWGsonProvider.getGson().fromJson(new String((byte[]) fieldValueObject),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } else {
            fieldJsonObj = DWGsonProvider.getGson().fromJson((String) fieldValueObject,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        }
        return fieldJsonObj;
    }

    /**
     * Only DWRdbmsField entries are kept; other field kinds are skipped.
     */
    private static List<String> getFieldNamesStrings(DWRdbmsMetadata tableRdbmsMetadata) {
        List<String> fields = new ArrayList<>();
        tableRdbmsMetadata.getFields().forEach(item -> {
            if (item instanceof DWRdbmsField) {
                fields.add(item.getName());
            }
        });
        return fields;
    }

    private static void updateRowMapForFromJson(Map<String, Object> target, DWRdbmsMetadata tempTableRdbmsMetadata, String columnName, Set<String> checkedSpecialField, Object fieldValueObject) {

        // The caller has already confirmed hasField for this column. The casts assume the field is
        // a DWRdbmsField whose value-type attribute holds a string.
        @SuppressWarnings("unchecked")
        DWValueAttribute<String> fieldValueAttr = (DWValueAttribute<String>) ((DWRdbmsField) tempTableRdbmsMetadata.getField(columnName))
                .getAttribute(DWRdbmsAttributes.RDBMS_VALUE_TYPE);

        if (StringUtils.equalsIgnoreCase(fieldValueAttr.getValue(), "JSON")) {
            // The column is marked as JSON even when this first value is null, so the same column
            // is still converted in later rows.
            checkedSpecialField.add(columnName);
            // 先檢查該欄位值是否有效
            boolean fieldValueValid = Objects.nonNull(fieldValueObject);
            if (fieldValueValid) {
                Object fieldJsonObj = getFromJsonObject(fieldValueObject);
                target.replace(columnName, fieldJsonObj);
            }
        }
    }


    private static void updateRowMapForToJson(Map<String, Object> target, DWRdbmsMetadata tempTableRdbmsMetadata, String columnName, Set<String> checkedSpecialField, boolean fieldValueValid, Object fieldValueObject) {

        @SuppressWarnings("unchecked")
        DWValueAttribute<String> fieldValueAttr = (DWValueAttribute<String>) ((DWRdbmsField) tempTableRdbmsMetadata.getField(columnName))
                .getAttribute(DWRdbmsAttributes.RDBMS_VALUE_TYPE);

        if (StringUtils.equalsIgnoreCase(fieldValueAttr.getValue(), "JSON")) {
            // As with reading, the column is recorded even if its first value is null.
            checkedSpecialField.add(columnName);

            // A null value stays null and is not turned into the JSON text null.
            if (fieldValueValid) {
                Object fieldJsonObj = DWGsonProvider.getGson().toJson(fieldValueObject, Object.class);
                target.replace(columnName, fieldJsonObj);
            }
        }
    }

}
