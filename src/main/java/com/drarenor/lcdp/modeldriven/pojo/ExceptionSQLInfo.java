/*
 * Mutable bean that groups an error message with the SQL parameters and table name involved.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import com.drarenor.lcdp.modeldriven.model.SqlParam;

public class ExceptionSQLInfo {
    private String errorMessage;
    private SqlParam sqlParam;
    private String tableName;
    /**
     * The no-argument constructor leaves all three fields null until their setters run.
     */
    public ExceptionSQLInfo() {
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public SqlParam getSqlParam() {
        return sqlParam;
    }
    public void setSqlParam(SqlParam sqlParam) {
        this.sqlParam = sqlParam;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
