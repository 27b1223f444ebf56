/*
 * Builds the EAI headers for model-driven services and registers them in the "commons" module of
 * the header repository. Header generation, the lookup of existing headers and dropping are handed
 * to EaiHeaderByProdUtil, which an ObjectProvider supplies on each call. Registration always
 * passes through addAndUpdateCommonsHeaders, which calls a register method of the service
 * definition parser by reflection. The headers grouped by tech type come from one of three
 * optional builders, chosen from the BM properties when the call is made. getAddEaiHeaders
 * compares draft headers with existing ones by EAI service id.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.eai.builder.EaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.eai.builder.ModelStandardEaiHeaderBuilder;
import com.drarenor.lcdp.modeldriven.enums.RegisterServiceTechTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 生成模型驱动的 EAI Headers，并更新到 DWEAIHeaderRepository 的 "commons" 模组
 */
@Component
public class EaiHeaderUtil {
    private static final Logger log = LoggerFactory.getLogger(EaiHeaderUtil.class);
    /**
     * Prefix for every log line of this class, such as "[EaiHeaderUtil]".
     */
    private static final String CLASS_LOG_TAG = "[" + EaiHeaderUtil.class.getSimpleName() + "]";

    /**
     * Module key under which every header that this class registers or reads is stored.
     */
    private static final String COMMONS_MODULE = "commons";

    private final DWEAIHeaderRepository dwEAIHeaderRepository;
    private final DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser;
    /**
     * Map of BM codes injected by bean name; getTableName searches it by service name through
     * BMCodeUtil.
     */
    private final Map<String, BMCode> bmCodes;

    private final ModelStandardEaiHeaderBuilder modelStandardEAIHeaderBuilder;
    private final EaiHeaderBuilder customizeEAIHeaderBuilder;
    /**
     * The three builders are optional beans; an absent builder is stored as null, and
     * getEaiHeaderBuilder chooses among them on each call.
     */
    private final EaiHeaderBuilder bmMixEAIHeaderBuilder;
    // The per-product helper holds the header logic both share; it needs this class, so it is looked up on use.
    private final ObjectProvider<EaiHeaderByProdUtil> eaiHeaderByProdUtil;

    /**
     * The qualifiers select beans by name; the Optional parameters let the context start without a
     * builder, and orElse(null) unwraps each one.
     */
    @Autowired
    public EaiHeaderUtil(@Qualifier("DWEAIHeaderRepository") DWEAIHeaderRepository dwEAIHeaderRepository,
                         @Qualifier("DWEAIServiceParser") DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser,
                         @Qualifier("bmCodes") Map<String, BMCode> bmCodes,
                         @Qualifier("dw-modeldriven-crud-eai-builder") Optional<ModelStandardEaiHeaderBuilder>
                                 optionalModelStandardEAIHeaderBuilder,
                         @Qualifier("modeldriven-customize-crud-eai-builder") Optional<EaiHeaderBuilder>
                                 optionalCustomizeEAIHeaderBuilder,
                         @Qualifier("modeldriven-customize-bmmix-builder") Optional<EaiHeaderBuilder>
                                 optionalBmMixEAIHeaderBuilder,
                         ObjectProvider<EaiHeaderByProdUtil> eaiHeaderByProdUtil) {
        this.dwEAIHeaderRepository = dwEAIHeaderRepository;
        this.dwEaiServiceDefinitionParser = dwEaiServiceDefinitionParser;
        this.bmCodes = bmCodes;
        this.modelStandardEAIHeaderBuilder = optionalModelStandardEAIHeaderBuilder.orElse(null);
        this.customizeEAIHeaderBuilder = optionalCustomizeEAIHeaderBuilder.orElse(null);
        this.bmMixEAIHeaderBuilder = optionalBmMixEAIHeaderBuilder.orElse(null);
        this.eaiHeaderByProdUtil = eaiHeaderByProdUtil;
    }

    /**
     * 由 digi-service 的 name 取得 BMCode 记录的表名(子表 list.get 为子表名), 没有 BMCode 时返回 null
     */
    public String getTableName(String serviceName) throws DWEaiException {
        BMCode bmCode = BMCodeUtil.getBMCodeByServiceName(bmCodes, serviceName);
        if (bmCode == null) {
            return null;
        }
        return bmCode.getTableName();
    }

