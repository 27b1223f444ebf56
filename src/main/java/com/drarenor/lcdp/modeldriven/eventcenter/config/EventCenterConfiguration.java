/*
 * Registers two Spring beans for the event center. The first is an async thread pool named
 * eventTaskExecutor, sized from the injected eventCenterThreadProperties bean. The second is an
 * EventCenterProperties bean filled from the environment keys eventCenterUrl and
 * eventCenterProtocol.
 */
package com.drarenor.lcdp.modeldriven.eventcenter.config;

import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterConstant;
import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterProtocolEnum;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 事件中心配置。
 *
 */
@Configuration
public class EventCenterConfiguration {

    /**
     * 自定义配置Bean：事件中心异步线程池。
     *
     * @param eventCenterThreadProperties 事件中心线程池配置。
     * @return 事件中心异步线程池。
     */
    @Bean("eventTaskExecutor")
    ThreadPoolTaskExecutor getEventCenterEventExecutor(@Qualifier("eventCenterThreadProperties")final EventCenterThreadProperties eventCenterThreadProperties) {
        final ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
        // Worker threads are named from this prefix plus a running counter, e.g.
        // lcdp-event-center-event-1.
        taskExecutor.setThreadNamePrefix(EventCenterConstant.EVENT_CENTER_THREAD_GROUP_PREFIX);
        taskExecutor.setCorePoolSize(eventCenterThreadProperties.getCorePoolSize());
        taskExecutor.setMaxPoolSize(eventCenterThreadProperties.getMaximumPoolSize());
        // When the queue capacity is positive, threads beyond the core size are started only once
        // the queue is full.
        taskExecutor.setQueueCapacity(eventCenterThreadProperties.getWorkQueueSize());
        taskExecutor.setKeepAliveSeconds(eventCenterThreadProperties.getKeepAliveTime());
        return taskExecutor;
    }

    /**
     * 自定义配置Bean：事件中心配置。
     *
     * @return 事件中心配置。
     */
    @Bean("eventCenterProperties")
    EventCenterProperties getEventCenterProperties(Environment environment) {
        EventCenterProperties properties = new EventCenterProperties();
        // A missing key leaves the base URL empty, so getUrl returns only the endpoint path.
        properties.setUrl(environment.getProperty("eventCenterUrl", ""));
        // The protocol text is upper-cased before Enum.valueOf, so esp selects ESP. A missing key
        // falls back to HTTP, and a value matching no constant throws IllegalArgumentException
        // while the bean is being created.
        properties.setServiceType(
                EventCenterProtocolEnum.valueOf(
                        environment.getProperty("eventCenterProtocol", EventCenterProtocolEnum.HTTP.getValue()).toUpperCase()
                )
        );
        return properties;
    }
}
