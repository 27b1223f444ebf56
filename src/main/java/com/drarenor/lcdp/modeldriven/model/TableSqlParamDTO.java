/*
 * Holds two lists of SqlParam, one for DML and one for DDL statements. Both start as empty
 * ArrayLists, so getters return a list unless a setter was given null.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.util.ArrayList;
import java.util.List;

public class TableSqlParamDTO {

    List<SqlParam> dmlSqlParams = new ArrayList<>();

    List<SqlParam> ddlSqlParams = new ArrayList<>();

    public List<SqlParam> getDmlSqlParams() {
        return dmlSqlParams;
    }

    public void setDmlSqlParams(List<SqlParam> dmlSqlParams) {
        this.dmlSqlParams = dmlSqlParams;
    }

    public List<SqlParam> getDdlSqlParams() {
        return ddlSqlParams;
    }

    public void setDdlSqlParams(List<SqlParam> ddlSqlParams) {
        this.ddlSqlParams = ddlSqlParams;
    }
}
