/*
 * No-op CRUD handler: before and after both return null, while invoke is inherited and delegates
 * to the injected BMDInvoker.
 */
package com.drarenor.lcdp.modeldriven.customize.handler;

import java.util.Map;

/**
 * 客製化API CRUD 過程中的預設實作類別, before 與 after 不做任何處理
 */
public class BMDefaultCRUDHandler extends AbstractCustomizeRuntimeHandler {
    @Override
    public Object before(final Map<String, Object> headers, final Map<String, Object> messageBody) {
        return null;
    }

    @Override
    public Object after(final Map<String, Object> headers, final Map<String, Object> messageBody, final Object returnValue) {
        return null;
    }
}
