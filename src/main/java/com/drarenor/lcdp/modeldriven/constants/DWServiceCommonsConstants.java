/*
 * String keys shared by the service commons code, covering bean names, the property prefix,
 * request and response fields, master/detail parts, SQL body parameters and paging fields.
 */
package com.drarenor.lcdp.modeldriven.constants;

/**
 * DAP Service Commons Constants
 */
public class DWServiceCommonsConstants {

    /**
     * Same literal as the group key the configuration uses when reading interfaces and repository
     * headers.
     */
    public static final String DW_COMMONS_GROUP_NAME = "commons";

    public static final String DW_SERVICE_COMMONS_PROVIDER_BEAN_NAME = "dw-service-commons-provider";

    public static final String DW_SERVICE_COMMONS_EAI_MAPPING_BEAN_NAME = "dw-service-commons-eai-mapping";

    /**
     * Matches the prefix of the enabled switch on the auto-configuration, whose full property is
     * dap.service.commons.enabled.
     */
    public static final String COMMONS_PREFIX = "dap.service.commons.";

    public static final String UX_EAI_CODE = "code";
    public static final String UX_EAI_QUERY_INFO = "query_info";
    public static final String UX_EAI_OPTION_INFO = "option_data";
    /**
     * Holds the same text as UX_EAI_DATA below, so the two keys name the same field.
     */
    public static final String UX_EAI_DATA_INFO = "data";
    public static final String UX_EAI_RETURN_DATA = "return_data";
    public static final String GEN_KEY_NAME = "generatedKeys";
    public static final String COUNT_NAME = "count";


    public static final String UX_EAI_MASTER = "master";
    public static final String UX_EAI_DETAIL = "detail";
    public static final String UX_EAI_DATA = "data";

    public static final String BODY_PARAM_TABLES = "sqlParamTables";
    public static final String BODY_PARAM_RDBMS = "sqlParamRdbms";
    public static final String BODY_TABLE_NAME = "entity_table_name";

    /**
     * Paging keys: page number and size on input, with the total count and has-next flag returned.
     */
    public static final String USE_HAS_NEXT = "use_has_next";
    public static final String PAGE_NO = "page_no";
    public static final String PAGE_SIZE = "page_size";
    public static final String TOTAL_RESULTS = "total_results";
    public static final String HAS_NEXT = "has_next";

}
