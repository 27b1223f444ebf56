/*
 * Builds the DDL and DML statements that bring a published model table, and its nested child
 * tables, in line with a draft model schema. filterAlterTableCommand compares one level's draft
 * schema with its published schema and with the actual table stored in ModelDrivenContext. It
 * gathers partial ALTER clauses for columns and indexes, which getCombinedSqls joins into one
 * ALTER TABLE statement, and adds DML for the table comment and field metadata.
 * compareAndGetChildrenAlterData decides for each child table whether to create, drop or alter it,
 * and getRecursiveAlterChildTableCommand repeats that down to the third level. Results are maps
 * keyed by table name, each holding "ddl" and "dml" lists, and the context must already hold the
 * actual tables before any alter call.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods, so callers use the class without creating an instance.
 */
public final class ModelTableSqlKingbaseGenerator {
    private final static Logger log = LoggerFactory.getLogger(ModelTableSqlKingbaseGenerator.class);

    /**
     * Prefix of the form "[ModelTableSqlKingbaseGenerator]" that is put in front of some debug log
     * lines.
     */
    private static final String _CLASSTAG = "[" + ModelTableSqlKingbaseGenerator.class.getSimpleName() + "]";

    /**
     * 處理 alterTable command
     * Kingbase8 適配
     * @param draftModelSchema
     * @param publishedModelSchema
     * @return [tableName, {ddl:ddlSqls, dml:dmlSqls}]
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> filterAlterTableCommand(
            ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema) throws Exception{

        // Both schemas are checked before any context lookup or cache write, so a failed check
        // throws before any state changes.
        ModelSchemaUtil.checkModelSchema(draftModelSchema, false);
        ModelSchemaUtil.checkModelSchema(publishedModelSchema, false);
        String masterTableName = draftModelSchema.getName();
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
        log.debug("=============== filterAlterTableCommand ====== {} =========", masterTableName);
        // The child names are only logged here; child tables are handled by the child and
        // recursive methods below.
        List<String> childrenTableNames = ModelDataUtil.getChildrenName(draftModelSchema);
        log.debug("alterTable starting....parent(current) TableName({}) childrenTableNames({}) ", masterTableName, childrenTableNames);
        // Wrapped in an AtomicReference because the forEach lambdas below cannot reassign a local
        // variable but can call set on it.
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

        // --- 不支援 rename ---
        if (!Objects.equals(draftModelSchema.getName(), publishedModelSchema.getName())){
            throw new DWBusinessException("published_notsupport_tablename_rename");
        }
        // A LinkedHashMap, so "ddl" is iterated before "dml" in the returned entry.
        LinkedHashMap<String, List<SqlParam>> alterMap = new LinkedHashMap<>();
        LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
        LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();
        // Holds clause fragments rather than full statements; they are joined into a single ALTER
        // TABLE by getCombinedSqls.
        LinkedList<String> ddlTablePartialSqlParams = new LinkedList<>();

        // 1. 從 context 取得實際的 modelTables
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) ModelDrivenContext.getContext()
                .getExtraMap().get("actualModelTablesFromDB");
        //2. 获取到所有 Table Index & Column Index
        Map<String, Object> actualRemainTableIndexeMap = new HashMap<>();
        List<ModelIndexDTO> actualTableIndexes = new ArrayList<>();
        ModelTable actualModelTable = null;
        // The context map must be present, or this call throws a NullPointerException. If the
        // table is not in the database yet, actualModelTable stays null and both index collections
        // stay empty.
        if(dbModelTables.containsKey(masterTableName)){
            actualModelTable = dbModelTables.get(masterTableName);
            // Maps each actual index id to its TableIndex and includes the column-level unique
            // indexes.
            actualRemainTableIndexeMap = ModelIndexUtil.getAllTableIndexes(actualModelTable);
            List<ModelIndexDTO> actualColumnUniqueIndexes = ModelIndexUtil.getColumnUniqueIndexes(actualModelTable);
            // Ids of the column-level unique indexes, used below to split them from the
            // table-level ones.
            List<String> actColumnUnqIdxName = actualColumnUniqueIndexes.stream().map(actColumnUnqIdx -> actColumnUnqIdx.getId()).collect(Collectors.toList());

            for (Map.Entry<String, Object> actualUnqIdx : actualRemainTableIndexeMap.entrySet()) {
                if(!actColumnUnqIdxName.contains(actualUnqIdx.getKey())){
                    // Keeps only table-level indexes. For example, if the map holds ids a and b
                    // and b is a column unique index, only a is converted and added.
                    actualTableIndexes.add(ModelSchemaUtil.convertTableIndexToModelIndex((TableIndex)actualUnqIdx.getValue()));
                }
            }
        }

        //3. 結果放回 published table cache
        ModelTable masterDraftSimpleModelTable = ModelSchemaKingbaseUtil.getCurrentLevelModelTable(draftModelSchema);
        ModelTable masterPublishedSimpleModelTable = ModelSchemaKingbaseUtil.getCurrentLevelModelTable(publishedModelSchema);

        Map<String, ModelTableSchemaCache> publishedTableCache =
                ModelDrivenContext.getContext().getPublishedTableCache();
        // A new cache entry replaces any earlier entry for the same table name. It stores the full
        // actual index map, which is empty when the table is not in the database.
        ModelTableSchemaCache publishedTableSchemaCache = new ModelTableSchemaCache();
        publishedTableSchemaCache.setPublishedRemainIndexes(actualRemainTableIndexeMap);
        publishedTableSchemaCache.setTableName(masterTableName);
        publishedTableCache.put(masterTableName, publishedTableSchemaCache);

        // --- comment table， 有異動才撈 sql ---
        if (!Objects.equals(masterDraftSimpleModelTable.getComment(), actualModelTable == null ? null : actualModelTable.getComment())) {
            SqlParam alterRdbmsSqlParam = ModelSqlKingbaseGenerator.generateUpdateRdbmsTableSql(masterDraftSimpleModelTable);
            alterDMLSqlParam.add(alterRdbmsSqlParam);
            alterStatus.set(PublishStatusEnum.CHANGED);
        }
        //比較後，來計算操作的 index 列表。
        Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = ModelSqlKingbaseGenerator.getAlterIndexesMapWithActualModelTable(masterDraftSimpleModelTable, masterPublishedSimpleModelTable, actualModelTable);

        // --- column ---
        LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = new LinkedHashMap<>(); //Key:CommandEnum, Value: TableColumn

        // Column changes are grouped by kind of change. An empty result or an empty group adds
        // nothing below.
        Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap = ModelSchemaUtil.getAlterColumnsMap(draftModelSchema,publishedModelSchema,masterDraftSimpleModelTable, masterPublishedSimpleModelTable);

        if(MapUtils.isNotEmpty(alterColumnsMap)) {
            alterColumnsMap.forEach((alterColumnEnum, tableColumns) -> {
                if(!CollectionUtils.isEmpty(tableColumns)){
                    // Besides returning clause fragments, this call is given the DML list and the
                    // auto-increment map, so it can add statements and entries to them directly.
                    List<String> dirtyColumnPartialSqls = ModelTablePartialSqlKingbaseGenerator.updateAlterColumnsInfoOnly(publishedModelSchema.getName(),alterColumnEnum,tableColumns,changedAutoIncrmtMap , alterDMLSqlParam);
                    ddlTablePartialSqlParams.addAll(dirtyColumnPartialSqls);
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            });
        }

        // --- index ---
        if (MapUtils.isNotEmpty(alterIndexesMap)) {
            // Index fragments are added after all column fragments, so in the combined statement
            // column clauses come before index clauses.
            alterIndexesMap.forEach((alterIndexEnum, tableColumns) -> {
                if(!CollectionUtils.isEmpty(tableColumns)){
                    List<String> dirtyIndexPartialSqls = ModelTablePartialSqlKingbaseGenerator.getAlterIndexesInfo(publishedModelSchema.getName(),alterIndexEnum,tableColumns);
                    ddlTablePartialSqlParams.addAll(dirtyIndexPartialSqls);
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            });
        }

        //有異動則加入ddl處理
        List<SqlParam> alterTableDDL = getCombinedSqls(masterTableName, ddlTablePartialSqlParams);
        alterDDLSqlParam.addAll(alterTableDDL);


        // --- DML rdbms_field ---
        // 1. rdbms_field 用 Insert or update
        List<SqlParam> insertOrUpdateRdbmsFieldsParam = ModelSqlKingbaseGenerator.generateInsertOrUpdateRdbmsFieldSql(masterDraftSimpleModelTable);
        alterDMLSqlParam.addAll(insertOrUpdateRdbmsFieldsParam);

        // 2. 判斷不是空的才加入
        if (!CollectionUtils.isEmpty(alterDMLSqlParam) || !CollectionUtils.isEmpty(alterDDLSqlParam)) {
            alterMap.put("ddl", alterDDLSqlParam);
            alterMap.put("dml", alterDMLSqlParam);
            // Keyed by the published name, which equals the draft name because of the rename check
            // above.
            returnValue.put(publishedModelSchema.getName(), alterMap);//[tableName, {ddl:ddlSqls, dml:dmlSqls}]
        }

        return returnValue;//[tableName, {ddl:ddlSqls, dml:dmlSqls}]
    }

    /**
     *  `父階是 create table`,  `子階是 alter table` 的差異
     * @param draftChildrenSchemas childModelSchame ListFrom JSON
     * @param publishedChildrenSchemas childModelSchame ListFrom JSON
     * @return [tableName, {ddl:ddlSqls, dml:dmlSqls}]
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> compareAndGetChildrenAlterData(List<ModelSchemaDTO> draftChildrenSchemas
                                                         , List<ModelSchemaDTO> publishedChildrenSchemas) throws Exception {
        // An empty map is returned when both lists are null or empty.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();

        // 边缘情况 can be return
        if(CollectionUtils.isEmpty(draftChildrenSchemas) && CollectionUtils.isEmpty(publishedChildrenSchemas)){
            return returnValue;
        }
        LinkedHashMap<String, Object> tempDDLDML = new LinkedHashMap<>();
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        // --- 準備 DML / DDL 容器 ---
        List<SqlParam> dmlSqlParams = new ArrayList<>();//add or update
        List<SqlParam> ddlSqlParams = new ArrayList<>();//add or delete

        //定义 DML DDL key
        tempDDLDML.put("dml", dmlSqlParams);
        tempDDLDML.put("ddl", ddlSqlParams);

        // Each emptiness test treats null the same as an empty list.
        boolean draftChildrenEmpty = CollectionUtils.isEmpty(draftChildrenSchemas);
        boolean publishedChildrenEmpty = CollectionUtils.isEmpty(publishedChildrenSchemas);

        // --- 檢查子階的 (tableName)，哪些是 (新增表格) or (刪除表格) ---
        // 1. 如果差異只有剩下刪除表時
        if(draftChildrenEmpty && !publishedChildrenEmpty ){
            //取得已發佈的 子层 table bean
            List<ModelTable> dropChildTableNames = publishedChildrenSchemas
                        .stream()
                        .map(modelSchemaDTO -> ModelSchemaUtil.convertToSimpleModelTable(modelSchemaDTO))
                        .collect(Collectors.toList());
            // Every published child is dropped, because the draft has no children left.
            Map<String, LinkedHashMap<String, List<SqlParam>>> dropChildTableCommandData = ModelSqlKingbaseGenerator.getDropChildTables( dropChildTableNames);
            returnValue.putAll(dropChildTableCommandData);
            alterStatus.set(PublishStatusEnum.CHANGED);
        }
        // 2. 如果差異只有剩下新增表時
        if(!draftChildrenEmpty  && publishedChildrenEmpty ){
            //取得目前用戶設計的 子层 table bean
            Map<String, LinkedHashMap<String, List<SqlParam>>> createChildrenTableCommandData = ModelSchemaUtil.getCreateChildTables(draftChildrenSchemas);
            // Created child tables are added only when the create step returned something.
            if (MapUtils.isNotEmpty(createChildrenTableCommandData)){
                returnValue.putAll(createChildrenTableCommandData);
                alterStatus.set(PublishStatusEnum.CHANGED);
            }
        }
        // 3. 兩層都存在，但是比較新舊刪除跟新增的子集合
        if(!draftChildrenEmpty && !publishedChildrenEmpty){
            // draft 减去 published 找出新增表單為 table add
            List<ModelSchemaDTO> newChildren = draftChildrenSchemas.stream()
                    .filter(draftChildModelSchema -> publishedChildrenSchemas.stream()
                            .noneMatch(publishedChildModelSchema -> Objects.equals(draftChildModelSchema.getName(),
                                    publishedChildModelSchema.getName())))
                    .collect(Collectors.toList());

            if (CollectionUtils.isNotEmpty(newChildren)) {
                Map<String, LinkedHashMap<String, List<SqlParam>>> createChildrenTableCommandData = ModelSchemaUtil.getCreateChildTables(newChildren);
                returnValue.putAll(createChildrenTableCommandData);
                alterStatus.set(PublishStatusEnum.CHANGED);
            }

            // published 减去 draft 找出删除表单为 table drop
            List<ModelSchemaDTO> dropChildren = publishedChildrenSchemas.stream()
                    .filter(draftChildFModelSchema -> draftChildrenSchemas.stream()
                            .noneMatch(publishedChildFormSchema -> Objects.equals(draftChildFModelSchema.getName(),
                                    publishedChildFormSchema.getName())))
                    .collect(Collectors.toList());

            if (CollectionUtils.isNotEmpty(dropChildren)) {
                List<ModelTable> dropChildTableNames = dropChildren.stream()
                        .map(modelSchemaDTO -> ModelSchemaUtil.convertToSimpleModelTable(modelSchemaDTO))
                        .collect(Collectors.toList());
                // Dropped children are converted to simple model tables before their drop
                // statements are built.
                Map<String, LinkedHashMap<String, List<SqlParam>>> dropChildrenTableCommandData = ModelSqlKingbaseGenerator.getDropChildTables(dropChildTableNames);
                returnValue.putAll(dropChildrenTableCommandData);
                alterStatus.set(PublishStatusEnum.CHANGED);
            }
        }

        // --- 和現有的子表比對 ---
        // 比對每一個 draft childModelSchema 與其對應的 publishedChildFormSchema，如有異動產生 alter 指令。
        draftChildrenSchemas.forEach(draftChildModelSchema ->
                publishedChildrenSchemas.stream()
                        .filter(publishedChildFormSchema -> Objects.equals(draftChildModelSchema.getName(),
                                publishedChildFormSchema.getName()))
                        .findFirst()
                        .ifPresent(publishedChildFormSchema -> {
                            // ---比較 draft published 兩階層子表的差異---
                            try {
                                // Compares the pair with the same steps used for a top-level
                                // table, including the context lookup and the cache write.
                                Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData = filterAlterTableCommand(draftChildModelSchema, publishedChildFormSchema);
                                returnValue.putAll(childrenAlterData);
                            } catch (Exception e) {
                                String i18nMesg =  DWApplicationMessageResourceBundleUtils.getString("published_alter_table_detail_failed");
                                log.error(i18nMesg + " -> draftChildModelSchema = {}, publishedChildModelSchema = {}",
                                        draftChildModelSchema, publishedChildFormSchema, e);
                                // The lambda cannot throw the checked exception, so it is wrapped
                                // in a RuntimeException with the localized message and the
                                // original cause.
                                throw new RuntimeException(i18nMesg, e);
                            }
                        })
        );
        return returnValue;
    }




    /**
     * 取得包含下階層的資料結構
     *  在针对当前的 ModelTable 处理子阶层的 ModelTable 的差异
     * @param tableName current masterTableName
     * @param draftChildrenSchemas
     * @param publishedChildrenSchemas
     * @return [ topTableName, alterSqlParams]
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getChildrenFullLevelAlterTableCommands(String tableName, List<ModelSchemaDTO> draftChildrenSchemas, List<ModelSchemaDTO> publishedChildrenSchemas) throws Exception {
        // Direct children of the top table count as level 1.
        int level = 1;
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = getRecursiveAlterChildTableCommand(tableName, draftChildrenSchemas, publishedChildrenSchemas, level);

        return returnValue;
    }

    /**
     * 遞迴處理子階層的 alter 指令，最多處理到第 3 層
     *
     * @param tableName                current masterTableName
     * @param draftChildrenSchemas
     * @param publishedChildrenSchemas
     * @param level
     * @return [tableName, {ddl:ddlSqls, dml:dmlSqls}]
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getRecursiveAlterChildTableCommand(String tableName, List<ModelSchemaDTO> draftChildrenSchemas, List<ModelSchemaDTO> publishedChildrenSchemas, int level) throws Exception{
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();

        // Both child lists must be non-null: draftChildrenSchemas is sized here, and
        // publishedChildrenSchemas is streamed below.
        log.debug("process level({}), draftChildren size({})", level, draftChildrenSchemas.size());

        // Levels 1 to 3 are processed, and level 4 returns an empty map. For example, children of
        // the top table are level 1, their children are level 2, and the next are level 3;
        // anything deeper produces no commands.
        if(level <= 3) {
            log.debug(_CLASSTAG + "process childModelSchema({})", tableName);

            // return [tableName, {ddl:ddlSqls, dml:dmlSqls}]
            Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData = compareAndGetChildrenAlterData( draftChildrenSchemas, publishedChildrenSchemas);
            // Adds create, drop and alter commands for the children at this level before
            // descending.
            returnValue.putAll(childrenAlterData);

            //用迴圈，遞回再呼叫。
            for(ModelSchemaDTO subDraftChildSchema : draftChildrenSchemas) {
                String draftChildSchemaName = subDraftChildSchema.getName();
                log.debug("process sub Model Schema of childModelSchema({})", draftChildSchemaName);

                // Compares by name with equals, so each published child needs a non-null name.
                // Only the first match is used below.
                List<ModelSchemaDTO> matchPublishSchemas = publishedChildrenSchemas.stream().filter(modelSchemaDTO -> modelSchemaDTO.getName().equals(draftChildSchemaName)).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(matchPublishSchemas)) {
                    // Descends into the matched pair's own children, one level deeper.
                    Map<String, LinkedHashMap<String, List<SqlParam>>> modelSchemaDTOList = getRecursiveAlterChildTableCommand(draftChildSchemaName, subDraftChildSchema.getChildren(), matchPublishSchemas.get(0).getChildren(), level + 1);
                    returnValue.putAll(modelSchemaDTOList);
                } else {
                    // 先都當新的來走
                    Map<String, LinkedHashMap<String, List<SqlParam>>> modelSchemaDTOList = getRecursiveAlterChildTableCommand(tableName, subDraftChildSchema.getChildren(), new ArrayList<>(), level + 1);
                    returnValue.putAll(modelSchemaDTOList);
                }

            }
        }
        return returnValue;
    }


    /**
     * The statement reaches the caller only through the sqlParams list passed in. The returned map
     * holds success true and an empty LinkedHashMap under "sqlParams".
     */
    public static Map<String, Object> getAlterCommentInfoWithCollation(String tableName, String tableComment, LinkedList<SqlParam> sqlParams){
        LinkedHashMap<String, Object> alertTableMap = new LinkedHashMap<>();
        // The collation is fixed to utf8mb4_bin here.
        SqlParam alterTableSqlParam = generateAlterTableSqlWithCollation(tableName, tableComment, "utf8mb4_bin");
        sqlParams.add(alterTableSqlParam);

        if(log.isDebugEnabled()) {
            log.debug(">>>>> gen Alter Table Params: tableName = {}, tableComment = {}", tableName, tableComment);
            log.debug(">>>>> gen Alter Table SQL: {}", alterTableSqlParam);
        }

        Map<String, Object> returnValue = new HashMap<>();
        returnValue.put("success", true);
        returnValue.put("sqlParams", alertTableMap);
        return returnValue;
    }

