/*
 * Registers model-driven services when the application instance registers with service discovery,
 * and forwards Nacos service register events to the Nacos helper. On the first
 * InstanceRegisteredEvent it sets up the ESP SDK and reads the role from the shared BMProperties.
 * A bm role fetches service codes remotely from configured target prods. A bmd role reads them
 * locally through the CRUD service. Both turn the codes into EAI headers grouped by tech type and
 * register them with ESP and Nacos, while a mix role hands the mappings straight to
 * MixEaiRegisterUtil. The initRegEvent flag on BMProperties is set after a pass that throws
 * nothing, so later InstanceRegisteredEvents are skipped.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.drarenor.dap.middleware.lmc.util.JsonUtils;
import com.drarenor.lcdp.modeldriven.customize.BMDInvoker;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.model.BMDataEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMDataEAICrudService;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;
import com.drarenor.lcdp.modeldriven.utils.MixEaiRegisterUtil;
import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;
import com.drarenor.lcdp.modeldriven.utils.service.ServiceMappingUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;

@Deprecated
public class BMNacosRigestionApplicationListener implements ApplicationListener {

    private static final Logger log = LoggerFactory.getLogger(BMNacosRigestionApplicationListener.class);

    /**
     * Prefix for every log line, giving "[BMNacosRigestionApplicationListener]".
     */
    private static final String _CLASSTAG = "[" + BMNacosRigestionApplicationListener.class.getSimpleName() + "]";

    @Autowired
    @Qualifier("modeldriven-bm-properties")
    private BMProperties bmProperties;

    @Autowired
    private NacosRegisterUtils nacosRegisterUtils;

    @Autowired
    private EaiHeaderUtil eaiHeaderUtil;

    /**
     * Optional bean; only the bmd and mix branches call it.
     */
    @Autowired(required = false)
    private BMDataEAICrudService bmDataEAICrudService;

    @Autowired(required = false)
    @Qualifier("lcdp-bmd-eai-method-repo")
    private BMDataEaiMethodRepository bmdEaiMethodRepository;

    @Autowired
    private BMDInvoker bmdInvoker;

    @Autowired
    private EaiRegisterUtil eaiRegisterUtil;

    @Autowired
    private MixEaiRegisterUtil eaiRegisterProdUtil;

    @Autowired
    private DWEAIHeaderRepository eaiHeaderRepository;

    /**
     * Receives every application event type. Only InstanceRegisteredEvent and
     * NacosServiceRegisterEvent do any work; other types only produce the start and finish log
     * lines.
     */
    @Async
    @Override
    public void onApplicationEvent(ApplicationEvent applicationEvent) {

        log.debug("{}[onApplicationEvent] start ({})", _CLASSTAG, applicationEvent.getClass());

        if (applicationEvent instanceof InstanceRegisteredEvent) {

            // The flag is set at the end of a pass that throws nothing, so this guard makes the
            // registration work happen at most once per successful pass.
            if (BooleanUtils.isTrue(this.bmProperties.isInitRegEvent())) {
                log.debug("{} ignore InstanceRegisteredEvent", _CLASSTAG);
                return;
            }

            log.debug("{} process InstanceRegisteredEvent", _CLASSTAG);

            List<DWEAIHeader> headers = new ArrayList<>();
            List<DWServiceMapping> serviceMappings = new ArrayList<>();
            List<MappingModelInfo> mappingModelInfos = new ArrayList<>();
            BMRole currentBMRole = this.bmProperties.getRole();
            Map<String, List<DWEAIHeader>> techEaiHeaders = new HashMap<>();
            // Runs before the role check, so the ESP SDK is configured for every role, including a
            // null one.
            this.initEspSdkInvoker();
            // bm and bmd only differ in how they obtain serviceMappings and mappingModelInfos;
            // from the commons header lookup onward they share the ESP and Nacos registration
            // steps.
            if (currentBMRole != null && (currentBMRole == BMRole.bm || currentBMRole == BMRole.bmd)) {
                if (currentBMRole != null && currentBMRole == BMRole.bm) {
                    // Comma-separated list of target prods, e.g. "p1,p2".
                    String bmTargetProds = DWApplicationConfigUtils.getProperty("lcdp.bm.target.prod");
                    if(StringUtils.isEmpty(bmTargetProds)) {
                        throw new RuntimeException(String.format("%s %s properties is not configured",_CLASSTAG, "lcdp.bm.target.prod"));
                    }
                    // try the target prods in turn, re-queueing failed ones, until one returns the codes
                    List<String> bmTargetProdList = Stream.of(bmTargetProds.split(",")).collect(Collectors.toList());
                    // A failing prod is appended again, so the loop leaves only by break on code
                    // "0" or by an interrupt. With "p1,p2" both failing, it tries p1, p2, p1, p2
                    // and so on, pausing 3 seconds after each failure.
                    Queue<String> queue = new LinkedBlockingDeque<>();
                    queue.addAll(bmTargetProdList);
                    String targetProd = null;
                    DWEAIResult result = null;
                    while((targetProd = queue.poll()) != null) {
                        try {
                            result = this.bmdInvoker.invokeGetBMDCodes(targetProd);
                            if(!"0".equals(result.getCode())){
                                log.error("<<< get codes failed from target prod:{},caused by :{} ,it'll be try another target prod",targetProd,result.getDescription());
                                queue.add(targetProd);
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    // Restores the interrupt status before aborting, so callers up
                                    // the stack can still see the interruption.
                                    Thread.currentThread().interrupt();
                                    throw new RuntimeException("get codes interrupted", e);
                                }
                            } else {
                                break;
                            }
                        } catch (Exception exFor) {
                            log.error("<<< get codes failed from target prod:{},it'll be try another target prod",targetProd,exFor);
                            queue.add(targetProd);
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                throw new RuntimeException("get codes interrupted", e);
                            }
                        }
                    }
                    // Here result is the response that returned code "0".
                    Map<String, Object> params =result.getParameter();
                    // The parameter values go through Gson to JSON and are read back with Jackson,
                    // which turns whatever generic form they have into typed lists.
                    serviceMappings = JsonUtils.readValue(DWGsonProvider.getGson().toJson(params.get("serviceMapping")),new TypeReference<List<DWServiceMapping>>() {});
                    mappingModelInfos = JsonUtils.readValue(DWGsonProvider.getGson().toJson(params.get("mappingModelInfos")),new TypeReference<List<MappingModelInfo>>() {});
                    ServiceMappingUtil.updateProd(serviceMappings,mappingModelInfos);
                    List<String> serviceModelCodes = new ArrayList<>();
                    serviceMappings.stream().forEach(serviceMapping -> {
                        serviceModelCodes.add(serviceMapping.getCode());
                    });
                    log.debug("{} get codes(total:{}) successfully(from bmd target prod):{}", _CLASSTAG, serviceModelCodes.size(), serviceModelCodes);
                    try {
                        if (CollectionUtils.isNotEmpty(serviceMappings)) {
                            // The returned map is keyed by tech type; only the ESP and NACOS
                            // entries are read below. If there are no mappings the map stays
                            // empty, so both lists below default to empty.
                            techEaiHeaders = eaiHeaderUtil.genServiceDiscoveryModelDrivenEaiHeaders(serviceMappings, mappingModelInfos);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                } else if (currentBMRole == BMRole.bmd){
                    try {
                        // Reads the codes locally instead of over the network; both arguments are
                        // null.
                        DWEAIResult bmCode =   (DWEAIResult)this.bmDataEAICrudService.getBMDCode(null,null);
                        // Unchecked casts. A missing key yields an empty list, which skips header
                        // generation.
                        serviceMappings = (List<DWServiceMapping>) bmCode.getParameter().getOrDefault("serviceMapping", new ArrayList<>());
                        mappingModelInfos = (List<MappingModelInfo>)  bmCode.getParameter().getOrDefault("mappingModelInfos", new ArrayList<>());

                        if (CollectionUtils.isNotEmpty(serviceMappings)) {
                            techEaiHeaders = eaiHeaderUtil.genServiceDiscoveryModelDrivenEaiHeaders(serviceMappings,mappingModelInfos);
                        }

                    } catch (Exception e) {
                        log.error("<<< get codes failed", e);
                        throw new RuntimeException("get codes failed ", e);
                    }
                }
                // Fetched for both bm and bmd. These commons-group headers are added to the Nacos
                // registration list below, and the cast there requires each one to be a
                // DWEAIHeader.
                List<DWHeader> modelDrivenGroupHeaders = eaiHeaderRepository.getHeaders("commons");
                /**
                 * ESP EAI
                 */
                List<DWEAIHeader> espEaiHeaders = techEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.ESP.getTechType(), new ArrayList<>());
                // The ESP headers are merged into the commons headers before they are registered.
                // Any failure aborts the whole pass, so the flag is not set.
                if (CollectionUtils.isNotEmpty(espEaiHeaders)) {
                    try {
                        eaiHeaderUtil.addAndUpdateCommonsHeaders(espEaiHeaders);
                        log.info("{} *** BM({}) *** eai service start register ESP, size:{}", _CLASSTAG, currentBMRole.getRole(), espEaiHeaders.size());
                        eaiRegisterUtil.autoRegisterEAI(espEaiHeaders);
                        log.info("{} *** BM({}) *** eai service registered register ESP", _CLASSTAG, currentBMRole.getRole());
                    } catch (Exception exEsp) {
                        throw new RuntimeException(exEsp);
                    }
                }
                /**
                 * 处理非ESP 类型的源EAI
                 */
                List<DWEAIHeader> nacosEaiHeaders = techEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
                // Nacos registration runs even when there are no NACOS source headers, because the
                // commons headers are always appended. The default list, or the map's own list, is
                // changed in place.
                try {
                    if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
                        eaiHeaderUtil.addAndUpdateCommonsHeaders(nacosEaiHeaders);
                    }
                    modelDrivenGroupHeaders.stream().forEach(modelDrivenHeader -> {
                        nacosEaiHeaders.add((DWEAIHeader) modelDrivenHeader);
                    });
                    // wait for eai headers to be added....
                    Thread.sleep(2000);
                    log.info("{} nacos service start register, size:{}", _CLASSTAG, nacosEaiHeaders.size());
                    this.nacosRegisterUtils.registerService(nacosEaiHeaders);
                    log.info("{} nacos service registered finished", _CLASSTAG);
                } catch (Exception ex) {
                    log.error("{} nacos service register failed:{}", _CLASSTAG, ex);
                    // Rethrowing skips setting the flag, so a later InstanceRegisteredEvent
                    // repeats the whole pass.
                    throw new RuntimeException("nacos service register failed", ex);
                }
                 } else if (currentBMRole != null && currentBMRole == BMRole.mix) {
                log.debug("{} *** BM({}) ***....", _CLASSTAG, currentBMRole.getRole());
                try {
                    Map<List<String>, DWEAIResult> bmCodes = new HashMap<List<String>, DWEAIResult>();
                    DWEAIResult bmCode =   (DWEAIResult)this.bmDataEAICrudService.getBMDCode(null,null);
                    serviceMappings = (List<DWServiceMapping>) bmCode.getParameter().getOrDefault("serviceMapping", new ArrayList<>());
                    mappingModelInfos = (List<MappingModelInfo>)  bmCode.getParameter().getOrDefault("mappingModelInfos", new ArrayList<>());
                    if (CollectionUtils.isNotEmpty(serviceMappings)) {
                        // The mix role does no ESP or Nacos split here; with an empty mapping list
                        // nothing is registered, but the flag is still set.
                        this.eaiRegisterProdUtil.registerService(serviceMappings,mappingModelInfos);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Reached only when no branch threw. A null role or an unmatched role also reaches it,
            // so such instances are marked done without registering anything.
            this.bmProperties.setInitRegEvent(true);

            log.info("{}[onApplicationEvent] finished ({})", _CLASSTAG, applicationEvent.getClass());

        } else if (applicationEvent instanceof NacosServiceRegisterEvent) {

            try {
                log.debug("{} process NacosServiceRegisterEvent", _CLASSTAG);
                // The event source is cast to a raw List and passed through unchanged.
                this.nacosRegisterUtils.nacosServiceRegister((List) applicationEvent.getSource());
            } catch (Exception ex) {
                log.error("{} nacos service register failed:{}", _CLASSTAG, ex);
                throw new RuntimeException("nacos service register failed", ex);
            }
        }

        // Logged for every event that is not skipped by the flag and does not throw.
        log.info("{}[{}] finished", _CLASSTAG, "onApplicationEvent");
    }
    


    /**
     * Reads five domain properties from the application config and passes them to the SDK. ESP,
     * MDC, TM and EOC go to initConfig, and lmcUrl goes to initLmcConfig.
     */
    private void initEspSdkInvoker() {
        String espDomain = DWApplicationConfigUtils.getProperty("esp.domain");
        String mdcDomain = DWApplicationConfigUtils.getProperty("mdc.domain");
        String tmDomain = DWApplicationConfigUtils.getProperty("tm.domain");
        String eocDomain = DWApplicationConfigUtils.getProperty("eoc.domain");
        String lmcDomain = DWApplicationConfigUtils.getProperty("lmcUrl");
        EspSdkInitialize.initConfig(espDomain, mdcDomain, tmDomain, eocDomain);
        EspSdkInitialize.initLmcConfig(lmcDomain);
        log.info("{}[{}] finished", _CLASSTAG, "initEspSdkInvoker");
    }

}
