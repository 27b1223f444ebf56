/*
 * Document-id settings that keep their own serial prefix instead of the inherited one. The
 * formatter reads it through getSerialPrefix.
 */
package com.drarenor.lcdp.modeldriven.extend.dap.documentId;

import com.drarenor.util.DocumentIdSetting;

import java.util.Optional;

public class ModelDrivenDocumentIdSetting  extends DocumentIdSetting {

    String modelDrivenSerialPrefix;


    public ModelDrivenDocumentIdSetting(String tableName, String columnName){
        super( tableName,  columnName);
    }
    @Override
    public  ModelDrivenDocumentIdSetting setSerialPrefix(String serialPrefix){
        this.modelDrivenSerialPrefix = serialPrefix;
        return this;
    }

    public String getSerialPrefix() {
        // An unset prefix reads as an empty string, so the formatter never appends "null".
        return Optional.ofNullable(this.modelDrivenSerialPrefix).orElse("");
    }

}
