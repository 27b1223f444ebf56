/*
 * Spring configuration that sets up the business-layer customization once the model-driven and
 * role conditions pass and the customize auto-configuration is present. It builds a reflectively
 * loaded CRUD adapter, a repository of EAI methods read from the commons interface, default
 * handlers, and AOP advisors around the CRUD and app-info service methods. When lcdp.bm.role is
 * "bm", more beans are added. The genEaiHeaders bean fetches service mappings from configured
 * target products, retrying on failure. It turns them into EAI headers, merges them into the
 * shared TechEaiData and pushes the ESP headers. The Nacos registration bean requires that bean
 * and reads the same shared TechEaiData.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.DWHeader;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.lcdp.modeldriven.aop.DWEAICommonCrudInterceptor;
import com.drarenor.lcdp.modeldriven.aop.DWEAICrudInvocationListenerRegistry;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.customize.BMDInvoker;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.aop.BMAppInfoInterceptor;
import com.drarenor.lcdp.modeldriven.customize.aop.BMCrudInterceptor;
import com.drarenor.lcdp.modeldriven.customize.config.condition.BMAdapterCondition;
import com.drarenor.lcdp.modeldriven.customize.config.condition.BMRoleCondition;
import com.drarenor.lcdp.modeldriven.customize.constants.CustomizeConstants;
import com.drarenor.lcdp.modeldriven.customize.eai.BMEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.customize.handler.BMAdapterCustomizeHandler;
import com.drarenor.lcdp.modeldriven.customize.handler.BMAdapterDefaultCustomizeHandler;
import com.drarenor.lcdp.modeldriven.customize.handler.BMDefaultCRUDHandler;
import com.drarenor.lcdp.modeldriven.customize.handler.ICustomizeCRUDHandler;
import com.drarenor.lcdp.modeldriven.customize.model.BMEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.registry.BMAbstractRegistryApplicationListener;
import com.drarenor.lcdp.modeldriven.customize.registry.BMBusinessLayerRegistryApplicationListener;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.utils.EaiMethodRepoUtil;
import com.drarenor.lcdp.modeldriven.eai.utils.ModelDrivenESPUtil;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;
import com.drarenor.lcdp.modeldriven.utils.json.ModelDrivenJacksonUtil;
import com.drarenor.lcdp.modeldriven.utils.service.RegTypeUtil;
import com.drarenor.lcdp.modeldriven.utils.service.ServiceMappingUtil;
import com.drarenor.lcdp.modeldriven.utils.thread.ModelDrivenThreadUtil;
import com.drarenor.loadbalance.esp.ESPLoadBalanceUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;

@Slf4j
@Configuration
@Conditional(value = {ModelDrivenEnabledCondition.class,BMRoleCondition.class})
@ConditionalOnBean(CustomizeAutoConfiguration.class)
@AutoConfigureAfter(value = {CustomizeAutoConfiguration.class})
public class BMAutoConfiguration {

    // Prefix for every log line here; it evaluates to the simple class name in brackets,
    // "[BMAutoConfiguration]".
    private final static String CLASS_LOG_TAG = "[" + BMAutoConfiguration.class.getSimpleName() + "]";

    // SLF4J pattern with two placeholders, filled with CLASS_LOG_TAG and the bean name by the bean
    // methods below.
    public final static String BEAN_CREATED_LOG_TAG = "{} bean:{} created!";

    // Defined only when BMAdapterCondition matches. The adapter type is not known at compile time,
    // so the bean is exposed as Object.
    @Bean(name = "modeldriven-customize-bm-crud-adapter")
    @Conditional(value = {BMAdapterCondition.class})
    public Object getBMAdapter() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The adapter class name comes from BMProperties and must be a fully qualified name with a
        // public no-argument constructor.
        String adapterName = BMProperties.getProperties().getBmCrudAdapter();
        // Any loading or instantiation exception propagates out of the bean method and fails
        // context startup.
        Object bmAdapterImplClazz = Class.forName(adapterName).newInstance();
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "modeldriven-customize-bm-crud-adapter");
        return bmAdapterImplClazz;
    }

    // Builds the repository from the interfaces the commons provider lists under the "commons"
    // key. The provider must supply that key, because get returns null for a missing key and the
    // stream call needs a list.
    @Bean(name = "lcdp-bm-eai-method-repo")
    public BMEaiMethodRepository getModelDrivenEaiMethodRepository(@Qualifier("dw-service-commons-provider")
                                                                                 DWServiceCommonsProvider serviceCommonsProvider) {
        Map<String, List<Class<?>>> commonsInterfaces = serviceCommonsProvider.getInterfaceServices();
        List<Class<?>> interfList = commonsInterfaces.get("commons");
        // Picks the first interface whose type name equals the BM CRUD interface constant. If none
        // matches, an empty repository is returned.
        Optional<Class<?>> optionalBMEaiClazz = interfList.stream()
                .filter(p -> p.getTypeName().equals(CustomizeConstants.CUSTOMIZE_COMMON_BM_CRUD_INTERFACE_NAME)).findFirst();
        BMEaiMethodRepository bmEaiMethodRepo = new BMEaiMethodRepository();
        if (optionalBMEaiClazz.isPresent()) {
            bmEaiMethodRepo.setEaiClazz(optionalBMEaiClazz);
            // getMethods includes inherited public methods. Only those carrying @EAIService are
            // registered, each under its annotation id, by EaiMethodRepoUtil.processBMRepo.
            Method[] commonsCrudEaiClazzMethods = optionalBMEaiClazz.get().getMethods();
            for (Method method : commonsCrudEaiClazzMethods) {
                if (method.isAnnotationPresent(EAIService.class)) {
                    EAIService methodAnnotation = method.getAnnotation(EAIService.class);
                    String methodAnnotEaiId = methodAnnotation.id();
                    EaiMethodRepoUtil.processBMRepo(method, methodAnnotEaiId, bmEaiMethodRepo, optionalBMEaiClazz);
                }
            }
        }
        return bmEaiMethodRepo;
    }

    // Supplies the default CRUD handler under the fixed bean name that other components can select
    // with @Qualifier.
    @Bean("modeldriven-customize-bm-crud-handler")
    public ICustomizeCRUDHandler getCustomizeRuntimeHandler() {
        ICustomizeCRUDHandler customizeCrudHandler = new BMDefaultCRUDHandler();
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "modeldriven-customize-bm-crud-handler");
        return customizeCrudHandler;
    }

    // Declared as the interface type but backed by the default implementation, so a bean of a
    // different class can take this name.
    @Bean("modeldriven-customize-bm-adapter-handler")
    public BMAdapterCustomizeHandler bmAdapterHandler() {
        BMAdapterDefaultCustomizeHandler bmAdapterDefaultHandler = new BMAdapterDefaultCustomizeHandler();
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "modeldriven-customize-bm-adapter-handler");
        return bmAdapterDefaultHandler;
    }

    // Injecting the adapter handler by qualifier makes Spring create it before this interceptor.
    @Bean("dw-modeldriven-customize-bm-crud-eai-interceptor")
    public BMCrudInterceptor getBMCrudInterceptor(@Qualifier("modeldriven-customize-bm-adapter-handler")
                                                          BMAdapterCustomizeHandler bmAdapterHandler) {
        BMCrudInterceptor interceptor = new BMCrudInterceptor();
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "eai " + "dw-modeldriven-customize-bm-crud-eai-interceptor");
        return interceptor;
    }

    // @Primary makes this advisor the one chosen when a single Advisor is injected by type, for
    // example over dwModelDrivenAppinfoAdvisor.
    @Bean(name = "dw-modeldriven-commons-eai-crud-advisor")
    @Primary
    public Advisor dwEAICommonServiceAdvisor(@Qualifier("dw-modeldriven-service-commons-eai-registry")
                                                     DWEAICrudInvocationListenerRegistry registry) {
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // Matches seven named CRUD methods of IModelDrivenEAICrudService plus every method of the
        // BM commons CRUD interface, joined with ||.
        String bmExpress = "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.getList(..)) || " +
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.get(..)) || " +
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.put(..)) || " +
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putValid(..)) || " +
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putInvalid(..)) || " +
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.delete(..)) || " +
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.post(..))  || " +
                "execution(* " + CustomizeConstants.CUSTOMIZE_COMMON_BM_CRUD_INTERFACE_NAME + ".*(..))";
        pointcut.setExpression(bmExpress);
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        advisor.setPointcut(pointcut);
        // The registry bean must also be a DWEAICommonCrudInterceptor; any other type throws
        // ClassCastException while the context starts.
        advisor.setAdvice((DWEAICommonCrudInterceptor) registry);
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "eai " + "dw-modeldriven-commons-eai-crud-advisor");
        return advisor;
    }

    // Only when lcdp.bm.role equals "bm" does this builder become the EaiHeaderBuilder for the
    // CRUD EAI calls.
    @Bean(name = "modeldriven-customize-crud-eai-builder")
    @ConditionalOnProperty(name = "lcdp.bm.role" , havingValue = "bm")
    public EaiHeaderBuilder bmEaiHeaderBuilder(){
        return new BMEaiHeaderBuilder();
    }

    /**
     * nacos 注册服务事件监听器
     */
    @Bean
    @ConditionalOnProperty(name = "lcdp.bm.role" , havingValue = "bm")
    public BMAbstractRegistryApplicationListener<NacosServiceRegisterEvent> buildBMNacosRegistionApplicationListener() {
        // The business-layer listener implementation is returned under the abstract listener type.
        return new BMBusinessLayerRegistryApplicationListener();
    }


    // @DependsOn makes the tech-eaiheader bean initialize first, so its TechEaiData exists before
    // this method merges into it.
    @Bean(name = "modeldriven-customize-genEaiHeaders")
    @DependsOn(value = "modeldriven-tech-eaiheader")
    @ConditionalOnProperty(name = "lcdp.bm.role" , havingValue = "bm")
    public Object autoGenBMEaiHeaders(
            @Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> targetTechEaiData,
            BMDInvoker bmdInvoker,
            EaiHeaderUtil eaiHeaderUtil,
            ESPLoadBalanceUtil espLoadBalanceUtil) throws JsonProcessingException {
        // Stays an empty map when the property is blank, when no product returns success, or when
        // header generation fails.
        Map<String,List<DWEAIHeader>> newTechEaiHeaders = new HashMap<>();
        // Comma-separated product list, for example "p1,p2". The split does not trim, so spaces
        // stay part of the names.
        String bmTargetProds = DWApplicationConfigUtils.getProperty("lcdp.bm.target.prod");
        if(StringUtils.isBlank(bmTargetProds)){
            log.warn("{}[genEaiHeaders] *** BM *** bmTargetProds is blank(properties:{} is not configured)", CLASS_LOG_TAG,"lcdp.bm.target.prod");
        }else{
            BMRole currentBMRole = BMProperties.getProperties().getRole();
            // The ESP SDK invoker is set up before the first invokeGetBMDCodes call.
            ModelDrivenESPUtil.initEspSdkInvoker();
            List<String> bmTargetProdList = Stream.of(bmTargetProds.split(",")).collect(Collectors.toList());
            // Products are tried round-robin: a failing product is put back at the tail. With
            // "p1,p2" and both failing, the order is p1, p2, p1, p2 with a 3000 ms pause after
            // each failure.
            Queue<String> queue = new LinkedBlockingDeque<>();
            queue.addAll(bmTargetProdList);
            String bmdProdForQueryModelData = null;
            DWEAIResult result = null;
            // The loop ends only on a result code of "0", or when sleepWithInterruptHandling
            // returns false. That means that while every product fails, retries continue
            // indefinitely.
            while((bmdProdForQueryModelData = queue.poll()) != null){
                try {
                    result = bmdInvoker.invokeGetBMDCodes(bmdProdForQueryModelData);
                    // "0" is the only code taken as success; any other code, including a null
                    // code, leads to a retry.
                    if(!"0".equals(result.getCode())){
                        log.error("{} <<< get codes failed from target prod:{},caused by :{},it'll be try another target prod",
                                CLASS_LOG_TAG,bmdProdForQueryModelData, result.getDescription());
                        // The product is re-queued, not dropped, so a temporary failure can still
                        // succeed on a later pass.
                        queue.add(bmdProdForQueryModelData);
                        if(!ModelDrivenThreadUtil.sleepWithInterruptHandling(3000)){
                            break;
                        }
                    }else{
                        break;
                    }
                }catch (Exception e){
                    final String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                    log.error("{} <<< get codes failed from target prod:{}, it'll be try another target prod(errorMessage:({}))",
                            CLASS_LOG_TAG,bmdProdForQueryModelData, errorRootCauseMessage);
                    queue.add(bmdProdForQueryModelData);
                    if(!ModelDrivenThreadUtil.sleepWithInterruptHandling(3000)){
                        break;
                    }
                }
            }
            // result is null when the split yields no entries (a value of only commas such as ",")
            // or when the first call throws and the sleep stops the loop.
            if(result == null || !"0".equals(result.getCode())){
                log.error("{}[genEaiHeaders] *** BM *** get codes interrupted, no valid result from target prods:{}", CLASS_LOG_TAG, bmTargetProds);
                return newTechEaiHeaders;
            }
            // Both parameters are written back to JSON and read again with a TypeReference. This
            // converts the generic map values into typed DWServiceMapping and MappingModelInfo
            // lists.
            Map<String,Object> params = result.getParameter();
            String serviceMappingStr = ModelDrivenJacksonUtil.toJson(params.get("serviceMapping"));
            final List<DWServiceMapping> serviceMappings = ModelDrivenJacksonUtil.fromJson(serviceMappingStr, new TypeReference<List<DWServiceMapping>>() {});

            final String modelInfoStrFromServiceMapping = ModelDrivenJacksonUtil.toJson(params.get("mappingModelInfos"));
            final List<MappingModelInfo> mappingModelInfos = ModelDrivenJacksonUtil.fromJson(modelInfoStrFromServiceMapping, new TypeReference<List<MappingModelInfo>>() {});
            // The code list is built only when debug logging is on, so normal startup does not pay
            // for it.
            if (log.isDebugEnabled()) {
                List<String> serviceModelCodes = serviceMappings.stream().map(DWServiceMapping::getCode).collect(Collectors.toList());
                log.debug("{} *** BM({}) *** get codes(total:{}) successfully(from bmd target prod):{}", CLASS_LOG_TAG, currentBMRole.getRole(), serviceModelCodes.size(), serviceModelCodes);
            }

            // Product values in the mappings are updated from the model infos before the headers
            // are generated from them.
            ServiceMappingUtil.updateProd(serviceMappings,mappingModelInfos);
            // When the mapping list is empty, no headers are generated. A generation failure is
            // logged and leaves newTechEaiHeaders empty, so the merge below adds nothing new.
            if (CollectionUtils.isNotEmpty(serviceMappings)) {   //新增和更新
                try {
                    newTechEaiHeaders = eaiHeaderUtil.genServiceDiscoveryModelDrivenEaiHeaders(serviceMappings,mappingModelInfos);
                }catch (Exception e){
                    final String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                    log.error("{} *** BM({}) *** get codes failed, cause:{}", CLASS_LOG_TAG,currentBMRole.getRole(),errorRootCauseMessage);
                }
            }

            // This is the shared map held by the tech-eaiheader bean. mergeTechType merges the new
            // headers into it, so later readers such as registryNacosService see the result.
            Map<String, List<DWEAIHeader>> targetTechEai = targetTechEaiData.getTechHeaders();
            RegTypeUtil.mergeTechType(targetTechEai,newTechEaiHeaders);
            String espTech = RegisterServiceTechTypeEnum.ESP.getTechType();
            // getOrDefault yields an empty list when no ESP headers exist, and the isNotEmpty
            // check then skips the update.
            List<DWEAIHeader> newEspEaiHeaders = targetTechEai.getOrDefault(espTech, new ArrayList<>());
            if (CollectionUtils.isNotEmpty(newEspEaiHeaders)) {
                try {
                    // A failure here is only logged, so startup continues without the ESP header
                    // update.
                    eaiHeaderUtil.addAndUpdateCommonsHeaders(newEspEaiHeaders);
                    log.info("{} *** BM *** {} updated eai header, size:{}", CLASS_LOG_TAG, espTech, newEspEaiHeaders.size());
                }catch (Exception e){
                    final String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                    log.error("{} *** BM *** {} updated eai header failed, cause:{}", CLASS_LOG_TAG, espTech, errorRootCauseMessage);
                }
            }
        }
        return newTechEaiHeaders;
    }

    // Created only when the listener type and the genEaiHeaders bean are both present and the role
    // is "bm". It reads the shared headers that genEaiHeaders merges into.
    @Bean(name = "modeldriven-bm-registry-nacos-service")
    @ConditionalOnBean(type = "com.drarenor.lcdp.modeldriven.customize.registry.BMAbstractRegistryApplicationListener" , name = "modeldriven-customize-genEaiHeaders")
    @ConditionalOnProperty(name = "lcdp.bm.role" , havingValue = "bm")
    public Object registryNacosService(@Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> targetTechEaiData,
                                       EaiHeaderUtil eaiHeaderUtil,
                                       NacosRegisterUtils nacosRegisterUtils){

        Map<String, List<DWEAIHeader>> targetTechEai = targetTechEaiData.getTechHeaders();

        String nacosTech = RegisterServiceTechTypeEnum.NACOS.getTechType();
        // When the NACOS entry exists, this is the shared list itself, so the additions below also
        // change targetTechEaiData. Otherwise it is a fresh list that only this bean holds.
        List<DWEAIHeader> nacosEaiHeaders = targetTechEai.getOrDefault(nacosTech, new ArrayList<>());
        try {
            if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
                //先更新库，再更新livingList
                eaiHeaderUtil.addAndUpdateCommonsHeaders(nacosEaiHeaders);
            }

            //注册双组服务
            final List<DWHeader> modelDrivenGroupHeaders = eaiHeaderUtil.getCommonsEaiHeaders();
            // Appends each commons header whose EAIServiceId is not already present. For example,
            // Nacos ids A,B and commons ids B,C give A,B,C for registration. Every element of the
            // commons list must be a DWEAIHeader, or the cast fails.
            modelDrivenGroupHeaders.stream().filter(
                    commonsEaiHeader -> nacosEaiHeaders.stream().noneMatch(
                            newNacosHeader -> ((DWEAIHeader)commonsEaiHeader).getEAIServiceId().equals(newNacosHeader.getEAIServiceId())))
                    .forEach(commonsEaiHeader -> nacosEaiHeaders.add((DWEAIHeader)commonsEaiHeader));

            log.info("{} nacos service start register, size:{}", CLASS_LOG_TAG , nacosEaiHeaders.size());
            // The merged list, holding both new Nacos headers and commons headers, is registered
            // in one call.
            nacosRegisterUtils.registerService(nacosEaiHeaders);
            log.info("{} nacos service registered finished", CLASS_LOG_TAG);

        }catch (Exception e) {
            // Any failure in updating, merging or registering is only logged; the bean is still
            // created.
            final String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
            log.error("{} nacos service register failed:{}", CLASS_LOG_TAG,errorRootCauseMessage);
        }
        // Returns the list as built so far, which after a failure may be only partly merged.
        return nacosEaiHeaders;
    }

    // A separate advisor that applies the injected app-info interceptor to five read and invoke
    // methods of IModelDrivenEAICrudService.
    @Bean(name = "dw-modeldriven-appinfo-advisor")
    public Advisor dwModelDrivenAppinfoAdvisor(BMAppInfoInterceptor dwBMAppInfoInterceptor) {
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        String serviceWithAppInfo =
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.getMetadata(..)) || "+
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.getModelSql(..)) || "+
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.getSqlReport(..)) || "+
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.invoke(..)) || "+
                "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.dataViewGet(..))";

        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // The expression is set before the pointcut is attached. None of these five methods is in
        // the CRUD advisor's expression, so the two pointcuts do not overlap.
        pointcut.setExpression(serviceWithAppInfo);

        advisor.setPointcut(pointcut);
        advisor.setAdvice(dwBMAppInfoInterceptor);

        log.info("{} bean:eai dw-modeldriven-appinfo-advisor created!", CLASS_LOG_TAG);
        return advisor;
    }
}
