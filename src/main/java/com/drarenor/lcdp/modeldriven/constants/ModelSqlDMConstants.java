/*
 * SQL text for two jobs: recording tables, fields, service mappings and model records in the dw_*
 * and dw_lcdp_* tables, and creating, inspecting, commenting on and changing physical tables,
 * indexes and constraints. Constants with ? placeholders are bound positionally. Constants with %s
 * are filled by String.format first, and some need both steps. Constants that call ModelDataUtil
 * are built once when the class initializes, so the helper output is fixed into the text then.
 * Short name constants are result-column labels and name suffixes that go with these statements.
 */
package com.drarenor.lcdp.modeldriven.constants;

import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("ALL")
public class ModelSqlDMConstants {
    //插入表
    public static final String DAP_INSERT_RDBMS_TABLES = "insert into dw_rdbms_tables  (table_name, table_display_name, table_description, delete_constraint) values(?, ?, ?, 'N')";
    /**
     * Upsert keyed only on table_name, binding name, display name and description in that order;
     * delete_constraint is set to 'N' on both branches, so a merge resets that flag on an existing
     * row.
     */
    public static final String DAP_INSERT_RDBMS_TABLES_ON_DUPLICATE_KEY = "MERGE INTO dw_rdbms_tables T1  USING (SELECT ? table_name, ? table_display_name, ? table_description, 'N' delete_constraint FROM dual) T2 "
            + "ON (T1.table_name=T2.table_name)"
            + " WHEN NOT MATCHED THEN INSERT(table_name, table_display_name, table_description, delete_constraint)   VALUES (T2.table_name, T2.table_display_name, T2.table_description, T2.delete_constraint)"
            + " WHEN MATCHED THEN UPDATE SET T1.table_display_name=T2.table_display_name , T1.table_description=T2.table_description, T1.delete_constraint=T2.delete_constraint";

    // 更新表
    public static final String DAP_UPDATE_RDBMS_TABLES = "update dw_rdbms_tables  set table_display_name = ? , table_description = ? where table_name = ?";

    //插入/更新字段
    public static final String DAP_INSERT_RDBMS_FIELDS_ON_DUPLICATE_KEY = "MERGE INTO dw_rdbms_fields T1 USING (SELECT ? table_name, ? seq, ? field_name, ? is_key, ? field_type, 'Y' status_code, ? field_display_name, ? default_value, ? nullable, 'N' is_version, ? size, ? scale, ? is_auto_increment FROM dual) T2"
            + " ON (T1.table_name = T2.table_name AND T1.field_name=T2.field_name)"
            + " WHEN NOT MATCHED THEN INSERT(table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment)   VALUES (T2.table_name, T2.seq, T2.field_name, T2.is_key, T2.field_type, T2.status_code, T2.field_display_name, T2.default_value, T2.nullable, T2.is_version, T2.size, T2.scale, T2.is_auto_increment)"
            + " WHEN MATCHED THEN UPDATE SET T1.seq=T2.seq, T1.is_key=T2.is_key, T1.field_type=T2.field_type, T1.status_code=T2.status_code, T1.field_display_name=T2.field_display_name , T1.default_value=T2.default_value, T1.nullable=T2.nullable, T1.is_version=T2.is_version, T1.size=T2.size, T1.scale=T2.scale, T1.is_auto_increment=T2.is_auto_increment";

    /**
     * Eleven placeholders: the nine SET values, then table_name and the current field_name. Since
     * field_name is also in SET, the first value can rename the column while the last one matches
     * the old name.
     */
    public static final String DAP_UPDATE_RDBMS_FIELDS = "update dw_rdbms_fields  set field_name = ?, is_key = ?, field_type = ? , field_display_name = ?, default_value = ?, nullable = ?, size = ? , scale = ? , is_auto_increment = ? where table_name = ? and field_name = ?";

    //插入表和eaiid的映射
    public static final String MD_INSERT_SERVICE_MAPPING = "insert into dw_service_mapping(table_name, expose_eai_id) values(?, ?)";
    /**
     * The match is on table_name alone, so a table keeps one expose_eai_id row; merging again
     * replaces the stored id rather than adding a second mapping.
     */
    public static final String MD_INSERT_SERVICE_MAPPING_ON_DUPLICATE_KEY = "MERGE INTO dw_service_mapping T1  USING (SELECT ? table_name, ? expose_eai_id FROM dual ) T2 "
            + "ON (T1.table_name=T2.table_name)"
            + " WHEN NOT MATCHED THEN INSERT (table_name, expose_eai_id) VALUES (T2.table_name, T2.expose_eai_id)"
            + " WHEN MATCHED THEN UPDATE SET T1.expose_eai_id=T2.expose_eai_id";

