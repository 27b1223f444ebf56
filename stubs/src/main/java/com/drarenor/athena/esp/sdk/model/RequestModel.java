// Stand-in for the ESP SDK's request: target service, calling host, tenant, EOC/data-key maps, extra headers and the JSON body.
package com.drarenor.athena.esp.sdk.model;

import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestModel {

    private String serviceProd;
    private String serviceName;
    private String hostProd;
    private String hostVer;
    private String hostAcct;
    private String tenantId;
    private String language;
    private InvokeTypeEnum invokeType = InvokeTypeEnum.SYNC;
    private boolean needCompress;
    private Map<String, String> eocMap;
    private Map<String, String> datakeyMap;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> debugInfo = new LinkedHashMap<>();
    private String bodyJsonString;

    public String getServiceProd() {
        return serviceProd;
    }

    public void setServiceProd(String serviceProd) {
        this.serviceProd = serviceProd;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getHostProd() {
        return hostProd;
    }

    public void setHostProd(String hostProd) {
        this.hostProd = hostProd;
    }

    public String getHostVer() {
        return hostVer;
    }

    public void setHostVer(String hostVer) {
        this.hostVer = hostVer;
    }

    public String getHostAcct() {
        return hostAcct;
    }

    public void setHostAcct(String hostAcct) {
        this.hostAcct = hostAcct;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public InvokeTypeEnum getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(InvokeTypeEnum invokeType) {
        this.invokeType = invokeType;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public Map<String, String> getEocMap() {
        return eocMap;
    }

    public void setEocMap(Map<String, String> eocMap) {
        this.eocMap = eocMap;
    }

    public Map<String, String> getDatakeyMap() {
        return datakeyMap;
    }

    public void setDatakeyMap(Map<String, String> datakeyMap) {
        this.datakeyMap = datakeyMap;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getDebugInfo() {
        return debugInfo;
    }

    public void addDebugInfo(String key, String value) {
        debugInfo.put(key, value);
    }

    public String getBodyJsonString() {
        return bodyJsonString;
    }

    public void setBodyJsonString(String bodyJsonString) {
        this.bodyJsonString = bodyJsonString;
    }
}
