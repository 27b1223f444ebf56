/*
 * Groups the event center's string constants: configuration key prefixes, the worker thread name
 * prefix, and the trigger endpoint path that is appended to the base URL.
 */
package com.drarenor.lcdp.modeldriven.eventcenter.constant;

/**
 * 事件中心相关常量。
 *
 */
public class EventCenterConstant {

    /**
     * 拒绝使用默认构造。
     *
     */
    private EventCenterConstant() {
        // Throwing here makes even reflective instantiation fail, so only the static fields are
        // used.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 事件中心线程池配置前缀字串。
     */
    public static final String EVENT_CENTER_THREADPOOL_CONFIG_PREFIX = "lcdp.event.center.event.threadpool";

    /**
     * 事件中心配置前缀字串。
     */
    public static final String EVENT_CENTER_PREFIX = "lcdp.event.center";

    /**
     * 事件线程组前缀字串。
     */
    public static final String EVENT_CENTER_THREAD_GROUP_PREFIX = "lcdp-event-center-event-";

    /**
     * 事件中心Endpoint。
     */
    public static final String EVENT_CENTER_PATH = "/restful/standard/eventcenter/api/event/trigger";
}
