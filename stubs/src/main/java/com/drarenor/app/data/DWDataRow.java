// Stand-in for the host framework's data row: column values plus the row state ("C", "U", "D"; null = unchanged) kept under "$state".
package com.drarenor.app.data;

import com.drarenor.app.dao.DWQueryCondition;

import java.util.LinkedHashMap;
import java.util.Map;

public class DWDataRow {

    public static final String STATE_KEY = "$state";

    private final Map<String, Object> data = new LinkedHashMap<>();
    private DWQueryCondition condition;

    public DWDataRow() {
    }

    public DWDataRow(Map<?, ?> source) {
        if (source != null) {
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                data.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public Object get(String column) {
        return data.get(column);
    }

    public DWDataRow set(String column, Object value) {
        data.put(column, value);
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getState() {
        Object state = data.get(STATE_KEY);
        return state == null ? null : state.toString();
    }

    public DWDataRow setState(String state) {
        data.put(STATE_KEY, state);
        return this;
    }

    /** The WHERE used when the row is updated, instead of its primary key. */
    public DWQueryCondition getCondition() {
        return condition;
    }

    public DWDataRow setCondition(DWQueryCondition condition) {
        this.condition = condition;
        return this;
    }
}
