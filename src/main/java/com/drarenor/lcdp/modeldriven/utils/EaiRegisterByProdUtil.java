/*
 * Registers model-driven EAI services product by product. EaiHeaderByProdUtil supplies headers
 * grouped by product and then by host kind ("esp" or "nacos"). Only products whose key matches an
 * app id in the current app-merge info (the target app plus the source apps) are processed. For
 * each one, the "esp" headers plus the shared "commons" headers listed in
 * ModelDrivenConstants.API_REGISTER go to EaiRegisterUtil, and then the "nacos" headers go to
 * NacosRegisterUtils. A failure for one product ends the whole call with a RuntimeException, so
 * products later in the loop are not registered.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * prod register EAI in BM
 */
@Component
public class EaiRegisterByProdUtil {
    private static final Logger log = LoggerFactory.getLogger(EaiRegisterByProdUtil.class);
    /**
     * Prefix put in front of every log line of this class.
     */
    private static final String _CLASSTAG = "[" + EaiRegisterByProdUtil.class.getSimpleName() + "]";
    /**
     * Used only to label log lines with the current BM role.
     */
    @Autowired
    @Qualifier("modeldriven-bm-properties")
    private BMProperties bmProperties;
    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;
    @Autowired
    private NacosRegisterUtils nacosRegisterUtils;
    @Autowired
    private EaiRegisterUtil eaiRegisterUtil;
    @Autowired
    private EaiHeaderByProdUtil eaiHeaderByProdUtil;

