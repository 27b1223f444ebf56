/*
 * Routes a model-driven service call to a BM data-layer service and returns its result. invoker
 * reads the service name from the digi-service header and resolves the data-layer service name and
 * target product through getBMDataLayerInfo, which picks design-time, appInfo or runtime rules by
 * service name. In mix role the call runs as a local EAI service under the target product.
 * Otherwise geneateRequestModel builds an ESP request that Invoker.invokeRestSync sends, and the
 * JSON reply becomes a DWEAIResult or goes to the adapter handler. Runtime resolution may add a
 * digi-modeldriven entry to the caller's header map before the request headers are built.
 */
package com.drarenor.lcdp.modeldriven.customize;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.merge.processor.DWSourceAppSwitchProcessor;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.customize.config.condition.BMRoleCondition;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.handler.BMAdapterCustomizeHandler;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMDataLayerInvokeInfo;
import com.drarenor.lcdp.modeldriven.customize.utils.BMCenterUtil;
import com.drarenor.lcdp.modeldriven.customize.utils.BMDataEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.customize.utils.BMDataRequestHeaderUtil;
import com.drarenor.lcdp.modeldriven.customize.utils.BMEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.eai.utils.EaiServiceInvoker;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;
import com.drarenor.utils.DWTenantUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional({ModelDrivenEnabledCondition.class, BMRoleCondition.class})
public class BMDInvoker {

    private static final String CLASS_LOG_TAG = "[" + BMDInvoker.class.getSimpleName() + "]";
    private static final Logger logger = LoggerFactory.getLogger(BMDInvoker.class);

    // Beans of BM codes keyed by bean name; only the values are searched, by code in
    // getTargetProdWhenDeleteModelSchema and through BMCenterUtil at runtime.
    @Autowired(required = false)
    @Qualifier("bmCodes")
    Map<String, BMCode> bmCodes;

    // Converts the raw reply body for every service that is neither a model-publish service nor an
    // appInfo query.
    @Autowired(required = false)
    @Qualifier("modeldriven-customize-bm-adapter-handler")
    private BMAdapterCustomizeHandler bmAdapterHandler;

    // Used only in mix role, to decide whether the resolved data-layer service exists locally.
    @Autowired
    @Qualifier("DWEAIHeaderRepository")
    private DWEAIHeaderRepository eaiHeaderRepository;

    @Autowired(required = false)
    EaiServiceInvoker eaiServiceInvoker;

    // A service name in the first list is resolved from the model data and its reply is parsed as
    // DWEAIResult; a name in the second list takes its target product from parameter.appInfo and
    // keeps its own name.
    private static List<String> modelSchemaServiceType = BMConstants.SERVICE_MODEL_PUBLISH;
    private static List<String> serviceWithAppInfo = BMConstants.SERVICE_QUERY_DATA_WITH_APPINFO;

