// Stand-in for the host framework's EAI call builder: (target product, EAI service id, parameters) to a DWEAI call.
package com.drarenor.app.eai;

import com.drarenor.app.module.spring.SpringContextUtils;

import java.util.Map;

public class DWEAIBuilder {

    private final String targetProd;
    private final String eaiServiceId;
    private final Map<String, Object> parameter;

    @SuppressWarnings("unchecked")
    public DWEAIBuilder(String targetProd, String eaiServiceId, Map parameter) {
        this.targetProd = targetProd;
        this.eaiServiceId = eaiServiceId;
        this.parameter = parameter;
    }

    /**
     * The call goes to the EAI server of the DWEAIProperties bean.
     */
    public DWEAI build() {
        DWEAIProperties properties = SpringContextUtils.getBean(DWEAIProperties.class);
        return new DWEAI(properties, targetProd, eaiServiceId, parameter);
    }
}
