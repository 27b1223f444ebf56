/*
 * Names shared by model-driven storage code: tables for models, model info, extensions, service
 * mappings, document ids and activities, with their columns. It also holds datatype lists for SQL
 * type handling and JSON conversion, context keys, regular expressions that pull SQL text,
 * parameters, table names and duplicate keys out of database error messages, MySQL keywords and
 * charset defaults, and DAO bean names. Nearly every field is a compile-time constant copied into
 * callers, but TENANTSID_FIELD_NAME and IAM_PROFILE_TENANT_SID are computed by DWTenantUtils
 * during class initialization. That happens on first access to a non-constant member, not when a
 * plain string constant is read, and fixes those two to what DWTenantUtils returns at that moment.
 */
package com.drarenor.lcdp.modeldriven.constants;

import com.drarenor.utils.DWTenantUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * ModelDBConstants
 */
public final class ModelDBConstants {

    /**
     * Throws so that no instance can exist, even through reflection.
     */
    private ModelDBConstants() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The suppression applies to this field's declaration only; TABLE_DOCUMENTID below carries its
     * own.
     */
    @SuppressWarnings("java:S1192")
    public static final String TABLE_MODEL = "dw_lcdp_model";
    public static final String TABLE_MODEL_INFO = "dw_lcdp_model_info";
    public static final String TABLE_MODEL_EXTEND = "dw_lcdp_model_extend";
    public static final String MODEL_TYPE_EXTEND = "extend";
    public static final String MODEL_TYPE_TENANT_EXTEND = "tenant";
    public static final String TABLE_SERVICE_MAPPING = "dw_service_mapping";
    @SuppressWarnings("java:S1192")
    public static final String TABLE_DOCUMENTID = "dw_lcdp_documentid";

    /**
     * 映射表对应表名栏位名称
     */
    public static final String SERVICE_MAPPING_TABLE_NAME_FIELD_NAME = "table_name";
    /**
     * 映射表对应目标区域栏位名称
     */
    public static final String SERVICE_MAPPING_TARGET_PROD_FIELD_NAME = "target_prod";
    /**
     * 映射表对应Id栏位名称
     */
    public static final String SERVICE_MAPPING_MAPPING_ID_FIELD_NAME = "mapping_id";
    /**
     * 映射表对应公开eai服务id
     */
    public static final String SERVICE_MAPPING_EXPOSE_EAI_ID_FIELD_NAME = "expose_eai_id";
    /**
     * 租户编号栏位名称
     */
    public static final String TENANTSID_FIELD_NAME = DWTenantUtils.getTenantColumnName();

    /**
     * 保留原生栏位{tenant: userXXX} [LCDP_preTenantSid]
     */
    public static final String IAM_PROFILE_TENANT_SID = DWTenantUtils.getIAMTenantSidKey();

    /**
     * 保留原生栏位{user: userXXX} [LCDP_preUserSid]
     */
    public static final String IAM_PROFILE_USER_SID = "userSid";

    /**
     * 保留原生栏位{user: userXXX} [LCDP_preUserId]
     */
    public static final String IAM_PROFILE_USER_ID = "userId";

    /**
     * 保留原生栏位{user: userXXX} [LCDP_preUserName]
     */
    public static final String IAM_PROFILE_USER_NAME = "userName";

    /**
     * ACTIVITY_PARAM_ACTIVITYID below is the camelCase text "activityId" while
     * ACTIVITY_FIELD_ACTIVITYID is "activity_id", so a parameter name and a column name for the
     * same id are not interchangeable.
     */
    public static final String TABLE_MODEL_ACTIVITY = "dw_lcdp_model_activity";
    /**
     * 模型更新類型－單筆
     */
    public static final String ACTIVITY_UPDATE_TYPE_SINGLE = "single";
    /**
     * 模型更新類型－視圖更新
     */
    public static final String ACTIVITY_VIEW_UPDATE_TYPE_BATCH = "batch";
    /**
     * Activity Id参数名称
     */
    public static final String ACTIVITY_PARAM_ACTIVITYID = "activityId";
    /**
     * Activity view表中Activity Id字段名称
     */
    public static final String ACTIVITY_FIELD_ACTIVITYID = "activity_id";
    /**
     * Activity View表中application字段名称
     */
    public static final String ACTIVITY_FIELD_APPLICATION = "application";

    /**
     * Activity View表中code字段名称
     */
    public static final String ACTIVITY_FIELD_MODELCODE = "code";

