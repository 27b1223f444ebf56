// Stand-in for the host framework's exception for a bad argument: (source, message).
package com.drarenor.app.container.exceptions;

public class DWArgumentException extends RuntimeException {

    public DWArgumentException(String source, String message) {
        super(source + ": " + message);
    }
}
