/*
 * Base for listeners that register services when a Spring application event arrives.
 * onApplicationEvent picks a handler by isAsync, and both handlers only forward to the subclass's
 * handleEvent. The ESP SDK invoker is set up in the constructor, so every subclass instance runs
 * it once on creation. The shared bmProperties holds the init-registration flag that subclasses
 * read and set.
 */
package com.drarenor.lcdp.modeldriven.customize.registry;

import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.eai.utils.ModelDrivenESPUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;

/**
 * Abstract Registry Application Listener
 *
 * @param <T> event class
 */
public abstract class BMAbstractRegistryApplicationListener<T extends ApplicationEvent> implements ApplicationListener<T> {

    private static final Logger log = LoggerFactory.getLogger(BMAbstractRegistryApplicationListener.class);

    private static final String CLASS_LOG_TAG = "[" + BMAbstractRegistryApplicationListener.class.getSimpleName() + "]";

    @Autowired
    @Qualifier("modeldriven-bm-properties")
    BMProperties bmProperties;

    protected BMAbstractRegistryApplicationListener() {
        ModelDrivenESPUtil.initEspSdkInvoker();
        log.info("{} init", CLASS_LOG_TAG);
    }

    @Override
    public void onApplicationEvent(T event) {
        if (this.isAsync()) {
            this.handleEventAsync(event);
        } else {
            this.handleEventSync(event);
        }
    }

    /**
     * 是否非同步執行註冊服務
     *
     * @return true:async
     */
    protected boolean isAsync() {
        // Defaults to true, so every event goes through handleEventAsync unless a subclass
        // overrides this to return false.
        return true;
    }

    /**
     * 同步使用的註冊服務處理
     *
     * @param event event
     */
    protected void handleEventSync(T event) {
        this.handleEvent(event);
    }

    /**
     * 異步使用的註冊服務處理
     *
     * @param event event
     */
    @Async
    protected void handleEventAsync(T event) {
        this.handleEvent(event);
    }

    /**
     * 註冊服務處理方法
     *
     * @param event event
     */
    protected abstract void handleEvent(T event);

}
