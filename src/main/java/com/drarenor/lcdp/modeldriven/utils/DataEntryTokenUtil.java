/*
 * Supplies the current app id from configuration and the tenant id from the service context
 * profile, both lower-cased. When either value is missing or empty, the code throws
 * DWRuntimeException instead of returning an empty value.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import org.apache.commons.lang3.StringUtils;

public class DataEntryTokenUtil {

    private DataEntryTokenUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static String getCurrentAppId(){

        // 目前直接使用配置檔
        String currnetAppId = DWApplicationConfigUtils.getProperty("appId");

        if(StringUtils.isNotEmpty(currnetAppId)) {
            currnetAppId = getLcdpAppId(currnetAppId);
        }else {
            throw new DWRuntimeException("[DataEntryTokenUtil] common_wrong_profile_appid");
        }

        return currnetAppId;
    }

    /**
     * Lower-casing uses the default locale. A null input throws NullPointerException.
     */
    public static String getLcdpAppId(String inputAppId) {
        return inputAppId.toLowerCase();
    }

    /**
     * 取得租户ID, 符合IAM的TenantId格式
     */
    public static String getIAMTenantId(){
        // Gives an empty string when the profile has no entry under the IAM tenant key. A
        // non-string entry fails the cast with ClassCastException.
        return (String) DWServiceContext.getContext().getProfile().getOrDefault(DWTenantUtils.getIamTenantIdKey(),"");
    }

    /**
     * 取得当前租户ID
     */
    public static String getCurrentTenantId(){
        String tenantId = getIAMTenantId();
        // The empty string from getIAMTenantId lands here and is reported as an error.
        if(StringUtils.isNotEmpty(tenantId)) {
            tenantId = tenantId.toLowerCase();
        }else {
            throw new DWRuntimeException("ApTokenUtil" , "common_wrong_profile_tenantid");
        }
        return tenantId;
    }

}
