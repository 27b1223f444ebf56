/*
 * Spring component that refreshes the model-driven EAI headers through the injected EaiHeaderUtil
 * and logs how many headers came back.
 */
package com.drarenor.lcdp.modeldriven.eai;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModelDrivenStandardEaiHeaderUtil {

    private static final Logger log = LoggerFactory.getLogger(ModelDrivenStandardEaiHeaderUtil.class);
    private static final String CLASS_LOG_TAG = "[" + ModelDrivenStandardEaiHeaderUtil.class.getSimpleName() + "]";

    @Autowired
    private EaiHeaderUtil eaiHeaderUtil;

    /**
     * Passes both lists straight through and returns the delegate's list unchanged. The delegate
     * must not return null, since its size() is read for the log line.
     */
    public List<DWEAIHeader> updateAndGetModelDrivenEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        final List<DWEAIHeader> newHeaders = eaiHeaderUtil.updateAndGetModelDrivenEaiHeaders(serviceMappings, mappingModelInfos);
        log.info("{} serviceMapping: refreshed ModelDriven DWEAIHeader count:{} ",CLASS_LOG_TAG, newHeaders.size());
        return newHeaders;
    }

}
