/*
 * Mutable bean for one ordering entry of a data view, holding six string fields with plain getters
 * and setters; nothing is parsed, checked or defaulted, so unset fields stay null.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

/**
 * An order condition of a data view.
 */
public class DataViewInfoOrderConditionDTO {

    private String order;

    private String orderType;

    /**
     * sortType and sortExpression are independent strings, and nothing in this class ties one to
     * the other.
     */
    private String sortType;

    private String sortExpression;

    /**
     * The underscore is kept in the accessors too (getTable_path, setTable_path), so bean binding
     * sees a property named table_path; renaming the field and accessors changes that name.
     */
    private String table_path;

    private String schema;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public String getSortExpression() {
        return sortExpression;
    }

    public void setSortExpression(String sortExpression) {
        this.sortExpression = sortExpression;
    }

    public String getTable_path() {
        return table_path;
    }

    public void setTable_path(String table_path) {
        this.table_path = table_path;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