    /** 創建 modify Table comment Sql SqlParam
     *
     * @param tableName
     * @param tableComment
     * @param collation
     * @return
     */
    public static SqlParam generateAlterTableSqlWithCollation(String tableName, String tableComment, String collation){
        // Single quotes in the comment are doubled, and a null comment is formatted as the text
        // null. For example, table orders, comment it's and collation x give ALTER TABLE `orders`
        // COMMENT 'it''s', COLLATE 'x' .
        String modifyTableCommentSql = String.format("ALTER TABLE `%s` %s '%s', COLLATE '%s' ",
                tableName,
                "COMMENT",
                tableComment == null ? null : tableComment.replace("'", "''"),
                collation);

        // All values are written into the SQL text, so the statement gets an empty bind array.
        return new SqlParam(modifyTableCommentSql, new Object[0]);
    }

    /**
     * 創建 ALTER TABLE COLLATE SQL
     * @param tableName
     * @param collation
     * @return
     */
    public static SqlParam generateAlterTableCollationSql(String tableName, String collation){
        // For example, table orders with collation x gives ALTER TABLE `orders` COLLATE 'x' , with
        // no bind values.
        String modifyTableCommentSql = String.format("ALTER TABLE `%s` COLLATE '%s' ",
                tableName,
                collation);
        return new SqlParam(modifyTableCommentSql, new Object[0]);
    }

