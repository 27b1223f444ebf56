/*
 * Pairs one source id with a target id string. targetIds is a single unparsed String, so any
 * splitting into several ids is left to its readers.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;

public class ModelApiFieldStateTransferConfig implements Serializable {

    private static final long serialVersionUID = 2405172041950251807L;

    private String sourceId;
    private String targetIds;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }
}
