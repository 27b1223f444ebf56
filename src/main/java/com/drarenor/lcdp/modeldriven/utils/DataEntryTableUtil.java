/*
 * Fetches a physical table's hash_version and table_name from dw_lcdp_form_info, matched by
 * tenant, app and user table name. Tenant filtering is turned off on the option, so the explicit
 * tenant_id condition is the only tenant filter applied.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSetOperationOption;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataEntryTableUtil {

    private static final Logger _log = LoggerFactory.getLogger(DataEntryTableUtil.class);

    private DataEntryTableUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 根據實體表取得實體表版本與表名
     */
    public static Map<String, Object> getUserTableNameHashData(DWDao dao, String tenantId, String appId, String userTableName) {

        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.addSelectField("hash_version", "table_name")
                .addEqualInfo("tenant_id", tenantId)
                .addEqualInfo("app_id", appId)
                .addEqualInfo("user_table_name", userTableName);

        queryInfo.setTableName("dw_lcdp_form_info");

        DWDataRow dataRow = dao.selectOne(queryInfo, option);
        Map<String, Object> returnValue = new HashMap<>();
        // When no row is found, or the row has no data, an empty HashMap is returned, never null.
        // Otherwise the row's own data map is returned.
        if (dataRow != null && MapUtils.isNotEmpty(dataRow.getData())) {
            returnValue = dataRow.getData();
        }

        // The debug check skips building the formatted message when debug logging is off.
        if (_log.isDebugEnabled()) {
            _log.debug(String.format("[LcdpTableUtil] form_info query result:%s", returnValue.toString()));
        }

        return returnValue;
    }

}
