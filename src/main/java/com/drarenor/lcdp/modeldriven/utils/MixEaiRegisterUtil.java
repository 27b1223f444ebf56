/*
 * Registers model-driven services for each prod, sending them to ESP and to NACOS. registerService
 * asks EaiHeaderByProdUtil for EAI headers grouped by prod and then by tech type. It keeps only
 * the prods whose IDs appear among the merged target and source apps, and passes each remaining
 * prod's map to executeRegAllTech. That method runs ESP registration first and NACOS registration
 * second. Every collaborator is injected as an Optional and may be stored as null, so each path
 * needs the beans it calls to exist.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class MixEaiRegisterUtil {

    private static final Logger log = LoggerFactory.getLogger(MixEaiRegisterUtil.class);
    private static final String CLASS_LOG_TAG = "[" + MixEaiRegisterUtil.class.getSimpleName() + "]";

    /**
     * May be null when no bean with this qualifier exists; registerService reads the role from it
     * on every call.
     */
    private final BMProperties bmProperties;
    private final NacosRegisterUtils nacosRegisterUtils;
    private final EaiRegisterUtil eaiRegisterUtil;
    private final EaiHeaderByProdUtil eaiHeaderByProdUtil;

    /**
     * Wrapping each dependency in Optional lets the component start even when a collaborator bean
     * is absent; a missing one only shows up as a NullPointerException once the path that uses it
     * runs.
     */
    @Autowired
    public MixEaiRegisterUtil(@Qualifier("modeldriven-bm-properties") Optional<BMProperties> optionalBmProperties,
                              Optional<NacosRegisterUtils> optionalNacosRegisterUtils,
                              Optional<EaiRegisterUtil> optionalEaiRegisterUtil,
                              Optional<EaiHeaderByProdUtil> optionalEaiHeaderByProdUtil) {
        this.bmProperties = optionalBmProperties.orElse(null);
        this.nacosRegisterUtils = optionalNacosRegisterUtils.orElse(null);
        this.eaiRegisterUtil = optionalEaiRegisterUtil.orElse(null);
        this.eaiHeaderByProdUtil = optionalEaiHeaderByProdUtil.orElse(null);
    }

    /**
     * 混合的 TECH 類型註冊 ESP & NACOS (透過 prod 註冊 ...)
     * @param serviceMappings
     * @param mappingModelInfos
     * @throws Exception
     */
    public void registerService(List<DWServiceMapping> serviceMappings,
                                List<MappingModelInfo> mappingModelInfos) throws Exception {
        // The role is used only in the log line for skipped prods.
        BMRole currentBMRole = bmProperties.getRole();
        // A null or empty mapping list returns at once, without updating headers or registering
        // anything.
        if (CollectionUtils.isNotEmpty(serviceMappings)) {
            // Outer key is the prod; inner key is a tech type string such as
            // RegisterServiceTechTypeEnum.ESP/NACOS getTechType(), mapped to that tech's headers.
            Map<String, Map<String, List<DWEAIHeader>>> bmMixEaiHeaders =
                    eaiHeaderByProdUtil.updateAndGetModelDrivenEaiHeadersByProd(serviceMappings, mappingModelInfos);

            // 僅註冊 prod 跟合併目標 app 相同的服務
            DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
            DWSourceAppInfo targetAppInfo = appMergedInfo.getTargetAppInfo();
            // Allowed prods are the target app ID plus every source app ID. For example, target
            // "A" with sources "B" and "C" gives ["A","B","C"], so a prod "D" is skipped.
            List<String> mergedAppNames = new ArrayList<>();
            if (targetAppInfo != null) {
                mergedAppNames.add(targetAppInfo.getAppId());
            }
            List<DWSourceAppInfo> mergedSourceInfo = appMergedInfo.getSourceAppList();
            mergedSourceInfo.stream().forEach(dwSourceAppInfo -> mergedAppNames.add(dwSourceAppInfo.getAppId()));

            for (Map.Entry<String, Map<String, List<DWEAIHeader>>> entry : bmMixEaiHeaders.entrySet()) {
                String prod = entry.getKey();

                // 僅註冊 prod 跟合併目標 app 相同的服務
                if (!mergedAppNames.contains(prod)) {
                    log.info("{} *** BM({}) prod({}) *** ignored process, cause not match merged source info",
                            CLASS_LOG_TAG, currentBMRole.getRole(), prod);
                    continue;
                }

                Map<String, List<DWEAIHeader>> prodEaiHeaders = entry.getValue();
                // There is no per-prod catch, so an exception from ESP or NACOS registration stops
                // the loop and leaves the later prods unregistered.
                executeRegAllTech(prodEaiHeaders, prod);
            }
        }
    }

    /**
     * 執行兩種技術類型服務註冊 ...
     * @param prodEaiHeaders
     * @param prod
     * @throws InterruptedException
     */
    public void executeRegAllTech(Map<String, List<DWEAIHeader>> prodEaiHeaders,
                                  String prod) throws InterruptedException {
        // ESP runs first. If it throws its IllegalStateException, NACOS registration for this prod
        // is never attempted.
        log.info("{}[executeReg] *** BM(mix) prod({}) *** process ...", CLASS_LOG_TAG, prod);

        // ESP 服務註冊
        executeRegEspService(prodEaiHeaders, prod);

        // NACOS 註冊服務，註冊指定 prod
        if (prodEaiHeaders.containsKey(RegisterServiceTechTypeEnum.NACOS.getTechType())) {
            String nacosStartLog = String.format("%s *** BM prod(%s) *** NACOS service", CLASS_LOG_TAG, prod);
            List<DWEAIHeader> currentProdEaiHeadersForNacos =
                    prodEaiHeaders.get(RegisterServiceTechTypeEnum.NACOS.getTechType());

            if(CollectionUtils.isNotEmpty(currentProdEaiHeadersForNacos)) {
                // The whole per-prod map is passed on, not just the NACOS list.
                nacosRegisterUtils.executeRegistryService(prodEaiHeaders, prod);
            } else {
                log.info("{} ignored to register, size(0)", nacosStartLog);
            }
        }
    }

    /**
     * 執行註冊 ESP prod 化服務 ...
     * @param prodEaiHeaders
     * @param prod
     */
    public void executeRegEspService(Map<String, List<DWEAIHeader>> prodEaiHeaders, String prod) {
        String espStartLog = String.format("%s *** BM prod(%s) *** ESP service", CLASS_LOG_TAG, prod);
        log.info("{}[executeReg] *** BM(mix) prod({}) *** process ...", CLASS_LOG_TAG, prod);

        // An empty list is the default when there is no ESP entry, so the later addAll always has
        // a target.
        List<DWEAIHeader> currentProdEaiHeadersForEsp = new ArrayList<>();
        if (prodEaiHeaders.containsKey(RegisterServiceTechTypeEnum.ESP.getTechType())) {
            // This is the map's own list, so headers appended below also end up inside
            // prodEaiHeaders under the ESP key.
            currentProdEaiHeadersForEsp = prodEaiHeaders.get(RegisterServiceTechTypeEnum.ESP.getTechType());
        }

        // 允許註冊 NACOS 到 ESP 時，
        // BMD 需將 NACOS 的 prod 化服務，納兩者 ESP prod 服務
        boolean isBmdRegistryNacosToEsp = BMProperties.getProperties().isBmdRegistryNacosToEsp();
        log.debug("{}[executeReg] BmdRegistryNacosToEsp={}", CLASS_LOG_TAG, isBmdRegistryNacosToEsp);
        if (isBmdRegistryNacosToEsp) {
            String nacosTech = RegisterServiceTechTypeEnum.NACOS.getTechType();
            List<DWEAIHeader> nacosEaiHeaders = prodEaiHeaders.getOrDefault(nacosTech, new ArrayList<>());

            if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
                try {
                    // If the list rejects additions, the error is logged and registration
                    // continues with the ESP headers alone.
                    currentProdEaiHeadersForEsp.addAll(nacosEaiHeaders);
                    log.info("{} *** BMD *** nacos updated espEaiHeaders, size:{} when BmdRegistryNacosToEsp={})",
                            CLASS_LOG_TAG, nacosEaiHeaders.size(), isBmdRegistryNacosToEsp);
                } catch (Exception e) {
                    String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                    log.error("{} *** BMD *** nacos updated espEaiHeaders failed:{}  when BmdRegistryNacosToEsp={}",
                            CLASS_LOG_TAG, errorRootCauseMessage, isBmdRegistryNacosToEsp);
                }
            } else {
                log.debug("{} *** BMD *** ignored nacos espEaiHeaders, size:{} when BmdRegistryNacosToEsp={})",
                        CLASS_LOG_TAG, nacosEaiHeaders.size(), isBmdRegistryNacosToEsp);
            }
        }

        // Skips the ESP call entirely when neither ESP nor merged NACOS headers exist.
        if (CollectionUtils.isNotEmpty(currentProdEaiHeadersForEsp)) {
            // 發送 esp 註冊 ...
            int espServiceSize = currentProdEaiHeadersForEsp.size();

            try {
                // Headers are added or updated here before the ESP call, so the stored headers
                // reflect this batch even if the later ESP registration fails.
                eaiHeaderByProdUtil.addAndUpdateDWEaiHeaders(currentProdEaiHeadersForEsp);

                List<String> currentProdEaiServiceIdsForEsp = currentProdEaiHeadersForEsp.stream()
                        .map(DWEAIHeader::getEAIServiceId)
                        .collect(Collectors.toList());

                log.info("{} start register, size({})({})", espStartLog, espServiceSize, currentProdEaiServiceIdsForEsp);
                DWEAIProperties prodEaiProperties = new DWEAIProperties();
                // The prod becomes the host prod, so ESP registers these services under that prod,
                // not the application's default.
                prodEaiProperties.setHostProd(prod);
                eaiRegisterUtil.registerService(currentProdEaiHeadersForEsp, prodEaiProperties);
                log.info("{} invoked ESP registerService", espStartLog);
            } catch (Exception e) {
                // Any failure is rethrown as IllegalStateException with the prod in the message
                // and the original cause kept.
                String errorMessage = String.format("%s register failed", espStartLog);
                throw new IllegalStateException(errorMessage, e);
            }
        } else {
            log.info("{} ignored to register, size(0)", espStartLog);
        }
    }

}
