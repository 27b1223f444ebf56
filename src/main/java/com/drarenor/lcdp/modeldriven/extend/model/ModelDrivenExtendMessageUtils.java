/*
 * Resolves message texts by code for a given language. getMessageInfo first reads each code from
 * Redis under "MESSAGE_CODE::" + code. It then sends every miss in one JSON POST to the configured
 * bmcDataSyncUrl, and a failed call yields no entries. getMessageByLang turns the results into
 * code-to-text maps, and the single-code variant fills %s placeholders. The getMessage overloads
 * take the language from the request's "locale" header. The build methods compose full message
 * codes of the form source.appId.first3.rest.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * 获取message，优先读取redis缓存，缓存中没有的再通过接口读取
 */
@SuppressWarnings("unchecked")
public class ModelDrivenExtendMessageUtils {
    /**
     * 获取消息对应的ApI
     */
    private static final String MESSAGE_API_NAME = "bm.ommsc.message.get";

    /**
     * Used to record Redis lookup and message API failures as warnings instead of throwing.
     */
    private static final Logger log = LoggerFactory.getLogger(ModelDrivenExtendMessageUtils.class);

    /**
     * 缓存消息
     */
    private static Map<String, MessageInfo> messageInfoCache = new HashMap<>();

    /**
     * 前缀
     */
    private static final String MESSAGE_CODE_PREFIX = "MESSAGE_CODE::";


    /**
     * 获取对应语系的message，不带入参，
     * 将request中的locale的值作为语系选择的参考
     *
     * @param messageCode 错误信息代码
     * @return 返回对应语系的错误信息
     */
    public static String getMessage(String messageCode) throws Exception {
        // The default is the ZH_CN enum, whose toString is "ZH_CN". After upper-casing, a header
        // "zh_CN" or "en_us" maps to ZH_CN or EN_US. Any value that names no constant makes
        // valueOf throw IllegalArgumentException.
        String locale = DWServiceContext.getContext().getRequestHeader().getOrDefault("locale", ModelDrivenExtendMessageLang.ZH_CN).toString();
        // With no params the varargs array is empty, so a text that contains %s would fail in
        // String.format.
        return getMessageByLang(ModelDrivenExtendMessageLang.valueOf(locale.toUpperCase()), messageCode);
    }

    /**
     * 获取对应语系的message，并匹配format对应取代%s的值
     * 将request中的locale的值作为语系选择的参考
     *
     * @return 返回对应语系的错误信息
     */
    public static String getMessage(String messageCode, Object... params) throws Exception {
        String locale = DWServiceContext.getContext().getRequestHeader().getOrDefault("locale", ModelDrivenExtendMessageLang.ZH_CN).toString();
        // Same locale resolution as the single-argument overload, with params passed on for
        // formatting.
        return getMessageByLang(ModelDrivenExtendMessageLang.valueOf(locale.toUpperCase()), messageCode, params);
    }


    /**
     * 获取指定语系的message内容
     *
     * @return 返回取得的错误信息
     */
    public static String getMessageByLang(ModelDrivenExtendMessageLang lang, String messageCode, Object... params) throws Exception {
        // Reuses the list lookup with a one-element list.
        Map<String, String> messageData =  getMessageByLang(lang, Arrays.asList(messageCode));
        // A null or empty map means the code was found neither in Redis nor through the API.
        if (messageData != null && messageData.size() > 0) {
            if (null != params) {
                List<Object> paramsList = Arrays.asList(params);
                // Null arguments are replaced by "" so they print as blank rather than "null". For
                // example, ("a", null) becomes ("a", "").
                if (paramsList.contains(null)) {
                    params = Arrays.stream(params).map(x -> x == null ? "" : x).toArray();
                }
            }
            String message = messageData.get(messageCode);
            // Returns null when there is no text for this code. If the text has more placeholders
            // than params, String.format throws.
            return message == null ? null : String.format(message, params);
        }
        return null;
    }


    /**
     * 获取指定语系的message内容
     *
     * @return 返回取得的错误信息
     */
    public static Map<String, String> getMessageByLang(ModelDrivenExtendMessageLang lang, List<String> messageCodeList) throws Exception {
        List<MessageInfo> infos = getMessageInfo(messageCodeList);
        // Returns null rather than an empty map when nothing is found, and the single-code caller
        // checks for both.
        if (infos.size() <= 0) {
            return null;
        }
        Map<String, String> messageResult = new HashMap<>();
        for (MessageInfo item : infos) {
            // Entries with the same message number overwrite each other, and the last one wins.
            messageResult.put(item.getMessageNo(),item.getMessage(lang));
        }
        return messageResult;
    }


