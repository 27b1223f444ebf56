/*
 * Prepares the service-mapping and mapping-model-info lists for one master model schema, and fills
 * in product fields on such lists. genServiceModelInfoMap builds one DWServiceMapping for the
 * master table and the MappingModelInfo entries for its children. It lets BMCenterUtil adjust both
 * when BM properties exist and are enabled, then returns them in a map. updateProd works on the
 * same two list types and fills only blank product values.
 */
package com.drarenor.lcdp.modeldriven.utils.service;

import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.utils.BMCenterUtil;
import com.drarenor.lcdp.modeldriven.customize.utils.BMEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ServiceMappingUtil {
    /**
     * The expose id is derived from the product prefix and the master table name, and is shared by
     * the master mapping and every child mapping model info.
     */
    public static Map<String, Object> genServiceModelInfoMap(ModelSchemaDTO masterModelSchema, String modelDrivenProdPrefix, String code) throws Exception {
        String masterTableName = masterModelSchema.getName();
        String userExposePrefixEaiId =
            EaiServiceNameUtil.getEaiPrefixName(modelDrivenProdPrefix, masterTableName);
        String modelSchemaStr = ModelDataUtil.getModelSchemaStr(masterModelSchema);
        // The master's child schemas are collected here so they can be turned into mapping model
        // infos tied to the master table and its expose id.
        List<ModelSchemaDTO> allChildrenSchemas = ModelSchemaUtil
            .getChildrenModelSchema(masterModelSchema.getChildren());

        DWServiceMapping serviceMapping = new DWServiceMapping();
        serviceMapping.setTableName(masterTableName);
        serviceMapping.setExposeEaiId(userExposePrefixEaiId);
        serviceMapping.setModelSchema(modelSchemaStr);
        serviceMapping.setCode(code);
        List<DWServiceMapping> serviceMappings = new ArrayList<>();
        serviceMappings.add(serviceMapping);

        List<MappingModelInfo> mappingModelInfos = ModelDataUtil.getChildrenMappingModelInfo(
            allChildrenSchemas, masterTableName, userExposePrefixEaiId, code);

        // BM: adjust mappings when BM is enabled
        BMProperties bmProperties = BMProperties.getProperties();
        if (bmProperties != null && bmProperties.isEnabled()) {
            BMCenterUtil.modifyServiceMapping(serviceMappings);
            BMCenterUtil.modifyMappingModelInfo(mappingModelInfos);
        }
        // Callers read the result through the keys "serviceMappings" and "mappingModelInfos", so
        // those names must stay in step with them.
        Map<String, Object> serviceModelInfoMap = new HashMap<>();
        serviceModelInfoMap.put("serviceMappings", serviceMappings);
        serviceModelInfoMap.put("mappingModelInfos", mappingModelInfos);
        return serviceModelInfoMap;
    }

    /**
     * 整合数据: fills in the prod of each service mapping (the app prod its expose id carries, as
     * BMEaiServiceNameUtil.getAppProd gives it) and, for each mapping model info without a
     * targetProd, the non-blank targetProd of the service mapping it belongs to (same eaiid and
     * table name). Values already set are kept. Null or empty lists are left alone.
     */
    public static void updateProd(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) {
        // An empty mapping list returns before the mapping model infos are looked at, so their
        // blank targetProd values stay blank.
        if (CollectionUtils.isEmpty(serviceMappings)) {
            return;
        }
        // A mapping with a blank expose id or a blank table name keeps its blank prod.
        for (DWServiceMapping serviceMapping : serviceMappings) {
            if (StringUtils.isBlank(serviceMapping.getProd())
                    && StringUtils.isNotBlank(serviceMapping.getExposeEaiId())
                    && StringUtils.isNotBlank(serviceMapping.getTableName())) {
                serviceMapping.setProd(BMEaiServiceNameUtil.getAppProd(serviceMapping.getExposeEaiId(),
                        serviceMapping.getTableName()));
            }
        }
        if (CollectionUtils.isEmpty(mappingModelInfos)) {
            return;
        }
        // Example: an info with eaiid X, tablename T and a blank targetProd, checked against
        // mappings (X, T, blank) then (X, T, "P2"), skips the first mapping and takes "P2".
        for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
            if (StringUtils.isNotBlank(mappingModelInfo.getTargetProd())) {
                continue;
            }
            for (DWServiceMapping serviceMapping : serviceMappings) {
                if (StringUtils.isNotBlank(serviceMapping.getTargetProd())
                        && StringUtils.equals(serviceMapping.getExposeEaiId(), mappingModelInfo.getEaiid())
                        && StringUtils.equals(serviceMapping.getTableName(), mappingModelInfo.getTablename())) {
                    mappingModelInfo.setTargetProd(serviceMapping.getTargetProd());
                    // The first matching mapping wins, so later duplicates with another targetProd
                    // are ignored.
                    break;
                }
            }
        }
    }
}