    //插入model
    public static final String MD_INSERT_MODEL = "insert into dw_lcdp_model (code, description, model_schema, target_tenant_id, app_id, %s , create_user_sid , create_time ) values(?, ?, ?, ?, ?, ?, ? ,?)";

    //更新model
    public static final String MD_UPDATE_MODEL = "update dw_lcdp_model set description=?, model_schema=? , update_user_sid=? where code=? and app_id=? ";

    //插入model
    public static final String MD_INSERT_MODEL_ON_DUPLICATE_KEY = "MERGE INTO dw_lcdp_model T1 USING (SELECT ? code, ? description, ? model_schema , ? target_tenant_id, ? app_id, ? create_user_sid, ? create_time, ? %s FROM dual ) T2"
            + " ON (T1.code=T2.code AND T1.app_id=T2.app_id AND T1.%s=T2.%s)"
            + " WHEN NOT MATCHED THEN INSERT (code, description, model_schema , target_tenant_id, app_id, create_user_sid, create_time, %s) VALUES (T2.code, T2.description, T2.model_schema , T2.target_tenant_id, T2.app_id, T2.create_user_sid, T2.create_time, T2.%s)"
            + " WHEN MATCHED THEN UPDATE SET T1.description=T2.description, T1.model_schema=T2.model_schema , T1.update_user_sid=T2.create_user_sid, T1.update_time=T2.create_time";

    //插入modelInfo
    public static final String MD_INSERT_MODEL_INFO = "insert into dw_lcdp_model_info (code, table_name, app_id, tenant_id, create_user_sid, create_time, %s ) values( ?, ?, ?, ?, ?, ?, ? )";

    // INSERT modelInfo
    public static final String MD_INSERT_MODEL_INFO_ON_DUPLICATE_KEY = "MERGE INTO dw_lcdp_model_info T1  USING (SELECT ? code, ? table_name, ? app_id, ? tenant_id, ? create_user_sid, ? create_time, ? %s FROM dual ) T2"
            + " ON (T1.code=T2.code AND T1.table_name=T2.table_name AND T1.app_id=T2.app_id AND T1.%s=T2.%s)"
            + " WHEN NOT MATCHED THEN INSERT (code, table_name, app_id, tenant_id, create_user_sid, create_time, %s)"
            + "  VALUES (T2.code, T2.table_name, T2.app_id, T2.tenant_id, T2.create_user_sid, T2.create_time, T2.%s)"
            + " WHEN MATCHED THEN UPDATE SET T1.tenant_id=T2.tenant_id, T1.update_user_sid=T2.create_user_sid, T1.update_time=T2.create_time";

    // delete modelinfo
    public static final String MD_DELETE_MODEL_INFO = "delete from dw_lcdp_model_info where code=? and app_id=? and %s=?";

    /**
     * First %s is the table name and second the comma-separated column definitions; IF NOT EXISTS
     * turns a repeat run into a no-op instead of an error.
     */
    public static final String MD_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS %s (%s) ";

    /**
     * The format arguments go in textual order, table name then owner; swapping them queries the
     * wrong catalog row and reports the table as missing.
     */
    public static final String DM_SYSTABLE_TABLE_EXISTS = "SELECT table_name FROM all_tables WHERE table_name = " + ModelDataUtil.getNameWithEncloseString("%s") + " AND owner = " + ModelDataUtil.getNameWithEncloseString("%s");

    /*SQL for comments*/

    public static final String MD_TABLE_COMMENT_TABLE = "COMMENT ON TABLE " + ModelDataUtil.getNameWithEncloseSchema("%s") + " IS " + ModelDataUtil.getNameWithEncloseString("%s");
    /**
     * Three format slots in order: table, column, comment text.
     */
    public static final String MD_TABLE_COMMENT_COLUMN = "COMMENT ON COLUMN " + ModelDataUtil.getNameWithEncloseSchema("%s") + "." + ModelDataUtil.getNameWithEncloseSchema("%s") + " IS " + ModelDataUtil.getNameWithEncloseString("%s");

