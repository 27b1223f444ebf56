/*
 * Turns tree-shaped model schemas into flat lists and maps of schemas, table names and ModelTable
 * descriptions. A root ModelSchemaDTO holds child schemas, which can hold children of their own,
 * and each ModelTable carries columns, collection columns, indexes and a primary key. Most tree
 * walks go through getChildrenModelSchema, which flattens descendants level by level up to
 * ModelDrivenConstants.MD_TABLE_MAXLEVEL, so deeper schemas are left out of every list, map and
 * table built from it. Schema JSON is parsed with the shared Gson from DWGsonProvider, either
 * leniently (null on failure) or strictly (exceptions). For publishing, getAlterColumnsMap
 * compares a draft table against database and published tables that must already be stored in the
 * current ModelDrivenContext extra map.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaExtends;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Holds only static helpers; apart from the logger, the only shared state read here is the
 * ModelDrivenContext used by getAlterColumnsMap.
 */
public class ModelSchemaUtil {
    private static final Logger log = LoggerFactory.getLogger(ModelSchemaUtil.class);
    /**
     * The prefix is built from the simple class name, so it reads "[ModelSchemaUtil]" in every log
     * line that uses it.
     */
    private static final String CLASS_LOG_TAG = "[" + ModelSchemaUtil.class.getSimpleName() + "]";
    
    /**
     * Throwing here means even a reflective call cannot create an instance.
     */
    private ModelSchemaUtil(){
        throw new IllegalStateException("Utility class");
    }

    public static List<String> getChildrenName(List<ModelSchemaDTO> childrenSchemas) {
        // Returns the names of all descendants, not just direct children, in the order
        // getChildrenModelSchema produces; null or empty input yields an empty list.
        List<String> childrenModelSchemaNames = new ArrayList<String>();
        List<ModelSchemaDTO> childrenModelSchema = getChildrenModelSchema(childrenSchemas);
        if (CollectionUtils.isNotEmpty(childrenModelSchema)) {
            childrenModelSchemaNames = childrenModelSchema.stream()
                        .map(ModelSchemaDTO::getName)
                        .collect(Collectors.toList());
        }
        return childrenModelSchemaNames;
    }

    /**
     * 獲取 子表 modelSchema -> key(子表名稱)、value(子表modelSchema)
     *
     * @param childrenSchemas 子表 modelSchema 列表
     * @return {子表名稱, 子表modelSchema}
     */
    public static Map<String, ModelSchemaDTO> getChildrenModelSchemaMap(List<ModelSchemaDTO> childrenSchemas) {
        Map<String, ModelSchemaDTO> returnValue = new HashMap<>();
        // Only the given list is mapped, not grandchildren; Collectors.toMap throws
        // IllegalStateException when two of these schemas share a name.
        Map<String, ModelSchemaDTO> tempChildrenSchemeMap = childrenSchemas .stream()
                    .collect(Collectors.toMap(ModelSchemaDTO::getName, Function.identity()));
        returnValue.putAll(tempChildrenSchemeMap);
        return returnValue;
    }

    public static List<ModelSchemaDTO> getChildrenModelSchema(List<ModelSchemaDTO> childrenSchemas) {
        // Direct children count as level 1, so a null or empty list returns a fresh empty list
        // without entering the recursion.
        if (CollectionUtils.isEmpty(childrenSchemas)) {
            return new ArrayList<>();
        }
        return getChildrenModelSchema(childrenSchemas, 1);
    }

    /**
     * 遞迴讀取modelSchema children 子表 (直到最小層級)
     * <br>ex: Table_1/Table_2/Table_3/Table_4/Table_5/Table_6?
     * <br>return 會包含 modelSchema 本身+子集+子集的孫集，最後全部放到 一維陣列中
     *
     * @param childrenSchemas 上層 children 子表modelSchema
     * @param level 子表的層級(min:1 max:5)
     * @return {@link List<ModelSchemaDTO>}
     */
    protected static List<ModelSchemaDTO> getChildrenModelSchema(List<ModelSchemaDTO> childrenSchemas, int level) {

        // Each call adds all siblings of its level first, then appends each sibling's descendants
        // in turn. Example: children [B, C], where B has child D, D has child F and C has child E,
        // gives [B, C, D, F, E].
        List<ModelSchemaDTO> childrenModelSchema = new ArrayList<>();

        // terminate condition
        if (level > ModelDrivenConstants.MD_TABLE_MAXLEVEL || CollectionUtils.isEmpty(childrenSchemas)) {
            // The cut-off is tested before anything is added, so with level starting at 1 a schema
            // deeper than MD_TABLE_MAXLEVEL below the root, and everything under it, is dropped.
            log.debug("end: level {} over maxlevel or empty children({})",
                        level, childrenSchemas == null ? 0 : childrenSchemas.size());
            return childrenModelSchema;
        }

        // The names are built only for the debug message below and do not affect the result.
        List<String> childrenModelSchemaNames = childrenSchemas
                    .stream().map(ModelSchemaDTO::getName)
                    .collect(Collectors.toList());
        log.debug("process children at level {} , current childrenModelSchema {}", level, childrenModelSchemaNames);

        // 當前子表 Schema模型 放至最終返回的列表中
        childrenModelSchema.addAll(childrenSchemas);

        // 遞迴操作 (獲取子集的子集)
        List<ModelSchemaDTO> modelSchemaDTOList;
        for (ModelSchemaDTO childModelSchema : childrenSchemas) {
            // A child's own children are processed one level deeper, and the result goes after all
            // siblings of the current level.
            modelSchemaDTOList = getChildrenModelSchema(childModelSchema.getChildren(), level + 1);
            // 子集的孫集 放至最終返回的列表中
            childrenModelSchema.addAll(modelSchemaDTOList);
        }
        return childrenModelSchema;
    }

