// Stand-in for the host framework's column data types: DDL name, category (TEXT/INTEGER/REAL/TIME/BINARY) and defaults.
package com.drarenor.app.ddl.enums;

public enum DataTypeEnum {
    VARCHAR("TEXT", 255, null),
    CHAR("TEXT", 1, null),
    TEXT("TEXT", null, null),
    TINYTEXT("TEXT", null, null),
    MEDIUMTEXT("TEXT", null, null),
    LONGTEXT("TEXT", null, null),
    JSON("TEXT", null, null),
    BIT("INTEGER", 1, null),
    TINYINT("INTEGER", 4, null),
    SMALLINT("INTEGER", 6, null),
    INT("INTEGER", 11, null),
    BIGINT("INTEGER", 20, null),
    DOUBLE("REAL", 22, 6),
    FLOAT("REAL", 12, 6),
    DECIMAL("REAL", 20, 6),
    DATE("TIME", null, null),
    TIME("TIME", null, null),
    DATETIME("TIME", null, null),
    TIMESTAMP("TIME", null, null),
    VARBINARY("BINARY", 255, null),
    BLOB("BINARY", null, null);

    private final String type;
    private final Integer defaultSize;
    private final Integer defaultScale;

    DataTypeEnum(String type, Integer defaultSize, Integer defaultScale) {
        this.type = type;
        this.defaultSize = defaultSize;
        this.defaultScale = defaultScale;
    }

    /** The name written in DDL. */
    public String getName() {
        return name();
    }

    /** The category: TEXT, INTEGER, REAL, TIME or BINARY. */
    public String getType() {
        return type;
    }

    public Integer getDefaultSize() {
        return defaultSize;
    }

    public Integer getDefaultScale() {
        return defaultScale;
    }
}
