// Stand-in for the host framework's EAI registry helpers: the registration URL and the registration payload.
package com.drarenor.gateway.controller;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class EaiInfoUtils {

    public static final String REG_SRV_PATH = "/CROSS/RESTful/regProdApSrv";

    /** Server URL of the DWEAIProperties bean + /CROSS/RESTful/regProdApSrv. */
    public static String getEAIRegSrvURL() {
        return SpringContextUtils.getBean(DWEAIProperties.class).getServerUrl() + REG_SRV_PATH;
    }

    /**
     * {"host":{"prod":hostProd,"ver":setting eaiHostVer},"srvs":[{"name":id},...]} for the given service ids.
     */
    public static Map<String, Object> getSrvRegInfo(Supplier<List<String>> serviceIds, DWEAIProperties properties) {
        Map<String, Object> host = new LinkedHashMap<>();
        host.put("prod", properties.getHostProd());
        host.put("ver", DWApplicationConfigUtils.getProperty("eaiHostVer"));
        List<Map<String, Object>> services = new ArrayList<>();
        for (String id : serviceIds.get()) {
            Map<String, Object> service = new LinkedHashMap<>();
            service.put("name", id);
            services.add(service);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("host", host);
        info.put("srvs", services);
        return info;
    }
}