    public static List<ModelTable> getModelTables(ModelSchemaDTO modelSchema, boolean includeCollection) {
        // With includeCollection true the root table comes first, then descendants in
        // getChildrenModelSchema order, and collection-typed fields are kept as columns.
        if (BooleanUtils.isTrue(includeCollection)) {
            List<ModelTable> modelTables = new ArrayList<>();
            modelTables.add(getCurrentLevelModelTable(modelSchema, true));
            getChildrenModelSchema(modelSchema.getChildren())
                        .forEach(childSchema -> modelTables.add(getCurrentLevelModelTable(childSchema, true)));
            return modelTables;
        }
        // With includeCollection false the tables come from getModelSchemaMap, so their order
        // follows HashMap iteration and schemas sharing a name produce only one table.
        Map<String, ModelSchemaDTO> modelSchemaMap = ModelSchemaUtil.getModelSchemaMap(modelSchema);
        List<ModelTable> modelTables = new ArrayList<>();
        ModelTable tempModelTable;
        for (ModelSchemaDTO tempModelSchema : modelSchemaMap.values()) {
            tempModelTable = getCurrentLevelModelTable(tempModelSchema,includeCollection);
            modelTables.add(tempModelTable);
        }
        return modelTables;
    }

    /**
     * 獲取當前層級(資料表)的 ModelTable
     *
     * @param modelSchema modelSchema 設計模型 (ex: 樹狀層級)
     * @param includeCollection bool: includeCollectionFields
     * @return 當前層級的 ModelTable
     */
    public static ModelTable getCurrentLevelModelTable(ModelSchemaDTO modelSchema, boolean includeCollection) {
        // A null schema gives null rather than an exception; otherwise this delegates to
        // convertToSimpleModelTable with the same flag.
        if (Objects.isNull(modelSchema)) {
            return null;
        }
        return convertToSimpleModelTable(modelSchema, includeCollection);
    }

    /**
     * 底層下一層child 名稱列表
     *
     * @param parentModelSchema 當前層modelSchema
     * @return 底層下一層child 名稱列表
     */
    public static List<String> getCurrentLevelChildNames(ModelSchemaDTO parentModelSchema) {
        // Only the immediate children are named; nothing deeper is visited, unlike
        // getChildrenName.
        return ModelSchemaUtil.getCurrentLevelChildNames(parentModelSchema.getChildren());
    }

    public static List<String> getCurrentLevelChildNames(List<ModelSchemaDTO> childrenModelSchema) {
        return childrenModelSchema
                    .stream()
                    .map(ModelSchemaDTO::getName)
                    .collect(Collectors.toList());
    }

    /**
     * ex: Table_0/Table_1/Table_1_1 會產出三個table
     *
     * @param modelSchema modelSchema 設計模型 (ex: 樹狀層級)
     * @return 所有層級的 ModelTable (含collection類型)
     */
    public static List<ModelTable> getModelTables(ModelSchemaDTO modelSchema) {
        List<ModelSchemaDTO> modelSchemas = new ArrayList<>();
        // The root goes first so its table leads the list, with descendants following in
        // getChildrenModelSchema order.
        modelSchemas.add(modelSchema);
        List<ModelTable> modelTables = new ArrayList<>();

        List<ModelSchemaDTO> childrenSchemas = modelSchema.getChildren();
        // 該 modelSchema 是否有子表
        if (!CollectionUtils.isEmpty(childrenSchemas)) {
            List<ModelSchemaDTO> childrenModelSchema = getChildrenModelSchema(childrenSchemas);
            // 多表資料累計存到modelSchemas
            if (!CollectionUtils.isEmpty(childrenModelSchema)) {
                modelSchemas.addAll(childrenModelSchema);
            }
        }

        ModelTable tempModelTable;
        for (ModelSchemaDTO tempModelSchema : modelSchemas) {
            // The one-argument overload passes includeCollection false, so collection-typed fields
            // end up in collectionColumns rather than in columns.
            tempModelTable = getCurrentLevelModelTable(tempModelSchema);
            modelTables.add(tempModelTable);
        }
        return modelTables;
    }

