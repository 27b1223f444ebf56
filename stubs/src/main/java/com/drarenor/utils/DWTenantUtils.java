// Stand-in for the host framework's tenant helper: profile keys of the tenant, the tenant column and whether tenants are on.
package com.drarenor.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWRuntimeException;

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
     * WHERE fragment for the tenant, appended by callers to raw SQL without a parameter for it. With
     * tenants off it is empty; with tenants on this stand-in has no way to pass the value as a
     * parameter, so it refuses.
     */
    public static String getTenantTagByColumnName() {
        if (!isTenantenabled()) {
            return "";
        }
        throw new DWRuntimeException("tenant filter on raw SQL is not supported by this host (tenantEnabled=true)");
    }
}
