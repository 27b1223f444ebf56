/*
 * Intercepts a service call whose first two arguments are the header map and the message-body map,
 * hands both to BMRedirectService.invokeBMDService, and returns the DWEAIResult it gets back. The
 * wrapped method runs only when that result's code is "0" and the current service name is in
 * SERVICE_MODEL_PUBLISH; the wrapped method's return value then replaces the redirect result.
 */
package com.drarenor.lcdp.modeldriven.customize.aop;

import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMRedirectService;

import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 將呼叫轉給 BMD 服務處理，成功時若為模型發布服務則繼續執行原方法
 */
@Component
public class BMAppInfoInterceptor implements MethodInterceptor {

    private final static String CLASS_LOG_TAG = "[" + BMAppInfoInterceptor.class.getSimpleName() +"]";
    private static Logger logger = LoggerFactory.getLogger(BMAppInfoInterceptor.class);

    @Autowired(required = false)BMRedirectService bmRedirectService;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();

        //invoke api log tag
        logger.debug("{} invoke eaiId({})",CLASS_LOG_TAG, digiServiceName);

        Object[] objects = invocation.getArguments();
        Map<String, Object> headers = (Map<String, Object>) objects[0];
        Map<String, Object> messageBody = (Map<String, Object>) objects[1];

        DWEAIResult dwEaiResult = (DWEAIResult) bmRedirectService.invokeBMDService(headers, messageBody);

        String eaiResutlCode = dwEaiResult.getCode();

        // NumberUtils.isDigits is false for null or empty, so a missing code takes the error
        // branch; any code other than "0", such as "1", takes it as well.
        if (NumberUtils.isDigits(eaiResutlCode) && eaiResutlCode.equals("0")) {
            if (BMConstants.SERVICE_MODEL_PUBLISH.contains(digiServiceName)) {
                dwEaiResult = (DWEAIResult) invocation.proceed();
            }
        } else {
            Map<String,Object> parameter = dwEaiResult.getParameter();
            logger.debug("{} getMetadata: error code({}), parameter({})", CLASS_LOG_TAG, eaiResutlCode, parameter);
        }

        // On the error branch, and for services not in the publish list, the wrapped method never
        // runs and the caller only sees the redirect result.
        return dwEaiResult;
    }

}