    /**
     * 將每個 modelSchema 轉成 ModelTable (僅實體欄位，不含collection類型)
     *
     * @return 每張表資訊
     */
    public static List<ModelTable> getModelTablesWithPhysicalColumns(Map<String, ModelSchemaDTO> modelSchemaMap) {

        List<ModelTable> modelTables = new ArrayList<>();

        ModelTable tempModelTable;
        // The order follows the iteration of whatever map the caller passes, and each table is
        // built with includeCollection false.
        for (ModelSchemaDTO tempModelSchema : modelSchemaMap.values()) {
            tempModelTable = getCurrentLevelModelTable(tempModelSchema, false);
            modelTables.add(tempModelTable);
        }
        return modelTables;
    }

    public static ModelTable getCurrentLevelModelTable(ModelSchemaDTO modelSchema) {
        if (Objects.isNull(modelSchema)) {
            return null;
        }
        return getCurrentLevelModelTable(modelSchema,false);
    }

    /**
     * FIXME 單個 ModelIndexDTO 名稱/型別 需要check if valid,
     */
    public static TableIndex convertModelIndexToTable(ModelIndexDTO modelIndex) {
        if (Objects.isNull(modelIndex)) {
            return null;
        }
        TableIndex tableIndex = new TableIndex();
        // The model index id becomes the table index name, and members are set from the same
        // value.
        tableIndex.setName(modelIndex.getId());
        tableIndex.setMember(modelIndex.getMember());
        // A null type leaves the table index type unset instead of calling
        // IndexTypeEnum.getIndexType.
        if (Objects.nonNull(modelIndex.getType())) {
            tableIndex.setType(IndexTypeEnum.getIndexType(modelIndex.getType()));
        }
        return tableIndex;
    }

    public static TableIndex convertTableColumnToTableUniqueIndex(TableColumn tableColumn) {
        if (tableColumn == null) {
            return null;
        }

        String columnName = tableColumn.getColumnName();
        List<String> members = new ArrayList<>();
        members.add(columnName);

        TableIndex tableIndex = new TableIndex();
        // Turns a column-level unique flag into a one-member UNIQUE_INDEX named after the column,
        // e.g. column "email" gives index "email" with members ["email"].
        tableIndex.setName(columnName);
        tableIndex.setMember(members);
        tableIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
        // modelField.type = unique , move it into unique_index
        log.debug("[ModelSchemaUtil] found column unique index({})",columnName);

        return tableIndex;
    }
    
    public static TableIndex convertModelIndexToTableIndex(ModelIndexDTO modelIndex) {
        return convertModelIndexToTable(modelIndex);
    }

    public static ModelIndexDTO convertTableIndexToModelIndex(TableIndex tableIndex) {
        if (Objects.isNull(tableIndex)) {
            return null;
        }
        ModelIndexDTO modelIndexDTO = new ModelIndexDTO();
        // This reverses convertModelIndexToTable: the name goes back to the id and the enum type
        // back to its index character.
        modelIndexDTO.setId(tableIndex.getName());
        modelIndexDTO.setMember(tableIndex.getMember());

        if (Objects.nonNull(tableIndex.getType())) {
            modelIndexDTO.setType(tableIndex.getType().getIndexChar());
        }
        return modelIndexDTO;
    }

    /**
     * 將單筆 modelField 轉換成 TableColumn
     *
     * @param modelField 單筆modelField
     * @return TableColumn
     */
    public static TableColumn convertModelFieldToTableColumn(ModelFieldDTO modelField) {
        if (Objects.isNull(modelField)) {
            return null;
        }

        // ex: modelField -> modelField.type: collection
        String fieldType = modelField.getType();
        // Enum.valueOf matches constant names exactly, so a null type throws NullPointerException
        // and an unmatched type throws IllegalArgumentException, whether or not debug logging is
        // on.
        ModelFieldRelationTypeEnum relationTypeEnum = ModelFieldRelationTypeEnum.valueOf(fieldType);
        if (log.isDebugEnabled()){
            if (relationTypeEnum== ModelFieldRelationTypeEnum.COLLECTION){
                log.debug("{}[convertModelFieldToTableColumn] modelField '{}' is {}",
                        CLASS_LOG_TAG, modelField.getFieldId(), fieldType);
            }
        }

        // The relation type only drives the debug log; every field, collection or not, is
        // converted by DBColumnUtil.convertToTableColumn.
        return DBColumnUtil.convertToTableColumn(modelField);
    }

