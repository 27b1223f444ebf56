/*
 * Helpers for table DDL: an optional COLLATE clause for modified columns, and a primary-key list
 * built from a model's code.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.model.ModelOidDTO;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableCompareUtil {

    private TableCompareUtil() {
		throw new IllegalStateException("Utility class");
	}

    public static String getCollation(DataTypeEnum dataType, boolean existedTable, AlterColumnEnum alterColumnEnum) {
		String returnValue = "";
		String name = dataType.getName();
		String type = dataType.getType();

        // The clause applies only to MODIFY_COLUMN on an existing table, when neither the data
        // type's name nor its type is in the ignore sets. Every other case returns "", so callers
        // can append the result unconditionally.
        if (
				existedTable && 
				alterColumnEnum == AlterColumnEnum.MODIFY_COLUMN && 
				!ModelDBConstants.MYSQL_SQL_COLLATE_IGNORE_DATA_NAME.contains(name) && 
				!ModelDBConstants.MYSQL_SQL_COLLATE_IGNORE_DATA_TYPE.contains(type)) 
			{
            // Produces " COLLATE 'utf8mb4_bin' ", with spaces around it.
            returnValue = String.format(" COLLATE '%s' ", "utf8mb4_bin");
        }

		return returnValue;
	}

    public  static List<Object> getPkList(ModelOidDTO modelOid) {
		// The result is one map with the single key "code". It is wrapped in an immutable
		// one-element list, though the map inside can still be changed.
		Map<String, Object> pkMap = new HashMap<>();
        pkMap.put("code", modelOid.getCode());
        return Collections.singletonList(pkMap);
	}
}
