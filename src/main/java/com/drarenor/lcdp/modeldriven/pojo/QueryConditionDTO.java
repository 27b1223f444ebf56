/*
 * Describes one query condition as a mutable bean: which table path and field to search, the
 * operator, the values, bracket and logic strings, an order number and search type or expression
 * fields. It holds no logic of its own beyond a debug string.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.util.List;

/**
 * @Description: 查询条件Dto
 */
@SuppressWarnings({"squid:S1068","squid:S1450"})
public class QueryConditionDTO {
    // Boxed Integer, so an order that was never set is null rather than 0.
    private Integer order;
    // The snake_case accessors give JavaBeans property names such as search_table_path, matching
    // the field names exactly.
    private String search_table_path;
    private String search_field;
    private String search_operator;
    // The wildcard lets the setter accept a list of any element type, but nothing except null can
    // be added through the list returned by the getter.
    private List<?> search_value;
    private String bracket;
    private String logic;
    private String table_name;
    private String searchType;
    private String searchExpression;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getSearch_table_path() {
        return search_table_path;
    }

    public void setSearch_table_path(String search_table_path) {
        this.search_table_path = search_table_path;
    }

    public String getSearch_field() {
        return search_field;
    }

    public void setSearch_field(String search_field) {
        this.search_field = search_field;
    }

    public String getSearch_operator() {
        return search_operator;
    }

    public void setSearch_operator(String search_operator) {
        this.search_operator = search_operator;
    }

    public List<?> getSearch_value() {
        return search_value;
    }

    public void setSearch_value(List<?> search_value) {
        this.search_value = search_value;
    }

    public String getBracket() {
        return bracket;
    }

    public void setBracket(String bracket) {
        this.bracket = bracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }



    public String getSearchExpression() {
        return searchExpression;
    }

    public void setSearchExpression(String searchExpression) {
        this.searchExpression = searchExpression;
    }

    // String fields appear in single quotes, so an unset one prints as 'null'; order and
    // search_value are not quoted.
    @Override
    public String toString() {
        return "QueryConditionDTO{" +
            "order=" + order +
            ", search_table_path='" + search_table_path + '\'' +
            ", search_field='" + search_field + '\'' +
            ", search_operator='" + search_operator + '\'' +
            ", search_value=" + search_value +
            ", bracket='" + bracket + '\'' +
            ", logic='" + logic + '\'' +
            ", table_name='" + table_name + '\'' +
            ", searchType='" + searchType + '\'' +
            ", searchExpression='" + searchExpression + '\'' +
            '}';
    }
}
