/*
 * Builds MySQL statement text for the model extension table dw_lcdp_model_extend and for its rows
 * in the dw_rdbms_tables and dw_rdbms_fields metadata tables. The constants are templates: a
 * caller fills their %s slots with column names or IN-list contents before binding the ? markers.
 * getCreateTableAndRdbmsSqls returns the CREATE TABLE followed by the metadata upserts from
 * getRdbmsInsertOrUpdateSqls, which can also be run alone to refresh the metadata. The two patch
 * helpers add the extend_tenant_id column to an existing table and supply bind values that match
 * the eleventh metadata row.
 */
package com.drarenor.lcdp.modeldriven.database.sql;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.model.SqlParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state; each method builds and returns a fresh list, array or SqlParam on every
 * call.
 */
public class ModelExtendSql {
    /**
     * The %s takes a comma-separated IN list such as "?,?,?" for three codes; an empty list would
     * produce "in ()", which MySQL rejects as a syntax error.
     */
    public static final String MD_DELETE_MODEL_IN = "delete from dw_lcdp_model where code in (%s)";
    /**
     * Same IN-list slot as above, keyed on extend_model_code, the primary key of the extension
     * table, so each listed code removes at most one row.
     */
    public static final String MD_DELETE_MODEL_EXTEND_IN = "delete from dw_lcdp_model_extend where extend_model_code in (%s)";
    /**
     * Both slots are filled by the caller, a column list and a list of values or ? markers, and
     * the two must have the same count.
     */
    public static final String MD_INSERT_MODEL_EXTEND = "insert into dw_lcdp_model_extend (%s) values (%s) ";


    /**
     * Formatted once at class load into a fixed statement with two bind markers, app_code then
     * main_table_code; the (main_table_code, app_code) index in the DDL covers both conditions.
     */
    public static final String MD_DELETE_MODEL_EXTEND = String.format("delete from %s where app_code=? and main_table_code=?", "dw_lcdp_model_extend");

    /**
     * The first %s names the column between app_id and create_time and the second names the last
     * column; after formatting there are nine columns and nine ? markers, so bind values must
     * follow that column order.
     */
    public static final String MD_INSERT_MODEL_TENANT_EXTEND = "insert into dw_lcdp_model_extend (extend_model_code, app_code, code, main_table_code, app_id, %s, create_time, create_user_sid, %s) values(?, ?, ?, ?, ?, ?, ? ,?, ?) ";

    /**
     * Like MD_DELETE_MODEL_EXTEND but narrowed by a third bind value on extend_tenant_id, so only
     * one tenant's extensions of a main table are removed.
     */
    public static final String MD_DELETE_MODEL_TENANT_EXTEND = String.format("delete from %s where app_code=? and main_table_code=? and %s = ?", "dw_lcdp_model_extend", "extend_tenant_id");

    /**
     * The returned list holds the CREATE TABLE first, then the dw_rdbms_tables row, then the
     * eleven field rows in seq order, thirteen statements in all. The CREATE has no IF NOT EXISTS,
     * so running the list against a database that already has the table fails at the first
     * statement.
     */
    public static List<String> getCreateTableAndRdbmsSqls() {
        List<String> insertAndCreateModelExtendSqls = new ArrayList<>();

        String tableNameComment = "模型擴展表";
        // The primary key allows one row per extend_model_code and the unique index allows each
        // parent model code only once per app_code; create_time and update_time are set by the
        // server default and ON UPDATE clause, while create_user_sid has no default and must be
        // supplied on insert.
        String createModelExtendTableSql = String.format("CREATE TABLE `%s` (" +
                "`extend_model_code` VARCHAR(100) NOT NULL COMMENT '繼承模型ID', " +
                "`app_code` VARCHAR(100) NOT NULL COMMENT '模型所屬應用ID', " +
                "`extend_tenant_id` VARCHAR(100) NULL DEFAULT NULL COMMENT '擴展租戶ID', " +
                "`code` VARCHAR(100) NOT NULL COMMENT '父模型ID', " +
                "`main_table_code` VARCHAR(100) NOT NULL COMMENT '來源主模型ID', " +
                "`app_id` VARCHAR(100) NOT NULL COMMENT '應用ID', " +
                "`tenantsid` BIGINT NOT NULL COMMENT '租户SID', " +
                "`create_time` DATETIME NOT NULL DEFAULT current_timestamp() COMMENT '創建時間', " +
                "`create_user_sid` BIGINT NOT NULL COMMENT '創建人SID', " +
                "`update_time` DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp() COMMENT '更新時間', " +
                "`update_user_sid` BIGINT NULL DEFAULT NULL COMMENT '更新人SID', " +
                "PRIMARY KEY (`extend_model_code`) USING BTREE," +
                "UNIQUE INDEX `modelextend_unqidx1` (`code`, `app_code`) USING BTREE," +
                "INDEX `modelextend_idx2` (`main_table_code`, `app_code`) USING BTREE " +
                ") " +
                "COMMENT='%s' " +
                "COLLATE='utf8mb4_bin' " +
                "ENGINE=InnoDB",
        "dw_lcdp_model_extend",
        tableNameComment);
        insertAndCreateModelExtendSqls.add(createModelExtendTableSql);

        /** rdbms_tables metadata **/
        insertAndCreateModelExtendSqls.addAll(getRdbmsInsertOrUpdateSqls());

        return insertAndCreateModelExtendSqls;
    }

