// Stand-in for the host framework's error for a table without registered metadata.
package com.drarenor.app.metadata.exceptions;

public class DWMetadataNotFoundException extends RuntimeException {

    public DWMetadataNotFoundException(String message) {
        super(message);
    }
}
