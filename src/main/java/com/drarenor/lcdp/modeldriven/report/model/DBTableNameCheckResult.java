/*
 * Holds the outcome of comparing a SQL statement's table names with model table names, as read by
 * SqlTableCheck: a pass flag plus both name lists.
 */
package com.drarenor.lcdp.modeldriven.report.model;

import java.util.List;

public class DBTableNameCheckResult {
    /**
     * Starts true, so a result never marked as failed counts as passed. The two lists stay null
     * until set, and toString then prints null for them.
     */
    private boolean passed = true;
    private List<String> sqlTableNames;
    private List<String> modelTableNames;

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public List<String> getSqlTableNames() {
        return sqlTableNames;
    }

    public void setSqlTableNames(List<String> sqlTableNames) {
        this.sqlTableNames = sqlTableNames;
    }

    public List<String> getModelTableNames() {
        return modelTableNames;
    }

    public void setModelTableNames(List<String> modelTableNames) {
        this.modelTableNames = modelTableNames;
    }

	@Override
	public String toString() {
		return "DBTableNameCheckResult{" +
				"passed=" + passed +
				", sqlTableNames=" + sqlTableNames +
				", modelTableNames=" + modelTableNames +
				'}';
	}
}