    // Headers must carry digi-service as a JSON object with a name field, and the body must hold
    // std_data.parameter.model as maps; the header map may be changed in place by runtime
    // resolution.
    public Object invoker(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {

        //headers and IBody
        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String serviceName = digiServiceJo.getString("name");

        // Resolved before the role check, so the same name and product drive both the local and
        // the remote path.
        Map<String, Object> modelData = (Map<String, Object>) ((Map) ((Map) messageBody.get("std_data")).get("parameter")).get("model");

        //determine the data layer's service name and target product
        BMDataLayerInvokeInfo bmDataLayerInvokeInfo = getBMDataLayerInfo(modelData, headers, serviceName);
        String bmdServiceName = bmDataLayerInvokeInfo.getBmdServiceName();
        String targetProd = bmDataLayerInvokeInfo.getTargetProd();


        // With no BMProperties or a role other than mix, control falls through to the remote ESP
        // call below.
        BMProperties bmProperties = BMProperties.getProperties();
        //execute local service if property is mix.
        if (bmProperties != null && bmProperties.getRole() == BMRole.mix) {
            // first, find whether it is a local service or not
            DWEAIHeader targetEaiHeader = this.eaiHeaderRepository.getEaiServiceHeader(bmdServiceName);
            // The local path returns early, so the targetProd check, the remote call and the
            // result conversion below are all skipped; the body is passed on unchanged.
            if (targetEaiHeader != null) {

                logger.debug("{} *** BM({}) ***, local service({}) starting",
                        CLASS_LOG_TAG,bmProperties.getRole(),bmdServiceName);

                //initialize headers.
                Map<String, Object> bmdRequestHeaders = BMDataRequestHeaderUtil.getHeaders(headers, bmdServiceName, targetProd);

                final String finalTargetProd = targetProd;

                // switch the source app to the target product for invoking local service.
                DWSourceAppSwitchProcessor switchContextAppIdProcessor = new DWSourceAppSwitchProcessor();
                return switchContextAppIdProcessor.process(() -> finalTargetProd, () -> {
                    return this.eaiServiceInvoker.invokeInnerService(targetEaiHeader, bmdRequestHeaders, messageBody, false);
                });

            } else {
                // if invoke service is not local service, throw illegal state exception.
                logger.warn("{} *** BM({}) *** local service({}) not found",
                        CLASS_LOG_TAG,bmProperties.getRole(),bmdServiceName);
                // In mix role there is no fallback to the remote call: a service that is not local
                // always fails here.
                throw new IllegalStateException(String.format("local service(%s) not found", bmdServiceName));
            }
        }


        logger.debug("{} start invoke bmd serviceName({}),targetProd({})",
                CLASS_LOG_TAG, bmdServiceName, targetProd);
        // Runtime resolution leaves targetProd null when no BM code matches, so such services stop
        // here before any request is built.
        if (StringUtils.isBlank(targetProd)) {
            throw new IllegalArgumentException(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.targetProd.NotBlack"));
        }
        RequestModel requestModel = geneateRequestModel(headers, messageBody, targetProd, bmdServiceName);


        ResponseModel responseModel = null;
        StopWatch stopWatch = StopWatch.createStarted();
        try {

            logger.debug("{} ---> bmd({}), service({}), stage:begin, time({})",
                    CLASS_LOG_TAG, targetProd, bmdServiceName, stopWatch.getTime());

            // Blocking call; the reply is used below only after it returns normally, because every
            // exception is rethrown.
            responseModel = Invoker.invokeRestSync(requestModel);

            logger.debug("{} ---> bmd({}), service({}), stage:response, response({}), time({})",
                    CLASS_LOG_TAG, targetProd, bmdServiceName, responseModel, stopWatch.getTime());

        } catch (Exception e) {
            // Some exceptions carry no cause, so the cause message is read only when one exists.
            if (e.getCause() == null) {
                logger.warn("{} ---> bmd({}), service({}), stage:exception message({})), time({})",
                        CLASS_LOG_TAG, targetProd, bmdServiceName, e.getMessage(), stopWatch.getTime());
            } else {
                logger.warn("{} ---> bmd({}), service({}), stage:exception message({}) and cause({}), time({})",
                        CLASS_LOG_TAG, targetProd, bmdServiceName, e.getMessage(), e.getCause().getMessage(), stopWatch.getTime());
            }
            // Callers see every invocation failure as IllegalStateException, with the original
            // exception kept as its cause.
            throw new IllegalStateException(e);
        } finally {
            // Runs on both success and failure, so the watch is stopped once, and only if still
            // running.
            if (!stopWatch.isStopped()) {
                stopWatch.stop();
            }
        }


        Object returnValue;
        // Publish and appInfo services return the reply as a DWEAIResult; all others go through
        // the adapter handler, so that bean must be present for them.
        if (modelSchemaServiceType.contains(serviceName) || serviceWithAppInfo.contains(serviceName)) {
            returnValue = DWGsonProvider.getGson().fromJson(responseModel.getBodyJsonString(), DWEAIResult.class);
        } else returnValue = bmAdapterHandler.processBMDataResult(responseModel.getBodyJsonString());


        return returnValue;

    }

    // Product and host are both set to the target product, the host version is fixed at 1.0.0, and
    // the body is the whole message body as JSON.
    private static RequestModel geneateRequestModel(Map<String, Object> headers, Map<String, Object> messageBody, String targetProd, String bmdServiceName) {
        RequestModel requestModel = new RequestModel();
        requestModel.setServiceProd(targetProd);
        requestModel.setServiceName(bmdServiceName);
        requestModel.setHostProd(targetProd);
        requestModel.setHostVer("1.0.0");
        requestModel.setInvokeType(InvokeTypeEnum.SYNC);

        requestModel.setBodyJsonString(DWGsonProvider.getGson().toJson(messageBody));

        headers.forEach((k, v) -> {
            // Keys are lowercased only for the exclusion check; kept headers go out with their
            // original case and their values as strings.
            if (!BMConstants.BM_EXCLUDE_HEADER_ATTRIBUTES.contains(k.toLowerCase())) {
                requestModel.addHeader(k, v.toString());
            }
        });
        //set tenantId from the profile
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        // An empty or absent profile sends an empty tenant id instead of leaving it unset;
        // otherwise the id is read under the IAM tenant key.
        if (MapUtils.isEmpty(profile)) {
            requestModel.setTenantId("");
        } else
            requestModel.setTenantId((String) profile.get(DWTenantUtils.getIamTenantIdKey()));
        return requestModel;
    }

    // Fetches BM codes from the target product with a fixed service name; unlike invoker it
    // ignores role and caller headers and authenticates with the iamApToken property.
    public DWEAIResult invokeGetBMDCodes(String targetProd) throws Exception {

        String targetServiceName = "lcdp.bmd.crud.code.get";

        RequestModel requestModel = new RequestModel();
        requestModel.setServiceProd(targetProd);
        requestModel.setServiceName(targetServiceName);
        requestModel.setHostProd(targetProd);
        requestModel.setInvokeType(InvokeTypeEnum.SYNC);

        // The body always serializes to std_data with an empty parameter object.
        Map<String, Object> reqBody = new HashMap<>();

        Map<String, Object> stdData = new HashMap<>();
        Map<String, Object> parameter = new HashMap<>();

        reqBody.put("std_data", stdData);
        stdData.put("parameter", parameter);

        requestModel.setBodyJsonString(DWGsonProvider.getGson().toJson(reqBody));

        Map<String, String> eocMap = new HashMap<>();
        // An empty EOC map is sent rather than none.
        requestModel.setEocMap(eocMap);
        requestModel.addHeader("digi-middleware-auth-app", DWApplicationConfigUtils.getProperty("iamApToken"));


        ResponseModel responseModel = null;
        StopWatch stopWatch = StopWatch.createStarted();
        try {
            logger.info("{} bmd({}), service({}), stage:begin, time({})",
                    CLASS_LOG_TAG, targetProd, targetServiceName, stopWatch.getTime());

            responseModel = Invoker.invokeRestSync(requestModel);
        } catch (Exception e) {

            if (e.getCause() == null) {
                logger.warn("{} ---> bmd({}), service({}), stage:exception message({})), time({})",
                        CLASS_LOG_TAG, targetProd, targetServiceName, e.getMessage(), stopWatch.getTime());
            } else {
                logger.warn("{} ---> bmd({}), service({}), stage:exception message({}) and cause({}), time({})",
                        CLASS_LOG_TAG, targetProd, targetServiceName, e.getMessage(), e.getCause().getMessage(), stopWatch.getTime());
            }
            // Same wrapping as in invoker: any failure surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        } finally {
            if (!stopWatch.isStopped()) {
                stopWatch.stop();
            }
        }
        logger.info("{} bmd({}), service({}), stage:finished, time({})",
                CLASS_LOG_TAG, targetProd, targetServiceName, stopWatch.getTime());

        // Reached only after a normal reply, whose whole body is parsed as DWEAIResult.
        return DWGsonProvider.getGson().fromJson(responseModel.getBodyJsonString(), DWEAIResult.class);

    }


    // determine targetProd.
    private BMDataLayerInvokeInfo getBMDataLayerInfo(Map<String, Object> modelData, Map<String, Object> headers, String orgServiceName) {
        String targetProd = null;
        String bmdServiceName = "";

        // The checks run in order, so a name in both lists follows the design-time rules.
        if (modelSchemaServiceType.contains(orgServiceName)) {
            BMDataLayerInvokeInfo bmDataLayerInvokeInfo = getBMDataLayerInfoWhenModelDesign(modelData, orgServiceName);

            bmdServiceName = bmDataLayerInvokeInfo.getBmdServiceName();
            targetProd = bmDataLayerInvokeInfo.getTargetProd();

        } else if (serviceWithAppInfo.contains(orgServiceName)) {
            // Requires model.parameter.appInfo.targetProd; the original service name is kept as
            // the data-layer name.
            Map<String, Object> params = (Map<String, Object>) modelData.get("parameter");
            Map<String, Object> appInfo = (Map<String, Object>) params.get("appInfo");
            targetProd = (String) appInfo.get("targetProd");
            bmdServiceName = orgServiceName;
        } else {
            BMDataLayerInvokeInfo bmDataLayerInvokeInfo = getBMDataLayerInfoWhenRuntime(headers, orgServiceName);
            bmdServiceName = bmDataLayerInvokeInfo.getBmdServiceName();
            targetProd = bmDataLayerInvokeInfo.getTargetProd();
        }

        // A fresh object is built from the chosen branch's values.
        BMDataLayerInvokeInfo bmDataLayerInvokeInfo = new BMDataLayerInvokeInfo();
        bmDataLayerInvokeInfo.setTargetProd(targetProd);
        bmDataLayerInvokeInfo.setBmdServiceName(bmdServiceName);

        return bmDataLayerInvokeInfo;
    }

    private BMDataLayerInvokeInfo getBMDataLayerInfoWhenModelDesign(Map<String, Object> modelData, String orgServiceName) {
        BMDataLayerInvokeInfo bmDataLayerInvokeInfo = new BMDataLayerInvokeInfo();
        // Round-tripping the map through Gson turns it into a ModelDTO so appInfo.targetProd can
        // be read; the original service name is kept.
        if (BMConstants.SERVICE_MODEL_UPDATE.contains(orgServiceName)) { //model design get target prod from model data directly.
            String modelStr = DWGsonProvider.getGson().toJson(modelData);
            ModelDTO draftModel = DWGsonProvider.getGson().fromJson(modelStr, ModelDTO.class);

            bmDataLayerInvokeInfo.setTargetProd(draftModel.getAppInfo().getTargetProd());
            bmDataLayerInvokeInfo.setBmdServiceName(orgServiceName);

        } else if (BMConstants.SERVICE_MODEL_DELETE.contains(orgServiceName)) {

            // A publish service that is neither an update nor a delete falls past both checks and
            // returns an object with neither field set.
            bmDataLayerInvokeInfo = getTargetProdWhenDeleteModelSchema(modelData, orgServiceName);
        }
        return bmDataLayerInvokeInfo;
    }

    private BMDataLayerInvokeInfo getTargetProdWhenDeleteModelSchema(Map<String, Object> modelData, String orgServiceName) {
        //get model code
        //check model's code in codes
        //get target by model's code
        BMDataLayerInvokeInfo bmDataLayerInvokeInfo = new BMDataLayerInvokeInfo();

        boolean isBMCodeExisted = false;
        // Model data must be non-empty and contain code; a missing key throws
        // IllegalArgumentException, a blank value also throws, with a localized message.
        if (MapUtils.isNotEmpty(modelData) && modelData.containsKey("code")) {
            String modelCode =  (String)modelData.get("code");
            if (StringUtils.isBlank(modelCode)) {
                throw new IllegalArgumentException(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.code.NotBlack"));
            }

            Collection<BMCode> allBMCodes = this.bmCodes.values();

            // Searching the first bmCode matching modelCode:
            // if matched -> get target product of this BMCode.
            Optional<BMCode> optionalMatchedBMCode = allBMCodes.stream().filter(bmCode -> StringUtils.equals(modelCode, bmCode.getCode())).findFirst();
            if (optionalMatchedBMCode.isPresent()) {
                BMCode targetBMCode = optionalMatchedBMCode.get();
                String targetProd = targetBMCode.getTargetProd();

                bmDataLayerInvokeInfo.setTargetProd(targetProd);
                bmDataLayerInvokeInfo.setBmdServiceName(orgServiceName);

                isBMCodeExisted = true;
            }

            // Not match the bMCode.code, throw IllegalStateException Exception
            if (!isBMCodeExisted) {
                // Unlike the blank-code case, the message here is the raw resource key, not a
                // localized string.
                throw new IllegalStateException("lcdp.modeldriven.publish.fail.BMCode.NotExisted");
            }

            return bmDataLayerInvokeInfo;

        } else {
            throw new IllegalArgumentException("lcdp.modeldriven.publish.fail.code.NotExisted");
        }

    }

    private BMDataLayerInvokeInfo getBMDataLayerInfoWhenRuntime(Map<String, Object> headers, String orgServiceName) {

        //若在bmCodes中找不到,只能由服務名稱取得type,且無bmdApi
        String targetProd = null;
        String bmdServiceName = "";
        BMCode bmCode = BMCenterUtil.getBMCode(orgServiceName, this.bmCodes);
        String bmServiceType = null;

        // With no BM code the type comes from the service name, targetProd stays null and the name
        // stays empty, so invoker later rejects the call unless the type branch below sets a name.
        if (bmCode == null) {
            bmServiceType = BMEaiServiceNameUtil.getServiceActionType(orgServiceName);
            logger.warn("{} BETA can't find bmCode by servieName({})", CLASS_LOG_TAG, orgServiceName);
        } else {
            bmServiceType = bmCode.getApiType();
            targetProd = bmCode.getTargetProd();
            bmdServiceName = bmCode.getBmdApi();
            logger.debug("{} BETA find bmServiceName({})'s bmServiceType({})", CLASS_LOG_TAG, orgServiceName, bmServiceType);

        }

        // For valid action types every service maps to one shared endpoint: type T gives
        // modeldriven.commons.eai.T, while the specific service name and product travel in the
        // digi-modeldriven header as JSON {"name": ..., "prod": ...}.
        if (BMConstants.SERVICE_VALID_TYPE_POSTFIX.contains(bmServiceType)) {

            String orgBMDServiceNameByBMCode = BMDataEaiServiceNameUtil.getBMDEaiId(orgServiceName, bmCode);
            //將原本的orgBMDServiceName放入header的digi-modeldriven
            Map<String, Object> orgBMDataServiceInfo = new HashMap<String, Object>();
            orgBMDataServiceInfo.put("name", orgBMDServiceNameByBMCode);
            orgBMDataServiceInfo.put("prod", targetProd);
            String bmdOrgDigiService = DWGsonProvider.getGson().toJson(orgBMDataServiceInfo);
            // This writes into the caller's header map, so the entry is seen later when
            // geneateRequestModel or BMDataRequestHeaderUtil builds the outgoing headers.
            headers.put("digi-modeldriven", bmdOrgDigiService);
            //開始覆蓋service name
            bmdServiceName = String.join(".", "modeldriven.commons.eai", bmServiceType);
            logger.warn("{} BETA bmdServiceName({}) mapping modelServiceName:{})",
                    CLASS_LOG_TAG, bmdServiceName, orgBMDServiceNameByBMCode);

        } else if (bmdServiceName == null) { //只要是bmCode存在,且bmdApi為空時使用
            logger.warn("{} BETA bmdApiName is null cause bmCode:{}) when looking serviceName({})",
                    CLASS_LOG_TAG, bmCode, orgServiceName);

            // Builds the data-layer name from the original service name and the BM code.
            bmdServiceName = BMDataEaiServiceNameUtil.generateBMDEaiId(orgServiceName, bmCode);
            logger.debug("{} BETA use org bmdApiName {} by serviceName({})",
                    CLASS_LOG_TAG, bmdServiceName, orgServiceName);
        }


        BMDataLayerInvokeInfo bmDataLayerInvokeInfo = new BMDataLayerInvokeInfo();
        bmDataLayerInvokeInfo.setTargetProd(targetProd);
        bmDataLayerInvokeInfo.setBmdServiceName(bmdServiceName);

        return bmDataLayerInvokeInfo;
    }


}