    /**
     * 获取指定的错误信息代码对应的内容
     *
     * @return 返回查找到的错误信息内容
     */
    public static List<MessageInfo> getMessageInfo(List<String> messageCodeList) throws Exception {
        List<MessageInfo> result = new ArrayList<>();
        List<Map<String, Object>> messageList = new ArrayList<>();
        // Raw template type, so the cached value is cast to String by hand below.
        RedisTemplate redisService = null;
        try {
            // 尝试从spring容器中获取redis服务
        	redisService = (RedisTemplate) SpringContextUtils.getBean("bmRedisTemplate");
        } catch (Exception e) {
            // When the bean cannot be obtained, the lookup continues without Redis and every code
            // goes to the HTTP API.
            log.warn("get DWRedisService bean error");
        }

        for (String item : messageCodeList) {
            // For example, code "E001" is read from key "MESSAGE_CODE::E001".
            String value = redisService == null ? null : (String) redisService.opsForValue().get(MESSAGE_CODE_PREFIX + item);
            if (value != null) {
                // The cached value is JSON text, parsed with Gson into a MessageInfo.
                MessageInfo messageInfo = DWGsonProvider.getGson().fromJson(value, MessageInfo.class);
                result.add(messageInfo);
            } else {
                // Each miss becomes a {"code": item} entry in the request body.
                Map<String, Object> map = new HashMap<>();
                map.put("code", item);
                messageList.add(map);
            }
        }

        // 通过调用接口获取message
        if (!messageList.isEmpty()) {
            // Cached entries come first and fetched ones follow, so the result order need not
            // match the input order.
            result.addAll(invokeGetMessageApi(messageList));
        }
        return result;
    }


    /**
     * Sends {"data": [{"code": ...}, ...]} as JSON to the /message/getList endpoint. It never
     * throws for a missing URL, a failed request or a non-200 reply, and returns an empty list
     * instead.
     */
    private static List<MessageInfo> invokeGetMessageApi(List<Map<String, Object>> messageList) throws Exception {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("data", messageList);
        HttpHeaders header = new HttpHeaders();
        header.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<Map<String, Object>> params = new HttpEntity<>(paramMap , header);

        RestTemplate restTemplate = new RestTemplate();
        // Read from application config on every call.
        String url = DWApplicationConfigUtils.getProperty("bmcDataSyncUrl");
        try {
            if(StringUtils.isEmpty(url)){
                // Caught by the handler below, so a missing URL ends as an empty result and a
                // logged warning.
                throw new Exception("未检测到bmcDataSyncUrl");
            }

            JSONObject jsonObject = restTemplate.postForObject(url +"/message/getList", params, JSONObject.class);
            // Only a response whose "code" field is the string "200" counts as success.
            if (jsonObject != null && "200".equals(jsonObject.getString("code"))) {
                JSONArray data = jsonObject.getJSONArray("data");
                // The "data" array is parsed with fastjson2 into MessageInfo objects, and a
                // missing array gives an empty list.
                return data == null ? Collections.emptyList() : JSONArray.parseArray(data.toString(), MessageInfo.class);
            }
        } catch (Exception ex) {
            // 获取失败时不抛出异常，返回空列表
            log.warn("invoke get message api error", ex);
        }
        return Collections.emptyList();
    }

    /**
     * 获取配置中的appId
     */
    public static String appIdWithoutPrefix() {
        // Returns the configured appId exactly as read from config.
        return DWApplicationConfigUtils.getProperty("appId");
    }

    /**
     * 取得全编码
     * @param messageCode 错误代码，返回 来源代码.appId.前3码.其余部分
     */
    public static String buildFullMessageCode(MessageSource messageSource, String messageCode) {
        // messageCode must have at least three characters, or substring throws. For example,
        // "0900001" becomes "090.0001", giving sourceCode.appId.090.0001.
        String prefix = messageCode.substring(0, 3);
        String code = prefix + "." + messageCode.substring(3);
        String sourceCode = messageSource.getCode();

        return sourceCode + "." + appIdWithoutPrefix() + "." + code;
    }

    /**
     * 取得BMP的全编码
     * @param messageCode 错误代码，返回 BMP来源代码.appId.前3码.其余部分
     */
    public static String buildBmpFullMessageCode(String messageCode) {
        // Same layout as buildFullMessageCode with the source fixed to MessageSource.BMP.
        String prefix = messageCode.substring(0, 3);
        String code = prefix + "." + messageCode.substring(3);
        String sourceCode = MessageSource.BMP.getCode();
        return sourceCode + "." + appIdWithoutPrefix() + "." + code;
    }

    /**
     * 获取BMP的0900001错误代码
     */
    public static String get0900001Code() {
        // Resolves to the BMP source code + "." + appId + ".090.0001".
        return buildBmpFullMessageCode("0900001");
    }
}
