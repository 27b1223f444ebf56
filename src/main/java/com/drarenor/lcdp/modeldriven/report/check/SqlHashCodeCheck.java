/*
 * Checks a SqlValueFields DTO by passing its SQL and stored hash code to
 * ModelDrivenReportUtil.checkHashCode, whose answer becomes the status. A false answer adds the
 * single message "hashCode error".
 */
package com.drarenor.lcdp.modeldriven.report.check;

import com.drarenor.lcdp.modeldriven.report.ModelDrivenReportUtil;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;

public class SqlHashCodeCheck extends AbstractReportCheck {
    public SqlHashCodeCheck(Object dto) {
        super(dto);
    }

    @Override
    public void process(Object dto) {
        SqlValueFields sqlValueFields = (SqlValueFields) dto;
        checkStatus = ModelDrivenReportUtil.checkHashCode(sqlValueFields.getSql(), sqlValueFields.getHashCode());
        if (!checkStatus){
            messages.add("hashCode error");
        }
    }
}
