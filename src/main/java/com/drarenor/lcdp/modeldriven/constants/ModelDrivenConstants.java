/*
 * Holds the shared string keys, Spring bean names, AOP pointcut expressions and fixed name lists
 * used by the model-driven CRUD services. Several constants are built from others: both pointcut
 * expressions join COMMON_CRUD_INTERFACE_NAME with method names through AOP_OR_EXECUTION, and
 * COMMONS_ENABLED extends COMMONS_PREFIX. Every list is wrapped by Collections.unmodifiableList,
 * so callers can read it but any add or remove throws UnsupportedOperationException. The class is
 * never instantiated and only exposes static members.
 */
package com.drarenor.lcdp.modeldriven.constants;

import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModelDrivenConstants {

    /**
     * Throwing here means that even reflective instantiation fails, not just ordinary use of the
     * private constructor.
     */
    private ModelDrivenConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String APP_ID="appId";

    public static final String BEAN_DAP_EAI_HEADER_REPOSITORY = "DWEAIHeaderRepository";



    /**
     * The fully qualified name is concatenated into both pointcut expressions below, so moving or
     * renaming the interface means updating this value and the simple name on the next line
     * together.
     */
    public static final String COMMON_CRUD_INTERFACE_NAME = "com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService";
    public static final String SIMPLE_COMMON_INTERFACE_NAME = "IModelDrivenEAICrudService";
    public static final String DW_COMMONS_GROUP_NAME = "commons";
    /**
     * Equals DW_COMMONS_GROUP_NAME followed by an underscore, so a name with this prefix never
     * equals the plain group name.
     */
    public static final String DW_MERGED_COMMONS_GROUP_NAME_PREFIX = "commons_";
    public static final String BEAN_SERVICE_COMMON_EAI_REGISTRY = "dw-modeldriven-service-commons-eai-registry";
    public static final String BEAN_SERVICE_COMMON_EAI_ADVISOR = "dw-modeldriven-commons-eai-crud-advisor";

    public static final String BEAN_SERVICE_BM_EAI_ADVISOR = "dw-modeldriven-bm-crud-advisor";
    public static final String BEAN_SERVICE_BMD_EAI_ADVISOR = "dw-modeldriven-bmd-crud-advisor";
    public static final String BEAN_SERVICE_BMMIX_EAI_ADVISOR = "dw-modeldriven-bmmix-crud-advisor";

    /**
     * Starts a new execution clause, so each use must be followed by a method pattern and a
     * closing "(..))"; for example, the standard expression begins "execution(*
     * ...IModelDrivenEAICrudService.getList(..)) || execution(*
     * ...IModelDrivenEAICrudService.get(..))" and chains all seven CRUD methods the same way.
     */
    public static final String AOP_OR_EXECUTION = " || execution(* ";
    /**
     * 定義common aop, 攔截的方法 表示式
     */
    public static final String CRUD_STD_AOP_POINTCUT_EXPRESSION = "execution(* " + COMMON_CRUD_INTERFACE_NAME + ".getList(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".get(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".put(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".putValid(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".putInvalid(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".delete(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".post(..))"
            + " ";

    public static final String BEAN_SERVICE_COMMON_PROD_TECH_EAI = "modeldriven-prod-tech-eaiheader";
    public static final String BEAN_SERVICE_COMMON_TECH_EAI = "modeldriven-tech-eaiheader";

    /**
     * The interceptor and advisor bean names form a pair with the pointcut expression that
     * follows.
     */
    public static final String VERIFY_UPDATE_INTERCEPTOR = "lcdp-modeldriven-std-crud-update-verify-interceptor";
    public static final String VERIFY_UPDATE_ADVISOR = "lcdp-modeldriven-std-crud-update-verify-advisor";
    /**
     * Matches only put, putValid, putInvalid and delete, which is a subset of the standard CRUD
     * pointcut, so get, getList and post calls are never routed through the update-verify advice.
     */
    public static final String VERIFY_UPDATE_AOP_POINTCUT_EXPRESSION =
            "execution(* " + COMMON_CRUD_INTERFACE_NAME + ".put(..))"
            +AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".putValid(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".putInvalid(..))"
            + AOP_OR_EXECUTION + COMMON_CRUD_INTERFACE_NAME + ".delete(..))"
            + " ";


    public static final String BEAN_LCDP_MD_PROPERTIES = "dw-modeldriven-properties";
    public static final String BEAN_LCDP_MD_EAI_BUILDER = "dw-modeldriven-crud-eai-builder";
    public static final String BEAN_LCDP_MD_SERVICE_COMMONS_PROVIDER = "dw-modeldriven-service-commons-provider";
    public static final String BEAN_LCDP_MD_SERVICE_MAPPING_PROVIDER = "dw-modeldriven-service-commons-mapping-provider";
    public static final String BEAN_LCDP_MD_EAI_REPO = "dw-modeldriven-eai-repo";

    public static final String BEAN_LCDP_MD_COMMONS_EAI_MAPPING_SERVICE = "dw-modeldriven-commons-eai-mapping-service";
    public static final String BEAN_LCDP_MD_DB_PATCH = "dw-modeldriven-db-patch";

    public static final String COMMONS_PREFIX = "dap.service.commons.";
    /**
     * Resolves to "dap.service.commons.enabled"; changing COMMONS_PREFIX moves this key too.
     */
    public static final String COMMONS_ENABLED = COMMONS_PREFIX + "enabled";

    public static final String UX_EAI_RETURN_DATA = "return_data";
    public static final String UX_EAI_DATA = "data";
    public static final String UX_EAI_EXTEND_CONFIG = "extendConfig";
    public static final String UX_EAI_EXTEND_CONFIG_NEED_FIELD = "needFieldsFlag";

    /**
     * The five suffixes are lower case and each starts with a dot, so any endsWith check against
     * them is case sensitive.
     */
    public static final List<String> EAI_POSTFIX_NAMES = Collections.unmodifiableList(Stream.of(".eai.get",
            ".eai.getlist", ".eai.create", ".eai.update",".eai.delete").collect(Collectors.toList()));

    public static final String CONFIG_KEY_EOC_URL = "eocUrl";
    public static final String EOC_INPUT_USER_ID = "userId";

    public static final int MD_TABLE_MAXLEVEL = 5;

    /**
     * ModelContext 擴充參數
     */
    public static final String MODEL_CONTEXT_MODEL_STR = "modelStr";
    public static final String MODEL_CONTEXT_PUBLISHED_MODEL_SCHEMA_STR = "pModelSchemaStr";
    public static final String MODEL_CONTEXT_PUBLISHED_MODEL_SCHEMA = "pModelSchema";

    /**
     * This value is also the only entry in EXCLUDE_VALIDATE_FIELDS, so renaming it changes which
     * field skips validation.
     */
    public static final String UPDATE_TYPE = "update_type";

    /***
     *  不需要進行驗證的欄位
     */
    public static final List<String> EXCLUDE_VALIDATE_FIELDS = Collections.unmodifiableList(Stream.of(
            UPDATE_TYPE).collect(Collectors.toList()));

    /**
     * Eleven fixed API names in declaration order; the list cannot be changed at runtime, so any
     * new API must be added here.
     */
    public static final List<String> API_REGISTER = Collections.unmodifiableList(Stream.of(
            "modeldriven.schema.update"
            ,"modeldriven.schema.delete"
            ,"modeldriven.commons.eai.dataview.get"
            ,"modeldriven.commons.eai.report.get"
            ,"modeldriven.commons.eai.invoke"
            ,"modeldriven.env.version.get"
            ,"modeldriven.env.version.update"
            ,"modeldriven.activity.update"
            ,"modeldriven.dataview.update"
            ,"modeldriven.table.sql.get"
            ,"dap.commons.eai.metadata.get"
    ).collect(Collectors.toList()));

    /**
     * MasterTable update_type
     */
    public static final String UPDATE_TYPE_MASTERTABLE_UPDATE = "update";
    public static final String UPDATE_TYPE_MASTERTABLE_UPDATEORINSERT = "update_or_insert";

    /**
     * Subtable update_type
     */
    public static final String UPDATE_TYPE_SUBTABLE_DELETE = "delete";
    /**
     * Has the same value as UPDATE_TYPE_MASTERTABLE_UPDATE ("update"), so a string comparison
     * alone cannot tell a master-table update from a subtable update.
     */
    public static final String UPDATE_TYPE_SUBTABLE_UPDATE = "update";
    public static final String UPDATE_TYPE_SUBTABLE_INSERT = "insert";
    /**
     * The two subtable groups share no values, so checking membership in PART_TYPE1 or PART_TYPE2
     * puts each subtable update_type in exactly one group.
     */
    public static final List<String> UPDATE_TYPE_SUBTABLE_PART_TYPE1 = Collections.unmodifiableList(Stream.of(
            UPDATE_TYPE_SUBTABLE_DELETE
            ,UPDATE_TYPE_SUBTABLE_UPDATE
            ,UPDATE_TYPE_SUBTABLE_INSERT
    ).collect(Collectors.toList()));

    public static final String UPDATE_TYPE_SUBTABLE_DEL_REDUNDANT_ADJUST = "del_redundant_adjust";
    public static final String UPDATE_TYPE_SUBTABLE_DEL_THEN_ADD = "del_then_add";
    public static final List<String> UPDATE_TYPE_SUBTABLE_PART_TYPE2 = Collections.unmodifiableList(Stream.of(
            UPDATE_TYPE_SUBTABLE_DEL_REDUNDANT_ADJUST
            ,UPDATE_TYPE_SUBTABLE_DEL_THEN_ADD
    ).collect(Collectors.toList()));


    /**
     * Configuration property names; CONFIG_UPGRADE_TYPE_AUTO is a value string, not a key.
     */
    public static final String CONFIG_UPGRADE_TYPE = "lcdp.modeldriven.env.upgrade.type";
    public static final String CONFIG_UPGRADE_TYPE_AUTO = "auto";
    public static final String CONFIG_UPGRADE_DIR = "lcdp.modeldriven.env.upgrade.dir";
    public static final String CONFIG_UPGRADE_VERSION = "lcdp.modeldriven.env.upgrade.version";
    public static final String CONFIG_CURRENT_VERSION = "lcdp.modeldriven.env.current.version";


    public static final String CONFIG_KEY_EVENT_CENTER_URL = "eventCenterUrl";
    public static final String BEAN_EVENT_TASK_EXECUTOR = "eventTaskExecutor";
    public static final String BEAN_EVENT_CENTER_PROPERTIES = "eventCenterProperties";
    public static final String BEAN_EVENT_CENTER_THREAD_PROPERTIES = "eventCenterThreadProperties";

    public static final String BEAN_DAO_PROPERTIES = "modeldrivenDaoProperties";

    public static final String BEAN_DB_INITIALIZATION = "modeldriven-db-initialization";

    /**
     * The list and detail groups share no entries, so a method name can belong to at most one of
     * them.
     */
    public static final List<String> METHOD_NAME_BELONG_LIST = Collections.unmodifiableList(Stream.of(
            "list"
            ,"list.get"
    ).collect(Collectors.toList()));
    public static final List<String> METHOD_NAME_BELONG_DETAIL = Collections.unmodifiableList(Stream.of(
            "detail"
            ,"detail.get"
    ).collect(Collectors.toList()));

    /**
     * Built while the class initializes, by calling getTechType on each enum constant; the order
     * is ESP then NACOS.
     */
    public static final List<String> REGISTRY_TECH_ALL = Collections.unmodifiableList(Stream.of(
            RegisterServiceTechTypeEnum.ESP.getTechType()
            ,RegisterServiceTechTypeEnum.NACOS.getTechType()
    ).collect(Collectors.toList()));

    /**
     * extra info keys
     */
    public static final String EXTRACT_CRUD_TYPE = "crudType";
    /**
     * EXTRACT_EXECUTE_TYPE_RETURN_SQL is a value string that sits alongside the key constants
     * here, not a key itself.
     */
    public static final String EXTRACT_QUERY_SQL="querySQL";
    public static final String EXTRACT_EXECUTE_TYPE="executeType";
    public static final String EXTRACT_EXECUTE_TYPE_RETURN_SQL="returnSql";
    public static final String EXTRACT_API_CONFIG_HAS_RESPONSE="hasApiConfigResponse";

    /**
     * 字串常用處理參數
     */
    public static final String STRING_PERCENTAGE_ESCAPE="\\\\%";
    /**
     * The escape constant above holds backslash, backslash, percent at runtime; used as a
     * String.replaceAll replacement it produces a literal \% in the output.
     */
    public static final String STRING_SQL_DUMMY = "dummy";

}
