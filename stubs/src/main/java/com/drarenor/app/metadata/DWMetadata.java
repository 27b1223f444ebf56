// Stand-in for the host framework's table metadata: a named table with its fields.
package com.drarenor.app.metadata;

import java.util.ArrayList;
import java.util.List;

public class DWMetadata<F> {

    private final String name;
    private final List<F> fields = new ArrayList<>();

    public DWMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<F> getFields() {
        return fields;
    }
}