    /**
     * 生成模型的 EAI Headers 并更新到 "commons"
     */
    public List<DWEAIHeader> updateAndGetModelDrivenEaiHeaders(List<DWServiceMapping> serviceMappings,
                                                               List<MappingModelInfo> mappingModelInfos) throws Exception {
        // Starts as an empty list, so a null or empty mapping list, or a null result from the
        // generator, still reaches addAndUpdateCommonsHeaders as an empty list, which then logs
        // and returns without registering anything.
        List<DWEAIHeader> newEaiHeaders = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(serviceMappings)) {
            // getObject resolves the per-product helper at call time rather than at construction.
            List<DWEAIHeader> eaiHeaders = eaiHeaderByProdUtil.getObject().genModelDrivenEaiHeaders(serviceMappings, mappingModelInfos);
            if (eaiHeaders != null) {
                newEaiHeaders = eaiHeaders;
            }
        }
        addAndUpdateCommonsHeaders(newEaiHeaders);
        return newEaiHeaders;
    }

    /**
     * 按注册技术类型(esp/nacos)分组的 EAI Headers
     */
    public Map<String, List<DWEAIHeader>> genServiceDiscoveryModelDrivenEaiHeaders(List<DWServiceMapping> serviceMappings,
                                                                                   List<MappingModelInfo> mappingModelInfos) throws Exception {
        // The builder is chosen on every call from the current BMProperties.
        EaiHeaderBuilder eaiHeaderBuilder = getEaiHeaderBuilder();
        log.info("{} genTechEaiHeaders using {}", CLASS_LOG_TAG, eaiHeaderBuilder);
        Map<String, List<DWEAIHeader>> techEaiHeaders = eaiHeaderBuilder.getTechEaiHeaders(serviceMappings, mappingModelInfos);
        // A null map from the builder becomes an empty HashMap, so callers can iterate it or call
        // getOrDefault without a null check.
        return techEaiHeaders != null ? techEaiHeaders : new HashMap<>();
    }

    /**
     * 生成模型数据主从表对应的EAI Headers
     */
    public List<DWEAIHeader> genServiceModelInfoData(ModelSchemaDTO masterModelSchema,
                                                     String modelDrivenProdPrefix,
                                                     String code) throws Exception {
        return eaiHeaderByProdUtil.getObject().genServiceModelInfoData(masterModelSchema, modelDrivenProdPrefix, code);
    }

    /**
     * 生成模型的 EAI Headers 并更新到 "commons", 返回新生成的 Headers
     */
    public List<DWEAIHeader> refreshEaiService(ModelSchemaDTO masterModelSchema,
                                               String modelDrivenProdPrefix,
                                               String code) throws Exception {
        // Registers exactly the list that generation returned and hands that same list back to the
        // caller.
        List<DWEAIHeader> newEaiHeaders = genServiceModelInfoData(masterModelSchema, modelDrivenProdPrefix, code);
        addAndUpdateCommonsHeaders(newEaiHeaders);
        log.info("{} code({}) refreshed DWEAIHeaders({})", CLASS_LOG_TAG, code, newEaiHeaders.size());
        return newEaiHeaders;
    }

    /**
     * Passes the call on entirely to the per-product helper.
     */
    public List<DWHeader> getExistedEaiHeaders(List<DWEAIHeader> dweaiHeaders) {
        return eaiHeaderByProdUtil.getObject().getExistedEaiHeaders(dweaiHeaders);
    }

    /**
     * 草稿中没有的已存在 Headers
     */
    public List<DWHeader> getDropEaiHeaders(List<DWEAIHeader> draftEaiHeaders,
                                            List<DWHeader> actualHeaders) {
        return eaiHeaderByProdUtil.getObject().getDropEaiHeaders(draftEaiHeaders, actualHeaders);
    }

    /**
     * 已存在 Headers 中没有的草稿 Headers
     */
    public List<DWEAIHeader> getAddEaiHeaders(List<DWEAIHeader> draftEaiHeaders,
                                              List<DWHeader> actualHeaders) {
        List<DWEAIHeader> addEaiHeaders = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(draftEaiHeaders)) {
            // Keeps a draft header when actualHeaders is null, or when no existing header that is
            // a DWEAIHeader has the same EAI service id; existing entries of other DWHeader types
            // never block a draft. Example: drafts {A, B} against existing {B} give [A].
            addEaiHeaders = draftEaiHeaders.stream().filter(draft ->
                    actualHeaders == null || actualHeaders.stream().noneMatch(actual ->
                            actual instanceof DWEAIHeader
                                    && ((DWEAIHeader) actual).getEAIServiceId().equals(draft.getEAIServiceId())))
                    .collect(Collectors.toList());

            // Logged only for a non-empty draft list; a null or empty draft list returns the empty
            // list without a log line.
            log.info("{} add size({}) ({})", CLASS_LOG_TAG, addEaiHeaders.size(),
                    addEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
        }
        return addEaiHeaders;
    }

    /**
     * The drop itself runs in the per-product helper; this class only passes the list on.
     */
    public void executeDropExistedEaiHeaders(List<DWHeader> dropEaiHeaders) {
        eaiHeaderByProdUtil.getObject().executeDropExistedEaiHeaders(dropEaiHeaders);
    }

    /**
     * 将新 Headers 注册到 "commons"(同一服务编号的旧 Header 被替换)
     */
    public void addAndUpdateCommonsHeaders(List<DWEAIHeader> newEaiHeaders) throws InvocationTargetException,
            NoSuchMethodException, IllegalAccessException {
        // A null or empty list ends here with an info log, so the reflective call is never made
        // with an empty list.
        if (CollectionUtils.isEmpty(newEaiHeaders)) {
            log.info("{} ignored update DWEAIHeaderRepository, cause empty newEaiHeaders", CLASS_LOG_TAG);
            return;
        }
        // The parser's register method is obtained by reflection from ModelDrivenMethodHelper and
        // called with the module name and the list; its failures come out as the three reflective
        // exceptions this method declares, with anything the method itself throws wrapped in
        // InvocationTargetException.
        Method registerHeaderMethod = ModelDrivenMethodHelper.getRegisterHeaderAccessibleOfDWEAIServiceDefinitionParser();
        registerHeaderMethod.invoke(dwEaiServiceDefinitionParser, COMMONS_MODULE, newEaiHeaders);

        // Logged at debug level, but the list of ids is built even when debug is off, because Java
        // evaluates the argument before the call.
        log.debug("{} added/updated DWEAIHeaderRepository({}): {}", CLASS_LOG_TAG, COMMONS_MODULE,
                newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
    }

    public List<DWHeader> getCommonsEaiHeaders() {
        // Returns what the repository holds under the "commons" key.
        return dwEAIHeaderRepository.getHeaders(COMMONS_MODULE);
    }

    /**
     * 先更新 nacos Headers 到 "commons", 再把 nacos 列表中没有的 "commons" Headers 加入该列表
     */
    public List<DWEAIHeader> getNacosHeadersCombindCommons(Map<String, List<DWEAIHeader>> techEaiHeaders)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Without a "nacos" entry the default is a new mutable ArrayList, so the later add calls
        // work; with one, that same list object from the caller's map is extended in place.
        List<DWEAIHeader> nacosEaiHeaders = techEaiHeaders.getOrDefault(
                RegisterServiceTechTypeEnum.NACOS.getTechType(), new ArrayList<>());
        if (CollectionUtils.isNotEmpty(nacosEaiHeaders)) {
            addAndUpdateCommonsHeaders(nacosEaiHeaders);
        }
        // Only commons entries that are DWEAIHeader and whose service id is not already in the
        // nacos list are appended. Example: nacos [A] and commons [A, C] give [A, C].
        List<DWHeader> modelDrivenGroupHeaders = getCommonsEaiHeaders();
        modelDrivenGroupHeaders.stream().filter(commonsEaiHeader -> commonsEaiHeader instanceof DWEAIHeader
                        && nacosEaiHeaders.stream().noneMatch(newNacosHeader -> ((DWEAIHeader) commonsEaiHeader).getEAIServiceId()
                        .equals(newNacosHeader.getEAIServiceId())))
                .forEach(commonsEaiHeader -> nacosEaiHeaders.add((DWEAIHeader) commonsEaiHeader));
        return nacosEaiHeaders;
    }

    /**
     * 未启用 BM 用标准 Builder, mix 用 bmmix Builder, 其余用自定义 Builder
     */
    private EaiHeaderBuilder getEaiHeaderBuilder() {
        // Missing properties are treated the same as BM being disabled.
        BMProperties bmProperties = BMProperties.getProperties();
        if (null == bmProperties || !bmProperties.isEnabled()) {
            return modelStandardEAIHeaderBuilder;
        }
        if (bmProperties.getRole() == BMRole.mix) {
            return bmMixEAIHeaderBuilder;
        }
        return customizeEAIHeaderBuilder;
    }
}