    /**
     * Returns twelve upserts: one dw_rdbms_tables row and eleven dw_rdbms_fields rows whose seq
     * values 1 to 11 follow the column order of the CREATE TABLE. Each uses ON DUPLICATE KEY
     * UPDATE, so rerunning the list does not fail on the unique keys of those tables.
     */
    public static List<String> getRdbmsInsertOrUpdateSqls(){
        List<String> insertAndCreateModelExtendSqls = new ArrayList<>();
        String tableNameComment = "模型擴展表";
        // On a duplicate key only the name, display name and description are rewritten;
        // delete_constraint and hint_field keep their stored values.
        String insertRdbmsTables = String.format("insert into dw_rdbms_tables (table_name, table_display_name, table_description, delete_constraint, hint_field) " +
                        "values('%s', '%s', '%s', 'N', null) " +
                        " ON DUPLICATE KEY UPDATE table_name='%s', table_display_name='%s', table_description='%s'",
                "dw_lcdp_model_extend",
                tableNameComment,
                tableNameComment,
                "dw_lcdp_model_extend",
                tableNameComment,
                tableNameComment);
        insertAndCreateModelExtendSqls.add(insertRdbmsTables);

        // On a duplicate key only table_name, seq, field_name and is_key are rewritten, so a
        // changed type, size, nullability or display name in these VALUES does not reach an
        // existing row; the same holds for every field row below.
        String insertRdbmsFields1Start = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                "VALUES ('%s', 1, '%s', 'Y', 'VARCHAR', 'N', '繼承模型ID', '0', NULL, 'N', 'N', '100', 'N') " +
                "ON DUPLICATE KEY UPDATE table_name='%s', seq=1, field_name='%s', is_key='Y'",
                "dw_lcdp_model_extend",
                "extend_model_code",
                "dw_lcdp_model_extend",
                "extend_model_code");

