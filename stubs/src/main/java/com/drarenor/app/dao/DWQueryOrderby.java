// Stand-in for the host framework's order-by item: field name and direction.
package com.drarenor.app.dao;

public class DWQueryOrderby {

    private final String name;
    private final String orderby;

    public DWQueryOrderby(String name, boolean ascending) {
        this.name = name;
        this.orderby = ascending ? "ASC" : "DESC";
    }

    public String getName() {
        return name;
    }

    public String getOrderby() {
        return orderby;
    }
}
