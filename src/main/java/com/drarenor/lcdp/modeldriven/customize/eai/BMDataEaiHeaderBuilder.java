/*
 * Turns service mapping and mapping model info records into EAI service headers. Mappings with no
 * target product get standard headers. Mappings whose target product matches the site's product
 * get business-data (BMD) headers, and under the mix role any non-blank target product does. Each
 * header is a DWEAIHeader in the "commons" group, with a repository method bound to it through a
 * reflective setter fetched once per run from ModelDrivenMethodHelper. Service ids are dot-joined
 * from a target-product prefix, a service name derived from a table name, "std" and a method
 * postfix, unless a schema's bound API list supplies the names. The BMD method repository's header
 * list and the injected bmCodes map are shared state that several methods mutate, and
 * getEaiHeaders and getProdEaiHeadersByService both clear that header list when they start.
 */
package com.drarenor.lcdp.modeldriven.customize.eai;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.model.BMDataEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.customize.utils.BMCenterUtil;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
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
 * EaiHeaderBuilder whose methods return headers in three shapes: flat lists, lists keyed by
 * registration tech type (ESP and NACOS), or maps keyed first by target product and then by tech
 * type. getProdTechEaiHeaders and getTechEaiData return empty collections.
 */
public class BMDataEaiHeaderBuilder implements EaiHeaderBuilder {

    private static final Logger log = LoggerFactory.getLogger(BMDataEaiHeaderBuilder.class);
    /**
     * Prefix for most log lines, rendered as the simple class name in square brackets.
     */
    private static final String CLASS_LOG_TAG = "[" + BMDataEaiHeaderBuilder.class.getSimpleName() + "]";

    /**
     * Shared message for mappings skipped because their target product differs from the site's.
     * Its four placeholders take the class tag, the running mapping count, the mapping's target
     * product and the site's product.
     */
    private static final String TARGET_PROD_NOT_MATCH_ACTUAL_EXPECTED_SITE_LOG_TAG =
            "{}[{}] targetProd not match, actual({}), expected(site:{})";

    /**
     * Delegate that builds the standard headers for mappings with a blank target product, builds
     * standard child list-gets and applies addIgnoreIntercepter.
     */
    @Autowired
    @Qualifier("dw-modeldriven-crud-eai-builder")
    ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder;

    /**
     * Supplies the standard CRUD class and its list-get method, which all child-table list-get
     * headers built here are bound to.
     */
    @Autowired
    @Qualifier("dw-modeldriven-eai-repo")
    ModelDrivenEaiMethodRepository modelDrivenEaiMethodRepo;

    /**
     * Holds the BMD method map, which is looked up by key or iterated, and the header list that
     * getEaiHeaders fills and clearEaiHeaders empties.
     */
    @Autowired
    @Qualifier("lcdp-bmd-eai-method-repo")
    BMDataEaiMethodRepository bmdEaiMethodRepository;
    /**
     * Shared map that receives a BMCode for each generated service. A later put overwrites an
     * existing key, and several writers check the map for null before writing.
     */
    @Autowired
    @Qualifier("bmCodes")
    Map<String, BMCode> bmCodes;


    /**
     * Returns only the standard headers: those from blank-target mappings plus the standard child
     * list-gets. BMD headers go straight into the BMD repository, and the standard list is also
     * appended to that repository at the end, so after the call the repository holds both kinds.
     * Outside the mix role, mappings whose target product does not match are logged and dropped.
     */
    @Override
    public List<DWEAIHeader> getEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        List<DWEAIHeader> standardEaiHeaders = new ArrayList<>();

        // The reflective setter is fetched once and reused for every header. It is invoked with
        // the header as receiver and with a repository method and false as arguments.
        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();

        final String targetProdOfSite = BMCenterUtil.getProdOfSite();
        // The repository is emptied before the loop because every branch below appends to it;
        // without this, headers from an earlier call would be registered again.
        this.clearEaiHeaders();
        int serviceMapCount = 0;
        for (DWServiceMapping eaiService : serviceMappings) {
            serviceMapCount++;

            String modelSchemaStr = eaiService.getModelSchema();
            ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);

            String userExposePrefixEaiId = eaiService.getExposeEaiId();
            String eaiProd = eaiService.getProd();
            String eaiServiceInfo = eaiService.toSimpleString();
            log.debug("{}[{}] serviceMapping: prod({}), eaiService({}), userExposePrefixEaiId({}) processing...",
                    CLASS_LOG_TAG, serviceMapCount, eaiProd, eaiServiceInfo, userExposePrefixEaiId);

