// Stand-in for the IAM client's HTTP request description: URL, method, headers, body and timeouts.
package com.drarenor.iam;

import com.drarenor.app.service.restful.DWRequestMethod;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestModel {

    private String url;
    private DWRequestMethod requestMethod;
    private Map<String, String> requestHeader = new HashMap<>();
    private String requestBody;
    private String contentType;
    private String charSet;
    private int connectionPoolRequestTimeout;
    private int connectionTimeout;
    private int soTimeout;
    private Object httpContext;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DWRequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(DWRequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    /** Taken and not kept, as are the pool size and keep-alive below: HttpRequester sends on one shared default client
     * and takes the body's charset from charSet. */
    public void setEncode(String encode) {
    }

    public int getConnectionPoolRequestTimeout() {
        return connectionPoolRequestTimeout;
    }

    public void setConnectionPoolRequestTimeout(int connectionPoolRequestTimeout) {
        this.connectionPoolRequestTimeout = connectionPoolRequestTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setMaxTotalConnections(int maxTotalConnections) {
    }

    public void setKeepAliveTimeout(long keepAliveTimeout) {
    }

    public Object getHttpContext() {
        return httpContext;
    }

    public void setHttpContext(Object httpContext) {
        this.httpContext = httpContext;
    }
}
