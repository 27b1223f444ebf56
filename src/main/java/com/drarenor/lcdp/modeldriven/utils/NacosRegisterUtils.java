/*
 * Registers EAI service ids with Nacos in one of two ways: by publishing a
 * NacosServiceRegisterEvent, or by writing instance and service metadata through
 * UpdateMetadataService, optionally for one prod. Each public registerService and
 * nacosServiceRegister method first returns early when ModelDrivenProperties is absent or
 * registration is disabled. The private prod-scoped writer relies on its caller to make that
 * check. executeRegistryService takes a prod's NACOS-type headers, waits two seconds, passes the
 * headers to EaiHeaderByProdUtil and then calls the prod-scoped registerService.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.alibaba.nacos.api.exception.NacosException;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.customize.config.NacosServiceRegisterEvent;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.loadbalance.service.UpdateMetadataService;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class NacosRegisterUtils {

    private static final Logger log = LoggerFactory.getLogger(NacosRegisterUtils.class);
    private static final String CLASS_LOG_TAG  = "[" + NacosRegisterUtils.class.getSimpleName() + "]";
    private final ApplicationEventPublisher applicationEventPublisher;
    private final UpdateMetadataService updateMetadataService;
    private final ModelDrivenProperties modelDrivenProperties;
    private final EaiHeaderByProdUtil eaiHeaderByProdUtil;

    /**
     * The dependencies are injected as Optional so the bean can be created without them. An absent
     * bean becomes a null field, which the methods below check before use.
     */
    @Autowired
    public NacosRegisterUtils(ApplicationEventPublisher applicationEventPublisher, Optional<UpdateMetadataService> optionalUpdateMetadataService,
                              @Qualifier("dw-modeldriven-properties") Optional<ModelDrivenProperties> optionalModelDrivenProperties,
                              Optional<EaiHeaderByProdUtil> optionalEaiHeaderByProdUtil) {
        this.applicationEventPublisher = applicationEventPublisher;
        this.updateMetadataService = optionalUpdateMetadataService.orElse(null);
        this.modelDrivenProperties = optionalModelDrivenProperties.orElse(null);
        this.eaiHeaderByProdUtil = optionalEaiHeaderByProdUtil.orElse(null);
    }

