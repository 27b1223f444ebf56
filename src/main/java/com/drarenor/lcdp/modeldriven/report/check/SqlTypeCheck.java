/*
 * Validates a SqlValueFields DTO's SQL with JSqlParser's Validation, allowing only SELECT
 * features. The check fails when any validation error is reported, for example for a DELETE
 * statement or unparsable text.
 */
package com.drarenor.lcdp.modeldriven.report.check;

import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.util.validation.Validation;
import net.sf.jsqlparser.util.validation.ValidationError;
import net.sf.jsqlparser.util.validation.feature.FeaturesAllowed;

public class SqlTypeCheck extends AbstractReportCheck {
    public SqlTypeCheck(Object dto) {
        super(dto);
    }

    @Override
    public void process(Object dto) {
        SqlValueFields sqlValueFields = (SqlValueFields) dto;
        Validation validation = new Validation(Arrays.asList(FeaturesAllowed.SELECT), new String[]{sqlValueFields.getSql()});
        List<ValidationError> errors = validation.validate();
        if (!errors.isEmpty()) {
            checkStatus = false;
            // Each ValidationError can hold several exceptions, and their messages are flattened
            // into messages in order.
            errors.forEach(error -> messages.addAll(error.getErrors().stream().map(Throwable::getMessage).collect(Collectors.toList())));
        }
    }
}
