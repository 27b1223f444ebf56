/*
 * Main auto-configuration for the model-driven module. It is active only when
 * ModelDrivenEnabledCondition passes and DWServiceCommonsProvider is on the classpath, and it is
 * ordered before the listed REST commons, EAI URL register and HTTP client auto-configurations. It
 * component-scans the module package and wires the module's core beans: version and feature
 * properties, the EAI CRUD interceptor and its advisor, the update-verify interceptor and advisor,
 * a primary service-commons provider, the EAI method repository built from that provider, EOC HTTP
 * settings and service, and database patching. Two beans also hand their values to static setters
 * so code outside the container can reach them.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.autoconfigure.DWEAIRestfulUrlRegisterAutoConfiguration;
import com.drarenor.app.autoconfigure.DWHttpClientAutoConfiguration;
import com.drarenor.app.autoconfigure.DWRestfulCommonsServiceAutoConfiguration;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.aop.DWEAICommonCrudInterceptor;
import com.drarenor.lcdp.modeldriven.aop.DWEAICrudInvocationListenerRegistry;
import com.drarenor.lcdp.modeldriven.aop.ModelDrivenChangeDataVerifyInterceptor;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledLoadBalanceCondition;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenTenantExtendEnabledCondition;
import com.drarenor.lcdp.modeldriven.config.db.ModelDrivenDaoProperties;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.database.ModelDrivenDatabasePatch;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.utils.EaiMethodRepoUtil;
import com.drarenor.lcdp.modeldriven.eai.utils.ModelDrivenESPUtil;
import com.drarenor.lcdp.modeldriven.environment.version.VersionSourceEnum;
import com.drarenor.lcdp.modeldriven.eoc.EocHttpRequester;
import com.drarenor.lcdp.modeldriven.eoc.EocProperties;
import com.drarenor.lcdp.modeldriven.eoc.ModelDrivenEocService;
import com.drarenor.lcdp.modeldriven.model.ModelDrivenEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDrivenEAIMappingService;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenCommonsServiceUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;

/**
 * AutoConfigurationExcludeFilter keeps classes registered as auto-configurations out of the scan,
 * so they are loaded only through auto-configuration.
 */
@Configuration
@Conditional(ModelDrivenEnabledCondition.class)
@ComponentScan(basePackages = {"com.drarenor.lcdp.modeldriven"},
    excludeFilters = @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class))
@ConditionalOnClass(value = DWServiceCommonsProvider.class)
@AutoConfigureBefore(value = {DWRestfulCommonsServiceAutoConfiguration.class,
    DWEAIRestfulUrlRegisterAutoConfiguration.class, DWHttpClientAutoConfiguration.class,})
public class ModelDrivenCommonsAutoConfiguration {

    private static final Logger _log = LoggerFactory.getLogger(ModelDrivenCommonsAutoConfiguration.class);

    // Evaluates to "[ModelDrivenCommonsAutoConfiguration]", the prefix of every log message in
    // this class.
    private static final String CLASS_LOG_TAG = StringUtils.join("[",ModelDrivenCommonsAutoConfiguration.class.getSimpleName(),"]");

    // SLF4J pattern: the first {} takes the class tag and the second takes the bean name; the
    // literal word "eai" is part of every message that uses it.
    private static final String BEAN_CREATED_LOG_TAG = "{} bean:eai {} created!";


    @Bean(name = "bmCodes")
    public Map<String, BMCode> getBMCodes(){
        // A single mutable HashMap shared as a singleton, so every component that injects bmCodes
        // sees the same map and its entries.
        return new HashMap();
    }

