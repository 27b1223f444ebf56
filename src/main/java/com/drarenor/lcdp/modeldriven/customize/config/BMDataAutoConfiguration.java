/*
 * Spring configuration for the BM data ("bmd") role that collects CRUD interface classes and
 * implementation service info from BMProperties, then scans those interfaces for
 * EAIService-annotated methods whose ids end with a known postfix to fill an EAI method
 * repository. For role "bmd" it fetches service codes through BMDataEAICrudService and turns them
 * into EAI headers. It hands those headers to the shared tech header map of the
 * "modeldriven-tech-eaiheader" bean, then pushes ESP headers (plus Nacos headers when enabled)
 * into the in-memory header repository. The @DependsOn chain fixes the order: tech-eaiheader,
 * genEaiHeaders, bmd-updateEaiRepo, then the registry listener when load balancing is on; with
 * load balancing off, the Nacos-only bean runs after genEaiHeaders instead. An advisor is also
 * registered that wraps seven CRUD methods with the digi-service-name interceptor.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenDisabledLoadBalanceCondition;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledLoadBalanceCondition;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.aop.BMCRUDDigiServiceNameInterceptor;
import com.drarenor.lcdp.modeldriven.customize.config.condition.BMDataRoleCondition;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.eai.BMDataEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.customize.model.BMDataCRUDServiceRepository;
import com.drarenor.lcdp.modeldriven.customize.model.BMDataEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.registry.BMAbstractRegistryApplicationListener;
import com.drarenor.lcdp.modeldriven.customize.registry.BMDataLayerRegistryApplicationListener;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMDataEAICrudService;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.utils.EaiMethodRepoUtil;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDrivenEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.service.RegTypeUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * Loads only when both the model-driven and BM data role conditions match and the
 * CustomizeAutoConfiguration bean exists, and is processed after it, so beans from that
 * configuration (such as the BMProperties bean) can be injected here.
 */
@Configuration
@Conditional({ModelDrivenEnabledCondition.class, BMDataRoleCondition.class})
@ConditionalOnBean(CustomizeAutoConfiguration.class)
@AutoConfigureAfter(CustomizeAutoConfiguration.class)
@Slf4j
public class BMDataAutoConfiguration {

    // Log prefix built from the simple class name, giving "[BMDataAutoConfiguration]".
    private static final String CLASS_LOG_TAG = "[" + BMDataAutoConfiguration.class.getSimpleName() + "]";

    /**
     * Gets bmd service repository.
     * 获取BMD的CRUD服务的业务服务
     *
     * @param serviceCommonsProvider the service commons provider
     * @param bmProperties           the bm properties
     * @return the bmd service repository
     */
    @Bean(name = "lcdp-bmd-eai-crud-service-repo")
    public BMDataCRUDServiceRepository getBMDataEaiServiceRepo(
            @Qualifier("dw-service-commons-provider") DWServiceCommonsProvider serviceCommonsProvider,
            @Qualifier("modeldriven-bm-properties") BMProperties bmProperties) {

        // The repository starts empty, so if BMProperties supplies empty maps the bean exists but
        // holds no interfaces or implementations.
        BMDataCRUDServiceRepository bmdServiceRepository = new BMDataCRUDServiceRepository();

        // Map keyed by CRUD type, each value being the interface class whose methods are scanned
        // later by bmdEaiMethodRepository.
        Map<String, Class<?>> bmdInterfaceServices = bmProperties.getBmdCrudInterfaceService();

        for (Map.Entry<String, Class<?>> entry : bmdInterfaceServices.entrySet()) {
            String crudType = entry.getKey();
            // Looking up by key returns the same value as entry.getValue(), so each interface is
            // registered under its own CRUD type.
            bmdServiceRepository.addInterf(crudType, bmdInterfaceServices.get(crudType));
        }

        // Implementation service info keyed by the same kind of CRUD type key, copied into the
        // repository one entry per key.
        Map<String, DWServiceInfo> bmdImplementServices = bmProperties.getBmdCrudImplementService();

        for (Map.Entry<String, DWServiceInfo> entry : bmdImplementServices.entrySet()) {
            String crudType = entry.getKey();
            bmdServiceRepository.addImplet(crudType, bmdImplementServices.get(crudType));
        }

        log.info("{} bean:{} created!", CLASS_LOG_TAG, "lcdp-bmd-eai-crud-service-repo");

        return bmdServiceRepository;
    }

