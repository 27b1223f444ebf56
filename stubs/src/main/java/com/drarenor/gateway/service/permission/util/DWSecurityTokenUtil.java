// Stand-in for the host framework's security-token maker: Base64 of {"userId","tenantId"} of the security context (unsigned).
package com.drarenor.gateway.service.permission.util;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.gateway.service.permission.DWSecurityContext;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class DWSecurityTokenUtil {

    public static String generateSecurityToken(DWSecurityContext context) {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("userId", context.getUserId());
        claims.put("tenantId", context.getTenantId());
        String json = DWGsonProvider.getGson().toJson(claims);
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
