/*
 * Builds the DDL and DML statements needed to publish a model, keyed by table name, each value
 * being a map whose "ddl" and "dml" keys hold ordered SqlParam lists. A master table goes through
 * filterAlterTableCommand, which compares draft, published and actual database metadata and
 * chooses ALTER or CREATE. Child tables go through getChildrenFullLevelAlterTableCommands, which
 * recurses level by level and, per level, sorts children into dropped, new and matching sets
 * before generating SQL for each. All paths read the draft, published and actual table maps from
 * the ModelDrivenContext extra map, so those entries must be filled before any call. The child
 * comparison also updates the actual-table map as it drops or creates tables, so later calls in
 * the same context see the new state.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.model.TableSqlParamDTO;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模型信息轉換sql的相關util
 */
public final class ModelTableSqlGenerator {

    private static final Logger log = LoggerFactory.getLogger(ModelTableSqlGenerator.class);

    /**
     * Prefix such as "[ModelTableSqlGenerator]" put in front of the log lines below so they can be
     * traced to this class.
     */
    private static final String CLASS_LOG_TAG = "[" + ModelTableSqlGenerator.class.getSimpleName() + "]";

    /**
     * Throwing here blocks instantiation even through reflection; every member is static.
     */
    private ModelTableSqlGenerator() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 比較內存中的DraftModelSchema和PublishedModelSchema，獲取差異結果 <br>
     *
     * @return 產生修改表相關的sql
     * @throws DWBusinessException
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> filterAlterTableCommand() throws DWBusinessException {
        // Convenience form that takes both schemas from the current context and delegates to the
        // two-argument overload, so the context must already hold a draft and a published model.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        ModelSchemaDTO draftModelSchema = modelDrivenContext.getDraftModel().getSchema();
        ModelSchemaDTO publishedModelSchema = modelDrivenContext.getPublishedModel().getSchema();
        return filterAlterTableCommand(draftModelSchema, publishedModelSchema);
    }

