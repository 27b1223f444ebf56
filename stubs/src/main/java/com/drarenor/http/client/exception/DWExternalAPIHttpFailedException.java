// Stand-in for the host framework's failure of an outside API call; its message tells the URL, HTTP status and response body.
package com.drarenor.http.client.exception;

import com.drarenor.app.container.exceptions.DWException;

public class DWExternalAPIHttpFailedException extends DWException {

    /** Callers pass the error code, URL, status and body as well; nothing reads them apart from the message. */
    public DWExternalAPIHttpFailedException(String errorCode, String message, String url, int httpStatus, String responseBody) {
        super(message);
    }
}