    public static TableColumn convertToTableColumn(ModelFieldDTO modelField) {
        // Same conversion without the relation-type lookup, so no valueOf is run on the field type
        // here.
        return DBColumnUtil.convertToTableColumn(modelField);
    }

    /**
     * 獲取model對應的所有table名稱
     *
     * @param modelSchemaDTO modelSchema
     * @return 所有table名稱
     */
    public static List<String> getTableNames(ModelSchemaDTO modelSchemaDTO) {
        List<String> tableNames = new ArrayList<>();
        // The root name comes first, then descendant names in getChildrenModelSchema order, with
        // the same depth cut-off.
        tableNames.add(modelSchemaDTO.getName());

        List<ModelSchemaDTO> childrenSchemas = modelSchemaDTO.getChildren();
        if (CollectionUtils.isNotEmpty(childrenSchemas)) {
            List<ModelSchemaDTO> childrenModelSchema = getChildrenModelSchema(childrenSchemas);
            childrenModelSchema.stream().forEach(cModelSchema -> tableNames.add(cModelSchema.getName()));
        }
        return tableNames;
    }

    /**
     * 單純 將 ModelSchemaDTO 轉成 modelTable
     *
     * @param modelSchema modelSchema
     * @return 目前最底層轉換成modelTable
     */
    public static ModelTable convertToSimpleModelTable(ModelSchemaDTO modelSchema) {
        if (Objects.isNull(modelSchema)) {
            return null;
        }

        ModelTable modelTable = new ModelTable();
        modelTable.setName(modelSchema.getName());
        modelTable.setComment(modelSchema.getComment());

        List<ModelFieldDTO> modelFields = modelSchema.getFields();
        // Every field is converted, including collection-typed ones; unlike the two-argument
        // overload, no indexes, primary key or collection columns are set.
        List<TableColumn> tableColumns = modelFields
                .stream().map(ModelSchemaUtil::convertModelFieldToTableColumn)
                .collect(Collectors.toList());
        modelTable.setColumns(tableColumns);

        return modelTable;
    }

    /**
     * 單純 將 ModelSchemaDTO 轉成 modelTable
     *
     * @param modelSchema modelSchema
     * @param includeCollection 是否包含collection類型(欄位)
     * @return 目前最底層轉換成modelTable
     */
    public static ModelTable convertToSimpleModelTable(ModelSchemaDTO modelSchema, boolean includeCollection) {
        if (Objects.isNull(modelSchema)) {
            return null;
        }

        ModelTable modelTable = new ModelTable();
        modelTable.setName(modelSchema.getName());
        modelTable.setComment(modelSchema.getComment());

        // 所有 轉換後的 TableColumn
        List<TableColumn> allTableColumns;
        // When true, every field goes through convertModelFieldToTableColumn. When false, only
        // fields that DBColumnUtil.checkValidType accepts are kept, and they are converted without
        // the relation-type lookup.
        if (BooleanUtils.isTrue(includeCollection)) {
            allTableColumns = modelSchema.getFields()
                        .stream().map(ModelSchemaUtil::convertModelFieldToTableColumn)
                        .collect(Collectors.toList());
        } else {
            // Physical Column --> 刪掉 有Collection類型的欄位
            allTableColumns = modelSchema.getFields()
                        .stream()
                        .filter(DBColumnUtil::checkValidType)
                        .map(ModelSchemaUtil::convertToTableColumn)
                        .collect(Collectors.toList());
        }
        modelTable.setColumns(allTableColumns);

        // model collection -> collectionColumns
        List<TableColumn> collectColumns = modelSchema.getFields()
                .stream().filter(modelField -> StringUtils.equals(ModelFieldRelationTypeEnum.COLLECTION.getValue(), modelField.getType()))
                .map(ModelSchemaUtil::convertToTableColumn)
                .collect(Collectors.toList());

        // collectionColumns is set only when some field matches; otherwise the table keeps
        // ModelTable's default for it.
        if (CollectionUtils.isNotEmpty(collectColumns)) {
            modelTable.setCollectionColumns(collectColumns);
        }

        List<TableIndex> tableIndexes = new ArrayList<>();

        // model unique_index && index
        // check if there's unique index in index, then it becomes column unique
        List<ModelIndexDTO> modelIndexes = modelSchema.getIndex();
        // Single-column unique indexes picked by ModelIndexUtil are moved onto the columns. Each
        // one sets unique on the first column whose name equals the index id, and an index with no
        // matching column changes nothing.
        if (!CollectionUtils.isEmpty(modelIndexes)) {
            // 擷取單column unique index (to be set unique true)
            List<ModelIndexDTO> columnUniqueIndexOfModelIndexes
                    = ModelIndexUtil.getColumnUniqueIndexOfModelIndexes(modelIndexes);
            
            // set unique index into DBColumn.unique
            columnUniqueIndexOfModelIndexes.stream().forEach(modelIndex ->
                        allTableColumns.stream()
                                    .filter(tableColumn -> modelIndex.getId().equals(tableColumn.getColumnName()))
                                    .findFirst()
                                    .ifPresent( tableColumn -> tableColumn.setUnique(true) )
            );
            
            log.debug("[ModelSchemaUtil] modelSchema({}) index({}) reset to column unique",
                        modelSchema.getName(), columnUniqueIndexOfModelIndexes);
            // The index list is copied so the schema's own list is left unchanged. removeAll uses
            // equals, so only indexes that were not turned into column flags are converted into
            // TableIndex entries.
            List<ModelIndexDTO> remainModelIndexes = new ArrayList<>(modelIndexes);
            remainModelIndexes.removeAll(columnUniqueIndexOfModelIndexes);
            tableIndexes = remainModelIndexes.stream()
                        .map(ModelSchemaUtil::convertModelIndexToTable)
                        .collect(Collectors.toList());
        }

        // model.pk -> primary->TableIndex -> primary.type = "PRIMARY KEY"
        String msPk = modelSchema.getPk();
        // A null or blank pk adds no primary key index and leaves the table's pk unset.
        if (StringUtils.isNotBlank(msPk)) {
            modelTable.setPk(msPk);

            // Keys are split on commas and trimmed, e.g. "id, tenant_id" gives members ["id",
            // "tenant_id"].
            List<String> pks = Arrays.stream(msPk.split(","))
                                           .map(String::trim)
                                           .collect(Collectors.toList());
            TableIndex pkTableIndex = new TableIndex();
            // The primary key index always has the literal name "PRIMARY KEY" and is appended
            // after all other indexes.
            pkTableIndex.setName("PRIMARY KEY");
            pkTableIndex.setMember(pks);
            pkTableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
            // primary key 放在最後
            tableIndexes.add(pkTableIndex);
        }

        // add index to model
        modelTable.setIndexes(tableIndexes);

        return modelTable;
    }

