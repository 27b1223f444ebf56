/*
 * Maps a model field type to a database column type: types listed in
 * MODEL_DATATYPE_NEED_COVERT_JSON become the JSON type name, and all others pass through
 * unchanged.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;

/**
 * 欄位型態輔助處理服務
 */
public class ModelDataTypeUtil {

    /**
     * Throwing blocks instantiation even through reflection.
     */
    private ModelDataTypeUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 實體欄位型態判別與轉換型態處理
     *
     * @param modelFieldType 模型欄位型態
     * @return 實體欄位型態
     */
    public static String getDatabaseDataType(String modelFieldType) {
        //型態需要處理轉換為JSON型態
        if (ModelDBConstants.MODEL_DATATYPE_NEED_COVERT_JSON.contains(modelFieldType)) {
            return DataTypeEnum.JSON.getName();
        }
        //不需要轉換直接回傳
        return modelFieldType;
    }

}
