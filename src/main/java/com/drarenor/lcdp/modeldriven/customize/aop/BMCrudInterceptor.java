/*
 * Wraps a service call with two hooks on an adapter object that is set from outside.
 * beforeInvoke(Map, Map) gets the header and body maps before the call. afterInvoke(Map, Object)
 * gets the headers and the result afterwards, whether or not the call failed. Both hooks are
 * looked up by reflection on every call, and a StopWatch times the steps.
 */
package com.drarenor.lcdp.modeldriven.customize.aop;

import com.drarenor.app.service.DWServiceContext;

import java.lang.reflect.Method;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BMCrudInterceptor implements MethodInterceptor {

    private static Logger logger = LoggerFactory.getLogger(BMCrudInterceptor.class);
    private final static String CLASS_LOG_TAG = "[" + BMCrudInterceptor.class.getSimpleName() +"]";

    /**
     * Must be set through setBmAdapter before the first call; its type is not checked until the
     * hooks are looked up.
     */
    private Object bmAdapter;
    public Object getBmAdapter() {
        return bmAdapter;
    }

    public void setBmAdapter(Object bmAdapter) {
        this.bmAdapter = bmAdapter;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();
        //invoke api log tag
        logger.debug("{} invoke eaiId({})",CLASS_LOG_TAG, digiServiceName);

        Object[] objects = invocation.getArguments();
        Map<String, Object> headers = (Map<String, Object>) objects[0];
        Map<String, Object> messageBody = (Map<String, Object>) objects[1];

        StopWatch stopWatch = StopWatch.createStarted();
        StringBuilder timeRecord = new StringBuilder();
        // Starts as an empty string, which is what afterInvoke receives when the hook or the call
        // throws.
        Object result = "";
        try {

            String messageBeforeInvoke = String.format("%s bmAdapter beforeInvoke(%d) ",CLASS_LOG_TAG,stopWatch.getTime());
            timeRecord.append(messageBeforeInvoke);
            logger.debug(messageBeforeInvoke);
            // getDeclaredMethod sees only methods declared on the adapter's own class with exactly
            // these parameter types, so an inherited hook throws NoSuchMethodException; exceptions
            // thrown inside a hook arrive wrapped in InvocationTargetException.
            Method bmAdapterBeforeInvoke = bmAdapter.getClass().getDeclaredMethod("beforeInvoke", Map.class, Map.class);
            bmAdapterBeforeInvoke.invoke(bmAdapter, headers, messageBody);
            String messageAfterBeforeInvoke = String.format("%s after invocation.proceed()(%d) ",CLASS_LOG_TAG,stopWatch.getTime());
            timeRecord.append(messageAfterBeforeInvoke);

            result = invocation.proceed();

            String messageAfterInvoke = String.format("%s after invocation.proceed()(%d) ",CLASS_LOG_TAG,stopWatch.getTime());
            timeRecord.append(messageAfterInvoke);
        } catch (Throwable e) {
            timeRecord.append(String.format("%s after doException(%d) ",CLASS_LOG_TAG,stopWatch.getTime()));
            if (!stopWatch.isStopped()) {
                stopWatch.stop();
            }
            throw e;
        } finally {
            // Runs after failures too; if afterInvoke itself throws, its exception replaces the
            // one being rethrown from the catch.
            Method bmAdapterafterInvoke = bmAdapter.getClass().getDeclaredMethod("afterInvoke", Map.class, Object.class);
            bmAdapterafterInvoke.invoke(bmAdapter, headers, result);
            if (!stopWatch.isStopped()) {
                stopWatch.stop();
            }
            logger.debug("{} finally eaiId({})",CLASS_LOG_TAG,digiServiceName);
        }
        return result;
    }

}
