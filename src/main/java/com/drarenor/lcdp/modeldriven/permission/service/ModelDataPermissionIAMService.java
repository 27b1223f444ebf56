/*
 * Offers two static entry points for IAM calls made by the permission module. invoke hands a
 * prepared ServiceModel straight to ModelDrivenDataPermissionIAMHttpRequester.submit, which
 * returns the response on HTTP 200 and throws otherwise. getIntegrationToken uses the
 * dwUserTokenService bean to exchange the current request's user token for a token bound to one
 * tenant. It must therefore run where DWServiceContext holds the caller's token.
 */
package com.drarenor.lcdp.modeldriven.permission.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.ServiceModel;
import com.drarenor.iam.UserTokenService;
import com.drarenor.lcdp.modeldriven.permission.ModelDrivenDataPermission;
import com.drarenor.lcdp.modeldriven.utils.json.ModelDrivenJacksonUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;

/**
 * 权限模块的IAM请求处理，以及获取IntegrationToken
 */
public class ModelDataPermissionIAMService {

    /**
     * iam的内部调用接口，api_login_internal
     */
    public static final String API_LOGIN_INTERNAL = "/api/iam/v2/identity/login/internal";
    /**
     * Prefix for error messages, built from ModelDrivenDataPermission's simple name, so messages
     * start with "[ModelDrivenDataPermission]".
     */
    private static final String CLASS_LOG_TAG = "[" + ModelDrivenDataPermission.class.getSimpleName() + "]";

    /**
     * 构造方法
     */
    ModelDataPermissionIAMService() {
    }

    /**
     * 请求处理
     */
    public static Object invoke(ServiceModel model) throws Exception {
        return ModelDrivenDataPermissionIAMHttpRequester.submit(model);
    }


    /**
     * 根据tenantId获取IntegrationToken
     */
    public static String getIntegrationToken(String tenantId) throws Exception {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("tenantId 不可為空");
        }
        // The token exchanged is whatever the current service context carries for this request,
        // not a parameter.
        String userToken = DWServiceContext.getContext().getToken();

        UserTokenService userTokenService = (UserTokenService) SpringContextUtils.getBean("dwUserTokenService");
        HttpResponseModel integrationTokenResponseModel = userTokenService.exchangeToken(userToken, tenantId);
        if (integrationTokenResponseModel != null) {
            String responseBody = integrationTokenResponseModel.getResponseBody();
            // Any status other than 200, including other 2xx codes, counts as failure and is
            // reported with the raw response body.
            if (integrationTokenResponseModel.getHttpStatusCode() != HttpStatus.SC_OK) {
                String errorMessage = String.format("%s [getIntegrationToken] failed ,response code:'%s', message:'%s'", CLASS_LOG_TAG, integrationTokenResponseModel.getHttpStatusCode(), responseBody);
                throw new DWException(errorMessage);
            }
            Map<String, Object> result = ModelDrivenJacksonUtil.fromJson(responseBody, Map.class);
            // Reads the "token" key of the JSON body; a body without that key yields null rather
            // than an error.
            return MapUtils.getString(result, "token");
        } else {
            throw new DWBusinessException(CLASS_LOG_TAG + "integrationTokenResponseModel is null");
        }
    }
}
