/*
 * Concrete interceptor bean whose before and after hooks only write a debug log line; its
 * exception hook stays the inherited no-op, so failures pass through unchanged.
 */
package com.drarenor.lcdp.modeldriven.aop;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * default的interceptor，由于abstract的class不能成为@Bean, 所以设计这个方便做为提供@bean使用.
 */
public class DWDefaultEAICommonServiceInterceptor extends DWEAICommonServiceInterceptor {
    /**
     * The logger is static and shared by every instance, and it is named after this class.
     */
    protected static Logger log = LoggerFactory.getLogger(DWDefaultEAICommonServiceInterceptor.class);

    @Override
    public void beforeInvoke(MethodInvocation invocation) {
        log.debug("DWDefaultEAICommonServiceInterceptor beforeInvoke");
    }

    @Override
    public void afterInvoke(MethodInvocation invocation, Object result) {
        log.debug("DWDefaultEAICommonServiceInterceptor afterInvoke");
    }
}