    @Bean(name = "dw-modeldriven-properties")
    public ModelDrivenProperties getModelDrivenProperties(Environment environment){
        // Builds the module properties and both returns them as the bean and passes the same
        // instance to the static ModelDrivenProperties setter.
        ModelDrivenProperties modelDrivenProperties = new ModelDrivenProperties();
        /*
         * 設定模型驅動當前版本號
         */
        final String MODELDRIVEN_CURRENT_VERSION_KEY = "lcdp.modeldriven.env.current.version";
        // The version is looked up in order: first the Implementation-Version from the jar
        // manifest of this package, then the lcdp.modeldriven.env.current.version property. For
        // example, running from an IDE without a manifest falls back to the property.
        String modelDrivenCurrentVersion = ModelDrivenCommonsAutoConfiguration.class.getPackage().getImplementationVersion();
        if (StringUtils.isBlank(modelDrivenCurrentVersion)) {
            modelDrivenCurrentVersion = environment.getProperty(MODELDRIVEN_CURRENT_VERSION_KEY);
            // If both sources are blank, only a warning is logged and currentSource is left unset.
            if (StringUtils.isBlank(modelDrivenCurrentVersion)) {
                _log.warn("{} modeldriven current version:can't get in jar and env, can set {} of application.properties in dev environment",
                    CLASS_LOG_TAG, MODELDRIVEN_CURRENT_VERSION_KEY);
            } else {
                modelDrivenProperties.setCurrentSource(VersionSourceEnum.PROPERTIES);
                _log.info("{} modeldriven current version:{} in application.properties", CLASS_LOG_TAG,
                    modelDrivenCurrentVersion);
            }
        } else {
            modelDrivenProperties.setCurrentSource(VersionSourceEnum.JAR);
            URL codeSourceLocation =
                ModelDrivenCommonsAutoConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
            if (codeSourceLocation != null) {
                // For a version taken from the jar, the file path of the code-source location is
                // recorded under the key "file" in the current map.
                modelDrivenProperties.getCurrentMap().put("file", codeSourceLocation.getFile());
            }
            _log.info("{} modeldriven current version:{} in jar", CLASS_LOG_TAG, modelDrivenCurrentVersion);
        }
        // Stored whichever source supplied the value, so currentVersion can be null or blank when
        // neither source supplied one.
        modelDrivenProperties.setCurrentVersion(modelDrivenCurrentVersion);
        /*
         *   是否啟用ESP註冊EAI
         */
        modelDrivenProperties.setEspEnabledRegistration(ModelDrivenESPUtil.enabledEAIAutoRegistration());
        /*
         * 是否啟用Nacos註冊EAI
         */
        modelDrivenProperties
            .setNacosEnabledRegistration(ModelDrivenEnabledLoadBalanceCondition.isEnabledLoadBalance());
        /*
         * 模型驅動應用是否啟用租戶擴充
         */
        modelDrivenProperties.setTenantExtendEnabled(ModelDrivenTenantExtendEnabledCondition.isEnabled());

        // The static setter receives the same object that is returned as the bean, so the static
        // copy and the injected bean are one instance.
        ModelDrivenProperties.setProperties(modelDrivenProperties);
        _log.trace(BEAN_CREATED_LOG_TAG,CLASS_LOG_TAG,"dw-modeldriven-properties");
        return modelDrivenProperties;
    }

    @Bean(name = "dw-modeldriven-service-commons-eai-registry")
    public DWEAICrudInvocationListenerRegistry getRegistry() {
        // The interceptor is exposed under its registry interface, and the advisor below casts it
        // back to DWEAICommonCrudInterceptor, so this bean must remain that concrete type.
        DWEAICommonCrudInterceptor interceptor = new DWEAICommonCrudInterceptor();
        _log.info(BEAN_CREATED_LOG_TAG,CLASS_LOG_TAG,"dw-modeldriven-service-commons-eai-registry");
        return interceptor;
    }

    @Bean(name = "dw-modeldriven-commons-eai-crud-advisor")
    @ConditionalOnBean(name = "dw-modeldriven-service-commons-eai-registry")
    @ConditionalOnMissingBean(name = "dw-modeldriven-commons-eai-crud-advisor")
    public Advisor dwEAICommonServiceAdvisor(@Qualifier(
        value = "dw-modeldriven-service-commons-eai-registry") DWEAICrudInvocationListenerRegistry registry) {
        // Created only when the registry bean exists and no advisor with this name is already
        // defined, so an application-defined advisor with the same name takes precedence.
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // Matches seven methods by name on IModelDrivenEAICrudService, with any arguments:
        // getList, get, put, putValid, putInvalid, delete and post. Methods with any other name
        // are not advised.
        pointcut.setExpression(
            "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.getList(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.get(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.put(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putValid(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putInvalid(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.delete(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.post(..)) ");
        // The cast depends on the registry bean being a DWEAICommonCrudInterceptor; any other
        // implementation throws ClassCastException while this advisor is being created.
        DWEAICommonCrudInterceptor dweaiCommonCrudInterceptor = (DWEAICommonCrudInterceptor) registry;
        advisor.setPointcut(pointcut);
        advisor.setAdvice(dweaiCommonCrudInterceptor);
        _log.info(BEAN_CREATED_LOG_TAG,CLASS_LOG_TAG,"dw-modeldriven-commons-eai-crud-advisor");
        return advisor;
    }

    @Bean(name = "dw-modeldriven-commons-eai-mapping-service")
    public ModelDrivenEAIMappingService eaiMappingService(@Qualifier("dw-dao") DWDao dwdao,
        @Qualifier("dw-modeldriven-db-patch") ModelDrivenDatabasePatch modelDrivenDatabasePatch) {
        // The database patch runs only when a DAO was injected. upgrade() runs synchronously while
        // this bean is created, before the mapping service is returned, so an exception from it
        // fails creation of this bean.
        if (null != dwdao) {
            // 有資料源,才進行版本號判斷，且進行數據調整
            modelDrivenDatabasePatch.upgrade();
        }
        ModelDrivenEAIMappingService eaiMappingService = new ModelDrivenEAIMappingService();
        _log.info(BEAN_CREATED_LOG_TAG,CLASS_LOG_TAG,"dw-modeldriven-commons-eai-mapping-service");
        return eaiMappingService;
    }

