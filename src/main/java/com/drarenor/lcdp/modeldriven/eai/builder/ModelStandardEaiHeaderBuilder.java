/*
 * Builds DWEAIHeader service registrations for model-driven services and records a BMCode for each
 * generated service id. For each service mapping it parses the model schema. It then turns either
 * the model's bound APIs or every standard CRUD method in the injected repository into headers.
 * All headers point at one EAI class and get their target method through a reflective setter.
 * Child tables named in the mapping model infos get list-get headers, named after a bound API or
 * by a standard child naming rule. getEaiHeaders runs the master pass before the child pass
 * because the master pass collects the child bind-API configuration that the child pass reads.
 */
package com.drarenor.lcdp.modeldriven.eai.builder;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.customize.utils.BMEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDrivenEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.utils.BMCodeUtil;
import com.drarenor.lcdp.modeldriven.utils.BindedApiUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenMethodHelper;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
 * Of the overridden builder methods, only getEaiHeaders, getTechEaiHeaders and
 * getSubListGetHeaders produce headers. The others return new empty collections or do nothing.
 */
public class ModelStandardEaiHeaderBuilder implements EaiHeaderBuilder {

    private static final Logger log = LoggerFactory.getLogger(ModelStandardEaiHeaderBuilder.class);
    /**
     * Prefix of the form "[ModelStandardEaiHeaderBuilder]" put in front of log messages so this
     * builder's lines can be told apart.
     */
    private static final String CLASS_LOG_TAG = "[" + ModelStandardEaiHeaderBuilder.class.getSimpleName() + "]";

    /**
     * Supplies the standard CRUD methods keyed by service name, the EAI class every header points
     * at, and the single list-get method shared by all child headers.
     */
    @Autowired
    @Qualifier("dw-modeldriven-eai-repo")
    ModelDrivenEaiMethodRepository modelDrivenEaiMethodRepo;

    /**
     * Shared map from EAI service id to BMCode, filled by updateStdBMCodes and by the child
     * list-get builders. It persists across calls, and a later write for the same service id
     * replaces the earlier one.
     */
    @Autowired
    @Qualifier("bmCodes")
    Map<String, BMCode> bmCodes;

    /**
     * Builds master headers for every parsable service mapping first, then child list-get headers.
     * The child pass runs only when mapping model infos exist and the repository has an EAI class.
     */
    @Override
    public List<DWEAIHeader> getEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {

        List<DWEAIHeader> newEaiHeaders =  new ArrayList<>();
        // The setter is looked up once and reused. Every header receives its target method through
        // invoke(header, method, false).
        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();

        // Read here only to gate and feed the child pass; the master pass in getStdEaiHeaders
        // reads the class from the repository again on its own.
        Optional<Class<?>> optionalStdEaiCrudClazz = modelDrivenEaiMethodRepo.getEaiClazz();

        // Maps a child schema name to its List<BindApi> and is collected across all mappings
        // before the child pass reads it. A later child with the same name replaces an earlier
        // entry. Lookups later use the child table name, so the names must match for a binding to
        // apply.
        Map<String, Object> childrenBindApi = new HashMap<>();

        int serviceMapCount = 0;
        // gen EAIHeaders
        for (DWServiceMapping eaiService : serviceMappings) {

            // One-based position of the mapping, used only in log and error messages.
            serviceMapCount++;

            String eaiTableName = eaiService.getTableName();
            String modelCode = eaiService.getCode();
            String userExposePrefixEaiId = eaiService.getExposeEaiId();
            String eaiProd = eaiService.getProd();
            String eaiServiceInfo = eaiService.toSimpleString();
            log.debug("{} serviceMapping record[{}]: prod({}), eaiService({}) ... process userExposePrefixEaiId({})",
                    CLASS_LOG_TAG, serviceMapCount, eaiProd, eaiServiceInfo, userExposePrefixEaiId);


            // getModelSchema
            String modelSchemaStr = eaiService.getModelSchema();
            ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr, modelCode);
            // An unparsable schema fails the whole build with DWBusinessException when the context
            // holds a draft model; otherwise only this mapping is skipped. Example: with three
            // mappings, the second bad and no draft model, the result holds headers from the first
            // and third only.
            if (Objects.isNull(modelSchema)) {
                String errorMessage = String.format("%s[getEaiHeaders] serviceMapping record[%s]: prod(%s), code(%s), cause modelSchema wrong",
                        CLASS_LOG_TAG, serviceMapCount, eaiProd, modelCode);
                log.error(errorMessage);
                ModelDTO draftModel = ModelDrivenContext.getContext().getDraftModel();
                if (! Objects.isNull(draftModel)) {
                    throw new DWBusinessException(errorMessage);
                } else {
                    continue;
                }
            }


            // add std EAIHeader
            List<DWEAIHeader> stdEaiHeaders = generateStdEaiHeader(modelSchema, setMappingMethod, eaiService);
            // get bmCode
            if (CollectionUtils.isNotEmpty(stdEaiHeaders)) {
                // BM codes are written only when at least one header was generated and the bmCodes
                // map was injected.
                if (Objects.nonNull(bmCodes)) {
                    updateStdBMCodes(eaiService, stdEaiHeaders);
                }
            }

            // Both branches of generateStdEaiHeader return a list, possibly empty, so this adds
            // nothing when no header matched.
            newEaiHeaders.addAll(stdEaiHeaders);

            // --------------------- children
            List<ModelSchemaDTO> allChildrenSchemas = ModelSchemaUtil.getChildrenModelSchema(modelSchema.getChildren());
            // Only children whose bind API configuration is non-empty are recorded; children
            // without one later fall back to the standard child list-get name.
            allChildrenSchemas.stream()
                    .filter(childModelSchema -> BindedApiUtil.hasBindApiConfig(childModelSchema.getBindApiListConfig()))
                    .forEach(childModelSchema -> {
                        childrenBindApi.put(childModelSchema.getName(), childModelSchema.getBindApiListConfig());
                        // The API names are gathered only for the log line that follows.
                        List<String> childrenBindApiList = childModelSchema.getBindApiListConfig().stream().map(BindApi::getApiName).collect(Collectors.toList());
                        log.info("{} code({}) table_name({}) children bindApiList({})", CLASS_LOG_TAG, modelCode, eaiTableName, childrenBindApiList);
                    });


            // The guard skips building the service-id list when debug logging is off.
            if (log.isDebugEnabled()) {
                List<String> eaiHeaderNames = stdEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
                log.debug("{} code({}) gen EAIHeaders --> master table_name({}), eaiHeaderNames({})", CLASS_LOG_TAG, modelCode, eaiTableName, eaiHeaderNames);
            }
        }

