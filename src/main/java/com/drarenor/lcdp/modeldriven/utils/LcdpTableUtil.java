/*
 * Resolves the physical database table name behind a user table name. getRealTableNameByTenantId
 * drives the path: getHashVersionByTenantId adds the current app id from the token and calls
 * getUserTableNameHashData, which reads hash_version and table_name from dw_lcdp_form_info.
 * retrieveTableName then picks the stored name or a V1-assembled one from that map.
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

public class LcdpTableUtil {
	private static final Logger _log = LoggerFactory.getLogger(LcdpTableUtil.class);
		
	/**
	 * 依對應的租戶ID查詢外掛資料表hash資訊
	 * @param dao
	 * @param tenantId
	 * @param userTableName
	 * @return
	 */
	public static Map<String, Object> getHashVersionByTenantId(DWDao dao, String tenantId,String userTableName) {
		String appId = ApTokenUtil.getCurrentAppId();
		Map<String, Object> returnValue = getUserTableNameHashData(dao, tenantId, appId, userTableName);
		return returnValue;
	}
	
	/**
	 * 查詢外掛資料表hash資訊
	 * @param dao
	 * @param tenantId
	 * @param appId
	 * @param userTableName
	 * @return
	 */
	public static Map<String, Object> getUserTableNameHashData(DWDao dao, String tenantId, String appId, String userTableName) {
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		// The DAO's own tenant handling is turned off here; the tenant is matched only through the
		// explicit tenant_id condition below.
		option.setTenantEnabled(false);
		DWQueryInfo queryInfo = new DWQueryInfo();
		queryInfo.addSelectField("hash_version", "table_name").
				addEqualInfo("tenant_id", tenantId).
				addEqualInfo("app_id", appId).
				addEqualInfo("user_table_name", userTableName);
		queryInfo.setTableName("dw_lcdp_form_info");
		DWDataRow dataRow = dao.selectOne(queryInfo, option);
		Map<String, Object> returnValue = new HashMap<>();
		// With no row, or a row with no data, the result is an empty map rather than null, which
		// retrieveTableName treats as a table with no form_info record.
		if(dataRow != null && MapUtils.isNotEmpty(dataRow.getData())) {
			returnValue = dataRow.getData();
		}
		if(_log.isDebugEnabled()) {
			_log.debug(String.format("[LcdpTableUtil] form_info query result:%s", returnValue.toString()));
		}
		return returnValue;
	}
	

	/**
	 * 依對應的租戶ID 取得資料庫資料表實際名稱
	 * 
	 * @param dao
	 * @param userTableName
	 * @return 呼叫方已知tenantId所使用
	 */
	public static String getRealTableNameByTenantId(DWDao dao, String internalTenantId, String userTableName) {
		Map<String, Object> tableHashInfo = getHashVersionByTenantId(dao, internalTenantId, userTableName);
		String internalAppId = ApTokenUtil.getCurrentAppId();
		// The app id is read from the token again; it has to be the same one the lookup above
		// used, or the V1 name is built for a different app.
		String realDatabaseTableName = retrieveTableName(tableHashInfo, internalTenantId, internalAppId, userTableName);
		return realDatabaseTableName;
	}
	
	
	/**
	 * 取得資料庫資料表實際名稱
	 * 
	 * @param userTableName
	 * @return
	 */
	private static String retrieveTableName(Map<String, Object> tableHashInfo, String internalTenantId, String internalAppId, String userTableName) {
		String realDatabaseTableName = "";
		if (MapUtils.isNotEmpty(tableHashInfo)) {
			int hashVersion = (Integer) tableHashInfo.get("hash_version");
			// A row with hash_version 2 or above uses its stored table_name; a row with
			// hash_version 1 falls to the V1-assembled name, as does a missing row.
			if(hashVersion >= 2) {
				realDatabaseTableName =  (String)tableHashInfo.get("table_name");
			}
			else {
				// 早前的表格，以V1组表名
				realDatabaseTableName =  DBTableUtil.getAssembledTableNameV1(internalTenantId, internalAppId, userTableName);
			}
		}
		else {
			// 远古的表格，以V1组表名
			realDatabaseTableName = DBTableUtil.getAssembledTableNameV1(internalTenantId, internalAppId, userTableName);
		}
		return realDatabaseTableName;
	}

}