    /**
     * DB_COLUMN_APPID is "appid" with no underscore while APP_ID_FIELD_NAME is "app_id"; the two
     * are different texts and cannot stand in for each other.
     */
    public static final String DB_COLUMN_APPID = "appid";

    public static final String APP_ID_FIELD_NAME = "app_id";

    /**
     * Several fields share the text "code" (MODEL_FIELD_NAME_CODE, MODEL_EXTEND_CODE,
     * ACTIVITY_FIELD_MODELCODE) or "table_name" (MODEL_INFO_TABLE_NAME_FIELD_NAME,
     * MODEL_DML_TABLE_NAME, SERVICE_MAPPING_TABLE_NAME_FIELD_NAME); each is its own field, so
     * changing one leaves the others as they are.
     */
    public static final String MODEL_FIELD_NAME_CODE = "code";

    public static final String MODEL_FIELD_NAME_DESCRIPTION = "description";
    /**
     * 模型记录创建者SID
     */
    public static final String MODEL_FIELD_NAME_CREATE_USER_SID = "create_user_sid";

    /**
     * 模型记录更新者SID
     */
    public static final String MODEL_FIELD_NAME_UPDATE_USER_SID = "update_user_sid";

    public static final String MODEL_FIELD_NAME_MODEL = "model";

    public static final String MODEL_FIELD_NAME_MODEL_SCHEMA = "model_schema";

    public static final String MODEL_EXTEND_MODEL_CODE = "extend_model_code";

    public static final String MODEL_EXTEND_APP_CODE = "app_code";

    public static final String MODEL_EXTEND_TENANT_ID = "extend_tenant_id";

    /**
     * Unlike its neighbours this value is a display label, not a column name.
     */
    public static final String MODEL_EXTEND_DISPLAY_NAME_TENANT_ID = "擴展租戶ID";

    public static final String MODEL_EXTEND_CODE = "code";

    public static final String MODEL_EXTEND_MAIN_TABLE_CODE = "main_table_code";

    public static final String TARGET_TENANT_ID_FIELD_NAME = "target_tenant_id";

    public static final String PUBLIC_TARGET_TENANT_ID = "public_tenant_v1";

    public static final String MODEL_FIELD_NAME_ID = "id";

    public static final String MODEL_INFO_TABLE_NAME_FIELD_NAME = "table_name";

    /**
     * Model DML 資料更新查询栏位表名
     */
    public static final String MODEL_DML_TABLE_NAME = "table_name";

    /**
     * Upper-case datatype names; List.contains compares with equals, so a lower-case "json" would
     * not be found. Collections.unmodifiableList makes this list read-only, with add, remove and
     * set throwing UnsupportedOperationException, and the same holds for the other list fields
     * here.
     */
    public static final List<String> UNIQUE_INDEX_EXCLUDED_DATATYPE = Collections.unmodifiableList(
            Arrays.asList("JSON", "TEXT", "LONGTEXT", "MEDIUMTEXT", "TINYTEXT", "BINARY", "VARBINARY", "BLOB"));

    /**
     * 需要在查询后转换为Json的字段类型
     */
    public static final List<String> MODEL_DATATYPE_NEED_COVERT_JSON = Collections.unmodifiableList(
            Arrays.asList("FILE", "MULTIPLE"));

    /**
     * Mgmt create by栏位名称
     */
    public static final String MGMT_CREATE_BY = "create_by";

    /**
     * Mgmt create date栏位名称
     */
    public static final String MGMT_CREATE_DATE = "create_date";

    /**
     * Mgmt creator name栏位名称
     */
    public static final String MGMT_CREATOR_NAME = "creator_name";

    /**
     * Mgmt tenant栏位名称
     */
    public static final String MGMT_TENANTID = "tenant_id";

    /**
     * Mgmt modified by栏位名称
     */
    public static final String MGMT_MODIFIED_BY = "modified_by";

    /**
     * Mgmt modified date栏位名称
     */
    public static final String MGMT_MODIFIED_DATE = "modified_date";

    /**
     * Mgmt modifier name栏位名称
     */
    public static final String MGMT_MODIFIER_NAME = "modifier_name";

    /**
     * Holds six of the seven MGMT names in declaration order; MGMT_TENANTID is left out, so
     * checking "tenant_id" against this list returns false.
     */
    public static final List<String> APICONFIG_MGMT_FIELD = Collections.unmodifiableList(
            Arrays.asList(MGMT_CREATE_BY, MGMT_CREATE_DATE, MGMT_CREATOR_NAME, MGMT_MODIFIED_BY, MGMT_MODIFIED_DATE, MGMT_MODIFIER_NAME));

