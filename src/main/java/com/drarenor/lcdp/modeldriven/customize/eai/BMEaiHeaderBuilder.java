/*
 * Builds DWEAIHeader objects that bind exposed service ids to reflective handler methods, for
 * model tables and their child tables. Each generated id is also recorded in the shared bmCodes
 * map with its model code, target prod, table and, on most paths, an api type. Each mapping's
 * model schema is parsed first. In the tech-type and prod entry points, mappings with a blank
 * target prod and no bound API list get standard headers from the injected standard builder, and
 * the rest get BM headers from the BM method repository. Child-table list-get headers follow for
 * model infos whose child table differs from their table, split by whether a target prod is set.
 * Results come back as a flat list, by tech type (ESP and NACOS keys), or by registration prod and
 * then tech type, and a later bmCodes put for the same service id replaces the earlier entry.
 */
package com.drarenor.lcdp.modeldriven.customize.eai;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.model.BMEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.customize.utils.BMCenterUtil;
import com.drarenor.lcdp.modeldriven.customize.utils.BMEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDrivenEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.ApiTypeUtil;
import com.drarenor.lcdp.modeldriven.utils.BMCodeUtil;
import com.drarenor.lcdp.modeldriven.utils.BindedApiUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenMethodHelper;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.service.RegTypeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * EaiHeaderBuilder for BM models: getEaiHeaders, getTechEaiHeaders and getProdEaiHeadersByService
 * build headers, while getProdTechEaiHeaders and getTechEaiData return empty results.
 */
public class BMEaiHeaderBuilder implements EaiHeaderBuilder {

    private static final Logger log = LoggerFactory.getLogger(BMEaiHeaderBuilder.class);

    /**
     * Prefix put at the front of most log lines; it renders as the simple class name in square
     * brackets, e.g. [BMEaiHeaderBuilder].
     */
    private static final String CLASS_LOG_TAG = "[" + BMEaiHeaderBuilder.class.getSimpleName() + "]";

    /**
     * Delegate for models that get standard headers, meaning a blank target prod and a null bound
     * API list, and for standard child list-get headers.
     */
    @Autowired
    @Qualifier("dw-modeldriven-crud-eai-builder")
    ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder;

    /**
     * Supplies the standard handler class and list-get method, used for child tables whose model
     * info has a blank target prod.
     */
    @Autowired
    @Qualifier("dw-modeldriven-eai-repo")
    ModelDrivenEaiMethodRepository modelDrivenEaiMethodRepo;

    /**
     * Supplies the BM handler class, its method table keyed by service name, and its list-get
     * method; clearEaiHeaders empties the header collection it returns.
     */
    @Autowired
    @Qualifier("lcdp-bm-eai-method-repo")
    BMEaiMethodRepository bmEaiMethodRepository;

    /**
     * Shared registry from generated service id to BMCode, filled as a side effect of header
     * generation. Keys are bound API names or derived ids, and a repeated key keeps only the last
     * BMCode put, even across models.
     */
    @Autowired
    @Qualifier("bmCodes")
    Map<String, BMCode> bmCodes;

