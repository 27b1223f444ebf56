// Stand-in for the data-permission library's service: the application's id and the current user's data permission for an api, from IAM.
package com.drarenor.data.service;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.data.permission.DWRowPermissionElement;
import com.drarenor.data.permission.DWRowPermissionElementDeserializer;
import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

public class DWDataPermission {

    static final String API_PERMISSION_DATA = "/api/iam/v2/permission/data";

    private static final Gson GSON = new GsonBuilder()
        .registerTypeAdapter(DWRowPermissionElement.class, new DWRowPermissionElementDeserializer())
        .create();

    /** Setting "appId". */
    public static String getAppId() {
        return DWApplicationConfigUtils.getProperty("appId");
    }

    /** Asks IAM (POST {userId, sysId, api} with the caller's token) for the caller's permission on the api. */
    public static Object getDataPermission(String api) {
        DWServiceContext context = DWServiceContext.getContext();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", context.getProfile().get("userId"));
        params.put("sysId", getAppId());
        params.put("api", api);
        ServiceModel model = new ServiceModel();
        model.setInvokeURL(API_PERMISSION_DATA);
        model.setParams(params);
        model.setToken(context.getToken());
        HttpResponseModel response = (HttpResponseModel) IAMService.invoke(model);
        if (response.getHttpStatusCode() != HttpStatus.SC_OK) {
            throw new DWException("IAM answered " + response.getHttpStatusCode() + ": " + response.getResponseBody());
        }
        return GSON.fromJson(response.getResponseBody(), DWUserPermission.class);
    }
}
