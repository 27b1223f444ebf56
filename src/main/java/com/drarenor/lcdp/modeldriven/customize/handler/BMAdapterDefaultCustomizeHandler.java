/*
 * Default BMAdapter handling: turns an incoming message body into a Map, and turns a JSON response
 * into a DWEAIResult or a thrown DWEaiException. processMessageBody sends Maps through JSON and
 * back, and parses Strings. processBMDataResult reads std_data.execution for the status and
 * std_data.parameter for the payload. Both work through ModelDrivenFastjsonUtil and keep no state
 * beyond the logger.
 */
package com.drarenor.lcdp.modeldriven.customize.handler;

import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.lcdp.modeldriven.utils.json.ModelDrivenFastjsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 預設的處理方式
 */
public class BMAdapterDefaultCustomizeHandler implements BMAdapterCustomizeHandler {
    private static final Logger log = LoggerFactory.getLogger(BMAdapterDefaultCustomizeHandler.class);
    private static final String CLASS_LOG_TAG = "[" + BMAdapterDefaultCustomizeHandler.class.getSimpleName() + "]";

    /**
     * Map 與 String 皆重新轉成 Map, 其餘原樣返回
     * @param messageBody
     * @return
     */
    @Override
    public Object processMessageBody(Object messageBody) {
        Object returnValue;

        // A Map is written to JSON and parsed back as a Map instead of being returned as given.
        if(messageBody instanceof Map) {
            String orgString = ModelDrivenFastjsonUtil.toJson(messageBody);

            returnValue = ModelDrivenFastjsonUtil.fromJson(orgString, Map.class);

            log.debug("{} convertMessageBody JSON.parseObject( map to Map", CLASS_LOG_TAG);
        } else if(messageBody instanceof  String){
            // A String is taken as JSON text and parsed with HashMap as the target type.
            returnValue = ModelDrivenFastjsonUtil.fromJson((String)messageBody, HashMap.class);
            log.debug("{} convertMessageBody JSON.parseObject(String to Map", CLASS_LOG_TAG);
        } else {
            // Every other type, including null, passes through unchanged.
            returnValue = messageBody;
            log.debug("{} do nothing", CLASS_LOG_TAG);
        }

        return returnValue;
    }


    /**
     * 預設的 處理 Json result to DwResult
     *
     * 讀取 std_data 節點下的 execution 與 parameter;
     * code 非 0 時, 將 message, stacktrace 節點的內容補回 DwEAIException 並拋出
     * @param responseString
     * @return
     * @throws DWEaiException
     */
    @Override
    public Object processBMDataResult(String responseString) throws DWEaiException {
        Object resultObj;
        log.debug("{} processBMDataResult. JSON.parseObject(String to DWEAIResult", CLASS_LOG_TAG);

        // Expects top-level JSON with a std_data object; without one, stdData is null and the next
        // get fails.
        Map<String,Object> stdData = (Map<String,Object>) ModelDrivenFastjsonUtil.fromJson(responseString, Map.class).get("std_data");

        Map<String,Object> execution = (Map<String,Object>) stdData.get("execution");
        // A missing execution map or code falls back to an empty string, which fails the success
        // check below.
        String code = MapUtils.getString(execution, "code", "");
        String description = MapUtils.getString(execution, "description", "");

        // Success is only the exact text "0"; for example "00" or "1" throws, with message,
        // stacktrace and description copied from execution.
        if(!code.equals("0")) {
            //DwEaiException
            DWEaiException dwEaiException = new DWEaiException(code, MapUtils.getString(execution, "message", ""));
            dwEaiException.setStacktrace(MapUtils.getString(execution, "stacktrace", ""));
            dwEaiException.setDescription(description);

            throw dwEaiException;
        }

        //DwResult
        String sql_code = MapUtils.getString(execution, "sql_code", "");
        // An absent parameter node leaves this null, and null is passed into the result.
        Map<String,Object> parameter = (Map<String,Object>) stdData.get("parameter");

        DWEAIResult dwEAIResult = new DWEAIResult(code, sql_code, description, parameter);

        resultObj = dwEAIResult;

        return resultObj;
    }
}
