/*
 * Runs EAI services inside the container and calls remote ESP APIs synchronously, and looks up
 * localized message texts by code. invokeInnerService puts the headers and body into container
 * parameters and runs the target method with the caller's profile. A String reply is turned into a
 * DWEAIResult, and a failure becomes either a coded DWEaiException with localized text or a
 * DWRuntimeException. Message lookup runs getMessage, then getMessageByLang, then getMessageInfo,
 * which serves codes from a process-wide cache and fetches the rest in one "bm.ommsc.message.get"
 * call through invokeSyncApi. Requests are wrapped in a std_data/parameter envelope, and replies
 * are parsed back into ESPStdData by toStdData.
 */
package com.drarenor.lcdp.modeldriven.eai.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWDefaultParameters;
import com.drarenor.app.container.DWTargetAPI;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.lcdp.modeldriven.customize.handler.BMAdapterCustomizeHandler;
import com.drarenor.lcdp.modeldriven.eai.ModelDrivenMessageInfo;
import com.drarenor.lcdp.modeldriven.eai.ModelDrivenMessageLang;
import com.drarenor.lcdp.modeldriven.eai.ModelDrivenMessageUtils;
import com.drarenor.lcdp.modeldriven.pojo.ESPStdData;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class EaiServiceInvoker {

    /**
     * Optional; when no bean with this qualifier exists, String results are parsed directly into
     * DWEAIResult with Gson.
     */
    @Autowired(required = false)
    @Qualifier(value = "modeldriven-customize-bm-adapter-handler")
    private BMAdapterCustomizeHandler bmAdapterHandler;

    private static final Logger log = LoggerFactory.getLogger(EaiServiceInvoker.class);

    private static final String CLASS_LOG_TAG = "[" + EaiServiceInvoker.class.getSimpleName() + "]";
    /**
     * Code used both for the text of exceptions thrown by invokeSyncApi and for the full error
     * code that toStdData builds.
     */
    public static final String ERROR_CODE_NUMBER = "0400001";
    /**
     * Cache keyed by message number and shared by all instances and threads; nothing removes
     * entries, so a fetched text lasts as long as the class. Each single get or put is
     * synchronized, but two threads that miss the same code may both fetch it, and the last put
     * wins.
     */
    private static Map<String, ModelDrivenMessageInfo> messageInfoCache = Collections.synchronizedMap(new HashMap<String, ModelDrivenMessageInfo>());


    /**
     * 处理invokeEAI Service方法
     */
    public Object invokeInnerService(DWEAIHeader header, Map<String, Object> headers, Map<String, Object> messageBody, boolean opException) throws Exception {
        try {
            String eaiServiceName = header.getEAIServiceId();
            DWContainerContext containerContext = DWContainerContext.getInstance();
            log.debug("{} invokeInnerService({}) start", CLASS_LOG_TAG, eaiServiceName);
            DWTargetAPI api = new DWTargetAPI(header, header.getMappingMethod());
            DWDefaultParameters apiParameters = new DWDefaultParameters();
            apiParameters.put("headers", headers);
            apiParameters.put("messageBody", messageBody);

            Map<String, Object> profile = DWServiceContext.getContext().getProfile();

            // The current service context's profile is passed through, so the invoked service runs
            // with the caller's profile.
            Object executeResult = containerContext.invoke(api, apiParameters, profile);

            Gson gson = DWGsonProvider.getGson();
            // A DWEAIResult is only logged and returned as is; results of any other type besides
            // String also pass through unchanged.
            if (executeResult instanceof DWEAIResult) {
                DWEAIResult eaiResult = (DWEAIResult) executeResult;
                String message = gson.toJson(eaiResult);
                log.debug("{} invokeThisDapService end, response parameter(DWEAIResult) is: {}", CLASS_LOG_TAG, message);

            } else if (executeResult instanceof String) {
                log.debug("{} invokeThisDapService end ,response parameter(String) is:{}", CLASS_LOG_TAG, executeResult);

                // The custom handler, when present, takes the place of plain Gson parsing.
                if (this.bmAdapterHandler != null) {
                    executeResult = this.bmAdapterHandler.processBMDataResult((String) executeResult);
                } else {
                    executeResult = gson.fromJson((String) executeResult, DWEAIResult.class);
                }
            }
            return executeResult;

        } catch (Exception e) {

            // Uses the direct cause when there is one, so the log and the message describe the
            // wrapped failure instead of its wrapper.
            Throwable ex = e.getCause() != null ? e.getCause() : e;
            log.error("invokeInnerService error.", ex);

            // opException chooses between a business error with a full code and localized text,
            // and a plain runtime error carrying only the root-cause message. For example,
            // "0601054" becomes "B.<appId suffix>.060.1054".
            if (opException) {
                String code = buildBmpFullMessageCode("0601054");
                String message = getRootCauseMessage(ex);
                String content = getMessage("0601054", message);
                throw new DWEaiException(code, content);
            } else {
                String errorMessage = ExceptionUtils.getRootCauseMessage(ex);
                throw new DWRuntimeException(errorMessage);
            }

        }
    }

    /**
     * Example: {"a":1} becomes {"std_data":{"parameter":{"a":1}}}, the envelope expected by the
     * remote API.
     */
    public static Map<String, Object> buildReqStdData(Map<String, Object> para) {
        Map<String, Object> stdData = new HashMap<String, Object>();
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("parameter", para);
        stdData.put("std_data", paraMap);
        return stdData;
    }

    /**
     * Uses the exception itself when it has no cause chain, and falls back to toString when the
     * message is null or empty, so the result carries at least the exception's class name.
     */
    public static String getRootCauseMessage(Throwable exception) {
        Throwable targetCause = null;
        Throwable rootCause = getRootCause(exception);
        if (rootCause != null)
            targetCause = rootCause;
        else
            targetCause = exception;
        String message = targetCause.getMessage();
        if (StringUtils.isEmpty(message))
            message = targetCause.toString();
        return message;
    }

    public static Throwable getRootCause(Throwable exception) {
        return ExceptionUtils.getRootCause(exception);
    }

    public static String buildBmpFullMessageCode(String messageCode) {
        // Splits after the third character, so "0400001" becomes "040.0001"; a code shorter than
        // three characters makes substring throw.
        String code = messageCode.substring(0, 3) + "." + messageCode.substring(3);
        return "B." + EaiServiceInvoker.appIdWithoutPrefix() + "." + code;
    }

    public static String appIdWithoutPrefix() {
        String appId = DWApplicationConfigUtils.getProperty("appId");
        // Drops everything up to and including the first hyphen, so "abc-mdc" gives "mdc"; with no
        // hyphen, or a hyphen in front, the id is returned unchanged.
        int index = appId.indexOf('-');
        return index > 0 ? appId.substring(index + 1) : appId;
    }


    /**
     * 根据当前的locale,查询信息提示
     * @param messageCode 消息编码
     * @return 提示信息
     */
    public static String getMessage(String messageCode) throws Exception {
        // 默认中文
        String locale = DWServiceContext.getContext().getRequestHeader()
                .getOrDefault("locale", ModelDrivenMessageLang.ZH_CN).toString();
        // The locale header defaults to ZH_CN, is uppercased and matched by enum constant name; a
        // value with no match makes valueOf throw IllegalArgumentException.
        return getMessageByLang(ModelDrivenMessageLang.valueOf(locale.toUpperCase()), messageCode);
    }

    /**
     * 根据当前的locale,查询信息提示
     * @param messageCode 消息编码
     * @param params 消息参数
     * @return 提示信息
     */
    public static String getMessage(String messageCode, Object... params) throws Exception {
        String locale = DWServiceContext.getContext().getRequestHeader()
                .getOrDefault("locale", ModelDrivenMessageLang.ZH_CN).toString();
        return getMessageByLang(ModelDrivenMessageLang.valueOf(locale.toUpperCase()), messageCode, params);
    }


    /**
     * Returns "" when the code has no text; otherwise the text is used as a String.format
     * template, with params filling its placeholders in order.
     */
    public static String getMessageByLang(ModelDrivenMessageLang lang, String messageCode, Object... params) throws Exception {
        Map<String, String> messageData = getMessageByLang(lang, Arrays.asList(messageCode));
        if (MapUtils.isNotEmpty(messageData)) {
            String message = messageData.get(messageCode);
            return message == null ? "" : String.format(message, params);
        }
        return "";
    }


    /**
     * Maps each returned message number to its text in lang; if a number occurs more than once,
     * the later entry wins.
     */
    public static Map<String, String> getMessageByLang(ModelDrivenMessageLang lang, List<String> messageCodeList) throws Exception {
        List<ModelDrivenMessageInfo> infos = getMessageInfo(messageCodeList);
        if (CollectionUtils.isEmpty(infos)) {
            return new HashMap<>();
        }
        Map<String, String> messageResult = new HashMap<>();
        Iterator<ModelDrivenMessageInfo> infoIterator = infos.iterator();
        while (infoIterator.hasNext()) {
            ModelDrivenMessageInfo item = infoIterator.next();
            messageResult.put(item.getMessageNo(), item.getMessage(lang));
        }
        return messageResult;
    }



    /**
     * Cached codes go into the result first, in request order, and fetched ones follow in reply
     * order, so the output order can differ from the input order.
     */
    public static List<ModelDrivenMessageInfo> getMessageInfo(List<String> messageCodeList) throws Exception {
        List<ModelDrivenMessageInfo> result = new ArrayList<>();
        List<Map<String, Object>> messageList = new ArrayList<>();
        Iterator<String> codeIterator = messageCodeList.iterator();
        while (codeIterator.hasNext()) {
            String item = codeIterator.next();
            ModelDrivenMessageInfo messageInfo = messageInfoCache.get(item);
            if (messageInfo != null) {
                result.add(messageInfo);
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("message_no", item);
            messageList.add(map);
        }
        if (CollectionUtils.isNotEmpty(messageList)) {
            ESPStdData stdData;
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("message_data", messageList);
            Map<String, Object> headers = new HashMap<>();
            headers.put("digi-host", "{}");
            // opException is true, so a reply code other than "0" throws here instead of
            // returning.
            stdData = invokeSyncApi(headers, "bm.ommsc.message.get", parameter, true);
            if (stdData != null) {
                // Only entries fetched from the reply are cached, each under the number the reply
                // carries.
                List<Map<String, Object>> codeResult = (List<Map<String, Object>>) stdData.getParameter().get("message_data");
                Iterator<Map<String, Object>> dataIterator = codeResult.iterator();
                while (dataIterator.hasNext()) {
                    Map<String, Object> item = dataIterator.next();
                    ModelDrivenMessageInfo info = new ModelDrivenMessageInfo(item);
                    messageInfoCache.put(info.getMessageNo(), info);
                    result.add(info);
                }
            } else {
                // This placeholder is not cached, so the next lookup tries the fetch again. Its
                // number does not match the requested code, so getMessageByLang ends up returning
                // "" for that code.
                ModelDrivenMessageInfo info = new ModelDrivenMessageInfo();
                info.setMessageNo("P.LCDP.101.0000");
                info.setMessageEn("ESPStdData is null");
                info.setMessageChs("ESPStdData 为 null");
                info.setMessageCht("ESPStdData 為 null");
                result.add(info);
            }
        }
        return result;
    }


    /**
     * When opException is set and the reply code is not "0", throws with the reply's code and the
     * 0400001 text formatted with the service name and description. Otherwise any error code is
     * left in the returned ESPStdData for the caller to check.
     */
    public static ESPStdData invokeSyncApi(Map<String, Object> headers, String serviceName, Map<String, Object> parameter, boolean opException) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        String headersStr = mapper.writeValueAsString(headers);
        log.info("{}[invokeSyncApi] invokeESPHeader-origin:{}", CLASS_LOG_TAG, headersStr);
        ResponseModel responseModel = invokeSyncStableApi(headers, serviceName, parameter);
        ESPStdData stdData = toStdData(responseModel.getBodyJsonString());
        if (opException && stdData != null && !"0".equals(stdData.getCode())) {
            Object[] message = new Object[]{serviceName, stdData.getDescription()};
            throw new DWEaiException(stdData.getCode(), ModelDrivenMessageUtils.getMessage(EaiServiceInvoker.ERROR_CODE_NUMBER, message));
        }
        return stdData;
    }


    /**
     * Wraps para in the std_data envelope before sending and logs the whole response model as
     * JSON.
     */
    public static ResponseModel invokeSyncStableApi(Map<String, Object> headers, String serviceName, Map<String, Object> para) throws Exception {
        String bodyStr = buildReqStdJson(para);
        ResponseModel rtn = invokeSyncStableApi(headers, serviceName, bodyStr);
        String message = new Gson().toJson(rtn);
        log.debug("{}[invokeSyncStableApi] ResponseModel is: {}", CLASS_LOG_TAG, message);
        return rtn;
    }


    public static ResponseModel invokeSyncStableApi(Map<String, Object> headers, String serviceName, String bodyJsonStr) throws Exception {

        RequestModel requestModel = new RequestModel();
        return Invoker.invokeRestSync(requestModel);
    }

    public static String buildReqStdJson(Map<String, Object> para) {
        Map<String, Object> map = buildReqStdData(para);
        return formateToJson(map);
    }


    public static String formateToJson(Map<String, Object> obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * There are three outcomes. With no std_data, the result is an error with the full 0400001
     * code, carrying the "error" field or else the raw JSON. An execution code other than the
     * string "0" gives that code, its description and its stacktrace, each defaulting to "".
     * Otherwise it is a success carrying the parameter map.
     */
    public static ESPStdData toStdData(String jsonResult) {
        Map<String, Object> mapResult = formateJson(jsonResult);
        if (mapResult == null) {
            return null;
        }
        Map<String, Object> stdData = (Map<String, Object>) mapResult.get("std_data");
        if (stdData == null) {
            return mapResult.containsKey("error") ? ESPStdDataBuilder.build(ModelDrivenMessageUtils.buildBmpFullMessageCode(ERROR_CODE_NUMBER), mapResult.get("error").toString()) : ESPStdDataBuilder.build(ModelDrivenMessageUtils.buildBmpFullMessageCode(ERROR_CODE_NUMBER), jsonResult);
        }

        Map<String, Object> execution = (Map<String, Object>) stdData.get("execution");
        if (!"0".equals(execution.get("code"))) {
            return ESPStdDataBuilder.build(execution.get("code").toString(), execution.getOrDefault("description", "").toString(), execution.getOrDefault("stacktrace", "").toString());
        } else {
            ESPStdData data = ESPStdDataBuilder.build();
            data.setParameter((Map<String, Object>) stdData.get("parameter"));
            return data;
        }
    }

    /**
     * An empty string gives an empty map, which toStdData then treats as missing std_data; Gson
     * reads JSON numbers in an untyped HashMap as Double.
     */
    public static Map<String, Object> formateJson(String json) {
        Map<String, Object> obj = new HashMap<>();
        if (!"".equals(json)) {
            Gson gson = new Gson();
            obj = (Map<String, Object>) gson.fromJson(json, HashMap.class);
        }
        return obj;
    }


}
