// Stand-in for the host framework's group-by: grouped fields and a HAVING condition.
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.List;

public class DWQueryGroupBy {

    private final List<String> fields = new ArrayList<>();
    private final DWQueryCondition havingCondition = new DWQueryCondition();

    public List<String> getFields() {
        return fields;
    }

    public DWQueryCondition getHavingCondition() {
        return havingCondition;
    }
}
