/*
 * Gathers the names used to build and read service requests: body keys such as parameter, std_data
 * and execution, header names with their default values, language codes, DDL and DML body keys,
 * and model body keys. It also holds the suffixes that end EAI service ids, configuration property
 * keys for product service registration, and a response key for returned SQL. Apart from one
 * read-only list, every member is a literal string constant with no state.
 */
package com.drarenor.lcdp.modeldriven.constants;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ESPConstants {

    /**
     * Private and throwing, so neither a normal nor a reflective call yields an instance; with no
     * accessible constructor, the class also cannot be subclassed from outside even though it is
     * not declared final.
     */
    private ESPConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String KEY_PARAM_PARAMETER = "parameter";

    public static final String KEY_PARAM_STD_DATA = "std_data";

    public static final String KEY_PARAM_EXECUTION = "execution";

    public static final String KEY_EXECUTION_CODE = "code";

    public static final String KEY_EXECUTION_DESCRIPTION = "description";

    public static final String KEY_DIGI_HOST = "digi-host";

    public static final String KEY_DIGI_HOST_LANG = "lang";

    public static final String HEADER_IAM_USER_TOKEN = "token";
    public static final String HEADER_IAM_AP_TOKEN = "digi-middleware-auth-app";
    public static final String HEADER_IAM_APPID = "digi-middleware-appid";
    public static final String HEADER_DIGI_SERVICE = "digi-service";
    public static final String HEADER_DIGI_TYPE = "digi-type";
    public static final String HEADER_DIGI_ACTION = "digi-action";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TYPE_DEFAULT = "application/json; charset=utf-8";
    public static final String HEADER_DIGI_ACTION_DEFAULT = "reg";
    public static final String HEADER_DIGI_SERVICE_NAME = "name";
    public static final String HEADER_DIGI_PROD= "prod";
    public static final String LANG_ZHCN = "zh_CN";
    public static final String LANG_ZHTW = "zh_TW";
    public static final String LANG_EN = "en";

    /**
     * The PUBLISH variants hold the same texts "ddl" and "dml" as the plain ones, so either name
     * yields an equal key.
     */
    public static final String BODY_SQLPARAM_DDL = "ddl";
    public static final String BODY_SQLPARAM_DML = "dml";
    public static final String BODY_PUBLISH_SQLPARAM_DDL = "ddl";
    public static final String BODY_PUBLISH_SQLPARAM_DML = "dml";

    public static final String BODY_PARAM_MODEL = "model";
    public static final String BODY_PARAM_CODE = "code";
    public static final String BODY_PARAM_USE_EXISTED_TABLE = "useExistedTable";
    public static final String BODY_PARAM_BIND_SQL = "bindedSql";
    public static final String BODY_PARAM_MODEL_SCHEMA = "schema";
    public static final String BODY_PARAM_MODEL_SCHEMA_EXTENDS = "schemaExtends";
    public static final String BODY_PARAM_MODEL_SCHEMA_EXTENDS_MODELS = "extendModels";
    public static final String BODY_PARAM_MODEL_SCHEMA_CUSTOM_PROPERTIES = "customProperties";

    /**
     * EAI_SERVICE_CHILD_GETLIST is the tail of EAI_SERVICE_POSTFIX_GETLIST with its leading
     * ".eai." removed.
     */
    public static final String EAI_SERVICE_CHILD_GETLIST = "list.get";
    public static final String EAI_SERVICE_POSTFIX_GETLIST = ".eai.list.get";
    public static final String EAI_SERVICE_POSTFIX_GET = ".eai.detail.get";
    /**
     * The suppression silences a static-analysis warning about a public static collection field.
     * Collections.unmodifiableList wraps the list, so add, remove or set throws
     * UnsupportedOperationException. Order is kept as written: detail get, list get, then create,
     * delete, update, valid and invalid.
     */
    @SuppressWarnings("squid:S2386")
    public static final List<String> EAI_SERVICE_POSTFIX = Collections.unmodifiableList(
            Stream.of(
                    EAI_SERVICE_POSTFIX_GET,
                    EAI_SERVICE_POSTFIX_GETLIST,
                    ".eai.create",
                    ".eai.delete",
                    ".eai.update",
                    ".eai.valid",
                    ".eai.invalid")
                    .collect(Collectors.toList()));

    public static final String EXTRACT_EAI_SERVICEID_PROD_PREFIX = "modelDrivenProdPrefix";

    public static final String EAI_REG_PROD_SRV_ENABLED = "lcdp.modeldriven.eai.reg.prod.srv.enabled";

    public static final String EAI_REG_PROD_SRV_PATH = "lcdp.modeldriven.eai.reg.prod.srv.path";
    /**
     * Path value named as the default for the EAI_REG_PROD_SRV_PATH property key above it.
     */
    public static final String EAI_REG_PROD_SRV_PATH_DEFAULT = "/CROSS/RESTful/regProdApSrv";
    public static final String EAI_REG_PROD_RESTFUL = "lcdp.modeldriven.eai.reg.prod.resturl";

    public static final String RESPONSE_RETURN_SQL = "returnSql";
}
