package com.drarenor.lcdp.modeldriven.utils.validate;

import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Shapes and selects request rows of a model update.
 */
public class ParameterFilterUtil {

    private ParameterFilterUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The rows of a child-table value: a list as it is, a single row as a list of one, anything
     * else as an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> convertRowData(Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (value instanceof List) {
            rows = (List<Map<String, Object>>) value;
        } else if (value instanceof Map) {
            rows.add((Map<String, Object>) value);
        }
        return rows;
    }

    /**
     * The master rows whose child tables have to be compared with the stored data: those where a
     * child row, at any level below, carries an update_type of
     * ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_PART_TYPE2 (del_redundant_adjust, del_then_add).
     */
    public static List<Map<String, Object>> filterParameters(ModelSchemaDTO masterModelSchema,
                                                             List<Map<String, Object>> masterRows) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(masterRows)) {
            return result;
        }
        for (Map<String, Object> masterRow : masterRows) {
            if (masterRow != null && hasRedundantAdjustChildren(masterModelSchema, masterRow)) {
                result.add(masterRow);
            }
        }
        return result;
    }

    private static boolean hasRedundantAdjustChildren(ModelSchemaDTO modelSchema, Map<String, Object> row) {
        List<ModelSchemaDTO> childrenModelSchema = modelSchema.getChildren();
        if (CollectionUtils.isEmpty(childrenModelSchema)) {
            return false;
        }
        List<String> childTableNames = ModelSchemaUtil.getCurrentLevelChildNames(childrenModelSchema);
        for (Map.Entry<String, Object> field : row.entrySet()) {
            if (!childTableNames.contains(field.getKey())) {
                continue;
            }
            ModelSchemaDTO childModelSchema = childrenModelSchema.stream()
                    .filter(schema -> schema.getName().equalsIgnoreCase(field.getKey())).findFirst().get();
            for (Map<String, Object> childRow : convertRowData(field.getValue())) {
                if (childRow == null) {
                    continue;
                }
                if (ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_PART_TYPE2.contains(childRow.get(ModelDrivenConstants.UPDATE_TYPE))
                        || hasRedundantAdjustChildren(childModelSchema, childRow)) {
                    return true;
                }
            }
        }
        return false;
    }
}
