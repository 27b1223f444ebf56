/*
 * Builds the text fragments of Kingbase ALTER TABLE statements for adding, modifying or dropping
 * columns and indexes and for setting a table comment. The caller joins these fragments into full
 * statements, and column and type text comes from ModelSqlKingbaseGenerator. Column fragments read
 * ModelDrivenContext's actual model table to decide how defaults are written. Index fragments both
 * read and update the published-remaining-index map in the context's published table cache. Calls
 * on one table therefore depend on each other: an ADD or MODIFY records the index, and a later
 * DROP emits SQL only for an index already recorded. Identifiers and literals pass through the
 * quoting helpers at the end.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModelTablePartialSqlKingbaseGenerator {

    private static final Logger log = LoggerFactory.getLogger(ModelTablePartialSqlKingbaseGenerator.class);
    private static final String _CLASSTAG = "["+ ModelTablePartialSqlKingbaseGenerator.class.getSimpleName() +"]";

    /**
     * Yields a single "COMMENT='text'" option with apostrophes doubled, e.g. "it's" becomes
     * COMMENT='it''s'.
     */
    public static List<String> getAlterTableOptionsWhenNewPublish(String tableComment) {
        String alterTableOptComment = String.format("COMMENT='%s' ", escapeLiteral(tableComment));
        if (log.isDebugEnabled())
            log.debug( _CLASSTAG + "getAlterTableOptionsWhenNewPublish >>>>> gen Table partial sql: "
                    + alterTableOptComment);
        List<String> returnValue = new ArrayList<>();
        returnValue.add(alterTableOptComment);
        return returnValue;
    }

    /**
     * Compares the draft and actual columns and returns ADD fragments first, then MODIFY
     * fragments, all for the draft table's name; dropped columns are not produced here.
     */
    public static List<String> updateColumnsSqlParamsWhenNewPublishWithNoApi(
            ModelTable draftModelTable,
            ModelTable actualModelTable,
            LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmt,
            LinkedList<SqlParam> ddlSqlParams,
            LinkedList<SqlParam> dmlSqlParams) {
        List<String> returnValue = new ArrayList<>();

        String tableName = draftModelTable.getName();
        List<TableColumn> draftTableColumns = draftModelTable.getColumns();
        List<TableColumn> actualTableColumns = actualModelTable.getColumns();

        // DML for dropped columns is added only for DROP_COLUMN, so these two calls leave
        // dmlSqlParams unchanged.
        List<TableColumn> org_addColumns = ColumnCompareUtil.getAddColumns(draftTableColumns, actualTableColumns);
        List<String> addColumnSqls = updateAlterColumnsInfoOnly(tableName,
                AlterColumnEnum.ADD_COLUMN, org_addColumns, changedAutoIncrmt, dmlSqlParams);
        returnValue.addAll(addColumnSqls);

        List<TableColumn> org_modifyColumns = ColumnCompareUtil.getModifyColumns(draftTableColumns, actualTableColumns);
        List<String> modifyColumnSqls = updateAlterColumnsInfoOnly(tableName,
                AlterColumnEnum.MODIFY_COLUMN, org_modifyColumns, changedAutoIncrmt, dmlSqlParams);
        returnValue.addAll(modifyColumnSqls);

        return returnValue;
    }

    /**
     * Turns each column into its fragments in list order. For DROP_COLUMN it also queues a
     * matching DML statement in targetDMLSqlParam, so the DDL and DML lists grow together.
     */
    public static List<String> updateAlterColumnsInfoOnly(String tableName, AlterColumnEnum alterColumnEnum,
                                                    List<TableColumn>  modelColumns,
                                                    LinkedHashMap<AlterAutoIncrementEnum, TableColumn > changedAutoIncrmt,
                                                    LinkedList<SqlParam> targetDMLSqlParam ) {
        LinkedList<String> columnPartialDDLSqlParam = new LinkedList<>();
        modelColumns.forEach(modelColumn -> {
            List<String> alterTableSqlParam = generateAlterColumnsSql(
                    tableName, alterColumnEnum, modelColumn);
            columnPartialDDLSqlParam.addAll(alterTableSqlParam);
            if (alterColumnEnum == AlterColumnEnum.DROP_COLUMN) {
                SqlParam deleteRdbmsFieldSql = ModelSqlKingbaseGenerator.generateDeleteRdbmsFieldSql(
                        tableName, modelColumn.getColumnName());
                targetDMLSqlParam.add(deleteRdbmsFieldSql);
            }
            if (log.isDebugEnabled()) {
                log.debug(">>>>> gen Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}",
                        tableName, alterColumnEnum, modelColumn );
                log.debug( ">>>>> gen Alter Columns SQL: " + alterTableSqlParam);
            }
        });
        return columnPartialDDLSqlParam;
    }

    /**
     * Produces one fragment per call; any other AlterColumnEnum value throws DWRuntimeException.
     */
    public static LinkedList<String> generateAlterColumnsSql(String tableName, AlterColumnEnum alterColumnEnum,
                                                             TableColumn draftTableColumn) {
        // The table counts as existing when the context has an actual model for it, and that flag
        // changes how getDefaultValue renders the default in an ADD fragment.
        ModelTable actualModelTable = ModelDrivenContext.getActualModelTable(tableName);
        boolean isExistedTable = false;
        if (actualModelTable != null) {
            isExistedTable = true;
        }

        LinkedList<String> sqlPartials = new LinkedList<>();

        switch (alterColumnEnum) { // 增、删、改 欄位
            case ADD_COLUMN:
                // The fragment has the form " <op> `name` <type> <nullability> <unique> <default>
                // ", with any back quote in the name doubled so it cannot end the quoted
                // identifier.
                String addColumnSql = String.format(" %s `%s` %s %s %s %s ",
                        alterColumnEnum.getSqlChar(),
                        escapeIdentifier(draftTableColumn.getColumnName()),
                        ModelSqlKingbaseGenerator.getTypeDDL(draftTableColumn),
                        ModelSqlKingbaseGenerator.getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
                        ModelSqlKingbaseGenerator.columnUniqueValue(draftTableColumn.getUnique()),
                        ModelSqlKingbaseGenerator.getDefaultValue(draftTableColumn, isExistedTable)
                );
                sqlPartials.add(addColumnSql);
                break;
            case MODIFY_COLUMN:
                // MODIFY carries no unique clause; instead it carries either the auto-increment
                // text or the default value, and the false flag is passed unlike the table-exists
                // flag used for ADD.
                String autoIncrementOrDefaultValue = ModelSqlKingbaseGenerator.getSqlByAutoIncrementOrDefaultValue(draftTableColumn, false);

                String modifyColumnSql = String.format(" %s `%s` %s %s %s ",
                        alterColumnEnum.getSqlChar(),
                        escapeIdentifier(draftTableColumn.getColumnName()),
                        ModelSqlKingbaseGenerator.getTypeDDL(draftTableColumn),
                        ModelSqlKingbaseGenerator.getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
                        autoIncrementOrDefaultValue
                );

                // ModifyColumn 轉 AutoIncrmt 時需二次補上 PK 條件
                if (autoIncrementOrDefaultValue.toUpperCase().contains("AUTO_INCREMENT")) { //是自動增量格式
                    // When the column becomes auto-increment, the primary-key clause, if any, is
                    // appended after a comma to the same fragment, so the caller receives both as
                    // one entry.
                    String pkCondtion = ModelSqlKingbaseGenerator.getPrimaryKeyCondition(tableName, autoIncrementOrDefaultValue, draftTableColumn);
                    if (StringUtils.isNotBlank(pkCondtion))
                        modifyColumnSql = String.join(",", modifyColumnSql, pkCondtion);
                }

                sqlPartials.add(modifyColumnSql);
                break;
            case DROP_COLUMN:
                // Only the escaped column name is needed for a drop.
                String dropColumnSql = String.format(" %s `%s` ",
                        alterColumnEnum.getSqlChar(), escapeIdentifier(draftTableColumn.getColumnName()));
                sqlPartials.add(dropColumnSql);
                break;
            default:
                throw new DWRuntimeException("不支持该操作");
        }
        return sqlPartials;
    }

    /**
     * Unlike the new-publish variant, this writes COMMENT followed by a space rather than "=", as
     * in COMMENT 'orders'.
     */
    public static List<String> getAlterTableInfoWhenExistedModel(ModelTable modelTable) {
        String alterTableOptComment = String.format("%s '%s' ", "COMMENT", escapeLiteral(modelTable.getComment()));
        if (log.isDebugEnabled())
            log.debug(_CLASSTAG + "[getAlterTableInfoWhenExistedModel] gen Table partial sql: " + alterTableOptComment);
        List<String> returnValue = new ArrayList<>();
        returnValue.add(alterTableOptComment);
        return returnValue;
    }

    /**
     * Concatenates the fragments for every index in order, so shared-map updates from earlier
     * indexes affect later ones in the same list.
     */
    public static List<String> getAlterIndexesInfo(String tableName, AlterIndexEnum alterIndexEnum, List<TableIndex>  tableIndexes) {
        List<String> returnValue = new ArrayList<>();
        tableIndexes.forEach(tableIndex -> {
            List<String> alterTableSqlParams = generateAlterIndexSql(
                    tableName, alterIndexEnum, tableIndex);
            returnValue.addAll(alterTableSqlParams);
            if (log.isDebugEnabled()){
                log.debug(">>>>> gen Alter indexes Params: tableName = {}, alterIndexEnum = {}, tableIndex = {}",
                        tableName, alterIndexEnum, tableIndex);
                log.debug(">>>>> gen Alter indexes SQL: " + alterTableSqlParams);
            }
        });
        return returnValue;
    }

    /**
     * Returns zero, one or two fragments and keeps the published-remaining-index map in step with
     * them, keyed by the TableIndex name.
     */
    public static List<String> generateAlterIndexSql(String tableName, AlterIndexEnum alterIndexEnum, TableIndex tableIndex) {
        LinkedList<String> indexPartialSqls = new LinkedList<>();

        String targetIndexId = tableIndex.getName();
        ModelIndexDTO targetModelIndex = ModelSchemaUtil.convertTableIndexToModelIndex(tableIndex);

        Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();
        // getOrDefault does not insert, so for a table with no cache entry the map changes below
        // are made on a new cache object and are not kept in the context.
        ModelTableSchemaCache modelTableSchemaCache = publishedTableCache.getOrDefault(tableName, new ModelTableSchemaCache());
        Map<String, Object> publishedRemainIndexes = modelTableSchemaCache.getPublishedRemainIndexes();

        switch (alterIndexEnum) {
            // ADD always emits the index and records it, even if that name was already recorded.
            case ADD: //新增索引
                String indexAddSpecification = ModelSqlKingbaseGenerator.generateIndexes(tableIndex, tableName);
                String indexAddSql = String.format(" %s %s", alterIndexEnum.getSqlChar(), indexAddSpecification);
                indexPartialSqls.add(indexAddSql);

                publishedRemainIndexes.put(targetIndexId, targetModelIndex);
                log.info("publishedRemainIndexes add {}({})", targetIndexId, targetModelIndex);
                break;
            case MODIFY: //修改索引

                String alterSpecification = ModelSqlKingbaseGenerator.generateIndexes(tableIndex, tableName);

                // The specification is built before this check, but a primary key never yields a
                // MODIFY fragment and leaves the map untouched.
                if (tableIndex.getType() == IndexTypeEnum.PRIMARY_KEY) //主鍵忽略
                    break;

                // A recorded index is dropped by name before it is re-added, because adding under
                // an existing name first requires the old one to be removed; an unrecorded one is
                // just added.
                if (publishedRemainIndexes.containsKey(targetIndexId)) { //已有則移除後新增
                    log.info("flag1");
                    String indexDropByModifySql = String.format(" DROP CONSTRAINT `%s`", escapeIdentifier(targetIndexId));
                    String indexAddByModifySql = String.format(" ADD %s", alterSpecification);
                    indexPartialSqls.add(indexDropByModifySql);
                    indexPartialSqls.add(indexAddByModifySql);

                    publishedRemainIndexes.put(targetIndexId, targetModelIndex);
                    log.info("publishedRemainIndexes modify {}, sql({})", targetIndexId, indexPartialSqls);
                } else { //新增
                    String indexAddByModifySql = String.format(" ADD %s", alterSpecification);
                    indexPartialSqls.add(indexAddByModifySql);

                    publishedRemainIndexes.put(targetIndexId, targetModelIndex);
                    log.info("publishedRemainIndexes add {} when modify", targetIndexId);
                }
                break;
            case DROP: //删除索引
                // An index is dropped only if it was recorded as published and is not named
                // "PRIMARY KEY"; otherwise nothing is emitted and the map is unchanged.
                if (!publishedRemainIndexes.containsKey(targetIndexId) || targetIndexId.equals("PRIMARY KEY")) {
                    log.warn("publishedRemainIndexes: ignored to drop {}", targetIndexId);
                    break; //略過主鍵及未發布的索引
                }

                log.info("flag2");
                String dropColumnSql = String.format(" DROP CONSTRAINT `%s`", escapeIdentifier(targetIndexId));
                indexPartialSqls.add(dropColumnSql);

                publishedRemainIndexes.remove(targetIndexId);
                log.info("publishedRemainIndexes: remove {}", targetIndexId);
                break;
            default:
                throw new DWRuntimeException("不支持该操作");
        }
        return indexPartialSqls;
    }

    /**
     * Doubles apostrophes for use inside single-quoted SQL; commons-lang returns null for a null
     * value.
     */
    private static String escapeLiteral(String value) {
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * Doubles back quotes so a name stays one identifier inside `...`, e.g. a`b becomes a``b.
     */
    private static String escapeIdentifier(String name) {
        return StringUtils.replace(name, "`", "``");
    }

}
