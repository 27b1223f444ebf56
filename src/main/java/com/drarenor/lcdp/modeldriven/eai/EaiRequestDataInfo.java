package com.drarenor.lcdp.modeldriven.eai;

import java.util.Map;

/**
 * An EAI request: the target url, the api path and the JSON body.
 */
public class EaiRequestDataInfo {

    private String url;

    private String apiPath;

    private Map<String, Object> body;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }
}
