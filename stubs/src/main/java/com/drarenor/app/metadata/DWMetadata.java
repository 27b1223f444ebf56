// Stand-in for the host framework's table metadata: a table's fields.
package com.drarenor.app.metadata;

import java.util.ArrayList;
import java.util.List;

public class DWMetadata<F> {

    private final List<F> fields = new ArrayList<>();

    public List<F> getFields() {
        return fields;
    }
}
