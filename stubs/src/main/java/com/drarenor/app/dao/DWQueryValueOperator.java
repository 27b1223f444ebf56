// Stand-in for the host framework's query operators: the SQL comparison each condition item uses.
package com.drarenor.app.dao;

public enum DWQueryValueOperator {
    Equals("="),
    NotEquals("<>"),
    GreaterThan(">"),
    GreaterThanOrEqualTo(">="),
    LessThan("<"),
    LessThanOrEqualTo("<="),
    Like("LIKE"),
    NotLike("NOT LIKE"),
    In("IN"),
    NotIn("NOT IN"),
    Between("BETWEEN");

    private final String value;

    DWQueryValueOperator(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
