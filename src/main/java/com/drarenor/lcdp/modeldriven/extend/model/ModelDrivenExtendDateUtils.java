package com.drarenor.lcdp.modeldriven.extend.model;

import com.drarenor.lcdp.modeldriven.utils.datetime.ModelDrivenDateTimeFormatUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Date texts of the extend module.
 */
public class ModelDrivenExtendDateUtils {

    private ModelDrivenExtendDateUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formateSystemTimeYYYYMMDDHHMMSS() {
        return ModelDrivenDateTimeFormatUtil.dashDateTimeFullFormat(LocalDateTime.now());
    }

    /**
     * The date as "yyyy-MM-dd" in the default time zone. Goes through getTime() because
     * java.sql.Date, which rows hold, does not support toInstant().
     */
    public static String formateYYYYMMDD(Date date) {
        return ModelDrivenDateTimeFormatUtil.dashY4M2D2Format(
            Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate());
    }
}