    public static SqlParam generateAlterTableCollationSql(String tableName){
        // Same statement as the two-argument overload, with the collation fixed to utf8mb4_bin.
        SqlParam alterTableSqlParam = generateAlterTableCollationSql(tableName, "utf8mb4_bin");
        return alterTableSqlParam;
    }

    /**
     @param tableName
     @param draftModelTable
     @param actualModelTable
     @return
     */
    public static LinkedList getAlterTableUniqueIndex(String tableName, ModelTable draftModelTable, ModelTable actualModelTable){
        // Raw list that collects the SqlParam statements built below.
        LinkedList returnValue = new LinkedList();

        // Draft table indexes and draft column unique indexes are merged into one list, so both
        // kinds are compared by id together.
        List<TableIndex> draftTableIndexes = draftModelTable.getIndexes();
        List<ModelIndexDTO> draftModelIndexes = ModelIndexUtil.covertModelIndex(draftTableIndexes);
        List<ModelIndexDTO> draftColumnUniqueIndexes = ModelIndexUtil.getColumnUniqueIndexes(draftModelTable);
        // 把 column unique index 加到Table unique index 去比较
        draftModelIndexes.addAll(draftColumnUniqueIndexes);

        List<String> draftModelIndexesNames= ModelIndexUtil.getIndexNames(draftModelIndexes);

        // actualModelTable must be non-null, because its indexes are read directly.
        List<TableIndex> existedModelTableIndexes = actualModelTable.getIndexes();
        List<ModelIndexDTO> publishedTableIndexes = ModelIndexUtil.covertModelIndex(existedModelTableIndexes);
        List<ModelIndexDTO> publishedUniqueIndexes = ModelIndexUtil.getColumnUniqueIndexes(actualModelTable);
        // 把 column unique index 加到Table unique index 去比较
        publishedTableIndexes.addAll(publishedUniqueIndexes);

        // --- 如果([資料庫]已存在索引) 和([草稿]重複) ---
        // 1.得到已存在 index id xxx_un_index_yy、xxx_un_index_aa_bb
        for(ModelIndexDTO publishedModelIndex : publishedTableIndexes){

            String existedUniqueIndexId = publishedModelIndex.getId(); //已存在 index名字
            // Only indexes whose id exists in both draft and actual are checked. An id that exists
            // on only one side produces nothing here.
            if(draftModelIndexesNames.contains(existedUniqueIndexId)){
                ModelIndexDTO draftMatchModelIndex = draftModelIndexes.stream()
                        .filter(draftModelIndex -> draftModelIndex.getId().equals(existedUniqueIndexId))
                        .findFirst().get();

                List<String> draftIndexMember = draftMatchModelIndex.getMember();
                List<String> existedIndexMember = publishedModelIndex.getMember();

                log.info(" tableName =({}), unique index({}) >>> draftMember = {}, existedMember = {}",
                        tableName,
                        existedUniqueIndexId,
                        draftIndexMember,
                        existedIndexMember);

                // 成员不同
                if(!CollectionUtils.isEqualCollection(draftIndexMember, existedIndexMember)){
                    //再创建
                    LinkedList<SqlParam> uniqueIndexSqlParams = ModelSqlKingbaseGenerator.genAlterTableUniqueIndex(actualModelTable, new ArrayList<>(), publishedModelIndex);
                    returnValue.addAll(uniqueIndexSqlParams);
                    log.info("alterDDLSqlParam add ddl sql:{}", uniqueIndexSqlParams);
                }
            }
        }
        return returnValue;
    }


