/*
 * Publishes a draft model through the BMD invoker. For models that create their own table, it
 * first registers their EAI services and then registers the same service ids with Nacos. Every BMD
 * call forwards the request headers of the current DWServiceContext, so it must run within a
 * service request. Deletion turns the invoker's EAI result into a small response map.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.customize.BMDInvoker;
import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;
import com.drarenor.lcdp.modeldriven.utils.NacosRegisterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BMPublishHelper {

    private static final Logger log = LoggerFactory.getLogger(BMPublishHelper.class);
    private static final String CLASS_LOG_TAG = "[" + BMPublishHelper.class.getSimpleName() + "]";

    @Autowired
    private EaiRegisterUtil eaiRegisterUtil;

    @Autowired
    private EaiHeaderUtil eaiHeaderUtil;

    @Autowired
    NacosRegisterUtils nacosRegisterUtils;

    /**
     * Optional injection leaves this field null when no BMDInvoker bean exists, yet all three
     * public methods call it, so any deployment using them needs that bean.
     */
    @Autowired(required = false)
    BMDInvoker bmdInvoker;

    public DWEAIResult registerServiceAndCallBmdService(ModelDTO draftModel, Map<String, Object> messageBody) throws Exception {

        final String code = draftModel.getCode();
        final ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        final String modelDrivenProdPrefix = BMEaiServiceNameUtil.getBMEaiPrefixProdOfServiceMapping();
        log.info("[ModelPublishService][publishDraft] *** BM *** code({}), get modelDrivenProdPrefix {}", code, modelDrivenProdPrefix);

        // Register esp/nacos services only when the model does not use an existing table
        final ModelCreateTypeEnum useExistedTable = draftModel.getUseExistedTable();
        // Any value other than EXISTED_TABLE, including null, takes the registration path, and the
        // headers refreshed there feed both the EAI and the Nacos registration. Models built on an
        // existing table go straight to the BMD call.
        if(useExistedTable != ModelCreateTypeEnum.EXISTED_TABLE) {
            // Generate new headers of esp service
            List<DWEAIHeader> newEAIHeaders = eaiHeaderUtil.refreshEaiService(draftModelSchema, modelDrivenProdPrefix, code);
            // Auto register esp service
            Object regResult = eaiRegisterUtil.autoRegisterEAI(newEAIHeaders, code);
            // The EAI registration result is only logged, not checked, so the Nacos registration
            // below runs regardless of its content.
            log.info("{}[publishDraft] *** BM *** code({}) finished call register esp service result({})", CLASS_LOG_TAG, code, regResult);
            // Register service to nacos naming server
            nacosRegisterUtils.nacosServiceRegister(
                    newEAIHeaders.stream()
                            .map(DWEAIHeader::getEAIServiceId)
                            .collect(Collectors.toList())
            );
            log.info("{}[publishDraft] *** BM *** code({}) finished call register nacos service", CLASS_LOG_TAG, code);
        } else {
            log.debug("{}[publishDraft] code({}) ignored to registered esp/nacos(isUseExistedTable({}))", CLASS_LOG_TAG, code, useExistedTable);
        }

        // Call BMD service
        log.info("[ModelPublishService][publishDraft] *** BM *** code({}) call bmd starting...", code);
        // The BMD call runs on both paths, after any registration, and its result is returned
        // unchanged.
        DWEAIResult publishResult = callBmdService(code, messageBody);
        log.info("[ModelPublishService][publishDraft] *** BM *** code({}) call bmd finished.", code);

        return publishResult;
    }

    public DWEAIResult callBmdService(String modelCode, Map<String, Object> messageBody) throws Exception {
        log.info("[ModelPublishService][callBmdService] *** BM *** code({}) call bmd starting...", modelCode);
        // The invoker's return value is cast to DWEAIResult, so the invoker must return that type.
        DWEAIResult publishResult = (DWEAIResult) bmdInvoker.invoker(DWServiceContext.getContext().getRequestHeader(), messageBody);
        log.info("[ModelPublishService][publishDraft] *** BM *** code({}) call bmd finished.", modelCode);
        return publishResult;
    }

    public Map<String, Object> deleteModelSchema(Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnData = new HashMap<>();

        final DWEAIResult bmdDeleteResult = (DWEAIResult) bmdInvoker.invoker(DWServiceContext.getContext().getRequestHeader(), messageBody);
        final String eaiResutlCode = bmdDeleteResult.getCode();

        // Only the code "0" counts as success and yields {"model": 1}; any other code, such as "1"
        // or a non-numeric code, copies the result's parameter entries into the response instead.
        if(NumberUtils.isDigits(eaiResutlCode) && eaiResutlCode.equals("0")) {
            returnData.put("model", 1);
        } else {
            // get error message
            Map<String, Object> parameter = bmdDeleteResult.getParameter();
            log.debug("deleteModelSchema: error code({}), parameter({})", eaiResutlCode, parameter);
            // On failure the response has no fixed shape: it holds whatever keys the BMD result's
            // parameter map carries.
            returnData.putAll(parameter);
        }

        return returnData;
    }
}
