/*
 * Fetches a user's data permission from IAM through ModelDataPermissionIAMService and parses the
 * JSON body into DWUserPermission with one shared Gson. invokeDataPermission reads the "self" flag
 * from the request params, defaulting to true. If the self query gets a non-200 status or throws,
 * it writes self=false into the same params map and calls itself again to obtain the public user's
 * permission. With self already false, failures are thrown, so at most one fallback happens. The
 * caller's ServiceModel is left with self=false after a fallback.
 */
package com.drarenor.lcdp.modeldriven.permission;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.data.permission.DWRowPermissionElement;
import com.drarenor.data.permission.DWRowPermissionElementDeserializer;
import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.ServiceModel;
import com.drarenor.lcdp.modeldriven.permission.service.ModelDataPermissionIAMService;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelDataPermissionProcessor {

    private static final Logger log = LoggerFactory.getLogger(ModelDataPermissionProcessor.class);

    private static final String CLASS_LOG_TAG = "[" + ModelDataPermissionProcessor.class.getSimpleName() + "]";

    /**
     * Null until getCustomGson first runs, then shared by every caller in the class and in
     * ModelDrivenDataPermission.
     */
    private static Gson customGson = null;

    /**
     * 调用IAM获取数据权限，自身授权查询失败时改为查询public user授权
     * @param serviceModel IAM请求参数
     * @return 用户数据权限
     * @throws Exception 查询失败
     */
    public static DWUserPermission invokeDataPermission(ServiceModel serviceModel) throws Exception {
        Map<String, Object> serviceModelParams = serviceModel.getParams();
        DWUserPermission returnValue = new DWUserPermission();
        Gson gson = getCustomGson();
        //default true
        boolean selfTag = (boolean) serviceModelParams.getOrDefault("self", true);
        try {
            log.debug("{}[invokeDataPermission] serviceModelParams({}) selfTag({})" , CLASS_LOG_TAG, serviceModelParams, selfTag);

            HttpResponseModel iamResponseModel = (HttpResponseModel) ModelDataPermissionIAMService.invoke(serviceModel);
            String iamResponseBody = iamResponseModel.getResponseBody();
            int iamResponseStatusCode = iamResponseModel.getHttpStatusCode();
            if(iamResponseStatusCode!=HttpStatus.SC_OK){
                // The DWException thrown here is caught by the catch below. Since selfTag is false
                // there, it is rethrown unchanged.
                if(!selfTag){
                    String errorMessage = String.format(ResourceBundleUtils.getString("lcdp.modeldriven.permission.data.failed"), iamResponseStatusCode,iamResponseBody);
                    log.warn("{}[invokeDataPermission] failed (self={}), cause:{}" , CLASS_LOG_TAG, selfTag, errorMessage);
                    throw new DWException(errorMessage);
                }else {
                    //设置selfTag false 再次请求一遍
                    selfTag = false;
                    // Written into the shared params map so the recursive call runs as the
                    // public-user query and cannot fall back again.
                    serviceModelParams.put("self",selfTag);
                    // The recursive call either returns a DWUserPermission, which is returned
                    // directly, or throws.
                    Object responseObj = invokeDataPermission(serviceModel);
                    if(responseObj instanceof DWUserPermission) {
                        return (DWUserPermission) responseObj;
                    }else if (responseObj instanceof HttpResponseModel) {
                        HttpResponseModel iamResponseModelSelfFalse = (HttpResponseModel) responseObj;
                        String iamResponseBodySelfFalse = iamResponseModelSelfFalse.getResponseBody();
                        int iamResponseStatusCodeSelfFalse = iamResponseModelSelfFalse.getHttpStatusCode();
                        if(iamResponseStatusCodeSelfFalse!=HttpStatus.SC_OK) {
                            String errorMessage = String.format(ResourceBundleUtils.getString("lcdp.modeldriven.permission.data.failed"), iamResponseStatusCodeSelfFalse,iamResponseBodySelfFalse);
                            log.warn("{}[invokeDataPermission] failed (self={}), cause:{}" , CLASS_LOG_TAG, selfTag, errorMessage);
                            throw new DWException(errorMessage);
                        }else {
                            returnValue = gson.fromJson(iamResponseBodySelfFalse, DWUserPermission.class);
                        }
                    }
                }

            }else{
                returnValue = gson.fromJson(iamResponseBody, DWUserPermission.class);
            }

        } catch (Exception e) {
            log.warn("{}[invokeDataPermission] serviceModelParams({}) selfTag({}) exception:{}" , CLASS_LOG_TAG, serviceModelParams, selfTag, ExceptionUtils.getMessage(e));
            if (!selfTag) { // selfTag为false时已是public user查询，直接抛出异常
                log.warn("{}[invokeDataPermission] failed(self={}) in Exception, cause:{}" , CLASS_LOG_TAG, selfTag, ExceptionUtils.getRootCauseMessage(e));
                throw e;
            }

            // Only reached when the self query threw, for example on a transport or parsing error.
            returnValue = getPublicUserPermission(serviceModel, serviceModelParams);
        }

        return returnValue;
    }

    /**
     * Forces self=false and reruns invokeDataPermission. That call returns a DWUserPermission or
     * throws, so the result normally comes back from the first branch.
     */
    private static DWUserPermission getPublicUserPermission(ServiceModel serviceModel, Map<String, Object> serviceModelParams) throws Exception{
        DWUserPermission returnValue = new DWUserPermission();
        Gson gson = getCustomGson();
        //设置selfTag false 再次请求一遍
        serviceModelParams.put("self", false);
        Object responseObj = invokeDataPermission(serviceModel);
        if (responseObj instanceof DWUserPermission) {
            return (DWUserPermission) responseObj;
        }

        HttpResponseModel iamResponseModelSelfFalse = (HttpResponseModel) responseObj;
        String iamResponseBodySelfFalse = iamResponseModelSelfFalse.getResponseBody();
        int iamResponseStatusCodeSelfFalse = iamResponseModelSelfFalse.getHttpStatusCode();
        if(iamResponseStatusCodeSelfFalse!=HttpStatus.SC_OK) {
            String errorMessage = String.format(ResourceBundleUtils.getString("lcdp.modeldriven.permission.data.failed"), iamResponseStatusCodeSelfFalse,iamResponseBodySelfFalse);
            log.warn("{}[getSelfUserPermission] failed(self=false) in Exception, cause:{}" , CLASS_LOG_TAG, errorMessage);
            throw new DWException(errorMessage);
        }else {
            returnValue = gson.fromJson(iamResponseBodySelfFalse, DWUserPermission.class);
        }
        return returnValue;
    }

    /**
     * Synchronized lazy initialisation, so concurrent first callers build only one instance. The
     * registered deserializer handles the row-permission elements inside the response.
     */
    public static synchronized Gson getCustomGson() {
        if (customGson == null) {
            GsonBuilder builder = new GsonBuilder().serializeNulls();
            builder.registerTypeAdapter(DWRowPermissionElement.class, new DWRowPermissionElementDeserializer());
            customGson = builder.create();
        }
        return customGson;
    }

}