    /**
     * 檢查 更新modelSchema 是否 合法
     *
     * @param modelSchema modelSchema
     */
    public static void checkModelSchema(ModelSchemaDTO modelSchema, boolean isCreate) {
        // Each node is checked by ModelDataUtil.preCheckSchema before its children, depth first.
        // Unlike getChildrenModelSchema this walk has no depth cap, and isCreate is only passed
        // down, not used at this level.
        ModelDataUtil.preCheckSchema(modelSchema);

        // 子層結構驗證
        List<ModelSchemaDTO> childrenModelSchema = modelSchema.getChildren();
        if (!CollectionUtils.isEmpty(childrenModelSchema)) {
            childrenModelSchema.forEach(childFormSchema -> ModelSchemaUtil.checkModelSchema(childFormSchema, isCreate));
        }
    }
    
    public static void checkExtendModelSchema(ModelSchemaExtends schemasExtends, boolean isCreate) {
        // Spring's Assert throws IllegalArgumentException at the first failure, so only the first
        // bad field is reported.
        Assert.notNull(schemasExtends, "'modelSchema' must not be null");
        
        List<ModelSchemaDTO> extendModelSchemaAll = schemasExtends.getExtendModels();
        for (int i = 0; i < extendModelSchemaAll.size(); i++) {
            ModelSchemaDTO modelSchema = extendModelSchemaAll.get(i);
            List<ModelFieldDTO> modelFields = modelSchema.getFields();
            for (int j = 0; j < modelFields.size(); j++) {
                ModelFieldDTO modelFieldDTO = modelFields.get(j);
                // The number in the message is the field's position within its own extend model,
                // so the second field of any extend model reports fields[1].
                Assert.hasText(modelFieldDTO.getFieldId(), String.format("'modelSchema.fields[%d].fieldId' must not be empty", j));
                Assert.hasText(modelFieldDTO.getFieldType(), String.format("'modelSchema.fields[%d].fieldType' must not be empty", j));
            }
        }
    }

