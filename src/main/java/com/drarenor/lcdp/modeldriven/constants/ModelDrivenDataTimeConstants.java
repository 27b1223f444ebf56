/*
 * Shared DateTimeFormatter instances for slash and dash date-time patterns and for dash date-only
 * and year-month forms; DateTimeFormatter is immutable, so one static instance can serve
 * concurrent calls.
 */
package com.drarenor.lcdp.modeldriven.constants;

import java.time.format.DateTimeFormatter;

public class ModelDrivenDataTimeConstants {

    private ModelDrivenDataTimeConstants() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * DateTime, LocalDateTime, LocalDate, LocalTime format, parser
     */

    public static final DateTimeFormatter SLASH_DATETIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    public static final DateTimeFormatter DASH_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");


    public static final DateTimeFormatter DASH_Y4M2D2_ONLY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DASH_Y4M2_ONLY = DateTimeFormatter.ofPattern("yyyy-MM");


}
