// Stand-in for the host framework's general unchecked exception.
package com.drarenor.app.container.exceptions;

public class DWRuntimeException extends RuntimeException {

    public DWRuntimeException(String message) {
        super(message);
    }

    public DWRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    // (source, message)
    public DWRuntimeException(String source, String message) {
        super(source + ": " + message);
    }
}