    /**
     * Single slot for the table comment text; the trailing space lets further table options be
     * appended directly.
     */
    public static final String TABLE_OPTION_COMMENT = "COMMENT='%s' ";

    /**
     * Unlike most queries here, the table name is put straight inside single quotes rather than
     * through ModelDataUtil. The DDL text is cast to varchar and read back through the "Create
     * Table" column label.
     */
    public static final String DM_QUERY_TABLE_CREATE = "SELECT CAST(table_script AS varchar) AS \"Create Table\"  FROM (SELECT DBMS_METADATA.GET_DDL('TABLE', '%s') AS table_script FROM DUAL)";
    /**
     * Result label for the comment text returned by the SYSTABLECOMMENTS and SYSCOLUMNCOMMENTS
     * queries.
     */
    public static final String DM_SYSTABLE_COLUMN_NAME_COMMENT = "COMMENT$";

    /**
     * First %s sits inside literal quotes, second goes through the ModelDataUtil wrapper;
     * arguments are table then schema.
     */
    public static final String DM_SYSTABLE_QUERY_TABLE_COMMENT = "SELECT COMMENT$ FROM SYSTABLECOMMENTS WHERE TVNAME='%s' AND TABLE_TYPE='TABLE' AND SCHNAME=" + ModelDataUtil.getNameWithEncloseString("%s");

    /**
     * Column label for index names in the results of the index and constraint queries below.
     */
    public static final String DM_COLUMN_NAME_INDEX_NAME = "INDEX_NAME";

    /**
     * Filters on OWNER in all_indexes, while the user_indexes variant filters on TABLE_OWNER; both
     * keep only INDEX_TYPE='NORMAL' rows.
     */
    public static final String DM_SYSTABLE_QUERY_INDEX = "SELECT INDEX_NAME FROM all_indexes WHERE INDEX_TYPE='NORMAL'  AND TABLE_NAME=" + ModelDataUtil.getNameWithEncloseString("%s") + " AND OWNER=" + ModelDataUtil.getNameWithEncloseString("%s");

    public static final String DM_SYSTABLE_QUERY_USER_INDEX = "SELECT INDEX_NAME FROM user_indexes WHERE INDEX_TYPE='NORMAL' AND TABLE_NAME=" + ModelDataUtil.getNameWithEncloseString("%s") + " AND TABLE_OWNER=" + ModelDataUtil.getNameWithEncloseString("%s");
    /**
     * Labels callers read from DM_TABLE_CONSTRAINT_QUERY and DM_TABLE_INDEX_QUERY rows.
     */
    public static final String DM_CONSTRAINT_NAME = "CONSTRAINT_NAME";
    public static final String DM_CONSTRAINT_TYPE = "CONSTRAINT_TYPE";
    /**
     * CONSTRAINT_TYPE codes checked against query rows; 'P' is the same code the primary-key query
     * filters on.
     */
    public static final List<String> DM_CONSTRAINT_LIST = Stream.of("P", "U").collect(Collectors.toList());
    /**
     * Returns every constraint of the table with the index backing it; format arguments are table
     * then owner.
     */
    public static final String DM_TABLE_CONSTRAINT_QUERY = "SELECT CONSTRAINT_NAME, CONSTRAINT_TYPE, INDEX_NAME FROM user_constraints ucons WHERE TABLE_NAME=" + ModelDataUtil.getNameWithEncloseString("%s") + " AND OWNER=" + ModelDataUtil.getNameWithEncloseString("%s");
    /**
     * Same filters as the constraint query but limited to CONSTRAINT_TYPE 'P', giving the
     * primary-key constraint name only.
     */
    public static final String DM_TABLE_PK_QUERY = "select CONSTRAINT_NAME from user_constraints ucons WHERE CONSTRAINT_TYPE = 'P' AND TABLE_NAME=" + ModelDataUtil.getNameWithEncloseString("%s") + " AND OWNER=" + ModelDataUtil.getNameWithEncloseString("%s");

