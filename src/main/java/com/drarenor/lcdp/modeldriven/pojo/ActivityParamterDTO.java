/*
 * Plain bean for the activity update request, filled from the request body and read through its
 * getters.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.util.List;
import java.util.Map;

/**
 * Request body of the activity update: publish flag ("single"|"batch"), the activity rows and the application.
 */
public class ActivityParamterDTO {

    private String publishFlag;

    /**
     * Each map is one activity row keyed by field name; the list is stored as given and stays null
     * until it is set.
     */
    private List<Map<String, Object>> data;

    private String application;

    public String getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(String publishFlag) {
        this.publishFlag = publishFlag;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