    /**
     * Bmd eai method repository bmd eai method repository.
     *
     * @param serviceCommonsProvider          the service commons provider
     * @param bmdCRUDServiceRepository        the bmd crud service repository
     * @param modelDrivenEaiMethodRepository  the model driven eai method repository
     * @return the bmd eai method repository
     */
    @Bean(name = "lcdp-bmd-eai-method-repo")
    public BMDataEaiMethodRepository bmdEaiMethodRepository(
            @Qualifier("dw-service-commons-provider") DWServiceCommonsProvider serviceCommonsProvider,
            @Qualifier("lcdp-bmd-eai-crud-service-repo") BMDataCRUDServiceRepository bmdCRUDServiceRepository,
            @Qualifier("dw-modeldriven-eai-repo") ModelDrivenEaiMethodRepository modelDrivenEaiMethodRepository) {

        // Only methods whose EAI id ends with one of these postfixes become repository entries.
        List<String> bmStandardEaiPostFixNames = BMConstants.BMD_METHOD_POSTFIX;
        //get methods in BmdCrudEaiClazzes
        List<Method> bmdCrudEaiClazzMethods = new ArrayList<>();
        // Reads back the interfaces registered by getBMDataEaiServiceRepo, which is injected here
        // by qualifier and therefore built first.
        Map<String, Class<?>> interfs = bmdCRUDServiceRepository.getInterfs();
        for (Map.Entry<String, Class<?>> entry : interfs.entrySet()) {
            String crudType = entry.getKey();
            Class<?> bmdEaiClazz = interfs.get(crudType);
            // getMethods returns public methods, including those inherited from superinterfaces,
            // so annotated methods declared in a parent interface are picked up too.
            Method[] methods = bmdEaiClazz.getMethods();
            List<Method> tempMethods = Arrays.stream(methods).collect(Collectors.toList());
            bmdCrudEaiClazzMethods.addAll(tempMethods);
        }

        BMDataEaiMethodRepository bmDataEaiMethodRepo = new BMDataEaiMethodRepository();

        //get eaiIds in BmdCrudEaiClazzes with operation postfix name
        for (Method method : bmdCrudEaiClazzMethods) {
            // Methods without the EAIService annotation are skipped; the annotation id is the key
            // for the repository.
            if (method.isAnnotationPresent(com.drarenor.app.service.eai.EAIService.class)) {
                EAIService methodAnnotation = method.getAnnotation(com.drarenor.app.service.eai.EAIService.class);
                String methodAnnotEaiId = methodAnnotation.id();

                // Each postfix is tested without breaking out, so an id ending in two listed
                // postfixes reaches add twice under the same eaiId.
                for (String postFix : bmStandardEaiPostFixNames) {
                    if (methodAnnotEaiId.endsWith(postFix)) {
                        // The matched postfix is converted by EaiMethodRepoUtil into the service
                        // postfix stored in the DTO together with the method and its id.
                        String eaiServicePostfix = EaiMethodRepoUtil.generatePostfixOfEaiServiceId(postFix);
                        ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = EaiMethodRepoUtil.genModelDrivenEaiMethodDTO(method, methodAnnotEaiId, eaiServicePostfix);
                        bmDataEaiMethodRepo.add(methodAnnotEaiId, modelDrivenEaiMethodDTO);
                        log.debug("{} serviceMapping: eaiMethodRepo add eaiId({}), eaiServicePostfix({})", CLASS_LOG_TAG, methodAnnotEaiId, eaiServicePostfix);
                    }
                }
            }
        }
        // Reuses the list-get method setting of the general model-driven repository so BMD lookups
        // follow the same list-get behaviour.
        bmDataEaiMethodRepo.setListGetMethod(modelDrivenEaiMethodRepository.getListGetMethod());

        log.info("{} bean:{} created!", CLASS_LOG_TAG, "lcdp-bmd-eai-method-repo");

        return bmDataEaiMethodRepo;
    }

