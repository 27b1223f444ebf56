/*
 * Column preset as a non-null, auto-incrementing BIGINT primary key named id.
 */
package com.drarenor.lcdp.modeldriven.model;

import com.drarenor.app.ddl.enums.DataTypeEnum;

/**
 * 预设主键ID字段
 */
public class TableIdColumn extends TableColumn {

    public TableIdColumn(){
        setColumnName("id");
        setDataType(DataTypeEnum.BIGINT);
        setPK(true);
        setNullable(false);
        setAutoIncrement(true);
    }
}