        String insertRdbmsFields2 = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                "VALUES ('%s', 2, '%s', 'N', 'VARCHAR', 'N', '模型所屬應用ID', '0', NULL, 'N', 'N', '100', 'N') " +
                "ON DUPLICATE KEY UPDATE table_name='%s', seq=2, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "app_code",
                "dw_lcdp_model_extend",
                "app_code");

        String insertRdbmsFields3 = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                "VALUES ('%s', 3, '%s', 'N', 'VARCHAR', 'N', '父模型ID', '0', NULL, 'N', 'N', '100', 'N') " +
                "ON DUPLICATE KEY UPDATE table_name='%s', seq=3, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "code",
                "dw_lcdp_model_extend",
                "code");

        String insertRdbmsFields4 = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                "VALUES ('%s', 4, '%s', 'N', 'VARCHAR', 'N', '來源主模型ID', '0', NULL, 'N', 'N', '100', 'N') " +
                "ON DUPLICATE KEY UPDATE table_name='%s', seq=4, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "main_table_code",
                "dw_lcdp_model_extend",
                "main_table_code");

        String insertRdbmsFields5 = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                "VALUES ('%s', 5, 'app_id', 'N', 'VARCHAR', 'N', '應用ID', '0', NULL, 'N', 'N', '100', 'N') " +
                "ON DUPLICATE KEY UPDATE table_name='%s', seq=5, field_name='app_id', is_key='N'",
                "dw_lcdp_model_extend",
                "dw_lcdp_model_extend");

        // The column name comes from ModelDBConstants.TENANTSID_FIELD_NAME while the DDL writes
        // tenantsid literally; the two must agree for this row to describe the real column.
        String insertRdbmsFields6 = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                        "VALUES ('%s', 6, '%s', 'N', 'BIGINT', 'N', '租户SID', '0', NULL, 'N', 'N', '20', 'N') " +
                        "ON DUPLICATE KEY UPDATE table_name='%s', seq=6, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                ModelDBConstants.TENANTSID_FIELD_NAME,
                "dw_lcdp_model_extend",
                ModelDBConstants.TENANTSID_FIELD_NAME);

        // default_value stores the server default expression as text, matching the DDL default of
        // create_time.
        String insertRdbmsFields7 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) " +
                        "values('%s', 7, '%s', 'N', 'DATETIME', 'N', '創建時間', '0', 'current_timestamp()', 'N', 'N', '19', 'N') " +
                        "ON DUPLICATE KEY UPDATE table_name='%s', seq=7, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "create_time",
                "dw_lcdp_model_extend",
                "create_time");

        String insertRdbmsFields8 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) " +
                        "values('%s', 8, '%s', 'N', 'BIGINT', 'N', '創建人', '0', null, 'N', 'N', '20', 'N') " +
                        "ON DUPLICATE KEY UPDATE table_name='%s', seq=8, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "create_user_sid",
                "dw_lcdp_model_extend",
                "create_user_sid");

        String insertRdbmsFields9 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) " +
                        "values('%s', 9, '%s', 'N', 'DATETIME', 'N', '更新時間', '0', 'NULL', 'Y', 'N', '19', 'N') " +
                        "ON DUPLICATE KEY UPDATE table_name='%s', seq=9, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "update_time",
                "dw_lcdp_model_extend",
                "update_time");

        String insertRdbmsFields10 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) " +
                        "values('%s', 10, '%s', 'N', 'BIGINT', 'N', '更新人', '0', 'NULL', 'Y', 'N', '20', 'N') " +
                        "ON DUPLICATE KEY UPDATE table_name='%s', seq=10, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "update_user_sid",
                "dw_lcdp_model_extend",
                "update_user_sid");



        //新增擴展租戶ID欄位
        String insertRdbmsFields11End = String.format("INSERT INTO `dw_rdbms_fields` (`TABLE_NAME`, `SEQ`, `FIELD_NAME`, `IS_KEY`, `FIELD_TYPE`, `STATUS_CODE`, `FIELD_DISPLAY_NAME`, `SCALE`, `DEFAULT_VALUE`, `NULLABLE`, `IS_VERSION`, `SIZE`, `IS_AUTO_INCREMENT`) " +
                        "VALUES ('%s', 11, '%s', 'N', 'VARCHAR', 'N', '%s', '0', NULL, 'Y', 'N', '100', 'N') " +
                        "ON DUPLICATE KEY UPDATE table_name='%s', seq=11, field_name='%s', is_key='N'",
                "dw_lcdp_model_extend",
                "extend_tenant_id",
                "擴展租戶ID",
                "dw_lcdp_model_extend",
                "extend_tenant_id");

        // Added in seq order 1 to 11, so a caller that executes the list in order writes the field
        // rows in column order.
        insertAndCreateModelExtendSqls.add(insertRdbmsFields1Start);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields2);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields3);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields4);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields5);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields6);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields7);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields8);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields9);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields10);
        insertAndCreateModelExtendSqls.add(insertRdbmsFields11End);

        return insertAndCreateModelExtendSqls;
    }

    /**
     * Adds extend_tenant_id with the same type, nullability and comment as in the CREATE TABLE.
     * Because that DDL already contains the column, this patch applies only to a table that lacks
     * it; MySQL rejects ADD COLUMN for an existing name. Only the SQL is set on the returned
     * SqlParam, with no bind values.
     */
    public static SqlParam getModelExtendAlterTablePatchSql(){
        //定義SQL指令
        String alterTable = String.format("ALTER TABLE `%s` ADD COLUMN `%s` VARCHAR(100) NULL DEFAULT NULL COMMENT '%s'", "dw_lcdp_model_extend", "extend_tenant_id", "擴展租戶ID");
        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(alterTable);
        return sqlParam;
    }

    /**
     * Bind values describing extend_tenant_id in dw_rdbms_fields, carrying the same data as row 11
     * of getRdbmsInsertOrUpdateSqls.
     */
    public static Object[] getExtendTenantIdRdbmsFieldsParameter(){

        String tableName = "dw_lcdp_model_extend";
        int seq = 11;
        String columnName = "extend_tenant_id";
        String isPk = "N";
        String dataTypeName = DataTypeEnum.VARCHAR.getName();
        String displayName = "擴展租戶ID";
        String defaultValue = null;
        String nullable = "Y";
        Integer size = 100;
        Integer scale = 0;
        String autoIncrement = "N";

        // Eleven values in the order table, seq, column, key flag, type name, display name,
        // default, nullable, size, scale, auto-increment, then the same eleven again, 22 in total;
        // the receiving statement's placeholders must follow exactly this order and count, with no
        // status code slot.
        Object[] sqlParamParams = new Object[]{tableName, seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable, size, scale, autoIncrement,
                tableName, seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable, size, scale, autoIncrement};
        return sqlParamParams;
    }
}
