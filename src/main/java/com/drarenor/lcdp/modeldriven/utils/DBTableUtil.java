/*
 * Prepares names and values for SQL text: it wraps or strips backquotes and single quotes, and
 * turns a Java value into a literal. A null name is returned as null.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.utils.datetime.ModelDrivenDateTimeFormatUtil;

import java.time.LocalDateTime;
import java.util.Date;

public class DBTableUtil {
    private DBTableUtil(){
        throw new IllegalStateException("Utility class");
    }

    public static String addBackQuoteSymbol(String name) {

        if (name == null) {
            return name;
        }

        // 如果已經是有反引號包裹，就不需再包裹一次
        if (name.matches("^`.*`$") == false) {
            return "`" + name + "`";
        } else {
            return name;
        }
    }

    public static String removeBackQuoteSymbol(String name) {
        // Every backquote is removed, including any inside the name, not just the wrapping pair.
        return name != null ? name.replace("`", "") : name;
    }

    public static String addApostropheSymbol(String name) {

        if (name == null) {
            return name;
        }

        // 如果已經是有單引號包裹，就不需再包裹一次
        if (name.matches("^'.*'$") == false) {
            return "'" + name + "'";
        } else {
            return name;
        }
    }

    public static String removeApostropheSymbol(String name) {
        if (name == null) {
            return name;
        } else {
            return name.replace("'", "");
        }
    }

    /**
     * 將原始的資料內容進行格式化後返回
     */
    public static String getValueDataForSql(Object value) {

        // Null becomes the bare keyword null. Strings are escaped and quoted, and dates are
        // formatted through LocalDateTime in dash format and then quoted. Anything else, such as a
        // number or boolean, uses toString without quotes.
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return "'" + escapeStringLiteral(value.toString()) + "'";
        } else if (value instanceof Date) {
            // 日期型別另外處理
            LocalDateTime localDateTime = ModelDrivenDateTimeFormatUtil.convertDateToLocalDateTime((Date) value);

            return DBTableUtil.addApostropheSymbol(ModelDrivenDateTimeFormatUtil.dashDateTimeFullFormat(localDateTime));
        } else {
            return value.toString();
        }
    }

    private static String escapeStringLiteral(String value) {
        // Each backslash is doubled and each single quote is doubled, so O'Brien becomes O''Brien.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
