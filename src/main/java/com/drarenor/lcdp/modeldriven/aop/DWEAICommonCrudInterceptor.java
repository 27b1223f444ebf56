/*
 * Intercepts the common CRUD service calls and routes each one by the digi service name taken from
 * the current service context. Listeners are collected per service name through register into a
 * shared map that invoke later reads. The bmCodes map decides whether a service is standard (no
 * code, or a blank target product), and only non-standard services get the adapter's reflective
 * beforeInvoke and afterInvoke hooks. Child-table list gets always pass straight through. A
 * failure of the intercepted call is rethrown as it is, after any registered listeners have had
 * their doException hook.
 */
package com.drarenor.lcdp.modeldriven.aop;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.handler.BMAdapterCustomizeHandler;
import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;
import com.drarenor.lcdp.modeldriven.utils.ApiNameUtil;
import com.drarenor.lcdp.modeldriven.utils.BMCodeUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Acts both as the around-advice and as the registry that listener providers call, so the same
 * instance must receive the registrations that invoke later looks up.
 */
public class DWEAICommonCrudInterceptor implements MethodInterceptor, DWEAICrudInvocationListenerRegistry {

    private static Logger logger = LoggerFactory.getLogger(DWEAICommonCrudInterceptor.class);

    private static final String CLASS_LOG_TAG = "[" + DWEAICommonCrudInterceptor.class.getSimpleName() + "]";

    /**
     * Optional; when absent, every adapter hook is skipped. Its hooks are found with
     * getDeclaredMethod, so the adapter's own class must declare beforeInvoke(Map, Map) and
     * afterInvoke(Map, Object); an inherited method is not found and raises NoSuchMethodException.
     */
    @Autowired(required = false)
    @Qualifier("modeldriven-customize-bm-crud-adapter")
    private Object serviceAdapter;

    @Autowired(required = false)
    @Qualifier("modeldriven-customize-bm-adapter-handler")
    private BMAdapterCustomizeHandler bmAdapterHandler;

    /**
     * Required service-code table, keyed by digi service name, used for the standard-service test
     * and the child-list test.
     */
    @Autowired
    @Qualifier("bmCodes")
    Map<String, BMCode> bmCodes;

    /**
     * 紀錄targetService被註冊的服務攔截器
     *
     * key : targetService digiService-name (ex: dimControllerCreate)
     * value : listeners (LinkedList)
     */
    Map<String, LinkedList<DWEAICrudInvocationListener>> listeners = new HashMap<>();

    public Map<String, LinkedList<DWEAICrudInvocationListener>> getCustomizeListeners() {
        return listeners;
    }

    /**
     * Replaces the whole map, so listeners registered earlier are lost unless the new map also
     * holds them.
     */
    public void setCustomizeListeners(Map<String, LinkedList<DWEAICrudInvocationListener>> customizeListeners) {
        this.listeners = customizeListeners;
    }

    public Object getServiceAdapter() {
        return serviceAdapter;
    }

    public void setServiceAdapter(Object serviceAdapter) {
        this.serviceAdapter = serviceAdapter;
    }

    @Override
    public void register(String eaiId, DWEAICrudInvocationListener listener) {
        logger.debug("{} add eaiId({}), listener({})",
            CLASS_LOG_TAG, eaiId, listener.getClass().getTypeName());
        // The first registration for a name creates its list; later ones append in order, and that
        // order is the call order of the hooks. Registering the same listener twice makes it run
        // twice.
        LinkedList<DWEAICrudInvocationListener> linkedLists = listeners.getOrDefault(eaiId, new LinkedList<>());
        linkedLists.add(listener);
        listeners.put(eaiId, linkedLists);
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        // 由方法進入點端取得當前 serviceName
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();

        logger.debug("{} invoke eaiId({}), intercept {}.{})",
            CLASS_LOG_TAG, digiServiceName,
            invocation.getMethod().getDeclaringClass().getName(), invocation.getMethod().getName());

        // May be null when nothing was registered for this name; CollectionUtils.isNotEmpty treats
        // null as empty.
        final LinkedList<DWEAICrudInvocationListener> serviceListeners = listeners.get(digiServiceName);
        final BMCode bmCode = BMCodeUtil.getBMCodeByServiceName(bmCodes, digiServiceName);

        // For example, a code whose target product is "" or only spaces counts as standard,
        // exactly like a missing code.
        boolean isStandardService = (bmCode == null || StringUtils.isBlank(bmCode.getTargetProd()));

        // Branch order matters: the child-list check comes first, so a child list get bypasses
        // even registered listeners, and listeners run for standard services too, though without
        // the adapter.
        Object result;

        // 依據攔截對象的入口進行相對應的處理
        if (isChildrenListGet(digiServiceName)) {

            // Childrenlist Get 直接放行
            result = invocation.proceed();

        } else if (CollectionUtils.isNotEmpty(serviceListeners)) {

            // 當有註冊攔截器
            result = processWhenHasServiceListener(
                invocation, serviceListeners, digiServiceName, isStandardService);

        } else if (isStandardService) {
            // A standard service with no listeners gets no hooks at all.
            logger.debug("{} ignore to invoke adapter, serviceName({}), bmCode is null or targetProd is blank",
                CLASS_LOG_TAG, digiServiceName);
            result = invocation.proceed();
        } else {

            // 當沒有註冊攔截器
            result = processWhenNoneServiceListener(invocation, digiServiceName);

        }

        return result;

    }

