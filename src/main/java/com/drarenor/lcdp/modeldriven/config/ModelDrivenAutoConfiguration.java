/*
 * Spring configuration for the model-driven services. It supplies a default EAI interceptor when
 * none is defined and wraps IEAIModelDrivenCrudService methods with it through an advisor. It also
 * registers a mapping service and a provider of the commons interfaces and implementations.
 * eaiMappingProvider depends on both: it loads service-mapping rows and pairs each row's exposed
 * id prefix with the EAIService-annotated methods of IModelDrivenEAICrudService to build EAI
 * headers. It then adds the headers already registered in the repository.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.lcdp.modeldriven.aop.DWDefaultEAICommonServiceInterceptor;
import com.drarenor.lcdp.modeldriven.aop.DWEAICommonServiceInterceptor;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMappingProvider;
import com.drarenor.lcdp.modeldriven.service.DWEAIMappingService;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenCommonsServiceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Primary;

/**
 * Active only when DWServiceCommonsProvider is on the classpath and dap.service.commons.enabled is
 * true or absent. The scan excludes auto-configuration classes so they are not registered twice.
 */
@Primary
@Configuration
@ComponentScan(basePackages="com.drarenor.lcdp",
    excludeFilters = @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class))
@ConditionalOnClass(DWServiceCommonsProvider.class)
@ConditionalOnProperty(prefix = "dap.service.commons.",name = "enabled",havingValue = "true", matchIfMissing = true)
public class ModelDrivenAutoConfiguration {
    private static final Log _logger = LogFactory.getLog(ModelDrivenAutoConfiguration.class);
        @Autowired
        private DWEAIHeaderRepository eaiHeaderRepository;
        @Autowired
        private DWHttpClient httpClient;

        /**
         * Registered only when no other DWEAICommonServiceInterceptor bean exists, so an
         * application bean of that type replaces this default.
         */
        @Bean("dw-service-commons-eai-interceptor")
        @ConditionalOnMissingBean(DWEAICommonServiceInterceptor.class)
        public DWEAICommonServiceInterceptor dwEAICommonServiceInterceptor() {
            return new DWDefaultEAICommonServiceInterceptor();
        }

        /**
         * Built only if some DWEAICommonServiceInterceptor bean is present, which is either the
         * default above or one the application supplies.
         */
        @Bean
        @ConditionalOnBean(DWEAICommonServiceInterceptor.class)
        public Advisor dwEAICommonServiceAdvisor(DWEAICommonServiceInterceptor dwEAICommonServiceInterceptor) {
            final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();

            // Matches executions of any method declared on IEAIModelDrivenCrudService, with any
            // return type and arguments, so every CRUD call through a proxied bean passes through
            // the interceptor.
            pointcut.setExpression("execution(* com.drarenor.lcdp.modeldriven.service.IEAIModelDrivenCrudService.*(..))");
            final DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
            advisor.setPointcut(pointcut);
            advisor.setAdvice(dwEAICommonServiceInterceptor);

            _logger.info(advisor.toString());
            return advisor;
        }

        /**
         * Marked primary so that injection by type picks this bean over any other
         * DWEAIMappingService; eaiMappingProvider also asks for it by name.
         */
        @Primary
        @Bean(name="dw-service-commons-eai-mapping-service2")
        public DWEAIMappingService eaiMappingService(@Qualifier("dw-dao") DWDao dwdao){
            DWEAIMappingService eaiMappingService = new DWEAIMappingService();
            return eaiMappingService;
        }

        /**
         * 創建提供modeldriven所实现的Services信息，在其他模块使用
         *
         * @return 返回modeldriven信息的Provider
         */
        @Bean("dw-modeldriven-service-commons-provider")
        @ConditionalOnMissingBean(name="dw-modeldriven-service-commons-provider")
        public ModelDrivenServiceCommonsProvider modelDrivenServiceCommonsProvider() {
            // Both maps come from static utility calls, so the provider is filled once, when the
            // bean is created.
            final Map<String, List<Class<?>>> commonsInterfaces = ModelDrivenCommonsServiceUtil.getCommonsServiceInterfaces();
            final Map<String, List<DWServiceInfo>> commonImplements = ModelDrivenCommonsServiceUtil.getCommonsServiceImplements();
            return new ModelDrivenServiceCommonsProvider(commonsInterfaces, commonImplements);
        }


        /**
         * Create the bean named 'dw-service-commons-eai-mapping-provider'.
         *
         * @return DWServiceMappingProvider
         */
        @Bean(name = "dw-service-commons-eai-mapping-provider")

