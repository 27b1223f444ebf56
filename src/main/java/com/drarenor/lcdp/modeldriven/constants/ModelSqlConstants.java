/*
 * SQL text for MySQL-style statements (ON DUPLICATE KEY UPDATE, backtick-quoted names,
 * ENGINE=InnoDB) that maintain table and field metadata, service mappings, model records and table
 * creation. Templates containing %s must first go through String.format to insert column names or
 * clauses, and only then are their ? placeholders bound with JDBC.
 * getExtendTenantIdRdbmsFieldsParameter returns a ready-made bind array for one metadata field
 * row.
 */
package com.drarenor.lcdp.modeldriven.constants;

import com.drarenor.app.ddl.enums.DataTypeEnum;

public class ModelSqlConstants {

    private ModelSqlConstants() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Takes six binds: table name, display name and description for the insert, then the same
     * three again for the update; delete_constraint is always written as 'N' on insert and is left
     * unchanged on conflict.
     */
    public static final String DAP_INSERT_RDBMS_TABLES_ON_DUPLICATE_KEY = "insert into dw_rdbms_tables " +
            " (table_name, table_display_name, table_description, delete_constraint) values(?, ?, ?, 'N') " +
            "ON DUPLICATE KEY UPDATE table_name=?, table_display_name=?, table_description=?";

    public static final String DAP_UPDATE_RDBMS_TABLES = "update dw_rdbms_tables " +
            " set table_display_name = ? , table_description = ? where table_name = ?";

    /**
     * Takes twenty-four binds: twelve for the insert columns, since status_code is a literal 'N',
     * then the same twelve in the same order for the update clause.
     */
    public static final String DAP_INSERT_RDBMS_FIELDS_ON_DUPLICATE_KEY = "insert into dw_rdbms_fields " +
            " (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment) " +
            " values (?, ?, ?, ?, ?, 'N', ?, ?, ?, ?, ?, ?, ?) " +
            " ON DUPLICATE KEY UPDATE table_name=?, seq=?, field_name=?, is_key=?, field_type=?, status_code='N', " +
            "field_display_name=?, default_value=?, nullable=?, is_version=?, size=?, scale=?, is_auto_increment=? ";

    /**
     * Its only bind is the table name, and it clears the key and auto-increment flags on every
     * field row of that table at once.
     */
    public static final String DAP_RDBMS_FIELDS_RESET_PK_AUTOINCREMENT = "update dw_rdbms_fields " +
            " set is_key = 'N', is_auto_increment = 'N' where table_name = ?";

    /**
     * The last two binds identify the row by its current field_name, while the first bind sets the
     * new field_name, so one call can rename a field.
     */
    public static final String DAP_UPDATE_RDBMS_FIELDS = "update dw_rdbms_fields " +
            " set field_name = ?, is_key = ?, field_type = ? , field_display_name = ?, default_value = ?, " +
            "nullable = ?, size = ? , scale = ? , is_auto_increment = ? where table_name = ? and field_name = ?";



    /***************************
     * For eai api 發佈的相關sql  *
     ***************************/
    public static final String MD_INSERT_SERVICE_MAPPING_ON_DUPLICATE_KEY = "insert into dw_service_mapping" +
            "(table_name, expose_eai_id) values(?, ?) ON DUPLICATE KEY UPDATE table_name=? ,expose_eai_id=? ";