    /**
     * The LEFT JOIN keeps indexes that back no constraint; for those rows CONSTRAINT_NAME and
     * CONSTRAINT_TYPE are null, which separates plain indexes from constraint-backed ones. The
     * join matches table, owner and index name together.
     */
    public static final String DM_TABLE_INDEX_QUERY = "SELECT uidx.INDEX_NAME INDEX_NAME , ucons.CONSTRAINT_NAME CONSTRAINT_NAME, ucons.CONSTRAINT_TYPE CONSTRAINT_TYPE FROM user_indexes uidx"
            + " LEFT JOIN user_constraints ucons ON uidx.TABLE_NAME = ucons.TABLE_NAME"
            + " AND uidx.TABLE_OWNER = ucons.owner AND uidx.INDEX_NAME= ucons.INDEX_NAME"
            + " WHERE uidx.TABLE_NAME =" + ModelDataUtil.getNameWithEncloseString("%s") + " AND uidx.TABLE_OWNER =" + ModelDataUtil.getNameWithEncloseString("%s");

    /**
     * One slot for the index name; the DDL is read back through the "Create Index" label.
     */
    public static final String DM_QUERY_INDEX_CREATE = "SELECT CAST(index_script AS varchar) AS \"Create Index\"  FROM (SELECT DBMS_METADATA.GET_DDL('INDEX', " + ModelDataUtil.getNameWithEncloseString("%s") + ") AS index_script FROM DUAL)";

    /**
     * Four slots: the object kind after CREATE OR REPLACE, index name, table name, column list.
     * For example, formatting with "INDEX", "idx_a", "t1" and "a, b" gives CREATE OR REPLACE
     * INDEX, the wrapped idx_a, ON, the wrapped t1, then (a, b).
     */
    public static final String DM_INDEX_CREATE_OR_UPDATE = String.join(" ", "CREATE OR REPLACE %s", ModelDataUtil.getNameWithEncloseSchema("%s"), "ON", ModelDataUtil.getNameWithEncloseSchema("%s"), "(%s)");
    //额外信息
    public static final String DM_SYSTABLE_COLUMN_NAME_COLUMN = "COLNAME";
    /**
     * Returns one COLNAME and COMMENT$ pair per commented column of the table; arguments are table
     * then schema.
     */
    public static final String DM_SYSTABLE_QUERY_COLUMNS_COMMENT = "SELECT COLNAME, COMMENT$ FROM SYSCOLUMNCOMMENTS WHERE TVNAME=" + ModelDataUtil.getNameWithEncloseString("%s") + " AND TABLE_TYPE='TABLE' " + " AND SCHNAME=" + ModelDataUtil.getNameWithEncloseString("%s");
    public static final String tableComment = "tableComment";
    public static final String columnComment = "columnComment";

    /**
     * The second %s is inserted as is, so the caller supplies the whole clause after DROP; CASCADE
     * also removes dependent objects.
     */
    public static final String TABLE_OBJECT_DROP = "ALTER TABLE " + ModelDataUtil.getNameWithEncloseSchema("%s") + " DROP %s CASCADE";
    /**
     * IF EXISTS makes dropping an index that is already gone succeed instead of failing.
     */
    public static final String TABLE_OBJECT_DROP_INDEX = "DROP INDEX IF EXISTS " + ModelDataUtil.getNameWithEncloseSchema("%s");
    /**
     * Slots are table, constraint name, then the constraint body, for instance PRIMARY KEY (id),
     * placed verbatim.
     */
    public static final String CONSTRAINT_ADD = "ALTER TABLE " + ModelDataUtil.getNameWithEncloseSchema("%s") + " ADD CONSTRAINT " + ModelDataUtil.getNameWithEncloseSchema("%s") + " %s";
    /**
     * CASCADE lets the drop succeed even when other objects depend on the constraint.
     */
    public static final String CONSTRAINT_DROP = "ALTER TABLE " + ModelDataUtil.getNameWithEncloseSchema("%s") + " DROP CONSTRAINT " + ModelDataUtil.getNameWithEncloseSchema("%s") + " CASCADE";

    /**
     * Inline constraint clause (name, then body) to place inside a column definition list such as
     * the one in MD_CREATE_TABLE.
     */
    public static final String COLUMN_CONSTRAINT = String.join(" ", "CONSTRAINT", ModelDataUtil.getNameWithEncloseSchema("%s"), "%s");
    /**
     * Suffixes for names of primary-key constraints, unique constraints, unique indexes and
     * ordinary indexes, kept distinct so generated names of different object kinds do not clash.
     */
    public static final String CONSTRAINT_PRIMARY_KEY_POST_KEY = "pkey";
    public static final String CONSTRAINT_UNIQUE_KEY_POST_KEY = "consukey";
    public static final String INDEX_UNIQUE_POST_KEY = "idxukey";
    public static final String INDEX_GENERIC_POST_KEY = "idxkey";
}
