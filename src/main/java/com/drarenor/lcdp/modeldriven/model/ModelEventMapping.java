/*
 * Serializable bean of three strings that links a source id to a target id, with an enable flag
 * between them.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

/**
 * Maps a model operation (sourceId) to an event-center event (targetId).
 */
public class ModelEventMapping implements Serializable {

    private static final long serialVersionUID = -3302436780016436587L;

    private String sourceId;

    /**
     * This is a String, not a boolean, and this class does not say which texts mean enabled, so
     * callers must compare the value themselves.
     */
    private String eventEnable;

    private String targetId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getEventEnable() {
        return eventEnable;
    }

    public void setEventEnable(String eventEnable) {
        this.eventEnable = eventEnable;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
