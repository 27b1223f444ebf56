// Stand-in for the host framework's EAI error: code, message, SQL state, description and parameters.
package com.drarenor.app.eai.exception;

import java.util.Map;

public class DWEaiException extends RuntimeException {

    private String code;
    private String message;
    private String sqlCode;
    private String description;
    private Map<String, Object> parameter;

    public DWEaiException() {
    }

    public DWEaiException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSqlCode() {
        return sqlCode;
    }

    public void setSqlCode(String sqlCode) {
        this.sqlCode = sqlCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Taken and not kept: nothing reads the remote stack trace. */
    public void setStacktrace(String stacktrace) {
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
