/*
 * Lets components attach a listener to a service name; the CRUD interceptor implements this and
 * keys listeners by the exact name it reads from the service context.
 */
package com.drarenor.lcdp.modeldriven.aop;

public interface DWEAICrudInvocationListenerRegistry {

    /**
     * 提供herd以外的方案，註冊自訂的前後置鉤子方法
     *
     * @param serviceName digiServiceName without version
     * @param listener service interceptor
     */
    void register(String serviceName, DWEAICrudInvocationListener listener);


}
