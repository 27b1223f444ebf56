/*
 * Shared names for the registration feature: keys of the extra-info map, Spring bean names used by
 * the auto-configuration and by @Qualifier lookups, and configuration prefixes.
 */
package com.drarenor.lcdp.modeldriven.event;

public class EaiRegisterConstants {
    /**
     * Throwing here blocks creating an instance, even through reflection.
     */
    private EaiRegisterConstants() {
        throw new IllegalStateException("Utility class");
    }
    public static final String KEY_LOG_TRACEID = "traceId";
    public static final String EXTRA_PROFILE = "extra_profile";

    public static final String INVOKE_TARGET_ID = "targetId";
    public static final String INVOKE_TENANT_ID = "tenantId";
    public static final String INVOKE_ACTION_ID = "actionId";
    public static final String INVOKE_TYPE = "type";
    public static final String HEADER_TOKEN = "token";


    public static final String BEAN_REG_PROCESSOR = "lcdp-eai-reg-service-processor";
    public static final String BEAN_REG_EVENT_PROPERTIES = "lcdp-eai-reg-event-properties";
    public static final String BEAN_REG_EVENT_THREAD_PROPERTIES = "lcdp-eai-reg-event-thread-properties";
    public static final String BEAN_REG_EVENT_EXECUTOR = "lcdp-eai-reg-event-executor";
    public static final String BEAN_REG_EVENT_PUBLISHER = "lcdp-eai-reg-event-publisher";
    public static final String BEAN_REG_EVENT_LISTENER = "lcdp-eai-reg-event-listener";

    public static final String EVENT_PROPERTIES_PREFIX = "lcdp.eai.reg.event";
    /**
     * Sits under EVENT_PROPERTIES_PREFIX, so the thread settings are keys nested inside the event
     * settings block.
     */
    public static final String EVENT_THREAD_PROPERTIES_PREFIX = "lcdp.eai.reg.event.thread";
}
