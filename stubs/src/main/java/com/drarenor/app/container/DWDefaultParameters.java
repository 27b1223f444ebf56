// Stand-in for the host framework's named-parameter bag of a local invocation (insertion order kept).
package com.drarenor.app.container;

import java.util.LinkedHashMap;
import java.util.Map;

public class DWDefaultParameters {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DWDefaultParameters() {
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