            String targetProdOfDWServiceMapping = eaiService.getTargetProd();
            boolean isTargetProdBlank = StringUtils.isBlank(targetProdOfDWServiceMapping);
            // A blank target product (null, empty or whitespace) marks a standard mapping. Its
            // headers go into the returned list rather than straight into the repository.
            if (isTargetProdBlank) {
                updateEaiWhenTargetProdBlank(eaiService, modelSchema, setMappingMethod, standardEaiHeaders);
            } else if ((!isTargetProdBlank && targetProdOfSite.equalsIgnoreCase(targetProdOfDWServiceMapping))
                    || (BMProperties.getProperties().getRole() == BMRole.mix)) {
                // Reached when the target product equals the site's product ignoring case, or for
                // any non-blank target product under the mix role. For example, site "abc" matches
                // mapping "ABC", while "xyz" matches only under mix.
                updateEaiHeaderWhenHasTargetProd(eaiService, modelSchema, setMappingMethod, serviceMapCount, targetProdOfDWServiceMapping, targetProdOfSite);

            } else {
                log.info(TARGET_PROD_NOT_MATCH_ACTUAL_EXPECTED_SITE_LOG_TAG, CLASS_LOG_TAG, serviceMapCount, targetProdOfDWServiceMapping, targetProdOfSite);
            }
        }

        // Counts the repository headers produced from service mappings alone, before child
        // list-gets and standard headers are added; the number is used only in the debug summary.
        int newNacosServiceMappingHeaderCount = this.bmdEaiMethodRepository.getEaiHeaders().size();
        int newNacosMappingModelInfoHeaderCount = 0;
        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            Method stdListGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();

            Optional<Class<?>> optionalStdEaiCrudClazz = this.modelDrivenEaiMethodRepo.getEaiClazz();

            // Model infos with a non-blank target product are BMD children and those with a blank
            // one are standard children, so each info falls into exactly one of the two groups.
            List<MappingModelInfo> bmdMappingModelInfos = mappingModelInfos.stream()
                    .filter(mappingModelInfo -> StringUtils.isNotBlank(mappingModelInfo.getTargetProd()))
                    .collect(Collectors.toList());

            // Runs only when the BMD group is non-empty and the standard CRUD class is present.
            // These headers go only to the repository, not to the returned list.
            if (CollectionUtils.isNotEmpty(bmdMappingModelInfos) && optionalStdEaiCrudClazz.isPresent()) {
                log.warn("{}[getBMListGetHeadersByProd] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
                Class<?> eaiClazz = optionalStdEaiCrudClazz.get();
                List<DWEAIHeader> newBMDChildrenListGetHeaders = this.getBMDataListGetHeaders(setMappingMethod, eaiClazz, stdListGetMethod, bmdMappingModelInfos);
                this.bmdEaiMethodRepository.addEaiHeaders(newBMDChildrenListGetHeaders);
            }

            List<MappingModelInfo> stdMappingModelInfos = mappingModelInfos.stream()
                    .filter(mappingModelInfo -> StringUtils.isBlank(mappingModelInfo.getTargetProd()))
                    .collect(Collectors.toList());

            // Standard child list-gets are built by the delegate with a null final argument and
            // join the returned list. If the group is empty or the class is missing, only a
            // warning is logged.
            if (CollectionUtils.isNotEmpty(stdMappingModelInfos) && optionalStdEaiCrudClazz.isPresent()) {
                Class<?> eaiClazz = optionalStdEaiCrudClazz.get();
                List<DWEAIHeader> newStdListGetHeaders = this.modelStandardEAIHeaderBuilder.getStdListGetHeaders(setMappingMethod, eaiClazz, stdListGetMethod, stdMappingModelInfos, null);
                standardEaiHeaders.addAll(newStdListGetHeaders);
            } else {
                log.warn("{}[getEaiHeaders] *** STD *** stdMappingModelInfos empty or optionalEaiClazz is null", CLASS_LOG_TAG);
            }
        }

        // The standard headers pass through the delegate's addIgnoreIntercepter before they are
        // registered in the repository and returned.
        this.modelStandardEAIHeaderBuilder.addIgnoreIntercepter(standardEaiHeaders);
        bmdEaiMethodRepository.addEaiHeaders(standardEaiHeaders);
        log.debug("{}[getEaiHeaders] *** BMD *** getNacosEaiHeaders({})=std({})+mappingModelInfos({}) from serviceMappings({})",
                CLASS_LOG_TAG, bmdEaiMethodRepository.getEaiHeaders().size(), newNacosServiceMappingHeaderCount, newNacosMappingModelInfoHeaderCount,  serviceMapCount);

        return standardEaiHeaders;
    }

    /**
     * Builds BMD headers from the schema's bound API list, or from the whole BMD repository when
     * no list is bound, and registers them in the repository. It then records their BMCodes if the
     * map is present. The count and the two product arguments are used only for logging.
     */
    private void updateEaiHeaderWhenHasTargetProd(DWServiceMapping eaiService, ModelSchemaDTO modelSchema, Method setMappingMethod, int serviceMapCount, String targetProdOfDWServiceMapping, String targetProdOfSite) throws InvocationTargetException, IllegalAccessException {
        List<BindApi> bmdApiListConfig = modelSchema.getBmdApiListConfig();
        List<DWEAIHeader> newBMDEaiHeaders = this.generateBMDataEaiHeaders(setMappingMethod, eaiService, this.bmdEaiMethodRepository, bmdApiListConfig);
        log.debug("{}[{}] targetProd matched, actual({}), expected(site:{}), add eaiservice({})",
                CLASS_LOG_TAG, serviceMapCount,targetProdOfDWServiceMapping, targetProdOfSite, newBMDEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
        bmdEaiMethodRepository.addEaiHeaders(newBMDEaiHeaders);
        if (this.bmCodes != null) {
            // Skipped when bmCodes is null; the headers are registered above either way.
            updateBMCodes(eaiService, newBMDEaiHeaders, bmdApiListConfig);
        }
    }

    /**
     * Standard path: the delegate builds the headers and they are appended to the caller's list,
     * which the caller registers later. BMCodes are recorded only when at least one header was
     * produced and the map exists.
     */
    private void updateEaiWhenTargetProdBlank(DWServiceMapping eaiService, ModelSchemaDTO modelSchema, Method setMappingMethod, List<DWEAIHeader> standardEaiHeaders) throws InvocationTargetException, IllegalAccessException {
        List<DWEAIHeader> newStdEaiHeaders = this.modelStandardEAIHeaderBuilder.generateStdEaiHeader(modelSchema, setMappingMethod, eaiService);
        standardEaiHeaders.addAll(newStdEaiHeaders);
        if (CollectionUtils.isNotEmpty(newStdEaiHeaders) && (this.bmCodes != null)) {
            this.updateStdBMCodes(eaiService, newStdEaiHeaders);
        }
    }

    /**
     * With a bound API list, makes one header per bound API whose type resolves to a repository
     * method. The API name is used verbatim as the service id and the method's declaring class as
     * the header class. APIs whose type does not resolve are warned about and skipped, so the
     * result can be shorter than the list. Without bound APIs it defers to
     * generateBMDataStdEaiHeaders. The result is cast unchecked to List<T>, and callers here read
     * it as List<DWEAIHeader>.
     */
    public <T> List<T> generateBMDataEaiHeaders(Method setMappingMethod, DWServiceMapping eaiService, BMDataEaiMethodRepository bmdEaiMethodRepo, List<BindApi> bmdApiListConfig) throws InvocationTargetException, IllegalAccessException {
        List<DWEAIHeader> newEaiHeaders = new ArrayList<>();

        String targetProdOfDWServiceMapping = eaiService.getTargetProd();
        // The prefix helper turns the mapping's target product into the first id segment. Here the
        // result is used only for the log line below.
        String targetProdOfCode = BMCenterUtil.getEaiServicePrefix(targetProdOfDWServiceMapping);
        Map<String, ModelDrivenEaiMethodDTO> bmdRepoEaiMethods = bmdEaiMethodRepo.getEaiMethodRepo();
        log.info("{} enter BMD master eai service", CLASS_LOG_TAG);
        String eaiTableName = eaiService.getTableName();
        String bmdEaiId = EaiServiceNameUtil.covertToServiceName(eaiTableName);
        // The joined prefix, for example "p.order" when the helper returns "p" and the table
        // yields "order", is only logged; bound API names are not prefixed with it.
        String bmdPrefixExposeEaiId = String.join(".", targetProdOfCode, bmdEaiId);
        log.debug("{} *** BMD *** serviceMapping: expose_eai_id prefix({}) from target prod ({}->{}), table_name({})",
                CLASS_LOG_TAG, bmdPrefixExposeEaiId, targetProdOfDWServiceMapping, targetProdOfCode, eaiTableName);

        // hasBindApiConfig decides whether the list counts as configured, and the loop runs only
        // when it does.
        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(bmdApiListConfig);
        if (hasBindApiList) {
            for (BindApi bindApi : bmdApiListConfig) {
                String apiName = bindApi.getApiName();
                String apiType = bindApi.getApiType();
                ModelDrivenEaiMethodDTO bmdEaiMethodDTO = this.getEaiMethod(apiType, bmdRepoEaiMethods);
                if (bmdEaiMethodDTO != null) {
                    // The header class is taken from the resolved method, so it follows whichever
                    // class declares the chosen get, create, update or delete method.
                    Class<?> eaiClazz = bmdEaiMethodDTO.getMethod().getDeclaringClass();
                    DWEAIHeader headerV = new DWEAIHeader("commons", apiName, eaiClazz);
                    // Binds the resolved BMD method to the header. Invocation exceptions propagate
                    // to the caller and abort the whole build.
                    setMappingMethod.invoke(headerV, bmdEaiMethodDTO.getMethod(), false);
                    newEaiHeaders.add(headerV);
                } else {
                    log.warn("{} code({}) can't find lcdp base method, apiName({}) apiType({})",
                            CLASS_LOG_TAG, eaiService.getCode(), apiName, apiType);
                }
            }
        } else {
            // Fallback that makes one header per method in the BMD repository.
            newEaiHeaders = this.generateBMDataStdEaiHeaders(setMappingMethod, eaiService, bmdEaiMethodRepo);
        }
        log.debug("{}[getBMDataEaiHeaders] stdEaiHeaders({}) <== code({}), table_name({}), hasBindApiList({})",
                CLASS_LOG_TAG, CollectionUtils.isNotEmpty(newEaiHeaders) ? newEaiHeaders.size() : 0, eaiService.getCode(), eaiTableName, hasBindApiList);
        return (List<T>) newEaiHeaders;
    }

    /**
     * Emits one header per entry of the BMD repository's method map, in that map's iteration
     * order. Each id joins the prefix, the table service name, "std" and the method's postfix with
     * dots; for example, prefix "p", service "order" and postfix "get" give "p.order.std.get". An
     * empty method map gives an empty list.
     */
    protected <T> List<T> generateBMDataStdEaiHeaders(Method setMappingMethod, DWServiceMapping eaiService, BMDataEaiMethodRepository bmdEaiMethodRepo) throws InvocationTargetException, IllegalAccessException {
        List<DWEAIHeader> newEaiHeaders = new ArrayList<>();

        String targetProdOfDWServiceMapping = eaiService.getTargetProd();
        String bmdEaiIdPrefixPart = BMCenterUtil.getEaiServicePrefix(targetProdOfDWServiceMapping);
        Map<String, ModelDrivenEaiMethodDTO> mdEaiMethods = bmdEaiMethodRepo.getEaiMethodRepo();
        log.info("{} enter BMD master eai service({})", CLASS_LOG_TAG, eaiService.getExposeEaiId());
        String eaiTableName = eaiService.getTableName();
        String bmdEaiIdMiddlePart = EaiServiceNameUtil.covertToServiceName(eaiTableName);
        String bmdPrefixExposeEaiId = String.join(".", bmdEaiIdPrefixPart, bmdEaiIdMiddlePart);
        log.debug("{} *** BMD *** serviceMapping: expose_eai_id prefix({}) from target prod ({}->{}), table_name({})",
                CLASS_LOG_TAG, bmdPrefixExposeEaiId, targetProdOfDWServiceMapping, bmdEaiIdPrefixPart, eaiTableName);

        for (Map.Entry<String, ModelDrivenEaiMethodDTO> mdEaiMethod : mdEaiMethods.entrySet()) {
            ModelDrivenEaiMethodDTO mdEaiMethodDTO = mdEaiMethod.getValue();
            // Each header uses the declaring class of its own method, so methods declared in
            // different classes produce headers with different classes.
            Class<?> eaiClazz = mdEaiMethodDTO.getMethod().getDeclaringClass();
            String bmdEaiServiceId = String.join(".", bmdPrefixExposeEaiId, "std", mdEaiMethodDTO.getEaiServicePostfix());
            DWEAIHeader headerV = new DWEAIHeader("commons", bmdEaiServiceId, eaiClazz);
            setMappingMethod.invoke(headerV, mdEaiMethodDTO.getMethod(), false);
            newEaiHeaders.add(headerV);
        }
        log.debug("{}[getBMDataEaiHeaders] serviceMapping: gen headerV expose_eai_id({})", CLASS_LOG_TAG, newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
        return (List<T>) newEaiHeaders;
    }

    /**
     * For each model info whose child table differs from its master table, builds a list-get
     * header "<prefix>.<child service name>.std.get" bound to the given list-get method and class.
     * When bmCodes is present it also records a LIST-typed bmd BMCode under the child service
     * name. Infos whose child equals the master are skipped, and a null or empty list returns an
     * empty list.
     */
    public List<DWEAIHeader> getBMDataListGetHeaders(Method setMappingMethod, Class<?> eaiClazz, Method listGetMethod, List<MappingModelInfo> mappingModelInfos) throws InvocationTargetException, IllegalAccessException {
        List<DWEAIHeader> childTableListGetHeaders = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            log.info("{}[getBMDataListGetHeaders] ------ enter children .list.get -------", CLASS_LOG_TAG);

            int modelinfoCount = 0;
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
                modelinfoCount++;
                String childTableName = mappingModelInfo.getChildtbl();

                String eaiTableName = mappingModelInfo.getTablename();
                String modelCode = mappingModelInfo.getCode();

                String targetProdOfDWServiceMapping = mappingModelInfo.getTargetProd();
                // The prefix comes from each info's own target product, so one call can produce
                // ids for several products.
                String bmdEaiIdPrefixPart = BMCenterUtil.getEaiServicePrefix(targetProdOfDWServiceMapping);

                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] code({}) serviceMapping-child: target_prod({}), child table({}), tableName({})",
                            CLASS_LOG_TAG, modelinfoCount, modelCode, bmdEaiIdPrefixPart, childTableName, eaiTableName);
                }
                // StringUtils.equals is null-safe: two null table names count as equal and are
                // skipped, while one null and one non-null name go ahead.
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    String bmdEaiIdMiddlePart = EaiServiceNameUtil.covertToServiceName(childTableName);
                    // For example, prefix "p" and child service "line" give "p.line.std.get".
                    String bmdChildEaiServiceId = String.join(".", bmdEaiIdPrefixPart, bmdEaiIdMiddlePart, "std", "get");
                    log.info("{} *** BMD *** code({}), serviceMapping-child: childEaiServiceIdForServiceMapping({})", CLASS_LOG_TAG, modelCode, bmdChildEaiServiceId);
                    DWEAIHeader headerV = new DWEAIHeader("commons", bmdChildEaiServiceId, eaiClazz);
                    setMappingMethod.invoke(headerV, listGetMethod, false);

                    childTableListGetHeaders.add(headerV);
                    if (log.isDebugEnabled()) {
                        log.debug("     --->> add eai service id:({}) by code [{}] ", headerV.getEAIServiceId(), modelCode);
                    }

                    if (this.bmCodes != null) {
                        BMCode bmCode = new BMCode(modelCode, targetProdOfDWServiceMapping, eaiTableName, BMRole.bmd);
                        bmCode.setApiType(ModelApiTypeEnum.LIST.getValue());
                        // Keyed by the child service name, so if two infos share a child table
                        // only the later one's BMCode remains.
                        this.bmCodes.put(bmdEaiIdMiddlePart, bmCode);
                    }

                } else if (log.isDebugEnabled()) {
                    log.debug("{}[getBMDataListGetHeaders]  --->> ignored to add eai service(childTableName({}) equals masterTableName({}))",
                            CLASS_LOG_TAG, childTableName, eaiTableName);
                }
            }
            log.info("{}[getBMDataListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
        } else {
            // The logged size is fixed at 0 because this branch runs only when the list is null or
            // empty.
            log.warn("{}[getBMDataListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                    CLASS_LOG_TAG, 0, listGetMethod);
        }
        return childTableListGetHeaders;
    }

    /**
     * For each child model info, finds the child's schema by table name and creates one list-get
     * header per bound API of that child. Each header is named verbatim by its API name and bound
     * to the standard list-get method, whatever the API type. Children with no schema entry are
     * logged as errors and children with no bound APIs produce nothing. A missing standard CRUD
     * class returns an empty list before any info is read.
     */
    @Override
    public List<DWEAIHeader> getSubListGetHeaders(Method setMappingMethod, List<MappingModelInfo> mappingModelInfos, ModelSchemaDTO modelSchema) throws InvocationTargetException, IllegalAccessException {
        List<DWEAIHeader> childTableListGetHeaders = new ArrayList<>();

        Optional<Class<?>> optionalSubEaiCrudClazz = this.modelDrivenEaiMethodRepo.getEaiClazz();
        if (!optionalSubEaiCrudClazz.isPresent()) {
            log.warn("{}[getSubListGetHeaders] *** BMD *** optionalEaiClazz is null", CLASS_LOG_TAG);
            return childTableListGetHeaders;
        }
        Class<?> eaiClazz = optionalSubEaiCrudClazz.get();
        Method listGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();

        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            log.info("{}[getSubListGetHeaders] enter children .list.get", CLASS_LOG_TAG);

            // Child schemas are fetched by child table name, so the keys of this map must equal
            // the MappingModelInfo child table names exactly.
            Map<String, ModelSchemaDTO> modelSchemaMap = ModelSchemaUtil.getModelSchemaMap(modelSchema);

            int modelinfoCount = 0;
            for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
                modelinfoCount++;
                String childTableName = mappingModelInfo.getChildtbl();

                String eaiTableName = mappingModelInfo.getTablename();
                String modelCode = mappingModelInfo.getCode();

                String targetProdOfDWServiceMapping = mappingModelInfo.getTargetProd();
                String targetProdOfCode = BMCenterUtil.getEaiServicePrefix(targetProdOfDWServiceMapping);

                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] code({}) serviceMapping-child: target_prod({}), child table({}), tableName({})",
                            CLASS_LOG_TAG, modelinfoCount, modelCode, targetProdOfCode, childTableName, eaiTableName);
                }
                if (!StringUtils.equals(childTableName, eaiTableName)) {
                    // A child listed in the model info but absent from the schema map is logged as
                    // an error and skipped; no exception is thrown.
                    ModelSchemaDTO subModelSchema = modelSchemaMap.get(childTableName);
                    if (subModelSchema != null) {
                        List<BindApi> subBmdApiListConfig = subModelSchema.getBmdApiListConfig();

                        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(subBmdApiListConfig);
                        if (hasBindApiList) {
                            for (BindApi bindApi : subBmdApiListConfig) {
                                String apiName = bindApi.getApiName();
                                String apiType = bindApi.getApiType();

                                // Unlike generateBMDataEaiHeaders, the API type does not pick the
                                // method here: every bound API maps to list-get.
                                DWEAIHeader headerV = new DWEAIHeader("commons", apiName, eaiClazz);
                                setMappingMethod.invoke(headerV, listGetMethod, false);

                                childTableListGetHeaders.add(headerV);
                                log.debug("{} *** BMD *** serviceMapping: hasBindApiList({}) add headerV expose_eai_id({})(ignored org serviceMapping eaiid prefix({})",
                                        CLASS_LOG_TAG, hasBindApiList, headerV.getEAIServiceId(), apiName);

                                // The BMCode is keyed by API name, carries the child table and
                                // copies the API type from the binding.
                                BMCode bmCode = new BMCode(modelCode, targetProdOfDWServiceMapping, eaiTableName, true, childTableName);
                                bmCode.setApiType(apiType);
                                this.bmCodes.put(apiName, bmCode);
                            }
                        } else {
                            log.debug("{}[getSubListGetHeaders] code({}) ignored to generate .list.get, cause child({})",
                                    CLASS_LOG_TAG, modelCode, childTableName);
                        }
                    } else {
                        log.error("{}[getSubListGetHeaders] code({}) ignored to generate children .list.get, cause child({} in model_info) not exists in modelSchemaMap({})",
                                CLASS_LOG_TAG, modelCode, childTableName, modelSchemaMap.keySet());
                    }
                } else {
                    log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})", childTableName, eaiTableName);
                }
            }
            log.info("{}[getSubListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
        } else {
            log.warn("{}[getSubListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                    CLASS_LOG_TAG, 0, listGetMethod);
        }
        return childTableListGetHeaders;
    }

    /**
     * Splits the output by tech type. Standard mappings (blank target product) and their standard
     * child list-gets go under the ESP key. Mappings whose target product matches the site's go
     * under the NACOS key, together with their BMD headers and bound child list-gets. Unlike
     * getEaiHeaders it neither clears nor fills the BMD repository, and the mix role does not
     * widen the match. Both keys are always present in the returned map, possibly with empty
     * lists.
     */
    @Override
    public Map<String, List<DWEAIHeader>> getTechEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        List<DWEAIHeader> nacosEaiHeaders = new ArrayList<>();
        List<DWEAIHeader> espEaiHeaders = new ArrayList<>();

        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();
        String targetProdOfSite = BMCenterUtil.getProdOfSite();
        int serviceMapCount = 0;

        for (DWServiceMapping eaiService : serviceMappings) {
            serviceMapCount++;
            String eaiTableName = eaiService.getTableName();
            String modelCode = eaiService.getCode();
            if (log.isDebugEnabled()) {
                String userExposePrefixEaiId = eaiService.getExposeEaiId();
                String eaiProd = eaiService.getProd();
                String eaiServiceInfo = eaiService.toSimpleString();
                log.debug("{}[{}] serviceMapping: prod({}), eaiService({}), userExposePrefixEaiId({}}) processing...",
                        CLASS_LOG_TAG, serviceMapCount, eaiProd, eaiServiceInfo, userExposePrefixEaiId);
            }

            String modelSchemaStr = eaiService.getModelSchema();
            ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);

            String targetProdOfDWServiceMapping = eaiService.getTargetProd();
            if (StringUtils.isBlank(targetProdOfDWServiceMapping)) {
                List<DWEAIHeader> newStdEaiHeaders = this.modelStandardEAIHeaderBuilder.generateStdEaiHeader(modelSchema, setMappingMethod, eaiService);
                espEaiHeaders.addAll(newStdEaiHeaders);

                if ((CollectionUtils.isNotEmpty(newStdEaiHeaders)) && (this.bmCodes != null)) {
                    this.updateStdBMCodes(eaiService, newStdEaiHeaders);
                }

                // A child info belongs to this mapping when its code equals the mapping's code and
                // its child table is not the mapping's own table. Both getters must return
                // non-null, because equals is called on them.
                List<MappingModelInfo> stdMappingModelInfos = mappingModelInfos.stream()
                        .filter(mappingModelInfo -> mappingModelInfo.getCode().equals(modelCode) && !mappingModelInfo.getChildtbl().equals(eaiTableName))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(stdMappingModelInfos)) {
                    // Standard children go through the delegate's own getSubListGetHeaders, not
                    // this class's version.
                    List<DWEAIHeader> stdListGetHeaders = this.modelStandardEAIHeaderBuilder.getSubListGetHeaders(setMappingMethod, stdMappingModelInfos, modelSchema);
                    espEaiHeaders.addAll(stdListGetHeaders);
                }

            } else if (StringUtils.isNotBlank(targetProdOfDWServiceMapping) && targetProdOfSite.equalsIgnoreCase(targetProdOfDWServiceMapping)) {
                List<BindApi> bmdApiListConfig = modelSchema.getBmdApiListConfig();
                List<DWEAIHeader> bmdEaiHeaders = this.generateBMDataEaiHeaders(setMappingMethod, eaiService, this.bmdEaiMethodRepository, bmdApiListConfig);
                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] targetProd matched, actual({}), expected(site:{}), add eaiservice({})",
                            CLASS_LOG_TAG, serviceMapCount, targetProdOfDWServiceMapping, targetProdOfSite, bmdEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
                }

                // BMCodes for the matched mapping are written before the child list-gets are
                // appended, so only the mapping's own headers are passed in. Child BMCodes are
                // written inside getSubListGetHeaders.
                this.updateBMCodes(eaiService, bmdEaiHeaders, bmdApiListConfig);

                List<MappingModelInfo> currentSubModels = mappingModelInfos.stream()
                        .filter(mappingModelInfo -> mappingModelInfo.getCode().equals(modelCode) && !mappingModelInfo.getChildtbl().equals(eaiTableName))
                        .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(currentSubModels)) {
                    log.debug("{}[getTechEaiService] code({}) have children list api", CLASS_LOG_TAG, modelCode);
                    // Child headers are appended to the same list that was already logged and
                    // passed to updateBMCodes.
                    List<DWEAIHeader> newBMDChildrenListGetHeaders = this.getSubListGetHeaders(setMappingMethod, currentSubModels, modelSchema);
                    bmdEaiHeaders.addAll(newBMDChildrenListGetHeaders);
                } else {
                    log.debug("{}[getTechEaiService] code({}) have none children list api", CLASS_LOG_TAG, modelCode);
                }
                nacosEaiHeaders.addAll(bmdEaiHeaders);

            } else {
                log.info(TARGET_PROD_NOT_MATCH_ACTUAL_EXPECTED_SITE_LOG_TAG, CLASS_LOG_TAG, serviceMapCount, targetProdOfDWServiceMapping, targetProdOfSite);
            }
        }

        // Collects ESP service ids not yet in the shared old-model name collection. Each id is
        // checked against that collection as it stood before any of this call's ids are added.
        List<String> addEaiNames = espEaiHeaders.stream()
                .filter(newEaiHeader -> BMConstants.getBmdOldModelServiceName().stream()
                        .noneMatch(existedName -> StringUtils.equals(existedName, newEaiHeader.getEAIServiceId())))
                .map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
        // Mutates shared state held by BMConstants, so each call extends it with its newly seen
        // ESP ids.
        BMConstants.getBmdOldModelServiceName().addAll(addEaiNames);
        Map<String, List<DWEAIHeader>> prodEaiHeaders = new HashMap<>();
        prodEaiHeaders.put(RegisterServiceTechTypeEnum.ESP.getTechType(), espEaiHeaders);
        prodEaiHeaders.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), nacosEaiHeaders);
        return prodEaiHeaders;
    }

    /**
     * Returns headers keyed by target product and then by tech type, with only the NACOS key
     * filled. Each matching mapping contributes one header per BMD repository method, without
     * consulting bound API lists. Child list-gets come from getBMDataListGetHeadersByProd.
     * Mappings with a blank target product are skipped, and BMCodes are not updated.
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdEaiHeadersByService(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos)
            throws Exception {
        Map<String, Map<String, List<DWEAIHeader>>> prodEaiHeadersMap = new HashMap<>();

        List<DWEAIHeader> nacosEaiHeaders = new ArrayList<>();
        List<DWEAIHeader> espEaiHeaders = new ArrayList<>();

        Method setMappingMethod = ModelDrivenMethodHelper.getSetMappingMethodAccessibleOfDWEAIHeader();
        String targetProdOfSite = BMCenterUtil.getProdOfSite();
        this.clearEaiHeaders();
        int serviceMapCount = 0;
        int newServiceMappingHeaderCount = 0;
        BMRole bmRole = BMProperties.getProperties().getRole();
        for (DWServiceMapping eaiService : serviceMappings) {
            serviceMapCount++;
            String eaiTableName = eaiService.getTableName();
            String targetProdOfDWServiceMapping = eaiService.getTargetProd();
            String userExposePrefixEaiId = eaiService.getExposeEaiId();
            String eaiProd = EaiServiceNameUtil.getEaiProd(eaiTableName, userExposePrefixEaiId);
            if (log.isDebugEnabled()) {
                String eaiServiceInfo = eaiService.toSimpleString();
                log.debug("{}[{}] *** BM({}) *** serviceMapping: prod({}), targetProd({}), eaiService({}), userExposePrefixEaiId({}}) processing...",
                        CLASS_LOG_TAG, serviceMapCount, bmRole, eaiProd, targetProdOfDWServiceMapping, eaiServiceInfo, userExposePrefixEaiId);
            }

            // Read before the branch so that a matched mapping appends to whatever bucket its
            // product already has. The map is put back after the headers are added, so a freshly
            // created default gets stored.
            Map<String, List<DWEAIHeader>> prodRegTypeEaiHeaders = prodEaiHeadersMap.getOrDefault(targetProdOfDWServiceMapping, new HashMap<>());
            boolean isTargetProdBlank = StringUtils.isBlank(targetProdOfDWServiceMapping);
            if (isTargetProdBlank) {
                String eaiServiceInfo = eaiService.toSimpleString();
                log.info("{}[getProdEaiHeadersByService][{}] mix-bmd serviceMapping: ignored, cause target_prod is blank for prod({}) eaiService({})",
                        CLASS_LOG_TAG, serviceMapCount, eaiService.getProd(), eaiServiceInfo);
            } else if ((!isTargetProdBlank && targetProdOfSite.equalsIgnoreCase(targetProdOfDWServiceMapping)) || bmRole == BMRole.mix) {
                List<DWEAIHeader> bmdEaiHeaders = this.generateBMDataStdEaiHeaders(setMappingMethod, eaiService, this.bmdEaiMethodRepository);
                if (log.isDebugEnabled()) {
                    log.debug("{}[{}] *** BM({}) targetProd matched, actual({}), expected(site:{}), add eaiservice({})",
                            CLASS_LOG_TAG, serviceMapCount, bmRole.getRole(), targetProdOfDWServiceMapping, targetProdOfSite, bmdEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
                }
                // Appends to the product's existing NACOS list, or to a new one that the following
                // put stores.
                List<DWEAIHeader> prodNacosEaiHeaders = prodRegTypeEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
                prodNacosEaiHeaders.addAll(bmdEaiHeaders);
                prodRegTypeEaiHeaders.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), prodNacosEaiHeaders);
                prodEaiHeadersMap.put(targetProdOfDWServiceMapping, prodRegTypeEaiHeaders);
            } else {
                log.info(TARGET_PROD_NOT_MATCH_ACTUAL_EXPECTED_SITE_LOG_TAG, CLASS_LOG_TAG, serviceMapCount, targetProdOfDWServiceMapping, targetProdOfSite);
            }
        }

        // These counts feed only the debug summaries below.
        int newNacosServiceMappingHeaderCount = nacosEaiHeaders.size();
        newServiceMappingHeaderCount = espEaiHeaders.size();
        int newMappingModelInfoHeaderCount = 0;
        int newNacosMappingModelInfoHeaderCount = 0;
        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            Method stdListGetMethod = modelDrivenEaiMethodRepo.getListGetMethod();
            Optional<Class<?>> stdEaiCrudClazz = this.modelDrivenEaiMethodRepo.getEaiClazz();
            // Keeps infos whose target product is non-null, so empty or whitespace products still
            // pass.
            List<MappingModelInfo> bmdMappingModelInfos = mappingModelInfos.stream()
                        .filter(mappingModelInfo -> mappingModelInfo.getTargetProd() != null)
                        .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(bmdMappingModelInfos)) {
                Map<String, Map<String, List<DWEAIHeader>>> bmdChildrenListGetHeadersMap = this.getBMDataListGetHeadersByProd(setMappingMethod, stdEaiCrudClazz, stdListGetMethod, bmdMappingModelInfos);
                // Merges child list-gets per product. A product already present from the mappings
                // gets its NACOS list extended, since every bucket stored above has a NACOS entry.
                // A product with no matching mapping gets the child map inserted whole when it is
                // non-empty.
                for (String prod : bmdChildrenListGetHeadersMap.keySet()) {
                    if (prodEaiHeadersMap.containsKey(prod)) {
                        Map<String, List<DWEAIHeader>> prodTechTypeEaiHeaderMap = prodEaiHeadersMap.get(prod);
                        List<DWEAIHeader> prodTechTypeNacosEaiHeaders = prodTechTypeEaiHeaderMap.getOrDefault(RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
                        // 合併組套
                        Map<String, List<DWEAIHeader>> bmdProdChildrenListGet = bmdChildrenListGetHeadersMap.getOrDefault(prod, new HashMap<>());
                        if (bmdProdChildrenListGet.containsKey(RegisterServiceTechTypeEnum.NACOS.getTechType())) {
                            prodTechTypeNacosEaiHeaders.addAll(bmdProdChildrenListGet.get(RegisterServiceTechTypeEnum.NACOS.getTechType()));
                            prodEaiHeadersMap.put(prod, prodTechTypeEaiHeaderMap);
                        }
                    } else {
                        Map<String, List<DWEAIHeader>> bmdProdChildrenListGet = bmdChildrenListGetHeadersMap.getOrDefault(prod, new HashMap<>());
                        if (MapUtils.isNotEmpty(bmdProdChildrenListGet)) {
                            prodEaiHeadersMap.put(prod, bmdProdChildrenListGet);
                        }
                    }
                }
            }
        }

        // Passes the ESP list through the delegate's addIgnoreIntercepter; this list is not placed
        // in the returned map.
        modelStandardEAIHeaderBuilder.addIgnoreIntercepter(espEaiHeaders);
        log.debug("{}[getEaiHeaders] *** BM({}) *** getEspEaiHeaders({})=std({})+mappingModelInfos({}) from serviceMappings({})",
                CLASS_LOG_TAG, bmRole.getRole(), espEaiHeaders.size(), newServiceMappingHeaderCount, newMappingModelInfoHeaderCount,  serviceMapCount);

        // 日志
        int nacosServiceCount = bmdEaiMethodRepository.getEaiHeaders().size();
        log.debug("{}[getEaiHeaders] *** BMD *** getNacosEaiHeaders({})=std({})+mappingModelInfos({}) from serviceMappings({})",
                CLASS_LOG_TAG, nacosServiceCount, newNacosServiceMappingHeaderCount, newNacosMappingModelInfoHeaderCount,  serviceMapCount);
        return prodEaiHeadersMap;
    }

    /**
     * Applies the same child list-get rule as getBMDataListGetHeaders, but groups the headers by
     * target product under the NACOS key and writes no BMCodes. An absent class or an empty info
     * list returns an empty map.
     */
    public Map<String, Map<String, List<DWEAIHeader>>> getBMDataListGetHeadersByProd(Method setMappingMethod, Optional<Class<?>> optionalEaiClazz, Method listGetMethod, List<MappingModelInfo> mappingModelInfos) throws InvocationTargetException, IllegalAccessException {
        Map<String, Map<String, List<DWEAIHeader>>> childTableListGetHeadersMap = new HashMap<>();

        if (!optionalEaiClazz.isPresent()) {
            log.warn("{}[getBMListGetHeadersByProd] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
            return childTableListGetHeadersMap;
        }
        Class<?> eaiClazz = optionalEaiClazz.get();

        if (CollectionUtils.isNotEmpty(mappingModelInfos)) {
            log.info("{} EaiServiceUtil] enter children .list.get", CLASS_LOG_TAG);
            updateEaiHeaderFromModelInfo(setMappingMethod, listGetMethod, mappingModelInfos, eaiClazz, childTableListGetHeadersMap);
        } else {
            log.warn("{}[getBMDataListGetHeaders] serviceMapping: ignored to generate children .list.get service(serviceMapping size({}), listGetMethod({})",
                    CLASS_LOG_TAG, 0, listGetMethod);
        }
        return childTableListGetHeadersMap;
    }

    /**
     * Adds one header per qualifying info into the caller's map, creating the product's inner map
     * and NACOS list on first use and putting them back so the defaults are kept. For example, two
     * infos for product "abc" with different child tables end with two headers in the NACOS list
     * for "abc". The per-info list holds at most one header, so the logged count is 0 or 1.
     */
    private static void updateEaiHeaderFromModelInfo(Method setMappingMethod, Method listGetMethod, List<MappingModelInfo> mappingModelInfos, Class<?> eaiClazz, Map<String, Map<String, List<DWEAIHeader>>> childTableListGetHeadersMap) throws IllegalAccessException, InvocationTargetException {
        int modelinfoCount = 0;
        for (MappingModelInfo mappingModelInfo : mappingModelInfos) {
            modelinfoCount++;
            List<DWEAIHeader> childTableListGetHeaders = new ArrayList<>();
            String childTableName = mappingModelInfo.getChildtbl();

            String eaiTableName = mappingModelInfo.getTablename();
            String modelCode = mappingModelInfo.getCode();

            String targetProdOfDWServiceMapping = mappingModelInfo.getTargetProd();
            String targetProdOfCode = BMCenterUtil.getEaiServicePrefix(targetProdOfDWServiceMapping);

            if (log.isDebugEnabled()) {
                log.debug("{} [{}] code({}) serviceMapping-child: target_prod({}), child table({}), tableName({})",
                        CLASS_LOG_TAG, modelinfoCount, modelCode, targetProdOfCode, childTableName, eaiTableName);
            }
            if (!StringUtils.equals(childTableName, eaiTableName)) {
                String bmdEaiId = EaiServiceNameUtil.covertToServiceName(childTableName);
                // For example, prefix "p" and child service "line" give "p.line.std.get".
                String childEaiServiceIdForServiceMapping = String.join(".", targetProdOfCode, bmdEaiId, "std", "get");
                log.info("{} *** BMD *** code({}), serviceMapping-child: childEaiServiceIdForServiceMapping({})", CLASS_LOG_TAG, modelCode, childEaiServiceIdForServiceMapping);
                DWEAIHeader headerV = new DWEAIHeader("commons", childEaiServiceIdForServiceMapping, eaiClazz);
                setMappingMethod.invoke(headerV, listGetMethod, false);

                childTableListGetHeaders.add(headerV);
                Map<String, List<DWEAIHeader>> prodEaiHeaders = childTableListGetHeadersMap.getOrDefault(targetProdOfDWServiceMapping, new HashMap<>());
                List<DWEAIHeader> prodNacosEaiHeaders = prodEaiHeaders.getOrDefault(RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
                prodNacosEaiHeaders.addAll(childTableListGetHeaders);
                prodEaiHeaders.put(RegisterServiceTechTypeEnum.NACOS.getTechType(), prodNacosEaiHeaders);
                childTableListGetHeadersMap.put(targetProdOfDWServiceMapping, prodEaiHeaders);

                if (log.isDebugEnabled()) {
                    log.debug("     --->> add eai service id:({}) by code [{}] ", childEaiServiceIdForServiceMapping, modelCode);
                }

            } else {
                log.debug("     --->> ignored add eai service id: cause childTableName({}) equals eaiTableName ({})",
                        childTableName, eaiTableName);
            }
            log.info("{}[getBMDataListGetHeaders] serviceMapping: children table .list.get count:{}", CLASS_LOG_TAG, childTableListGetHeaders.size());
        }
    }

    /**
     * Returns a new empty map regardless of input.
     */
    @Override
    public Map<String, Map<String, List<DWEAIHeader>>> getProdTechEaiHeaders(Map<String, List<DWServiceMapping>> serviceMappingMap, Map<String, List<MappingModelInfo>> mappingModelInfosMap) throws Exception {
        return new HashMap<>();
    }

    /**
     * Clears the list returned by the repository's getEaiHeaders; getEaiHeaders and
     * getProdEaiHeadersByService call this before building.
     */
    @Override
    public void clearEaiHeaders() {
        this.bmdEaiMethodRepository.getEaiHeaders().clear();
        log.debug("{} bmdEaiMethodRepository clearEaiHeaders", CLASS_LOG_TAG);
    }

    /**
     * Merges BMD-layer BMCodes, built with the bmd role, into the shared map, overwriting keys
     * already present. bmCodes must be non-null here.
     */
    public void updateBMCodes(DWServiceMapping eaiService,  List<DWEAIHeader> eaiHeaders, List<BindApi> bmdApiListConfig) {
        Map<String, BMCode> newBMCodes = BMCodeUtil.getBMDataLayerBMCodes(eaiService, eaiHeaders, bmdApiListConfig, BMRole.bmd);
        this.bmCodes.putAll(newBMCodes);
    }

    /**
     * Same merge for standard mappings, using BMCodeUtil's standard builder.
     */
    public void updateStdBMCodes(DWServiceMapping eaiService,  List<DWEAIHeader> eaiHeaders) {
        Map<String, BMCode> newBMCodes = BMCodeUtil.getStandardBMCodes(eaiService, eaiHeaders);
        this.bmCodes.putAll(newBMCodes);
    }

    /**
     * Maps an API type to a fixed BMD repository key for get, create, update or delete, matching
     * case-sensitively. Any other type logs a warning and returns null, and so does a key missing
     * from the map. A null apiType throws NullPointerException from the String switch.
     */
    public ModelDrivenEaiMethodDTO getEaiMethod(String apiType, Map<String, ModelDrivenEaiMethodDTO> mdEaiMethods) {
        ModelDrivenEaiMethodDTO bmdEaiMethodDTO = null;
        switch (apiType) {
            case "get":
                bmdEaiMethodDTO = mdEaiMethods.get("lcdp.bmd.crud.eai.get");
                break;
            case "create":
                bmdEaiMethodDTO = mdEaiMethods.get("lcdp.bmd.crud.eai.create");
                break;
            case "update":
                bmdEaiMethodDTO = mdEaiMethods.get("lcdp.bmd.crud.eai.update");
                break;
            case "delete":
                bmdEaiMethodDTO = mdEaiMethods.get("lcdp.bmd.crud.eai.delete");
                break;
            default:
                log.warn("{} *** BMD *** can't match BMDataEaiMethodRepository's method using apiType({}) ", CLASS_LOG_TAG, apiType);
                break;
        }
        return bmdEaiMethodDTO;
    }

    /**
     * Returns a new empty list regardless of input.
     */
    @Override
    public List<TechEaiData<DWEAIHeader>> getTechEaiData(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception {
        return new ArrayList<>();
    }
}
