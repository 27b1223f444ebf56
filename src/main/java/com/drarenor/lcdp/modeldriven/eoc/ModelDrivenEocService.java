/*
 * Fetches the current user's employee record and the full department list from EOC. Both calls
 * read the userId from the request profile and send it as a POST parameter, with the caller's
 * token, through EocHttpRequester. Each then parses the JSON body with Gson into an EmpInfo or
 * DeptAll wrapper. A wrapper whose success flag is not true or whose data is null ends in a
 * DWException naming the user. getDeptIdAll builds on getDeptAll to reduce the departments to
 * their IDs.
 */
package com.drarenor.lcdp.modeldriven.eoc;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.ServiceModel;
import com.drarenor.lcdp.modeldriven.eoc.pojo.Dept;
import com.drarenor.lcdp.modeldriven.eoc.pojo.DeptAll;
import com.drarenor.lcdp.modeldriven.eoc.pojo.EmpInfo;
import com.drarenor.lcdp.modeldriven.eoc.pojo.EmpInfoData;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * EOC Get the EOC interface of the personnel interface.
 */
public class ModelDrivenEocService {

    private static final Logger log = LoggerFactory.getLogger(ModelDrivenEocService.class);

    private static final String CLASS_LOG_TAG = "[" + ModelDrivenEocService.class.getSimpleName() + "]";

    /**
     * Injected by Spring and supplies only the API paths. The static properties that
     * EocHttpRequester sends with are separate and must also be set.
     */
    @Autowired
    private EocProperties eocProperties;

    /**
     * Returns the EmpInfoData on success. A status other than 200 already throws inside submit.
     */
    public Object getEmpInfo() throws Exception {

        String invokePath = eocProperties.getApiPathEmpInfo();

        // The userId from the profile is both sent to EOC and used in the log and error messages.
        Object userId = DWServiceContext.getContext().getProfile().get("userId");
        // Create Session information.
        Map<String, Object> invokeParams = new HashMap<String, Object>();
        invokeParams.put("userId", userId);

        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setInvokeURL(invokePath);
        serviceModel.setParams(invokeParams);
        serviceModel.setRequestMethod(DWRequestMethod.POST);

        serviceModel.setToken(DWServiceContext.getContext().getToken());

        HttpResponseModel responseModel = (HttpResponseModel) EocHttpRequester.submit(serviceModel);

        int httpStatusCode = responseModel.getHttpStatusCode();
        EmpInfoData empInfoData = null;
        if (!Objects.isNull(responseModel) && httpStatusCode == HttpStatus.SC_OK) {
            EmpInfo empInfo = covertEmpInfo(responseModel);
            // Boolean.TRUE.equals treats a missing success flag as failure, so both "success true
            // with null data" and "success null" take the throwing branch.
            if (Boolean.TRUE.equals(empInfo.getSuccess()) && Objects.nonNull(empInfo.getData())) {
                empInfoData = empInfo.getData();
                return empInfoData;
            } else {
                String eocCode = empInfo.getCode();
                String eocMessage = empInfo.getMessage();

                Map<String, Object> returnData = new HashMap<>();
                returnData.put("code", eocCode);
                returnData.put("message", eocMessage);
                log.debug("{} userId({}) get eoc empInfo failed or data null", CLASS_LOG_TAG, userId);
                throw new DWException(String.format("user '%s' is missing EOC employ configuration", userId));
            }
        } else {
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("code", httpStatusCode);
            returnData.put("message", responseModel);
        }
        return empInfoData;
    }

