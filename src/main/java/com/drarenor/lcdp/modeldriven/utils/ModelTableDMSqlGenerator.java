/*
 * Appends the DDL and DML needed to bring an existing table in line with its draft model to lists
 * owned by the caller. Differences are computed first: index changes from ModelSqlDMGenerator,
 * auto-increment changes from ColumnCompareUtil, primary key changes from IndexCompareUtil, and
 * column changes from ModelSchemaUtil. Statements are then appended in a fixed order: drop
 * auto-increment, drop primary key, column changes, index changes, add primary key, add
 * auto-increment. This places key removal before columns and indexes are altered and key creation
 * after them. ModelSqlDMGenerator renders every statement.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModelTableDMSqlGenerator {
    private static final Logger log = LoggerFactory.getLogger(ModelTableDMSqlGenerator.class);
    private static final String _CLASSTAG= "[" + ModelTableDMSqlGenerator.class.getSimpleName() + "]";


    /**
     * Mutates ddlSqlParams and dmlSqlParams in place and returns nothing. Column changes may write
     * to both lists; every other step writes only DDL.
     */
    public static void updateColumnsSqlParamsWhenNewPublishWithNoApi(String pureTableName, ModelTable draftModelTable, ModelTable actualModelTable, LinkedList<SqlParam> ddlSqlParams, LinkedList<SqlParam> dmlSqlParams){
        // An AtomicReference is used because the forEach lambdas below must update it, and locals
        // captured by a lambda must be effectively final.
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        List<TableColumn> draftTableColumns = draftModelTable.getColumns();
        List<TableColumn> actualTableColumns = actualModelTable.getColumns();
        // Index differences are computed from the draft and database tables before any statement
        // is generated.
        Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap  = ModelSqlDMGenerator.getAlterIndexesMapWithActualModelTable(draftModelTable, null, actualModelTable);

        // Each map holds at most one column or index per ADD or DROP key, so a single call handles
        // each direction.
        LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = ColumnCompareUtil.getChangeAutoIncrementColumn(draftTableColumns, actualTableColumns);
        LinkedHashMap<AlterIndexEnum, TableIndex> changedPkMap = IndexCompareUtil.getChangePkIndex(draftModelTable, actualModelTable);
        boolean isChangePk = MapUtils.isNotEmpty(changedPkMap);

        boolean isChangeAutoIncrement = MapUtils.isNotEmpty(changedAutoIncrmtMap);

        //drop increment
        if(isChangeAutoIncrement && changedAutoIncrmtMap.containsKey(AlterAutoIncrementEnum.DROP)){
            // A DROP key mapped to a null column produces no statement.
            TableColumn dropAutoIncrementTableColumn = changedAutoIncrmtMap.get(AlterAutoIncrementEnum.DROP);
            if(dropAutoIncrementTableColumn!=null){
                List<SqlParam> dropSqlParams=  ModelSqlDMGenerator.getDropAutoIncrementSql(dropAutoIncrementTableColumn, pureTableName);
                ddlSqlParams.addAll(dropSqlParams);
            }
        }

        //drop pk
        if(isChangePk && changedPkMap.containsKey(AlterIndexEnum.DROP)){
            // The primary key drop follows the auto-increment drop.
            TableIndex dropPkTableIndex = changedPkMap.get(AlterIndexEnum.DROP);
            if(dropPkTableIndex!=null){
                List<SqlParam> dropPkSqlParams = ModelSqlDMGenerator.getDropPrimaryKeySql(dropPkTableIndex);
                ddlSqlParams.addAll(dropPkSqlParams);
            }
        }

        //create  column
        Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap = ModelSchemaUtil.getAlterColumnsMapWithoutDrop(draftModelTable, actualModelTable);
        //根據map來update
        if(MapUtils.isNotEmpty(alterColumnsMap)){
            // Each non-empty column group is rendered together with the auto-increment changes.
            // Empty groups are skipped and do not mark the status as changed.
            alterColumnsMap.forEach(( alterColumnEnum, tableColumns)->{
                if(!CollectionUtils.isEmpty(tableColumns)){
                    ModelSqlDMGenerator.updateAlterColumnsInfoOnly(pureTableName, alterColumnEnum, tableColumns, changedAutoIncrmtMap,ddlSqlParams,dmlSqlParams);
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            });
        }

        //create  index
        if(MapUtils.isNotEmpty(alterIndexesMap)){
            // Index groups write only DDL, and empty lists are skipped.
            alterIndexesMap.forEach(( alterIndexEnum, tableColumns)->{
                if(!CollectionUtils.isEmpty(tableColumns)){
                    ModelSqlDMGenerator.getAlterIndexesInfo(pureTableName, alterIndexEnum, tableColumns, ddlSqlParams);
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            });
        }

        //add pk
        if(isChangePk && changedPkMap.containsKey(AlterIndexEnum.ADD)){
            // The primary key is added only after column and index statements, so its member
            // columns are already present in the generated sequence.
            TableIndex addPkTableIndex = changedPkMap.get(AlterIndexEnum.ADD);
            if(addPkTableIndex!=null){
                List<SqlParam> addPkSqlParams = ModelSqlDMGenerator.getAddPrimaryKeyOnly(addPkTableIndex);
                ddlSqlParams.addAll(addPkSqlParams);
            }
        }

        //add increment
        if(isChangeAutoIncrement && changedAutoIncrmtMap.containsKey(AlterAutoIncrementEnum.ADD)){
            // Auto-increment is restored last, after the primary key has been added.
            TableColumn addAutoIncrementTableColumn = changedAutoIncrmtMap.get(AlterAutoIncrementEnum.ADD);
            if(addAutoIncrementTableColumn!=null){
                List<SqlParam> addSqlParams= ModelSqlDMGenerator.getAddAutoIncrementSql(addAutoIncrementTableColumn, pureTableName);
                ddlSqlParams.addAll(addSqlParams);
            }
            // Logged only when an ADD entry exists, even if its column is null.
            log.info( _CLASSTAG+"[createCustomizeTableExpress] table({}), isChangeAutoIncrement({}), isChangePk({})",pureTableName, isChangeAutoIncrement, isChangePk);
        }
    }

}
