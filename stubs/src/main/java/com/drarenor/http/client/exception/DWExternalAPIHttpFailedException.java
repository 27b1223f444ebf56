// Stand-in for the host framework's failure of an outside API call: error code, URL, HTTP status and response body.
package com.drarenor.http.client.exception;

import com.drarenor.app.container.exceptions.DWException;

public class DWExternalAPIHttpFailedException extends DWException {

    private final String errorCode;
    private final String url;
    private final int httpStatus;
    private final String responseBody;

    public DWExternalAPIHttpFailedException(String errorCode, String message, String url, int httpStatus, String responseBody) {
        super(message);
        this.errorCode = errorCode;
        this.url = url;
        this.httpStatus = httpStatus;
        this.responseBody = responseBody;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getUrl() {
        return url;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
