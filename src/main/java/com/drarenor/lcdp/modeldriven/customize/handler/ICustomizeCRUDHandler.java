package com.drarenor.lcdp.modeldriven.customize.handler;

import java.util.Map;

public interface ICustomizeCRUDHandler {

    /**
     * 客製化方法, 呼叫 bmd api 之前執行
     * @param headers
     * @param bmdSQLBody
     * @return
     */
    Object before(final Map<String, Object> headers, final Map<String, Object> bmdSQLBody);

    /**
     * 執行 bmd api
     * @param headers
     * @param messageBody
     * @return
     */
    Object invoke(final Map<String, Object> headers, final Map<String, Object> messageBody) throws Exception;

    /**
     * 客製化方法, 呼叫 bmd api 之後執行
     * @param headers
     * @param bmdSQLBody
     * @param resultValue
     * @return
     */
    Object after(final Map<String, Object> headers, final Map<String, Object> bmdSQLBody, final Object resultValue);
}
