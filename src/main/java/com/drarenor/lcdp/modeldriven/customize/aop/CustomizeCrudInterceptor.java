/*
 * Runs per-service listener chains around an intercepted CRUD call, keyed by the service name
 * taken from DWServiceContext. register appends listeners under an id, and invoke looks up the
 * list for the current name. With no listeners it just proceeds. Otherwise it calls every
 * beforeInvoke, proceeds, calls every around, and in all cases ends with every afterInvoke. Each
 * phase walks the list in order, which is registration order for listeners added through register.
 */
package com.drarenor.lcdp.modeldriven.customize.aop;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.aop.DWEAICommonCrudInterceptor;
import com.drarenor.lcdp.modeldriven.aop.DWEAICrudInvocationListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizeCrudInterceptor extends DWEAICommonCrudInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(CustomizeCrudInterceptor.class);
    private final static String CLASS_LOG_TAG = "[" + CustomizeCrudInterceptor.class.getSimpleName() +"]";


    /**
     * Keys must match DWServiceContext's service name exactly for invoke to find a list;
     * setCustomizeListeners swaps the whole map, and later register calls add to the map it was
     * given.
     */
    Map<String, LinkedList<DWEAICrudInvocationListener>> customizeListeners = new HashMap<>();

    @Override
    public Map<String, LinkedList<DWEAICrudInvocationListener>> getCustomizeListeners() {
        return customizeListeners;
    }

    @Override
    public void setCustomizeListeners(Map<String, LinkedList<DWEAICrudInvocationListener>> customizeListeners) {
        this.customizeListeners = customizeListeners;
    }

    @Override
    public void register(String eaiId, DWEAICrudInvocationListener listener) {
        // getOrDefault returns the stored list when one exists, so the put matters only for the
        // first listener under an id; registering the same listener twice makes it run twice.
        LinkedList<DWEAICrudInvocationListener> linkedLists = customizeListeners.getOrDefault(eaiId, new LinkedList<>());
        linkedLists.add(listener);
        customizeListeners.put(eaiId, linkedLists);
        logger.debug("{} add eaiId({}), listener({})",CLASS_LOG_TAG, eaiId, listener.getClass().getTypeName());
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();
        //invoke api log tag
        logger.debug("{} invoke eaiId({})",CLASS_LOG_TAG, digiServiceName);

        LinkedList<DWEAICrudInvocationListener> serviceListeners = customizeListeners.get(digiServiceName);
        Object result = null;
        // CollectionUtils.isNotEmpty treats a missing key and an empty list alike, so both reach
        // the plain proceed below.
        if (CollectionUtils.isNotEmpty(serviceListeners)) {

            Object[] objects = invocation.getArguments();
            Map<String, Object> headers = (Map<String, Object>) objects[0];
            Object messageBody = objects[1];

            StopWatch stopWatch = StopWatch.createStarted();
            StringBuilder timeRecord = new StringBuilder();
            try {

                String messageBeforeInvoke = String.format("beforeInvoke(%d) ",stopWatch.getTime());
                timeRecord.append(messageBeforeInvoke);
                logger.debug(messageBeforeInvoke);
                executeListenerBeforeInvoke(serviceListeners, digiServiceName, headers, messageBody);
                timeRecord.append(String.format("afterBeforeInvoke(%d) ",stopWatch.getTime()));

                result = invocation.proceed();

                timeRecord.append(String.format("invocation.proceed()(%d) ",stopWatch.getTime()));
                // around runs only after a successful proceed, and it gets the headers and body,
                // not the result.
                executeListenerAfterProceed(serviceListeners, digiServiceName, headers, messageBody);

            } catch (Throwable e) {
                timeRecord.append(String.format("before doException(%d) ",stopWatch.getTime()));
                // Every listener's doException runs, including listeners whose beforeInvoke never
                // ran because an earlier one threw; if a doException throws, that exception
                // propagates instead of e.
                executeListenerExceptionBeforeInvoke(e, serviceListeners, digiServiceName);
                timeRecord.append(String.format("after doException(%d) ",stopWatch.getTime()));
                if (!stopWatch.isStopped()) {
                    stopWatch.stop();
                }
                throw e;
            } finally {
                // afterInvoke runs for every listener on success and on failure; result is still
                // null when a beforeInvoke or the proceed threw.
                for (DWEAICrudInvocationListener targetListener : serviceListeners) {
                    logger.debug("{} invoke service({}) interceptor({}) afterInvoke ",CLASS_LOG_TAG,digiServiceName, targetListener.getClass().getTypeName());
                    targetListener.afterInvoke(invocation, result);
                }
                if (!stopWatch.isStopped()) {
                    stopWatch.stop();
                }
            }
        } else {
            logger.debug("{} didn't have registered interceptor when invoke eaiId({})",CLASS_LOG_TAG,digiServiceName);
            result = invocation.proceed();
        }
        return result;
    }

    /**
     * Stops at the first around that throws; the later listeners' around is skipped and control
     * moves to the doException loop.
     */
    private static void executeListenerAfterProceed(LinkedList<DWEAICrudInvocationListener> serviceListeners, String digiServiceName, Map<String, Object> headers, Object messageBody) {
        for (DWEAICrudInvocationListener targetListener : serviceListeners) {
            logger.debug("{} invoke service({}) interceptor({}) around ",CLASS_LOG_TAG,digiServiceName, targetListener.getClass().getTypeName());
            targetListener.around(headers, messageBody);
        }
    }

    /**
     * A throwing beforeInvoke skips the listeners after it and the wrapped call itself.
     */
    private static void executeListenerBeforeInvoke(LinkedList<DWEAICrudInvocationListener> serviceListeners, String digiServiceName, Map<String, Object> headers, Object messageBody) {
        for (DWEAICrudInvocationListener targetListener : serviceListeners) {
            logger.debug("{} invoke, service({}) interceptor({}) beforeInvoke ",CLASS_LOG_TAG,digiServiceName, targetListener.getClass().getTypeName());
            targetListener.beforeInvoke(headers, messageBody);
        }
    }
    private static void executeListenerExceptionBeforeInvoke(Throwable e, LinkedList<DWEAICrudInvocationListener> serviceListeners, String digiServiceName) throws Exception {
        for (DWEAICrudInvocationListener targetListener : serviceListeners) {
            logger.debug("{} invoke service({}) interceptor({}) doException ",CLASS_LOG_TAG, digiServiceName, targetListener.getClass().getTypeName());
            targetListener.doException(e);
        }
    }

}
