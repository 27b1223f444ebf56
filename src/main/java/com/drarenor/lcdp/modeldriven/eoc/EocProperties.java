/*
 * Mutable settings bean for calls to the EOC service: a base url, content type, charset and
 * encoding, four numeric connection limits, a keep-alive time and two api paths. Only charset has
 * a default; the other strings start null and the numbers start at zero until set. toString prints
 * every field, so the bound values can be logged in one line.
 */
package com.drarenor.lcdp.modeldriven.eoc;

/**
 * EOC connection settings.
 */
public class EocProperties {

    private String url;

    private String contentType;

    /**
     * Defaults to UTF-8, so it holds a value even when no setting is given; calling the setter
     * with null replaces that default.
     */
    private String charset = "UTF-8";

    private String encode;

    /**
     * The int limits, from here through connectionMaxTotal, start at 0 when unset, and this class
     * does not fix their unit.
     */
    private int connectionRequestTimeout;

    private int connectionTimeout;

    private int requestSocketTimeout;

    private int connectionMaxTotal;

    /**
     * This is a long, unlike the int settings above, and it is also 0 when unset.
     */
    private long keepAliveTimeout;

    /**
     * The two api path strings are kept apart from url, and how they combine with it is left to
     * callers.
     */
    private String apiPathEmpInfo;

    private String apiPathEmpDeptAll;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public int getConnectionRequestTimeout() {
        return connectionRequestTimeout;
    }

    public void setConnectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getRequestSocketTimeout() {
        return requestSocketTimeout;
    }

    public void setRequestSocketTimeout(int requestSocketTimeout) {
        this.requestSocketTimeout = requestSocketTimeout;
    }

    public int getConnectionMaxTotal() {
        return connectionMaxTotal;
    }

    public void setConnectionMaxTotal(int connectionMaxTotal) {
        this.connectionMaxTotal = connectionMaxTotal;
    }

    public long getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(long keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public String getApiPathEmpInfo() {
        return apiPathEmpInfo;
    }

    public void setApiPathEmpInfo(String apiPathEmpInfo) {
        this.apiPathEmpInfo = apiPathEmpInfo;
    }

    public String getApiPathEmpDeptAll() {
        return apiPathEmpDeptAll;
    }

    public void setApiPathEmpDeptAll(String apiPathEmpDeptAll) {
        this.apiPathEmpDeptAll = apiPathEmpDeptAll;
    }

    /**
     * Lists all eleven fields; a field added to the class must also be added here to appear in
     * this text.
     */
    @Override
    public String toString() {
        return "EocProperties{" +
            "url='" + url + '\'' +
            ", contentType='" + contentType + '\'' +
            ", charset='" + charset + '\'' +
            ", encode='" + encode + '\'' +
            ", connectionRequestTimeout=" + connectionRequestTimeout +
            ", connectionTimeout=" + connectionTimeout +
            ", requestSocketTimeout=" + requestSocketTimeout +
            ", connectionMaxTotal=" + connectionMaxTotal +
            ", keepAliveTimeout=" + keepAliveTimeout +
            ", apiPathEmpInfo='" + apiPathEmpInfo + '\'' +
            ", apiPathEmpDeptAll='" + apiPathEmpDeptAll + '\'' +
            '}';
    }
}
