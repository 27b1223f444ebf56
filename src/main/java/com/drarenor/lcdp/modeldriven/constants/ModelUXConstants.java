/*
 * String keys read from and written to request and response maps for user table names, generated
 * keys and counts, paging and query information, project launch, report parameters and the appInfo
 * body.
 */
package com.drarenor.lcdp.modeldriven.constants;

public final class ModelUXConstants {

    private ModelUXConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String USER_TABLE_NAME = "userTableName";
    public static final String SUB_TABLE_NAME = "subUserTableName";

    /**
     * KEY_COUNT and KEY_ID are plain lower-case keys, unlike the snake_case paging keys below.
     */
    public static final String GEN_KEY_NAME = "generatedKeys";
    public static final String KEY_COUNT = "count";
    public static final String KEY_ID = "id";

    /**
     * <pre>
     * 分頁處理相關的keys
     * PAGE_USE_HAS_NEXT             : 是否使用has_next
     * PAGE_SIZE                     : 每頁筆數
     * PAGE_NUMBER                   : 目前在第幾頁
     * HAS_NEXT                      : query_info.has_next=true/false
     * QUERY_INFO                    : query_info,分頁資訊
     * TOTAL_RESULTS                 : total_results 全部筆數
     * DATA_INFO                     : data_info
     * </pre>
     *
     */
    public static final String PAGE_USE_HAS_NEXT = "use_has_next";
    /**
     * PAGE_NUMBER is "page_no", not "page_number", so clients must send that exact name.
     */
    public static final String PAGE_SIZE = "page_size";
    public static final String PAGE_NUMBER = "page_no";
    public static final String QUERY_INFO = "query_info";

    public static final String TOTAL_RESULTS = "total_results";
    public static final String HAS_NEXT = "has_next";
    public static final String DATA_INFO = "data_info";

    public static final String LAUNCH_PROJECT= "launchProject";

    /**
     * 報告書用
     */
    public static final String REPORT_LANG = "lang";
    /**
     * Uses "app_id", unlike APP_ID ("appId") in ModelDrivenConstants, so the two keys cannot be
     * used in place of each other.
     */
    public static final String REPORT_APP_ID = "app_id";
    public static final String REPORT_USER_TABLE_NAME = "user_defined_table_name";
    public static final String BODY_APPINFO = "appInfo";
    /**
     * BODY_APPINFO_PROD and BODY_APPINFO_TARGET_PROD are separate keys, so prod and targetProd are
     * read independently.
     */
    public static final String BODY_APPINFO_PROD = "prod";
    public static final String BODY_APPINFO_TARGET_PROD = "targetProd";

}
