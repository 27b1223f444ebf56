/*
 * Spring-managed bean, registered as eventCenterThreadProperties, that Spring Boot fills from
 * configuration under the prefix in EventCenterConstant.EVENT_CENTER_THREADPOOL_CONFIG_PREFIX,
 * binding each key through its setter. Its defaults match EaiRegisterThreadProperties: core 2, max
 * 5, queue 100 and keep-alive 60. Keys left out of configuration keep those values.
 */
package com.drarenor.lcdp.modeldriven.eventcenter.config;

import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterConstant;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Thread pool settings of the event center (lcdp.event.center.event.threadpool.*); keepAliveTime in seconds.
 */
@Component("eventCenterThreadProperties")
@ConfigurationProperties(prefix = EventCenterConstant.EVENT_CENTER_THREADPOOL_CONFIG_PREFIX)
public class EventCenterThreadProperties {

    /**
     * Binding goes through the setters, so a configured value replaces the initializer, and
     * relaxed binding maps keys such as core-pool-size onto this field.
     */
    private int corePoolSize = 2;

    private int maximumPoolSize = 5;

    private int workQueueSize = 100;

    /**
     * This value is 60 seconds unless configured, and any int is accepted.
     */
    private int keepAliveTime = 60;

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public void setMaximumPoolSize(int maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
    }

    public int getWorkQueueSize() {
        return workQueueSize;
    }

    public void setWorkQueueSize(int workQueueSize) {
        this.workQueueSize = workQueueSize;
    }

    public int getKeepAliveTime() {
        return keepAliveTime;
    }

    public void setKeepAliveTime(int keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    /**
     * Prints all four values, which shows what configuration was bound.
     */
    @Override
    public String toString() {
        return "EventCenterThreadProperties{" +
            "corePoolSize=" + corePoolSize +
            ", maximumPoolSize=" + maximumPoolSize +
            ", workQueueSize=" + workQueueSize +
            ", keepAliveTime=" + keepAliveTime +
            '}';
    }
}
