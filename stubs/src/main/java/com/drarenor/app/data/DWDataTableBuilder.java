// Stand-in for the host framework's table builder: one named table of a new data set, filled from row maps.
package com.drarenor.app.data;

import java.util.List;

public class DWDataTableBuilder {

    private final DWDataSetBuilder dataSetBuilder = new DWDataSetBuilder();
    private String name;

    public DWDataTableBuilder setName(String name) {
        this.name = name;
        dataSetBuilder.addTable(name);
        return this;
    }

    public DWDataTableBuilder addRowOrgDatas(List<?> rows, String state) {
        dataSetBuilder.addRowOrgDatas(rows, state);
        return this;
    }

    public DWDataTable create() {
        return dataSetBuilder.createDataSet().getTable(name);
    }
}
