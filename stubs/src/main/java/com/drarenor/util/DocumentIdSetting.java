// Stand-in for the document-id library's rule: table/column the ids live in, prefix, date pattern, serial prefix and length, suffix, count.
package com.drarenor.util;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.properties.DocumentIdProperties;
import com.drarenor.utils.DWTenantUtils;

import org.springframework.context.ApplicationContext;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DocumentIdSetting {

    private final String tableName;
    private final String columnName;
    private String prefix;
    private String suffix;
    private String serialPrefix;
    private String pattern;
    private int number = 1;
    private Integer year;
    private Integer month;
    private Integer day;
    private int serialIdLength = 1;
    private final boolean tenant;
    private final boolean accurateRuleMatchEnable;
    private final boolean serialLengthOutOfBoundsExceptionEnable;

    /** Tenant scope follows the tenant setting; the two flags come from the DocumentIdProperties bean when there is one. */
    public DocumentIdSetting(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.tenant = DWTenantUtils.isTenantenabled();
        ApplicationContext context = SpringContextUtils.getContext();
        DocumentIdProperties properties = context == null ? null
            : context.getBeanProvider(DocumentIdProperties.class).getIfAvailable();
        this.accurateRuleMatchEnable = properties != null && properties.isAccurateRuleMatchEnable();
        this.serialLengthOutOfBoundsExceptionEnable = properties != null && properties.isSerialLengthOutOfBoundsExceptionEnable();
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getPrefix() {
        return prefix == null ? "" : prefix;
    }

    public DocumentIdSetting setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public String getSuffix() {
        return suffix == null ? "" : suffix;
    }

    public DocumentIdSetting setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public String getSerialPrefix() {
        return serialPrefix == null ? "" : serialPrefix;
    }

    public DocumentIdSetting setSerialPrefix(String serialPrefix) {
        this.serialPrefix = serialPrefix;
        return this;
    }

    public String getPattern() {
        return pattern == null ? "" : pattern;
    }

    /** A java.time date pattern such as "yyyyMMdd"; empty for no date part. */
    public DocumentIdSetting setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public int getNumber() {
        return number;
    }

    /** How many ids one call makes; null keeps 1. */
    public DocumentIdSetting setNumber(Integer number) {
        this.number = number == null ? 1 : number;
        return this;
    }

    /** The date the pattern formats; a null part is taken from today. */
    public DocumentIdSetting setDate(Integer year, Integer month, Integer day) {
        this.year = year;
        this.month = month;
        this.day = day;
        return this;
    }

    public int getSerialIdLength() {
        return serialIdLength;
    }

    /** Digits of the serial part (zero-padded); null keeps the current value. */
    public DocumentIdSetting setSerialIdLength(Integer serialIdLength) {
        if (serialIdLength != null) {
            this.serialIdLength = serialIdLength;
        }
        return this;
    }

    public boolean isTenant() {
        return tenant;
    }

    public boolean isAccurateRuleMatchEnable() {
        return accurateRuleMatchEnable;
    }

    public boolean isSerialLengthOutOfBoundsExceptionEnable() {
        return serialLengthOutOfBoundsExceptionEnable;
    }

    /** The counter group: prefix followed by the date formatted with the pattern (e.g. "SO" + "20240131"). */
    public String getGroup() {
        if (getPattern().isEmpty()) {
            return getPrefix();
        }
        LocalDate today = LocalDate.now();
        LocalDate date = LocalDate.of(year != null ? year : today.getYear(),
            month != null ? month : today.getMonthValue(),
            day != null ? day : today.getDayOfMonth());
        return getPrefix() + date.format(DateTimeFormatter.ofPattern(getPattern()));
    }
}
