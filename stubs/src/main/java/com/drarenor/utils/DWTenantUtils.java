// Stand-in for the host framework's tenant helper: profile keys of the tenant, the tenant column and whether tenants are on.
package com.drarenor.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;

public class DWTenantUtils {

    public static String getIAMTenantSidKey() {
        return "tenantSid";
    }

    public static String getIamTenantIdKey() {
        return "tenantId";
    }

    /** Setting "tenantColumnname", default "tenantsid". */
    public static String getTenantColumnName() {
        return DWApplicationConfigUtils.getProperty("tenantColumnname", "tenantsid");
    }

    /** Setting "tenantEnabled", default false. */
    public static boolean isTenantenabled() {
        return Boolean.parseBoolean(DWApplicationConfigUtils.getProperty("tenantEnabled", "false"));
    }

    /**
     * Tag that callers append to the WHERE clause of raw SQL; the DAO puts the tenant condition in its
     * place (the tenant sid as a ? parameter) or a blank when tenants are off.
     */
    public static String getTenantTagByColumnName() {
        return "${tenantWhere}";
    }
}
