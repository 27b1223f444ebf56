// Stand-in for the host framework's base exception: a message plus "instructors" for the client (e.g. login=true).
package com.drarenor.app.container.exceptions;

import java.util.HashMap;
import java.util.Map;

public class DWException extends RuntimeException {

    private final Map<String, Object> instructors = new HashMap<>();

    public DWException(String message) {
        super(message);
    }

    public DWException(String message, Throwable cause) {
        super(message, cause);
    }

    public Map<String, Object> getInstructors() {
        return instructors;
    }
}
