// Stand-in for the host framework's union part of a query: operator and the unioned query.
package com.drarenor.app.dao;

public class DWUnionInfo {

    public enum Operator {
        Union("UNION"),
        UnionAll("UNION ALL");

        private final String value;

        Operator(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private Operator opeartor;
    private DWQueryInfo queryInfo;

    public Operator getOpeartor() {
        return opeartor;
    }

    public DWQueryInfo getQueryInfo() {
        return queryInfo;
    }
}
