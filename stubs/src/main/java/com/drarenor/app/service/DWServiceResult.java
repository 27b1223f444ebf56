// Stand-in for the host framework's generic service result: success flag, message and data.
package com.drarenor.app.service;

public class DWServiceResult {

    private boolean success;
    private String message;
    private Object data;

    public DWServiceResult() {
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