    /**
     * 找出 目前需變動ALTER 的欄位 (ADD/MODIFY/DROP)
     *
     * @param draftModelTable draftModelTable
     * @return {@code Map<AlterColumnEnum, List<TableColumn>>}
     */
    public static Map<AlterColumnEnum, List<TableColumn>> getAlterColumnsMap(ModelTable draftModelTable) {
        Map<AlterColumnEnum, List<TableColumn>> alterTableColumnsMap;

        String tableName = draftModelTable.getName();
        
        if (log.isDebugEnabled()) {
            log.debug("publishing model (comparing fields) -> draftModelTable = {}", tableName);
        }

        List<TableColumn> draftTableColumns = draftModelTable.getColumns();

        // The context must already hold "actualModelTablesFromDB", a map from table name to the
        // table read from the database.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();

        // actual db table
        @SuppressWarnings("unchecked")
        Map<String, ModelTable> dbModelTables
                        = (Map<String, ModelTable>) modelDrivenContext.getExtraMap()
                                    .get("actualModelTablesFromDB");

        // MapUtils.getObject gives null when the map is null or the name is absent, which makes
        // the Assert below throw IllegalArgumentException.
        ModelTable actualModelTable = (ModelTable) MapUtils.getObject(dbModelTables, tableName);
        // table is not existed in database --> raise error
        Assert.notNull(actualModelTable,"master table is not existed in database(get from cache of actualModelTablesFromDB");
        
        // The add and modify lists come from ColumnCompareUtil the same way for new and modified
        // models; only the drop list depends on isNewModelPublish.
        List<TableColumn> actualTableColumns = actualModelTable.getColumns();

        // add column --> draftTableColumns - actualTableColumns
        List<TableColumn> addColumns = ColumnCompareUtil.getAddColumns(draftTableColumns, actualTableColumns);

        // modify column --> draftTableColumns - actualTableColumns
        List<TableColumn> modifyColumns = ColumnCompareUtil.getModifyColumns(draftTableColumns, actualTableColumns);

        // drop column --> actualTableColumns - draftTableColumns
        List<TableColumn> dropColumns = null;
        // For a model already published, drops are computed from draft, actual and published
        // columns together with the draft collection columns.
        if (!modelDrivenContext.isNewModelPublish()){
            log.info("modified model -> process drop columns in draftTable({})", tableName);

            @SuppressWarnings("unchecked")
            Map<String, ModelTable> publishedModelTables
                            = (Map<String, ModelTable>) ModelDrivenContext.getContext().getExtraMap()
                                        .get("publishedModelTables");

            // A table missing from "publishedModelTables" is compared as an empty ModelTable
            // instead of failing.
            ModelTable publishedModelTable = (ModelTable) MapUtils.getObject(publishedModelTables, tableName, new ModelTable());

            List<TableColumn> publishTableColumns = publishedModelTable.getColumns();
            List<TableColumn> draftCollectionColumns = draftModelTable.getCollectionColumns();
            dropColumns = ColumnCompareUtil.getDropColumns(draftTableColumns,actualTableColumns,publishTableColumns,draftCollectionColumns);

        } else {
            // drop column : draft_columns (not having) and actualTableColumns (having) -> do drop column
            List<TableColumn> draftCollectionColumns = draftModelTable.getCollectionColumns();
            // For a new model, only collection columns can be dropped, and only when the draft has
            // any; otherwise dropColumns stays null and DROP_COLUMN is left out.
            if (CollectionUtils.isNotEmpty(draftCollectionColumns)) {
                dropColumns = ColumnCompareUtil.getDropCollectionColumns(actualTableColumns, draftCollectionColumns);
                log.info("{}[getAlterColumnsMap] new model(drop Collection Columns({})) in draftTable({})"
                            , CLASS_LOG_TAG
                            , dropColumns.stream().map(Field::getColumnName).collect(Collectors.toList())
                            , tableName);
            }
            log.info("new model -> drop columns only collection in draftTable({})", tableName);
        }

        // ENUM類 當作 key值
        alterTableColumnsMap = new EnumMap<>(AlterColumnEnum.class);
        // DROP COLUMN / ADD CLOUMN / MODIFY COLUMN
        if (CollectionUtils.isNotEmpty(dropColumns)) {
            // EnumMap iterates keys in the enum's declaration order, whatever the put order. Null
            // or empty lists leave their key out, so callers should test for the key rather than
            // for an empty value.
            alterTableColumnsMap.put(AlterColumnEnum.DROP_COLUMN, dropColumns);
        }
        if (CollectionUtils.isNotEmpty(addColumns)) {
            alterTableColumnsMap.put(AlterColumnEnum.ADD_COLUMN, addColumns);
        }
        if (CollectionUtils.isNotEmpty(modifyColumns)) {
            alterTableColumnsMap.put(AlterColumnEnum.MODIFY_COLUMN, modifyColumns);
        }

        return alterTableColumnsMap;
    }

