/*
 * Builds the std_data block of a response with defaults that already read as success, so a caller
 * sets only the fields that differ.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The std_data of an ESP response: code ("0" = ok), description, stack text and parameter.
 */
public class ESPStdData {

    /**
     * Defaults to "0", so a failure path has to set a different code itself.
     */
    private String code = "0";

    /**
     * Empty strings rather than null keep description and stackTrack present as text in toString.
     */
    private String description = "";

    private String stackTrack = "";

    /**
     * LinkedHashMap keeps parameter entries in the order they were put when the map is iterated or
     * printed.
     */
    private Map<String, Object> parameter = new LinkedHashMap<>();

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

    public String getStackTrack() {
        return stackTrack;
    }

    public void setStackTrack(String stackTrack) {
        this.stackTrack = stackTrack;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return "ESPStdData{" +
            "code='" + code + '\'' +
            ", description='" + description + '\'' +
            ", stackTrack='" + stackTrack + '\'' +
            ", parameter=" + parameter +
            '}';
    }
}
