/*
 * Builds MySQL-style schema patch statements as plain values and runs none of them itself. One
 * patch adds a target_prod column to dw_service_mapping and returns it in a SqlParam together with
 * a parameter array. Two other patches each produce an ordered list of strings. Each list creates
 * a table, registers it in dw_rdbms_tables, then writes one dw_rdbms_fields row per column with
 * seq numbers in column order. The class is stateless: every call builds new strings and
 * collections.
 */
package com.drarenor.lcdp.modeldriven.database;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.model.SqlParam;

import java.util.ArrayList;
import java.util.List;

public class PatchSql {

    /**
     * Returns a 22-element array made of two copies of the same 11 values, in the order tableName,
     * seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable, size, scale,
     * autoIncrement. For example, index 0 and index 11 both hold "dw_service_mapping", and index 8
     * and index 19 both hold 100. Its only caller is getServiceMapppingPatchSql.
     */
    private static Object[] getRdbmsFiledsParameterForServiceMapping() {
        String tableName = "dw_service_mapping";
        int seq = 77;
        String columnName = "target_prod";
        String isPk = "N";
        // The type name comes from the enum's getName rather than a literal, so it follows
        // whatever name DataTypeEnum gives VARCHAR.
        String dataTypeName = DataTypeEnum.VARCHAR.getName();
        String displayName = "target_prod";
        // Kept as a real null element so that every later value stays at its fixed position in the
        // array.
        String defaultValue = null;
        String nullable = "Y";
        // Size 100 and nullable "Y" agree with VARCHAR(100) NULL in the ALTER statement, so a
        // change to one must be made in both places.
        Integer size = 100;
        Integer scale = 0;
        String autoIncrement = "N";

        // the same field parameters, listed twice
        Object[] sqlParamParams = new Object[]{
                tableName, seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable,
                size, scale, autoIncrement,
                tableName, seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable,
                size, scale, autoIncrement
        };
        return sqlParamParams;

    }

    /**
     * Pairs the ALTER statement with the parameter array from the helper, building a new SqlParam
     * on each call.
     */
    public static SqlParam getServiceMapppingPatchSql() {
        // The statement has no existence check, so the database rejects it when dw_service_mapping
        // already has a target_prod column.
        String alterTable = String.format(
                "ALTER TABLE `%s` " +
                        "ADD COLUMN `%s` VARCHAR(100) NULL DEFAULT NULL COMMENT '數據目標'",
                "dw_service_mapping", "target_prod");

        Object[] sqlParamParams = getRdbmsFiledsParameterForServiceMapping();
        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(alterTable);
        sqlParam.setParams(sqlParamParams);

        return sqlParam;
    }