    /**
     * update 新建或更新 rdbms_field 資料
     *
     * @param pureTableName 表名
     * @param filteredTableColumns 欄位列表
     * @param targetDMLSqlParams 目標DML sql params
     *
     */
    @Deprecated
    public static void updateColumnsRdbmsSqlParams(String pureTableName
                                                ,List<TableColumn> filteredTableColumns
                                                ,LinkedList<SqlParam> targetDMLSqlParams) {

        // Appends one SqlParam per column, in list order, to the caller's list, which is changed
        // in place; no SQL is run here.
        filteredTableColumns.forEach( tableColumn -> {
            SqlParam insertOrUpdateRdbmsFieldSql = ModelNewSqlGenerator
                        .generateInsertOrUpdateRdbmsFieldSql(pureTableName, tableColumn);
            targetDMLSqlParams.add(insertOrUpdateRdbmsFieldSql);
            if (log.isDebugEnabled()) {
                log.debug(">>>>> gen Insert on duplicate key Rdbms Fields SQL: sql = {}, params = {}",
                        insertOrUpdateRdbmsFieldSql.getSql(), insertOrUpdateRdbmsFieldSql.getParams());
            }
        });

    }

    public static ModelSchemaDTO getModelSchema(String modelSchemaJsonStr) {
        ModelSchemaDTO modelSchema = null;
        // Any parse failure is caught and logged with only its root cause message, so callers get
        // null and must handle it.
        try {
            modelSchema = DWGsonProvider.getGson().fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
        } catch (Exception e) {
            String rootCauseMessage = ExceptionUtils.getRootCauseMessage(e);
            // ignore bad json format, return null
            log.error("{}[getModelSchema] modelSchema json format wrong({})",CLASS_LOG_TAG,rootCauseMessage);
        }
        return modelSchema;
    }