    /**
     * <pre>
     *     1. 比較PublishedModelSchema & DraftModelSchema的表名，不可變更
     *     2. 利用table name取得DraftModelTable/PublishedModelTable, 並且搭配當前DB來判定是要新增或修改
     * </pre>
     *
     * @param draftModelSchema
     * @param publishedModelSchema
     * @return
     * @throws DWBusinessException
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> filterAlterTableCommand(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema)
            throws DWBusinessException {

        // Both schemas are validated before any name is read, so a malformed schema fails here
        // rather than in the name comparison or the map lookups below.
        ModelSchemaUtil.checkModelSchema(draftModelSchema, false);
        ModelSchemaUtil.checkModelSchema(publishedModelSchema, false);

        String masterTableName = draftModelSchema.getName();

        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
        log.debug("=============== filterAlterTableCommand ====== {} =========", masterTableName);
        log.debug("{}[filterAlterTableCommand] alterTable starting....parent(current) TableName({})", CLASS_LOG_TAG, masterTableName);
        // The master table name cannot change between publishes; Objects.equals is used, so two
        // null names count as equal and pass this check.
        if (!Objects.equals(draftModelSchema.getName(), publishedModelSchema.getName())) {
            throw new DWBusinessException(String.format(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.CannotChangeMasterModelName")));
        }

        // LinkedHashMap keeps insertion order, so the "ddl" list put first below is iterated
        // before the "dml" list by whoever executes the result.
        LinkedHashMap<String, List<SqlParam>> alterMap = new LinkedHashMap<>();
        LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
        LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        // These maps come untyped from the context extra map; if "actualModelTablesFromDB" was
        // never stored, the containsKey call below fails with a NullPointerException.
        @SuppressWarnings("unchecked")
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("actualModelTablesFromDB");
        @SuppressWarnings("unchecked")
        Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("draftModelTables");

        ModelTable draftModelTable = draftModelTableMap.get(masterTableName);
        // 判斷執行新增 or 修改
        if (dbModelTables.containsKey(masterTableName)) {
            ModelTable actualModelTable = dbModelTables.get(masterTableName);
            @SuppressWarnings("unchecked")
            Map<String, ModelTable> publishedModelTableMap = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("publishedModelTables");
            ModelTable publishedModelTable = publishedModelTableMap.get(masterTableName);
            TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getAlterTable(draftModelTable, publishedModelTable, actualModelTable);

            alterDMLSqlParam.addAll(tableSqlParamDTO.getDmlSqlParams());
            alterDDLSqlParam.addAll(tableSqlParamDTO.getDdlSqlParams());

        } else {
            log.info("{}[filterAlterTableCommand] table({}) is not existed", CLASS_LOG_TAG, masterTableName);
            TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getCreateTable(draftModelTable);
            alterDMLSqlParam.addAll(tableSqlParamDTO.getDmlSqlParams());
            alterDDLSqlParam.addAll(tableSqlParamDTO.getDdlSqlParams());
        }

        // An entry is added only when some SQL was produced; with no differences the method
        // returns an empty map, which is why callers check MapUtils.isNotEmpty before merging.
        if (!CollectionUtils.isEmpty(alterDMLSqlParam) || !CollectionUtils.isEmpty(alterDDLSqlParam)) {
            alterMap.put("ddl", alterDDLSqlParam);
            alterMap.put("dml", alterDMLSqlParam);
            // Keyed by the published name, which equals the draft name because of the check above.
            returnValue.put(publishedModelSchema.getName(), alterMap);
        }

        return returnValue;

    }

    /**
     * Compares a draft schema with the actual database only, ignoring any published schema, so it
     * is used for child tables that have no published counterpart. The rdbms_table insert is
     * always added first, so the dml list is never empty and the returned map always holds exactly
     * one entry, keyed by the draft schema name.
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getSqlsWithCompareActualOnly(ModelSchemaDTO draftModelSchema) {

        String tableName = draftModelSchema.getName();
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
        log.debug("=============== getSqlsWithCompareActualOnly ====== {} =========", tableName);
        log.debug("{}[getSqlsWithCompareActualOnly] alterTable starting....TableName({})", CLASS_LOG_TAG, tableName);

        LinkedHashMap<String, List<SqlParam>> alterMap = new LinkedHashMap<>();
        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        @SuppressWarnings("unchecked")
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("actualModelTablesFromDB");
        @SuppressWarnings("unchecked")
        Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("draftModelTables");
        ModelTable draftModelTable = draftModelTableMap.get(tableName);

        String currentTableName = draftModelTable.getName();
        log.info("{}[getSqlsWithCompareActualOnly] ----- process table({}) ----", CLASS_LOG_TAG, currentTableName);

        // 檢查是否有主鍵
        List<TableColumn> draftTableColumns = draftModelTable.getColumns();
        // A draft without any primary key column is rejected before any SQL is built, in both the
        // existing and new table branches.
        boolean hasPrimaryKey = draftTableColumns.stream().anyMatch(Field::isPK);
        if (!hasPrimaryKey) {
            throw new IllegalArgumentException(String.format("The table(%s) must include a primary key!", currentTableName));
        }

        // add rdbms_table sql param
        SqlParam insertRdbmsTableSqlParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(draftModelTable);
        dmlSqlParams.add(insertRdbmsTableSqlParam);

        if (dbModelTables.containsKey(currentTableName)) {
            // table is existed, need to add/alter table columns, index
            log.info("{}[getSqlsWithCompareActualOnly] --> table({}) is existed", CLASS_LOG_TAG, currentTableName);
            // Collects ALTER TABLE fragments (columns, indexes, table options) so they can be
            // joined into a single statement by getCombinedSqls.
            LinkedList<String> ddlTablePartialSqlParams = new LinkedList<>();
            ModelTable actualModelTable = dbModelTables.get(currentTableName);

            List<TableColumn> actualTableColumns = actualModelTable.getColumns();
            // Compares auto-increment settings of draft and actual columns; an empty map means no
            // auto-increment change.
            LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = ColumnCompareUtil.getChangeAutoIncrementColumn(draftTableColumns, actualTableColumns);
            boolean isChangeAutoIncrement = MapUtils.isNotEmpty(changedAutoIncrmtMap);

            // Likewise detects whether the primary key index differs between draft and actual
            // tables; both flags are reported in the log line below.
            Map<AlterIndexEnum, TableIndex> changedPkMap = IndexCompareUtil.getChangePkIndex(draftModelTable, actualModelTable);
            boolean isChangePk = MapUtils.isNotEmpty(changedPkMap);

            log.info("{}[getSqlsWithCompareActualOnly] table({}), isChangeAutoIncrement({}), isChangePk({})", CLASS_LOG_TAG, currentTableName, isChangeAutoIncrement, isChangePk);

            // The shared dmlSqlParams list is passed in, the same list that already holds the
            // rdbms_table insert.
            List<String> newPartialTableColumns = ModelTablePartialSqlGenerator.updateColumnsSqlParams(draftModelTable, dmlSqlParams);
            // 用filter過濾重複的partial sql
            newPartialTableColumns.stream()
                    .filter(newSql -> ddlTablePartialSqlParams.stream().noneMatch(ddlSqlParam -> Objects.equals(ddlSqlParam, newSql)))
                    .forEach(ddlTablePartialSqlParams::add);

            // Index differences are grouped by AlterIndexEnum; groups with empty lists are
            // skipped, and index fragments are appended without the duplicate filter used for
            // columns.
            Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = ModelSqlGenerator.getCreateAndModifyIndexesMapWithActualModelTable(draftModelTable, actualModelTable);

            if (MapUtils.isNotEmpty(alterIndexesMap)) {
                alterIndexesMap.forEach((alterIndexEnum, tableColumns) -> {
                    if (!CollectionUtils.isEmpty(tableColumns)) {
                        List<String> dirtyIndexPartialSqls = ModelTablePartialSqlGenerator.getAlterIndexesInfo(currentTableName, alterIndexEnum, tableColumns);
                        ddlTablePartialSqlParams.addAll(dirtyIndexPartialSqls);
                    }
                });
            }
            // Table option fragments derived from the draft comment go last, after column and
            // index changes, in the combined statement.
            List<String> partialTableOptionAttributes = ModelTablePartialSqlGenerator.getAlterTableOptionsWhenNewPublish(draftModelTable.getComment());
            ddlTablePartialSqlParams.addAll(partialTableOptionAttributes);
            // Produces one ALTER TABLE statement for the table, or nothing when no fragment was
            // collected.
            List<SqlParam> alterTableDDL = getCombinedSqls(currentTableName, ddlTablePartialSqlParams);
            ddlSqlParams.addAll(alterTableDDL);

            // add rdbms_fields sql param
            List<SqlParam> insertOrUpdateRdbmsFieldsParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(draftModelTable);
            dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);

        } else {
            log.info("{}[getSqlsWithCompareActualOnly] table({}) is not existed", CLASS_LOG_TAG, currentTableName);
            // Table missing in the database: the full create SQL from the draft is used, after the
            // rdbms_table insert already added above.
            TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getCreateTable(draftModelTable);
            dmlSqlParams.addAll(tableSqlParamDTO.getDmlSqlParams());
            ddlSqlParams.addAll(tableSqlParamDTO.getDdlSqlParams());
        }

        if (!CollectionUtils.isEmpty(dmlSqlParams) || !CollectionUtils.isEmpty(ddlSqlParams)) {
            alterMap.put("ddl", ddlSqlParams);
            alterMap.put("dml", dmlSqlParams);
            returnValue.put(draftModelSchema.getName(), alterMap);
        }
        return returnValue;

    }

    /**
     * 產生 包含子表建表的sql集合
     *
     * @param draftChildren
     * @param publishedChildren
     * @return
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getCreateOrAlterTableCommand(
            List<ModelSchemaDTO> draftChildren, List<ModelSchemaDTO> publishedChildren) {

        // HashMap keyed by table name, so the order of tables in the result is not the order in
        // which they were processed, and a later entry with the same name replaces an earlier one.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();

        // A draft child is new when no published child has the same name; new children are
        // compared with the database only, so one that already exists there is altered rather than
        // created.
        List<ModelSchemaDTO> newDraftChildren = draftChildren.stream()
                .filter(draftChild -> publishedChildren.stream()
                        .noneMatch(publishedChildModelSchema -> Objects.equals(draftChild.getName(), publishedChildModelSchema.getName())))
                .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(newDraftChildren)) {
            newDraftChildren.stream().forEach(newDraftChild -> {
                        try {
                            Map<String, LinkedHashMap<String, List<SqlParam>>> createChildrenTableCommandData = getSqlsWithCompareActualOnly(newDraftChild);
                            if (MapUtils.isNotEmpty(createChildrenTableCommandData)) {
                                returnValue.putAll(createChildrenTableCommandData);
                            }
                        } catch (Exception e) {
                            String i18nMesg = ModelDrivenI18nMessageUtil.getPublishErrorMessage();
                            log.error("{} error:{} -> draftChildModelSchema = {}, publishedChildModelSchema = null", CLASS_LOG_TAG, i18nMesg, newDraftChild.getName());
                            // The first failing child aborts the whole stream; the original
                            // exception is kept as the cause beneath the localized publish error
                            // message.
                            throw new IllegalArgumentException(i18nMesg, e);
                        }
                    }
            );
        }

        // Children present in both lists, matched by name, get the full draft/published/actual
        // comparison; only the first published match is used.
        draftChildren.forEach(draftChildSchema -> publishedChildren.stream()
                .filter(publishedChildSchema -> Objects.equals(draftChildSchema.getName(), publishedChildSchema.getName()))
                .findFirst().ifPresent(publishedChildFormSchema -> {
                    try {
                        Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData =
                                filterAlterTableCommand(draftChildSchema, publishedChildFormSchema);
                        if (MapUtils.isNotEmpty(childrenAlterData)) {
                            returnValue.putAll(childrenAlterData);
                        }
                    } catch (Exception e) {
                        String i18nMesg = ModelDrivenI18nMessageUtil.getPublishErrorMessage();
                        log.error("{}{} -> draftChildModelSchema = {}, publishedChildModelSchema = {}", CLASS_LOG_TAG, i18nMesg
                                , draftChildSchema, publishedChildFormSchema);
                        throw new IllegalArgumentException(i18nMesg, e);
                    }
                }));

        return returnValue;
    }

    /**
     * 获取当前级子表的差异sql（不包含更下层子表）
     * 比较內存中的子表DraftModelSchema和PublishedModelSchema，獲取差異結果
     *
     * @param draftChildren            内存中的子表sch
     * @param publishedChildrenSchemas DB中的发布之后子表sch
     * @return 以表名為key的ddl/dml sql集合
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> compareAndGetChildrenAlterData(List<ModelSchemaDTO> draftChildren, List<ModelSchemaDTO> publishedChildrenSchemas) {

        // Returns only the SQL for this level of children; deeper levels are handled by
        // getRecursiveAlterChildTableCommand.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
        //空情形，直接跳过
        if (CollectionUtils.isEmpty(draftChildren) && CollectionUtils.isEmpty(publishedChildrenSchemas)) {
            return returnValue;
        }
        @SuppressWarnings("unchecked")
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) ModelDrivenContext.getContext()
                .getExtraMap().get("actualModelTablesFromDB");
        LinkedHashMap<String, Object> tempDDLDML = new LinkedHashMap<>();
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        List<SqlParam> dmlSqlParams = new ArrayList<>();
        List<SqlParam> ddlSqlParams = new ArrayList<>();
        tempDDLDML.put("dml", dmlSqlParams);
        tempDDLDML.put("ddl", ddlSqlParams);

        boolean draftChildrenEmpty = CollectionUtils.isEmpty(draftChildren);
        boolean publishedChildrenEmpty = CollectionUtils.isEmpty(publishedChildrenSchemas);

        // Every draft child removed: all tables of every published child schema are dropped, but
        // only those the database actually has.
        if (draftChildrenEmpty && !publishedChildrenEmpty) {
            //刪除情形
            List<ModelTable> shouldDropChildModelTables = publishedChildrenSchemas.stream()
                    .map(ModelSchemaUtil::getModelTables)
                    .flatMap(Collection::stream).collect(Collectors.toList());
            List<ModelTable> dropChildModelTables = shouldDropChildModelTables.stream()
                    .filter(modelTable -> dbModelTables.containsKey(modelTable.getName()))
                    .collect(Collectors.toList());

            Map<String, LinkedHashMap<String, List<SqlParam>>> dropChildTableCommandData =
                    ModelSqlGenerator.getDropChildTables(dropChildModelTables);
            if (MapUtils.isNotEmpty(dropChildTableCommandData)) {
                //刪除情形有值，代表需要線上執行
                returnValue.putAll(dropChildTableCommandData);
                // Dropped tables are removed from the shared actual-table map so later comparisons
                // in the same publish treat them as gone.
                dropChildModelTables.stream()
                        .forEach(dropModelTable -> dbModelTables.remove(dropModelTable.getName()));
                alterStatus.set(PublishStatusEnum.CHANGED);
            }
        }

        // No published children: everything is handled by getCreateOrAlterTableCommand, which
        // compares each draft child with the database.
        if (!draftChildrenEmpty && publishedChildrenEmpty) {
            //全為新增
            Map<String, LinkedHashMap<String, List<SqlParam>>> createOrAlterChildrenTableCommandData =
                getCreateOrAlterTableCommand(draftChildren, publishedChildrenSchemas);
            if (MapUtils.isNotEmpty(createOrAlterChildrenTableCommandData)) {
                //有值，代表需要線上執行
                returnValue.putAll(createOrAlterChildrenTableCommandData);
                alterStatus.set(PublishStatusEnum.CHANGED);
            }
        }
        if (!draftChildrenEmpty && !publishedChildrenEmpty) {
            // When both lists are filled, children whose names appear only in the draft are
            // created via getNewChildren without consulting the database.
            List<ModelSchemaDTO> newChildren = draftChildren.stream()
                .filter(draftChild -> publishedChildrenSchemas.stream()
                    .noneMatch(publishedChildModelSchema -> Objects.equals(draftChild.getName(), publishedChildModelSchema.getName())))
                .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(newChildren)) {
                Map<String, LinkedHashMap<String, List<SqlParam>>> createChildrenTableCommandData =
                    getNewChildren(newChildren);

                returnValue.putAll(createChildrenTableCommandData);
                // Newly created tables are registered in the shared actual-table map, so later
                // lookups in this context find them as existing tables.
                newChildren.stream().forEach(newModelSchema -> dbModelTables.put(newModelSchema.getName(), ModelSchemaUtil.getCurrentLevelModelTable(newModelSchema)));
                alterStatus.set(PublishStatusEnum.CHANGED);
            }

            // Published children whose names no longer appear in the draft are dropped, again
            // limited to those the database holds.
            List<ModelSchemaDTO> shouldDropChildren = publishedChildrenSchemas.stream()
                .filter(draftChildFModelSchema -> draftChildren.stream()
                    .noneMatch(publishedChildFormSchema -> Objects.equals(draftChildFModelSchema.getName(), publishedChildFormSchema.getName())))
                .collect(Collectors.toList());

            if (CollectionUtils.isNotEmpty(shouldDropChildren)) {
                List<ModelTable> dropChildModelTables = shouldDropChildren.stream()
                    .filter(dropChildModelSchema -> dbModelTables.containsKey(dropChildModelSchema.getName()))
                    .map(ModelSchemaUtil::convertToSimpleModelTable)
                    .collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(dropChildModelTables)) {
                    Map<String, LinkedHashMap<String, List<SqlParam>>> dropChildrenTableCommandData =
                        ModelSqlGenerator.getDropChildTables(dropChildModelTables);
                    returnValue.putAll(dropChildrenTableCommandData);
                    dropChildModelTables.stream()
                        .forEach(dropModelTable -> dbModelTables.remove(dropModelTable.getName()));
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            }

        }


        //第二条数据流，全部修改情况
        // 逐一比對表结构差異，加在ddl、dml中
        draftChildren.forEach(draftChildModelSchema ->
            publishedChildrenSchemas.stream()
                .filter(publishedChildFormSchema ->
                    Objects.equals(draftChildModelSchema.getName(), publishedChildFormSchema.getName()))
                .findFirst()
                .ifPresent(publishedChildSchema -> {
                    try {
                        Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData =
                            filterAlterTableCommand(draftChildModelSchema, publishedChildSchema);
                        if (MapUtils.isNotEmpty(childrenAlterData)) {
                            returnValue.putAll(childrenAlterData);
                            alterStatus.set(PublishStatusEnum.CHANGED);
                        }

                    } catch (Exception e) {
                        String i18nMesg = ModelDrivenI18nMessageUtil.getPublishErrorMessage();
                        log.error("{}{} -> draftChildModelSchema = {}, publishedChildModelSchema = {}", CLASS_LOG_TAG, i18nMesg
                                , draftChildModelSchema.toSimpleString(), publishedChildSchema.toSimpleString());
                        throw new IllegalArgumentException(i18nMesg, e);
                    }
                })
        );

        return returnValue;

    }

    /**
     * 取得子表差异DDL更新語句（含各级子表递归）
     *
     * @param tableName                master部分表名
     * @param draftChildrenSchemas     current children json，子表批量数据（内存中）
     * @param publishedChildrenSchemas（publishedModelSchema）中的子表
     * @return
     * @throws Exception
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getChildrenFullLevelAlterTableCommands(String tableName, List<ModelSchemaDTO> draftChildrenSchemas, List<ModelSchemaDTO> publishedChildrenSchemas) throws Exception {
        // Recursion starts at level 1, the direct children of the table named tableName.
        return getRecursiveAlterChildTableCommand(tableName, draftChildrenSchemas, publishedChildrenSchemas, 1);
    }

    /**
     * @param tableName                 当前级表名，用于输出日志
     * @param draftChildrenSchemas     内存中的子表schema
     * @param publishedChildrenSchemas Db中的子表schema
     * @param level                     表嵌套级数
     * @return
     * @throws Exception
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getRecursiveAlterChildTableCommand(String tableName, List<ModelSchemaDTO> draftChildrenSchemas, List<ModelSchemaDTO> publishedChildrenSchemas,
                                                                                                        int level) throws Exception {

        // Merges this level's SQL with that of every deeper level through putAll, so a deeper
        // entry with an already used table name replaces the earlier one.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();

        List<String> draftChildrenModelNames = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(draftChildrenSchemas)) {
            draftChildrenModelNames = draftChildrenSchemas.stream()
                    .map(ModelSchemaDTO::getName)
                    .collect(Collectors.toList());
        }
        log.debug("{}[recursiveChildrenTable] level[{}] tableName({}) --> process children models({})",
                CLASS_LOG_TAG, level, tableName, draftChildrenModelNames);

        // 最多處理5級子表
        if (level <= ModelDrivenConstants.MD_TABLE_MAXLEVEL) {
            log.debug("{} level({}) parentModel:{}, process childModelSchema",
                    CLASS_LOG_TAG, level, tableName);

            Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData =
                    compareAndGetChildrenAlterData(draftChildrenSchemas, publishedChildrenSchemas);

            // 收集當前級子表的ddl&dml
            if (MapUtils.isNotEmpty(childrenAlterData)) {
                returnValue.putAll(childrenAlterData);
                log.debug("{} level({}) parentModel:{}, add ddl sqls of sub draftChildSchemaNames({})",
                        CLASS_LOG_TAG, level, tableName, childrenAlterData.keySet());
            }

            // 再逐層深入，找出更下層同名的子表遞迴處理 (每深入一級 level + 1)
            for (ModelSchemaDTO draftChildSchema : draftChildrenSchemas) {
                String draftChildSchemaName = draftChildSchema.getName();
                log.debug("{} level({}) process sub draftChildSchemaName({})",
                        CLASS_LOG_TAG, level, draftChildSchemaName);

                // A draft child is paired with the published child of the same name so their own
                // children can be compared one level down.
                Optional<ModelSchemaDTO> matchPublishedSchema = publishedChildrenSchemas
                        .stream()
                        .filter(modelSchemaDTO -> modelSchemaDTO.getName().equals(draftChildSchemaName))
                        .findFirst();

                int nextLevel = level + 1;

                // With a published match both child lists go down; without one, an empty published
                // list is passed, so every descendant of a new child is treated as new.
                if (matchPublishedSchema.isPresent()) {
                    Map<String, LinkedHashMap<String, List<SqlParam>>> childAlterCommands = getRecursiveAlterChildTableCommand(draftChildSchemaName, draftChildSchema.getChildren(), matchPublishedSchema.get().getChildren(), nextLevel);
                    returnValue.putAll(childAlterCommands);
                } else {
                    Map<String, LinkedHashMap<String, List<SqlParam>>> childAlterCommands = getRecursiveAlterChildTableCommand(tableName, draftChildSchema.getChildren(), new ArrayList<>(), nextLevel);
                    returnValue.putAll(childAlterCommands);
                }
            }

        } else {
            if (CollectionUtils.isNotEmpty(draftChildrenModelNames)) {
                log.warn("{} level[{}] tableName({}) --> ignored draftChildren({}) cause level > MAXLEVEL({})",
                        CLASS_LOG_TAG, level, tableName, draftChildrenModelNames, ModelDrivenConstants.MD_TABLE_MAXLEVEL);

            }
        }

        return returnValue;
    }

    /**
     * @param tableName
     * @param tableComment
     * @param collation
     * @return
     */
    public static SqlParam generateAlterTableSqlWithCollation(String tableName, String tableComment, String collation) {


        // Example: table t`x, comment it's and collation c give ALTER TABLE `t``x` COMMENT
        // 'it''s', COLLATE 'c'. A null comment or collation becomes the text null inside the
        // quotes, because String.format prints null as "null".
        String modifyTableCommentSql = String.format(
                "ALTER TABLE `%s` %s '%s', COLLATE '%s' "
                , quoteIdentifierPart(tableName), "COMMENT", quoteLiteralPart(tableComment), quoteLiteralPart(collation));

        return new SqlParam(modifyTableCommentSql);
    }

