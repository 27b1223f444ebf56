package com.drarenor.lcdp.modeldriven.eventcenter.constant;

/**
 * 实际发送给事件中心的触发类型。
 *
 */
public enum EventCenterTriggerTypeEnum {

    /**
     * 创建。
     */
    CREATE("CREATE"),

    /**
     * 删除。
     */
    DELETE("DELETE"),

    /**
     * 更新。
     */
    UPDATE("UPDATE"),

    /**
     * 启用。
     */
    VALID("VALID"),

    /**
     * 停用/作废。
     */
    INVALID("INVALID");

    /**
     * 实际类型值。
     */
    private final String value;

    /**
     * 枚举构造。
     *
     * @param value 实际类型值。
     */
    EventCenterTriggerTypeEnum(String value) {
        this.value = value;
    }

    /**
     * Getter.
     *
     * @return 实际类型值。
     */
    public String getValue() {
        return this.value;
    }
}