    /**
     * Returns ten statements: index 0 is the CREATE TABLE, index 1 is the table registration, and
     * indexes 2 to 9 are the field rows for seq 1 to 8.
     */
    public static List<String> getDataViewInitSqls() {
        List<String> insertAndCreateDataViewSqls = new ArrayList<>();

        // There is no IF NOT EXISTS, so rerunning the list fails at this statement on an existing
        // table. The composite key (code, application) is mirrored by is_key 'Y' on seq 1 and 2
        // below. Because of the binary utf8mb4_bin collation, key comparisons are case-sensitive.
        String createDataViewTable = String.format(
                "CREATE TABLE `%s` ( `code` VARCHAR(100) NOT NULL COMMENT '視圖code', `application` VARCHAR(50) NOT NULL COMMENT '應用Id', `modelId` VARCHAR(50) NOT NULL COMMENT '模型code', `dataView` LONGTEXT NOT NULL COMMENT '視圖內容', `create_date` DATETIME NOT NULL DEFAULT current_timestamp() COMMENT '創建時間', `create_by` VARCHAR(50) NOT NULL COMMENT '創建人', `modified_date` DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp() COMMENT '更新時間', `modified_by` VARCHAR(50) NULL DEFAULT NULL COMMENT '更新人', PRIMARY KEY (`code`, `application`))COMMENT='模型驅動-數據視圖' COLLATE='utf8mb4_bin' ENGINE=InnoDB",
                "dw_lcdp_data_view");
        insertAndCreateDataViewSqls.add(createDataViewTable);

        // On a duplicate key, the update rewrites the name, display name and description with the
        // same values, so a rerun updates the row instead of failing.
        String insertRdbmsTables = String.format(
                "insert into dw_rdbms_tables (table_name, table_display_name, table_description, delete_constraint, hint_field) values ('%s', '%s', '%s', 'N', null) ON DUPLICATE KEY UPDATE table_name='%s', table_display_name='%s', table_description='%s'",
                "dw_lcdp_data_view", "模型驅動-數據視圖", "模型驅動-數據視圖", "dw_lcdp_data_view", "模型驅動-數據視圖", "模型驅動-數據視圖");
        insertAndCreateDataViewSqls.add(insertRdbmsTables);

        // Each field row is formatted from four arguments in the order table, field, table, field.
        // The ON DUPLICATE clause rewrites only table_name, seq, field_name and is_key. On a
        // rerun, the stored field_type, size, nullable and the other columns keep their old
        // values, so a change to those here reaches only newly inserted rows.
        String insertRdbmsFields1Start = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 1, '%s', 'Y', 'VARCHAR', 'Y', '視圖code', '0', null, 'N', 'N', '100', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=1, field_name='%s', is_key='Y'",
                "dw_lcdp_data_view", "code", "dw_lcdp_data_view", "code");
        String insertRdbmsFields2 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 2, '%s', 'Y', 'VARCHAR', 'Y', '應用Id', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=2, field_name='%s', is_key='Y'",
                "dw_lcdp_data_view", "application", "dw_lcdp_data_view", "application");
        String insertRdbmsFields3 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 3, '%s', 'N', 'VARCHAR', 'Y', '模型code', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=3, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "modelId", "dw_lcdp_data_view", "modelId");
        // The LONGTEXT column's size is recorded as 2147483647, the largest Java int value.
        String insertRdbmsFields4 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 4, '%s', 'N', 'LONGTEXT', 'Y', '視圖內容', '0', null, 'N', 'N', '2147483647', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=4, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "dataView", "dw_lcdp_data_view", "dataView");
        // The default is stored as the text 'current_timestamp()', the same expression the CREATE
        // statement uses for create_date.
        String insertRdbmsFields5 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 5, '%s', 'N', 'DATETIME', 'Y', '創建時間', '0', 'current_timestamp()', 'N', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=5, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "create_date", "dw_lcdp_data_view", "create_date");
        String insertRdbmsFields6 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 6, '%s', 'N', 'VARCHAR', 'Y', '创建人', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=6, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "create_by", "dw_lcdp_data_view", "create_by");
        String insertRdbmsFields7 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 7, '%s', 'N', 'DATETIME', 'Y', '更新時間', '0', 'NULL', 'Y', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=7, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "modified_date", "dw_lcdp_data_view", "modified_date");
        String insertRdbmsFields8End = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 8, '%s', 'N', 'VARCHAR', 'Y', '更新人', '0', 'NULL', 'Y', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=8, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "modified_by", "dw_lcdp_data_view", "modified_by");

        // The rows are added in seq order 1 to 8, which matches the column order of the CREATE
        // statement.
        insertAndCreateDataViewSqls.add(insertRdbmsFields1Start);
        insertAndCreateDataViewSqls.add(insertRdbmsFields2);
        insertAndCreateDataViewSqls.add(insertRdbmsFields3);
        insertAndCreateDataViewSqls.add(insertRdbmsFields4);
        insertAndCreateDataViewSqls.add(insertRdbmsFields5);
        insertAndCreateDataViewSqls.add(insertRdbmsFields6);
        insertAndCreateDataViewSqls.add(insertRdbmsFields7);
        insertAndCreateDataViewSqls.add(insertRdbmsFields8End);

        return insertAndCreateDataViewSqls;
    }

    /**
     * Returns nine statements: the CREATE TABLE, the table registration, then seven field rows for
     * seq 1 to 7. Field names here are written into the SQL directly, so each format call fills in
     * only the table name, twice.
     */
    public static List<String> getActivityInitSqls() {
        List<String> insertAndCreateActivitySqls = new ArrayList<>();

        // The primary key is (activity_id, application), but application is the third column. As a
        // result, the is_key 'Y' flags fall on seq 1 and 3, not on two adjacent rows.
        String createActivityTable = String.format(
                "CREATE TABLE `%s` ( `activity_id` VARCHAR(100) NOT NULL COMMENT '作業id', `code` VARCHAR(50) NOT NULL COMMENT '模型code', `application` VARCHAR(50) NOT NULL COMMENT '應用code', `create_date` DATETIME NOT NULL DEFAULT current_timestamp() COMMENT '新增時間', `create_by` VARCHAR(50) NULL DEFAULT NULL COMMENT '新增人', `modified_date` DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp() COMMENT '更新時間', `modified_by` VARCHAR(50) NULL DEFAULT NULL COMMENT '更新人', PRIMARY KEY (`activity_id`, `application`) USING BTREE ) COMMENT='模型作業對應關係' COLLATE='utf8mb4_bin' ENGINE=InnoDB",
                "dw_lcdp_model_activity");
        insertAndCreateActivitySqls.add(createActivityTable);

        // On a duplicate key, the update keeps the registration current without failing, the same
        // as the data view registration.
        String insertRdbmsTables = String.format(
                "insert into dw_rdbms_tables (table_name, table_display_name, table_description, delete_constraint, hint_field) values('%s', '模型作業對應關係', '模型作業對應關係', 'N', null)  ON DUPLICATE KEY UPDATE table_name='%s', table_display_name='模型作業對應關係', table_description='模型作業對應關係'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        insertAndCreateActivitySqls.add(insertRdbmsTables);

        // Unlike the data view rows, these rows store status_code 'N'. The rows for seq 4 to 7
        // also carry a null display name.
        String insertRdbmsFields1Start = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 1, 'activity_id', 'Y', 'VARCHAR', 'N', '作业id', '0', null, 'N', 'N', '100', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=1, field_name='activity_id', is_key='Y'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields2 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 2, 'code', 'N', 'VARCHAR', 'N', '模型code', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=2, field_name='code', is_key='N'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields3 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 3, 'application', 'Y', 'VARCHAR', 'N', '应用code', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=3, field_name='application', is_key='Y'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        // The default is stored as the text 'current_timestamp()', matching the DEFAULT clause of
        // the CREATE statement.
        String insertRdbmsFields4 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 4, 'create_date', 'N', 'DATETIME', 'N', null, '0', 'current_timestamp()', 'Y', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=4, field_name='create_date', is_key='N'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields5 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 5, 'create_by', 'N', 'VARCHAR', 'N', null, '0', null, 'Y', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=5, field_name='create_by', is_key='N'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields6 = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 6, 'modified_date', 'N', 'DATETIME', 'N', null, '0', null, 'Y', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=6, field_name='modified_date', is_key='N'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields7End = String.format(
                "insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 7, 'modified_by', 'N', 'VARCHAR', 'N', null, '0', null, 'Y', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=7, field_name='modified_by', is_key='N'",
                "dw_lcdp_model_activity", "dw_lcdp_model_activity");

        // The rows are added in seq order 1 to 7, following the column order of the CREATE
        // statement.
        insertAndCreateActivitySqls.add(insertRdbmsFields1Start);
        insertAndCreateActivitySqls.add(insertRdbmsFields2);
        insertAndCreateActivitySqls.add(insertRdbmsFields3);
        insertAndCreateActivitySqls.add(insertRdbmsFields4);
        insertAndCreateActivitySqls.add(insertRdbmsFields5);
        insertAndCreateActivitySqls.add(insertRdbmsFields6);
        insertAndCreateActivitySqls.add(insertRdbmsFields7End);

        return insertAndCreateActivitySqls;
    }
}
