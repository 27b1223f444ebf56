/*
 * Static helpers that read the caller's app id and IAM tenant id from the per-request
 * DWServiceContext, using the request headers and the profile. They lowercase these values into
 * the form stored in the database. The getCurrent methods throw DWRuntimeException when the value
 * is empty, whereas the raw getters return an empty string for a missing key, so callers choose
 * between a strict and a lenient read.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import org.apache.commons.lang3.StringUtils;

public class ApTokenUtil {

	private ApTokenUtil() {
		throw new IllegalStateException("Utility class");
	}

	public static String getRequestAppId() {
		String requestAppId = (String) DWServiceContext.getContext().getRequestHeader().getOrDefault("digi-middleware-appid", "");
		return requestAppId;
	}

	/**
	 * 藉由token取得目前呼叫端的appId，若無則會丟出中斷例外
	 * @return appId
	 */
	public static String getCurrentAppId() {
		String currnetAppId = ApTokenUtil.getRequestAppId();
		if (StringUtils.isNotEmpty(currnetAppId)) {
			currnetAppId = ApTokenUtil.getLcdpAppId(currnetAppId);
			return currnetAppId;
		}
    	throw new DWRuntimeException("ApTokenUtil", "common_wrong_profile_appid."+ 
              "Covert request header and get digi-middleware-appid=" + currnetAppId);
	}

    /**
     * 依據輸入的appId製作要寫入資料庫的appId
     * @return appId
     */
    public static String getLcdpAppId(String inputAppId) {
        // Lowercasing makes "MyApp" and "MYAPP" map to the same stored id "myapp"; a null argument
        // throws NullPointerException.
        return inputAppId.toLowerCase();
    }	


	/**
	 * 由目前 profile 取得呼叫端的 IAM 租戶Id，若無則回傳空字串
	 * @return 租戶Id
	 */
	public static String getIAMTenantId() {
		return (String) DWServiceContext.getContext().getProfile().getOrDefault(DWTenantUtils.getIamTenantIdKey(), "");
	}

	/**
	 * 依據輸入的租戶Id製作要寫入資料庫的租戶Id
	 * @return 租戶Id
	 */
	public static String getLcdpTenantId(String tenantId) {
		// Same normalisation as getLcdpAppId, so tenant ids differing only in case are stored
		// alike.
		return tenantId.toLowerCase();
	}

    public static String getCurrentTenantId() {
		String tenantId = getIAMTenantId();
		if (StringUtils.isNotEmpty(tenantId)) {
			tenantId = ApTokenUtil.getLcdpTenantId(tenantId);
			return tenantId;
		}
		//到此表示沒有IAM租戶ID
		boolean bTenantEnabled = DWTenantUtils.isTenantenabled(); //是否為多租戶
    	// bTenantEnabled only appears in the message: an empty tenant id fails whether or not
    	// multi-tenancy is on.
    	throw new DWRuntimeException("ApTokenUtil", "common_wrong_profile_tenantid. "+ 
                    								"Current tenantEnabled=" + bTenantEnabled);
	}


	public static String getAppIdByApplicationConfig(){
		return DWApplicationConfigUtils.getProperty("appId");
	}
}
