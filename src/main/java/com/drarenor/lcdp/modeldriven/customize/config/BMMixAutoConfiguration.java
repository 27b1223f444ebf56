/*
 * Registers the beans needed when the BM role is mix. It applies only when BMMixRoleCondition and
 * the model-driven condition both match, and only once the CustomizeAutoConfiguration bean exists.
 * It imports the BM and BMData configurations and adds one header builder for each of them, plus a
 * mix builder marked primary. A registry listener is added when load balancing is enabled. A last
 * bean turns the BMD code returned by BMDataEAICrudService into EAI headers grouped by product,
 * using EaiHeaderByProdUtil.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledLoadBalanceCondition;
import com.drarenor.lcdp.modeldriven.customize.config.condition.BMMixRoleCondition;
import com.drarenor.lcdp.modeldriven.customize.eai.BMDataEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.customize.eai.BMEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.customize.eai.BMMixEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.customize.model.BMDataEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.model.BMEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.registry.BMAbstractRegistryApplicationListener;
import com.drarenor.lcdp.modeldriven.customize.registry.BMMixRegistryApplicationListener;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMDataEAICrudService;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderByProdUtil;
import com.drarenor.loadbalance.esp.ESPLoadBalanceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

@Import({BMAutoConfiguration.class,BMDataAutoConfiguration.class})
@Configuration
@Conditional({BMMixRoleCondition.class, ModelDrivenEnabledCondition.class})
@AutoConfigureAfter({CustomizeAutoConfiguration.class,BMAutoConfiguration.class,BMDataAutoConfiguration.class})
@ConditionalOnBean({CustomizeAutoConfiguration.class})
public class BMMixAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(BMMixAutoConfiguration.class);
    private static final String CLASS_LOG_TAG = "[" + BMMixAutoConfiguration.class.getSimpleName() + "]";

    // SLF4J pattern with two placeholders, filled with CLASS_LOG_TAG and the bean name, e.g.
    // "[BMMixAutoConfiguration] bean:modeldriven-customize-bmmix-bm-builder created!".
    public static final String BEAN_CREATED_LOG_TAG = "{} bean:{} created!";

    @Bean(name = "modeldriven-customize-bmmix-bm-builder")
    public BMEaiHeaderBuilder bmEaiHeaderBuilder() {
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "modeldriven-customize-bmmix-bm-builder");
        return new BMEaiHeaderBuilder();
    }

    // Because the qualified beans are declared as parameters, Spring must resolve them before this
    // builder is created, and startup fails if either one is missing.
    @Bean(name = "modeldriven-customize-bmmix-bmd-builder")
    public BMDataEaiHeaderBuilder bmdEaiHeaderBuilder(@Qualifier("dw-modeldriven-crud-eai-builder") ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder,
                                                            @Qualifier("lcdp-bmd-eai-method-repo") BMDataEaiMethodRepository bmdEaiMethodRepository) {
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "modeldriven-customize-bmmix-bmd-builder");
        return new BMDataEaiHeaderBuilder();
    }

    // @Primary makes an unqualified EaiHeaderBuilder injection receive the mix builder rather than
    // one of the BM or BMD builders above.
    @Primary
    @Bean(name = "modeldriven-customize-bmmix-builder")
    public EaiHeaderBuilder bmMixEaiHeaderBuilder(@Qualifier("dw-modeldriven-crud-eai-builder") ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder,
                                               @Qualifier("lcdp-bm-eai-method-repo") BMEaiMethodRepository bmEaiMethodRepository,
                                                  @Qualifier("lcdp-bmd-eai-method-repo") BMDataEaiMethodRepository bmdEaiMethodRepository) {
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "modeldriven-customize-bmmix-builder");
        return new BMMixEaiHeaderBuilder();
    }

    // Created only when the load-balance condition matches and the property lcdp.bm.role equals
    // "mix"; the property check repeats the role test on the raw property value.
    @Bean
    @Conditional(ModelDrivenEnabledLoadBalanceCondition.class)
    @ConditionalOnProperty(name = "lcdp.bm.role", havingValue = "mix")
    public BMAbstractRegistryApplicationListener<ApplicationEvent> buildBMNacosRegistionApplicationListener(){
        log.info(BEAN_CREATED_LOG_TAG, CLASS_LOG_TAG, "bmMixNacosRigestionApplicationListener");
        return new BMMixRegistryApplicationListener();
    }

    // @DependsOn makes the "modeldriven-tech-eaiheader" bean initialise first. The bean's value is
    // the nested map built below, exposed as Object, and it is an empty map when there are no
    // service mappings or when any step fails.
    @Primary
    @Bean(name = "modeldriven-customize-genEaiHeaders")
    @DependsOn({"modeldriven-tech-eaiheader"})
    @ConditionalOnProperty(name = "lcdp.bm.role", havingValue = "mix")
    public Object autoGenBMEaiHeaders(@Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> targetTechEaiData,
                                      EaiHeaderByProdUtil eaiHeaderByProdUtil,
                                      BMDataEAICrudService bmDataEAICrudService,
                                      ESPLoadBalanceUtil espLoadBalanceUtil){
        Map<String, Map<String, List<DWEAIHeader>>> prodTechEaiData = new HashMap<>();
        List<String> mergedAppNames = new ArrayList<>();
        try{
            // Both arguments are null here. If the result is not a DWEAIResult, the
            // ClassCastException falls into the catch below and the bean is an empty map.
            DWEAIResult bmCode = (DWEAIResult)bmDataEAICrudService.getBMDCode(null,null);

            // A missing key yields an empty list. The element types come from unchecked casts, so
            // wrong contents only fail later, when the elements are used.
            List<DWServiceMapping> serviceMappings = (List<DWServiceMapping>)bmCode.getParameter().getOrDefault("serviceMapping",new ArrayList<>());
            List<MappingModelInfo> mappingModelInfos = (List<MappingModelInfo>)bmCode.getParameter().getOrDefault("mappingModelInfos",new ArrayList<>());

            // With no service mappings, header generation and the merged-app lookup are skipped,
            // and the empty map is returned.
            if(CollectionUtils.isNotEmpty(serviceMappings)){
                prodTechEaiData = eaiHeaderByProdUtil.genModelDrivenEaiHeadersByProd(serviceMappings,mappingModelInfos);
                // The target app id goes into mergedAppNames first, then each source app id in
                // list order; a null target is skipped.
                DWAppMergedInfo appMergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
                DWSourceAppInfo targetAppInfo = appMergedInfo.getTargetAppInfo();
                if(targetAppInfo!=null){
                    mergedAppNames.add(targetAppInfo.getAppId());
                }
                List<DWSourceAppInfo> mergedSourceInfo = appMergedInfo.getSourceAppList();
                // prodTechEaiData is already assigned at this point, so an exception here (for
                // example a null source list) is logged but the generated headers are still
                // returned.
                mergedSourceInfo.stream().forEach(dwSourceAppInfo -> {
                    mergedAppNames.add(dwSourceAppInfo.getAppId());
                });
            }
        }
        catch (Exception e){
            // The exception is swallowed, so a failure here never stops context startup; only the
            // root-cause message is logged.
            String errorRootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
            log.error("{} >>> get codes failed, cause:{}", CLASS_LOG_TAG, errorRootCauseMessage);
        }
        return prodTechEaiData;
    }
}
