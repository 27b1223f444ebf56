/*
 * Plain mutable holder for a data-view update request, with three fields and getter/setter pairs
 * and no validation, so every value, the list included, is null until set and is stored and
 * returned as the same reference.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import java.util.List;
import java.util.Map;

/**
 * Request body of the data-view update: publish flag ("single"|"batch"), the view rows and the application.
 */
public class DataViewDTO {

    /**
     * Any string is accepted here, and nothing in this class limits it to the two values named in
     * the class comment.
     */
    private String publishFlag;

    /**
     * Each map is one view row with untyped values, and the list is kept by reference, so later
     * changes made through it show through getViewInfos.
     */
    private List<Map<String, Object>> viewInfos;

    private String application;

    public String getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(String publishFlag) {
        this.publishFlag = publishFlag;
    }

    public List<Map<String, Object>> getViewInfos() {
        return viewInfos;
    }

    public void setViewInfos(List<Map<String, Object>> viewInfos) {
        this.viewInfos = viewInfos;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
