/*
 * Resolves localized message text for a code, formats it with arguments, and builds full message
 * codes from the application's appId. getMessage reads the request locale and hands off to
 * getMessageByLang, which looks the code up in a code-to-text map and applies String.format.
 */
package com.drarenor.lcdp.modeldriven.eai;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ModelDrivenMessageUtils {

    public static final String BM_MESSAGE_API_NAME= "bm.ommsc.message.get";

    private ModelDrivenMessageUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static String getMessage(String messageCode, Object... params) throws Exception {
        // Without a locale header the default is the enum ZH_CN, whose toString() is "ZH_CN". A
        // header such as "zh_TW" is upper-cased to "ZH_TW" for valueOf, and a value that names no
        // constant throws IllegalArgumentException.
        String locale = DWServiceContext.getContext().getRequestHeader().getOrDefault("locale", ModelDrivenMessageLang.ZH_CN).toString();
        return getMessageByLang(ModelDrivenMessageLang.valueOf(locale.toUpperCase()), messageCode, params);

    }

    public static String getMessageByLang(ModelDrivenMessageLang lang, String messageCode, Object... params) {
        Map<String, String> messageData = getMessageByLang(lang, Arrays.asList(messageCode));
        if (MapUtils.isNotEmpty(messageData)) {
            String message = messageData.get(messageCode);
            // The stored text is used as a format pattern, so its "%s" placeholders take params in
            // order; a code absent from a non-empty map gives null, as an empty map does.
            return message == null ? null : String.format(message, params);
        } else {
            return null;
        }
    }

    public static Map<String, String> getMessageByLang(ModelDrivenMessageLang lang, List<String> messageCodeList ) {
        return new HashMap<>();
    }

    public static String appIdWithoutPrefix() {
        String appId = DWApplicationConfigUtils.getProperty("appId");
        int index = appId.indexOf('-');
        // Keeps what follows the first '-', so "app-demo" becomes "demo"; with no '-', or with '-'
        // as the first character, the whole appId is returned.
        return index > 0? appId.substring(index + 1): appId;
    }
    /**
     * messageCode needs at least three characters, otherwise substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String buildBmpFullMessageCode(String messageCode) {
        //e.g. 0900001 -> BM.<appId without prefix>.090.0001
        String code = messageCode.substring(0, 3) + "." + messageCode.substring(3);
        return "BM." + ModelDrivenMessageUtils.appIdWithoutPrefix() + "." + code;
    }
    public static String get0900001Code() {
       return buildBmpFullMessageCode("0900001");
    }
}
