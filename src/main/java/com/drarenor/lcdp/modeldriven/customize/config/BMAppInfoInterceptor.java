/*
 * Hands the header and body maps from the intercepted call's first two arguments to
 * BMRedirectService.invokeBMDService and returns that DWEAIResult in place of the intercepted
 * method's own result, since invocation.proceed is never called. The current EAI ID from
 * DWServiceContext is read only for debug logging, and a non-success result code is logged but
 * passed back unchanged.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.customize.service.impl.BMRedirectService;

import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BMAppInfoInterceptor implements MethodInterceptor {

    private static final String _CLASSTAG = "[" + BMAppInfoInterceptor.class.getSimpleName() + "]";
    private static Logger logger = LoggerFactory.getLogger(BMAppInfoInterceptor.class);

    @Autowired(required = false)
    BMRedirectService bmRedirectService;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        //先从原执行环境取得EAI ID
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();
        logger.debug(_CLASSTAG + " invoke eaiId({})", digiServiceName);

        //1 step 在此截dc中所送的參數
        Object[] objects = invocation.getArguments();
        // Argument order is a precondition: index 0 must be the header map and index 1 the message
        // body map, otherwise these casts fail.
        Map<String, Object> headers = (Map) objects[0];
        Map<String, Object> messageBody = (Map) objects[1];
        //2 step 透過CRUD資訊，執行BMD
        DWEAIResult dwEaiResult = (DWEAIResult) bmRedirectService.invokeBMDService(headers, messageBody);

        // 非成功結果碼時僅記錄，結果仍原樣回傳
        String eaiResutlCode = dwEaiResult.getCode();
        // Any code other than exactly "0" is logged: "00" passes isDigits but fails equals, while
        // "-1" or null already fail isDigits.
        if (!NumberUtils.isDigits(eaiResutlCode) || !eaiResutlCode.equals("0")) {
            Map parameter = dwEaiResult.getParameter();
            logger.debug("getMetadata: error code({}), parameter({})", eaiResutlCode, parameter);
        }

        return dwEaiResult;
    }
}
