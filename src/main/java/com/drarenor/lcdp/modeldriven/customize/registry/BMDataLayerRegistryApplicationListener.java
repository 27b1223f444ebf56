/*
 * Handles two events for the data layer. On the first InstanceRegisteredEvent it gathers the
 * Nacos-type EAI headers, merges in the common headers and registers them all. On a
 * NacosServiceRegisterEvent it registers the list carried in the event. The
 * InstanceRegisteredEvent path is guarded by the initRegEvent flag in bmProperties, which is set
 * only after registration finishes without exception, so a failed attempt leaves later events free
 * to retry. Other event types only produce the start and end debug logs.
 */
package com.drarenor.lcdp.modeldriven.customize.registry;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.customize.config.NacosServiceRegisterEvent;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;
import com.drarenor.lcdp.modeldriven.utils.thread.ModelDrivenThreadUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.context.ApplicationEvent;

/**
 * BM Data Layer Registry Application Listener
 *
 */
public class BMDataLayerRegistryApplicationListener extends BMAbstractRegistryApplicationListener<ApplicationEvent> {

    private static final Logger log = LoggerFactory.getLogger(BMDataLayerRegistryApplicationListener.class);

    private static final String CLASS_LOG_TAG = "[" + BMDataLayerRegistryApplicationListener.class.getSimpleName()
            + "]";

    @Autowired
    @Qualifier("modeldriven-tech-eaiheader")
    TechEaiData<DWEAIHeader> targetTechEaiData;

    @Autowired
    NacosRegisterUtils nacosRegisterUtils;

    @Autowired
    EaiHeaderUtil eaiHeaderUtil;


    @Override
    protected void handleEvent(ApplicationEvent event) {
        log.debug("{}[handleEvent] start ({})", CLASS_LOG_TAG, event.getClass());
        if (event instanceof InstanceRegisteredEvent) {
            if (BooleanUtils.isTrue(bmProperties.isInitRegEvent())) {
                log.debug("{}[handleEvent] ignore InstanceRegisteredEvent", CLASS_LOG_TAG);
                return;
            }
            log.debug("{}[handleEvent] process InstanceRegisteredEvent(event:{})", CLASS_LOG_TAG,
                    event.getSource());

            Map<String, List<DWEAIHeader>> techEaiHeaders = targetTechEaiData.getTechHeaders();
            // When the map has no NACOS entry, a fresh mutable list is used. When it has one, that
            // same list from the map is extended below, so the merged headers also appear in
            // targetTechEaiData.
            List<DWEAIHeader> nacosEaiHeaders = techEaiHeaders.getOrDefault(
                    RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
            try {

                if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
                    eaiHeaderUtil.addAndUpdateCommonsHeaders(nacosEaiHeaders);
                }
                List<DWHeader> modelDrivenGroupHeaders = eaiHeaderUtil.getCommonsEaiHeaders();
                // Adds every common header whose EAI service id is not already in the Nacos list.
                // For example, commons A,B and Nacos A,C give A,C,B, keeping the Nacos version of
                // A. Each common header is cast to DWEAIHeader.
                modelDrivenGroupHeaders.stream().filter(
                                commonsEaiHeader -> nacosEaiHeaders.stream().noneMatch(newNacosHeader -> ((DWEAIHeader) commonsEaiHeader).getEAIServiceId()
                                        .equals(newNacosHeader.getEAIServiceId())))
                        .forEach(commonsEaiHeader -> nacosEaiHeaders.add((DWEAIHeader) commonsEaiHeader));
                // Waits two seconds before registering. The helper throws no checked
                // InterruptedException here, so registration proceeds after the wait.
                ModelDrivenThreadUtil.sleepWithInterruptHandling(2000L);

                log.info("{}[handleEvent] nacos service start register, size:{}", CLASS_LOG_TAG,
                        nacosEaiHeaders.size());
                nacosRegisterUtils.registerService(nacosEaiHeaders);
                log.info("{}[handleEvent] nacos service registered finished", CLASS_LOG_TAG);

            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // These reflective exceptions come from the header or registration calls above.
                // They are logged by root cause and rethrown, which skips setting the flag below.
                log.error("{}[handleEvent] nacos service register failed:{}", CLASS_LOG_TAG,
                        ExceptionUtils.getRootCauseMessage(e));
                throw new IllegalStateException("nacos service register failed", e);
            }

            bmProperties.setInitRegEvent(true);
            log.info("{}[handleEvent] finished ({})", CLASS_LOG_TAG, event.getClass());

        } else if (event instanceof NacosServiceRegisterEvent) {
            try {
                log.debug("{}[handleEvent] process NacosServiceRegisterEvent", CLASS_LOG_TAG);
                // Registration is skipped when Nacos registration is disabled in
                // ModelDrivenProperties. Unlike the business-layer listener, any exception here,
                // not only NacosException, is wrapped in IllegalStateException.
                if (ModelDrivenProperties.getProperties().isNacosEnabledRegistration()) {
                    nacosRegisterUtils.nacosServiceRegister((List) event.getSource());
                }
            } catch (Exception e) {
                String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                log.error("{}[handleEvent] nacos service register failed:{}", CLASS_LOG_TAG,
                        errorRootCauseMessage);
                throw new IllegalStateException("nacos service register failed", e);
            }

        }

        log.debug("{}[handleEvent] end ({})", CLASS_LOG_TAG, event.getClass());

    }

}