    //dw_lcdp_model 寫入
    public static final String MD_INSERT_MODEL = "insert into dw_lcdp_model " +
            "(code, description, model_schema, target_tenant_id, app_id, %s , create_user_sid , create_time ) " +
            "values(?, ?, ?, ?, ?, ?, ? ,?)";
    /**
     * Fill the %s with a column name through String.format first. After that it takes nine insert
     * binds and five update binds; model_type, create_user_sid and create_time are never changed
     * on conflict.
     */
    public static final String MD_INSERT_MODEL_ON_DUPLICATE_KEY = "insert into dw_lcdp_model " +
            "(code, description, model_type, model_schema, target_tenant_id, app_id, %s , create_user_sid , create_time ) " +
            "values(?, ?, ?, ?, ?, ?, ?, ? ,?) " +
            "ON DUPLICATE KEY UPDATE description=?, model_schema=?, target_tenant_id=?, app_id=?, update_user_sid=? ";
    /**
     * Matches on both code and app_id, so a code that exists under another app_id is left
     * untouched.
     */
    public static final String MD_UPDATE_MODEL = "update dw_lcdp_model set description=?, model_schema=? , update_user_sid=? where code=? and app_id=? ";

    //dw_lcdp_model_info 寫入
    public static final String MD_INSERT_MODEL_INFO = "insert into dw_lcdp_model_info (code, table_name, app_id, tenant_id," +
            " create_user_sid, create_time, %s ) values( ?, ?, ?, ?, ?, ?, ? ) " +
            "ON DUPLICATE KEY UPDATE app_id=?, tenant_id=?, update_user_sid=?, %s =? ";

    //移除model (dw_lcdp_model)
    public static final String MD_DELETE_MODEL = "delete from dw_lcdp_model where code=?";
    //移除model (dw_lcdp_model_info)
    public static final String MD_DELETE_MODEL_INFO = "delete from dw_lcdp_model_info where code=?";

    /**
     * Data views are deleted by modelId, while activities and models are deleted by code.
     */
    public static final String MD_DELETE_DATA_VIEW =  "delete from dw_lcdp_data_view where modelId=?";
    public static final String MD_DELETE_ACTIVITY =  "delete from dw_lcdp_model_activity where code=?";



    /**
     * Six %s slots in order: table name, two column or clause lists, comment, character set and
     * collation. The template has no ? placeholders, so every value is inserted as text.
     */
    public static final String MD_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `%s` ( %s , %s ) COMMENT='%s' " +
            "CHARACTER SET = '%s' COLLATE='%s' ENGINE=InnoDB";

    public static final String TABLE_OPTION_COMMENT = "COMMENT='%s' ";



    /**
     * Builds a new bind array on each call, describing the extend_tenant_id column of
     * dw_lcdp_model_extend: seq 11, not a key, VARCHAR of size 100 and scale 0, nullable, null
     * default and no auto increment.
     */
    public static Object[] getExtendTenantIdRdbmsFieldsParameter() {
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


        // insert values followed by the same values for ON DUPLICATE KEY UPDATE
        Object[] sqlParamParams = new Object[] {
                tableName, seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable, "N", size,
                scale, autoIncrement,
                tableName, seq, columnName, isPk, dataTypeName, displayName, defaultValue, nullable, "N",
                size, scale, autoIncrement,
        };

        return sqlParamParams;

    }

    /**
     * MySQL DATE_FORMAT patterns that give the same text as the yyyy-MM-dd and yyyy-MM formatters
     * in ModelDrivenDataTimeConstants.
     */
    public static final String SQL_DATE_YMD_FORMAT = "%Y-%m-%d";
    public static final String SQL_DATE_YM_FORMAT = "%Y-%m";

    /**
     * Joins dw_lcdp_model_info to itself on code, so each table mapped in dw_service_mapping is
     * paired with every table that shares its model code. The text ends inside the WHERE clause
     * with a space, so appended conditions must start with AND.
     */
    public static String childrenSql = "SELECT model_info_inner.table_name childtbl, mapping.table_name tablename ," +
            " mapping.expose_eai_id eaiid, model_info_inner.code code ,mapping.target_prod targetProd " +
            "FROM dw_service_mapping mapping " +
            ", dw_lcdp_model_info model_info " +
            ", dw_lcdp_model_info AS model_info_inner " +
            " WHERE model_info_inner.code = model_info.code  AND model_info.table_name = mapping.table_name " ;

}
