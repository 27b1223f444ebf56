/*
 * Forwards a header and message pair to the optional BMDInvoker and returns its result unchanged,
 * logging the entry at debug level.
 */
package com.drarenor.lcdp.modeldriven.customize.service.impl;

import com.drarenor.lcdp.modeldriven.customize.BMDInvoker;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BMRedirectService {
    // 客开服务重定向：交由BMDInvoker调用数据层服务


    private static final Logger log = LoggerFactory.getLogger(BMRedirectService.class);

    private static final String CLASS_LOG_TAG = "[" + BMRedirectService.class.getSimpleName() + "]";

    @Autowired(required = false)
    BMDInvoker bmdInvoker;

    public Object invokeBMDService(Map<String, Object> header, Map<String, Object> message) throws Exception {

        log.debug("{} invokeBMDService enter", CLASS_LOG_TAG);

        // bmdInvoker is injected with required set to false, so this call depends on a BMDInvoker
        // bean being present.
        Object result = bmdInvoker.invoker(header, message);

        return result;
    }
}
