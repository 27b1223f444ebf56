/*
 * Registers services per product for a mixed application. On the first InstanceRegisteredEvent it
 * walks a map of product name to tech type to EAI headers, registering only products listed by
 * BMMixAppUtil.getMergedAppNames. On a NacosServiceRegisterEvent it registers the list carried as
 * the event source. The initRegEvent flag in bmProperties keeps the product loop from running more
 * than once.
 */
package com.drarenor.lcdp.modeldriven.customize.registry;

import com.alibaba.nacos.api.exception.NacosException;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.config.NacosServiceRegisterEvent;
import com.drarenor.lcdp.modeldriven.customize.utils.BMMixAppUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.context.ApplicationEvent;

/**
 * BM Mix Registry Application Listener
 *
 */
public class BMMixRegistryApplicationListener extends BMAbstractRegistryApplicationListener<ApplicationEvent> {

    private static final Logger log = LoggerFactory.getLogger(BMMixRegistryApplicationListener.class);

    private static final String CLASS_LOG_TAG = "[" + BMMixRegistryApplicationListener.class.getSimpleName() + "]";

    @Autowired(required = false)
    @Qualifier("modeldriven-customize-genEaiHeaders")
    Object prodTechEaiDataObj;

    @Autowired(required = false)
    private NacosRegisterUtils nacosRegisterUtils;

    @Autowired
    EaiHeaderUtil eaiHeaderUtil;


    @Override
    protected void handleEvent(ApplicationEvent event) {
        log.debug("{}[handleEvent] start ({})", CLASS_LOG_TAG, event.getClass());

        if (event instanceof InstanceRegisteredEvent) {
            if (BooleanUtils.isTrue(bmProperties.isInitRegEvent())) {
                log.debug("{} ignore InstanceRegisteredEvent", CLASS_LOG_TAG);
                return;
            }
            log.debug("{} process InstanceRegisteredEvent", CLASS_LOG_TAG);

            try {
                List<String> mergedAppNames = BMMixAppUtil.getMergedAppNames();
                Map<String, Map<String, List<DWEAIHeader>>> prodTechEaiData = (Map<String, Map<String, List<DWEAIHeader>>>) prodTechEaiDataObj;
                for (Map.Entry<String, Map<String, List<DWEAIHeader>>> entry : prodTechEaiData.entrySet()) {
                    String prod = entry.getKey();
                    // Products absent from the merged list are skipped and logged. For example,
                    // with merged names [a] and map keys a and b, only a is registered.
                    if (!mergedAppNames.contains(prod)) {
                        log.info("{} *** BM(mix) prod({}) *** ignored process, cause not match merged source info", CLASS_LOG_TAG, prod);
                        continue;
                    }

                    Map<String, List<DWEAIHeader>> techEaiHeader = prodTechEaiData.get(prod);
                    // Runs before executeRegistryService on the same map, and its return value is
                    // not used.
                    eaiHeaderUtil.getNacosHeadersCombindCommons(techEaiHeader);
                    nacosRegisterUtils.executeRegistryService(techEaiHeader, prod);

                }

            } catch (InterruptedException e) {
                // An interrupt restores the thread's interrupt flag and ends the loop. Control
                // then returns before initRegEvent is set, so a later
                // InstanceRegisteredEvent runs the product loop again.
                log.error("{}[handleEvent] InterruptedException cause:{}", CLASS_LOG_TAG, ExceptionUtils.getMessage(e));
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                // Any other failure is rethrown as DWRuntimeException carrying only the message,
                // and the flag stays unset.
                throw new DWRuntimeException(ExceptionUtils.getMessage(e));
            }

            bmProperties.setInitRegEvent(true);
            log.info("{}[handleEvent] finished ({})", CLASS_LOG_TAG, event.getClass());

        } else if (event instanceof NacosServiceRegisterEvent) {
            try {
                log.debug("{} process NacosServiceRegisterEvent", CLASS_LOG_TAG);
                // There is no enabled-registration check here. Only NacosException is wrapped;
                // other exceptions propagate unchanged.
                nacosRegisterUtils.nacosServiceRegister((List) event.getSource());

            } catch (NacosException e) {
                throw new IllegalStateException("nacos service register failed", e);
            }

        }

        log.debug("{}[handleEvent] end ({})", CLASS_LOG_TAG, event.getClass());

    }

}