/*=============================================registry service=========================================================*/

    /**
     * 发布事件注册 nacos
     * @param newEaiHeaders eai header
     */
    public void registerService(List<DWEAIHeader> newEaiHeaders) {
        // If the properties are missing or registration is disabled, the method only logs a
        // warning. No event is published.
        if(modelDrivenProperties == null || !modelDrivenProperties.isNacosEnabledRegistration()){
            log.warn("{}[registerService] 1 ignored reg nacos, cause disabled(properties:dwloadBalanceEnable)", CLASS_LOG_TAG);
            return;
        }

        // 透过事件执行 nacos 注册
        NacosServiceRegisterEvent nacosServiceRegisterEvent = new NacosServiceRegisterEvent(newEaiHeaders.stream()
                .map(DWEAIHeader::getEAIServiceId)
                .collect(Collectors.toList()));
        applicationEventPublisher.publishEvent(nacosServiceRegisterEvent);
    }


    /**
     * 透过 eai service id 注册 nacos
     * @param newEaiHeaders eai service ids
     * @param prod prod
     * @throws NacosException nacos
     */
    public void registerService(List<DWEAIHeader> newEaiHeaders, String prod) throws NacosException {
        if(modelDrivenProperties == null || !modelDrivenProperties.isNacosEnabledRegistration()){
            log.warn("{}[registerService] 2 ignored reg esp, cause disabled(properties:dwloadBalanceEnable)", CLASS_LOG_TAG);
            return;
        }

        // Unlike the event-based overload, this one registers directly and for the given prod.
        List<String> eaiServiceIdList = newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
        nacosServiceRegister(eaiServiceIdList, prod);
    }

    /**
     * 透过 UpdateMetadataService 将 eai service id 写入 nacos 元数据
     * @param eaiIds eai service ids
     */
    public void nacosServiceRegister(List<String> eaiIds) throws NacosException {
        if(modelDrivenProperties == null || !modelDrivenProperties.isNacosEnabledRegistration()){
            log.warn("{}[registerService] 3 ignored reg nacos, cause disabled(properties:dwloadBalanceEnable)", CLASS_LOG_TAG);
            return;
        }
        // Without UpdateMetadataService, the method logs a warning and returns without throwing.
        if (updateMetadataService != null) {
            Map<String, int[]> eaiIdsMap = new HashMap<>();
            // Every id gets the same single-element int array. A repeated id overwrites its entry
            // in the map.
            eaiIds.forEach(eaiId -> eaiIdsMap.put(eaiId, new int[]{132}));
            // Instance metadata is written first. Service metadata is then updated only if
            // UpdateMetadataService decides it is needed.
            updateMetadataService.updateInstanceMetadata(eaiIdsMap);
            updateMetadataService.updateServiceMetadataIfNeed();
            log.debug("{}<<< nacos service register successfully , service ids :{}",CLASS_LOG_TAG, eaiIds);
        } else{
            log.warn("{} ignored to register nacos service. Please check nacos config if you have any questions.", CLASS_LOG_TAG);
        }
    }


    /**
     * This method does not check the enable flag itself; its only caller, the prod overload of
     * registerService, does that check first.
     */
    private void nacosServiceRegister(List<String> eaiIds, String prod) throws NacosException {

        if (updateMetadataService != null) {
            Map<String, int[]> eaiIdsMap = new HashMap<>();
            eaiIds.forEach(eaiId -> eaiIdsMap.put(eaiId, new int[]{132}));
            // Same steps as the method without a prod, but both calls are scoped to prod.
            updateMetadataService.updateInstanceMetadata(prod, eaiIdsMap);
            updateMetadataService.updateServiceMetadataIfNeed(prod);
            log.debug("{}<<< nacos service register successfully, prod({}) service ids :{}",CLASS_LOG_TAG, prod, eaiIds);
        } else{
            log.warn("{} ignored to register nacos service, prod({}). Please check nacos config if you have any questions.",CLASS_LOG_TAG, prod);
        }
    }


    /**
     * 注册指定 prod 下 NACOS 类型的服务
     */
    public void executeRegistryService(Map<String, List<DWEAIHeader>> prodEaiHeaders, String prod) throws InterruptedException {
        log.info("{}[executeRegistyService] *** BM(mix) prod({}) *** process ...",CLASS_LOG_TAG, prod);
        // Store and find all service ids and register them with nacos.
        if (prodEaiHeaders.containsKey(RegisterServiceTechTypeEnum.NACOS.getTechType())){
            String nacosStartLog = String.format("%s *** BM(mix) prod(%s) *** NACOS service",CLASS_LOG_TAG, prod);

            List<DWEAIHeader> currentProdEaiHeadersForNacos = prodEaiHeaders.get(RegisterServiceTechTypeEnum.NACOS.getTechType());
            // A null or empty NACOS list logs at info level and registers nothing.
            if (CollectionUtils.isNotEmpty(currentProdEaiHeadersForNacos)){
                int nacosServiceSize = currentProdEaiHeadersForNacos.size();
                log.debug("{} bmDataEAIServiceIdsForNacos size:{}", nacosStartLog, nacosServiceSize);

                try {
                    // 等待 2 秒后再注册
                    Thread.sleep(2000L);

                    List<String> currentProdEaiServiceIdsForNacos = currentProdEaiHeadersForNacos.stream()
                            .map(DWEAIHeader::getEAIServiceId)
                            .collect(Collectors.toList());
                    log.info("{} start to register, size:{}({})", nacosStartLog, nacosServiceSize, currentProdEaiServiceIdsForNacos);

                    if (CollectionUtils.isNotEmpty(currentProdEaiHeadersForNacos)){
                        // Runs before registration, so the headers are updated even if
                        // registration then fails.
                        eaiHeaderByProdUtil.addAndUpdateDWEaiHeaders(currentProdEaiHeadersForNacos);
                    }
                    this.registerService(currentProdEaiHeadersForNacos, prod);

                    log.info("{} finished", nacosStartLog);
                } catch (NacosException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                    String errorMessage = String.format("%s register failed", nacosStartLog);
                    // Every failure in the catch list is rethrown unchecked with the prod in the
                    // message, and the original exception is kept as the cause.
                    throw new IllegalStateException(errorMessage, e);
                }
            }else {
                log.info("{} ignored to register, size(0)", nacosStartLog);
            }
        }
    }

}
