/*
 * Holds a result code, a description, optional stack text and a parameter map, and getEaiResult
 * turns them into a DWEAIResult. A new instance starts with code "0", an empty description, empty
 * stack text and an empty insertion-ordered map.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

import com.drarenor.app.service.DWEAIResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ModelDrivenExtendStdData {

    private String code = "0";

    private String description = "";

    private String stackTrack = "";

    private Map parameter ;

    public ModelDrivenExtendStdData() {
        parameter = new LinkedHashMap();
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to that map show through
     * getParameter. stackTrack keeps its empty default.
     */
    public ModelDrivenExtendStdData(String code, String description, LinkedHashMap parameter) {
        this.code = code;
        this.description = description;
        this.parameter = parameter;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * ex must not be null. If the message is blank and there is a cause, the cause's message is
     * used: a wrapper with a null message around an exception whose message is "disk full" gives
     * "disk full". In every other case, including a non-empty message, it stores the text from
     * ModelDrivenExtendCommonUtils.getStackTrace(ex).
     */
    public void setDescription(Exception ex) {
        if (StringUtils.isEmpty(ex.getMessage()) && ex.getCause() != null) {
            this.description = ex.getCause().getMessage();
        } else {
            this.description = ModelDrivenExtendCommonUtils.getStackTrace(ex);
        }
    }

    public Map getParameter() {
        return parameter;
    }

    public void setParameter(Map parameter) {
        this.parameter = parameter;
    }

    public String getStackTrack() {
        return stackTrack;
    }

    public void setStackTrack(String stackTrack) {
        this.stackTrack = stackTrack;
    }

    public DWEAIResult getEaiResult(){
        // The second constructor argument is always an empty string, and stackTrack is not passed
        // on.
        return new DWEAIResult(this.getCode(),"",this.getDescription(),this.getParameter());
    }

    @Override
    public String toString() {
        // Leaves out stackTrack and the parameter map.
        return "StdData{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
