/*
 * Builds a patch that adds the target_prod column to dw_service_mapping and carries bind values
 * describing that column in the field metadata.
 */
package com.drarenor.lcdp.modeldriven.database.sql;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.model.SqlParam;

public class ModelServiceMappingSql {

    /**
     * Returns twelve values, table through auto-increment with a fixed "N" after nullable, then
     * the same twelve again, 24 in total; seq 77 sets the column's position in the metadata.
     */
    private static Object[] getRdbmsFiledsParameterForServiceMapping(){

        String tableName = "dw_service_mapping";
        int seq = 77;
        String columnName = "target_prod";
        String isPk = "N";
        String dataTypeName = DataTypeEnum.VARCHAR.getName();
        String displayName = "target_prod";
        String defaultValue = null;
        String nullable = "Y";
        Integer size = 100;
        Integer scale = 0;
        String autoIncrement = "N";

        Object[] sqlParamParams = new Object[]{tableName,seq,columnName,isPk,dataTypeName,displayName,defaultValue,nullable,"N",size,scale,autoIncrement,tableName,seq,columnName,isPk,dataTypeName,displayName,defaultValue,nullable,"N",size,scale,autoIncrement};
        return sqlParamParams;
    }

    public static SqlParam getServiceMapppingPatchSql(){

        //定義SQL指令
        String alterTable = String.format("ALTER TABLE `%s` ADD COLUMN `%s` VARCHAR(100) NULL DEFAULT NULL COMMENT '數據目標'","dw_service_mapping", "target_prod");

        // The metadata values travel on the same SqlParam as the ALTER statement, so the caller
        // receives both together.
        Object[] sqlParamParams = getRdbmsFiledsParameterForServiceMapping();
        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(alterTable);
        sqlParam.setParams(sqlParamParams);
        return sqlParam;
    }
}
