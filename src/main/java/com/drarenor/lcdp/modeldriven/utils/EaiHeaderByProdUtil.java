/*
 * Produces EAI header lists from service mappings and model infos by picking one of three optional
 * builder beans according to the BMProperties settings, and keeps the repository's "commons"
 * header list in step with them. For the BM mix role it also groups the inputs by app prod, builds
 * headers per prod and type, and merges them with duplicates removed by service id before handing
 * them to EaiHeaderUtil. Draft headers can be compared with the "commons" list to find those that
 * already exist or are no longer wanted, and the unwanted ones can then be removed from that list.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.utils.BMCenterUtil;
import com.drarenor.lcdp.modeldriven.customize.utils.BMEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 为适配多应用生成不同的EaiHeaders
 */
@Component
public class EaiHeaderByProdUtil {
    private final static Logger log = LoggerFactory.getLogger(EaiHeaderByProdUtil.class);
    /**
     * Prefix of the form "[EaiHeaderByProdUtil]" put at the start of every log line written by
     * this class.
     */
    private static final String CLASS_LOG_TAG = "[" + EaiHeaderByProdUtil.class.getSimpleName() + "]";

    private final DWEAIHeaderRepository dwEAIHeaderRepository;
    private final EaiHeaderUtil eaiHeaderUtil;

    /**
     * Each builder is null when its qualified bean is absent. The dispatch code calls whichever
     * builder it picks without a null check, so the bean matching the active BM configuration must
     * be present.
     */
    private final ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder;
    private final EaiHeaderBuilder customizeEAIHeaderBuilder;
    private final EaiHeaderBuilder bmMixEAIHeaderBuilder;

    @Autowired
    public EaiHeaderByProdUtil(DWEAIHeaderRepository dwEAIHeaderRepository,
                               EaiHeaderUtil eaiHeaderUtil,
                               @Qualifier("dw-modeldriven-crud-eai-builder") Optional<ModelStandardEaiHeaderBuilder>
                                       optionalModelStandardEAIHeaderBuilder,
                               @Qualifier("modeldriven-customize-crud-eai-builder") Optional<EaiHeaderBuilder>
                                       optionalCustomizeEAIHeaderBuilder,
                               @Qualifier("modeldriven-customize-bmmix-builder") Optional<EaiHeaderBuilder>
                                       optionalEaiHeaderBuilder) {
        this.dwEAIHeaderRepository = dwEAIHeaderRepository;
        this.eaiHeaderUtil = eaiHeaderUtil;
        this.modelStandardEAIHeaderBuilder = optionalModelStandardEAIHeaderBuilder.orElse(null);
        this.customizeEAIHeaderBuilder = optionalCustomizeEAIHeaderBuilder.orElse(null);
        this.bmMixEAIHeaderBuilder = optionalEaiHeaderBuilder.orElse(null);
    }

    /**
     * Chooses the builder by configuration. If the properties are absent or disabled, the standard
     * model builder is used. If they are enabled with role mix, the mix builder is used. Any other
     * role gets the customize builder.
     */
    public List<DWEAIHeader> genModelDrivenEaiHeaders(List<DWServiceMapping> serviceMappings,
                                                      List<MappingModelInfo> mappingModelInfos) throws Exception {
        BMProperties bmProperties = BMProperties.getProperties();

        List<DWEAIHeader> newEaiHeaders;
        // The null test comes first so that isEnabled is never called on a missing properties
        // object.
        if (null == bmProperties || !bmProperties.isEnabled()) {
            newEaiHeaders = genModelDrivenEaiHeaders(serviceMappings, mappingModelInfos, modelStandardEAIHeaderBuilder);
        } else {
            if (bmProperties.getRole() == BMRole.mix) {
                newEaiHeaders = genModelDrivenEaiHeaders(serviceMappings, mappingModelInfos, bmMixEAIHeaderBuilder);
            } else {
                // 使用自定义模型构建Builder
                newEaiHeaders = genModelDrivenEaiHeaders(serviceMappings, mappingModelInfos, customizeEAIHeaderBuilder);
            }
        }
        return newEaiHeaders;
    }

