// Stand-in for the data-permission library's request of a field's selectable values, one page at a time.
package com.drarenor.data.permission.controller;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

public class DWDataPermissionValuesParameters {

    @NotBlank
    private String tableName;

    @NotBlank
    private String fieldName;

    @Min(1)
    private int pageNum = 1;

    @Min(1)
    private int pageSize = 10;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
