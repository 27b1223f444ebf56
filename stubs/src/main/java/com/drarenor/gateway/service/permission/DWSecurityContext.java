// Stand-in for the host framework's security context: who the current request runs as (from the service context's profile).
package com.drarenor.gateway.service.permission;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import java.util.Map;

public class DWSecurityContext {

    private final Object userId;
    private final Object tenantId;

    private DWSecurityContext(Object userId, Object tenantId) {
        this.userId = userId;
        this.tenantId = tenantId;
    }

    public static DWSecurityContext getSecurityContext() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return new DWSecurityContext(profile.get("userId"), profile.get(DWTenantUtils.getIamTenantIdKey()));
    }

    public Object getUserId() {
        return userId;
    }

    public Object getTenantId() {
        return tenantId;
    }
}