    /**
     * 分应用-服务地址
     */
    public Map<String/*prod*/, Map<String/*type*/, List<DWEAIHeader>>> genModelDrivenEaiHeadersByProd(
            List<DWServiceMapping> serviceMappings,
            List<MappingModelInfo> mappingModelInfos) throws Exception {
        // This method only groups and builds when BM is enabled with role mix. In every other case
        // it returns an empty map without calling any builder.
        BMProperties bmProperties = BMProperties.getProperties();

        Map<String, Map<String, List<DWEAIHeader>>> newEaiHeadersMap = new HashMap<>();
        Map<String, List<DWServiceMapping>> serviceMappingMap = new HashMap<>();

        if (null != bmProperties && bmProperties.isEnabled() && bmProperties.getRole() == BMRole.mix) {
            // Groups the mappings by the prod resolved from their expose EAI id and table name,
            // keeping input order within each group. Mappings whose prod is blank are dropped. For
            // example, m1 and m2 resolving to "X" and m3 resolving to blank give {"X": [m1, m2]}.
            serviceMappings.stream().forEach(serviceMapping -> {
                String appInfoProd = BMEaiServiceNameUtil.getAppProd(serviceMapping.getExposeEaiId(),
                        serviceMapping.getTableName());
                if (StringUtils.isNotBlank(appInfoProd)) {
                    if (serviceMappingMap.containsKey(appInfoProd)) {
                        serviceMappingMap.get(appInfoProd).add(serviceMapping);
                    } else {
                        List<DWServiceMapping> serviceMappingList = new ArrayList<>();
                        serviceMappingList.add(serviceMapping);
                        serviceMappingMap.put(appInfoProd, serviceMappingList);
                    }
                }
            });
            // Model infos are grouped with the same prod resolver, so both maps share keys and the
            // mix builder can pair them up by prod.
            Map<String, List<MappingModelInfo>> mappingModelInfoMap = getModelInfoMap(mappingModelInfos);
            newEaiHeadersMap = bmMixEAIHeaderBuilder.getProdTechEaiHeaders(serviceMappingMap, mappingModelInfoMap);
        }
        return newEaiHeadersMap;
    }

    /**
     * Logs the chosen builder and then delegates to it. The builder must not be null.
     */
    public List<DWEAIHeader> genModelDrivenEaiHeaders(List<DWServiceMapping> serviceMappings,
                                                      List<MappingModelInfo> mappingModelInfos,
                                                      EaiHeaderBuilder eaiHeaderBuilder) throws Exception {

        log.info("{} genEaiHeaders using {}", CLASS_LOG_TAG, eaiHeaderBuilder);

        return eaiHeaderBuilder.getEaiHeaders(serviceMappings, mappingModelInfos);
    }

    /**
     * Returns the same map that was built, after its headers have been merged and registered.
     */
    public Map<String/*prod*/, Map<String/*type*/, List<DWEAIHeader>>> updateAndGetModelDrivenEaiHeadersByProd(List<DWServiceMapping> serviceMappings,
                                                                                                                List<MappingModelInfo> mappingModelInfos) throws Exception {
        Map<String/*prod*/, Map<String/*type*/, List<DWEAIHeader>>> newEaiHeaders =
                genModelDrivenEaiHeadersByProd(serviceMappings, mappingModelInfos);

        addAndUpdateDWEaiHeadersByProd(newEaiHeaders);

        return newEaiHeaders;
    }

    private void addAndUpdateDWEaiHeadersByProd(Map<String/*prod*/, Map<String/*type*/, List<DWEAIHeader>>> newEaiHeaders)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Flattens the prod to type to list map into one list, keeping only the first header seen
        // for each service id across different lists. The order in which prods and types are
        // visited follows HashMap iteration and is unspecified.
        List<DWEAIHeader> allNewEaiHeaders = new ArrayList<>();