    public static final String EXTRA_ACTUAL_EXISTED_TABLE_NAMES = "existedTableNames";

    public static final String EXTRA_ACTUAL_MODEL_TABLES_FROM_DB = "actualModelTablesFromDB";
    /**
     * 草稿库对象存储在context.
     */
    public static final String EXTRA_DRAFT_MODEL_TABLES = "draftModelTables";

    /**
     * 生效库对象存储在context.
     */
    public static final String EXTRA_PUBLISHED_MODEL_TABLES = "publishedModelTables";

    /**
     * 生效版本对象存储在context.
     */
    public static final String EXTRA_PUBLISHED_MODEL_SCHEMA_MAP = "publishedModelSchemaMap";

    /**
     * 当前发布版本对象存储在context.
     */
    public static final String EXTRA_PUBLISHED_MODEL_SCHEMA = "modelSchemaDTO";

    /**
     * 未处理AlterDDL对象存储在context.
     */
    public static final String EXTRA_EXCEPTION_ALTER_DDL = "exceptionAlterDDL";

    /**
     * 未处理AlterDDL表名对象存储在context.
     */
    public static final String EXTRA_EXCEPTION_ALTER_DDL_TABLE_NAME = "exceptionAlterDDLTable";

    /**
     * 未处理AlterDDL栏位对象存储在context.
     */
    public static final String EXTRA_EXCEPTION_ALTER_DDL_COLUMNS = "exceptionAlterDDLColumns";

    /**
     * 存储DXL Sql
     */
    public static final String EXTRA_EXCEPTION_DXL_SQLINFO = "exceptionDXLSqlInfo";

    /**
     * 执行SQL
     */
    public static final String EXTRA_EXECUTE_SQL = "executeSql";

    /**
     * 数据权限配置对象存储在context.
     */
    public static final String EXTRA_DATA_PERMISSION = "dataPermission";

    /**
     * 返回异常SQL错误
     */
    public static final Pattern PATTERN_SQL = Pattern.compile("Query: (.+?) Parameters:");

    /**
     * 返回异常SQL参数
     */
    public static final Pattern PATTERN_PARAMS = Pattern.compile("Parameters: \\[(.+)\\]");

    /**
     * 返回异常SQL执行处
     */
    public static final String SQL_EXECUTE_EXCEPTION_ENTRY = "(.+?) Query: (.+?)";

    /**
     * Built from the same regex text as SQL_EXECUTE_EXCEPTION_ENTRY but from its own literal, so
     * editing one does not change the other. Both groups are lazy: on "Boom Query: SELECT 1",
     * find() gives group 1 "Boom" and group 2 only "S", while matches() forces group 2 to the end
     * and gives "SELECT 1".
     */
    public static final Pattern PATTERN_SQL_EXECUTE_EXCEPTION_ENTRY = Pattern.compile("(.+?) Query: (.+?)");

    /**
     * 返回异常Table表名
     */
    public static final String SQL_TABLE_ENTRY = " Table '(.+)' ";

    /**
     * Group 1 is greedy, so it runs to the last "' " in the text: on " Table 'db.t1' doesn't
     * exist" it yields "db.t1", but a later quoted word followed by a space would widen it. It
     * repeats the text of SQL_TABLE_ENTRY rather than reusing that field.
     */
    public static final Pattern PATTERN_TABLE_ENTRY = Pattern.compile(" Table '(.+)' ");

    /**
     * Needs a " Query: " tail after the key. For "Duplicate entry 'A-1' for key 'uk_code' Query:
     * INSERT" group 1 is "A-1" and group 2 "uk_code"; since each group excludes single quotes, an
     * entry value that itself holds a quote makes the whole pattern fail.
     */
    public static final Pattern PATTERN_DUPLICATE_ENTRY = Pattern.compile("Duplicate entry '([^']+)' for key '([^']+)' Query: ");


    /**
     * MYSQL SQL Auto Increment关键字
     */
    public static final String MYSQL_SQL_AUTO_INCREMENT = "AUTO_INCREMENT";

    /**
     * MYSQL SQL 唯一非主键非特殊key index
     */
    public static final String MYSQL_KEY_INDEX = "KEY";