    /**
     * 組合局部ddl sqlParamList
     * @param tableName
     * @param ddlTablePartialSqlParams
     * @return
     */
    public static List<SqlParam> getCombinedSqls(String tableName, List<String> ddlTablePartialSqlParams){
        List<SqlParam> returnValue = new ArrayList<>();

        // A null or empty fragment list returns an empty list and builds no statement.
        if(CollectionUtils.isNotEmpty(ddlTablePartialSqlParams)) {
            String columnAlter = StringUtil.join(ddlTablePartialSqlParams, ",");
            // For example, table t with fragments ADD x and DROP y gives ALTER TABLE `t` ADD
            // x,DROP y, joined with a comma and no space.
            String alterTableSql = "ALTER TABLE `" + tableName + "` " + columnAlter;

            log.debug(_CLASSTAG +" >>> gen ALTER TABLE SQL: {}", alterTableSql);
            SqlParam combinedDDLSqlParam =  new SqlParam(alterTableSql, new Object[]{});
            returnValue.add(combinedDDLSqlParam);
        } else {
            log.debug(_CLASSTAG +" >>> gen nothing cause partial sql is empty");
        }
        return returnValue;
    }


    /**
     * Builds one COMMENT ON COLUMN statement per column, in list order, so an empty column list
     * returns an empty list.
     */
    public static List<SqlParam> generateCommentSqlsForKingbase8(String tableName, List<TableColumn> tableColumns) {
        List<SqlParam> returnValue = new ArrayList<>();
        for (TableColumn tableColumn : tableColumns) {
            String comment = tableColumn.getComment();
            // Table and column names are inserted as given. A null comment becomes '' and quotes
            // are doubled, so table t, column c and comment a'b give COMMENT ON  COLUMN t.c  IS
            // 'a''b' . The bind array is passed as null.
            returnValue.add(new SqlParam(String.format("COMMENT ON  COLUMN %s.%s  IS \'%s\' ", tableName, tableColumn.getColumnName(),
                    comment == null ? "" : comment.replace("'", "''")), null));
        }
        return returnValue;
    }

}
