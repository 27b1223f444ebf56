// Stand-in for the host framework's service-result factory: wraps a message and data as a DWServiceResult.
package com.drarenor.app.dao;

import com.drarenor.app.service.DWServiceResult;

public class DWServiceResultBuilder {

    public static DWServiceResult build(String message, Object data) {
        return build(true, message, data);
    }

    public static DWServiceResult build(boolean success, String message, Object data) {
        DWServiceResult result = new DWServiceResult();
        result.setSuccess(success);
        result.setMessage(message);
        result.setData(data);
        return result;
    }
}