    /**
     * Does no registration when serviceMappings is null or empty; mappingModelInfos is only handed
     * on to EaiHeaderByProdUtil.
     */
    public void registerService(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos)
        throws Exception {
        // Read before the empty check, so bmProperties must return a role even when there is
        // nothing to register.
        BMRole currentBMRole = bmProperties.getRole();
        if (CollectionUtils.isNotEmpty(serviceMappings)) {
            // eai headers grouped by prod, then by allowed host (esp / nacos)
            Map<String, Map<String, List<DWEAIHeader>>> bmMixEaiHeaders = eaiHeaderByProdUtil.updateAndGetModelDrivenEaiHeadersByProd(serviceMappings, mappingModelInfos);
            // Fetched once and reused for every product rather than being read again inside the
            // loop.
            List<DWHeader> allEaiHeadersFromDAPRepo =
                eaiHeaderRepository.getHeaders("commons");
            // Each commons header is cast to DWEAIHeader, so any other DWHeader subtype in that
            // repository group would raise a ClassCastException here.
            List<DWEAIHeader> lcdpExposeAnnotationEaiHeaders = allEaiHeadersFromDAPRepo
                .stream()
                .filter(eaiHeader -> ModelDrivenConstants.API_REGISTER.contains(((DWEAIHeader) eaiHeader).getEAIServiceId()))
                .map(lcdpExposeAnnotationEaiHeader -> (DWEAIHeader) lcdpExposeAnnotationEaiHeader)
                .collect(Collectors.toList());
            // bm prod
            DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
            DWSourceAppInfo targetAppInfo = appMergedInfo.getTargetAppInfo();
            // Product keys are compared against these app ids; a null target app adds no id.
            List<String> mergedAppNames = new ArrayList<>();
            if (targetAppInfo != null) {
                mergedAppNames.add(targetAppInfo.getAppId());
            }
            List<DWSourceAppInfo> mergedSourceInfo = appMergedInfo.getSourceAppList();
            mergedSourceInfo.stream().forEach(dwSourceAppInfo -> {
                mergedAppNames.add(dwSourceAppInfo.getAppId());
            });
            // Example: merged ids [A, B] and header products {A, C} means only A is registered,
            // while C is logged as ignored and skipped.
            for (String prod : bmMixEaiHeaders.keySet()) {
                if (!mergedAppNames.contains(prod)) {
                    log.info("{} *** BM({}) prod({}) ignored process, cause not match merged source info", _CLASSTAG, currentBMRole.getRole(), prod);
                    continue;
                }
                Map<String, List<DWEAIHeader>> prodEaiHeaders = bmMixEaiHeaders.get(prod);
                log.info("{} *** BM({}) prod({}) process ...", _CLASSTAG, currentBMRole.getRole(), prod);
                if (prodEaiHeaders.containsKey("esp")) {
                    // The list is copied so that appending the commons headers below does not
                    // change the list held in bmMixEaiHeaders.
                    List<DWEAIHeader> currentProdEaiHeadersForEsp = new ArrayList<>(prodEaiHeaders.get("esp"));
                    List<String> currentProdEaiServiceIdsForEsp = currentProdEaiHeadersForEsp.stream()
                        .map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
                    // The id list gets the API_REGISTER ids appended for logging, and the matching
                    // commons headers are added to currentProdEaiHeadersForEsp for registration below.
                    currentProdEaiServiceIdsForEsp.addAll(ModelDrivenConstants.API_REGISTER);
                    currentProdEaiHeadersForEsp.addAll(lcdpExposeAnnotationEaiHeaders);
                    // esp
                    try {
                        log.info("{} *** BM({}) prod({}) *** eai service start register ESP size({})({})"
                            , _CLASSTAG, currentBMRole.getRole(), prod, currentProdEaiServiceIdsForEsp.size(),currentProdEaiServiceIdsForEsp);
                        // A fresh properties object with only hostProd set, so this registration
                        // is aimed at the current product alone.
                        DWEAIProperties prodEaiProperties = new DWEAIProperties();
                        prodEaiProperties.setHostProd(prod);
                        eaiRegisterUtil.registerService(currentProdEaiHeadersForEsp, prodEaiProperties);
                        log.info("{} *** BM({}) ***  prod({}) eai service registered ESP", _CLASSTAG, currentBMRole.getRole(), prod);
                    }
                    catch (Exception e) {
                        // Ends the loop; no further product, and not this product's nacos step, is
                        // registered.
                        throw new RuntimeException("eai service register failed", e);
                    }
                }
                // Runs after the esp step for the same product, so a product that has both host
                // kinds registers esp first.
                if (prodEaiHeaders.containsKey("nacos")) {
                    // nacos
                    List<DWEAIHeader> currentProdEaiHeadersForNacos = prodEaiHeaders.get("nacos");
                    List<String> currentProdEaiServiceIdsForNacos = currentProdEaiHeadersForNacos.stream()
                        .map(espEaiService -> {
                            return espEaiService.getEAIServiceId();
                        }).collect(Collectors.toList());
                    log.debug("{} *** BMD({}) *** prod({}) bmDataEAIServiceIdsForNacos size:{}", _CLASSTAG, currentBMRole.getRole(), prod, currentProdEaiServiceIdsForNacos.size());
                    try
                    {
                        // Fixed two-second pause before every product's nacos registration; an
                        // interrupt lands in the catch below and is rethrown wrapped.
                        Thread.sleep(2000L);
                        log.debug("{} *** BM({}) *** prod({}) nacos service start register, size:{}",
                            _CLASSTAG,
                            currentBMRole.getRole(),
                            prod,
                            currentProdEaiHeadersForNacos.size());
                        nacosRegisterUtils.registerService(currentProdEaiHeadersForNacos, prod);
                        log.info("{} *** BM({}) ***  prod({}) eai service registered NACOS", _CLASSTAG, currentBMRole.getRole(), prod);
                    }
                    catch (Exception e)
                    {
                        // Logs and then rethrows, so the failure is both recorded and propagated
                        // to the caller.
                        log.error("{} prod({}) nacos service register failed:{}", _CLASSTAG, prod, e);
                        throw new RuntimeException("prod(" + prod + ") nacos service register failed", e);
                    }
                }
            }
        }

    }
}
