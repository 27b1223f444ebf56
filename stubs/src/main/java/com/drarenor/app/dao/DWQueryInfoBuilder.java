// Stand-in for the host framework's query builder: a query selecting rows by primary keys.
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DWQueryInfoBuilder {

    private List<?> oids = new ArrayList<>();
    private String primaryKeyName;

    /** Each oid is a map column -> value (all must match) or a single value of the primary key column. */
    public DWQueryInfoBuilder setOids(List<?> oids) {
        this.oids = oids;
        return this;
    }

    public DWQueryInfoBuilder setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
        return this;
    }

    public DWQueryInfo create() {
        DWQueryInfo queryInfo = new DWQueryInfo();
        DWQueryCondition byOids = new DWQueryCondition().ORJoin();
        List<Object> values = new ArrayList<>();
        for (Object oid : oids) {
            if (oid instanceof Map) {
                DWQueryCondition byKey = new DWQueryCondition();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) oid).entrySet()) {
                    byKey.addEqualInfo(String.valueOf(entry.getKey()), entry.getValue());
                }
                byOids.addCondition(byKey);
            } else {
                values.add(oid);
            }
        }
        if (!values.isEmpty()) {
            if (primaryKeyName == null) {
                throw new IllegalArgumentException("primary key name is required for oids that are single values");
            }
            byOids.addFieldInfo(primaryKeyName, DWQueryValueOperator.In, values.toArray());
        }
        if (byOids.size() > 0) {
            queryInfo.getCondition().addCondition(byOids);
        }
        return queryInfo;
    }
}
