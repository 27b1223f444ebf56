package com.drarenor.lcdp.modeldriven.utils.datetime;

import com.drarenor.lcdp.modeldriven.constants.ModelDrivenDataTimeConstants;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * 日期時間解析/格式化工具類。
 */
public class ModelDrivenDateTimeFormatUtil {

    private ModelDrivenDateTimeFormatUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 解析日期時間字串。
     * @param dateTimeStr 字串格式日期時間
     * @param formatter DateTimeFormatter
     * @return 轉換後的LocalDateTime類型
     * @throws IllegalArgumentException 當 dateTimeStr 格式不正確時
     */
    public static LocalDateTime parse(String dateTimeStr, DateTimeFormatter formatter) {
        try {
            return LocalDateTime.parse(dateTimeStr, formatter);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("日期時間格式錯誤：" + dateTimeStr, e);
        }
    }

    /**
     * 格式化日期時間。
     * @param dateTime LocalDateTime
     * @param formatter DateTimeFormatter
     * @return 轉換後的字串類型
     */
    public static String format(LocalDateTime dateTime, DateTimeFormatter formatter) {
        return dateTime.format(formatter);
    }
    /**
     * 將 LocalDateTime 物件轉換成 破折號字串型態
     * @param dateTime 要轉換的 LocalDateTime 物件
     * @return 轉換後破折號字串
     */
    public static String dashDateTimeFullFormat(LocalDateTime dateTime) {
        return dateTime.format(ModelDrivenDataTimeConstants.DASH_DATETIME);
    }

    /**
     * 將 LocalDate 物件轉換成 破折號字串的 年-月-日 型態
     * @param date 要轉換的 LocalDate 物件
     * @return 轉換後破折號字串的 年-月-日 型態
     */
    public static String dashY4M2D2Format(LocalDate date) {
        return date.format(ModelDrivenDataTimeConstants.DASH_Y4M2D2_ONLY);
    }

      /**
     * 將 LocalDate 物件轉換成 破折號字串的 年-月 型態
     * @param dateTime 要轉換的 LocalDate 物件
     * @return 轉換後破折號字串的 年-月 型態
     */
    public static String dashY4M2Format(LocalDate dateTime) {
        return dateTime.format(ModelDrivenDataTimeConstants.DASH_Y4M2_ONLY);
    }

    /**
     * 將 java Date物件 轉換成 LocalDateTime
     * @param date java Date物件
     * @return 轉換後LocalDateTime物件
     */
    public static LocalDateTime convertDateToLocalDateTime(Date date) {
        return date.toInstant()
                .atZone(ZoneId.of("UTC+8"))
                .toLocalDateTime();
    }
}
