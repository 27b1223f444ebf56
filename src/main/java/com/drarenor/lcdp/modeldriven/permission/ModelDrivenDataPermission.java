/*
 * Extends DWDataPermission with static lookups of the current user's data permission from IAM's
 * permission/data endpoint. User, token and headers come from the current request's
 * DWServiceContext. The three-argument overload uses the tenant's integration token and goes
 * through ModelDataPermissionProcessor, with its public-user fallback. The two-argument overload
 * uses the caller's own token, returns a cached value when one exists, and otherwise calls
 * IAMService directly. The options overload resolves an api or a module/action pair and dispatches
 * to the parent api lookup or the two-argument overload.
 */
package com.drarenor.lcdp.modeldriven.permission;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.data.DWDataPermissionOption;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.data.service.DWDataPermission;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;
import com.drarenor.lcdp.modeldriven.permission.service.ModelDataPermissionIAMService;
import com.drarenor.lcdp.modeldriven.permission.utils.ModelDataPermissionUtil;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenContextExtraUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

public class ModelDrivenDataPermission extends DWDataPermission {


    /**
     * 优先从header头参数 digi-middleware-appid 获取 appId
     * @return appId
     */
    public static String getAppId() {
        DWServiceContext serviceContext = DWServiceContext.getContext();
        // The header value wins; otherwise it falls back to the parent's app id. The value is cast
        // to String.
        return (String) serviceContext.getRequestHeader().getOrDefault("digi-middleware-appid",DWDataPermission.getAppId());
    }

    /**
     * 通过接口获取授权数据（使用租户集成token）
     * @param moduleId 模组id
     * @param actionId 作业id
     * @param sysId 系统id
     * @return 用户数据权限
     */
    public static DWUserPermission getDataPermission(String moduleId, String actionId, String sysId) throws Exception {
        DWServiceContext serviceContext = DWServiceContext.getContext();
        Map<String, Object> profile = serviceContext.getProfile();
        Object userId = profile.get("userId");
        String tenantId=ApTokenUtil.getIAMTenantId();
        return getDataPermission(moduleId, actionId, sysId, tenantId, userId);
    }

    /**
     * 通过接口获取指定租户、用户的授权数据（使用租户集成token）
     * @param moduleId 模组id
     * @param actionId 作业id
     * @param sysId 系统id
     * @param tenantId IAM租户id
     * @param userId 用户id
     * @return 用户数据权限
     */
    public static DWUserPermission getDataPermission(String moduleId, String actionId, String sysId, String tenantId, Object userId) throws Exception {
        // The integration token is obtained per IAM tenant id, so the request runs with the
        // tenant's credentials rather than the user's token.
        String integrationToken = ModelDataPermissionIAMService.getIntegrationToken(tenantId);

        Map<String, Object> params = new HashMap<>();
        params.put("sysId", sysId);
        params.put("userId", userId);
        params.put("moduleId", moduleId);
        params.put("actionId", actionId);
        // Starting with self=true lets the processor retry as the public user if this query fails.
        params.put("self",true);

        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setInvokeURL("/api/iam/v2/permission/data");
        serviceModel.setParams(params);
        serviceModel.setToken(integrationToken);
        return ModelDataPermissionProcessor.invokeDataPermission(serviceModel);
    }

    /**
     * 通过接口获取授权数据
     * @param moduleId 模组id
     * @param actionId 作业id
     * @return 用户数据权限
     */
    public static DWUserPermission getDataPermission(String moduleId, String actionId) throws Exception {
        // The cache key combines action and module. A hit skips the IAM call entirely; this method
        // only reads the cache.
        String dataPermissionKey = ModelDrivenContextExtraUtil.getDataPermissionKey(actionId, moduleId);
        Object cachedDataPermission = ModelDrivenContextExtraUtil.getCachedDataPermissionCache(dataPermissionKey);
        if(cachedDataPermission != null && cachedDataPermission instanceof DWUserPermission) {
            return (DWUserPermission) cachedDataPermission;
        }
        DWServiceContext serviceContext = DWServiceContext.getContext();
        Map<String, Object> profile = serviceContext.getProfile();
        Object userId = profile.get("userId");
        // Here sysId comes from ModelDataPermissionUtil.getSysId, not from getAppId.
        String appId = ModelDataPermissionUtil.getSysId();
        String userToken = serviceContext.getToken();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("sysId", appId);
        params.put("moduleId", moduleId);
        params.put("actionId", actionId);

        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setInvokeURL("/api/iam/v2/permission/data");
        serviceModel.setParams(params);
        serviceModel.setToken(userToken);

        HttpResponseModel iamResponseModel = (HttpResponseModel) IAMService.invoke(serviceModel);
        String iamResponseBody = iamResponseModel.getResponseBody();
        int iamResponseStatusCode = iamResponseModel.getHttpStatusCode();
        // Any non-200 status throws immediately; this path has no public-user fallback.
        if(iamResponseStatusCode!=HttpStatus.SC_OK){
            String errorMessage = "IAM回傳狀態碼為:%s, 錯誤訊息為:%s";
            throw new DWException(String.format(errorMessage, iamResponseStatusCode,iamResponseBody));
        }else{

            Gson gson = ModelDataPermissionProcessor.getCustomGson();
            return gson.fromJson(iamResponseBody, DWUserPermission.class);
        }
    }

    /**
     * sql执行前获取授权数据
     * @param options sql选项
     * @return 用户数据权限，无法确定api或作业时为null
     */
    public static DWUserPermission getDataPermission(IDWSQLOptions options) throws Exception {
        // Stays null when neither an api nor both module and action ids can be resolved.
        DWUserPermission result = null;
        String api = null;
        String moduleId = null;
        String actionId = null;
        if(options instanceof DWDataPermissionOption){
            DWDataPermissionOption dataPermOption = (DWDataPermissionOption)options;
            api = dataPermOption.getApi();
            moduleId = dataPermOption.getModuleId();
            actionId = dataPermOption.getActionId();
        }else{
            DWServiceContext serviceContext = DWServiceContext.getContext();
            Map<String, Object> requestHeader = serviceContext.getRequestHeader();

            // Header values are converted with toString, so non-string header values are accepted.
            if (requestHeader.containsKey("moduleId")) {
                moduleId = requestHeader.get("moduleId").toString();
            }
            if (requestHeader.containsKey("actionId")) {
                actionId = requestHeader.get("actionId").toString();
            }
            // The request URI is used as the api only when the context allows cross-tenant access.
            if(serviceContext.getAllowCrossTenant()){
                api = serviceContext.getRequestURI();
            }
        }

        // An api takes precedence over module/action. A leading slash is stripped, e.g. "/a/b"
        // becomes "a/b", before the parent lookup.
        if(api!=null){
            if(api.startsWith("/")){
                api = api.substring(1);
            }
            result = (DWUserPermission) DWDataPermission.getDataPermission(api);
        }else if(actionId!=null && moduleId!=null){
            result = getDataPermission(moduleId, actionId);
        }
        return result;
    }
}
