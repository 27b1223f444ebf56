// Stand-in for the host framework's business-rule exception.
package com.drarenor.app.container.exceptions;

public class DWBusinessException extends RuntimeException {

    public DWBusinessException(String message) {
        super(message);
    }
}
