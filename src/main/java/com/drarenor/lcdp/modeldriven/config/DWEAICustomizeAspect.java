/*
 * Around advice that wraps every method of the model-driven EAI CRUD service interface with an
 * optional customization hook. When no bean qualified "eaiCustomizeProcess" is injected, the call
 * just proceeds. Otherwise preProcess runs, then the target method, then postProcess, and the
 * target's result is returned unchanged.
 */
package com.drarenor.lcdp.modeldriven.config;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;

/**
 * 在 EAI 標準 CRUD 服務執行前後呼叫客製處理
 */
public class DWEAICustomizeAspect {

    private static final Log _logger = LogFactory.getLog(DWEAICustomizeAspect.class);

    /**
     * required = false leaves this field null when no such bean exists, and the advice checks for
     * null instead of startup failing.
     */
    @Autowired(required = false)
    @Qualifier("eaiCustomizeProcess")
    DWEAICustomizeProcess eaiCustomizeProcess;

    @Autowired
    private ApplicationContext applicationContext;

    @Pointcut(value = "execution(* com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService.*(..))")
    public void eaiServiceMethodExecution() {
        _logger.debug("[Aspect] eaiServiceMethodExecution");
    }

    /**
     * 有客製處理時，於執行前後呼叫 preProcess 與 postProcess
     *
     * @param pjp 連接點
     * @return 原方法的回傳值
     * @throws Throwable 原方法拋出的例外
     */
    @Around("DWEAICustomizeAspect.eaiServiceMethodExecution()")
    public Object customizeProcess(ProceedingJoinPoint pjp) throws Throwable {
        _logger.debug("[Aspect] DWEAICustomizeAspect");
        Object result;
        if (eaiCustomizeProcess == null) {
            result = pjp.proceed();
        } else {
            eaiCustomizeProcess.preProcess();
            // If the target method throws, the exception propagates and postProcess is not called
            // for that invocation.
            result = pjp.proceed();
            eaiCustomizeProcess.postProcess();
        }
        return result;
    }
}