    /**
     * Escapes a value for a single-quoted SQL literal by doubling backslashes and then single
     * quotes: a\'b becomes a\\''b. Null is passed through unchanged.
     */
    private static String quoteLiteralPart(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Escapes a value for a backtick-quoted identifier by doubling each backtick, so a`b becomes
     * a``b; null is passed through.
     */
    private static String quoteIdentifierPart(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("`", "``");
    }

    /**
     * 將partial sql合併成一句ALTER TABLE語句
     *
     * @param tableName                  当前处理的表名
     * @param ddlTablePartialSqlParams ALTER TABLE用的partial sql 集合
     * @return
     */
    public static List<SqlParam> getCombinedSqls(String tableName, List<String> ddlTablePartialSqlParams) {

        // Returns at most one statement. Example: table t with fragments "ADD COLUMN c INT" and
        // "DROP INDEX i" gives ALTER TABLE `t` ADD COLUMN c INT,DROP INDEX i. A null or empty
        // fragment list yields an empty list.
        List<SqlParam> returnValue = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(ddlTablePartialSqlParams)) {
            String columnAlter = StringUtil.join(ddlTablePartialSqlParams, ",");
            String alterTableSql = "ALTER TABLE " + "`" + quoteIdentifierPart(tableName) + "` " + columnAlter;
            log.debug("{}[getCombinedSqls] >>> gen ALTER TABLE SQL: {}", CLASS_LOG_TAG, alterTableSql);

            SqlParam combinedDDLSqlParam = new SqlParam(alterTableSql);
            returnValue.add(combinedDDLSqlParam);

        } else {
            log.debug("{} >>> gen nothing cause partial sql is empty", CLASS_LOG_TAG);
        }

        return returnValue;
    }

    /**
     * 當子表是新增時，需調用此api
     *
     * @param childModelSchemas
     * @return
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getNewChildren(List<ModelSchemaDTO> childModelSchemas) {

        // Null or empty input returns an empty map at once; otherwise each schema is reduced to
        // the table given by getCurrentLevelModelTable, and the whole result comes from
        // ModelNewSqlGenerator.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
        if (CollectionUtils.isEmpty(childModelSchemas)) {
            return returnValue;
        }

        List<ModelTable> childTables = childModelSchemas.stream()
                .map(ModelSchemaUtil::getCurrentLevelModelTable)
                .collect(Collectors.toList());

        returnValue = ModelNewSqlGenerator.getCreateChildTablesCommand(childTables);

        return returnValue;

    }

}
