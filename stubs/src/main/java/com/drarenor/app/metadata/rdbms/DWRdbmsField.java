// Stand-in for the host framework's RDBMS field metadata: a column with its attributes (one per dw_rdbms_fields column).
package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWValueAttribute;

import java.util.LinkedHashMap;
import java.util.Map;

public class DWRdbmsField {

    private final String name;
    private final Map<String, DWValueAttribute<?>> attributes = new LinkedHashMap<>();

    public DWRdbmsField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DWValueAttribute<?> getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(DWValueAttribute<?> attribute) {
        attributes.put(attribute.getName(), attribute);
    }
}