    /**
     * MYSQL SQL 唯一非主键非特殊key unique index
     */
    public static final String MYSQL_KEY_UNIQUE_INDEX = "UNIQUE KEY";

    /**
     * MYSQL SQL Primary Key关键字
     */
    public static final String MYSQL_SQL_PRIMARY_KEY = "PRIMARY KEY";

    /**
     * MYSQL SQL comment关键字
     */
    public static final String MYSQL_SQL_COMMENT = "COMMENT";

    /**
     * MYSQL Primary Index Name
     */
    public static final String MYSQL_PRIMARY_INDEX_NAME = "PRIMARY";

    /**
     * MYSQL SQL COLLATE关键字(过滤字段名).
     */
    public static final List<String> MYSQL_SQL_COLLATE_IGNORE_DATA_NAME = Collections.unmodifiableList(Arrays.asList("JSON"));

    /**
     * MYSQL SQL COLLATE关键字(过滤字段类型).
     */
    public static final List<String> MYSQL_SQL_COLLATE_IGNORE_DATA_TYPE = Collections.unmodifiableList(Arrays.asList("BINARY"));


    /**
     * SQL 不支持Size属性关键字（字段类型判断）.
     */
    public static final List<String> SQL_DATATYPE_TYPE_WITHOUT_SIZE = Collections.unmodifiableList(Arrays.asList("INTEGER"));

    /**
     * SQL 不支持Size属性关键字（字段名称判断）.
     */
    public static final List<String> SQL_DATATYPE_NAME_WITHOUT_SIZE = Collections.unmodifiableList(Arrays.asList("JSON", "LONGTEXT", "TEXT",
            "MEDIUMTEXT", "TINYTEXT", "DOUBLE", "FLOAT", "DATE"));



    /**
     * SQL 支持Size属性关键字（字段名称判断）.
     */
    public static final List<String> MYSQL_SQL_DATATYPE_TIME_NAME_WITH_SIZE = Collections.unmodifiableList(Arrays.asList("DATETIME", "TIME", "TIMESTAMP"));

    /**
     * 支持时间类型
     */
    public static final List<String> MODEL_TIME_TYPE = Collections.unmodifiableList(Arrays.asList("DATETIME", "TIMESTAMP", "DATE"));


    /**
     * MYSQL SQL DEFAULT关键字无法包含表达式(expression)
     */
    public static final String MYSQL_SQL_DEFAULT_EXPRESSION = "expression";

    /**
     * Held in lower case, unlike the upper-case SQL keyword constants around it.
     */
    public static final String MYSQL_SQL_EXPRESSION_CURRENT_TIMESTAMP = "current_timestamp";

    /**
     * MYSQL 字符集(默认).
     */
    public static final String MYSQL_CHARSET_UTF8MB4 = "utf8mb4";
    /**
     * An alias of MYSQL_CHARSET_UTF8MB4; its initializer is a constant expression, so it is itself
     * a compile-time constant and pointing the default elsewhere means changing this line and
     * recompiling readers.
     */
    public static final String MYSQL_CHARSET_DEFAULT = MYSQL_CHARSET_UTF8MB4;

    /**
     * MYSQL collate(字符集比较规则).
     */
    public static final String MYSQL_COLLATE_UTF8MB4_BIN = "utf8mb4_bin";
    /**
     * utf8mb4_bin is a MySQL binary collation, so text comparisons under it are case-sensitive:
     * "a" and "A" differ.
     */
    public static final String MYSQL_COLLATE_DEFAULT = MYSQL_COLLATE_UTF8MB4_BIN;

    /**
     * 索引资讯.
     */
    public static final String INDEX_INFO = "indexKeyInfo";

    /**
     * 索引名称(栏位).
     */
    public static final String INDEX_COLUMN_NAME = "indexColumnName";

    /**
     * 索引名称(注解).
     */
    public static final String INDEX_COLUMN_COMMENT = "indexColumnComment";

    /**
     * 索引栏位值.
     */
    public static final String INDEX_COLUMN_VALUE = "indexColumnValue";

    /**
     * 区分多租户框架处理与业务后补执行.
     */
    public static final String BEAN_DW_DAO = "dw-dao";
    public static final String BEAN_MODEL_DRIVEN_DAO = "modelDrivenTenantDao";

    /**
     * DML执行系统设定栏位
     */
    public static final List<String> MYSQL_DATA_TABLE_SYS_FIELD_NAMES = Collections.unmodifiableList(Arrays.asList("function", "level"));
}
