/*
 * Lists the column types a model field may take, each with an SQL name and an optional default
 * size and scale, and renders that type as SQL text.
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum ColumnTypeEnum {
    VARCHAR("VARCHAR", 255, null),
    TEXT("TEXT", null, null),
    LONGTEXT("LONGTEXT", null, null),
    TINYINT("TINYINT", null, null),
    TINYINT_1("TINYINT", 1, null),
    BIT("BIT", null, null),
    INT("INT", null, null),
    BIGINT("BIGINT", null, null),
    DECIMAL("DECIMAL", 33, 16),
    DATETIME("DATETIME", null, null),
    BLOB("BLOB", null, null),
    LONGBLOB("LONGBLOB",null, null),
    JSON("JSON", null, null);

    private final String sqlChar;
    private final Integer defaultSize;

    private final Integer scale;

    ColumnTypeEnum(String sqlChar, Integer defaultSize, Integer scale) {
        this.sqlChar = sqlChar;
        this.defaultSize = defaultSize;
        this.scale = scale;
    }

    /**
     * Uses the default size, e.g. VARCHAR gives "VARCHAR(255)", while TEXT, which has no default,
     * gives just "TEXT".
     */
    public String getSqlChar() {
        return getSqlChar(defaultSize);
    }

    public String getSqlChar(Integer size) {
        if (size == null) {
            return sqlChar;
        }
        return sqlChar + "(" + size + ")";
    }
    /**
     * Adds the constant's own scale when it has one, e.g. DECIMAL with 10 gives "DECIMAL(10,16)"
     * while VARCHAR with 100 gives "VARCHAR(100)"; a null size yields the bare name.
     */
    public String getDDLSqlChar(Integer size) {
        if (size == null) {
            return sqlChar;
        }
        if(scale != null){
            return getSqlChar(size,scale);
        }else {
            return sqlChar + "(" + size + ")";
        }
    }

    public String getSqlChar(Integer size ,Integer scale) {
        if (size == null) {
            return sqlChar;
        }
        return sqlChar + "(" + size +  "," + scale+ ")";
    }

    public Integer getDefaultSize() {
        return defaultSize;
    }

    public Integer getScale() {
        return scale;
    }
}
