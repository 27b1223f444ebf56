/*
 * Routes model-driven services to a target product and reshapes product strings into EAI ID
 * prefixes. getTargetProd resolves a service's product first from its BMCode and then from the
 * first entry of the lcdp.bm.target.prod property. The modify methods write a targetProd onto
 * DWServiceMapping and MappingModelInfo objects. The list overloads that take no targetProd read
 * it from the draft model's app info in ModelDrivenContext, so a draft model must be in that
 * context before they are called. Service mappings are rewritten only while BMProperties exists
 * and is enabled; mapping model infos are rewritten every time.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BMCenterUtil {
    /**
     * Throwing here means the class cannot be instantiated, not even through reflection.
     */
    private BMCenterUtil() {
        throw new IllegalStateException("Utility class");
    }
    private static final Logger logger = LoggerFactory.getLogger(BMCenterUtil.class);
    /**
     * Prefix for every warning below, e.g. "[BMCenterUtil]".
     */
    private static final String CLASS_LOG_TAG = "[" + BMCenterUtil.class.getSimpleName() + "]";

    /**
     * The site product is the app id that ApTokenUtil resolves from application config.
     */
    public static String getProdOfSite(){
        return ApTokenUtil.getAppIdByApplicationConfig();
    }

    /**
     * 生成DW服务映射EAI ID的前缀：转小写、按"-"拆分、去掉最后一段后以"."连接
     * e.g. [lcdp-mp-abc123-demo-uat]
     *      ==> [lcdp.mp.abc123.demo]
     *
     * @param targetProdOfDWServiceMapping <DW服务映射集合>的targetProd
     */
    public static String getEaiServicePrefix(String targetProdOfDWServiceMapping){
        // Lowercasing happens before splitting, so "LCDP-MP-X-UAT" yields the tokens [lcdp, mp, x,
        // uat].
        String[] appIdToken = targetProdOfDWServiceMapping.toLowerCase().split("-");
        List<String> appIdTokens = Stream.of(appIdToken).collect(Collectors.toList());
        // Input with no dash is a single token and is returned unchanged, e.g. "demo" gives
        // "demo"; an empty string splits to one empty token and gives "".
        if(appIdTokens.size() >= 2){
            appIdTokens.remove(appIdTokens.size()-1);
        }
        return StringUtils.join(appIdTokens, ".");
    }

    public static String getTargetProdForServiceMapping(String targetProd){
        // Unlike getEaiServicePrefix, no segment is dropped here: "LCDP-MP-Demo" becomes
        // "lcdp_mp_demo".
        targetProd = targetProd.toLowerCase().replace("-","_");
        return targetProd;
    }

    public static void modifyServiceMapping(DWServiceMapping serviceMapping, String targetProd){
        serviceMapping.setTargetProd(targetProd);
    }

    public static void modifyServiceMapping(List<DWServiceMapping> serviceMappings){
        // The target product comes from the draft model held in the current context, so every
        // mapping in the list gets the same value.
        ModelDTO modelDTO = ModelDrivenContext.getContext().getDraftModel();
        ModelAppInfoDTO modelAppInfo = modelDTO.getAppInfo();
        String targetProd = modelAppInfo.getTargetProd();
        modifyServiceMapping(serviceMappings, targetProd);
    }

    public static void modifyServiceMapping(List<DWServiceMapping> serviceMappings, String targetProd) {
        BMProperties bmProperties = BMProperties.getProperties();
        // If BMProperties is not loaded or is disabled, the list is left as it is and no error is
        // raised.
        if (bmProperties != null) {
            if (bmProperties.isEnabled()) {
                serviceMappings.stream().forEach(dwServiceMapping -> modifyServiceMapping(dwServiceMapping, targetProd));
            }
        }
    }

    public static void modifyMappingModelInfo(List<MappingModelInfo> mappingModelInfos){
        ModelDTO modelDTO = ModelDrivenContext.getContext().getDraftModel();
        ModelAppInfoDTO modelAppInfo = modelDTO.getAppInfo();
        String targetProd = modelAppInfo.getTargetProd();
        // This overload has no BMProperties check, so every element is overwritten.
        mappingModelInfos.stream().forEach(mappingModelInfo -> modifyMappingModelInfo(mappingModelInfo, targetProd));
    }

    public static void modifyMappingModelInfo(MappingModelInfo mappingModelInfo, String targetProd){
        mappingModelInfo.setTargetProd(targetProd);
    }

    public static String getTargetProd(String serviceName, Map<String, BMCode> bmCodes){
        String targetProd;

        BMProperties bmProperties = BMProperties.getProperties();
        String targetProdOfBmCode = "";
        // Resolution order: a non-blank targetProd in the service's BMCode is returned at once,
        // while a blank one is only logged and falls through to the config property.
        if(bmCodes.containsKey(serviceName)){
            BMCode targetBMCode = bmCodes.get(serviceName);
            targetProdOfBmCode = targetBMCode.getTargetProd();
            if(!StringUtils.isBlank(targetProdOfBmCode)){
                return targetProdOfBmCode;
            } else {
                logger.warn("{} *** BM({}) *** serviceName:({}) targetProd is blank in bmCodes",
                        new Object[]{CLASS_LOG_TAG, bmProperties.getRole(), serviceName});
            }
        }
        targetProd = "";
        // The fallback is a comma-separated property; if it is blank or missing, an
        // IllegalArgumentException is thrown after the warning.
        String bmTargetProdsOfApplicationProperties = DWApplicationConfigUtils.getProperty("lcdp.bm.target.prod");
        if(StringUtils.isBlank(bmTargetProdsOfApplicationProperties)){
            logger.warn("{} *** BM({}) *** serviceName:({}), bmTargetProds is blank in bmCodes", new Object[]{CLASS_LOG_TAG, bmProperties.getRole(), serviceName});
            throw new IllegalArgumentException("<<< bmTargetProds properties is not configured");
        }
        List<String> bmTargetProdList = Stream.of(bmTargetProdsOfApplicationProperties.split(",")).collect(Collectors.toList());
        // Only the first entry is used, and it is not trimmed, e.g. "prodA,prodB" gives "prodA"
        // and " prodA,prodB" gives " prodA".
        targetProd = bmTargetProdList.get(0);
        logger.warn("{} *** BM({}) *** serviceName:({}), targetProd({}), cause targetProd is blank in bmCodes", new Object[]{CLASS_LOG_TAG, bmProperties.getRole(), serviceName, targetProd});
        return targetProd;
    }

    public static BMCode getBMCode(String serviceName, Map<String, BMCode> bmCodes){
        // Returns null when serviceName has no entry, so callers must check for null before using
        // the result.
        if(bmCodes.containsKey(serviceName)) return bmCodes.get(serviceName);
        return null;
    }
}
