/*
 * Template interceptor: invoke calls beforeInvoke, then proceeds and passes the result to
 * afterInvoke; on any Throwable it calls doException and rethrows the original. The hooks are
 * empty, so subclasses override only those they need.
 */
package com.drarenor.lcdp.modeldriven.aop;

import org.aopalliance.intercept.MethodInvocation;

public abstract class DWEAICommonServiceInterceptor extends DWCommonServiceInterceptor {
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        beforeInvoke(invocation);
        try {
            Object result = invocation.proceed();
            // afterInvoke runs inside the try, so an exception it throws also reaches doException
            // and is rethrown in place of the result.
            afterInvoke(invocation, result);
            return result;
        } catch (Throwable e) {
            doException(e);
            // The original throwable is rethrown after the hook, so callers see the failure
            // unchanged.
            throw e;
        }
    }

    public void beforeInvoke(MethodInvocation invocation) {

    }

    public void afterInvoke(MethodInvocation invocation, Object result) {

    }

    public void doException(Throwable throwable) {

    }
}
