/*
 * Builds SqlParam statements for publishing a model table. These cover upserts of table and column
 * metadata into dw_rdbms_tables and dw_rdbms_fields, the CREATE TABLE IF NOT EXISTS DDL and a
 * dw_service_mapping row. Metadata statements bind values through ? placeholders, while the DDL
 * embeds names and comments as escaped text. getCreateChildTablesCommand combines these per child
 * table. ModelDrivenContext changes the output through its new-model-publish flag and the product
 * prefix in its extra map.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelNewSqlGenerator {

    private static final Logger log = LoggerFactory.getLogger(ModelNewSqlGenerator.class);
    private static final String _CLASSTAG = "["+ ModelNewSqlGenerator.class.getSimpleName() +"]";

    /**
     * 生成一條DW_RDBMS_TABLES記錄的插入SQL
     *
     * @param modelTable 數據表範本
     */
    public static SqlParam generateInsertRdbmsTableSql(ModelTable modelTable) {
        // The six values fill the three insert placeholders and then the three update placeholders
        // in the same order, with the comment serving as both display name and description. ON
        // DUPLICATE KEY UPDATE makes a republish overwrite the existing row.
        SqlParam sqlParam = new SqlParam(
                "insert into dw_rdbms_tables " +
                " (table_name, table_display_name, table_description, delete_constraint) " +
                "values(?, ?, ?, 'N') " +
                "ON DUPLICATE KEY UPDATE table_name=?, table_display_name=?, table_description=?",
                new Object[]{modelTable.getName(), modelTable.getComment(), modelTable.getComment(), modelTable.getName(), modelTable.getComment(), modelTable.getComment()});
        return sqlParam;
    }

    /**
     * 生成DW_RDBMS_FIELDS記錄的新增更新SQL(表格欄位的資訊記錄)，回傳多條SQL
     *
     * @param modelTable 數據表範本
     */
    public static List<SqlParam> generateInsertOrUpdateRdbmsFieldSql(ModelTable modelTable) {
        LinkedList<SqlParam> returnValue = new LinkedList<>();

        //新版模型Publish，要做清空PK的動作
        //(is_key = 'N', is_auto_increment = 'N')
        if(ModelDrivenContext.getContext().isNewModelPublish()){
            Object[] sqlParamParamsForReset = {modelTable.getName()};
            SqlParam sqlParamForResetPkAutoicmt = new SqlParam("update dw_rdbms_fields " +
                    " set is_key = 'N', is_auto_increment = 'N' " +
                    "where table_name = ?", sqlParamParamsForReset);
            returnValue.add(sqlParamForResetPkAutoicmt);
        }

        // One upsert per column, in the order getColumns returns them.
        for (TableColumn tableColumn : modelTable.getColumns()) {
            SqlParam sqlParam = generateInsertOrUpdateRdbmsFieldSql(modelTable.getName(), tableColumn);
            returnValue.add(sqlParam);
        }
        return returnValue;
    }

    /**
     * Returns one entry per child table, keyed by table name in list order, with the value holding
     * a "dml" key followed by a "ddl" key. A repeated child name overwrites the earlier value but
     * keeps its original position.
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getCreateChildTablesCommand(String primaryTableName, String primaryKeyName,
                                                                                                 List<ModelTable> childrenTables, String foreignKeyName) {
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new LinkedHashMap<>();

        for (ModelTable modelTable : childrenTables) {
            LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
            String childTableName = modelTable.getName();

            List<SqlParam> dmlSqlParams = new ArrayList<>();    //dml sqlparams
            List<SqlParam> ddlSqlParams = new ArrayList<>();    //ddl sqlparams

            SqlParam insertRdbmsTableParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(modelTable);
            dmlSqlParams.add(insertRdbmsTableParam);

            List<SqlParam> insertOrUpdateRdbmsFieldsParam = generateInsertOrUpdateRdbmsFieldSql(modelTable);
            dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);

            // The DML holds the table row first, then the field statements, including the reset
            // when it applies.
            childDDMLValue.put("dml", dmlSqlParams);

            if(log.isDebugEnabled()) {
                log.debug(">>>>> modelTable({}) gen Insert Rdbms Table, SQL({})", childTableName, insertRdbmsTableParam);
                log.debug(">>>>> modelTable({}) gen Insert Rdbms Fields, size({})", childTableName, insertOrUpdateRdbmsFieldsParam.size());
            }

            SqlParam createTableSqlParam = ModelNewSqlGenerator.generateCreateTableSql(modelTable);
            log.debug(">>>>> modelTable({}) gen Create Table, SQL({})", childTableName, createTableSqlParam);

            ddlSqlParams.add(createTableSqlParam);
            childDDMLValue.put("ddl", ddlSqlParams);

            returnValue.put(childTableName, childDDMLValue);
        }

        return returnValue;
    }

    /**
     * 生成創建表格的SQL，包括欄位資訊，限制條件
     *
     * @param modelTable 數據表範本
     */
    public static SqlParam generateCreateTableSql(ModelTable modelTable) {
        // The DDL has no placeholders, so the statement carries an empty parameter array.
        List<Object> params = new ArrayList<>();

        // Identifiers and comment text cannot be bound as parameters, so they are escaped into the
        // SQL string instead.
        String tableName = escapeIdentifier(modelTable.getName());
        String tableComment = escapeLiteral(modelTable.getComment());

        //生成資料表的欄位資訊，entu_ccc CHAR(UUID()) NOT NULL UNIQUE,...
        String columnsSql = modelTable.getColumns().stream()
                .map(column -> String.format("`%s` %s %s %s %s %s '%s' ",
                        escapeIdentifier(column.getColumnName()),                               //表格欄位別名
                        ColumnCompareUtil.getTypeDDL(column),                    //字段属性+字段大小
                        ColumnCompareUtil.getNullableEnum(column.nullable()).getSqlChar(),    //可否空白
                        ColumnCompareUtil.columnUniqueValue(column.getUnique()),                //设置唯一约束
                        ColumnCompareUtil.getSqlByAutoIncrementOrDefaultValue(column),            //自動增加或預設值
                        "COMMENT",                                                      //欄位註解
                        escapeLiteral(column.getComment())))                         //欄位註解值
                .collect(Collectors.joining(" , "));


        List<String> constraints = new ArrayList<>();

        // Only the first PRIMARY_KEY index is used; when there is none, or its SQL is blank, no
        // primary key clause is added.
        TableIndex draftPkTableColumn = modelTable.getIndexes().stream().filter(index -> index.getType() == IndexTypeEnum.PRIMARY_KEY).findFirst().orElse(null);
        if (draftPkTableColumn != null) {
            String pkCondtionSql = IndexCompareUtil.generatePrimaryKeySql(draftPkTableColumn.getMember());
            if (StringUtils.isNotBlank(pkCondtionSql)) {
                constraints.add(pkCondtionSql);
            }
        }

        // IndexCompareUtil renders SQL for the whole index list, and only non-blank output is
        // kept.
        String indexSql = IndexCompareUtil.generateIndexes(modelTable.getIndexes());
        if (StringUtils.isNotBlank(indexSql)) {
            constraints.add(indexSql);
        }

        // The leading comma is added only when constraints exist, so the column list stays valid:
        // one PK clause gives ", PRIMARY KEY(...)", and none gives "".
        String constraintsSql = constraints.isEmpty() ? "" : ", " + String.join(", ", constraints);

        // The character set and binary collation are fixed. IF NOT EXISTS leaves an existing table
        // unchanged, so column changes are not applied by this statement.
        String createTableSql = String.format("CREATE TABLE IF NOT EXISTS `%s` ( %s %s ) COMMENT='%s' CHARACTER SET = '%s' COLLATE='%s' ENGINE=InnoDB",
                tableName, columnsSql, constraintsSql, tableComment, "utf8mb4", "utf8mb4_bin");

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(createTableSql);
        sqlParam.setParams(params.toArray());
        return sqlParam;
    }

    /**
     * Doubles backticks for use inside a backtick-quoted name, so a`b becomes a``b; a null becomes
     * the text "null".
     */
    private static String escapeIdentifier(Object name) {
        return String.valueOf(name).replace("`", "``");
    }

    /**
     * Doubles backslashes and single quotes for use inside a quoted literal, so O'Neil becomes
     * O''Neil and a\b becomes a\\b; a null becomes the empty string.
     */
    private static String escapeLiteral(Object value) {
        return value == null ? "" : String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 生成DW_RDBMS_FIELDS記錄的新增更新SQL(表格欄位的資訊記錄)
     *
     * @param tableName   TABLE名稱
     * @param tableColumn 表格欄位資訊
     */
    public static SqlParam generateInsertOrUpdateRdbmsFieldSql(String tableName, TableColumn tableColumn) {
        /**
         * parameter description:
         * table_name = s.tableName
         * seq = s.seq
         * field_name = s.columnName
         * is_key = s.isPk
         * field_type = s.dataType
         * status_code = 'N'
         * field_display_name = s.comment
         * default_value = s.defaultValue
         * nullable = s.nullable
         * is_version = 'N'
         * size = s.size
         * scale = s.scale
         * is_auto_increment = s.isAutoIncrement
         */

        Object isPk = ColumnCompareUtil.booleanToYN(tableColumn.isPK());
        // A missing default is stored as the four-letter string "null", not as SQL NULL.
        Object defaultValue = tableColumn.getDefaultValue() != null ? tableColumn.getDefaultValue() : "null"; // 沒有設置預設值時紀錄為null
        // Size and scale are resolved by getUpdateSize from the column's value and its data type's
        // default.
        Object size = ColumnCompareUtil.getUpdateSize(tableColumn.getSize(), tableColumn.getDataType().getDefaultSize());
        Object scale = ColumnCompareUtil.getUpdateSize(tableColumn.getScale(), tableColumn.getDataType().getDefaultScale());
        Object nullable = ColumnCompareUtil.booleanToYN(tableColumn.nullable());
        Object autoIncrement = ColumnCompareUtil.booleanToYN(tableColumn.getAutoIncrement() || tableColumn.getAutoIncrement());

        // The 22 values are the 11 insert placeholders followed by the same 11 for the update, in
        // the same order. status_code and is_version are fixed 'N' in the SQL text, so adding a
        // field means changing both halves and both clauses.
        Object[] sqlParamParams = { //新增表格欄位
                tableName,
                tableColumn.getSeq(),
                tableColumn.getColumnName(),
                isPk,
                tableColumn.getDataType().getName(),
                tableColumn.getComment(),
                defaultValue,
                nullable,
                size,
                scale,
                autoIncrement,

                //假如是更新，要設定更新值
                tableName,
                tableColumn.getSeq(),
                tableColumn.getColumnName(),
                isPk,
                tableColumn.getDataType().getName(),
                tableColumn.getComment(),
                defaultValue,
                nullable,
                size,
                scale,
                autoIncrement
        };
        return new SqlParam("insert into dw_rdbms_fields " +
                " (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment) " +
                " values " +
                "(?, ?, ?, ?, ?, 'N', ?, ?, ?, 'N', ?, ?, ?) " +
                " ON DUPLICATE KEY UPDATE table_name=?, seq=?, field_name=?, is_key=?, field_type=?, status_code='N', field_display_name=?, default_value=?, nullable=?, is_version='N', size=?, scale=?, is_auto_increment=? ", sqlParamParams);
    }

    //生成新模型Publish時，DW_SERVICE_MAPPING寫入資料的SQL
    public static SqlParam generateInsertServiceMappingSql(ModelTable modelTable) {
        // The prefix comes from the context extra map, defaults to an empty string when the key is
        // absent, and is cast to String.
        String modelDrivenProdPrefix = (String) ModelDrivenContext.getContext().getExtraMap().getOrDefault("modelDrivenProdPrefix", "");
        String tableName = modelTable.getName();
        String prefixEaiId = EaiServiceNameUtil.getEaiPrefixName(modelDrivenProdPrefix, tableName);
        String insertServiceMappingSql = "insert into dw_service_mapping(table_name, expose_eai_id) " +
                "values(?, ?) " +
                "ON DUPLICATE KEY UPDATE table_name=? ,expose_eai_id=? ";
        // The table name and prefixed EAI id are each bound twice, once for the insert and once
        // for the update.
        return new SqlParam(insertServiceMappingSql, new Object[]{tableName, prefixEaiId, tableName, prefixEaiId});
    }


}
