/*
 * Registers the services carried by a NacosServiceRegisterEvent with Nacos, passing the event's
 * source list whole to nacosRegisterUtils.nacosServiceRegister. A NacosException is logged by its
 * root-cause message and rethrown as IllegalStateException with the original as cause. Because of
 * that, the end log is written only on success.
 */
package com.drarenor.lcdp.modeldriven.customize.registry;

import com.alibaba.nacos.api.exception.NacosException;
import com.drarenor.lcdp.modeldriven.customize.config.NacosServiceRegisterEvent;
import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * BM Business Layer Registry Application Listener
 *
 */
public class BMBusinessLayerRegistryApplicationListener extends BMAbstractRegistryApplicationListener<NacosServiceRegisterEvent> {

    private static final Logger log = LoggerFactory.getLogger(BMBusinessLayerRegistryApplicationListener.class);

    private static final String CLASS_LOG_TAG = "[" + BMBusinessLayerRegistryApplicationListener.class.getSimpleName() + "]";

    @Autowired
    NacosRegisterUtils nacosRegisterUtils;


    @Override
    protected void handleEvent(NacosServiceRegisterEvent event) {
        log.debug("{}[handleEvent] start ({})", CLASS_LOG_TAG, event.getClass());

        try {
            log.debug("{} process NacosServiceRegisterEvent", CLASS_LOG_TAG);
            // Raw cast, so list element types are not checked here. A source that is not a List
            // fails with a ClassCastException, which is not caught.
            nacosRegisterUtils.nacosServiceRegister((List) event.getSource());

        } catch (NacosException e) {
            String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
            log.error("{} nacos service register failed:{}", CLASS_LOG_TAG, errorRootCauseMessage);
            throw new IllegalStateException("nacos service register failed", e);
        }

        log.debug("{}[handleEvent] end ({})", CLASS_LOG_TAG, event.getClass());

    }

}
