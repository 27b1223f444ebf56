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

    private final Operator opeartor;
    private final DWQueryInfo queryInfo;

    public DWUnionInfo(Operator opeartor, DWQueryInfo queryInfo) {
        this.opeartor = opeartor;
        this.queryInfo = queryInfo;
    }

    public Operator getOpeartor() {
        return opeartor;
    }

    public DWQueryInfo getQueryInfo() {
        return queryInfo;
    }
}
