package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BMCodeUtil {
    private static final Logger log = LoggerFactory.getLogger(BMCodeUtil.class);

    private static final String CLASS_LOG_TAG = "[" + BMCodeUtil.class.getSimpleName() + "]";

    private BMCodeUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 取得符合指定 serviceName 的 BMCode
     * 
     * @param bmCodes 所有的 BMCode
     * @param serviceName 指定的 digi service name
     * @return 相對應的 bmCode
     */
    public static BMCode getBMCodeByServiceName(Map<String, BMCode> bmCodes, String serviceName) {

        // 其中的 key 為 digiServiceName
        Optional<String> optionalMatchedServiceName =
                bmCodes.keySet().stream().filter(bmCodeServiceName -> StringUtils.equals(bmCodeServiceName, serviceName))
                        .findFirst();
        if (optionalMatchedServiceName.isPresent()) {
            return bmCodes.get(serviceName);
        }

        return null;
    }

    /**
     * 取得符合指定 code 的 BMCode
     * 
     * @param bmCodes 所有的 BMCode
     * @param modelCode 指定的model code
     * @return 相對應的 bmCode
     */
    public static BMCode getBMCodeByModelCode(Map<String, BMCode> bmCodes, String modelCode) {

        BMCode returnValue = null;
        Collection<BMCode> allBMCodes = bmCodes.values();

        Optional<BMCode> optionalMatchedBMCode = allBMCodes.stream()
                .filter(bmCode -> StringUtils.equals(modelCode, bmCode.getCode())).findFirst();

        if (optionalMatchedBMCode.isPresent()) {
            returnValue = optionalMatchedBMCode.get();
        }

        return returnValue;
    }

    /**
     * 取得並更新可以更新到 BMDataLayer 用的 BMCode 供更新模型及平台沙盒使用
     * 
     * @param eaiService eaiService
     * @param eaiHeaders eaiHeaders
     * @param apiListConfig apiListConfig
     * @param bmRole bmRole
     * @return map of bmCode
     */
    public static Map<String, BMCode> getBMDataLayerBMCodes(DWServiceMapping eaiService, List<DWEAIHeader> eaiHeaders,
            List<BindApi> apiListConfig, BMRole bmRole) {

        // 產出符合 BMData 相關的 BMCode
        Map<String, BMCode> returnValue = new HashMap<>();

        // 從原始的eai service mapping取得BMCode基礎資料
        String modelCode = eaiService.getCode();
        String targetProdOfDWServiceMapping = eaiService.getTargetProd();
        String eaiTableName = eaiService.getTableName();

        // 判斷 api list 的資訊是否為有效的指定的資訊
        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(apiListConfig);

        eaiHeaders.stream().forEach(eaiHeader -> {
            BMCode bmCode = new BMCode(modelCode, targetProdOfDWServiceMapping, eaiTableName, bmRole);

            // 藉由 eaiHeader 的資訊取得 apiType 的資訊
            String apiType = ApiTypeBMUtil.getApiTypeForBMDataLayer(eaiHeader, apiListConfig, hasBindApiList);
            bmCode.setApiType(apiType);
            String eaiServiceId = eaiHeader.getEAIServiceId();
            returnValue.put(eaiServiceId, bmCode);
        });

        return returnValue;
    }

    /**
     * 取得並更新可以更新到 BM 用的 BMCode 供更新模型及平台沙盒使用
     * 
     * @param eaiService DWServiceMapping
     * @param eaiHeaders eaiHeaders
     * @param apiListConfig BindApiConfigListConfig
     * @param bmRole bmRole
     * @return map of bmCode
     */
    public static Map<String, BMCode> getBMBusinessLayerBMCodes(DWServiceMapping eaiService, List<DWEAIHeader> eaiHeaders,
            List<BindApi> apiListConfig, BMRole bmRole) {

        // 產出符合 BM 相關的 BMCode
        Map<String, BMCode> returnValue = new HashMap<>();

        // 從原始的eai service mapping取得BMCode基礎資料
        String modelCode = eaiService.getCode();
        String targetProdOfDWServiceMapping = eaiService.getTargetProd();
        String eaiTableName = eaiService.getTableName();

        // 判斷 api list 的資訊是否為有效的指定的資訊
        boolean hasBindApiList = BindedApiUtil.hasBindApiConfig(apiListConfig);

        eaiHeaders.stream().forEach(eaiHeader -> {
            BMCode bmCode = new BMCode(modelCode, targetProdOfDWServiceMapping, eaiTableName, bmRole);

            // 藉由 eaiHeader 的資訊取得 apiType 的資訊
            String apiType = ApiTypeUtil.getApiTypeWithBindApiConfig(eaiHeader, apiListConfig, hasBindApiList);
            bmCode.setApiType(apiType);
            String eaiServiceId = eaiHeader.getEAIServiceId();
            returnValue.put(eaiServiceId, bmCode);
        });

        return returnValue;
    }
    /**
     * 取得並更新可以更新到 digi_service
     * 
     * @param eaiService eaiService
     * @param stdEaiHeaders stdEaiHeaders
     * @return map of bmCode
     */
    public static Map<String, BMCode> getStandardBMCodes(DWServiceMapping eaiService, List<DWEAIHeader> stdEaiHeaders) {

        Map<String, BMCode> returnValue = new HashMap<>();
        if (CollectionUtils.isNotEmpty(stdEaiHeaders)) {
            stdEaiHeaders.stream().forEach(stdEaiHeader -> {
                String apiType = ApiTypeUtil.getStdApiType(stdEaiHeader, "");
                BMCode bmCode = new BMCode(eaiService.getCode(), eaiService.getTargetProd(), eaiService.getTableName());
                bmCode.setApiType(apiType);
                String eaiServiceId = stdEaiHeader.getEAIServiceId();
                returnValue.put(eaiServiceId, bmCode);
            });
        } else {
            log.debug("{}[getStandardBMCodes] stdEaiHeaders is null, ignored to update", CLASS_LOG_TAG);
        }
        return returnValue;

    }    

}
