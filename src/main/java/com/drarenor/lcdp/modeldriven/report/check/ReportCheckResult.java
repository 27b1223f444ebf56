/*
 * Collects the outcome of the report SQL checks as a success flag and a growing list of messages.
 */
package com.drarenor.lcdp.modeldriven.report.check;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the report SQL checks; successful until a check fails.
 */
public class ReportCheckResult {

    private boolean success = true;

    /**
     * Starts empty and mutable; the getter returns the live list, so each check can append its
     * message to it directly.
     */
    private List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "ReportCheckResult{" +
            "success=" + success +
            ", messages=" + messages +
            '}';
    }
}
