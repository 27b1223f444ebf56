/*
 * Builds the SQL for the dw_lcdp_data_view table the same way as the activity class: a CREATE
 * TABLE, an upsert registering the table in dw_rdbms_tables, then eight dw_rdbms_fields upserts,
 * returned together as a new ten-item list. Nothing is executed here. Unlike the activity rows,
 * every field row sets status_code to 'Y', and column names are passed as format arguments instead
 * of being written into the template.
 */
package com.drarenor.lcdp.modeldriven.database.sql;

import java.util.ArrayList;
import java.util.List;

public class ModelDavaViewSql {

    public static List<String> getCreateTableAndRdbmsSqls() {
        List<String> insertAndCreateDataViewSqls = new ArrayList<>();
        // The primary key (code, application) corresponds to the field rows for seq 1 and 2, the
        // only ones with is_key 'Y'; modelId is a plain column. This statement fails against a
        // database where the table exists, since it lacks IF NOT EXISTS.
        String createDataViewTable = String.format("CREATE TABLE `%s` ( `code` VARCHAR(100) NOT NULL COMMENT '視圖code', `application` VARCHAR(50) NOT NULL COMMENT '應用Id', `modelId` VARCHAR(50) NOT NULL COMMENT '模型code', `dataView` LONGTEXT NOT NULL COMMENT '視圖內容', `create_date` DATETIME NOT NULL DEFAULT current_timestamp() COMMENT '創建時間', `create_by` VARCHAR(50) NOT NULL COMMENT '創建人', `modified_date` DATETIME NULL DEFAULT NULL ON UPDATE current_timestamp() COMMENT '更新時間', `modified_by` VARCHAR(50) NULL DEFAULT NULL COMMENT '更新人', PRIMARY KEY (`code`, `application`))COMMENT='模型驅動-數據視圖' COLLATE='utf8mb4_bin' ENGINE=InnoDB", "dw_lcdp_data_view");
        insertAndCreateDataViewSqls.add(createDataViewTable);
        // Six arguments fill the six %s slots in order: table name, display name and description
        // for the insert, then the same three for the update clause.
        String insertRdbmsTables = String.format("insert into dw_rdbms_tables (table_name, table_display_name, table_description, delete_constraint, hint_field) values ('%s', '%s', '%s', 'N', null) ON DUPLICATE KEY UPDATE table_name='%s', table_display_name='%s', table_description='%s'", "dw_lcdp_data_view", "模型驅動-數據視圖", "模型驅動-數據視圖",
                "dw_lcdp_data_view", "模型驅動-數據視圖", "模型驅動-數據視圖");
        insertAndCreateDataViewSqls.add(insertRdbmsTables);
        // Four arguments fill table name, field name, table name, field name. The field name in
        // the update must equal the inserted one, so a renamed column needs both changed, along
        // with the CREATE TABLE.
        String insertRdbmsFields1Start = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 1, '%s', 'Y', 'VARCHAR', 'Y', '視圖code', '0', null, 'N', 'N', '100', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=1, field_name='%s', is_key='Y'",
                "dw_lcdp_data_view", "code", "dw_lcdp_data_view", "code");
        String insertRdbmsFields2 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 2, '%s', 'Y', 'VARCHAR', 'Y', '應用Id', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=2, field_name='%s', is_key='Y'",
                "dw_lcdp_data_view", "application", "dw_lcdp_data_view", "application");
        String insertRdbmsFields3 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 3, '%s', 'N', 'VARCHAR', 'Y', '模型code', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=3, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "modelId", "dw_lcdp_data_view", "modelId");
        // LONGTEXT is recorded with size 2147483647, the largest int value, while the VARCHAR rows
        // reuse their declared lengths, 100 and 50.
        String insertRdbmsFields4 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 4, '%s', 'N', 'LONGTEXT', 'Y', '視圖內容', '0', null, 'N', 'N', '2147483647', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=4, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "dataView", "dw_lcdp_data_view", "dataView");
        String insertRdbmsFields5 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 5, '%s', 'N', 'DATETIME', 'Y', '創建時間', '0', 'current_timestamp()', 'N', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=5, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "create_date", "dw_lcdp_data_view", "create_date");
        // create_by is NOT NULL with no default in the table, so inserts into it must supply a
        // value; its field row records nullable 'N' to match.
        String insertRdbmsFields6 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 6, '%s', 'N', 'VARCHAR', 'Y', '创建人', '0', null, 'N', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=6, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "create_by", "dw_lcdp_data_view", "create_by");
        // Seq 7 and 8 are the only nullable columns here, matching the NULL DEFAULT NULL columns
        // in the CREATE TABLE.
        String insertRdbmsFields7 = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 7, '%s', 'N', 'DATETIME', 'Y', '更新時間', '0', 'NULL', 'Y', 'N', '19', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=7, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "modified_date", "dw_lcdp_data_view", "modified_date");
        String insertRdbmsFields8End = String.format("insert into dw_rdbms_fields (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, scale, default_value, nullable, is_version, size, is_auto_increment) values('%s', 8, '%s', 'N', 'VARCHAR', 'Y', '更新人', '0', 'NULL', 'Y', 'N', '50', 'N') ON DUPLICATE KEY UPDATE table_name='%s', seq=8, field_name='%s', is_key='N'",
                "dw_lcdp_data_view", "modified_by", "dw_lcdp_data_view", "modified_by");

        // Appending in seq order leaves the CREATE TABLE at index 0, the table row at 1 and seq 1
        // to 8 at indexes 2 to 9.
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
}//end class
