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
    private final Map<String, Object> attributes = new HashMap<>();
    private String requestURI;
    private String traceId;
    private boolean allowCrossTenant;
    private boolean standardResult = true;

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
        Object token = header("token");
        return token != null ? token.toString() : null;
    }

    /**
     * The "name" of the JSON in request header "digi-service", or null.
     */
    public String getDigiServiceName() {
        Object digiService = header("digi-service");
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

    public Object get(String key) {
        return attributes.get(key);
    }

    public void put(String key, Object value) {
        attributes.put(key, value);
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

    public boolean getAllowCrossTenant() {
        return allowCrossTenant;
    }

    public void setAllowCrossTenant(boolean allowCrossTenant) {
        this.allowCrossTenant = allowCrossTenant;
    }

    public boolean isStandardResult() {
        return standardResult;
    }

    public void setStandardResult(boolean standardResult) {
        this.standardResult = standardResult;
    }

    // Request header by name, ignoring case.
    private Object header(String name) {
        Object value = requestHeader.get(name);
        if (value == null) {
            for (Map.Entry<String, Object> entry : requestHeader.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }
}
