/*
 * Maps an EAI call to an api type name from ModelApiTypeEnum for the business-model (bm) and
 * business-model-data (bmd) CRUD services. The type comes from one of three sources. It can come
 * from the id in the EAIService annotation on the header's mapped method, matched against fixed
 * ids under the lcdp.bm or lcdp.bmd prefixes. It can come from a method name plus an optional
 * postfix. When a configured bind api list is present, it takes precedence through ApiTypeUtil.
 * Unrecognised input yields null rather than an exception.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.DWMethod;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiTypeBMUtil {
    private static final Logger logger = LoggerFactory.getLogger(ApiTypeBMUtil.class);

    /**
     * Prefix for log lines, e.g. "[ApiTypeBMUtil]".
     */
    private static final String CLASS_LOG_TAG = "[" + ApiTypeBMUtil.class.getSimpleName() + "]";

    /**
     * Guard prefixes: an annotation id outside them is never mapped, even if it ends in get or
     * create.
     */
    private static final String BM_EAI_SERVICE_ID_PREFIX = "lcdp.bm.crud.eai.";
    private static final String BMD_EAI_SERVICE_ID_PREFIX = "lcdp.bmd.crud.eai.";
    /**
     * methodName of delete Api
     */
    public static final String DELETE = "delete";

    /**
     * Private constructor blocks instantiation; all members are static.
     */
    private ApiTypeBMUtil() {
    }

    /**
     * 以目前eai service id判斷的資訊取得
     * 
     * @param eaiHeader eaiHeader
     * @param bmdApiListConfig bmdApiListConfig
     * @param hasBindApiList 是否有指定的 bind api
     * @return ex. list, detail, delete
     */
    public static String getApiTypeForBMDataLayer(DWEAIHeader eaiHeader, List<BindApi> bmdApiListConfig,
            boolean hasBindApiList) {

        String apiType;
        // When hasBindApiList is true the bind list decides alone: a service id absent from it
        // gets null, with no fallback to the annotation.
        if (hasBindApiList) {
            // 以指定的 api config 資料來看
            apiType = ApiTypeUtil.getApiType(eaiHeader, bmdApiListConfig);
        } else {
            // 單純以 bmdata 模型與目前 eai service id 的資訊來判斷
            apiType = getApiTypeInBMDataLayer(eaiHeader);
        }
        return apiType;
    }


    /**
     * Examples: ("get", "detail.get") gives detail; ("get", "") or any other postfix gives list;
     * ("put", "valid") gives valid; ("patch", anything) gives null. methodName must not be null,
     * since a switch on a null string throws NullPointerException.
     */
    public static String getStdApiType(String methodName, String postfix) {
        String serviceType = null;
        switch (methodName) {
            case "get":
                if (StringUtils.isNotBlank(postfix)) {
                    // Postfix is compared as an exact string, so a differently cased "List.get"
                    // falls to the default list branch.
                    switch (postfix) {
                        case "list.get":
                            serviceType = ModelApiTypeEnum.LIST.getApiTypeName();
                            break;
                        case "detail.get":
                            serviceType = ModelApiTypeEnum.DETAIL.getApiTypeName();
                            break;    
                        default:
                            serviceType = ModelApiTypeEnum.LIST.getApiTypeName();
                            break;
                    }
                } else {
                    //走到這之後無法分辨是list, detail; 預設轉為list
                    serviceType = ModelApiTypeEnum.LIST.getApiTypeName();
                }

                break;
            case "post":
                serviceType = ModelApiTypeEnum.CREATE.getApiTypeName();
                break;
            case "put":
                if (StringUtils.isNotBlank(postfix)) {
                    switch (postfix) {
                        case "valid":
                            serviceType = ModelApiTypeEnum.VALID.getApiTypeName();
                            break;
                        case "invalid":
                            serviceType = ModelApiTypeEnum.INVALID.getApiTypeName();
                            break;    
                        // Any other postfix, such as "detail.put", is an ordinary update.
                        default:
                            serviceType = ModelApiTypeEnum.UPDATE.getApiTypeName();
                            break;
                    }
                } else {
                    serviceType = ModelApiTypeEnum.UPDATE.getApiTypeName();
                }
                break;
            case DELETE:
                serviceType = ModelApiTypeEnum.DELETE.getApiTypeName();
                break;
            default:
                break;
        }
        // Logs at debug level with the resolved type, which may be null.
        logger.debug("{} apiType:{} hitStyle:{}", CLASS_LOG_TAG, serviceType, "IBMEAICrudService");
        return serviceType;
    }    

    /**
     * 取得原本 eai service id 的 query method 可以推斷的資訊 FOR BM DATA
     * 
     * @param eaiHeader
     * @return list, create, update, delete；無法判斷時為 null
     */
    private static String getApiTypeInBMDataLayer(DWEAIHeader eaiHeader) {
        String serviceType = null;
        DWMethod dwMethod = eaiHeader.getMappingMethod();
        Method method = dwMethod.getMethod();
        // The lookup reads the annotation on the Java method mapped by the header; a data-layer id
        // like lcdp.bmd.crud.eai.get yields list, never detail.
        if (dwMethod.getMethod().isAnnotationPresent(EAIService.class)) {
            EAIService methodAnnotation = method.getAnnotation(EAIService.class);
            String methodAnnotEaiId = methodAnnotation.id();
            if (methodAnnotEaiId.startsWith(BMD_EAI_SERVICE_ID_PREFIX)) {
                // 原則上 eai object 是已被指定過 eai service id 的 eai object
                switch (methodAnnotEaiId) {
                    case "lcdp.bmd.crud.eai.get":
                        //bmdata only 支援 list
                        serviceType = ModelApiTypeEnum.LIST.getApiTypeName();
                        break;
                    case "lcdp.bmd.crud.eai.create":
                        serviceType = ModelApiTypeEnum.CREATE.getApiTypeName();
                        break;
                    case "lcdp.bmd.crud.eai.update":
                        serviceType = ModelApiTypeEnum.UPDATE.getApiTypeName();
                        break;
                    case "lcdp.bmd.crud.eai.delete":
                        serviceType = ModelApiTypeEnum.DELETE.getApiTypeName();
                        break;
                    default:
                        break;
                }
            }
        }
        return serviceType;
    }     

    /**
     * 取得原本 eai service id 的 query method 可以推斷的資訊 FOR BM
     * 
     * @param eaiHeader
     * @return list, create, update, delete；無法判斷時為 null
     */
    public static String getApiTypeInBMBusinessLayer(DWEAIHeader eaiHeader) {
        // Same lookup as the data-layer variant but keyed on the bm prefix; bmd ids do not start
        // with "lcdp.bm.crud.eai." because "bmd" differs from "bm." at the eighth character, so
        // neither layer matches the other's ids.
        String serviceType = null;
        DWMethod dwMethod = eaiHeader.getMappingMethod();
        Method method = dwMethod.getMethod();
        if (dwMethod.getMethod().isAnnotationPresent(EAIService.class)) {
            EAIService methodAnnotation = method.getAnnotation(EAIService.class);
            String methodAnnotEaiId = methodAnnotation.id();
            if (methodAnnotEaiId.startsWith(BM_EAI_SERVICE_ID_PREFIX)) {
                // 原則上 eai object 是已被指定過 eai service id 的 eai object
                switch (methodAnnotEaiId) {
                    // Only get, create, update and delete are mapped; any other id under the
                    // prefix, such as one ending in detail, still returns null.
                    case "lcdp.bm.crud.eai.get":
                        //get 只對應 list
                        serviceType = ModelApiTypeEnum.LIST.getApiTypeName();
                        break;
                    case "lcdp.bm.crud.eai.create":
                        serviceType = ModelApiTypeEnum.CREATE.getApiTypeName();
                        break;
                    case "lcdp.bm.crud.eai.update":
                        serviceType = ModelApiTypeEnum.UPDATE.getApiTypeName();
                        break;
                    case "lcdp.bm.crud.eai.delete":
                        serviceType = ModelApiTypeEnum.DELETE.getApiTypeName();
                        break;
                    default:
                        break;
                }
            }
        }
        return serviceType;
    }      


    
    
}