        for (Map.Entry<String/*prod*/, Map<String/*type*/, List<DWEAIHeader>>> entry : newEaiHeaders.entrySet()) {
            String prod = entry.getKey();
            Map<String/*type*/, List<DWEAIHeader>> prodEaiHeaders = newEaiHeaders.get(prod);
            for (Map.Entry<String/*type*/, List<DWEAIHeader>> entry2 : prodEaiHeaders.entrySet()) {
                String type = entry2.getKey();
                List<DWEAIHeader> typeEaiHeaders = prodEaiHeaders.get(type);

                if (CollectionUtils.isNotEmpty(typeEaiHeaders)) {
                    // The id snapshot is taken before this list is filtered, so duplicates inside
                    // a single type list all pass. For example, earlier ids [s1, s2] and this list
                    // [s2, s3, s3] add [s3, s3].
                    List<String> allNewEaiHeaderList = allNewEaiHeaders.stream().map(oe -> oe.getEAIServiceId())
                            .collect(Collectors.toList());
                    List<DWEAIHeader> typeNewHeaders = typeEaiHeaders.stream().filter(typeEaiHeader ->
                            !allNewEaiHeaderList.contains(typeEaiHeader.getEAIServiceId())).collect(Collectors.toList());

                    allNewEaiHeaders.addAll(typeNewHeaders);

                    log.debug("{} added: {}", CLASS_LOG_TAG, typeNewHeaders.stream().map(newEaiHeader ->
                            newEaiHeader.getEAIServiceId()).collect(Collectors.toList()));
                } else {
                    log.info("{}[addAndUpdateDWEaiHeadersByProd] ignored add prod({}) type({}), " +
                            "cause empty newEaiHeaders", CLASS_LOG_TAG, prod, type);
                }
            }
        }
        log.debug("{} get all new DWEAIHeaders({})", CLASS_LOG_TAG, allNewEaiHeaders.size());

