/*
 * Defines the hooks the CRUD interceptor calls for a service that has registered listeners:
 * beforeInvoke before the call, around once it has returned, afterInvoke with its result, and
 * doException when any earlier step fails. Once doException has run, neither around nor
 * afterInvoke runs for that call.
 */
package com.drarenor.lcdp.modeldriven.aop;

import com.drarenor.app.container.exceptions.DWRuntimeException;

import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;

public interface DWEAICrudInvocationListener {

    /**
     * 在MethodBeforeAdvice之前執行，不可變動message的商業邏輯。
     * 僅供預先加入log或驗證論述使用。
     *
     * @param message
     */
    void beforeInvoke(Map<String, Object> headers, Object message) throws DWRuntimeException;

    /**
     * message的商業資料邏輯的變動處理階段，且自行要負責檢查header
     *
     * @param headers service header data
     * @param message body data
     */
    void around(Map<String, Object> headers, Object message);

    /**
     * MethodAfterAdvie的逻辑。
     *
     * @param methodInvocation methodInvocation
     * @param returnValue      service returnObject，如果invoke无异常且正常结束时的返回值。
     * @throws Exception
     */
    void afterInvoke(MethodInvocation methodInvocation, Object returnValue) throws Exception;


    /**
     * 當service執後發生例外作的處理，負責回復。
     *
     * @param throwable
     * @throws Exception
     */
    void doException(Throwable throwable) throws Exception;

}