    /**
     * Bmd eai standard header builder eai header builder.
     *
     * @param modelStandardEAIHeaderBuilder the model standard eai header builder
     * @param bmdEaiMethodRepository        the bmd eai method repository
     * @return the eai header builder
     */
    @Bean(name = "modeldriven-customize-crud-eai-builder")
    @ConditionalOnProperty(name = "lcdp.bm.role", havingValue = "bmd")
    public EaiHeaderBuilder bmdEaiHeaderBuilder(
            @Qualifier("dw-modeldriven-crud-eai-builder") ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder,
            @Qualifier("lcdp-bmd-eai-method-repo") BMDataEaiMethodRepository bmdEaiMethodRepository) {
        // Registered under the customize CRUD builder name and created only when lcdp.bm.role
        // equals "bmd".
        return new BMDataEaiHeaderBuilder();
    }

    /**
     * 根据BMD的code生成eaiHeader,并合并到target注册的业务数据服务数据中
     *
     * @param targetTechEaiData    the target tech eai data   target注册的业务数据服务数据
     * @param bmDataEAICrudService the bm data eai crud service
     * @param eaiHeaderUtil        the eai header util
     * @return new tech headers  EAI的数据
     */
    @SuppressWarnings("unchecked")
    @Bean(name = "modeldriven-customize-genEaiHeaders")
    @DependsOn("modeldriven-tech-eaiheader")
    @ConditionalOnProperty(name = "lcdp.bm.role", havingValue = "bmd")
    public Object autoGenBMDataEaiHeaders(
            @Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> targetTechEaiData,
            BMDataEAICrudService bmDataEAICrudService,
            EaiHeaderUtil eaiHeaderUtil) {

        // Starts empty, so if fetching codes fails or returns no mappings, an empty map is merged
        // and returned as the bean value.
        Map<String, List<DWEAIHeader>> newTechEaiHeaders = new HashMap<>();

        //included BMD-CRUD service
        try {
            // Both arguments are passed as null; a result that is not a DWEAIResult throws
            // ClassCastException, which the catch below turns into a log entry.
            DWEAIResult serviceResult = (DWEAIResult) bmDataEAICrudService.getBMDCode(null, null);
            // A missing "serviceMapping" or "mappingModelInfos" key yields an empty list instead
            // of null.
            List<DWServiceMapping> serviceMappings = (List<DWServiceMapping>) serviceResult.getParameter().getOrDefault("serviceMapping", new ArrayList<>());
            List<MappingModelInfo> mappingModelInfos = (List<MappingModelInfo>) serviceResult.getParameter().getOrDefault("mappingModelInfos", new ArrayList<>());

            // The code list is built only when debug logging is on, so the stream and collect cost
            // nothing otherwise.
            if (log.isDebugEnabled()) {
                BMRole currentBMRole = BMProperties.getProperties().getRole();
                List<String> serviceModelCodes = serviceMappings.stream().map(DWServiceMapping::getCode).collect(Collectors.toList());
                log.debug("{} *** BM({}) *** get codes(total:{}) successfully(from bmd target prod):{}", CLASS_LOG_TAG, currentBMRole.getRole(), serviceModelCodes.size(), serviceModelCodes);
            }
            // Header generation runs only with at least one mapping; otherwise newTechEaiHeaders
            // stays empty.
            if (CollectionUtils.isNotEmpty(serviceMappings)) {
                newTechEaiHeaders = eaiHeaderUtil.genServiceDiscoveryModelDrivenEaiHeaders(serviceMappings, mappingModelInfos);
            }
        } catch (Exception e) {
            // Every exception is caught and reduced to its root-cause message, so a failed code
            // fetch does not stop context startup and the merge below still runs.
            String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
            log.error("{} >>> get codes failed, cause:{}", CLASS_LOG_TAG, errorRootCauseMessage);
        }
        // This is the header map of the shared tech-eaiheader bean, which
        // updateBMDataLayerEaiRepository reads again because it depends on this bean.
        Map<String, List<DWEAIHeader>> targetTechEai = targetTechEaiData.getTechHeaders();
        // Merging happens after the try block, so it runs whether or not code fetching succeeded.
        RegTypeUtil.mergeTechType(targetTechEai, newTechEaiHeaders);

        log.info("{} bean: {} created!", CLASS_LOG_TAG, "modeldriven-customize-genEaiHeaders");

        return newTechEaiHeaders;
    }

