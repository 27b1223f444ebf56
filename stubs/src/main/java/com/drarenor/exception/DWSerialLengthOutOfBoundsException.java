// Stand-in for the document-id library's error when a serial number outgrows its configured length.
package com.drarenor.exception;

public class DWSerialLengthOutOfBoundsException extends RuntimeException {

    public DWSerialLengthOutOfBoundsException(String message) {
        super(message);
    }
}
