/*
 * Mutable result holder combining a publish status enum, a message and the DWServiceResult of the
 * call, all null until set.
 */
package com.drarenor.lcdp.modeldriven.model;

import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;

/**
 * Result of publishing a model table.
 */
public class ModelPublishedEspResult {

    /**
     * Status and message are set separately, so nothing here ties a given status to a given
     * message.
     */
    private PublishStatusEnum publishStatusEnum;

    private String message;

    /**
     * The service result is kept alongside the status so callers can read the underlying call's
     * outcome.
     */
    private DWServiceResult serviceResult;

    public PublishStatusEnum getPublishStatusEnum() {
        return publishStatusEnum;
    }

    public void setPublishStatusEnum(PublishStatusEnum publishStatusEnum) {
        this.publishStatusEnum = publishStatusEnum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DWServiceResult getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(DWServiceResult serviceResult) {
        this.serviceResult = serviceResult;
    }
}