    /**
     * Update bm data layer eai repository.
     * 将esp(及开启时nacos)的eaiHeader更新到eaiHeader repo中
     *
     * @param targetTechEaiData the target tech eai data   target注册的业务数据服务数据
     * @param eaiHeaderUtil     the eai header util
     * @return the list
     */
    @SuppressWarnings("unchecked")
    @Bean(name = "modeldriven-customize-bmd-updateEaiRepo")
    @DependsOn("modeldriven-customize-genEaiHeaders")
    @ConditionalOnProperty(name = "lcdp.bm.role", havingValue = "bmd")
    public Object updateBMDataLayerEaiRepository(
            @Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> targetTechEaiData,
            EaiHeaderUtil eaiHeaderUtil) {
        // The same shared tech header map used by autoGenBMDataEaiHeaders, read only after that
        // bean has run because of the DependsOn.
        Map<String, List<DWEAIHeader>> targetTechEai = targetTechEaiData.getTechHeaders();


        String espTech = RegisterServiceTechTypeEnum.ESP.getTechType();
        // When the ESP key exists this is the list stored in the shared map, so the Nacos addAll
        // below appends into that map's ESP list; when absent it is a fresh, detached list.
        List<DWEAIHeader> newEspEaiHeaders = targetTechEai.getOrDefault(espTech, new ArrayList<>());

        //开启BmdRegistryNacosToEsp时，nacos的eaiHeader也加入esp的eaiHeader中
        boolean isBmdRegistryNacosToEsp = BMProperties.getProperties().isBmdRegistryNacosToEsp();
        log.debug("{}[updateBMDataLayerEaiRepository] BmdRegistryNacosToEsp={}", CLASS_LOG_TAG, isBmdRegistryNacosToEsp);
        // With the flag on, Nacos headers are treated as ESP headers, e.g. 3 ESP plus 2 Nacos
        // headers means 5 headers are sent to the repository update.
        if (isBmdRegistryNacosToEsp) {
            //update Repo by esp & nacos eaiHeaders
            String nacosTech = RegisterServiceTechTypeEnum.NACOS.getTechType();
            List<DWEAIHeader> nacosEaiHeaders = targetTechEai.getOrDefault(nacosTech, new ArrayList<>());
            // Nacos headers are appended only when there is at least one; otherwise only the debug
            // log runs.
            if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
                try {
                    newEspEaiHeaders.addAll(nacosEaiHeaders);
                    log.info("{} *** BMD *** nacos updated espEaiHeaders, size:{} when BmdRegistryNacosToEsp={})", CLASS_LOG_TAG, nacosEaiHeaders.size(), isBmdRegistryNacosToEsp);
                } catch (Exception e) {
                    // A failure while appending is logged with its root cause and the ESP headers
                    // gathered so far are still used below.
                    String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                    log.error("{} *** BMD *** nacos updated espEaiHeaders failed:{}  when BmdRegistryNacosToEsp={}", CLASS_LOG_TAG, errorRootCauseMessage, isBmdRegistryNacosToEsp);
                }
            } else {
                log.debug("{} *** BMD *** ignored nacos espEaiHeaders, size:{} when BmdRegistryNacosToEsp={})", CLASS_LOG_TAG, nacosEaiHeaders.size(), isBmdRegistryNacosToEsp);
            }
        }

        //update eaiHeader repo in memory
        if (CollectionUtils.isNotEmpty(newEspEaiHeaders)) {
            // The repository update runs only for a non-empty list; an error is logged and the
            // bean is still created.
            try {
                eaiHeaderUtil.addAndUpdateCommonsHeaders(newEspEaiHeaders);

                log.info("{} *** BMD *** {} updated eai header, size:{}", CLASS_LOG_TAG, espTech, newEspEaiHeaders.size());
            } catch (Exception e) {
                String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                log.error("{} *** BMD *** {} updated eai header failed, cause:{}", CLASS_LOG_TAG, espTech, errorRootCauseMessage);
            }
        }

        log.info("{} bean: {} created!", CLASS_LOG_TAG, "modeldriven-customize-bmd-updateEaiRepo");

