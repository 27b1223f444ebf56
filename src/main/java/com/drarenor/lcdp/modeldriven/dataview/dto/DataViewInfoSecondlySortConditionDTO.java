/*
 * Mutable bean for one sort entry of a data-view request, holding three string properties with
 * matching accessors and no defaults.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

/**
 * A sort condition of a data-view request (sort_info).
 */
public class DataViewInfoSecondlySortConditionDTO {

    /**
     * The accessors keep the underscores (getSort_field and so on), so bean binding uses the names
     * sort_field, table_path and sort_type.
     */
    private String sort_field;

    private String table_path;

    private String sort_type;

    public String getSort_field() {
        return sort_field;
    }

    public void setSort_field(String sort_field) {
        this.sort_field = sort_field;
    }

    public String getTable_path() {
        return table_path;
    }

    public void setTable_path(String table_path) {
        this.table_path = table_path;
    }

    public String getSort_type() {
        return sort_type;
    }

    public void setSort_type(String sort_type) {
        this.sort_type = sort_type;
    }
}