    @Bean(name = "dw-modeldriven-db-patch")
    public ModelDrivenDatabasePatch modelDrivenDatabasePatch(
        @Qualifier("dw-modeldriven-properties") ModelDrivenProperties modelDrivenProperties) {
        ModelDrivenDatabasePatch modelDrivenDatabasePatch = new ModelDrivenDatabasePatch();
        _log.info(BEAN_CREATED_LOG_TAG,CLASS_LOG_TAG,"dw-modeldriven-db-patch");
        return modelDrivenDatabasePatch;
    }

    /**
     * 模型驅動專用的服務提供器
     *
     * @return DWServiceCommonsProvider
     */
    @Primary
    @Bean(value = "dw-service-commons-provider")
    public DWServiceCommonsProvider getModelDrivenServiceCommonProvider(@Qualifier("modeldriven-bm-properties") BMProperties bmProperties) {

        /*
         * 取得模型驅動公共服務介面
         */
        Map<String, List<Class<?>>> commonsInterfaces = ModelDrivenCommonsServiceUtil.getCommonsServiceInterfaces();
        /*
         * 取得模型驅動公共服務實作
         */
        Map<String, List<DWServiceInfo>> commonsImplements = ModelDrivenCommonsServiceUtil.getCommonsServiceImplements();
        // Both maps come from static ModelDrivenCommonsServiceUtil helpers and are keyed by
        // strings. The eai repo bean below reads the "commons" entry of the interface map.
        // @Primary makes this provider win whenever a DWServiceCommonsProvider is injected by
        // type.
        return new DWServiceCommonsProvider(commonsInterfaces, commonsImplements);
    }

