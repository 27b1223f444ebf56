package com.drarenor.lcdp.modeldriven.eventcenter.constant;

/**
 * 事件中心透过何种通讯协议来呼叫。
 *
 */
public enum EventCenterProtocolEnum {

    /**
     * HTTP协议。
     */
    HTTP("HTTP"),

    /**
     * ESP协议。
     */
    ESP("ESP");

    /**
     * 实际协议值。
     */
    private final String value;

    /**
     * 枚举构造。
     *
     * @param value 实际协议值。
     */
    EventCenterProtocolEnum(String value) {
        this.value = value;
    }

    /**
     * Getter.
     *
     * @return 实际协议值。
     */
    public String getValue() {
        return this.value;
    }
}
