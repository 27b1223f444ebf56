/*
 * Turns a model schema tree (a ModelSchemaDTO whose children are nested ModelSchemaDTOs) into
 * table descriptions made of ModelTable, TableColumn and TableIndex objects, and converts indexes
 * in both directions. It flattens that tree in two ways: a depth-capped list and an uncapped map
 * keyed by name. Draft table descriptions are compared with the tables that actually exist in the
 * database, and the differences go to ModelSqlKingbaseGenerator, which appends DDL and DML
 * SqlParams to lists the caller owns. It also parses schema JSON held in data rows into
 * ModelDTO/ModelSchemaDTO, and cleans row data against a schema before it is written.
 * getAlterColumnsMap needs the context map entry actualModelTablesFromDB to be filled first.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.google.gson.Gson;

import io.jsonwebtoken.lang.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ModelSchemaKingbaseUtil {

    private static final Logger log = LoggerFactory.getLogger(ModelSchemaKingbaseUtil.class);

    /**
     * Static so that static callers share one reference; it is assigned only through the instance
     * setter at the bottom, so each call to that setter replaces the value for every instance and
     * static caller.
     */
    private static ModelTableHelperExpress modelTableHelperExpress;

    /**
     * Collects the names of the direct children of each listed schema, not the listed schemas' own
     * names, and does not recurse further. Every listed schema must have a non-null children list,
     * because it is streamed without a check; duplicate names are kept.
     */
    public static List<String> getChildrenName(List<ModelSchemaDTO> childrenSchemas) {
        List<String> childrenModelSchemaNames = new ArrayList<>();
        if (!CollectionUtils.isEmpty(childrenSchemas)) {
            for (ModelSchemaDTO tempModelSchema : childrenSchemas) {
                List<ModelSchemaDTO> tempChildrenSchema = tempModelSchema.getChildren();
                List<String> tempChildrenNames = tempChildrenSchema.stream().map(modelSchemaDTO -> modelSchemaDTO.getName())
                        .collect(Collectors.toList());
                childrenModelSchemaNames.addAll(tempChildrenNames);
            }
        }
        return childrenModelSchemaNames;
    }

    /**
     * Same one-level scan as getChildrenName, but keyed by name. Collectors.toMap throws
     * IllegalStateException if two children of one schema share a name. Across different schemas,
     * putAll lets a later schema's child replace an earlier one with the same name.
     */
    public static Map<String, ModelSchemaDTO> getChildrenModelSchemaMap(List<ModelSchemaDTO> childrenSchemas) {
        Map<String, ModelSchemaDTO> returnValue = new HashMap<>();
        if (!CollectionUtils.isEmpty(childrenSchemas)) {
            for (ModelSchemaDTO tempModelSchema : childrenSchemas) {
                List<ModelSchemaDTO> childrenSchema = tempModelSchema.getChildren();
                Map<String, ModelSchemaDTO> tempChildrenSchemeMap = childrenSchema.stream().collect(
                        Collectors.toMap(ModelSchemaDTO::getName, Function.identity())
                );
                returnValue.putAll(tempChildrenSchemeMap);
            }
        }
        return returnValue;
    }

    /**
     * get children model schema recursively (include current level)
     * @param childrenSchemas
     * @return
     */
    public static List<ModelSchemaDTO> getChildrenModelSchema(List<ModelSchemaDTO> childrenSchemas){
        // Null or empty input gives a new empty list rather than null, so callers can add to the
        // result.
        if (CollectionUtils.isEmpty(childrenSchemas)) return new ArrayList<>();
        return getChildrenModelSchema(childrenSchemas, 1);
    }

    /**
     * Depth-first flattening capped at three levels: level 1 is the list passed in, and recursion
     * stops once level reaches 4. Each call adds its whole level before descending into each child
     * in turn, so the order is not strictly breadth-first. Example: for children [B], where B has
     * child C and C has child D, the result is [B, C, D]; any children of D are dropped.
     */
    protected static List<ModelSchemaDTO> getChildrenModelSchema(List<ModelSchemaDTO> childrenSchemas, int level) {
        List<ModelSchemaDTO> childrenModelSchema = new ArrayList<>();
        List<String> childrenModelSchemaNames = new ArrayList<>();
        // The level cap is what bounds recursion here; without it a cyclic children graph would
        // recurse until the stack overflows.
        if (level <= 3 && !CollectionUtils.isEmpty(childrenSchemas)) {
            childrenModelSchemaNames = childrenSchemas.stream().map(modelSchemaDTO -> modelSchemaDTO.getName())
                    .collect(Collectors.toList());
            log.debug("process children at level {} , current childrenModelSchema {}", level, childrenModelSchemaNames);
            // The current level is added before the recursive calls so that each parent precedes
            // its own descendants in the result.
            childrenModelSchema.addAll(childrenSchemas);
            for (ModelSchemaDTO childModelSchema : childrenSchemas) {
                List<ModelSchemaDTO> modelSchemaDTOList = getChildrenModelSchema(childModelSchema.getChildren(), level + 1);
                childrenModelSchema.addAll(modelSchemaDTOList);
            }
        } else {
            log.debug("end: level {} over maxlevel or empty children({})", level,
                    childrenSchemas == null ? 0 : childrenSchemas.size());
        }
        return childrenModelSchema;
    }

    /**
     * 透過 ModelSchema 取得最上層與其底下的子子孫孫的 ModelTable
     * @param modelSchema
     * @param includeCollection
     * @return
     */
    public static List<ModelTable> getModelTables(ModelSchemaDTO modelSchema, boolean includeCollection) {
        // With collections included, the tree is flattened through the depth-capped
        // getChildrenModelSchema, and the root comes first. Without them, the uncapped
        // getModelSchemaMap is used, so the two modes can return different schemas for trees
        // deeper than three levels below the root.
        if(BooleanUtils.isTrue(includeCollection)){
            List<ModelSchemaDTO> modelSchemas = new ArrayList<>();
            modelSchemas.add(modelSchema);
            if (!CollectionUtils.isEmpty(modelSchema.getChildren())) {
                modelSchemas.addAll(getChildrenModelSchema(modelSchema.getChildren()));
            }
            return modelSchemas.stream().map(schema -> getCurrentLevelModelTable(schema, true)).collect(Collectors.toList());
        }
        // Taking the map's values means schemas with duplicate names collapse to one, and the
        // order follows HashMap iteration rather than the tree.
        Map<String, ModelSchemaDTO> modelSchemaMap = getModelSchemaMap(modelSchema);
        List<ModelTable> modelTables = new ArrayList<>();
        for (ModelSchemaDTO tempModelSchema : modelSchemaMap.values()) {
            ModelTable tempModelTable = getCurrentLevelModelTable(tempModelSchema, includeCollection);
            modelTables.add(tempModelTable);
        }
        return modelTables;
    }

    /**
     * Returns null for a null schema; otherwise it converts only this node, with columns and
     * indexes, and never descends into its children.
     */
    public static ModelTable getCurrentLevelModelTable(ModelSchemaDTO modelSchema, boolean includeCollection){
        if(modelSchema == null) return null;
        ModelTable modelTable = convertToSimpleModelTable(modelSchema, includeCollection);
        return modelTable;
    }

    /**
     * 透過 ModelSchema 取得最上層與其底下的子子孫孫的 ModelTable
     * @param modelSchema
     * @return
     */
    public static List<ModelTable> getModelTables(ModelSchemaDTO modelSchema) {
        List<ModelSchemaDTO> modelSchemas = new ArrayList<>();
        modelSchemas.add(modelSchema);
        List<ModelTable> modelTables = new ArrayList<>();
        List<ModelSchemaDTO> childrenSchemas = modelSchema.getChildren();
        if (!CollectionUtils.isEmpty(childrenSchemas)) {
            List<ModelSchemaDTO> childrenModelSchema = getChildrenModelSchema(childrenSchemas);
            if (!CollectionUtils.isEmpty(childrenModelSchema)) {
                modelSchemas.addAll(childrenModelSchema);
            }
        }
        for (ModelSchemaDTO tempModelSchema : modelSchemas) {
            ModelTable tempModelTable = getCurrentLevelModelTable(tempModelSchema);
            modelTables.add(tempModelTable);
        }
        return modelTables;
    }

    public static ModelTable getCurrentLevelModelTable(ModelSchemaDTO modelSchema){
        if(modelSchema == null) return null;
        ModelTable modelTable = getCurrentLevelModelTable(modelSchema, false);
        return modelTable;
    }

    /**
     * convert modelIndex to modelTable yml's index
     * @param modelIndex
     * @return
     */
    public static TableIndex convertModelIndexToTable(ModelIndexDTO modelIndex) {
        if(modelIndex == null) return null;
        TableIndex tableIndex = new TableIndex();
        tableIndex.setName(modelIndex.getId());
        tableIndex.setMember(modelIndex.getMember());
        if(modelIndex.getType() != null) {
            tableIndex.setType(IndexTypeEnum.getIndexType(modelIndex.getType()));
        }
        return tableIndex;
    }

    /**
     * Builds a single-column UNIQUE index on the field and reuses the field id as the index name,
     * so two such indexes on one table never collide on name.
     */
    public static TableIndex convertModelFieldToTableUniqueIndex(ModelFieldDTO modelField) {
        if(modelField == null) return null;
        List<String> members = new ArrayList<>();
        members.add(modelField.getFieldId());
        TableIndex tableIndex = new TableIndex();
        tableIndex.setName(modelField.getFieldId()); // using columnName as default index name
        tableIndex.setMember(members);
        tableIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
        return tableIndex;
    }

    /**
     * Same single-column UNIQUE index as convertModelFieldToTableUniqueIndex, but built from an
     * existing column description.
     */
    public static TableIndex convertTableColumnToTableUniqueIndex(TableColumn tableColumn) {
        if(tableColumn == null) return null;
        String columnName = tableColumn.getColumnName();
        List<String> members = new ArrayList<>();
        members.add(columnName);
        TableIndex tableIndex = new TableIndex();
        tableIndex.setName(columnName); // using columnName as default index name
        tableIndex.setMember(members);
        tableIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
        log.debug("[ModelSchemaUtil] found column unique index({})", columnName);
        return tableIndex;
    }

    public static TableIndex convertModelIndexToTableIndex(ModelIndexDTO modelIndex) {
        TableIndex tableIndex = convertModelIndexToTable(modelIndex);
        return tableIndex;
    }

    /**
     * Reverses convertModelIndexToTable: the name goes back into id, and the enum type goes back
     * into its character code through getIndexChar.
     */
    public static ModelIndexDTO convertTableIndexToModelIndex(TableIndex tableIndex) {
        if(tableIndex == null) return null;
        ModelIndexDTO modelIndexDTO = new ModelIndexDTO();
        modelIndexDTO.setId(tableIndex.getName());
        modelIndexDTO.setMember(tableIndex.getMember());
        if(tableIndex.getType() != null) {
            modelIndexDTO.setType(tableIndex.getType().getIndexChar());
        }
        return modelIndexDTO;
    }

    /**
     * convert modelField to modelTable yml's column
     * @param modelField
     * @return
     */
    public static TableColumn convertModelFieldToTableColumn(ModelFieldDTO modelField) {
        if(modelField == null) return null;
        ModelFieldRelationTypeEnum relationTypeEnum = ModelFieldRelationTypeEnum.valueOf(modelField.getType());
        switch (relationTypeEnum){
            case COLLECTION:
                log.debug("should ignore: modelField '{}' is {}",modelField.getFieldId(), relationTypeEnum.getValue());
                break;
            default:
                break;
        }
        TableColumn tableColumn = getTableColumns(modelField);
        return tableColumn;
    }

    /**
     * Same conversion as convertModelFieldToTableColumn without the relation-type logging; a null
     * field is not handled here.
     */
    public static TableColumn convertToTableColumn(ModelFieldDTO modelField) {
        TableColumn tableColumn = getTableColumns(modelField);
        return tableColumn;
    }

    /**
     * Maps one field to a column. The enum lookups for the data type and the relation type both
     * need exact constant names, and size and scale must parse as integers or a
     * NumberFormatException is thrown.
     */
    public static TableColumn getTableColumns(ModelFieldDTO modelField) {
        TableColumn tableColumn = new TableColumn();
        tableColumn.setColumnName(modelField.getFieldId());
        tableColumn.setComment(modelField.getFieldName());
        tableColumn.setDataType(DataTypeEnum.valueOf(modelField.getFieldType()));
        // A missing notNull defaults to true, so the column is not nullable unless notNull is
        // explicitly false. Example: notNull null gives nullable false; notNull false gives
        // nullable true.
        tableColumn.setNullable(!(Boolean) Optional.ofNullable(modelField.getNotNull()).orElse(true));
        tableColumn.setDefaultValue(modelField.getDefaultValue());
        tableColumn.setAutoIncrement(modelField.getAutoIncrement());
        tableColumn.setPK(modelField.isPk());
        if(!StringUtils.isEmpty(modelField.getSize())) {
            tableColumn.setSize(new Integer(modelField.getSize()));
        }
        if(!StringUtils.isEmpty(modelField.getScale())) {
            tableColumn.setScale(new Integer(modelField.getScale()));
        }
        tableColumn.setUnique(modelField.getUnique());
        tableColumn.setRelationTypeEnum(ModelFieldRelationTypeEnum.valueOf(modelField.getType()));
        return tableColumn;
    }

    /**
     * The root name comes first, followed by descendant names from the depth-capped flattening;
     * duplicate names are kept.
     */
    public static List<String> getTableNames(ModelSchemaDTO modelSchemaDTO) {
        List<String> tableNames = new ArrayList<>();
        tableNames.add(modelSchemaDTO.getName());

        List<ModelSchemaDTO> childrenSchemas = modelSchemaDTO.getChildren();
        if(CollectionUtils.isNotEmpty(childrenSchemas)) {
            List<ModelSchemaDTO> childrenModelSchema = getChildrenModelSchema(childrenSchemas);
            childrenModelSchema.stream().forEach(cModelSchema -> {
                tableNames.add(cModelSchema.getName());
            });
        }
        return tableNames;
    }

    /**
     * Builds name, comment and columns only, with no indexes and no primary key, and keeps
     * COLLECTION fields. getFields must not be null.
     */
    public static ModelTable convertToSimpleModelTable(ModelSchemaDTO modelSchema) {
        if(modelSchema == null) return null;
        ModelTable modelTable = new ModelTable();
        modelTable.setName(modelSchema.getName());
        modelTable.setComment(modelSchema.getComment());
        List<TableColumn> tableColumns = modelSchema.getFields().stream()
                .map(ModelSchemaKingbaseUtil::convertModelFieldToTableColumn).collect(Collectors.toList());
        modelTable.setColumns(tableColumns);
        return modelTable;
    }

    /**
     * The fuller conversion used by getCurrentLevelModelTable. COLLECTION fields are dropped when
     * includeCollection is false. Indexes come from the schema's own index list, plus a
     * primary-key index when a pk string is set.
     */
    public static ModelTable convertToSimpleModelTable(ModelSchemaDTO modelSchema, boolean includeCollection) {
        if(modelSchema == null) return null;
        ModelTable modelTable = new ModelTable();
        modelTable.setName(modelSchema.getName());
        modelTable.setComment(modelSchema.getComment());
        List<TableColumn> allTableColumns;
        if(BooleanUtils.isTrue(includeCollection)) {
            allTableColumns = modelSchema.getFields().stream()
                    .map(ModelSchemaKingbaseUtil::convertModelFieldToTableColumn).collect(Collectors.toList());
        }else {
            // The filter receives ModelFieldDTOs, so it calls the ModelFieldDTO overload of
            // checkRelatedType before conversion.
            allTableColumns = modelSchema.getFields().stream()
                    .filter(tableColumn -> checkRelatedType(tableColumn))
                    .map(ModelSchemaKingbaseUtil::convertToTableColumn).collect(Collectors.toList());

        }
        modelTable.setColumns(allTableColumns);
        List<TableIndex> tableIndexes = new ArrayList<>();
        List<ModelIndexDTO> modelIndexes = modelSchema.getIndex();
        if(modelIndexes != null && !CollectionUtils.isEmpty(modelIndexes)) {
            tableIndexes = modelIndexes.stream()
                    .map(ModelSchemaKingbaseUtil::convertModelIndexToTable).collect(Collectors.toList());
        }
        String msPk = modelSchema.getPk();
        // The raw pk string is stored on the table, and its comma-separated, trimmed parts become
        // a PRIMARY_KEY index named after the table. Example: table order with pk "id, line_no"
        // gets index order_pkey with members [id, line_no].
        if(StringUtils.isNotBlank(msPk)) {
            modelTable.setPk(msPk);
            List<String> pks = Arrays.stream(msPk.split(",")).map(String::trim).collect(Collectors.toList());
            TableIndex pkTableIndex = new TableIndex();
            pkTableIndex.setName(modelSchema.getName() + "_pkey");
            pkTableIndex.setMember(pks);
            pkTableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
            tableIndexes.add(pkTableIndex);
        }
        modelTable.setIndexes(tableIndexes);
        return modelTable;
    }

    /**
     * Converts only the given schemas, with COLLECTION fields excluded and without their own
     * children, then delegates SQL generation to ModelSqlKingbaseGenerator. An empty or null list
     * returns an empty map without calling the generator.
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getCreateChildTables(List<ModelSchemaDTO> childModelSchemas) throws Exception {
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(childModelSchemas)) return returnValue;

        List<ModelTable> childTables = childModelSchemas.stream().map(childModelSchema -> {
            ModelTable newModelTable = getCurrentLevelModelTable(childModelSchema);
            return newModelTable;
        }).collect(Collectors.toList());
        returnValue = ModelSqlKingbaseGenerator.getCreateChildTablesCommand(null, "code", childTables, null);

        return returnValue;
    }

    /**
     * Validates each node with ModelDataUtil.preCheckSchema, parent before children, and has no
     * depth cap. An exception from any node stops the walk.
     */
    public static void checkModelSchema(ModelSchemaDTO modelSchema, boolean isCreate) {
        //單表檢查
        ModelDataUtil.preCheckSchema(modelSchema);
        //遞歸調用檢查
        List<ModelSchemaDTO> childrenModelSchema = modelSchema.getChildren();
        if(!CollectionUtils.isEmpty(childrenModelSchema)) {
            childrenModelSchema.forEach(childFormSchema -> {
                checkModelSchema(childFormSchema, isCreate);
            });
        }
    }

    /**
     * Returns false only for COLLECTION fields, which are excluded from physical columns. Like the
     * other valueOf lookups, an unknown type name throws.
     */
    public static boolean checkRelatedType(ModelFieldDTO modelField) {
        if(ModelFieldRelationTypeEnum.valueOf(modelField.getType()).equals(ModelFieldRelationTypeEnum.COLLECTION)) {
            return false;
        }
        return true;
    }

    /**
     * Compares the column's stored relation type, so a column with no relation type counts as
     * related and is kept.
     */
    public static boolean checkRelatedType(TableColumn tableColumn) {
        if(tableColumn.getRelationTypeEnum() == ModelFieldRelationTypeEnum.COLLECTION) {
            return false;
        }
        return true;
    }

    /**
     * use compare to get add,drop,modify modelfield as AlterColumn
     * and then return tableColumn's type,length
     * based on current draftModelSchema's definition
     * @param draftModelSchema
     * @param publishedModelSchema
     * @param draftSimpleModelTable
     * @param publishedSimpleModelTable
     * @return
     */
    public static Map<AlterColumnEnum, List<TableColumn>> getAlterColumnsMap(ModelSchemaDTO draftModelSchema,
                                                                             ModelSchemaDTO publishedModelSchema,
                                                                             ModelTable draftSimpleModelTable,
                                                                             ModelTable publishedSimpleModelTable){
        // Returns null, not an empty map, when either schema is missing or has no fields, so
        // callers must check for null before reading the map.
        if(draftModelSchema == null || CollectionUtils.isEmpty(draftModelSchema.getFields())
            || publishedModelSchema == null || CollectionUtils.isEmpty(publishedModelSchema.getFields())) {
            return null;
        }
        Map<AlterColumnEnum, List<TableColumn>> alterTableColumnsMap = null;
        if(log.isDebugEnabled()){
            log.debug("publishing model (comparing fields) -> draftModelSchema = {}, publishedModelSchema = {}",draftModelSchema, publishedModelSchema);
        }
        // Draft and published columns come from the table arguments, not from the schema
        // arguments; the schemas serve only the empty check and the debug log.
        List<TableColumn> draftTableColumns = draftSimpleModelTable.getColumns();
        List<TableColumn> publishTableColumns = publishedSimpleModelTable.getColumns();
        // tables actually in the database, cached in the context
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) ModelDrivenContext.getContext().getExtraMap().get("actualModelTablesFromDB");
        ModelTable actualModelTable = (ModelTable) MapUtils.getObject(dbModelTables, draftSimpleModelTable.getName());
        Assert.notNull(actualModelTable, "master table is not existed in database(get from cache of actualModelTablesFromDB");
        List<TableColumn> actualTableColumns = actualModelTable.getColumns();
        // source: draft-modelTable ; target: actual-modelTable
        List<TableColumn> addColumns = ColumnCompareUtil.getAddColumns(draftTableColumns, actualTableColumns);
        List<TableColumn> modifyColumns = ColumnCompareUtil.getModifyColumns(draftTableColumns, actualTableColumns);
        List<TableColumn> dropColumns = ColumnCompareUtil.getDropColumns(draftTableColumns, actualTableColumns, publishTableColumns);

        // Each of the three keys is always present in the returned map, whatever the comparison
        // lists contain.
        alterTableColumnsMap = new HashMap<>();
        alterTableColumnsMap.put(AlterColumnEnum.DROP_COLUMN, dropColumns);
        alterTableColumnsMap.put(AlterColumnEnum.ADD_COLUMN, addColumns);
        alterTableColumnsMap.put(AlterColumnEnum.MODIFY_COLUMN, modifyColumns);
        return alterTableColumnsMap;
    }

    /**
     * compare draft columns with the actual database columns and add the sql params
     * for columns to add and columns to modify
     * @param pureTableName
     * @param draftModelTable
     * @param actualModelTable
     * @param changedAutoIncrmt
     * @param ddlSqlParams
     * @param dmlSqlParams
     */
    public static void updateColumnsSqlParamsWhenNewPublishWithNoApi(String pureTableName, ModelTable draftModelTable, ModelTable actualModelTable,
                                                                     LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmt,
                                                                     LinkedList<SqlParam> ddlSqlParams, LinkedList<SqlParam> dmlSqlParams){
        // Adds are handled before modifies, so their SqlParams are appended to ddlSqlParams and
        // dmlSqlParams in that order. Drops are not computed on this path. changedAutoIncrmt and
        // both lists are passed to the generator to be added to.
        List<TableColumn> draftTableColumns = draftModelTable.getColumns();
        List<TableColumn> actualTableColumns = actualModelTable.getColumns();
        // source: draft-modelTable ; target: actual-modelTable
        List<TableColumn> org_addColumns = ColumnCompareUtil.getAddColumns(draftTableColumns, actualTableColumns);
        ModelSqlKingbaseGenerator.updateAlterColumnsInfoOnly(pureTableName, AlterColumnEnum.ADD_COLUMN, org_addColumns, changedAutoIncrmt, ddlSqlParams, dmlSqlParams);

        List<TableColumn> org_modifyColumns = ColumnCompareUtil.getModifyColumns(draftTableColumns, actualTableColumns);
        ModelSqlKingbaseGenerator.updateAlterColumnsInfoOnly(pureTableName, AlterColumnEnum.MODIFY_COLUMN, org_modifyColumns, changedAutoIncrmt, ddlSqlParams, dmlSqlParams);
    }

    /**
     * Appends one SqlParam per column, in the column order, to the caller's list. The debug guard
     * avoids building the log arguments when debug is off.
     */
    public static void updateColumnsRdbmsSqlParams(String pureTableName, List<TableColumn> filteredTableColumns, LinkedList<SqlParam> targetDMLSqlParams){
        filteredTableColumns.forEach(tableColumn -> {
            SqlParam insertOrUpdateRdbmsFieldSql = ModelSqlKingbaseGenerator.generateInsertOrUpdateRdbmsFieldSql(pureTableName, tableColumn);
            targetDMLSqlParams.add(insertOrUpdateRdbmsFieldSql);
            if(log.isDebugEnabled()){
                log.debug(">>>>> gen Insert on duplicate key Rdbms Fields SQL: sql = {}, params = {}", insertOrUpdateRdbmsFieldSql.getSql(), insertOrUpdateRdbmsFieldSql.getParams());
            }
        });
    }

    /**
     * Parses with the shared DWGsonProvider Gson; malformed JSON makes Gson throw.
     */
    public static ModelSchemaDTO getModelSchema(String modelSchemaJsonStr) {
        ModelSchemaDTO modelSchema = DWGsonProvider.getGson().fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
        return modelSchema;
    }

    /**
     * Copies four plain columns from the row; parseModelSchema throws IllegalArgumentException
     * when model_schema is empty, so no partly built model is returned in that case.
     */
    public static ModelDTO getModel(DWDataRow dataRow) {

        //*取得必要属性資料
        ModelDTO newModel = new ModelDTO();
        newModel.setTargetTenantId((String)dataRow.get("target_tenant_id"));
        newModel.setCode((String)dataRow.get("code"));
        newModel.setDescription((String)dataRow.get("description"));
        newModel.setAppId((String)dataRow.get("app_id"));

        //* parse modelSchema
        ModelSchemaDTO modelSchemaDTO = parseModelSchema(dataRow);
        newModel.setSchema(modelSchemaDTO);

        return newModel;
    }

    public static ModelSchemaDTO parseModelSchema(DWDataRow dataRow) {

        String code = (String)dataRow.get("code");
        String modelSchemaJsonStr = (String)dataRow.get("model_schema");

        // An empty schema text is rejected here, and the model code is named in the message so the
        // failing record can be found.
        if (StringUtils.isEmpty(modelSchemaJsonStr)) {
            throw new IllegalArgumentException(String.format("模型 %s 紀錄的結構為空",code));
        }
        Gson gson = DWGsonProvider.getGson();
        ModelSchemaDTO modelSchema = gson.fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
        return modelSchema;
    }

    /**
     * Map-based form of parseModelSchema with the same empty check, parsing through
     * getModelSchema.
     */
    @Deprecated
    public static ModelSchemaDTO parseModelSchema(Map modelMap) {

        String code = (String)modelMap.get("code");
        String modelSchemaJsonStr = (String)modelMap.get("model_schema");

        if (StringUtils.isEmpty(modelSchemaJsonStr)) {
            throw new IllegalArgumentException(String.format("模型 %s 紀錄的結構為空",code));
        }
        ModelSchemaDTO modelSchema = getModelSchema(modelSchemaJsonStr);
        return modelSchema;
    }

    /**
     * Unlike the DWDataRow form, this one does not reject an empty model_schema; whatever Gson
     * returns for it is set as the schema.
     */
    @Deprecated
    public static ModelDTO getModel(Map modelMap) {

        //*取得必要属性資料
        ModelDTO newModel = new ModelDTO();
        newModel.setCode((String)modelMap.get("code"));
        newModel.setDescription((String)modelMap.get("description"));
        newModel.setAppId((String)modelMap.get("app_id"));
        newModel.setTargetTenantId((String)modelMap.get("target_tenant_id"));

        //* 解析 modelSchema
        String modelSchemaJsonStr = (String)modelMap.get("model_schema");
        ModelSchemaDTO modelSchema = DWGsonProvider.getGson().fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
        newModel.setSchema(modelSchema);

        return newModel;
    }

    /**
     * Cleans each row in place against its table's schema and returns the same map. Keys that
     * match no fieldId are removed, and an empty string in a DATETIME, TIMESTAMP or DATE field (in
     * any case) becomes null. Every table name in paramDatas must name a schema in the tree;
     * otherwise get returns null and getFields throws. Example: row {id:1, due:"", junk:"x"},
     * where due is a DATE field, becomes {id:1, due:null}.
     */
    public static Map<String, List<Map<String, Object>>> validateDatas(Map<String, List<Map<String, Object>>> paramDatas, ModelSchemaDTO masterModelSchema) {
        Map<String, ModelSchemaDTO> modelSchemaMap = getModelSchemaMap(masterModelSchema);
        paramDatas.forEach((tableName, modelSchema) -> {
            if (modelSchema != null ) {
                modelSchema.forEach(
                        data -> {
                            Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Object> next = iterator.next();
                                String field = next.getKey();
                                Object value = next.getValue();
                                // Each key triggers a linear scan of the table's fields, so the
                                // cost grows with row width times field count.
                                ModelFieldDTO modelFieldDTO = modelSchemaMap.get(tableName).getFields().stream().
                                        filter(modelSchemaField -> modelSchemaField.getFieldId().equals(field)).findFirst().orElse(null);
                                if(modelFieldDTO!=null && !StringUtils.isEmpty(modelFieldDTO.getFieldType()))
                                {
                                    if((modelFieldDTO.getFieldType().toUpperCase().equals("DATETIME")
                                            || modelFieldDTO.getFieldType().toUpperCase().equals("TIMESTAMP")
                                            || modelFieldDTO.getFieldType().toUpperCase().equals("DATE"))) {
                                        // put on a key that already exists only replaces its value
                                        // and is not a structural change, so the entry iterator
                                        // stays valid.
                                        data.put(field,"".equals(value) ? null : value);
                                    }
                                }
                                if(modelFieldDTO == null)
                                {
                                    // Removal goes through the iterator; removing from data
                                    // directly while iterating would throw
                                    // ConcurrentModificationException.
                                    iterator.remove();
                                }
                            }
                        }
                );
            }
        });

        return paramDatas;
    }

    /**
     * Single-row form of validateDatas that also serializes JSON fields; the row is changed in
     * place, and unknown keys are removed through the iterator.
     */
    public static void dealSpecialTypeDatas(Map<String, Object> rowData, ModelSchemaDTO modelSchema) {

        Iterator<Map.Entry<String, Object>> iterator = rowData.entrySet().iterator();
        Gson gson = DWGsonProvider.getGson();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String field = next.getKey();
            Object value = next.getValue();
            ModelFieldDTO modelFieldDTO = modelSchema.getFields().stream().
                    filter(modelSchemaField -> modelSchemaField.getFieldId().equals(field)).findFirst().orElse(null);
            if(modelFieldDTO!=null && !StringUtils.isEmpty(modelFieldDTO.getFieldType()))
            {
                if((modelFieldDTO.getFieldType().toUpperCase().equals("DATETIME")
                        || modelFieldDTO.getFieldType().toUpperCase().equals("TIMESTAMP")
                        || modelFieldDTO.getFieldType().toUpperCase().equals("DATE"))) {
                    rowData.put(field,"".equals(value) ? null : value);
                }
            }
            // A JSON field's value is replaced by its Gson text: a Map {a:1} becomes {"a":1}, a
            // String x becomes "x" with quotes, and null becomes the text null. The current value
            // is read again from rowData, so the date step above has already run.
            if(modelFieldDTO != null && "JSON".equalsIgnoreCase(modelFieldDTO.getFieldType()))
            {
                rowData.put(field,gson.toJson(rowData.get(field)));
            }
            if(modelFieldDTO == null)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Uncapped recursive walk, unlike getChildrenModelSchema. The root is put first and each
     * subtree is merged after it, so a descendant with the same name as an ancestor replaces that
     * ancestor's entry.
     */
    public static Map<String, ModelSchemaDTO> getModelSchemaMap(ModelSchemaDTO masterModelSchema) {
        //取得model 每個實體的結構
        Map<String, ModelSchemaDTO> result = new HashMap<>();
        result.put(masterModelSchema.getName(), masterModelSchema);
        List<ModelSchemaDTO> childrenModelSchemas = masterModelSchema.getChildren();
        if (!CollectionUtils.isEmpty(childrenModelSchemas)) {
            childrenModelSchemas.forEach(childrenModelSchema -> {
                result.putAll(getModelSchemaMap(childrenModelSchema));
            });
        }
        return result;
    }

    /**
     * Keys tables by name; a later table with the same name replaces an earlier one, and a null or
     * empty list gives an empty map.
     */
    public static Map<String, ModelTable> getModelTableMap(List<ModelTable> modelTables) {
        Map<String, ModelTable> returnValue = new HashMap<>();
        if (!CollectionUtils.isEmpty(modelTables)) {
            modelTables.forEach(
                    modelTable -> returnValue.put(modelTable.getName(), modelTable)
            );
        }
        return returnValue;
    }

    /**
     * Keeps column order; filtering with the Field::isPK method reference works because
     * TableColumn is used as a Field here.
     */
    public static List<String> getPrimaryKeys(List<TableColumn> customColumns) {
        List<String> pks = customColumns.stream().filter(Field::isPK)
                .map(customColumn -> customColumn.getColumnName())
                .collect(Collectors.toList());
        return pks;
    }

    /**
     * Instance getter over the static field, so every instance returns the same reference.
     */
    public ModelTableHelperExpress getModelTableHelperExpress() {
        return modelTableHelperExpress;
    }

    public void setModelTableHelperExpress(ModelTableHelperExpress modelTableHelperExpress) {
        ModelSchemaKingbaseUtil.modelTableHelperExpress = modelTableHelperExpress;
    }

}
