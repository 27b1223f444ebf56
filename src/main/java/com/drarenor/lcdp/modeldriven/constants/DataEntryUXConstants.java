/*
 * Holds the keys by which data-entry requests and responses are read and written: user and sub
 * table names, generated keys and counts, paging and query parameters, search, sort and data info,
 * and action, module and activity identifiers. All are literal strings, so nothing here keeps
 * state.
 */
package com.drarenor.lcdp.modeldriven.constants;

/**
 * DataEntryUXConstants
 */
public final class DataEntryUXConstants {

    private DataEntryUXConstants() {
        // Throws so that even a reflective call cannot create an instance.
        throw new IllegalStateException("Utility class");
    }

    /**
     * These keys are camelCase while the paging and report keys below are snake_case, so each must
     * be copied exactly as written.
     */
    public static final String USER_TABLE_NAME = "userTableName";
    public static final String SUB_TABLE_NAME = "subUserTableName";
    public static final String GEN_KEY_NAME = "generatedKeys";
    public static final String COUNT_NAME = "count";
    public static final String PAGE_USE_HAS_NEXT = "use_has_next";
    public static final String PAGE_SIZE = "page_size";
    public static final String PAGE_NUMBER = "page_no";
    public static final String QUERY_INFO = "query_info";
    public static final String TOTAL_RESULTS = "total_results";
    public static final String HAS_NEXT = "has_next";
    public static final String REPORT_LANG = "lang";
    public static final String REPORT_APP_ID = "app_id";
    public static final String REPORT_USER_TABLE_NAME = "user_defined_table_name";
    public static final String USER_TABLE_CONDITIONS = "conditions";
    /**
     * 搜尋資訊
     */
    public static final String SEARCH_INFO = "search_info";
    /**
     * 排序資訊
     */
    public static final String SORT_INFO = "sort_info";
    /**
     * 資料資訊
     */
    public static final String DATA_INFO = "data_info";

    public static final String ACTION_ID = "actionId";
    public static final String MODULE_ID = "moduleId";
    public static final String ACTIVITY_ID = "activityId";

    /**
     * 数据录入模组的Module ID值.
     */
    public static final String MODULE_ID_VALUE = "basicDataEntry";
    public static final String TBB_ID = "TipBiuBI";
    public static final String QUERY_CONDITION = "queryConditions";

}