    /**
     * gen eai header for bm
     * @param serviceMappings >> ps_dwlinkapidef
     * @param mappingModelInfos  >> ps_modeltb
     * @return bm eai table for header(table/children's table)
     * @throws Exception
     */
    @Override
    public List<DWEAIHeader> getEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception{
        // For each mapping, its BM headers are collected first and then its child list-get
        // headers, in the input order of serviceMappings.
        List<DWEAIHeader> newEaiHeaders = new ArrayList<>();
        // ref# ModelEaiHelper.setMapping
        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();
        // Counts processed mappings for the summary log only; the reflective setter fetched just
        // above is reused to bind every header built for all mappings.
        int serviceMapCount = 0;
        // debug info
        int newServiceMappingHeaderCount = 0, newMappingModelInfoHeaderCount = 0;
        for (DWServiceMapping eaiService : serviceMappings) {
            serviceMapCount++;
            // >> general info
            String eaiTableName = eaiService.getTableName();
            String modelCode = eaiService.getCode();

            // modelSchema util get bm api
            String modelSchemaStr = eaiService.getModelSchema();
            // The bound API list read from the parsed schema decides in generateBMEaiHeaders
            // whether header ids are bound API names or ids built from the exposed prefix and std.
            ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);
            List<BindApi> bindApiListConfig = modelSchema.getBindApiListConfig();

            String userExposePrefixEaiId = eaiService.getExposeEaiId();
            // Computed only for the debug line below.
            String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
            String serviceSimpleInfo = eaiService.toSimpleString();
            log.debug("{}[{}] serviceMapping: prod({}), eaiService({}),userExposePrefixEaiId({}}) processing ... ", CLASS_LOG_TAG, serviceMapCount, eaiProd, serviceSimpleInfo, userExposePrefixEaiId);
            // Returns an empty list when the BM repository has no handler class; the mapping then
            // contributes only child headers.
            List<DWEAIHeader> bmEaiHeaders = generateBMEaiHeaders(setMappingMethod, eaiService, bmEaiMethodRepository, bindApiListConfig);
            // >> process children eai service id and its bm-api
            List<MappingModelInfo> currentSubModels = mappingModelInfos.stream()
                    .filter(mappingModelInfo -> mappingModelInfo.getCode().equals(modelCode) &&
                            !mappingModelInfo.getChildtbl().equals(mappingModelInfo.getTablename()))
                    .collect(Collectors.toList());

            // currentSubModels keeps model infos with this mapping's code whose child table
            // differs from their table. The whole model info list is scanned again for each
            // mapping, so cost grows with mappings times model infos.
            if (CollectionUtils.isNotEmpty(currentSubModels)) {
                log.debug("{}[getEaiHeaders] code({}) have children", CLASS_LOG_TAG, modelCode);
                List<DWEAIHeader> bmSubListGetHeaders = new ArrayList<>();
                // The parent schema is passed so that each child's own schema can be found by
                // child table name inside getSubListGetHeaders.
                List<DWEAIHeader> currentSubListGetHeaders = getSubListGetHeaders(setMappingMethod, currentSubModels, modelSchema);
                bmSubListGetHeaders.addAll(currentSubListGetHeaders);
                // Feeds the summary log only and changes no header.
                newMappingModelInfoHeaderCount += bmSubListGetHeaders.size();
                // merge children list set method to newEaiHeaders
                bmEaiHeaders.addAll(bmSubListGetHeaders);
            }else{
                log.debug("{}[getTechEaiService] code({}) have none children list api", CLASS_LOG_TAG, modelCode);
            }
            // Parent headers precede child headers, because the child headers were appended to
            // bmEaiHeaders first.
            newEaiHeaders.addAll(bmEaiHeaders);
        }
        log.debug("{}[getEaiHeaders] *** BM *** getEaiHeaders({})=bm({})+mappingModelInfos({}) from serviceMappings({})", CLASS_LOG_TAG, CollectionUtils.isNotEmpty(newEaiHeaders) ? newEaiHeaders.size() : 0,
                newServiceMappingHeaderCount, newMappingModelInfoHeaderCount, serviceMapCount);
        return newEaiHeaders;
    }

    /**
     * gen eai header for bm ((ps_dwlinkapidef -> app service))
     * @param setMappingMethod
     * @param bmEaiMethodRepo >> app mapping headers
     * @return bm eai table for header(table/children's table)
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public List<DWEAIHeader> generateBMEaiHeaders(Method setMappingMethod, DWServiceMapping eaiService, BMEaiMethodRepository bmEaiMethodRepo, List<BindApi> bindApiListConfig)
            throws InvocationTargetException, IllegalAccessException {
        // The BM repository's method table is keyed by service name; from it this builds either
        // one header per bound API or one per repository method, and registers each id in bmCodes.
        List<DWEAIHeader> newEaiHeaders = new ArrayList<>();
        log.info("{} enter md master eai service", CLASS_LOG_TAG);
        // gen bm
        Map<String, ModelDrivenEaiMethodDTO> mdEaiMethods = bmEaiMethodRepo.getEaiMethodRepo();
        Optional<Class<?>> optionalEaiClazz = bmEaiMethodRepo.getEaiClazz();
        // Without a handler class no header can be built, so the mapping yields an empty list and
        // bmCodes is left unchanged.
        if (!optionalEaiClazz.isPresent()) {
            log.warn("{}[generateBMEaiHeaders] *** BM *** optionalEaiClazz is null when code({}) ", CLASS_LOG_TAG, eaiService.getCode());
            return newEaiHeaders;
        }
        Class<?> eaiClazz = optionalEaiClazz.get();
        String eaiTableName = eaiService.getTableName();
        String userExposePrefixEaiId = eaiService.getExposeEaiId();
        // The prod name is built only for the debug line, so that work is skipped when debug
        // logging is off.
        if (log.isDebugEnabled()) {
            String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
            // >> processing app mapping
            String serviceSimpleInfo = eaiService.toSimpleString();
            log.debug("{} serviceMapping: prod({}) eaiService({}) process table_name({}) expose_ea_id({})", CLASS_LOG_TAG, eaiProd, serviceSimpleInfo, eaiTableName, userExposePrefixEaiId);
        }

        // Picks the branch. With a bound API list, header ids are the API names; without it, each
        // id is the exposed prefix plus std plus the method's postfix.
        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(bindApiListConfig);

        if (hasBindApiList) {
            for (BindApi bindApi : bindApiListConfig) {
                String apiName = bindApi.getApiName();
                String apiType = bindApi.getApiType();
                // filter base api from modeldriven base.xml
                List<String> mdServiceNames = mdEaiMethods.keySet().stream().collect(Collectors.toList());
                // Takes the first repository key containing a dot followed by the API type. For
                // type list, any key with .list anywhere in it matches, and when several keys
                // match, the repository map's iteration order decides. The key list is rebuilt for
                // each bound API.
                Optional<String> optMatchServiceName = mdServiceNames.stream().filter(mdServiceName -> mdServiceName.contains("." + apiType)).findFirst();
                // A bound API whose type matches no repository key is only logged; it produces
                // neither a header nor a bmCodes entry.
                if (optMatchServiceName.isPresent()) {
                    String actualEaiId = optMatchServiceName.get();
                    ModelDrivenEaiMethodDTO mdEaiMethodDTO = mdEaiMethods.get(actualEaiId);
                    // >> gen header
                    DWEAIHeader headerV = new DWEAIHeader("commons", apiName, eaiClazz);
                    // Binds the repository method to the header through the reflective setter,
                    // passing false as the second argument. A failure surfaces as
                    // InvocationTargetException or IllegalAccessException and propagates out of
                    // this method, abandoning the headers built so far.
                    setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
                    // The header's service id is the bound API name itself, so the mapping's
                    // exposed prefix plays no part in this branch.
                    newEaiHeaders.add(headerV);

                    // >> gen base API info and add to bmCodes(for model-center resolve)
                    BMCode bmCode = new BMCode(eaiService.getCode(), eaiService.getTargetProd(), eaiTableName, BMRole.bm);
                    bmCode.setApiType(apiType);
                    // Keyed by API name with role bm and the bound type; another model binding the
                    // same API name overwrites this entry.
                    bmCodes.put(apiName, bmCode);
                    log.debug("{} *** BM *** serviceMapping: hasBindApiList({}) add headerV expose_eai_id({})(ignored org serviceMapping eaiid prefix({})", CLASS_LOG_TAG, hasBindApiList, headerV.getEAIServiceId(), eaiService.getExposeEaiId());
                } else {
                    log.info("{} can't find lcdp base method, bindApi({}) ", CLASS_LOG_TAG, bindApi);
                }
            }
        } else {
            // >> set modeldriven default eai service and generate master eai service url config
            for (Map.Entry<String, ModelDrivenEaiMethodDTO> mdEaiMethod : mdEaiMethods.entrySet()) {
                ModelDrivenEaiMethodDTO mdEaiMethodDTO = mdEaiMethod.getValue();
                // Example: exposed prefix demo.order and postfix create give
                // demo.order.std.create. The loop makes one such header for every method in the
                // repository table.
                String eaiServiceIdForServiceMapping = String.join(".", userExposePrefixEaiId, "std", mdEaiMethodDTO.getEaiServicePostfix());
                // >> gen header mapped by service mapping
                DWEAIHeader headerV = new DWEAIHeader("commons", eaiServiceIdForServiceMapping, eaiClazz);
                setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
                newEaiHeaders.add(headerV);
                // This entry uses the three-argument constructor and gets no api type, unlike the
                // bound branch here and the std branch of getBMEaiHeaders.
                bmCodes.put(eaiServiceIdForServiceMapping, new BMCode(eaiService.getCode(), eaiService.getTargetProd(), eaiTableName));
                log.debug("{} *** BM *** serviceMapping: hasBindApiList({}) add headerV expose_eai_id({})", CLASS_LOG_TAG, hasBindApiList, headerV.getEAIServiceId());
            }
        }

        return newEaiHeaders;
    }

    /**
     * gen eai header for bm model's base api
     * @param setMappingMethod
     * @param eaiService
     * @param bmEaiMethodRepo
     * @param bindApiListConfig
     * @param bmdApiConfig
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public List<DWEAIHeader> getBMEaiHeaders(Method setMappingMethod, DWServiceMapping eaiService, BMEaiMethodRepository bmEaiMethodRepo, List<BindApi> bindApiListConfig, List<BindApi> bmdApiConfig)
            throws InvocationTargetException, IllegalAccessException {
        // Same shape as generateBMEaiHeaders, with two differences. Each bound BMCode is also
        // linked to a matching bmd API, and the std branch sets an api type. getTechEaiHeaders
        // calls this variant; getProdEaiHeadersByService calls the other.
        List<DWEAIHeader> newEaiHeaders = new ArrayList<>();
        // gen bm
        Map<String, ModelDrivenEaiMethodDTO> bmEaiMethods = bmEaiMethodRepo.getEaiMethodRepo();
        Optional<Class<?>> optionalBmEaiClazz = bmEaiMethodRepo.getEaiClazz();
        if (!optionalBmEaiClazz.isPresent()) {
            log.warn("{}[getBMEaiHeaders] *** BM *** optionalEaiClazz is null when code({}) ", CLASS_LOG_TAG, eaiService.getCode());
            // No header or bmCodes entry is produced for this mapping when the BM handler class is
            // absent.
            return newEaiHeaders;
        }
        Class<?> eaiClazz = optionalBmEaiClazz.get();
        log.info("{}[getBMEaiHeaders] enter md master eai service code:{}", CLASS_LOG_TAG, eaiService.getCode());

        // get eai table
        String eaiTableName = eaiService.getTableName();
        // get regular user exposed api
        String userExposePrefixEaiId = eaiService.getExposeEaiId();
        // get user exposed api
        String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
        // only log service mapping simple info
        String eaiServiceInfo = eaiService.toSimpleString();
        // Unlike generateBMEaiHeaders, the prod name here is computed even when debug logging is
        // off.
        log.debug("{} serviceMapping: prod({}) eaiService({}) process table_name({}) expose_ea_id({})", CLASS_LOG_TAG, eaiProd, eaiServiceInfo, eaiTableName, userExposePrefixEaiId);

        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(bindApiListConfig);

        if (hasBindApiList) {
            for (BindApi bindApi : bindApiListConfig) {
                String apiName = bindApi.getApiName();
                String apiType = bindApi.getApiType();
                // filter base api from modeldriven base.xml
                List<String> mdServiceNames = bmEaiMethods.keySet().stream().collect(Collectors.toList());
                // The first key containing the dot plus the type wins; e.g. type detail matches
                // any key with .detail in it, and ties follow the repository map's iteration
                // order.
                Optional<String> optMatchServiceName = mdServiceNames.stream().filter(mdServiceName -> mdServiceName.contains("." + apiType)).findFirst();
                if (optMatchServiceName.isPresent()) {
                    String actualEaiId = optMatchServiceName.get();
                    ModelDrivenEaiMethodDTO mdEaiMethodDTO = bmEaiMethods.get(actualEaiId);
                    // >> gen header
                    DWEAIHeader headerV = new DWEAIHeader("commons", apiName, eaiClazz);
                    // Reflective binding failures propagate out of this method, like in
                    // generateBMEaiHeaders.
                    setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
                    newEaiHeaders.add(headerV);

                    // >> gen base API info and add to bmCodes(for model-center resolve)
                    BMCode bmCode = new BMCode(eaiService.getCode(), eaiService.getTargetProd(), eaiTableName, BMRole.bm);
                    // bmApi type
                    bmCode.setApiType(apiType);
                    // list/detail bmApi types are bound to the bmdApi of type get
                    if(StringUtils.equalsAny(apiType,"list","detail")){
                        // List and detail APIs pair with the first bmd API of type get, so a list
                        // API and a detail API of the same model link to the same get API.
                        // bmdApiConfig is streamed directly, so it has to be non-null on this
                        // path.
                        Optional<BindApi> optionalGetApi = bmdApiConfig.stream().filter(eachBmdApiConfig -> eachBmdApiConfig.getApiType().equals("get")).findFirst();
                        if(optionalGetApi.isPresent()){
                            BindApi targetBmdApiConfig = optionalGetApi.get();
                            bmCode.setBmdApi(targetBmdApiConfig.getApiName());
                        }else{
                            // A missing partner is only logged; the BMCode is still stored below
                            // with its api type and no bmd API.
                            log.warn("{}[getBMEaiHeaders] bmApi({}) type({}) can't find bmdApi", CLASS_LOG_TAG , apiName,apiType);
                        }
                    }else{
                        // Every other type, e.g. create, pairs with the first bmd API of exactly
                        // the same type; with duplicates of that type, the earlier one in the list
                        // wins.
                        Optional<BindApi> optionalGetApi = bmdApiConfig.stream().filter(eachBmdApiConfig -> eachBmdApiConfig.getApiType().equals(apiType)).findFirst();
                        if(optionalGetApi.isPresent()){
                            BindApi targetBmdApiConfig = optionalGetApi.get();
                            bmCode.setBmdApi(targetBmdApiConfig.getApiName());
                        }else{
                            log.warn("{}[getBMEaiHeaders] bmApi({}) type({}) can't find bmdApi", CLASS_LOG_TAG,apiName,apiType);
                        }
                    }

                    // Put only after the pairing, so the stored entry carries both the api type
                    // and any bmd API name.
                    bmCodes.put(apiName, bmCode);
                    log.debug("{} *** BM *** serviceMapping: hasBindApiList({}) add headerV expose_eai_id({})(ignored org serviceMapping eaiid prefix({})", CLASS_LOG_TAG, hasBindApiList, headerV.getEAIServiceId(), eaiService.getExposeEaiId());
                } else {
                    log.info("{} can't find lcdp base method, bindApi({}) ", CLASS_LOG_TAG, bindApi);
                }
            }
        } else {
            // >> set modeldriven default eai service and generate master eai service url config
            for (Map.Entry<String, ModelDrivenEaiMethodDTO> mdEaiMethod : bmEaiMethods.entrySet()) {
                ModelDrivenEaiMethodDTO mdEaiMethodDTO = mdEaiMethod.getValue();
                String eaiServicePostfix = mdEaiMethodDTO.getEaiServicePostfix();
                // Example: prefix demo.order and postfix delete give demo.order.std.delete, which
                // becomes both the header id and the bmCodes key.
                String eaiServiceIdForServiceMapping = String.join(".", userExposePrefixEaiId, "std", eaiServicePostfix);
                // >> gen header mapped by service mapping
                DWEAIHeader headerV = new DWEAIHeader("commons", eaiServiceIdForServiceMapping, eaiClazz);
                setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
                newEaiHeaders.add(headerV);
                BMCode bmCode = new BMCode(eaiService.getCode(), eaiService.getTargetProd(), eaiTableName);
                // The api type is derived from the header and postfix by ApiTypeUtil, so std
                // entries from this method carry a type that generateBMEaiHeaders leaves unset.
                String apiType = ApiTypeUtil.getStdApiType(headerV,eaiServicePostfix);
                bmCode.setApiType(apiType);
                // Keyed by the derived id; no role is set here, unlike the bound branch, which
                // passes BMRole.bm.
                bmCodes.put(eaiServiceIdForServiceMapping, bmCode);
                log.debug("{} *** BM *** serviceMapping: hasBindApiList({}) add headerV expose_eai_id({})", CLASS_LOG_TAG, hasBindApiList, headerV.getEAIServiceId());
            }
        }
        return newEaiHeaders;
    }

    /**
     * warp for [.list.get]
     * @param setMappingMethod
     * @param mappingModelInfos
     * @return eai table for header(table/children's table)
     */
    @Override
    public List<DWEAIHeader> getSubListGetHeaders(Method setMappingMethod, List<MappingModelInfo> mappingModelInfos,
                                                  ModelSchemaDTO modelSchema) throws InvocationTargetException, IllegalAccessException {
        // children's list.get methods
        List<DWEAIHeader> childTableListGetHeaders = new ArrayList<>();
        // A null or empty list skips all work and returns an empty list after a warning.
        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            log.info("{}[getSubListGetHeaders] enter children .list.get", CLASS_LOG_TAG);
            // Map from table name to schema, built from the parent schema; each child is looked up
            // in it by its child table name.
            Map<String, ModelSchemaDTO> modelSchemaMap = ModelSchemaUtil.getModelSchemaMap(modelSchema);
            int modelinfoCount = 0;
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
                modelinfoCount++;
                String childTableName = mappingModelInfo.getChildtbl();
                String eaiTableName = mappingModelInfo.getTablename();
                String modelCode = mappingModelInfo.getCode();
                String targetProdOfDWServiceMapping = mappingModelInfo.getTargetProd();
                // Derived only for the debug line below.
                String targetProdOfCode = BMCenterUtil.getEaiServicePrefix(targetProdOfDWServiceMapping);

                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] code({}) serviceMapping-child: target_prod({}), child table({}), tableName({})", CLASS_LOG_TAG, modelinfoCount, modelCode, targetProdOfCode, childTableName, eaiTableName);
                }

                // Entries whose child table equals their own table describe the parent itself and
                // get no list-get header.
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    Method subListGetMethod;
                    Optional<Class<?>> optionalSubEaiCrudClazz;
                    // A blank target prod marks a model-driven model, so the standard repository
                    // supplies the class and list-get method; otherwise the BM repository does.
                    // The choice is made per entry, so one list can mix both.
                    if (StringUtils.isBlank(mappingModelInfo.getTargetProd())) {
                        // model driven model
                        optionalSubEaiCrudClazz = modelDrivenEaiMethodRepo.getEaiClazz();
                        subListGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();
                    } else {
                        optionalSubEaiCrudClazz = bmEaiMethodRepository.getEaiClazz();
                        subListGetMethod = bmEaiMethodRepository.getListGetMethod();
                    }
                    // A missing class returns at once with the headers built so far, so any later
                    // model infos in the list are not processed.
                    if (!optionalSubEaiCrudClazz.isPresent()) {
                        log.warn("{}[getSubListGetHeaders] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
                        return childTableListGetHeaders;
                    }

                    Class<?> eaiClazz = optionalSubEaiCrudClazz.get();
                    // A child absent from the schema map is logged as an error and skipped, with
                    // no header and no bmCodes entry.
                    ModelSchemaDTO subModelSchema = modelSchemaMap.get(childTableName);
                    // check dto is null
                    if(subModelSchema != null){
                        List<BindApi> subApiListConfig = subModelSchema.getBindApiListConfig();
                        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(subApiListConfig);
                        // With bound APIs on the child, each bound API name becomes a header id,
                        // all bound to the same list-get method whatever the API's type.
                        if(hasBindApiList){
                            for(BindApi bindApi : subApiListConfig ){
                                String apiName = bindApi.getApiName();
                                // gen header for bm
                                DWEAIHeader headerV = new DWEAIHeader("commons", apiName, eaiClazz);
                                setMappingMethod.invoke(headerV, subListGetMethod, false);
                                childTableListGetHeaders.add(headerV);
                                log.debug("{} *** BM *** serviceMapping: hasBindApiList({}) add headerV expose_eai_id({})(ignored org serviceMapping eaiid prefix({})", CLASS_LOG_TAG, hasBindApiList, headerV.getEAIServiceId(), apiName);
                                // Child BMCode: the true flag and the child table name mark it as
                                // a child entry; its type comes from the bound API, and its role
                                // is set to bm afterwards.
                                BMCode bmCode = new BMCode(modelCode, targetProdOfDWServiceMapping, eaiTableName, true, childTableName);
                                bmCode.setApiType(bindApi.getApiType());
                                bmCode.setRole(BMRole.bm);
                                bmCodes.put(apiName, bmCode);
                            }
                        }else{
                            // Without bound APIs a single id is derived: the prod comes from table
                            // name and eaiid, then the BM child naming rule combines it with the
                            // child table name.
                            String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                            String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
                            // >> processing app mapping
                            // set .list.get
                            String childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getBMChildListGetEaiServiceId(eaiProd, childTableName);
                            log.info("{} *** BM *** code({}), serviceMapping-child: childEaiServiceIdForServiceMapping({})", CLASS_LOG_TAG, modelCode, childEaiServiceIdForServiceMapping);
                            DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);

                            setMappingMethod.invoke(headerV, subListGetMethod, false);
                            childTableListGetHeaders.add(headerV);
                            if(log.isDebugEnabled()) {
                                log.debug("     --->> add eai service id:({}) by code [{}] ", headerV.getEAIServiceId(), modelCode);
                            }

                            BMCode bmCode = new BMCode(modelCode, targetProdOfDWServiceMapping, eaiTableName, true, childTableName);
                            // Derived child ids from this branch are recorded with the LIST api
                            // type and no role.
                            bmCode.setApiType(ModelApiTypeEnum.LIST.getApiTypeName());
                            bmCodes.put(childEaiServiceIdForServiceMapping, bmCode);
                        }
                    }else{
                        log.error("{}[getSubListGetHeaders] code({}) ignored to generate children .list.get, cause child({} in model_info) not exists in modelSchemaMap({})", CLASS_LOG_TAG, modelCode, childTableName, modelSchemaMap.keySet());
                    }
                } else {
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})", childTableName, eaiTableName);
                }
            }
            // for log
            log.info("{}[getSubListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
        } else {
            // ignored gen
            log.warn("{}[getSubListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({})", CLASS_LOG_TAG, 0);
        }

        // Holds headers from both repositories when the input mixes blank and non-blank target
        // prods.
        return childTableListGetHeaders;
    }


    /**
     * generate child bm list get headers grouped by prod and tech_type
     * @param setMappingMethod
     * @param optionalEaiClazz
     * @param listGetMethod
     * @param mappingModelInfos
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public Map<String, Map<String, List<DWEAIHeader>>> getBMListGetHeadersByProd(Method setMappingMethod, Optional<Class<?>> optionalEaiClazz, Method listGetMethod,
                                                                                 List<MappingModelInfo> mappingModelInfos, Map<String, Object> childrenBindApi) throws InvocationTargetException, IllegalAccessException {
        // Result shape: registration prod, then tech type (ESP or NACOS), then headers. An absent
        // handler class returns it empty.
        Map<String, Map<String, List<DWEAIHeader>>> childTableListGetHeadersMap = new HashMap<>();
        if (!optionalEaiClazz.isPresent()) {
            log.warn("{}[getBMListGetHeadersByProd] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
            return childTableListGetHeadersMap;
        }

        // gen app for bm
        Class<?> eaiClazz = optionalEaiClazz.get();
        // keep only sub table entries of mappingModelInfos
        List<MappingModelInfo> validMappingModelInfos = mappingModelInfos.stream()
                .filter(mappingModelInfo -> !StringUtils.equals(mappingModelInfo.getChildtbl(), mappingModelInfo.getTablename()))
                .collect(Collectors.toList());

        // Needs at least one real child entry and a non-null list-get method; otherwise the empty
        // map is returned after a warning.
        if (CollectionUtils.isNotEmpty(validMappingModelInfos) && listGetMethod != null) {
            log.info("{} [getBMListGetHeaders] *** BM *** enter children .list.get", CLASS_LOG_TAG);
            // The counter advances only when debug logging is on, because its increment sits
            // inside the debug call.
            int modelinfoCount = 1;
            // Checked once; when the map is null or empty, every child takes the derived-name
            // branch below. Both callers in this class pass a new, empty map.
            boolean hasChildrenBindApi = MapUtils.isNotEmpty(childrenBindApi);
            for (MappingModelInfo mappingModelInfo : validMappingModelInfos) {
                // >> general info
                List<DWEAIHeader> childTableListGetHeaders = new ArrayList<>();
                // mappingModelInfo is sub table
                String childTableName = mappingModelInfo.getChildtbl();
                // get eai table
                String eaiTableName = mappingModelInfo.getTablename();

                String targetProdOfDWServiceMapping = mappingModelInfo.getTargetProd();

                String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                // get user exposed api
                String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);

                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] *** BM *** code({}), serviceMapping-child: prod({}), child table({}), tableName({})", CLASS_LOG_TAG, modelinfoCount++, mappingModelInfo.getCode(), eaiProd, childTableName, eaiTableName);
                }

                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    String childEaiServiceIdForServiceMapping = "";
                    // check childbindapi contain child table
                    if (hasChildrenBindApi && childrenBindApi.containsKey(childTableName)) {
                        Object childBindApiObj = childrenBindApi.get(childTableName);
                        // Only the first bound API of a non-empty list is used, e.g. a list
                        // holding a and b yields id a. The unchecked casts mean each value has to
                        // be a List of BindApi, or a ClassCastException is thrown.
                        if (childBindApiObj != null && CollectionUtils.isNotEmpty((List<BindApi>)childBindApiObj)) {
                            BindApi childBindApi = ((List<BindApi>) childBindApiObj).get(0);
                            childEaiServiceIdForServiceMapping= childBindApi.getApiName();
                            log.debug(" --->> child Bind Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                        } else if(childBindApiObj != null && CollectionUtils.isEmpty((List<BindApi>)childBindApiObj)){
                            // have child bindapi set empty not process
                            log.info(" --->> ignored gen DWEAIHeader, cause child BindApi is empty, eaiTableName({}) of code [{}] ", eaiTableName, mappingModelInfo.getCode());
                            // An empty list for the child opts it out: no header, no map entry,
                            // and the count log at the end of the iteration is skipped.
                            continue;
                        }
                    } else {
                        // bm models use the bm child list get service id, others the std one
                        if(StringUtils.isNotBlank(targetProdOfDWServiceMapping)){
                            // A non-blank target prod uses the BM child naming rule and a blank
                            // one the standard rule; both start from the prod derived from table
                            // name and eaiid.
                            childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getBMChildListGetEaiServiceId(eaiProd, childTableName);
                        }else{
                            childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getChildListGetEaiServiceId(eaiProd, childTableName);
                        }
                        log.debug(" --->> child bm Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                    }
                    // >> gen header
                    DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                    // All children share the one list-get method passed in, whatever repository
                    // the caller took it from.
                    setMappingMethod.invoke(headerV, listGetMethod, false);
                    childTableListGetHeaders.add(headerV);

                    // gen service mapping by tech_type
                    /**
                     * >> ESP  registry
                     */
                    String regProdName = BMEaiServiceNameUtil.getAppProd(userExposePrefixEaiId, eaiTableName);
                    // Grouping uses the prod that BMEaiServiceNameUtil derives from eaiid and
                    // table name, not the prod used in the id. getOrDefault hands back a new map
                    // or list when the key is absent, so the puts that follow store them; for keys
                    // already present, they re-store the same objects.
                    Map<String, List<DWEAIHeader>> prodEaiHeaders = childTableListGetHeadersMap.getOrDefault(regProdName, new HashMap<>());
                    List<DWEAIHeader> prodEspEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.ESP.getTechType(), new ArrayList<>());
                    // Every generated child header goes under ESP for its prod.
                    prodEspEaiHeaders.addAll(childTableListGetHeaders);
                    prodEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), prodEspEaiHeaders);
                    childTableListGetHeadersMap.put(regProdName, prodEaiHeaders);
                    if (log.isDebugEnabled()) {
                        log.debug("{}[getBMListGetHeadersByProd] BM()  --->> ESP add prod{} eai service id:({}) by code [{}] ", CLASS_LOG_TAG, regProdName, headerV.getEAIServiceId(), mappingModelInfo.getCode());
                    }

                    //gen dw service mapping by targetProd
                    //not include model driven
                    if (StringUtils.isNotBlank(targetProdOfDWServiceMapping)) {
                        /**
                         * >>  NACOS registry
                         */
                        List<DWEAIHeader> prodNacosEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
                        // Only children with a target prod are also listed under NACOS and
                        // recorded in bmCodes; the same header object sits in both lists.
                        prodNacosEaiHeaders.addAll(childTableListGetHeaders);
                        prodEaiHeaders.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), prodNacosEaiHeaders);
                        childTableListGetHeadersMap.put(regProdName, prodEaiHeaders);

                        // >> gen base API info and add to bmCodes(for model-center resolve)
                        bmCodes.put(childEaiServiceIdForServiceMapping, new BMCode(mappingModelInfo.getCode(), mappingModelInfo.getTargetProd(), eaiTableName, true, childTableName));
                        if (log.isDebugEnabled()) {
                            log.debug("{}  --->> NACOS add prod{} eai service id:({}) by code [{}] ", CLASS_LOG_TAG, regProdName, headerV.getEAIServiceId(), mappingModelInfo.getCode());
                        }
                    }

                } else {
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})", childTableName, eaiTableName);
                }
                // childTableListGetHeaders holds at most one header per iteration, so this logs 0
                // or 1.
                log.info("{} serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
            }
        } else {
            // ignored gen
            log.warn("{} serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})", CLASS_LOG_TAG, 0, listGetMethod);
        }
        return childTableListGetHeadersMap;
    }

    /**
     * generate child bm list get service tech_type
     * @param setMappingMethod
     * @param optionalEaiClazz
     * @param listGetMethod
     * @param mappingModelInfos
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public Map<String, List<DWEAIHeader>> getTechBMListGetHeadersByProd(Method setMappingMethod, Optional<Class<?>> optionalEaiClazz, Method listGetMethod,
                                                                                 List<MappingModelInfo> mappingModelInfos, Map<String, Object> childrenBindApi) throws InvocationTargetException, IllegalAccessException {
        // Same selection and naming as getBMListGetHeadersByProd, but headers from all prods are
        // pooled into one ESP list and one NACOS list.
        Map<String, List<DWEAIHeader>> childTableListGetHeadersMap = new HashMap<>();
        // When the class is missing, the result is an empty map with no ESP or NACOS key; every
        // other path ends with both keys present, possibly holding empty lists.
        if (!optionalEaiClazz.isPresent()) {
            log.warn("{}[getBMListGetHeadersByProd] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
            return childTableListGetHeadersMap;
        }

        // gen app for bm
        Class<?> eaiClazz = optionalEaiClazz.get();
        // >> gen smart model esp eai headers
        List<DWEAIHeader> espEaiHeaders = new ArrayList<>();
        List<DWEAIHeader> nacosEaiHeaders = new ArrayList<>();

        // keep only sub table entries of mappingModelInfos
        List<MappingModelInfo> validMappingModelInfos = mappingModelInfos.stream()
                .filter(mappingModelInfo -> !StringUtils.equals(mappingModelInfo.getChildtbl(), mappingModelInfo.getTablename()))
                .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(validMappingModelInfos) && listGetMethod != null) {
            log.info("{} [getBMListGetHeaders] *** BM *** enter children .list.get", CLASS_LOG_TAG);
            int modelinfoCount = 1;
            boolean hasChildrenBindApi = MapUtils.isNotEmpty(childrenBindApi);
            for (MappingModelInfo mappingModelInfo : validMappingModelInfos) {
                // >> general info
                List<DWEAIHeader> childTableListGetHeaders = new ArrayList<>();
                // mappingModelInfo is sub table
                String childTableName = mappingModelInfo.getChildtbl();
                // get eai table
                String eaiTableName = mappingModelInfo.getTablename();

                String targetProdOfDWServiceMapping = mappingModelInfo.getTargetProd();

                String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                // get user exposed api
                String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);

                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] *** BM *** code({}), serviceMapping-child: prod({}), child table({}), tableName({})", CLASS_LOG_TAG, modelinfoCount++, mappingModelInfo.getCode(), eaiProd, childTableName, eaiTableName);
                }

                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    String childEaiServiceIdForServiceMapping = "";
                    // check childbindapi contain child table
                    if (hasChildrenBindApi && childrenBindApi.containsKey(childTableName)) {
                        Object childBindApiObj = childrenBindApi.get(childTableName);
                        // A non-empty bound list contributes its first API name; an empty list
                        // skips the child entirely via the continue below.
                        if (childBindApiObj != null && CollectionUtils.isNotEmpty((List<BindApi>)childBindApiObj)) {
                            BindApi childBindApi = ((List<BindApi>) childBindApiObj).get(0);
                            childEaiServiceIdForServiceMapping= childBindApi.getApiName();
                            log.debug(" --->> child Bind Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                        } else if(childBindApiObj != null && CollectionUtils.isEmpty((List<BindApi>)childBindApiObj)){
                            // have child bindapi set empty not process
                            log.info(" --->> ignored gen DWEAIHeader, cause child BindApi is empty, eaiTableName({}) of code [{}] ", eaiTableName, mappingModelInfo.getCode());
                            continue;
                        }
                    } else {
                        // bm models use the bm child list get service id, others the std one
                        if(StringUtils.isNotBlank(targetProdOfDWServiceMapping)){
                            // Naming follows the same rule as getBMListGetHeadersByProd: the BM
                            // child rule for a non-blank target prod, the standard child rule
                            // otherwise.
                            childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getBMChildListGetEaiServiceId(eaiProd, childTableName);
                        }else{
                            childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getChildListGetEaiServiceId(eaiProd, childTableName);
                        }
                        log.debug(" --->> child bm Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                    }
                    // >> gen header
                    DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                    setMappingMethod.invoke(headerV, listGetMethod, false);
                    childTableListGetHeaders.add(headerV);

                    // gen service mapping by tech_type
                    /**
                     * >> ESP  registry
                     */
                    String regProdName = BMEaiServiceNameUtil.getAppProd(userExposePrefixEaiId, eaiTableName);
                    // regProdName is used only in the log lines here, since this variant drops
                    // grouping by prod.
                    espEaiHeaders.addAll(childTableListGetHeaders);
                    if (log.isDebugEnabled()) {
                        log.debug("{}[getBMListGetHeadersByProd] BM()  --->> ESP add prod{} eai service id:({}) by code [{}] ", CLASS_LOG_TAG, regProdName, headerV.getEAIServiceId(), mappingModelInfo.getCode());
                    }

                    //gen dw service mapping by targetProd
                    //not include model driven
                    if (StringUtils.isNotBlank(targetProdOfDWServiceMapping)) {
                        /**
                         * >>  NACOS registry
                         */
                        nacosEaiHeaders.addAll(childTableListGetHeaders);

                        // >> gen base API info and add to bmCodes(for model-center resolve)
                        bmCodes.put(childEaiServiceIdForServiceMapping, new BMCode(mappingModelInfo.getCode(), mappingModelInfo.getTargetProd(), eaiTableName, true, childTableName));
                        // Children without a target prod reach only the ESP list and get no
                        // bmCodes entry.
                        if (log.isDebugEnabled()) {
                            log.debug("{}  --->> NACOS add prod{} eai service id:({}) by code [{}] ", CLASS_LOG_TAG, regProdName, headerV.getEAIServiceId(), mappingModelInfo.getCode());
                        }
                    }

                } else {
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})", childTableName, eaiTableName);
                }
                log.info("{} serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
            }
        } else {
            // ignored gen
            log.warn("{} serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})", CLASS_LOG_TAG, 0, listGetMethod);
        }
        // Both keys are written even when no child was processed, so a merging caller receives ESP
        // and NACOS entries.
        childTableListGetHeadersMap.put(RegisterServiceTechTypeEnum.ESP.getTechType(), espEaiHeaders);
        childTableListGetHeadersMap.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), nacosEaiHeaders);
        return childTableListGetHeadersMap;
    }

    /**
     * get eai header with tech_type
     * @param serviceMappings
     * @param mappingModelInfos
     * @return org eai headers map , group by reg all prod
     * @throws Exception
     */
    @Override
    public Map<String, List<DWEAIHeader>> getTechEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        // >> gen header for ESP and NACOS registers
        List<DWEAIHeader> espEaiHeaders = new ArrayList<>();
        // Mapping headers fill the ESP and NACOS lists first; child headers are merged into the
        // same result afterwards through RegTypeUtil.
        List<DWEAIHeader> nacosEaiHeaders = new ArrayList<>();

        // ref# ModelEaiHelper.setMapping
        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();
        // The standard handler class is fetched up front and checked only before building standard
        // child headers.
        Optional<Class<?>> optionalStdEaiCrudClazz = modelDrivenEaiMethodRepo.getEaiClazz();
        // Created empty and passed to both child builders; nothing in this method adds to it, so
        // children get derived ids rather than bound API names.
        Map<String, Object> childrenBindApi = new HashMap<>();

        //>> PASS MODEL_CODE WHICH HAVE ET STD-API ,ONLY REST MODEL_CODE NEED TO GENERATE API
        //target tripartite/std processing
        int serviceMapCount = 0;
        // debug info
        int newServiceMappingHeaderCount = 0, newMappingModelInfoHeaderCount = 0;

        // Codes of models built on an existing table; these mappings are skipped, and their model
        // infos are filtered out before the child step.
        List<String> modelCodesForUserExistTable = new ArrayList<>();
        for (DWServiceMapping eaiService : serviceMappings) {
            serviceMapCount++;
            // >> general info
            String modelCode = eaiService.getCode();

            // modelSchema util get bm api
            String modelSchemaStr = eaiService.getModelSchema();
            ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);
            // if model is exist table , no need gen eai header
            String useExistedTable = modelSchema.getUseExistedTable();
            ModelCreateTypeEnum useExistedTableEnum = ModelCreateTypeEnum.getTypeEnum(useExistedTable);
            // A null lookup result counts as not an existing table, so such models are processed
            // normally.
            if (useExistedTableEnum != null && useExistedTableEnum == ModelCreateTypeEnum.EXISTED_TABLE) {
                modelCodesForUserExistTable.add(modelCode);
                continue;
            }

            if (log.isDebugEnabled()) {
                String userExposePrefixEaiId = eaiService.getExposeEaiId();
                // >> general info
                String regProdName = eaiService.getProd();
                // >> processing app mapping
                String serviceSimpleInfo = eaiService.toSimpleString();
                log.debug("{}[{}] serviceMapping: regProd({}), eaiService({}),userExposePrefixEaiId({}}) processing ... ", CLASS_LOG_TAG, serviceMapCount, regProdName, serviceSimpleInfo, userExposePrefixEaiId);
            }


            List<BindApi> bindApiListConfig = modelSchema.getBindApiListConfig();

            String targetProdOfDWServiceMapping = eaiService.getTargetProd();

            // models without target prod and bind api get std headers
            if (StringUtils.isBlank(targetProdOfDWServiceMapping) && bindApiListConfig == null) {
                // The standard path needs a blank target prod and a null bound API list; an empty
                // but non-null list goes to the BM path instead. Standard headers are added to ESP
                // only.
                List<DWEAIHeader> stdListGetHeaders = modelStandardEAIHeaderBuilder.getStdEaiHeaders(setMappingMethod, eaiService, modelDrivenEaiMethodRepo);

                /**
                 * >> ESP  registry
                 */
                espEaiHeaders.addAll(stdListGetHeaders);
            } else {
                // modelSchemaUtil get bm api
                List<BindApi> bmdBindApiListConfig = modelSchema.getBmdApiListConfig();
                List<DWEAIHeader> bmEaiHeaders = getBMEaiHeaders(setMappingMethod, eaiService, bmEaiMethodRepository, bindApiListConfig, bmdBindApiListConfig);
                // >> gen smart model esp eai headers
                espEaiHeaders.addAll(bmEaiHeaders);
                // BM headers are added to both ESP and NACOS, and both lists share the same header
                // objects.
                nacosEaiHeaders.addAll(bmEaiHeaders);
            }
        }
        // Counts the ESP headers from mappings, for the debug summary only.
        newServiceMappingHeaderCount = espEaiHeaders.size();

        Map<String, List<DWEAIHeader>> techEaiHeaders = new HashMap<>();
        techEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), espEaiHeaders);
        techEaiHeaders.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), nacosEaiHeaders);

        // >> process children eai service id and its bm-api
        mappingModelInfos = mappingModelInfos.stream()
                .filter(mappingModelInfo -> !modelCodesForUserExistTable.contains(mappingModelInfo.getCode()))
                .collect(Collectors.toList());
        // The filtered list drops model infos of existing-table codes; an empty remainder skips
        // all child processing and the summary log.
        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            //bm api
            Method bmListGetMethod = bmEaiMethodRepository.getListGetMethod();
            Optional<Class<?>> bmEaiCrudClazz = bmEaiMethodRepository.getEaiClazz();
            // Children are split by target prod: non-blank ones go through the BM repository,
            // blank ones through the standard builder.
            List<MappingModelInfo> bmMappingModelInfos = mappingModelInfos.stream().filter(mappingModelInfo -> StringUtils.isNotBlank(mappingModelInfo.getTargetProd())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(bmMappingModelInfos)) {
                Map<String, List<DWEAIHeader>> bmSubListGetHeadersMap = getTechBMListGetHeadersByProd(setMappingMethod, bmEaiCrudClazz, bmListGetMethod, bmMappingModelInfos, childrenBindApi);
                // merge children list get method by reg to newEaiHeaders
                RegTypeUtil.mergeTechType(techEaiHeaders, bmSubListGetHeadersMap);
                // Adds the number of tech-type keys in the child map, not the number of headers; a
                // map with ESP and NACOS adds 2.
                int bmSubListGetHeaderCount = MapUtils.isNotEmpty(bmSubListGetHeadersMap) ? bmSubListGetHeadersMap.size() : 0;
                // for debug
                newMappingModelInfoHeaderCount += bmSubListGetHeaderCount;
            }

            //std api
            List<MappingModelInfo> stdMappingModelInfo = mappingModelInfos.stream().filter(mappingModelInfo -> StringUtils.isBlank(mappingModelInfo.getTargetProd())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(stdMappingModelInfo)) {
                // Standard children are skipped without a log when the standard repository has no
                // handler class.
                if (optionalStdEaiCrudClazz.isPresent()) {
                    Class<?> eaiClazz = optionalStdEaiCrudClazz.get();
                    Method stdListGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();
                    Map<String, List<DWEAIHeader>> stdListGetHeadersMap = modelStandardEAIHeaderBuilder.getTechStdListGetHeaders(setMappingMethod, eaiClazz, stdListGetMethod, stdMappingModelInfo, childrenBindApi);
                    if (MapUtils.isNotEmpty(stdListGetHeadersMap)) {
                        // merge children std list method to newEaiHeaders
                        RegTypeUtil.mergeTechType(techEaiHeaders, stdListGetHeadersMap);
                    }
                    // Again counts keys rather than headers, for the debug summary only.
                    int stdSubListGetHeaderCount = MapUtils.isNotEmpty(stdListGetHeadersMap) ? stdListGetHeadersMap.size() : 0;
                    newMappingModelInfoHeaderCount += stdSubListGetHeaderCount;
                }
            }
            log.debug("{}[getEaiHeaders] *** BM *** getEaiHeaders=bm({})+mappingModelInfos({}) from serviceMappings({})", CLASS_LOG_TAG, newServiceMappingHeaderCount, newMappingModelInfoHeaderCount, serviceMapCount);
        }

        // The ESP and NACOS lists stored earlier are the ones the merges extended.
        return techEaiHeaders;
    }

    /**
     * get eai header with prod name and tech_type
     * @param serviceMappings
     * @param mappingModelInfos
     * @return prod list with all registered api
     * @throws Exception
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdEaiHeadersByService(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {

        // >> gen header for ESP and NACOS registers
        Map<String, Map<String, List<DWEAIHeader>>> prodEaiHeadersMap = new HashMap<>();
        List<DWEAIHeader> espEaiHeaders = new ArrayList<>();

        // ref# ModelEaiHelper.setMapping
        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();
        Optional<Class<?>> optionalStdEaiCrudClazz = modelDrivenEaiMethodRepo.getEaiClazz();
        Map<String, Object> childrenBindApi = new HashMap<>();

        //target tripartite/std processing
        int serviceMapCount = 0;
        // debug info
        int newServiceMappingHeaderCount = 0, newMappingModelInfoHeaderCount = 0;

        // Unlike getTechEaiHeaders, existing-table models are not skipped here, and each mapping's
        // headers are grouped under the prod from its own getProd.
        for (DWServiceMapping eaiService : serviceMappings) {
            serviceMapCount++;

            // modelSchema util get bm api
            String modelSchemaStr = eaiService.getModelSchema();
            // The schema supplies the bound API list; the target prod comes from the mapping
            // itself.
            ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);

            // >> processing app mapping
            String regProdName = eaiService.getProd();
            if (log.isDebugEnabled()) {
                String userExposePrefixEaiId = eaiService.getExposeEaiId();

                String serviceSimpleInfo = eaiService.toSimpleString();
                log.debug("{}[{}] serviceMapping: regProd({}), eaiService({}),userExposePrefixEaiId({}}) processing ... ", CLASS_LOG_TAG, serviceMapCount, regProdName, serviceSimpleInfo, userExposePrefixEaiId);
            }

            List<BindApi> bindApiListConfig = modelSchema.getBindApiListConfig();
            String targetProdOfDWServiceMapping = eaiService.getTargetProd();

            // >> add eai header by its[prod]
            Map<String, List<DWEAIHeader>> prodEaiHeaders = prodEaiHeadersMap.getOrDefault(regProdName, new HashMap<>());
            // models without target prod and bind api get std headers
            if (StringUtils.isBlank(targetProdOfDWServiceMapping) && bindApiListConfig == null) {
                // Standard headers for this prod are stored under the ESP key only.
                List<DWEAIHeader> stdListGetHeaders = modelStandardEAIHeaderBuilder.getStdEaiHeaders(setMappingMethod, eaiService, modelDrivenEaiMethodRepo);
                // getOrDefault yields a new list when ESP is absent; the put below stores it, and
                // for an existing list it re-stores the appended one.
                List<DWEAIHeader> prodNacosEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.ESP.getTechType(), new ArrayList<>());
                prodNacosEaiHeaders.addAll(stdListGetHeaders);
                prodEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), prodNacosEaiHeaders);
                prodEaiHeadersMap.put(regProdName, prodEaiHeaders);
            } else {
                // modelSchemaUtil get bm api
                List<DWEAIHeader> bmEaiHeaders = generateBMEaiHeaders(setMappingMethod, eaiService, bmEaiMethodRepository, bindApiListConfig);
                // process esp
                List<DWEAIHeader> prodEspEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.ESP.getTechType(), new ArrayList<>());
                // Built with generateBMEaiHeaders, so bound BMCodes here get no bmd API link and
                // std ones no api type, unlike in getTechEaiHeaders.
                prodEspEaiHeaders.addAll(bmEaiHeaders);
                // >> gen smart model esp eai headers and save by its[prod]
                List<DWEAIHeader> prodNacosEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
                prodNacosEaiHeaders.addAll(bmEaiHeaders);
                prodEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), prodEspEaiHeaders);
                prodEaiHeaders.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), prodNacosEaiHeaders);
                // Several mappings with the same prod accumulate into one inner map, and their
                // headers are appended in mapping order.
                prodEaiHeadersMap.put(regProdName, prodEaiHeaders);
            }
        }
        newServiceMappingHeaderCount = espEaiHeaders.size();

        // >> process children eai service id and its bm-api
        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            //bm api
            Method bmListGetMethod = bmEaiMethodRepository.getListGetMethod();
            Optional<Class<?>> bmEaiCrudClazz = bmEaiMethodRepository.getEaiClazz();
            // Same split as in getTechEaiHeaders: non-blank target prod goes to the BM child
            // builder, blank to the standard one.
            List<MappingModelInfo> bmMappingModelInfos = mappingModelInfos.stream().filter(mappingModelInfo -> StringUtils.isNotBlank(mappingModelInfo.getTargetProd())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(bmMappingModelInfos)) {
                Map<String, Map<String, List<DWEAIHeader>>> bmSubListGetHeadersMap = getBMListGetHeadersByProd(setMappingMethod, bmEaiCrudClazz, bmListGetMethod, bmMappingModelInfos, childrenBindApi);
                // merge children list get method by reg to newEaiHeaders
                RegTypeUtil.mergeRegType(prodEaiHeadersMap, bmSubListGetHeadersMap);
                // Counts prods in the child map rather than headers, for the debug summary only.
                int bmSubListGetHeaderCount = MapUtils.isNotEmpty(bmSubListGetHeadersMap) ? bmSubListGetHeadersMap.size() : 0;
                // for debug
                newMappingModelInfoHeaderCount += bmSubListGetHeaderCount;
            }

            //std api
            List<MappingModelInfo> stdMappingModelInfo = mappingModelInfos.stream().filter(mappingModelInfo -> StringUtils.isBlank(mappingModelInfo.getTargetProd())).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(stdMappingModelInfo)) {
                // Standard children are skipped when the standard repository has no handler class.
                if (optionalStdEaiCrudClazz.isPresent()) {
                    Class<?> eaiClazz = optionalStdEaiCrudClazz.get();
                    Method stdListGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();
                    Map<String, Map<String, List<DWEAIHeader>>> stdListGetHeadersMap = modelStandardEAIHeaderBuilder.getStdListGetHeadersByProd(setMappingMethod, eaiClazz, stdListGetMethod, stdMappingModelInfo, childrenBindApi);
                    if (MapUtils.isNotEmpty(stdListGetHeadersMap)) {
                        // merge children std list method to newEaiHeaders
                        RegTypeUtil.mergeRegType(prodEaiHeadersMap, stdListGetHeadersMap);
                    }
                    int stdSubListGetHeaderCount = MapUtils.isNotEmpty(stdListGetHeadersMap) ? stdListGetHeadersMap.size() : 0;
                    // for debug
                    newMappingModelInfoHeaderCount += stdSubListGetHeaderCount;
                }
            }
            log.debug("{}[getEaiHeaders] *** BM *** getEaiHeaders=bm({})+mappingModelInfos({}) from serviceMappings({})", CLASS_LOG_TAG, newServiceMappingHeaderCount, newMappingModelInfoHeaderCount, serviceMapCount);
        }

        // Inner maps hold ESP for every prod that got headers, and NACOS only for prods that got
        // BM headers.
        return prodEaiHeadersMap;
    }

    /**
     * bm does not generate prod tech headers here
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdTechEaiHeaders(Map<String, List<DWServiceMapping>> serviceMappingMap, Map<String, List<MappingModelInfo>> mappingModelInfosMap) throws Exception {
        // Returns a new empty map, so this route yields no BM headers.
        return new HashMap<>();
    }

    /**
     * not support gen eai data for bm
     * @param serviceMappings
     * @param mappingModelInfos
     * @return
     * @throws Exception
     */
    @Override
    public List<TechEaiData<DWEAIHeader>> getTechEaiData(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        //bm not support gen data for tech_type
        List<TechEaiData<DWEAIHeader>> techProdEaiData = new ArrayList<>();
        // Returns a new empty list on every call.
        return techProdEaiData;
    }

    /**
     * update bm codes with the business layer bm codes of the given headers
     */
    public void updateBMCodes(DWServiceMapping eaiService, List<DWEAIHeader> eaiHeaders, List<BindApi> bmdApiListConfig){
        // Derives business-layer codes with role bm for the given headers and bmd API list, then
        // merges them into bmCodes; any existing keys are overwritten.
        Map<String , BMCode> newBMCodes = BMCodeUtil.getBMBusinessLayerBMCodes(eaiService, eaiHeaders, bmdApiListConfig , BMRole.bm );
        bmCodes.putAll(newBMCodes);
    }

    @Override
    public void clearEaiHeaders() {
        // Clears only the collection returned by the BM repository; the standard repository and
        // bmCodes are left as they are.
        bmEaiMethodRepository.getEaiHeaders().clear();
    }
}