    /**
     * Get full EOC unit data.
     * @return the department list, or a failed EAI result
     * @throws Exception
     */
    public Object getDeptAll() throws Exception {

        // Returns a List of Dept when EOC reports success with data, and otherwise throws or
        // returns a failed DWEAIResult. Callers must check the type, as getDeptIdAll does.
        String invokePath = eocProperties.getApiPathEmpDeptAll();

        Object userId = DWServiceContext.getContext().getProfile().get("userId");
        // Create Session information.
        Map<String, Object> invokeParams = new HashMap<String, Object>();
        invokeParams.put("userId", userId);

        ServiceModel serviceModel = new ServiceModel();
        serviceModel.setInvokeURL(invokePath);
        serviceModel.setParams(invokeParams);
        serviceModel.setRequestMethod(DWRequestMethod.POST);

        serviceModel.setToken(DWServiceContext.getContext().getToken());

        HttpResponseModel responseModel = (HttpResponseModel) EocHttpRequester.submit(serviceModel);

        int httpStatusCode = responseModel.getHttpStatusCode();
        DWEAIResult dwEaiResult = new DWEAIResult();
        if (!Objects.isNull(responseModel) && httpStatusCode == HttpStatus.SC_OK) {
            DeptAll deptAll = convertDeptAll(responseModel);
            // Uses the same success rule as getEmpInfo: it needs both a true flag and non-null
            // data.
            if (Boolean.TRUE.equals(deptAll.getSuccess()) && Objects.nonNull(deptAll.getData())) {
                return deptAll.getData();
            } else {
                String eocCode = deptAll.getCode();
                String eocMessage = deptAll.getMessage();

                Map<String, Object> returnData = new HashMap<>();
                returnData.put("code", eocCode);
                returnData.put("message", eocMessage);
                dwEaiResult = EaiResultUtil.getDWEAIFalseResult(returnData);
                log.debug("{} userId({}) get eoc depts failed or data null", CLASS_LOG_TAG, userId);
                throw new DWException(String.format("user '%s' is missing EOC department configuration", userId));
            }
        } else {
            // For a status other than 200, the method returns a failed EAI result holding the
            // status code, with the whole response model as its message.
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("code", httpStatusCode);
            returnData.put("message", responseModel);
            dwEaiResult = EaiResultUtil.getDWEAIFalseResult(returnData);

        }
        return dwEaiResult;
    }

    /**
     * Get full list of department IDs.
     * @return the department IDs
     * @throws Exception
     */
    public Object getDeptIdAll() throws Exception {
        // Starts as an empty list, so the non-list branch returns an empty list rather than null.
        List<String> deptIds = new ArrayList<>();
        Object deptAllObject = this.getDeptAll();
        // Assumes a list holds Dept elements. Departments with IDs "D1" and "D2" yield ["D1",
        // "D2"], in the same order.
        if (deptAllObject instanceof List) {
            List<Dept> deptAll = (List<Dept>) deptAllObject;
            deptIds = deptAll.stream().map(Dept::getDeptId).collect(Collectors.toList());
        } else {
            // Anything else is taken to be the failed EAI result. Its code and parameter are
            // logged at debug level, and no IDs are returned.
            DWEAIResult dweaiResult = (DWEAIResult) deptAllObject;
            log.debug("{} eoc error code({}), message({})", CLASS_LOG_TAG, dweaiResult.getCode(), dweaiResult.getParameter());
        }

        return deptIds;
    }

    /**
     * Post-request parsing response object
     * @param responseModel
     * @return the parsed employee info
     */
    public static EmpInfo covertEmpInfo(HttpResponseModel responseModel) {
        // Parses the whole body into EmpInfo. Fields missing from the JSON stay null, which the
        // success check in getEmpInfo then treats as failure.
        String bodyStr = responseModel.getResponseBody();
        return DWGsonProvider.getGson().fromJson(bodyStr, EmpInfo.class);
    }

    /**
     * EOC response object after parsing request
     * @param responseModel
     * @return the parsed department data
     */
    public static DeptAll convertDeptAll(HttpResponseModel responseModel) {
        // Mirrors covertEmpInfo for the department response and feeds getDeptAll's success check.
        String bodyStr = responseModel.getResponseBody();
        return DWGsonProvider.getGson().fromJson(bodyStr, DeptAll.class);
    }
}
