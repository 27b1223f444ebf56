// Stand-in for the IAM client's settings: base URL, content type, charset and whether the user token is sent.
package com.drarenor.iam;

public class DWIAMProperties {

    private String url;
    private String contentType;
    private String charset;
    private boolean iamTokenMode;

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

    public boolean isIAMTokenMode() {
        return iamTokenMode;
    }

    public void setIAMTokenMode(boolean iamTokenMode) {
        this.iamTokenMode = iamTokenMode;
    }
}
