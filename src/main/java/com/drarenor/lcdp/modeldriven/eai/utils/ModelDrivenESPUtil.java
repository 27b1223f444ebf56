/*
 * Reads endpoint addresses from the application configuration to set up the ESP SDK, and reports
 * whether automatic EAI registration is switched on.
 */
package com.drarenor.lcdp.modeldriven.eai.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelDrivenESPUtil {
    private static final Logger log = LoggerFactory.getLogger(ModelDrivenESPUtil.class);

    private static final String CLASS_LOG_TAG = "[" + ModelDrivenESPUtil.class.getSimpleName() + "]";


    public static void initEspSdkInvoker() {
            String espDomain = DWApplicationConfigUtils.getProperty("esp.domain");
            String mdcDomain = DWApplicationConfigUtils.getProperty("mdc.domain");
            String tmDomain = DWApplicationConfigUtils.getProperty("tm.domain");
            String eocDomain = DWApplicationConfigUtils.getProperty("eoc.domain");
            String lmcDomain = DWApplicationConfigUtils.getProperty("lmcUrl");


            // The four domains are passed together and the LMC address separately, each as read
            // from the configuration.
            EspSdkInitialize.initConfig(espDomain, mdcDomain, tmDomain, eocDomain);
            EspSdkInitialize.initLmcConfig(lmcDomain);

            log.info("{}[{}] finished", CLASS_LOG_TAG, "initEspSdkInvoker");
    }

    public static boolean enabledEAIAutoRegistration() {
        // Defaults to "false". toBoolean accepts values such as "true", "yes" or "on" in any case,
        // and anything else returns false, so the toBooleanObject call only runs when the result
        // is TRUE.
        String enabledEAIRegistry = DWApplicationConfigUtils.getProperty("eaiAutoRegistrationEnable", "false");
        if (BooleanUtils.toBoolean(enabledEAIRegistry)) {
            return BooleanUtils.toBooleanObject(enabledEAIRegistry);
        }
        return false;
    }

}