    @Bean(value = "dw-modeldriven-eoc-properties")
    public EocProperties getProperties(Environment environment) {
        // Each setting reads an environment key with a default; for example, an absent
        // eocSoTimeout gives a request socket timeout of 30000. Only eocUrl has no default and may
        // stay null. A non-numeric value for any numeric key makes parseInt or parseLong throw
        // NumberFormatException, which fails creation of this bean.
        EocProperties properties = new EocProperties();
        properties.setUrl(environment.getProperty("eocUrl"));
        properties.setContentType(
            environment.getProperty("eocContentType", "application/json; charset=UTF-8"));
        properties.setConnectionRequestTimeout(Integer.parseInt(environment.getProperty("eocHttpConnectionPoolRequestTimeout", "20000")));
        properties.setConnectionTimeout(Integer.parseInt(environment.getProperty("eocHttpConnectionTimeout", "60000")));
        properties.setRequestSocketTimeout(Integer.parseInt(environment.getProperty("eocSoTimeout", "30000")));
        properties.setEncode(environment.getProperty("eocEncode", "UTF-8"));
        properties.setConnectionMaxTotal(Integer.parseInt(environment.getProperty("eocHttpMaxConnections", "100")));
        properties.setKeepAliveTimeout(Long.parseLong(environment.getProperty("eocKeepAliveTimeout", "-1")));
        properties.setApiPathEmpInfo(environment.getProperty("eocUrlEmpInfo", "/api/eoc/v2/emp/info"));
        properties.setApiPathEmpDeptAll(environment.getProperty("eocUrlEmpDeptAll", "/api/eoc/v2/emp/direct/dept/all"));
        // The settings are also handed to the static EocHttpRequester setter, so that class
        // receives them when this bean is created rather than through injection.
        EocHttpRequester.setProperties(properties);
        _log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "dw-modeldriven-eoc-properties");
        return properties;
    }


    @Bean(value = "dw-modeldriven-eocService")
    public ModelDrivenEocService getModelDrivenEocService(@Qualifier("dw-modeldriven-eoc-properties") EocProperties eocProperties){
        ModelDrivenEocService modelDrivenEocService = new ModelDrivenEocService();
        _log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "dw-modeldriven-eocService");
        return modelDrivenEocService;
    }

    /**
     * eai consumer header builder
     *
     * 呼叫 EAI 公有服務所需 Header
     *
     * @param modelDrivenEaiMethodRepo EAI 方法庫
     * @return 模型驅動 EAI 標準 Crud 呼叫所需資訊
     */
    @Bean("dw-modeldriven-crud-eai-builder")
    public ModelStandardEaiHeaderBuilder modelStandardEaiHeaderBuilder(
        @Qualifier("dw-modeldriven-eai-repo") final ModelDrivenEaiMethodRepository modelDrivenEaiMethodRepo
    ) {
        return new ModelStandardEaiHeaderBuilder();
    }



    /**
     * std crud update verify interceptor
     *
     * 標準 EAI crud 服務的更新服務驗證攔截器
     *
     * @return 模型驅動標準EAI更新服務驗證攔截器
     */
    @Bean("lcdp-modeldriven-std-crud-update-verify-interceptor")
    public ModelDrivenChangeDataVerifyInterceptor modelDrivenChangeDataVerifyInterceptor() {
        ModelDrivenChangeDataVerifyInterceptor interceptor = new ModelDrivenChangeDataVerifyInterceptor();
        _log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "lcdp-modeldriven-std-crud-update-verify-interceptor");
        return interceptor;
    }



    /**
     * std crud update verify advisor
     *
     * 標準 EAI crud 服務 put、putValid、putInvalid、delete 的更新服務驗證切面
     *
     * @param updateTypeServiceVerifyInterceptor 標準EAI更新服務驗證攔截器
     * @return 標準EAI更新服務驗證攔截器切面設定類
     */
    @Bean("lcdp-modeldriven-std-crud-update-verify-advisor")
    @ConditionalOnBean(name = "lcdp-modeldriven-std-crud-update-verify-interceptor")
    @ConditionalOnMissingBean(name = "lcdp-modeldriven-std-crud-update-verify-advisor")
    public Advisor modeldrivenStdUpdateVerifyAdvisor(
        @Qualifier(value = "lcdp-modeldriven-std-crud-update-verify-interceptor")
        ModelDrivenChangeDataVerifyInterceptor updateTypeServiceVerifyInterceptor
    ){
        // Created only when the verify interceptor bean exists and no advisor with this name is
        // already defined.
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // Covers only put, putValid, putInvalid and delete, so get, getList and post are not
        // verified. These four methods are also matched by the CRUD advisor above, so both advices
        // apply to them.
        pointcut.setExpression(
            "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.put(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putValid(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.putInvalid(..)) " + "|| "
                + "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.delete(..)) ");

        advisor.setPointcut(pointcut);
        advisor.setAdvice(updateTypeServiceVerifyInterceptor);
        _log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "lcdp-modeldriven-std-crud-update-verify-advisor");
        return advisor;
    }

    @Bean(name="modeldrivenDaoProperties")
    public ModelDrivenDaoProperties modelDrivenDaoProperties(){
        _log.info("{} bean:{} created!",CLASS_LOG_TAG,"modeldrivenDaoProperties");
        ModelDrivenDaoProperties modelDrivenDaoProperties = new ModelDrivenDaoProperties();
        return modelDrivenDaoProperties;
    }

    /**
     * eai repo
     *
     * 系統公共 EAI 標準 CRUD 服務分析後的方法庫
     *
     * @param serviceCommonsProvider 系統服務公共提供器
     * @return 模型驅動 EAI 方法庫
     */
    @Bean("dw-modeldriven-eai-repo")
    public ModelDrivenEaiMethodRepository getModelDrivenEaiMethodRepository(
        @Qualifier("dw-service-commons-provider") final DWServiceCommonsProvider serviceCommonsProvider
    ) {
        // The provider must hold a "commons" interface list; if that key is missing, get returns
        // null and stream() throws NullPointerException while this bean is created.
        Map<String, List<Class<?>>> commonsInterfaces = serviceCommonsProvider.getInterfaceServices();
        List<Class<?>> interfList = commonsInterfaces.get("commons");
        // An exact type-name comparison keeps the first matching interface. If none matches, an
        // empty Optional is passed to EaiMethodRepoUtil.getMethodRepo.
        Optional<Class<?>> eaiClazz = interfList.stream()
            .filter(p -> p.getTypeName().equals("com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService")).findFirst();
        ModelDrivenEaiMethodRepository mdEaiMethodRepo = EaiMethodRepoUtil.getMethodRepo(eaiClazz);
        _log.debug("{} bean:{} created!", CLASS_LOG_TAG, "dw-modeldriven-eai-repo");
        return mdEaiMethodRepo;
    }

    /**
     * tech eai data
     *
     * 注册一个 TechEaiData bean，内含 dw DWEAIHeader
     *
     * @return TechEAIData
     */
    @Bean("modeldriven-tech-eaiheader")
    public TechEaiData<DWEAIHeader> techEaiData() {
        // An empty TechEaiData typed to DWEAIHeader, registered as modeldriven-tech-eaiheader so
        // it can be injected by name.
        return new TechEaiData<>();
    }

}