        // Without mapping model infos or an EAI class, the result contains the master headers
        // only.
        if (CollectionUtils.isNotEmpty(mappingModelInfos) && optionalStdEaiCrudClazz.isPresent()) {
            Class<?> eaiClazz = optionalStdEaiCrudClazz.get();
            List<DWEAIHeader> stdListGetHeaders = getStdListGetEAIHeaders(setMappingMethod, eaiClazz, mappingModelInfos, childrenBindApi);
            newEaiHeaders.addAll(stdListGetHeaders);

            if (log.isDebugEnabled()) {
                List<String> childrenEaiHeaderNames = stdListGetHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
                log.debug("{} gen children eaiHeaderName({})", CLASS_LOG_TAG, childrenEaiHeaderNames);

            }
        }

        return newEaiHeaders;
    }


    /**
     * Creates one header per repository method, with the id formed as expose prefix, a dot, and
     * the method's postfix. Example: prefix "sales.order" and postfix "create" give
     * "sales.order.create". A missing EAI class yields an empty list with a warning. This method
     * does not touch bmCodes.
     */
    public List<DWEAIHeader> getStdEaiHeaders(Method setMappingMethod, DWServiceMapping eaiService, ModelDrivenEaiMethodRepository mdEaiMethodRepo) throws InvocationTargetException, IllegalAccessException {

        List<DWEAIHeader> newEaiHeaders =  new ArrayList<>();

        Map<String, ModelDrivenEaiMethodDTO> mdEaiMethods = mdEaiMethodRepo.getEaiMethodRepo();
        Optional<Class<?>> optionalEaiClazz = mdEaiMethodRepo.getEaiClazz();

        if (!optionalEaiClazz.isPresent()) {
            log.warn("{}[getStdEaiHeaders] *** STD *** optionalEaiClazz is null", CLASS_LOG_TAG);
            return newEaiHeaders;
        }
        Class<?> eaiClazz = optionalEaiClazz.get();

        String eaiTableName = eaiService.getTableName();
        String userExposePrefixEaiId = eaiService.getExposeEaiId();
        String eaiProd = eaiService.getProd();
        String eaiServiceInfo = eaiService.toSimpleString();
        log.debug("{}[getStdEaiHeaders] serviceMapping: prod({}) eaiService({}) process table_name({}) expose_ea_id({})",
                CLASS_LOG_TAG, eaiProd, eaiServiceInfo, eaiTableName, userExposePrefixEaiId);


        // Headers come out in the iteration order of the repository's method map.
        for (Map.Entry<String, ModelDrivenEaiMethodDTO> mdEaiMethod : mdEaiMethods.entrySet()) {

            ModelDrivenEaiMethodDTO mdEaiMethodDTO = mdEaiMethod.getValue();
            // get eaiServiceId for EAIHeader
            String eaiServiceIdForServiceMapping = String.join(".", userExposePrefixEaiId, mdEaiMethodDTO.getEaiServicePostfix());

            // add new DWEAIHeader
            DWEAIHeader headerV = new DWEAIHeader("commons", eaiServiceIdForServiceMapping, eaiClazz);
            // Reflection failures propagate to the caller as InvocationTargetException or
            // IllegalAccessException and abort the whole build.
            setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
            newEaiHeaders.add(headerV);
        }

        log.debug("{}[getStdEaiHeaders] serviceMapping: prod({}) eaiService({}) process table_name({}) expose_eai_id({})",
                CLASS_LOG_TAG, eaiProd, eaiServiceInfo, eaiTableName, newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));

        return newEaiHeaders;
    }



    /**
     * For each configured BindApi, finds the base LCDP EAI method whose service name contains the api type
     * and generates a new EAIHeader named after the bound api.
     *
     * @param setMappingMethod
     * @param eaiMethodRepo
     * @param bindApiListConfig
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private List<DWEAIHeader> getBindApiEAIHeader(Method setMappingMethod, ModelDrivenEaiMethodRepository eaiMethodRepo, List<BindApi> bindApiListConfig) throws InvocationTargetException, IllegalAccessException {

        // Produces at most one header per configured BindApi. The header carries the bound API's
        // name but the method of the matched repository entry.
        List<DWEAIHeader> newEaiHeaders =  new ArrayList<>();

        Map<String, ModelDrivenEaiMethodDTO> mdEaiMethods = eaiMethodRepo.getEaiMethodRepo();

        // The keys are copied once, so every BindApi is matched against the same list of service
        // names.
        List<String> mdServiceNames = mdEaiMethods.keySet().stream().collect(Collectors.toList());

        Optional<Class<?>> eaiClazz = eaiMethodRepo.getEaiClazz();

        for (BindApi bindApi : bindApiListConfig) {
            String apiNameOfBindApi = bindApi.getApiName();
            String apiTypeOfBindApi = bindApi.getApiType();
            // Picks the first key, in key-set order, containing "." plus the api type; this is a
            // substring test. Example: apiName "custom.order.query" with apiType "list" matches
            // key "std.list.get" and yields header "custom.order.query" bound to that key's
            // method.
            Optional<String> optMatchServiceName = mdServiceNames.stream().filter(mdServiceName -> mdServiceName.contains("." + apiTypeOfBindApi)).findFirst();

            if (optMatchServiceName.isPresent()) {
                // add new DWEAIHeader
                String actualEaiId = optMatchServiceName.get();
                ModelDrivenEaiMethodDTO mdEaiMethodDTO = mdEaiMethods.get(actualEaiId);
                DWEAIHeader headerV = new DWEAIHeader("commons", apiNameOfBindApi, eaiClazz.get());
                setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
                newEaiHeaders.add(headerV);
            } else {
                // An unmatched BindApi is only logged, so the result can be shorter than the
                // configuration or empty.
                log.info("{}[getBindApiStdEAIHeader] can't find lcdp base method, bindApi({}) ", CLASS_LOG_TAG, bindApi);
            }
        }


        return newEaiHeaders;
    }

    /**
     * .list.get
     * @param setMappingMethod
     * @param eaiClazz
     * @param mappingModelInfos
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public List<DWEAIHeader> getStdListGetEAIHeaders(Method setMappingMethod, Class<?> eaiClazz, List<MappingModelInfo> mappingModelInfos, Map<String, Object> childrenBindApi) throws InvocationTargetException, IllegalAccessException {


        // Uses the repository's list-get method; when it is null, getStdListGetHeaders returns an
        // empty list.
        Method stdListGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();
        return getStdListGetHeaders(setMappingMethod, eaiClazz, stdListGetMethod, mappingModelInfos, childrenBindApi);
    }

    /**
     * For each mapping model info whose child table differs from the master table, creates one
     * list-get header. Each header's method is the given listGetMethod, and the header is
     * registered in bmCodes under its service id.
     */
    public List<DWEAIHeader> getStdListGetHeaders(Method setMappingMethod, Class<?> eaiClazz, Method listGetMethod, List<MappingModelInfo> mappingModelInfos, Map<String, Object> childrenBindApi) throws InvocationTargetException, IllegalAccessException {

        List<DWEAIHeader> returnValue =  new ArrayList<>();
        log.info("{}[getStdListGetHeaders] mappingModelInfos size:{}", CLASS_LOG_TAG, mappingModelInfos.size());
        if (CollectionUtils.isNotEmpty(mappingModelInfos) && listGetMethod != null) {

            int modelinfoCount = 0;

            // Computed once; when the map is empty, every child uses the standard naming rule.
            boolean hasChildrenBindApi = MapUtils.isNotEmpty(childrenBindApi);
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {

                modelinfoCount++;
                String childTableName = mappingModelInfo.getChildtbl();
                String eaiTableName = mappingModelInfo.getTablename();
                String modelCode = mappingModelInfo.getCode();
                String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                // The product part of the standard child id is derived from the master table name
                // and the user's expose prefix.
                String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] serviceMapping-child: prod({}), child table({}), tableName({}), code({})",
                            CLASS_LOG_TAG, modelinfoCount, eaiProd, childTableName, eaiTableName, mappingModelInfo.getCode());
                }

                // childTableName is diff from eaiTableName, then add child list get service,  etc childMaterial in order
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    // The id resolves three ways. A child bound to a non-empty list takes the
                    // first BindApi's name and ignores the rest. A child bound to an empty list is
                    // skipped with no header and no BMCode. An unbound child gets the standard id
                    // from EaiServiceNameUtil built from product and child table.
                    String childEaiServiceIdForServiceMapping = "";
                    if (hasChildrenBindApi && childrenBindApi.containsKey(childTableName)) {
                        Object childBindApiObj = childrenBindApi.get(childTableName);
                        if (childBindApiObj != null && CollectionUtils.isNotEmpty((List<BindApi>) childBindApiObj)) {
                            BindApi childBindApi = ((List<BindApi>) childBindApiObj).get(0);
                            childEaiServiceIdForServiceMapping = childBindApi.getApiName();
                            log.debug(" --->> child Bind Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                        } else if (childBindApiObj != null && CollectionUtils.isEmpty((List<BindApi>) childBindApiObj)) {
                            log.info(" --->> ignored gen DWEAIHeader, cause child BindApi is empty, eaiTableName({}) of code [{}] ", eaiTableName, mappingModelInfo.getCode());
                            continue;
                        }
                    } else {
                        childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getChildListGetEaiServiceId(eaiProd, childTableName);
                        log.debug(" --->> child Std Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                    }

                    DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                    // Every child header shares the same listGetMethod, so child services differ
                    // only by their service id.
                    setMappingMethod.invoke(headerV, listGetMethod, false);
                    returnValue.add(headerV);
                    if (log.isDebugEnabled()) {
                        log.debug("  --->> add eai service id:({}) by code [{}] ", headerV.getEAIServiceId(), modelCode);
                    }
                    // The BMCode ties the service id to the model code, target product, master
                    // table and child table, with api type LIST. It goes straight into the shared
                    // map, so codes for rows handled before a reflection failure stay recorded.
                    BMCode bmCode = new BMCode(modelCode, mappingModelInfo.getTargetProd(), eaiTableName, true, childTableName);
                    bmCode.setApiType(ModelApiTypeEnum.LIST.getApiTypeName());
                    bmCodes.put(childEaiServiceIdForServiceMapping, bmCode);
                } else {
                    // Equal names, including both being null under StringUtils.equals, mark a
                    // master row that gets no child service.
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})",
                            childTableName, eaiTableName);
                }
            }

            log.info("{}[getStdListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, returnValue.size());

        } else {
            log.warn("{}[getStdListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                    CLASS_LOG_TAG, 0, listGetMethod);
        }


        return returnValue;
    }

    /**
     * Resolves children through the given schema tree rather than through a collected bind-API
     * map. It reads the child's bmd API list instead of its bind API list, and emits one header
     * per bound API rather than only the first.
     */
    @Override
    public List<DWEAIHeader> getSubListGetHeaders(Method setMappingMethod, List<MappingModelInfo> mappingModelInfos, ModelSchemaDTO modelSchema) throws InvocationTargetException, IllegalAccessException {

        List<DWEAIHeader> returnValue =  new ArrayList<>();

        Method listGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();
        Optional<Class<?>> optionalEaiClazz = modelDrivenEaiMethodRepo.getEaiClazz();
        // With no EAI class, returns an empty list and leaves bmCodes untouched.
        if (!optionalEaiClazz.isPresent()) {
            log.warn("{}[getBMListGetHeadersByProd] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
            return returnValue;
        }
        Class<?> eaiClazz = optionalEaiClazz.get();

        if (CollectionUtils.isNotEmpty(mappingModelInfos) && listGetMethod != null) {
            log.info("{}[getStdSubListGetHeaders] enter children .list.get", CLASS_LOG_TAG);
            // The schema map is keyed by name and looked up with the child table name from each
            // mapping model info.
            Map<String, ModelSchemaDTO> modelSchemaMap = ModelSchemaUtil.getModelSchemaMap(modelSchema);
            int modelinfoCount = 0;
            // Codes are buffered here and merged into bmCodes only after the loop, so a reflection
            // failure partway leaves bmCodes unchanged for this call. Duplicate ids within the
            // call keep the last code.
            Map<String, BMCode> currentBMCodes = new HashMap<>();
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {

                modelinfoCount++;
                String childTableName = mappingModelInfo.getChildtbl();
                String eaiTableName = mappingModelInfo.getTablename();
                String modelCode = mappingModelInfo.getCode();
                String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] code({}) serviceMapping-child: prod({}), child table({}), masterTableName({})",
                            CLASS_LOG_TAG, modelinfoCount, modelCode, eaiProd, childTableName, eaiTableName);
                }

                // childTableName is diff from eaiTableName, then add childTable list get service,  etc childMaterial in order
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    ModelSchemaDTO subModelSchema = modelSchemaMap.get(childTableName);
                    // A child table absent from the schema tree is logged as an error and produces
                    // no header.
                    if (subModelSchema != null) {

                        List<BindApi> subBmdApiListConfig = subModelSchema.getBmdApiListConfig();
                        boolean hasChildrenBindApi = BindedApiUtil.hasBindApiConfig(subBmdApiListConfig);
                        if (hasChildrenBindApi) {
                            // Each bound API becomes its own header under its own name, with a
                            // BMCode carrying that API's type and a null target product.
                            for (BindApi bindApi : subBmdApiListConfig) {
                                String apiName = bindApi.getApiName();
                                String apiType = bindApi.getApiType();
                                DWEAIHeader headerV = new DWEAIHeader("commons", apiName, eaiClazz);
                                setMappingMethod.invoke(headerV, listGetMethod, false);
                                returnValue.add(headerV);
                                log.debug("{}[{}] code({}]) child Bind Aapi: hasBindApiList({}) child Bind Api({}), eaiTableName({})",
                                        CLASS_LOG_TAG, modelinfoCount, modelCode, hasChildrenBindApi, headerV.getEAIServiceId(), eaiTableName);
                                BMCode bmCode = new BMCode(modelCode, null, eaiTableName, true, childTableName);
                                bmCode.setApiType(apiType);
                                currentBMCodes.put(apiName, bmCode);
                            }

                            // Skips the standard header, so a bound child never receives both a
                            // bound and a standard list-get service.
                            continue;
                        }

                        //set std api
                        String childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getChildListGetEaiServiceId(eaiProd, childTableName);

                        // The standard path mirrors getStdListGetHeaders: the standard child id,
                        // the shared list-get method, and a BMCode of api type LIST with the
                        // target product from the model info.
                        DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                        setMappingMethod.invoke(headerV, listGetMethod, false);
                        returnValue.add(headerV);

                        if (log.isDebugEnabled()) {
                            log.debug("{} code({})  --->> add eai service id:({})", CLASS_LOG_TAG, modelCode, headerV.getEAIServiceId());
                        }
                        BMCode bmCode = new BMCode(modelCode, mappingModelInfo.getTargetProd(), eaiTableName, true, childTableName);
                        bmCode.setApiType(ModelApiTypeEnum.LIST.getApiTypeName());
                        currentBMCodes.put(childEaiServiceIdForServiceMapping, bmCode);

                    } else {
                        // The logged key set shows which child names the schema tree actually
                        // offers, to compare against the child table in model_info.
                        log.error("{}[getSubListGetHeaders] code({}) ignored to generate children .list.get, cause child({} in model_info) not exists in modelSchemaMap({})",
                                CLASS_LOG_TAG, modelCode, childTableName, modelSchemaMap.keySet());
                    }
                }
                //childTableName equaled eaiTableName
                else {
                    // Rows whose child table equals the master table describe the master itself
                    // and are skipped.
                    log.warn("{}[getSubListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                            CLASS_LOG_TAG, 0, listGetMethod);
                }
            }
            // add bmCode
           bmCodes.putAll(currentBMCodes);
        }

        return returnValue;
    }

    /**
     * Uses the same id resolution as getStdListGetHeaders but groups the result by app product,
     * then tech type ESP. Example: children "item" and "line" whose mappings resolve to product P
     * give {P: {ESP: [item header, line header]}}.
     */
    public Map<String, Map<String, List<DWEAIHeader>>> getStdListGetHeadersByProd(Method setMappingMethod, Class<?> eaiClazz, Method listGetMethod, List<MappingModelInfo> mappingModelInfos, Map<String, Object> childrenBindApi) throws InvocationTargetException, IllegalAccessException {

        Map<String, Map<String, List<DWEAIHeader>>> childTableListGetHeadersMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(mappingModelInfos) && listGetMethod != null) {
            log.info("{}[getStdListGetHeaders] enter children .list.get", CLASS_LOG_TAG);
            // Incremented only inside the debug branch, so it counts rows only when debug logging
            // is on and serves only the log line.
            int modelinfoCount = 1;
            boolean hasChildrenBindApi = MapUtils.isNotEmpty(childrenBindApi);
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
                // Recreated for each row, so it holds at most that row's single header when merged
                // below.
                List<DWEAIHeader> childTableListGetHeaders =  new ArrayList<>();
                String childTableName = mappingModelInfo.getChildtbl();
                String eaiTableName = mappingModelInfo.getTablename();
                String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] serviceMapping-child: prod({}), child table({}), tableName({}), code({})",
                            CLASS_LOG_TAG, modelinfoCount++, eaiProd, childTableName, eaiTableName, mappingModelInfo.getCode());
                }

                // childTableName is diff from eaiTableName, then add child list get service,  etc childMaterial in order
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    String childEaiServiceIdForServiceMapping = "";
                    // An empty bound list for the child skips the row entirely; a non-empty one
                    // supplies the first BindApi's name as the service id.
                    if (hasChildrenBindApi && childrenBindApi.containsKey(childTableName)) {
                        Object childBindApiObj = childrenBindApi.get(childTableName);
                        if (childBindApiObj != null && CollectionUtils.isNotEmpty((List<BindApi>) childBindApiObj)) {
                            BindApi childBindApi = ((List<BindApi>) childBindApiObj).get(0);
                            childEaiServiceIdForServiceMapping = childBindApi.getApiName();
                            log.debug(" --->> child Bind Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                        } else if (childBindApiObj != null && CollectionUtils.isEmpty((List<BindApi>) childBindApiObj)) {
                            log.info(" --->> ignored gen DWEAIHeader, cause child BindApi is empty, eaiTableName({}) of code [{}] ", eaiTableName, mappingModelInfo.getCode());
                            continue;
                        }
                    } else {
                        childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getChildListGetEaiServiceId(eaiProd, childTableName);
                        log.debug(" --->> child Std Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                    }

                    DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                    setMappingMethod.invoke(headerV, listGetMethod, false);
                    childTableListGetHeaders.add(headerV);

                    // The grouping key comes from the expose prefix and master table, not from the
                    // product used in the standard child id.
                    String regProdName = BMEaiServiceNameUtil.getAppProd(userExposePrefixEaiId, eaiTableName);
                    // getOrDefault followed by put stores newly created inner maps and lists,
                    // while existing ones are extended in place.
                    Map<String, List<DWEAIHeader>> prodEaiHeaders = childTableListGetHeadersMap.getOrDefault(regProdName,  new HashMap<>());
                    List<DWEAIHeader> prodEspEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.ESP.getTechType(), new ArrayList<>());
                    prodEspEaiHeaders.addAll(childTableListGetHeaders);
                    prodEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), prodEspEaiHeaders);
                    childTableListGetHeadersMap.put(regProdName, prodEaiHeaders);
                    if (log.isDebugEnabled()) {
                        log.debug("{}[getStdListGetHeadersByProd] BM()  --->> ESP add prod{} eai service id:({}) by code [{}] ", CLASS_LOG_TAG, regProdName, headerV.getEAIServiceId(), mappingModelInfo.getCode());
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("  --->> add eai service id:({}) by code [{}] ", headerV.getEAIServiceId(), mappingModelInfo.getCode());
                    }

                    // A BMCode is recorded only when BM properties exist and the role is bm;
                    // unlike getStdListGetHeaders, no api type is set on it.
                    if (BMProperties.getProperties() != null && BMProperties.getProperties().getRole() == BMRole.bm) {
                        bmCodes.put(childEaiServiceIdForServiceMapping, new BMCode(mappingModelInfo.getCode(), mappingModelInfo.getTargetProd(), eaiTableName, true, childTableName));
                    }
                } else {
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})",
                            childTableName, eaiTableName);
                }
                // Reports 0 or 1 for each row, since the per-row list is fresh each time.
                log.info("{}[getStdListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
            }

        } else {
            log.warn("{}[getStdListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                    CLASS_LOG_TAG, 0, listGetMethod);
        }

        return childTableListGetHeadersMap;
    }

    /**
     * Uses the same id resolution as getStdListGetHeadersByProd but flattens every child header
     * into one ESP list. A BMCode without an api type is recorded for each header regardless of
     * role.
     */
    public Map<String, List<DWEAIHeader>> getTechStdListGetHeaders(Method setMappingMethod, Class<?> eaiClazz, Method listGetMethod, List<MappingModelInfo> mappingModelInfos, Map<String, Object> childrenBindApi) throws InvocationTargetException, IllegalAccessException {

        Map<String, List<DWEAIHeader>> childTableListGetHeadersMap = new HashMap<>();
        // A single list collects headers across all rows, unlike the per-product maps of the
        // ByProd variant.
        List<DWEAIHeader> espEaiHeaders = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(mappingModelInfos) && listGetMethod != null) {
            log.info("{}[getStdListGetHeaders] enter children .list.get", CLASS_LOG_TAG);
            int modelinfoCount = 1;
            boolean hasChildrenBindApi = MapUtils.isNotEmpty(childrenBindApi);
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
                List<DWEAIHeader> childTableListGetHeaders =  new ArrayList<>();
                String childTableName = mappingModelInfo.getChildtbl();
                String eaiTableName = mappingModelInfo.getTablename();
                String userExposePrefixEaiId = mappingModelInfo.getEaiid();
                String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] serviceMapping-child: prod({}), child table({}), tableName({}), code({})",
                            CLASS_LOG_TAG, modelinfoCount++, eaiProd, childTableName, eaiTableName, mappingModelInfo.getCode());
                }

                // childTableName is diff from eaiTableName, then add child list get service,  etc childMaterial in order
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    String childEaiServiceIdForServiceMapping = "";
                    if (hasChildrenBindApi && childrenBindApi.containsKey(childTableName)) {
                        Object childBindApiObj = childrenBindApi.get(childTableName);
                        if (childBindApiObj != null && CollectionUtils.isNotEmpty((List<BindApi>) childBindApiObj)) {
                            BindApi childBindApi = ((List<BindApi>) childBindApiObj).get(0);
                            childEaiServiceIdForServiceMapping = childBindApi.getApiName();
                            log.debug(" --->> child Bind Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                        } else if (childBindApiObj != null && CollectionUtils.isEmpty((List<BindApi>) childBindApiObj)) {
                            log.info(" --->> ignored gen DWEAIHeader, cause child BindApi is empty, eaiTableName({}) of code [{}] ", eaiTableName, mappingModelInfo.getCode());
                            continue;
                        }
                    } else {
                        childEaiServiceIdForServiceMapping = EaiServiceNameUtil.getChildListGetEaiServiceId(eaiProd, childTableName);
                        log.debug(" --->> child Std Api({}), eaiTableName({}) of code [{}] ", childEaiServiceIdForServiceMapping, eaiTableName, mappingModelInfo.getCode());
                    }

                    DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                    setMappingMethod.invoke(headerV, listGetMethod, false);
                    childTableListGetHeaders.add(headerV);

                    String regProdName = BMEaiServiceNameUtil.getAppProd(userExposePrefixEaiId, eaiTableName);
                    // Only this row's header is appended, because the per-row list was created at
                    // the start of the iteration.
                    espEaiHeaders.addAll(childTableListGetHeaders);

                    if (log.isDebugEnabled()) {
                        log.debug("{}[getStdListGetHeadersByProd] BM()  --->> ESP add prod{} eai service id:({}) by code [{}] ", CLASS_LOG_TAG, regProdName, headerV.getEAIServiceId(), mappingModelInfo.getCode());
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("  --->> add eai service id:({}) by code [{}] ", headerV.getEAIServiceId(), mappingModelInfo.getCode());
                    }

                    // Written unconditionally, so a repeated service id replaces the earlier
                    // BMCode in the shared map.
                    bmCodes.put(childEaiServiceIdForServiceMapping, new BMCode(mappingModelInfo.getCode(), mappingModelInfo.getTargetProd(), eaiTableName, true, childTableName));
                } else {
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})",
                            childTableName, eaiTableName);
                }
                log.info("{}[getStdListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
            }

        } else {
            log.warn("{}[getStdListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                    CLASS_LOG_TAG, 0, listGetMethod);
        }

        // The ESP key is present even when no header was generated or the preconditions failed,
        // mapping then to an empty list.
        childTableListGetHeadersMap.put(RegisterServiceTechTypeEnum.ESP.getTechType(), espEaiHeaders);
        return childTableListGetHeadersMap;
    }


    /**
     * Runs the full getEaiHeaders, including its bmCodes updates, and files every resulting header
     * under the ESP tech type.
     */
    @Override
    public Map<String, List<DWEAIHeader>> getTechEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        List<DWEAIHeader> newESPEaiHeaders = getEaiHeaders(serviceMappings, mappingModelInfos);
        Map<String, List<DWEAIHeader>> techEaiHeaders = new HashMap<>();
        techEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), newESPEaiHeaders);
        return techEaiHeaders;
    }

    @Override
    public void clearEaiHeaders() {

    }

    /**
     * Returns a new empty list on each call, so this builder supplies no tech EAI data.
     */
    @Override
    public List<TechEaiData<DWEAIHeader>> getTechEaiData(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        return new ArrayList<>();
    }

    /**
     * Returns a new empty map on each call, whatever mappings are passed.
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdTechEaiHeaders(Map<String, List<DWServiceMapping>> serviceMappings, Map<String, List<MappingModelInfo>> mappingModelInfos) throws Exception {
        return new HashMap<>();
    }

    /**
     * Returns a new empty map on each call; per-service product grouping is not produced by this
     * builder.
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdEaiHeadersByService(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        return new HashMap<>();
    }

    // adds the service ids not yet present to the bmd old model service names
    public void addIgnoreIntercepter(List<DWEAIHeader> dweaiHeaders) {
        // Keeps only headers whose service id, compared null-safely, is not already in the list.
        // The filter is evaluated against the list as it was before the addAll below.
        List<String> ignoreInterceptorEaiNames = dweaiHeaders.stream().filter(newEaiHeader ->
                BMConstants.getBmdOldModelServiceName().stream().noneMatch(existedName -> StringUtils.equals(existedName, newEaiHeader.getEAIServiceId()))
        ).map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
        // Appends in place to the list held by BMConstants, so that list must be mutable for this
        // call to succeed.
        BMConstants.getBmdOldModelServiceName().addAll(ignoreInterceptorEaiNames);
    }

    /**
     * Wraps a single header so it goes through the same duplicate-filtering path as the list
     * overload.
     */
    public void addIgnoreIntercepter(DWEAIHeader dweaiHeader) {
        List<DWEAIHeader> ignoreInterceptorEaiHeaders = new ArrayList<>();
        ignoreInterceptorEaiHeaders.add(dweaiHeader);
        addIgnoreIntercepter(ignoreInterceptorEaiHeaders);
    }

    /**
     *  gen new DWEAIHeader, the headers ref std lcdp eai crud methods
     *
     */
    public List<DWEAIHeader> generateStdEaiHeader(ModelSchemaDTO modelSchema, Method setMappingMethod, DWServiceMapping eaiService) throws InvocationTargetException, IllegalAccessException {

        // Both branches below return a new list, possibly empty, so callers can add the result
        // without a null check.
        List<DWEAIHeader> newStdEaiHeaders;

        String eaiTableName = eaiService.getTableName();
        String modelCode = eaiService.getCode();

        // the code may have a bind api list or not; that decides which source of lcdp eai crud headers is used
        List<BindApi> bindApiListConfig = modelSchema.getBindApiListConfig();
        // A model with bound APIs gets only the bound headers and none of the standard CRUD set.
        // Without them, every repository method becomes a header under the expose prefix.
        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(bindApiListConfig);
        if (hasBindApiList) {
            newStdEaiHeaders = getBindApiEAIHeader(setMappingMethod, modelDrivenEaiMethodRepo, bindApiListConfig);
        } else {
            newStdEaiHeaders = getStdEaiHeaders(setMappingMethod, eaiService, modelDrivenEaiMethodRepo);
        }

        // Logs 0 when no header was produced.
        log.debug("{}[getStdEaiHeader] stdEaiHeaders({}) <== code({}), table_name({}), hasBindApiList({})",
                CLASS_LOG_TAG, CollectionUtils.isNotEmpty(newStdEaiHeaders) ? newStdEaiHeaders.size() : 0, modelCode, eaiTableName, hasBindApiList);

        return newStdEaiHeaders;
    }

    /**
     *  get the standard of BMCode
     * @param eaiService service source
     * @param eaiHeaders eai headers to pojo bmcode
     */
    public void updateStdBMCodes(DWServiceMapping eaiService, List<DWEAIHeader> eaiHeaders) {
        // BMCodeUtil derives the codes from the mapping and its headers; putAll then overwrites
        // any existing entries with the same service ids.
        Map<String, BMCode> newBMCodes = BMCodeUtil.getStandardBMCodes(eaiService, eaiHeaders);
        bmCodes.putAll(newBMCodes);
    }
}
