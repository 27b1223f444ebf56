/*
 * Builds the model-driven EAI mapping provider bean and, under a separate condition, an
 * application listener. The whole class applies only when ModelDrivenEnabledCondition matches and
 * is ordered after ModelDrivenCommonsAutoConfiguration. When BMProperties is absent or disabled,
 * the provider bean's creation reads the EAI service mappings and their child tables from
 * ModelDrivenEAIMappingService. It passes them to ServiceMappingUtil.updateProd and to the EAI
 * header util, then logs the counts. The provider object returned is the same freshly created one
 * in both branches.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEaiRegProdSrvCondition;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.eai.ModelDrivenStandardEaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.listener.ModelDrivenApplicationListener;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMappingProvider;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDrivenEAIMappingService;
import com.drarenor.lcdp.modeldriven.utils.service.ServiceMappingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@Configuration
@Conditional(ModelDrivenEnabledCondition.class)
@AutoConfigureAfter(ModelDrivenCommonsAutoConfiguration.class)
public class ModelDrivenEAIRestfulUrlRegisterAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ModelDrivenEAIRestfulUrlRegisterAutoConfiguration.class);

    private static final String CLASS_LOG_TAG = "[" + ModelDrivenEAIRestfulUrlRegisterAutoConfiguration.class.getSimpleName() + "]";


    /**
     * DependsOn forces the "dw-service-commons-provider" bean to be created before this one,
     * beyond the ordering that injecting it already implies.
     */
    @Bean(name = "dw-modeldriven-service-commons-mapping-provider")
    @DependsOn("dw-service-commons-provider")
    public DWServiceMappingProvider eaiMappingProvider(
            @Qualifier("dw-modeldriven-commons-eai-mapping-service") ModelDrivenEAIMappingService eaiMappingService,
            @Qualifier("DWEAIServiceParser") DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser,
            @Qualifier("dw-service-commons-provider")     DWServiceCommonsProvider serviceCommonsProvider,
            @Qualifier("DWEAIHeaderRepository")        DWEAIHeaderRepository dwEAIHeaderRepository,
            @Qualifier("modeldriven-tech-eaiheader") TechEaiData<DWEAIHeader> techEaiData,
            ModelDrivenStandardEaiHeaderUtil modelDrivenStandardEaiHeaderUtil
    )throws Exception {
        DWServiceMappingProvider eaiMappingProvider = new DWServiceMappingProvider();

        BMProperties properties = BMProperties.getProperties();
        // A null BMProperties is treated the same as a disabled one, so the mapping and header
        // refresh runs in both cases and is skipped only when BMProperties exists and is enabled.
        if(properties==null || !properties.isEnabled()){
            // Raw cast: the element type of what getEAIList returns is not checked here, so a
            // mismatch would show up later as a ClassCastException where elements are read.
            List<DWServiceMapping> serviceMappings = (List) eaiMappingService.getEAIList();
            List<MappingModelInfo> mappingModelInfos = new ArrayList<>();
            if( CollectionUtils.isNotEmpty(serviceMappings) ){
                // Child tables are fetched only when there is at least one mapping; otherwise an
                // empty list, never null, goes on to updateProd.
                mappingModelInfos = (List) eaiMappingService.getChildrenTable();

            }
            ServiceMappingUtil.updateProd(serviceMappings, mappingModelInfos);

            /** EAI 手工Header 流程 **/

            List<DWEAIHeader> newHeaders = modelDrivenStandardEaiHeaderUtil.updateAndGetModelDrivenEaiHeaders(serviceMappings, mappingModelInfos);
            Map<String, Object> techEaiHeaders = new HashMap<>();
            techEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), newHeaders);

            // CollectionUtils.isNotEmpty is false for both null and empty, so a null mapping list
            // logs as 0 instead of throwing.
            int serviceMappingSize = CollectionUtils.isNotEmpty(serviceMappings) ? serviceMappings.size() : 0;
            int newHeaderSize  = CollectionUtils.isNotEmpty(newHeaders) ? newHeaders.size() : 0;
            log.info("{} serviceMapping({}): new DWEAIHeader({}) refreshed", CLASS_LOG_TAG, serviceMappingSize, newHeaderSize );
        }
        return eaiMappingProvider;
    }

    /**
     * The listener bean exists only when ModelDrivenEaiRegProdSrvCondition matches, on top of the
     * class-level condition.
     */
    @Conditional(ModelDrivenEaiRegProdSrvCondition.class)
    @Bean
    public ModelDrivenApplicationListener buildModelDrivenApplicationListener(){
        return new ModelDrivenApplicationListener();
    }

}
