/*
 * Compares the tables used by a SqlValueFields DTO's SQL with model tables through
 * ModelTableHelperExpress. It records the result's pass flag and, on failure, adds both table-name
 * lists as two messages. The overridden one-argument process is empty, so the constructor taking a
 * DTO leaves the status true. A result comes only from the no-argument constructor followed by the
 * two-argument process.
 */
package com.drarenor.lcdp.modeldriven.report.check;

import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.lcdp.modeldriven.report.model.DBTableNameCheckResult;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;

import net.sf.jsqlparser.JSQLParserException;

public class SqlTableCheck extends AbstractReportCheck {
    public SqlTableCheck(Object dto) {
        super(dto);
    }

    public SqlTableCheck() {
    }

    @Override
    public void process(Object dto) {
    }

    public void process(Object dto, ModelTableHelperExpress modelTableHelperExpress) throws JSQLParserException, DWEaiException {
        SqlValueFields sqlValueFields = (SqlValueFields) dto;
        DBTableNameCheckResult checkResult = modelTableHelperExpress.getTableNamesGeneratedByModelDriven(sqlValueFields.getSql());
        checkStatus = checkResult.isPassed();
        if (!checkStatus){
            messages.add("sqlTableNames:" + checkResult.getSqlTableNames());
            messages.add("modelTableNames:" + checkResult.getModelTableNames());
        }
    }
}
