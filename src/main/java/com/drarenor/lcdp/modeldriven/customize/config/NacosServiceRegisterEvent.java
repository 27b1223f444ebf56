package com.drarenor.lcdp.modeldriven.customize.config;

import org.springframework.context.ApplicationEvent;

public class NacosServiceRegisterEvent extends ApplicationEvent {
    /**
     * Create a new ApplicationEvent.
     *
     * @param source the object on which the event initially occurred (never {@code null})
     */
    public NacosServiceRegisterEvent(Object source) {
        super(source);
    }
}
