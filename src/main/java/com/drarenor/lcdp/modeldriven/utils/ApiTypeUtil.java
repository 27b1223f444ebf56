package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.DWMethod;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiTypeUtil {

    private static final Logger logger = LoggerFactory.getLogger(ApiTypeUtil.class);

    private static final String CLASS_LOG_TAG = "[" + ApiTypeUtil.class.getSimpleName() + "]";

    private ApiTypeUtil() {
    }

    /**
     * 取得 apiType，原則上若有 bmCode 就只有可能從其中來，沒有才從 serviceName 解析後得到 apiType。
     * 
     * @param bmCode bmCode
     * @param digiServiceName serviceName
     * @return apiType
     */
    public static String getApiType(BMCode bmCode, String digiServiceName) {

        String apiType = "";

        // 先從 bmCode 裡取 apiType
        if (!Objects.isNull(bmCode)) {
            apiType = bmCode.getApiType();
        }

        if (StringUtils.isBlank(apiType)) {
            // 若沒拿到 apiType 才 從 serviceName 的 postfix 來判斷
            apiType = ApiNameUtil.getServiceNameType(digiServiceName);
            logger.warn("{}[getApiType] get ApiType({}) by serviceName({}}), bmCode({})", CLASS_LOG_TAG, apiType, digiServiceName, bmCode);
        }

        return apiType;
    }

    /**
     * 用於內建標準的 api 取得 apiType (參考 ModelApiTypeEnum)
     * 
     * @param eaiHeader eaiHeader
     * @param postfix digi-app-service-type
     * @return list, detail, create, update, delete, invalid, valid
     */
    public static String getStdApiType(DWEAIHeader eaiHeader, String postfix) {
        String serviceType = null;
        final String realServiceName = eaiHeader.getServiceType().getSimpleName();
        DWMethod dwMethod = eaiHeader.getMappingMethod();
        String methodName = dwMethod.getMethodName();
        String hitStyle = "";
        if ("IModelDrivenEAICrudService".equals(realServiceName)) {
            hitStyle = "IModelDrivenEAICrudService";
            serviceType = getStdApiType(methodName);
        } else if ("IBMEAICrudService".equals(realServiceName)) {
            // 原本支援的模型驅動
            hitStyle = "IBMEAICrudService";
            serviceType = ApiTypeBMUtil.getStdApiType(methodName, postfix);
        }

        logger.debug("{} apiType:{} hitStyle:{}", CLASS_LOG_TAG, serviceType, hitStyle);
        return serviceType;
    }

    /**
     * 用於指定的 api 取得 apiType (bindApi.getApiType())
     * 
     * @param eaiHeader eaiHeader
     * @param bindApiConfigListConfig BindApiConfigList
     * @return apiType
     */
    public static String getApiType(DWEAIHeader eaiHeader, List<BindApi> bindApiConfigListConfig) {

        String serviceType = null;

        // 以目前 serviceId 比對指定的 serviceId，有設定，則以指定的為主
        Optional<BindApi> optBindApi = bindApiConfigListConfig.stream()
                .filter(bindApi -> bindApi.getApiName() != null && bindApi.getApiName().equals(eaiHeader.getEAIServiceId())).findFirst();

        if (optBindApi.isPresent()) {
            // 針對特定的 api 設定 apiType
            serviceType = optBindApi.get().getApiType();
        }

        return serviceType;
    }

    /**
     * 以指定的 bind api 或標準api 找出 apiType
     * 
     * @param eaiHeader eaiHeader
     * @param bindApiConfigListConfig 指定的 bind api list
     * @param hasBindApiList 是否有指定的 bind api
     * @return apiType
     */
    public static String getApiTypeWithBindApiConfig(DWEAIHeader eaiHeader, List<BindApi> bindApiConfigListConfig,
            boolean hasBindApiList) {

        String apiType;
        if (hasBindApiList) {
            // 以指定的 api config 資料來看
            apiType = getApiType(eaiHeader, bindApiConfigListConfig);

        } else {
            // 單純以 bm 模型與目前 eai service id 的資訊來判斷
            apiType = ApiTypeBMUtil.getApiTypeInBMBusinessLayer(eaiHeader);
        }
        return apiType;
    }

    /**
     * 用於模型驅動內建標準的 api 取得 apiType (參考 ModelApiTypeEnum)
     * 
     * @param methodName methodName
     * @return list, detail, create, update, delete, invalid, valid
     */
    public static String getStdApiType(String methodName) {
        String serviceType = null;
        switch (methodName) {
            case "get":
                serviceType = ModelApiTypeEnum.DETAIL.getApiTypeName();
                break;
            case "getList":
                serviceType = ModelApiTypeEnum.LIST.getApiTypeName();
                break;
            case "post":
                serviceType = ModelApiTypeEnum.CREATE.getApiTypeName();
                break;
            case "put":
                serviceType = ModelApiTypeEnum.UPDATE.getApiTypeName();
                break;
            case "delete":
                serviceType = ModelApiTypeEnum.DELETE.getApiTypeName();
                break;
            case "putValid":
                serviceType = ModelApiTypeEnum.VALID.getApiTypeName();
                break;
            case "putInvalid":
                serviceType = ModelApiTypeEnum.INVALID.getApiTypeName();
                break;
            default:
                break;
        }
        logger.debug("{} apiType:{} hitStyle:{}", CLASS_LOG_TAG, serviceType, "IModelDrivenEAICrudService");
        return serviceType;
    }
}
