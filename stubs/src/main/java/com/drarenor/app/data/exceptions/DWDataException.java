// Stand-in for the host framework's data-layer error.
package com.drarenor.app.data.exceptions;

public class DWDataException extends RuntimeException {

    public DWDataException(String message) {
        super(message);
    }

    public DWDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