        public DWServiceMappingProvider eaiMappingProvider(@Qualifier("dw-service-commons-eai-mapping-service2") DWEAIMappingService eaiMappingService,
                                                           DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser,
                                                           ModelDrivenServiceCommonsProvider modelDrivenServiceCommonsProvider,
                                                           @Qualifier("DWEAIHeaderRepository") DWEAIHeaderRepository dwEAIHeaderRepository){
            // Tenant filtering is switched off here, so the mapping query is not limited to a
            // tenant.
            DWDataSetOperationOption options = new DWDataSetOperationOption();
            options.setTenantEnabled(false);

            DWQueryInfo queryInfo = new DWQueryInfo();

            // getEAIList is cast through a raw List, so its elements are treated as
            // DWServiceMapping without a check; a different element type only fails when the loop
            // reads an item.
            List<DWServiceMapping> serviceMapping = (List) eaiMappingService.getEAIList(queryInfo, options);
            _logger.info("serviceMapping: dw_service_mapping count: " + serviceMapping.size());

            DWServiceMappingProvider eaiMappingProvider = new DWServiceMappingProvider();
            final Map<String, List<Class<?>>> commonsInterfaces = modelDrivenServiceCommonsProvider.getInterfaceServices();
            // The interface map must hold a "commons" entry; if that key is missing, interfList is
            // null and the stream call throws.
            final List<Class<?>> interfList = commonsInterfaces.get("commons");
            // Finds the interface by its fully qualified name; if it is absent, every
            // eaiClazz.get() below throws NoSuchElementException once at least one mapping row
            // exists.
            Optional<Class<?>> eaiClazz = interfList.stream()
                    .filter(p -> p.getTypeName().equals("com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService"))
                    .findFirst();
            List<DWEAIHeader> headers = new ArrayList<>();

            List<String> dapStandardEaiPostFixNames = ModelDrivenConstants.EAI_POSTFIX_NAMES;

           // Each mapping row is crossed with every annotated method and every standard postfix,
           // so the headers grow as rows × matching method/postfix pairs.
           for (DWServiceMapping eaiService : serviceMapping) {
                _logger.debug("serviceMapping: eaiService:" + eaiService.toString());
                _logger.debug("serviceMapping: process table_name:" + eaiService.getTableName() + " expose_ea_id(prefix):" + eaiService.getExposeEaiId());

                // getMethod
                for (Method method : eaiClazz.get().getMethods()) {

                    // get method annotation
                    if (!method.isAnnotationPresent(EAIService.class)) {
                        // Methods without @EAIService define no EAI id and produce no header.
                        continue;
                    }

                    // eai method information
                    EAIService realEaiService = method.getAnnotation(EAIService.class);
                    String realEAIServiceId = realEaiService.id();
                    String userExposePrefixEaiId = eaiService.getExposeEaiId();

                    // iterate default eai service defintions
                    for (String postFix : dapStandardEaiPostFixNames) {

                        // Every postfix the id ends with adds its own header, so one method can
                        // yield several headers if more than one postfix matches.
                        if(realEAIServiceId.endsWith(postFix)){
                            // get real eai function postfix
                            String postFixToken[] = postFix.split("\\.");

                            // Only the third dot-separated part of the postfix is kept, so
                            // postfixes need at least three parts. For example, postfix
                            // "a.b.create" with expose prefix "sales.order" gives id
                            // "sales.order.create" in group "commons", bound to the interface
                            // class.
                            DWEAIHeader headerV = new DWEAIHeader(
                                    "commons" ,
                                    String.join(".", userExposePrefixEaiId, postFixToken[2]),
                                    eaiClazz.get());

                            headers.add(headerV);

                            _logger.debug("serviceMapping: add headerV expose_eai_id:" + headerV.getEAIServiceId());
                        }
                    }



                }
            }

            // append the headers already registered in the repository
            List<DWHeader> oldDWEAIHeaders = dwEAIHeaderRepository.getHeaders("commons");

            // Only entries that are DWEAIHeader instances are copied; other DWHeader kinds in the
            // "commons" group are skipped.
            for(DWHeader tempHeader : oldDWEAIHeaders){
                if(tempHeader instanceof DWEAIHeader){
                    headers.add((DWEAIHeader)tempHeader);
                }
            }

            // The provider is returned just as the constructor created it, with no setter called
            // on it in this method.
            return eaiMappingProvider;
        }
}
