// Stand-in for the host framework's per-request service context: profile, request headers and flags of the current thread.
package com.drarenor.app.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DWServiceContext {

    private static final ThreadLocal<DWServiceContext> CONTEXT = ThreadLocal.withInitial(DWServiceContext::new);

    private Map<String, Object> profile = new HashMap<>();
    private Map<String, Object> requestHeader = new HashMap<>();
    private String requestURI;
    private String traceId;

    public static DWServiceContext getContext() {
        return CONTEXT.get();
    }

    public static void clear() {
        CONTEXT.remove();
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    public void setProfile(Map<String, Object> profile) {
        this.profile = profile != null ? profile : new HashMap<>();
    }

    public Map<String, Object> getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(Map<String, Object> requestHeader) {
        this.requestHeader = requestHeader != null ? requestHeader : new HashMap<>();
    }

    public String getToken() {
        Object token = requestHeader.get("token");
        return token != null ? token.toString() : null;
    }

    /**
     * The "name" of the JSON in request header "digi-service", or null.
     */
    public String getDigiServiceName() {
        Object digiService = requestHeader.get("digi-service");
        if (digiService == null || digiService.toString().isBlank()) {
            return null;
        }
        JsonElement json = JsonParser.parseString(digiService.toString());
        if (!json.isJsonObject()) {
            return null;
        }
        JsonElement name = json.getAsJsonObject().get("name");
        return name != null && !name.isJsonNull() ? name.getAsString() : null;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    /** An attribute of this request; nothing in this host sets any. */
    public Object get(String key) {
        return null;
    }

    /**
     * The trace id of this request: set by the caller, else made once per context.
     */
    public String getTraceId() {
        if (traceId == null) {
            traceId = UUID.randomUUID().toString();
        }
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /** Nothing in this host lets a request cross tenants. */
    public boolean getAllowCrossTenant() {
        return false;
    }

    /** Taken and not kept: EaiController wraps every answer in std_data. */
    public void setStandardResult(boolean standardResult) {
    }
}
