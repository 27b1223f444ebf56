/*
 * Turns table and index structures into lookup maps and ModelIndexDTO lists used when comparing
 * indexes. Maps are keyed by index name or id. Unique non-PK columns become single-column unique
 * indexes, and a filter can pick indexes of exactly that shape back out of a list.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.TableIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ModelIndexUtil {

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private ModelIndexUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static Map<String, Object> getAllTableIndexes(ModelTable modelTable) {
        Map<String, Object> indexMap = new HashMap<>();
        List<TableIndex> tableIndexes = modelTable.getIndexes();
        // Keyed by index name; a later index with the same name replaces the earlier one.
        tableIndexes.stream().forEach(modelIndex -> indexMap.put(modelIndex.getName(), modelIndex));
        return indexMap;
    }

    public static Map<String, Object> getIndexes(List<ModelIndexDTO> modelIndexDTOs) {
        Map<String, Object> uniquesPublishedRemain = new HashMap<>();
        // Keyed by id, with the same rule that the last duplicate wins.
        modelIndexDTOs.stream().forEach(modelIndex -> uniquesPublishedRemain.put(modelIndex.getId(), modelIndex));
        return uniquesPublishedRemain;
    }

    public static List<ModelIndexDTO> covertModelIndex(List<TableIndex> tableIndexes){
        List<ModelIndexDTO> modelIndexes = new ArrayList<>();
        // Each TableIndex is converted one by one, and the list keeps the input order.
        tableIndexes.stream().forEach(tableIndex -> modelIndexes.add(ModelSchemaUtil.convertTableIndexToModelIndex(tableIndex)));
        return modelIndexes;
    }


    /**
     * For each unique column that is not a primary key, builds an index whose id equals the column
     * name, with that single column as member and the unique type character.
     */
    public static List<ModelIndexDTO> getColumnUniqueIndexes(ModelTable modelTable) {
        List<ModelIndexDTO> columnUniqueIndexes = new ArrayList<>();
        modelTable.getColumns().stream()
                .filter(tableColumn -> !tableColumn.isPK() && tableColumn.getUnique())
                .forEach(tableColumn -> {
                    List<String> members = new ArrayList<>();
                    String columnName = tableColumn.getColumnName();
                    members.add(columnName);
                    ModelIndexDTO columnUniqueIndex = new ModelIndexDTO();
                    columnUniqueIndex.setId(columnName);
                    columnUniqueIndex.setMember(members);
                    columnUniqueIndex.setType(IndexTypeEnum.UNIQUE_INDEX.getIndexChar());
                    columnUniqueIndexes.add(columnUniqueIndex);
                });
        return columnUniqueIndexes;
    }

    public static List<ModelIndexDTO> getColumnUniqueIndexOfModelIndexes(List<ModelIndexDTO> modelIndexes) {
        // Keeps only indexes shaped like those from getColumnUniqueIndexes: one member, an id
        // equal to that member, and the unique type (case ignored). Example: id "ORDER_NO" with
        // member ["ORDER_NO"] is kept; id "IDX1" with member ["ORDER_NO"] is dropped.
        return modelIndexes.stream()
                .filter(modelIndex -> modelIndex.getMember().size() == 1 && modelIndex.getId().equals(modelIndex.getMember().get(0)) && modelIndex.getType().equalsIgnoreCase(IndexTypeEnum.UNIQUE_INDEX.getIndexChar()))
                .collect(Collectors.toList());
    }
}
