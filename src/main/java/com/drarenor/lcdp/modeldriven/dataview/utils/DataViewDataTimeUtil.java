/*
 * Produces current-date ranges as lists of formatted strings: today, the current month, the last
 * seven days as start and end timestamps, and the current Monday-to-Sunday week. Every method
 * reads LocalDate.now() in the JVM default time zone, so results change at local midnight and can
 * differ between calls.
 */
package com.drarenor.lcdp.modeldriven.dataview.utils;

import com.drarenor.lcdp.modeldriven.utils.datetime.ModelDrivenDateTimeFormatUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class DataViewDataTimeUtil {

    /**
     * Any instantiation, including by reflection, throws IllegalStateException.
     */
    private DataViewDataTimeUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Get current date
     *
     * @return current date
     */
    public static List<String> getCurrentDate() {
        final LocalDate today = LocalDate.now();
        List<String> result = new ArrayList<>();
        result.add(ModelDrivenDateTimeFormatUtil.dashY4M2D2Format(today));
        return result;
    }

    /**
     * Get current month
     *
     * @return current month
     */
    public static List<String> getCurrentMonth() {
        final LocalDate today = LocalDate.now();
        // Formats only year and month, giving one entry rather than a start-end pair.
        final String currentMonth = ModelDrivenDateTimeFormatUtil.dashY4M2Format(today);
        List<String> result = new ArrayList<>();
        result.add(currentMonth);
        return result;
    }

    /**
     * Get last 7 day
     *
     * @return the date of last 7 day
     */
    public static List<String> getLast7Days() {
        final LocalDate today = LocalDate.now();
        LocalDateTime last =  today.atTime(23, 59, 59);
        // Covers today and the six days before it, seven calendar days: if today is the 10th, the
        // range runs from the 4th at 00:00:00 to the 10th at 23:59:59.
        LocalDateTime first = today.minusDays(6).atStartOfDay();
        List<String> result = new ArrayList<>();
        result.add(ModelDrivenDateTimeFormatUtil.dashDateTimeFullFormat(first));
        result.add(ModelDrivenDateTimeFormatUtil.dashDateTimeFullFormat(last));
        return result;
    }

    /**
     * Get current week
     *
     * @return the date of current week
     */
    public static List<String> getCurrentWeek() {
        final LocalDate today = LocalDate.now();
        // with(DayOfWeek) stays inside the Monday-to-Sunday week that holds today, so a Sunday
        // maps back to the preceding Monday; for example, Wednesday the 13th gives the 11th and
        // the 17th.
        final LocalDate startOfWeek = today.with(DayOfWeek.MONDAY);
        final LocalDate endOfWeek = today.with(DayOfWeek.SUNDAY);
        final String firstDay = ModelDrivenDateTimeFormatUtil.dashY4M2D2Format(startOfWeek);
        final String lastDay = ModelDrivenDateTimeFormatUtil.dashY4M2D2Format(endOfWeek);
        List<String> result = new ArrayList<>();
        result.add(firstDay);
        result.add(lastDay);
        return result;
    }
}
