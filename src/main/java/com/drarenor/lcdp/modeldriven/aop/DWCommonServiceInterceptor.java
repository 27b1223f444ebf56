package com.drarenor.lcdp.modeldriven.aop;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public abstract class DWCommonServiceInterceptor implements MethodInterceptor {

    /**
     * Implement this method in subclasses.
     *
     * @param invocation the method invocation joinpoint
     * @return the result of the call to {@link MethodInvocation #proceed()};
     * might be intercepted by the interceptor
     * @throws Throwable if the interceptors or the target-object
     *                   throws an exception
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Object result = invocation.proceed();
        return result;
    }
}