        // Everything that was merged is registered in a single call.
        addAndUpdateDWEaiHeaders(allNewEaiHeaders);
    }

    /**
     * Delegates to EaiHeaderUtil, which handles the registration and propagates its reflection
     * exceptions.
     */
    public void addAndUpdateDWEaiHeaders(List<DWEAIHeader> newEaiHeaders) throws InvocationTargetException,
            NoSuchMethodException, IllegalAccessException {
        eaiHeaderUtil.addAndUpdateCommonsHeaders(newEaiHeaders);
    }

    public List<DWHeader> getDropEaiHeaders(List<DWEAIHeader> draftEaiHeaders,
                                             List<DWHeader> actualHeaders) {
        // Returns the actual headers whose service id matches no draft header. For example, actual
        // ids [a, b, c] and draft ids [b] give [a, c]. Each actual header is cast to DWEAIHeader,
        // so the list must hold only that type. When the actual list is null or empty, the result
        // is an empty list and draftEaiHeaders is not read.
        List<DWHeader> dropEaiHeaders = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(actualHeaders)) {
            dropEaiHeaders = actualHeaders.stream().filter(actual ->
                    !draftEaiHeaders.stream().anyMatch(d ->
                            ((DWEAIHeader) actual).getEAIServiceId().equals(d.getEAIServiceId())))
                    .collect(Collectors.toList());

            log.info("{} drop size({}) ({})", CLASS_LOG_TAG, dropEaiHeaders.size(), dropEaiHeaders);
        } else {
            log.info("{} ignored drop any DWEAIHeader", CLASS_LOG_TAG);
        }
        return dropEaiHeaders;
    }

    public void executeDropExistedEaiHeaders(List<DWHeader> dropEaiHeaders) {
        // 删除
        List<DWHeader> orgDWHeaders = dwEAIHeaderRepository.getHeaders("commons");
        int repoBefore = orgDWHeaders.size();

        // List.remove(Object) removes only the first equal element. An element that is not present
        // is skipped silently.
        dropEaiHeaders.stream().forEach(e -> orgDWHeaders.remove(e));

        // Each dropped header is cast to DWEAIHeader to read its id for the log, so every element
        // must be of that type.
        List<String> dropList = dropEaiHeaders.stream().map(dropEaiHeader ->
                ((DWEAIHeader) dropEaiHeader).getEAIServiceId()).collect(Collectors.toList());
        log.info("{} drop DWEAIHeaderRepository--> dropped({},{})(dwEAIHeaderRepo: before({}), after({}))",
                CLASS_LOG_TAG, dropList.size(), dropList, repoBefore, orgDWHeaders.size());
    }


    /**
     * 生成模型数据主从表对应的EAI Headers
     */
    public List<DWEAIHeader> genServiceModelInfoData(ModelSchemaDTO masterModelSchema,
                                                     String modelDrivenProdPrefix,
                                                     String code) throws Exception {
        // Builds one service mapping for the master table plus model infos for its child schemas,
        // all sharing the same expose id prefix and code. These are then passed through the
        // configuration-based dispatch.
        String masterTableName = masterModelSchema.getName();
        // The expose EAI id is derived from the model-driven prod prefix and the master table
        // name.
        String userExposePrefixEaiId = EaiServiceNameUtil.getEaiPrefixName(modelDrivenProdPrefix, masterTableName);

        String modelSchemaStr = ModelDataUtil.getModelSchemaStr(masterModelSchema);

        List<ModelSchemaDTO> allChildrenSchemas = ModelSchemaUtil.getChildrenModelSchema(masterModelSchema.getChildren());

        DWServiceMapping serviceMapping = new DWServiceMapping();
        serviceMapping.setTableName(masterTableName);
        serviceMapping.setExposeEaiId(userExposePrefixEaiId);
        serviceMapping.setModelSchema(modelSchemaStr);
        serviceMapping.setCode(code);
        List<DWServiceMapping> serviceMappings = new ArrayList<>();
        serviceMappings.add(serviceMapping);

        List<MappingModelInfo> mappingModelInfos = ModelDataUtil.getChildrenMappingModelInfo(allChildrenSchemas, masterTableName,
                userExposePrefixEaiId, code);
        // When BM is enabled, both lists are adjusted in place by BMCenterUtil before dispatch.
        // Dispatch then reads the properties again to choose a builder.
        BMProperties bmProperties = BMProperties.getProperties();
        if (null != bmProperties && bmProperties.isEnabled()) {
            // 扩展模型处理
            BMCenterUtil.modifyServiceMapping(serviceMappings);
            BMCenterUtil.modifyMappingModelInfo(mappingModelInfos);
        }

        return genModelDrivenEaiHeaders(serviceMappings, mappingModelInfos);
    }

    public List<DWHeader> getExistedEaiHeaders(List<DWEAIHeader> dweaiHeaders) {

        // Keeps the entries of the "commons" list that are DWEAIHeader instances and whose service
        // id matches any given header. The instanceof check skips entries of other header types
        // instead of failing the cast. When the input is null or empty, the repository is not
        // queried and an empty list is returned.
        List<DWHeader> existedEaiHeaders = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(dweaiHeaders)) {
            List<DWHeader> orgDWHeaders = dwEAIHeaderRepository.getHeaders("commons");
            existedEaiHeaders = orgDWHeaders.stream().filter(orgDWHeader ->
                    orgDWHeader instanceof DWEAIHeader && dweaiHeaders.stream().anyMatch(dweaiHeader ->
                            ((DWEAIHeader) orgDWHeader).getEAIServiceId().equals(dweaiHeader.getEAIServiceId())))
                    .collect(Collectors.toList());

            log.info("{} get existedEaiHeaders({} from DWEAIHeaderRepository({}({})))", CLASS_LOG_TAG,
                    existedEaiHeaders.size(), "commons", orgDWHeaders.size());
        } else {
            log.info("{} ignored get existedEaiHeaders  from DWEAIHeaderRepository", CLASS_LOG_TAG);
        }
        return existedEaiHeaders;
    }

    /**
     * Groups model infos by the prod resolved from their EAI id and table name, in the same way
     * mappings are grouped above. Entries whose prod is blank are left out, and an empty input
     * gives an empty map.
     */
    public static Map<String, List<MappingModelInfo>> getModelInfoMap(List<MappingModelInfo> mappingModelInfos) {
        Map<String, List<MappingModelInfo>> mappingModelInfoMap = new HashMap<>();
        mappingModelInfos.stream().forEach(mappingModelInfo -> {
            String appInfoProd = BMEaiServiceNameUtil.getAppProd(mappingModelInfo.getEaiid(),
                    mappingModelInfo.getTablename());
            if (StringUtils.isNotBlank(appInfoProd)) {
                if (mappingModelInfoMap.containsKey(appInfoProd)) {
                    mappingModelInfoMap.get(appInfoProd).add(mappingModelInfo);
                } else {
                    List<MappingModelInfo> serviceMappingList = new ArrayList<>();
                    serviceMappingList.add(mappingModelInfo);
                    mappingModelInfoMap.put(appInfoProd, serviceMappingList);
                }
            }
        });
        return mappingModelInfoMap;
    }
}
