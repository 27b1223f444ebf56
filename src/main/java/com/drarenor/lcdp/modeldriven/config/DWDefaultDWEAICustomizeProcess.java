/*
 * Default EAI customization hook whose pre- and post-processing steps only write a debug log line
 * tagged with the class name.
 */
package com.drarenor.lcdp.modeldriven.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 預設的 EAI 客製處理，僅記錄日誌
 */
public class DWDefaultDWEAICustomizeProcess implements DWEAICustomizeProcess {
    private static final Logger logger = LoggerFactory.getLogger(DWDefaultDWEAICustomizeProcess.class);
    /**
     * Computed once as "[DWDefaultDWEAICustomizeProcess]" and used as the prefix of both log
     * lines.
     */
    private static final String CLASS_LOG_TAG = "[" + DWDefaultDWEAICustomizeProcess.class.getSimpleName() + "]";

    @Override
    public void preProcess() {
        logger.debug("{}[preProcess] not yet implement", CLASS_LOG_TAG);
    }

    @Override
    public void postProcess() {
        logger.debug("{}[postProcess] not yet implement", CLASS_LOG_TAG);
    }
}
