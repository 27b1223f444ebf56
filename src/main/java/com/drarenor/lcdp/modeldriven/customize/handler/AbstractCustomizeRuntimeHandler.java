/*
 * Base CRUD handler whose invoke hands the headers and message body straight to an injected
 * BMDInvoker; subclasses supply before and after.
 */
package com.drarenor.lcdp.modeldriven.customize.handler;

import com.drarenor.lcdp.modeldriven.customize.BMDInvoker;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 客製化API CRUD 過程中的預設實作類別, invoke 預設交由 BMDInvoker 執行
 */
public abstract class AbstractCustomizeRuntimeHandler implements ICustomizeCRUDHandler {

    /**
     * required = false lets the context start without a BMDInvoker bean, leaving this field null
     * when invoke runs.
     */
    @Autowired(required = false)
    BMDInvoker bmdInvoker;

    @Override
    public Object invoke(final Map<String, Object> headers, final Map<String, Object> messageBody)
            throws Exception {

        return bmdInvoker.invoker(headers, messageBody);
    }
}
