/*
 * Builds EAI headers for products whose services mix the standard, bm and bmd kinds.
 * getProdTechEaiHeaders splits each product's service mappings and model infos by whether
 * targetProd is blank. Blank entries go to the standard model builder, and non-blank entries go to
 * both the bm and the bmd builder. Each non-empty result is folded into one shared map through
 * RegTypeUtil.mergeRegType. The other interface methods return empty results, and clearEaiHeaders
 * only forwards to the two mix delegates.
 */
package com.drarenor.lcdp.modeldriven.customize.eai;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.constants.CustomizeConstants;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.service.RegTypeUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * BMMix(bm/bmd混合类型服务)下的EaiHeader构造器
 */
public class BMMixEaiHeaderBuilder implements EaiHeaderBuilder {

    private static final Logger log = LoggerFactory.getLogger(BMMixEaiHeaderBuilder.class);

    /**
     * Evaluates to "[BMMixEaiHeaderBuilder]" and prefixes every debug line.
     */
    private static final String CLASS_LOG_TAG = "[" + BMMixEaiHeaderBuilder.class.getSimpleName() + "]";

    /**
     * Handles only the mappings whose targetProd is blank.
     */
    @Autowired
    @Qualifier("dw-modeldriven-crud-eai-builder")
    ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder;

    /**
     * Optional injection, so the field stays null when no bean carries this qualifier. It receives
     * every mapping with a non-blank targetProd.
     */
    @Autowired(required = false)
    @Qualifier(CustomizeConstants.BEAN_MD_BMMIX_BM_EAI_BUILDER)
    private BMEaiHeaderBuilder bmEaiHeaderBuilder;

    /**
     * Optional injection, like the bm builder. It receives the same non-blank mappings as the bm
     * builder, so each mix mapping is processed twice, once by each builder.
     */
    @Autowired(required = false)
    @Qualifier(CustomizeConstants.BEAN_MD_BMMIX_BMD_EAI_BUILDER)
    private BMDataEaiHeaderBuilder bmDataEaiHeaderBuilder;