        // The returned list is the bean value, holding the ESP headers plus any appended Nacos
        // headers.
        return newEspEaiHeaders;
    }

    /**
     * Build bm nacos registion application listener
     *
     * @return the bm data layer registry application listener
     */
    @Bean
    @DependsOn("modeldriven-customize-bmd-updateEaiRepo")
    @Conditional(ModelDrivenEnabledLoadBalanceCondition.class)
    @ConditionalOnProperty(name = "lcdp.bm.role", havingValue = "bmd")
    public BMAbstractRegistryApplicationListener<ApplicationEvent> buildBMNacosRegistionApplicationListener() {
        // Created only with load balancing enabled and role "bmd", and only after the ESP
        // repository update bean, so the listener starts once the header repository is filled.
        return new BMDataLayerRegistryApplicationListener();
    }


    //when load balance is disabled, only adds the nacos eaiHeaders to the eaiHeader repo
    @Bean(name = "modeldriven-customize-bmd-nacos-addRepo")
    @Conditional(ModelDrivenDisabledLoadBalanceCondition.class)
    @DependsOn("modeldriven-customize-genEaiHeaders")
    public Object updateBMDataNacosEaiServiceToRepoOnly(
            @Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> targetTechEaiData,
            EaiHeaderUtil eaiHeaderUtil) {
        // Reads the shared tech header map after autoGenBMDataEaiHeaders has run, as required by
        // the DependsOn.
        Map<String, List<DWEAIHeader>> targetTechEai = targetTechEaiData.getTechHeaders();
        String nacosTech = RegisterServiceTechTypeEnum.NACOS.getTechType();
        // Only the Nacos headers are taken here; ESP headers are not added by this bean.
        List<DWEAIHeader> nacosEaiHeaders = targetTechEai.getOrDefault(nacosTech, new ArrayList<>());
        if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
            try {
                // Nacos headers go straight into the header repository; a failure is logged with
                // its root cause and startup continues.
                eaiHeaderUtil.addAndUpdateCommonsHeaders(nacosEaiHeaders);
                log.info("{} *** BMD *** {} disabled, updated eaiHeader repo, size:{}", CLASS_LOG_TAG, nacosTech, nacosEaiHeaders.size());
            } catch (Exception e) {
                String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
                log.error("{} *** BMD *** {} disabled, update eaiHeader repo failed:{}", CLASS_LOG_TAG, nacosTech, errorRootCauseMessage);
            }
        }

        // Logged at warn level, making it visible that the load-balance-disabled path was taken.
        log.warn("{} bean: modeldriven-customize-bmd-nacos-addRepo created!", CLASS_LOG_TAG);

        // The Nacos header list, possibly empty, is returned as the bean value.
        return nacosEaiHeaders;
    }


    /**
     * Dw modeldriven crud digiservicename advisor advisor.
     * 对IModelDrivenEAICrudService的CRUD方法添加Advisor
     *
     * @param dwDigiServiceNameInterceptor the dw digi service name interceptor
     * @return the advisor
     */
    @Bean(name = "dw-modeldriven-crud-digiservicename-advisor")
    public Advisor dwModelDrivenCRUDEaiIdAdvisor(BMCRUDDigiServiceNameInterceptor dwDigiServiceNameInterceptor) {
        // The advisor pairs the pointcut below with the injected interceptor so it wraps the
        // listed CRUD calls.
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        // Matches any return type and any arguments for getList, get, put, putValid, putInvalid,
        // delete and post declared on IModelDrivenEAICrudService; other methods of that interface
        // are not intercepted.
        String crudService = "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.getList(..)) "
                + "|| execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.get(..)) "
                + "|| execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.put(..)) "
                + "|| execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putValid(..)) "
                + "|| execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putInvalid(..)) "
                + "|| execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.delete(..)) "
                + "|| execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.post(..)) ";
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // The expression is only stored here; the pointcut parses it when first used to match
        // methods.
        pointcut.setExpression(crudService);
        advisor.setPointcut(pointcut);
        // The interceptor is invoked around every call that matches the pointcut.
        advisor.setAdvice(dwDigiServiceNameInterceptor);
        log.info("{} bean:eai dw-modeldriven-crud-digiservicename-advisor created!", CLASS_LOG_TAG);
        return advisor;
    }
}
