/*
 * Copies an incoming request's headers and rewrites the JSON in the digi-service header so the
 * call is addressed to another service under the target prod, leaving the input map itself
 * unchanged.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.app.json.gson.DWGsonProvider;

import java.util.HashMap;
import java.util.Map;

public class BMDataRequestHeaderUtil {

    private BMDataRequestHeaderUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static Map<String, Object> getHeaders(Map<String, Object> bmRequestHeaders,
                                                 String bmdServiceName,
                                                 String targetProd) {
        String bmSourceDigiServiceStr = (String) bmRequestHeaders.get("digi-service");
        // The digi-service header holds a JSON string; for example
        // {"name":"a","prod":"P","uid":"u"} with service name s and target prod T becomes
        // {"name":"s","prod":"T","uid":"T"}, and an id key would also become T.
        Map<String, String> bmdTargetDigiServiceMap = DWGsonProvider.getGson().fromJson(bmSourceDigiServiceStr, Map.class);
        bmdTargetDigiServiceMap.put("name", bmdServiceName);
        // 若 uid/id 參數存在，亦一併以 target prod 取代
        bmdTargetDigiServiceMap.put("prod", targetProd);
        // uid and id are overwritten only when they are already present, so no keys besides name
        // and prod are added.
        if(bmdTargetDigiServiceMap.containsKey("uid")) {
            bmdTargetDigiServiceMap.put("uid", targetProd);
        }
        if(bmdTargetDigiServiceMap.containsKey("id")) {
            bmdTargetDigiServiceMap.put("id", targetProd);
        }
        String replacedDigiServiceStr = DWGsonProvider.getGson().toJson(bmdTargetDigiServiceMap);

        Map<String, Object> bmdHeaders = new HashMap<>();
        bmdHeaders.putAll(bmRequestHeaders);
        bmdHeaders.put("digi-service", replacedDigiServiceStr);

        return bmdHeaders;
    }
}