    /**
     * Returns an immutable empty list, so callers cannot add to the result.
     */
    @Override
    public List<DWEAIHeader> getEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        // BMMix不适用此接口
        return Collections.emptyList();
    }

    /**
     * Worked example: prod "X" holds mapping A with a blank targetProd and mapping B with
     * targetProd "P". A and the blank-target model infos go to the standard builder. B and the
     * non-blank infos go to the bm builder and then to the bmd builder. All three results merge
     * into the returned map.
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdTechEaiHeaders(Map<String, List<DWServiceMapping>> serviceMappingMapByProd,
                                                                             Map<String, List<MappingModelInfo>> mappingModelInfoMap) throws Exception {
        // Accumulates across all prods, so the results of every prod end up in one map.
        Map<String, Map<String, List<DWEAIHeader>>> returnNewEaiHeadersMap = new HashMap<>();

        // 按Prod分类(标准,bm,bmd)
        for (String prod : serviceMappingMapByProd.keySet()) {
            List<DWServiceMapping> prodServiceMappings = serviceMappingMapByProd.getOrDefault(prod, new ArrayList<>());
            // A prod with no model-info entry gets an empty list rather than null, so the filters
            // below still run.
            List<MappingModelInfo> prodMappingModelInfos = mappingModelInfoMap.getOrDefault(prod, new ArrayList<>());

            log.debug("{} getEaiHeadersByProd prod({}), serviceMappings({}) mappingModelInfos({}) process...",
                    CLASS_LOG_TAG, prod, prodServiceMappings.size(), prodMappingModelInfos.size());

            // 标准包下eaiId
            List<DWServiceMapping> prodStdServiceMappings = prodServiceMappings.stream()
                    .filter(dwServiceMapping -> StringUtils.isBlank(dwServiceMapping.getTargetProd())).collect(Collectors.toList());
            // Skips the standard builder entirely when no mapping for this prod has a blank
            // targetProd.
            if (CollectionUtils.isNotEmpty(prodStdServiceMappings)) {
                // Model infos use the same blank-targetProd rule as the mappings, so each builder
                // only sees infos of its own kind.
                List<MappingModelInfo> prodStdMappingModelInfos = prodMappingModelInfos.stream()
                        .filter(stdMappingModelInfo -> StringUtils.isBlank(stdMappingModelInfo.getTargetProd())).collect(Collectors.toList());

                Map<String, Map<String, List<DWEAIHeader>>> newProdStdEaiHeaders = modelStandardEAIHeaderBuilder
                        .getProdEaiHeadersByService(prodStdServiceMappings, prodStdMappingModelInfos);
                // Empty or null results are skipped instead of being merged.
                if (MapUtils.isNotEmpty(newProdStdEaiHeaders)) {
                    RegTypeUtil.mergeRegType(returnNewEaiHeadersMap, newProdStdEaiHeaders);
                }
            }

            // Mappings with a non-blank targetProd, the exact complement of the standard filter
            // above, so each mapping goes down exactly one branch.
            List<DWServiceMapping> prodMixServiceMappings = prodServiceMappings.stream()
                    .filter(dwServiceMapping -> StringUtils.isNotBlank(dwServiceMapping.getTargetProd())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(prodMixServiceMappings)) {
                List<MappingModelInfo> prodMixMappingModelInfos = prodMappingModelInfos.stream()
                        .filter(stdMappingModelInfo -> StringUtils.isNotBlank(stdMappingModelInfo.getTargetProd())).collect(Collectors.toList());
                // BM mix类型数据处理
                Map<String, Map<String, List<DWEAIHeader>>> newProdBMEaiHeaders = bmEaiHeaderBuilder.getProdEaiHeadersByService(prodMixServiceMappings, prodMixMappingModelInfos);
                // BMD mix类型数据处理
                Map<String, Map<String, List<DWEAIHeader>>> newProdBMDataEaiHeaders = bmDataEaiHeaderBuilder.getProdEaiHeadersByService(prodMixServiceMappings, prodMixMappingModelInfos);

                // The bm result is merged before the bmd result, and each is merged only when it
                // is non-empty.
                if (MapUtils.isNotEmpty(newProdBMEaiHeaders)) {
                    RegTypeUtil.mergeRegType(returnNewEaiHeadersMap, newProdBMEaiHeaders);
                }
                if (MapUtils.isNotEmpty(newProdBMDataEaiHeaders)) {
                    RegTypeUtil.mergeRegType(returnNewEaiHeadersMap, newProdBMDataEaiHeaders);
                }
            }
        }
        // Empty map when serviceMappingMapByProd has no keys or every branch produced nothing.
        return returnNewEaiHeadersMap;
    }


    /**
     * Returns a new mutable empty map on every call.
     */
    @Override
    public Map<String, List<DWEAIHeader>> getTechEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        return new HashMap<>();
    }

    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdEaiHeadersByService(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        // MixBM不适用此接口
        return new HashMap<>();
    }

    @Override
    public List<DWEAIHeader> getSubListGetHeaders(Method setMappingMethod, List<MappingModelInfo> mappingModelInfos, ModelSchemaDTO modelSchema) throws Exception {
        // MixBM不适用此接口
        return Collections.emptyList();
    }

    /**
     * Returns a new mutable empty list.
     */
    @Override
    public List<TechEaiData<DWEAIHeader>> getTechEaiData(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        // MixBM不适用此接口
        return new ArrayList<>();
    }

    /**
     * Clears only the two mix delegates. The standard builder's state is left untouched.
     */
    @Override
    public void clearEaiHeaders() {
        bmEaiHeaderBuilder.clearEaiHeaders();
        bmDataEaiHeaderBuilder.clearEaiHeaders();
        log.debug("{} bmMixEaiMethodRepository clearEaiHeaders", CLASS_LOG_TAG);
    }

}
