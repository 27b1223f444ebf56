// Stand-in for the IAM client's service call description: path, method, params or body, user token and HTTP context.
package com.drarenor.iam;

import com.drarenor.app.service.restful.DWRequestMethod;

import java.util.Map;

public class ServiceModel {

    private String invokeURL;
    private DWRequestMethod requestMethod = DWRequestMethod.POST;
    private Map<String, Object> params;
    private Object body;
    private String token;
    private Object httpContext;

    public String getInvokeURL() {
        return invokeURL;
    }

    public void setInvokeURL(String invokeURL) {
        this.invokeURL = invokeURL;
    }

    public DWRequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(DWRequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Object getBody() {
        return body;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getHttpContext() {
        return httpContext;
    }
}