    /**
     * 進一解析 (相較 原本的 getModelSchema(String json)
     * 並多記錄 debug log
     *
     * @param modelSchemaJsonStr modelSchema json str
     * @param code model code
     * @return modelSchema物件
     */
    public static ModelSchemaDTO getModelSchema(String modelSchemaJsonStr, String code) {
        // Wraps the lenient parse and adds a debug line naming the model code when the result is
        // null; the result is returned unchanged.
        ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaJsonStr);
        if (Objects.isNull(modelSchema)) {
            // ignore bad json format
            log.debug("{}[getModelSchema] code({}) modelSchema is null, maybe bad format.",
                        CLASS_LOG_TAG, code);
        }
        return modelSchema;
    }

    public static ModelDTO getModel(DWDataRow dataRow) {
        ModelDTO newModel = new ModelDTO();
        // Each column value is cast to String, so a non-String value throws ClassCastException,
        // while a missing value stays null.
        newModel.setTargetTenantId((String) dataRow.get("target_tenant_id"));
        newModel.setCode((String) dataRow.get("code"));
        newModel.setDescription((String) dataRow.get("description"));
        newModel.setAppId((String) dataRow.get("app_id"));

        // The schema is parsed strictly, so an empty or malformed schema makes getModel throw
        // instead of returning a model without a schema.
        ModelSchemaDTO modelSchemaDTO = parseModelSchema(dataRow);
        newModel.setSchema(modelSchemaDTO);
        return newModel;
    }

    public static ModelSchemaDTO parseModelSchema(DWDataRow dataRow) {
        String code = (String) dataRow.get("code");
        String modelSchemaJsonStr = (String)dataRow.get("model_schema");
        // Null or empty JSON throws IllegalArgumentException naming the model code.
        if (StringUtils.isEmpty(modelSchemaJsonStr)) {
            throw new IllegalArgumentException(String.format("模型 %s 紀錄的結構為空", code));
        }

        Gson gson = DWGsonProvider.getGson();
        // Malformed JSON is not caught here, so Gson's exception reaches the caller, unlike
        // getModelSchema.
        return gson.fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
    }

    /**
     * 從master model schema 中找出子表(s)
     *
     * @param masterModelSchema 總表 modelSchema
     * @return map { key(name), value(modelSchema) }
     */
    public static Map<String, ModelSchemaDTO> getModelSchemaMap(ModelSchemaDTO masterModelSchema) {
        Map<String, ModelSchemaDTO> result = new HashMap<>();
        // 先放主表
        result.put(masterModelSchema.getName(), masterModelSchema);

        // 放子表 (含 孫子表)
        List<ModelSchemaDTO> childrenModelSchemas = masterModelSchema.getChildren();

        // Descendants are put after the root, so a schema reusing a name overwrites the earlier
        // entry, the root included. Depth is capped by getChildrenModelSchema.
        List<ModelSchemaDTO> validChildrenModelSchemas = ModelSchemaUtil.getChildrenModelSchema(childrenModelSchemas);

        // 子表或是 孫子表存活狀況下
        if (CollectionUtils.isNotEmpty(validChildrenModelSchemas)) {
            validChildrenModelSchemas.stream().forEach(childrenModelSchema ->
                    result.put(childrenModelSchema.getName(),childrenModelSchema));
        }

        return result;
    }

    public static Map<String, ModelTable> getModelTableMap(List<ModelTable> modelTables) {
        Map<String, ModelTable> returnValue = new HashMap<>();
        // Null or empty input gives an empty map.
        if (CollectionUtils.isEmpty(modelTables)) {
            return returnValue;
        }
        // A later table overwrites an earlier one with the same name.
        modelTables.forEach(modelTable -> returnValue.put(modelTable.getName(), modelTable));
        return returnValue;
    }

    /**
     * 找出 PK列表
     *
     * @param customColumns { List<TableColumn> 欄位 }
     * @return PK名稱列表
     */
    public static List<String> getPrimaryKeys(List<TableColumn> customColumns) {
        List<TableColumn> getPrimaryKeyColumns = getPrimaryKeyColumns(customColumns);
        // Names keep the order of the input columns.
        return getPrimaryKeyColumns.stream().map(Field::getColumnName).collect(Collectors.toList());
    }

    /**
     * 找出 PK列模型列表
     *
     * @param customColumns { List<TableColumn> 欄位 }
     * @return PK欄位列模型
     */
    public static List<TableColumn> getPrimaryKeyColumns(List<TableColumn> customColumns) {
        // Only columns whose isPK is true are kept, in input order; no pk string is parsed here.
        return customColumns.stream().filter(Field::isPK).collect(Collectors.toList());
    }

    /**
     * 獲取model table schema cache
     *
     * @param actualModelTable actual modelTable
     * @return ModelTableSchemaCache
     */
    public static ModelTableSchemaCache getModelTableSchemaCache(ModelTable actualModelTable) {
        // actualTableColumns
        List<TableColumn> actualTableColumns = actualModelTable.getColumns();

        // get actual remain index from actual model table (同名index則覆蓋)
        Map<String, Object> actualRemainTableIndexeMap
                    = ModelIndexUtil.getAllTableIndexes(actualModelTable);

        // 取 actual column_unique(=column.unique true) -->
        // to convent ModelIndexDTO --> transfer to tableIndex (同名則覆蓋)
        List<ModelIndexDTO> actualColumnUniqueIndexes =
                    ModelIndexUtil.getColumnUniqueIndexes(actualModelTable);

        // set column_unique (modelIndex to tableIndex)
        actualColumnUniqueIndexes.stream()
            .forEach(columnUniqueIndex -> {
                        // Column-unique indexes are added after the existing index map is built,
                        // so one whose id equals an existing index name replaces that entry.
                        actualRemainTableIndexeMap
                                    .put(columnUniqueIndex.getId(), convertModelIndexToTableIndex(columnUniqueIndex));
            });

        // ModelTableSchemaCache(初始化)
        ModelTableSchemaCache publishedTableSchemaCache = new ModelTableSchemaCache();

        // actual remainTableIndex
        publishedTableSchemaCache.setPublishedRemainIndexes(actualRemainTableIndexeMap);

        // actual autoIncrmtColumn
        TableColumn actualAutoIncrmtColumn = DBColumnUtil.getAutoIncrementColumn(actualTableColumns);
        // The auto-increment column is set only when DBColumnUtil finds one, so otherwise the
        // cache keeps its default.
        if (Objects.nonNull(actualAutoIncrmtColumn)) {
            publishedTableSchemaCache.setAutoIncrementColumn(actualAutoIncrmtColumn);
        }

        publishedTableSchemaCache.setTableName(actualModelTable.getName());

        return publishedTableSchemaCache;
    }

    /**
     * 重新整理 欄位類型，
     *
     * ex: 需更改 -> 舊的map類型，一律轉成json類型存入欄位
     *
     * @param masterModelSchema 總表 modelSchema
     *
     */
    public static void reorganize(ModelSchemaDTO masterModelSchema) {

        // 取得 所有層級 modelSchema 結構描述
        Map<String, ModelSchemaDTO> modelSchemaMap = getModelSchemaMap(masterModelSchema);

        // proc each modelSchema
        for (Map.Entry<String, ModelSchemaDTO> entry : modelSchemaMap.entrySet()) {

            ModelSchemaDTO modelSchema = entry.getValue();
            // Fields are changed in place on the caller's schema objects: any fieldType listed in
            // MODEL_DATATYPE_NEED_COVERT_JSON becomes DataTypeEnum.JSON's name. Schemas beyond the
            // depth cap, or hidden in the map by another schema with the same name, are not
            // visited.
            List<ModelFieldDTO> modelFields = modelSchema.getFields();

            // old version of map(ex: object) transfer to json --> map -> fieldType: json
            // check if fieldType in modelFieldOldType(map,object ...) is true
            modelFields
                        .stream()
                        .filter(modelField -> ModelDBConstants.MODEL_DATATYPE_NEED_COVERT_JSON.contains(modelField.getFieldType()))
                        .forEach(modelField -> modelField.setFieldType(DataTypeEnum.JSON.getName()));
        }
    }
    
}