    private Object processWhenNoneServiceListener(MethodInvocation invocation, String digiServiceName) throws Throwable {

        // Service types listed in SERVICE_VALID_TYPE_POSTFIX skip the adapter, as does a missing
        // adapter; both fall through to a plain proceed.
        final String serviceType = ApiNameUtil.getServiceNameType(digiServiceName);

        Object result;

        if (serviceAdapter != null && !BMConstants.SERVICE_VALID_TYPE_POSTFIX.contains(serviceType)) {
            logger.debug("{} invoke ({}), target interceptor matched none", CLASS_LOG_TAG, digiServiceName);

            final Object[] objects = invocation.getArguments();

            // 依據CommonCrudService 方法傳入規格固定取值
            final Map<String, Object> headers = (Map<String, Object>) objects[0];
            // Assumes the intercepted method takes (headers, messageBody) as Maps; other arguments
            // fail here with ArrayIndexOutOfBoundsException or ClassCastException.
            final Map<String, Object> messageBody = (Map<String, Object>) objects[1];

            StopWatch stopWatch = StopWatch.createStarted();
            final StringBuilder timeRecord = new StringBuilder();
            try {

                // 執行 BMAdapter 前置動作
                timeRecord.append(String.format("beforeInvoke(%d) ", stopWatch.getTime()));
                // Only the first timing mark exists when this is logged.
                if (logger.isDebugEnabled()) {
                    logger.debug("{} message:{}",
                            CLASS_LOG_TAG, timeRecord);
                }
                Method bmAdapterBeforeInvoke =
                        serviceAdapter.getClass().getDeclaredMethod("beforeInvoke", Map.class, Map.class);
                // Method.invoke wraps an exception thrown by the hook in
                // InvocationTargetException, and the catch below rethrows that wrapper unchanged,
                // so the target call never runs.
                bmAdapterBeforeInvoke.invoke(serviceAdapter, headers, messageBody);

                timeRecord.append(String.format("afterBeforeInvoke(%d) ", stopWatch.getTime()));

                result = invocation.proceed();

                timeRecord.append(String.format("invocation.proceed()(%d) ", stopWatch.getTime()));

            } catch (Throwable e) {

                timeRecord.append(String.format("catch doException(%d) ", stopWatch.getTime()));

                // The finally block stops the watch again, and commons-lang3 StopWatch.stop throws
                // IllegalStateException when it is not running, hence the guard in both places.
                if (!stopWatch.isStopped()) {
                    stopWatch.stop();
                }

                // 不進行Exception處理，直接拋出錯誤
                throw e;

            } finally {

                if (!stopWatch.isStopped()) {
                    stopWatch.stop();
                }

            }


            // 執行 BMAdapter 後置動作
            Method bmAdapterBeforeInvoke =
                    serviceAdapter.getClass().getDeclaredMethod("afterInvoke", Map.class, Object.class);
            // Runs outside the try, so only after the call succeeds; it gets the result, not the
            // request body, and a failure here propagates directly.
            bmAdapterBeforeInvoke.invoke(serviceAdapter, headers, result);

            logger.debug("{} didn't have registered interceptor when invoke eaiId({})",
                CLASS_LOG_TAG, digiServiceName);

        } else {
            result = invocation.proceed();
        }

        return result;
    }

