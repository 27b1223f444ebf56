/*
 * Builds, without running anything, the SQL that creates the dw_lcdp_model_activity table and
 * records its metadata: one CREATE TABLE, one upsert into dw_rdbms_tables naming the table, and
 * seven upserts into dw_rdbms_fields, one per column. Each call returns a new list of nine strings
 * in that order.
 */
package com.drarenor.lcdp.modeldriven.database.sql;

import java.util.ArrayList;
import java.util.List;

public class ModelActivitySql {

    public static List<String> getCreateTableAndRdbmsSqls() {
        List<String> insertAndCreateActivitySqls = new ArrayList<>();
        // The key (activity_id, application) matches the two field rows below marked is_key 'Y',
        // seq 1 and 3. With no IF NOT EXISTS, the database rejects this statement if the table
        // already exists, while the upserts after it can be rerun.
        String createActivityTable = String.format("CREATE TABLE `%s` ( `activity_id` VARCHAR(100) NOT NULL COMMENT '作業id', `code` VARCHAR(50) NOT NULL COMMENT '模型code', `application` VARCHAR(50) NOT NULL COMMENT '應用code', `create_date` DATETIME NOT NULL DEFAULT current_timestamp() COMMENT '新增時間', `create_by` VARCHAR(50) NULL DEFAULT NULL COMMENT '新增人', `modified_date` DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp() COMMENT '更新時間', `modified_by` VARCHAR(50) NULL DEFAULT NULL COMMENT '更新人', PRIMARY KEY (`activity_id`, `application`) USING BTREE ) COMMENT='模型作業對應關係' COLLATE='utf8mb4_bin' ENGINE=InnoDB", "dw_lcdp_model_activity");
        insertAndCreateActivitySqls.add(createActivityTable);
        // The table name fills both %s slots; renaming the table means changing every literal in
        // this method, including the CREATE TABLE argument and all seven field rows.
        String insertRdbmsTables = String.format("insert into dw_rdbms_tables (table_name, table_display_name, table_description, delete_constraint, hint_field) values('%s', '模型作業對應關係', '模型作業對應關係', 'N', null)  ON DUPLICATE KEY UPDATE table_name='%s', table_display_name='模型作業對應關係', table_description='模型作業對應關係'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        insertAndCreateActivitySqls.add(insertRdbmsTables);
        // Each field row gives the column's seq (its order), is_key, type, size and nullability.
        // On a duplicate key only table_name, seq, field_name and is_key are rewritten. A changed
        // size or display name, such as activity_id going from 100 to 200, reaches an existing row
        // only if the update clause is also extended.
        String insertRdbmsFields1Start = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 1, 'activity_id', 'Y', 'VARCHAR', 'N', '作业id', '0', null, 'N', 'N', '100', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=1, field_name='activity_id', is_key='Y'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields2 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 2, 'code', 'N', 'VARCHAR', 'N', '模型code', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=2, field_name='code', is_key='N'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields3 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 3, 'application', 'Y', 'VARCHAR', 'N', '应用code', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=3, field_name='application', is_key='Y'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        // create_date records its database default as the text current_timestamp(), mirroring the
        // DEFAULT clause in the CREATE TABLE.
        String insertRdbmsFields4 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 4, 'create_date', 'N', 'DATETIME', 'N', null, '0', 'current_timestamp()', 'Y', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=4, field_name='create_date', is_key='N'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields5 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 5, 'create_by', 'N', 'VARCHAR', 'N', null, '0', null, 'Y', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=5, field_name='create_by', is_key='N'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields6 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 6, 'modified_date', 'N', 'DATETIME', 'N', null, '0', null, 'Y', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=6, field_name='modified_date', is_key='N'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");
        String insertRdbmsFields7End = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 7, 'modified_by', 'N', 'VARCHAR', 'N', null, '0', null, 'Y', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=7, field_name='modified_by', is_key='N'", "dw_lcdp_model_activity", "dw_lcdp_model_activity");

        // Adding in seq order puts the CREATE TABLE at index 0, the table row at 1 and seq 1 to 7
        // at indexes 2 to 8.
        insertAndCreateActivitySqls.add(insertRdbmsFields1Start);
        insertAndCreateActivitySqls.add(insertRdbmsFields2);
        insertAndCreateActivitySqls.add(insertRdbmsFields3);
        insertAndCreateActivitySqls.add(insertRdbmsFields4);
        insertAndCreateActivitySqls.add(insertRdbmsFields5);
        insertAndCreateActivitySqls.add(insertRdbmsFields6);
        insertAndCreateActivitySqls.add(insertRdbmsFields7End);
        return insertAndCreateActivitySqls;
    }
}//end class
