/*
 * Turns a loose parameter map into a ModelDrivenDocumentIdSetting and asks the
 * modelDrivenDocumentIdGenerator bean for one ID or a list of IDs. The answer is wrapped as a
 * DWEAIResult. The generator is fetched from the Spring context once per instance, so instances
 * must be created after the context is ready.
 */
package com.drarenor.lcdp.modeldriven.extend.dap.decorator;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.lcdp.modeldriven.extend.dap.documentId.ModelDrivenDocumentIdGenerator;
import com.drarenor.lcdp.modeldriven.extend.dap.documentId.ModelDrivenDocumentIdSetting;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * DAP 代号生成器Decorator。
 */
public class DocumentIdGeneratorDecorator {

    /**
     * Document ID 产出方法。
     */
    private ModelDrivenDocumentIdGenerator documentIdGenerator;

    /**
     * A failed bean lookup or cast is rethrown unchecked, so no instance exists without a
     * generator.
     */
    public DocumentIdGeneratorDecorator() {
        try {
            documentIdGenerator = (ModelDrivenDocumentIdGenerator) SpringContextUtils.getBean("modelDrivenDocumentIdGenerator");
        } catch (Exception e) {
            throw new RuntimeException("get bean 'documentIdGenerator' encounted error ", e);
        }
    }

    /**
     * 获取唯一 Document Id 或 Document Ids List。
     *
     * @param param 含 document_id_setting 的参数。
     * @return 包含 document_id 的结果。
     */
    public DWEAIResult getId(Map param) {
        // The input must hold a map under document_id_setting; otherwise reading table_name inside
        // the try fails and surfaces as a RuntimeException.
        Map params = (Map) param.get("document_id_setting");
        // Used only for the date defaults. MONTH is zero-based, so the default month adds one; a
        // call in March defaults to 3.
        Calendar calendar = Calendar.getInstance();
        try {
            ModelDrivenDocumentIdSetting setting = new ModelDrivenDocumentIdSetting(
                    (String) params.get("table_name"),
                    (String) params.get("column_name"));

            // Year, month and day are read as text and parsed, so a non-numeric value throws
            // NumberFormatException, which is wrapped below. Defaults are one ID, an empty pattern
            // and a serial length of 1.
            setting.setSerialPrefix((String) params.get("serialPrefix"))
                    .setPrefix((String) params.get("prefix"))
                    .setSuffix((String) params.get("suffix"))
                    .setNumber(MapUtils.getInteger(params, "number", 1)) // n个id
                    .setPattern(MapUtils.getString(params, "pattern", ""))
                    .setDate(
                            Integer.parseInt(MapUtils.getString(params, "year", String.valueOf(calendar.get(Calendar.YEAR)))),
                            Integer.parseInt(MapUtils.getString(params, "month", String.valueOf(calendar.get(Calendar.MONTH) + 1))),
                            Integer.parseInt(MapUtils.getString(params, "day", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))))
                    .setSerialIdLength(MapUtils.getInteger(params, "serial_id_length", 1));

            Map data = new HashMap();
            Map returnData = new HashMap();
            // number is read again here. A value of 3 returns a list from getIdList, while a
            // missing key, 1, 0 or a negative value returns a single ID.
            if (MapUtils.getInteger(params, "number", 1) > 1)
                returnData.put("document_id", documentIdGenerator.getIdList(setting));
            else
                returnData.put("document_id", documentIdGenerator.getId(setting));
            // The result shape is {data: {document_id: ...}}.
            data.put("data", returnData);
            DWEAIResult result = EaiResultUtil.getDWEAIResult(data);
            return result;
        } catch (Exception e) {
            // Every failure, checked or not, leaves as a RuntimeException with the original as its
            // cause.
            throw new RuntimeException(e);
        }
    }

}