    private Object processWhenHasServiceListener(MethodInvocation invocation,
                                                 LinkedList<DWEAICrudInvocationListener> serviceListeners,
                                                 String digiServiceName,
                                                 boolean isStandardService) throws Throwable {


        Object result;

        // 依據CommonCrudService 方法傳入規格固定取值
        final Object[] objects = invocation.getArguments();
        // Same (headers, messageBody) argument contract as the no-listener path.
        final Map<String, Object> headers = (Map<String, Object>) objects[0];
        final Map<String, Object> messageBody = (Map<String, Object>) objects[1];

        StopWatch stopWatch = StopWatch.createStarted();
        final StringBuilder timeRecord = new StringBuilder();
        try {

            // 建立服務對應的InvocationListener 前置動作
            timeRecord.append(String.format("beforeInvoke(%d) ", stopWatch.getTime()));
            logger.debug("{} message:{}",
                    CLASS_LOG_TAG, timeRecord);
            // Listener beforeInvoke hooks run in registration order and before the adapter's
            // beforeInvoke, so they see the body before the adapter touches it.
            for (DWEAICrudInvocationListener targetListener : serviceListeners) {

                logger.debug("{} invoke, service({}) interceptor({}) beforeInvoke ",
                    CLASS_LOG_TAG,
                    digiServiceName,
                    targetListener.getClass().getTypeName());

                targetListener.beforeInvoke(headers, messageBody);
            }

            // 執行 bmAdapterHeader
            if (serviceAdapter != null && !isStandardService) {
                Method bmAdapterBeforeInvoke =
                        serviceAdapter.getClass().getDeclaredMethod("beforeInvoke", Map.class, Map.class);
                bmAdapterBeforeInvoke.invoke(serviceAdapter, headers, messageBody);
            }

            timeRecord.append(String.format("afterBeforeInvoke(%d) ", stopWatch.getTime()));

            result = invocation.proceed();

            timeRecord.append(String.format("invocation.proceed()(%d) ", stopWatch.getTime()));


            // 建立服務對應的InvocationListener 環繞動作
            for (DWEAICrudInvocationListener targetListener : serviceListeners) {

                logger.debug("{} invoke service({}) interceptor({}) around ",
                    CLASS_LOG_TAG,
                    digiServiceName,
                    targetListener.getClass().getTypeName());

                // Despite its name, around runs after the call has returned and receives the
                // request body, not the result.
                targetListener.around(headers, messageBody);

            }


        } catch (Throwable e) {

            // Reached by a failure in any before hook, the adapter, the call itself or an around
            // hook. Every listener's doException then runs, but one that throws stops the rest and
            // its exception replaces the original.
            timeRecord.append(String.format("before doException(%d) ", stopWatch.getTime()));
            // 建立服務對應的InvocationListener 例外狀況
            for (DWEAICrudInvocationListener targetListener : serviceListeners) {

                logger.debug("{} invoke service({}) interceptor({}) doException ",
                    CLASS_LOG_TAG,
                    digiServiceName,
                    targetListener.getClass().getTypeName());

                targetListener.doException(e);
            }

            timeRecord.append(String.format("after doException(%d) ", stopWatch.getTime()));

            // Guarded because the finally block also stops the watch.
            if (!stopWatch.isStopped()) {
                stopWatch.stop();
            }

            // 不進行Exception處理，直接拋出錯誤
            throw e;

        } finally {

            if (!stopWatch.isStopped()) {
                stopWatch.stop();
            }

        }


        // 執行 BMAdapter後處理
        if (serviceAdapter != null && !isStandardService) {
            // The adapter post-step runs before the listeners' afterInvoke, so listeners see the
            // call's result after the adapter has processed it; failures in either happen outside
            // the try and do not trigger doException.
            Method bmAdapterAfterInvoke =
                    serviceAdapter.getClass().getDeclaredMethod("afterInvoke", Map.class, Object.class);
            bmAdapterAfterInvoke.invoke(serviceAdapter, headers, result);
        }

        // 建立服務對應的InvocationListener 後置動作
        for (DWEAICrudInvocationListener targetListener : serviceListeners) {

            logger.debug("{} invoke service({}) interceptor({}) afterInvoke ",
                CLASS_LOG_TAG,
                digiServiceName,
                targetListener.getClass().getTypeName());

            targetListener.afterInvoke(invocation, result);
        }

        // return Result
        return result;
    }

    /**
     * 起用 ModelDriven模式，並且不為 BMD的情況下有效
     * 直接透過BMCode辨識
     */
    private boolean isChildrenListGet(String eaiId) {

        // Returns false when model-driven mode is off or the role is bmd, so those setups never
        // bypass the listeners.
        if (!BMProperties.getProperties().isEnabled() || BMProperties.getProperties().getRole() == BMRole.bmd) {
            return false;
        }

        // Looks the name up directly in bmCodes, unlike invoke, which goes through BMCodeUtil.
        Optional<BMCode> bmCode = Optional.ofNullable(bmCodes.get(eaiId));

        if (bmCode.isPresent()) {

            return bmCode.get().isChildrenTableListGet();

        } else {
            // A name missing from bmCodes only logs a warning and is treated as not a child list
            // get.
            logger.warn("{} digiServiceName '{}' can not be found in BMCodes", CLASS_LOG_TAG, eaiId);
        }

        return false;
    }

}
