/*
 * Produces a generated document ID from a request map and wraps it in an EAI result. The
 * constructor fetches the generator bean from the Spring context once, and every getId call reuses
 * it. getId reads the nested settings map, copies its keys into a DocumentIdSetting, asks the
 * generator for an ID, and returns it under "document_id".
 */
package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;
import com.drarenor.util.DocumentIdGenerator;
import com.drarenor.util.DocumentIdSetting;

import java.util.HashMap;
import java.util.Map;

public class DocumentIdGeneratorDecorator {

    private DocumentIdGenerator documentIdGenerator;

    public DocumentIdGeneratorDecorator() {
        try {
            // A failed lookup is rethrown as unchecked, so construction itself fails.
            this.documentIdGenerator = (DocumentIdGenerator) SpringContextUtils.getBean("documentIdGenerator");
        } catch (Exception e) {
            throw new RuntimeException("get bean 'documentIdGenerator' encounted error ", e);
        }
    }

    public DWEAIResult getId(Map param) {

        Map params = (Map) param.get("document_id_setting");

        try {
            DocumentIdSetting setting = new DocumentIdSetting((String)params.get("table_name"), (String)params.get("column_name"));

            setting.setPrefix((String)params.get("prefix"))
                    .setSuffix((String)params.get("suffix"))
                    .setNumber((Integer)params.get("number"))
                    .setPattern((String)params.get("pattern"))
                    .setDate((Integer)params.get("year"),(Integer)params.get("month"),(Integer)params.get("day"))
                    .setSerialIdLength((Integer)params.get("serial_id_length"));

            Map returnData = new HashMap<String,Object>();
            returnData.put("document_id", this.documentIdGenerator.getId(setting));
            DWEAIResult result = EaiResultUtil.getDWEAIResult(returnData);

            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
