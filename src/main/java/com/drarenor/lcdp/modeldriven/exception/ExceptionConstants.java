/*
 * Holds error code strings for a failed SQL execution, a null data result from a service call, and
 * a duplicate unique key.
 */
package com.drarenor.lcdp.modeldriven.exception;

/**
 * 常用异常错误常量类。
 */
public class ExceptionConstants {

    /**
     * 拒绝使用默认构造。
     */
    private ExceptionConstants() {
        // Throwing here blocks any instance, including one created by reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 查询时发生异常。
     */
    public static final String DB_EXCEPTION_EXECUTE_SQL = "P.LCDP.100.0000";

    /**
     * 调用物件结果为空。
     */
    public static final String SERVICE_RESPONSE_MESSAGE_DATA_NULL = "P.LCDP.101.0000";

    /**
     * 数据库违反「唯一值、键值」条件。
     */
    public static final String DB_EXCEPTION_DUPLICATE_ENTRY = "P.LCDP.102.0001";
}
