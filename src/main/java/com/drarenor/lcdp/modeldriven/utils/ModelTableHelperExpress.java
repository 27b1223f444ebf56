/*
 * Turns model-driven table definitions into database changes and then keeps service registrations
 * in step with them. Each write path gathers DDL and DML SqlParam lists and hands them to
 * DBExecuteHandler in one call. It then records that SQL into the ModelDrivenContext extra map and
 * checks the result code, where only an all-digit code equal to 0 counts as success. Publishing
 * paths then register or refresh ESP, Nacos or mix-mode services, chosen by BMProperties and by
 * whether the model uses an existing table. Read paths parse a live table's CREATE TABLE text with
 * JSqlParser into ModelTable objects and cache their schema in the context, which must already
 * hold the draft and published models these methods read.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.model.BMDataEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.model.TableSqlParamDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.report.model.DBTableNameCheckResult;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.service.ServiceMappingUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 模型动态建表
 */
@Component
public class ModelTableHelperExpress {

    private static final Logger log = LoggerFactory.getLogger(ModelTableHelperExpress.class);

    /**
     * Prefix placed at the start of most log messages here, e.g. "[ModelTableHelperExpress]".
     */
    private static final String CLASS_LOG_TAG = "[" + ModelTableHelperExpress.class.getSimpleName() + "]";
    private final EaiRegisterUtil eaiRegisterUtil;
    private final EaiHeaderUtil eaiHeaderUtil;
    private final DBExecuteHandler dbExecuteService;
    /**
     * The next three collaborators come from Optional injections and are null when no bean exists;
     * they are called only in BM branches (bmd or mix role), so those roles need the beans
     * present.
     */
    private final BMDataEaiMethodRepository bmdEaiMethodRepository;
    private final MixEaiRegisterUtil mixEaiRegisterUtil;
    private final NacosRegisterUtils nacosRegisterUtils;

    /**
     * Unwraps the optional beans so that absent ones become null fields instead of blocking
     * injection; the qualifier selects the repository bean registered under that name.
     */
    @Autowired
    public ModelTableHelperExpress(EaiRegisterUtil eaiRegisterUtil,
                                   EaiHeaderUtil eaiHeaderUtil,
                                   DBExecuteHandler dbExecuteService,
                                   @Qualifier("lcdp-bmd-eai-method-repo") Optional<BMDataEaiMethodRepository> optionalBmdEaiMethodRepository,
                                   Optional<MixEaiRegisterUtil> optionalMixEaiRegisterUtil,
                                   Optional<NacosRegisterUtils> optionalNacosRegisterUtils) {
        this.eaiRegisterUtil = eaiRegisterUtil;
        this.eaiHeaderUtil = eaiHeaderUtil;
        this.dbExecuteService = dbExecuteService;
        this.bmdEaiMethodRepository = optionalBmdEaiMethodRepository.orElse(null);
        this.mixEaiRegisterUtil = optionalMixEaiRegisterUtil.orElse(null);
        this.nacosRegisterUtils = optionalNacosRegisterUtils.orElse(null);
    }

    /**
     * Applies the ALTER statements for an already published model and then syncs ESP/Nacos
     * services. The input maps a table name to a map holding "ddl" and "dml" lists; getAlterData
     * merges them and executeAlterTable runs them in a single call. A failing result code raises
     * IllegalStateException wrapping an SQLException built from the result's description and SQL
     * code.
     */
    public DWServiceResult alterTableExpress(Map<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap) throws Exception {
        AtomicReference<PublishStatusEnum> alterRunStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        Map<String, Object> paramAll = getAlterData(alterTableMap);
        // These casts hold because getAlterData puts LinkedList values under exactly these two
        // keys.
        LinkedList<SqlParam> ddlSqlParams = (LinkedList<SqlParam>) paramAll.get("ddl");
        LinkedList<SqlParam> dmlSqlParams = (LinkedList<SqlParam>) paramAll.get("dml");

        //执行建表、建字段、建索引操作
        DWEAIResult executeResult = this.dbExecuteService.executeAlterTable(paramAll);

        // 设置模型上下文，便于记录模型执行结果的日志
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();
        // The SQL is recorded into the context before the outcome is checked, so statements from a
        // failed run are kept for the log too.
        ModelDrivenContextExtraUtil.updatePublishReturnSql(ddlSqlParams, dmlSqlParams, extraMapOfModelContext);


        // 更新模型发布状态
        alterRunStatus.set(PublishStatusEnum.CHANGED);

        boolean executeSuccess = false;
        String resultCode = executeResult.getCode();
        // Success needs a code made only of digits that parses to 0: "0" passes, "1" or "-1"
        // fails, and a null code fails because isDigits rejects it.
        if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0) {
            executeSuccess = true;
        }

        String description = executeResult.getDescription();
        if (!executeSuccess) {
            // The database description and SQL code travel inside the SQLException, so callers can
            // unwrap the database error from the thrown exception.
            SQLException cause = new SQLException(description, executeResult.getSqlCode());
            throw new IllegalStateException(cause);
        }

        // From here on the run has succeeded; the draft and published models must both be set in
        // the context, and the model code comes from the draft.
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        ModelSchemaDTO draftModelSchemaDTO = draftModel.getSchema();
        String code = draftModel.getCode();
        ModelDTO publishedModel = modelDrivenContext.getPublishedModel();
        ModelSchemaDTO publishedModelSchemaDTO = publishedModel.getSchema();
        // The prefix defaults to empty when the extra map lacks it; it feeds header generation for
        // both the published and the draft schema.
        String modelDrivenProdPrefix = (String) extraMapOfModelContext.getOrDefault("modelDrivenProdPrefix", "");
        //判断当前建表类型
        ModelCreateTypeEnum useExistedTable = ModelCreateTypeEnum.getTypeEnum(draftModelSchemaDTO.getUseExistedTable());
        // esp
        List<DWEAIHeader> publishedEaiHeaders = this.eaiHeaderUtil.genServiceModelInfoData(publishedModelSchemaDTO, modelDrivenProdPrefix, code);
        // Headers built from the published schema are used to find the services registered before
        // this publish; comparing the draft headers against them later yields additions and
        // services to drop.
        List<DWHeader> existedEaiHeaders = this.eaiHeaderUtil.getExistedEaiHeaders(publishedEaiHeaders);
        BMProperties bmProperties = BMProperties.getProperties();
        // 非共享模式且不使用已有表 或 共享模式(bmd)
        if ((!bmProperties.isEnabled() && !useExistedTable.equals(ModelCreateTypeEnum.EXISTED_TABLE)) || (bmProperties.isEnabled() && bmProperties.getRole() == BMRole.bmd)) {
            List<DWEAIHeader> draftEspEaiHeaders = this.eaiHeaderUtil.genServiceModelInfoData(draftModelSchemaDTO, modelDrivenProdPrefix, code);
            // addEspEaiHeaders only widens the condition below; the registration itself uses the
            // full draft list.
            List<DWEAIHeader> addEspEaiHeaders = this.eaiHeaderUtil.getAddEaiHeaders(draftEspEaiHeaders, existedEaiHeaders);
            if (CollectionUtils.isNotEmpty(draftEspEaiHeaders) || CollectionUtils.isNotEmpty(addEspEaiHeaders) || (bmProperties.isBmdRegistryNacosToEsp() && bmProperties.getRole() == BMRole.bmd)) {
                // 共享模式(bmd)且可注册nacos服务到esp
                if (bmProperties.isBmdRegistryNacosToEsp() && bmProperties.getRole() == BMRole.bmd) {
                    List<DWEAIHeader> newBMDataNacosEaiHeaders = this.bmdEaiMethodRepository.getEaiHeaders();
                    if (CollectionUtils.isNotEmpty(newBMDataNacosEaiHeaders)) {
                        draftEspEaiHeaders.addAll(newBMDataNacosEaiHeaders);
                        log.info("{}[alterTableExpress] *** BM *** code({}) add nacos to esp service(size:{}, {})", CLASS_LOG_TAG, code, newBMDataNacosEaiHeaders.size(), newBMDataNacosEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
                    }
                }
                if (CollectionUtils.isNotEmpty(draftEspEaiHeaders)) {
                    // addAndUpdateCommonsHeaders runs on the list before registration; the drop
                    // list is derived only after registering, from draft headers against the
                    // services that existed before this publish.
                    this.eaiHeaderUtil.addAndUpdateCommonsHeaders(draftEspEaiHeaders);
                    log.info("{}[alterTableExpress] code({}) starting call register ESP service", CLASS_LOG_TAG, code);
                    Object regResult = this.eaiRegisterUtil.registerService(draftEspEaiHeaders, code);
                    //删除被覆盖的旧版本的服务
                    List<DWHeader> dropEAIHeaders = this.eaiHeaderUtil.getDropEaiHeaders(draftEspEaiHeaders, existedEaiHeaders);
                    this.eaiHeaderUtil.executeDropExistedEaiHeaders(dropEAIHeaders);
                    log.info("{}[alterTableExpress] code({}) finished call register ESP service result({})", CLASS_LOG_TAG, code, regResult);
                }
            }
            // 共享模式(bmd)
            if (bmProperties.isEnabled() && bmProperties.getRole() == BMRole.bmd) {
                log.info("{}[alterTableExpress] code({}) starting call register NACOS service", CLASS_LOG_TAG, code);
                List<DWEAIHeader> newBMDataNacosEaiHeaders = this.bmdEaiMethodRepository.getEaiHeaders();
                if (CollectionUtils.isNotEmpty(newBMDataNacosEaiHeaders)) {
                    this.eaiHeaderUtil.addAndUpdateCommonsHeaders(newBMDataNacosEaiHeaders);
                    this.nacosRegisterUtils.nacosServiceRegister(newBMDataNacosEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
                }
                log.info("{}[alterTableExpress] code({}) finished call register NACOS service(size:{})", CLASS_LOG_TAG, code, newBMDataNacosEaiHeaders.size());
            }
            // Recomputes the drop list from the final draft list and drops those services when
            // there are any; the log line prints their service names even when the list is empty.
            List<DWHeader> dropEAIHeaders = this.eaiHeaderUtil.getDropEaiHeaders(draftEspEaiHeaders, existedEaiHeaders);
            if (CollectionUtils.isNotEmpty(draftEspEaiHeaders)) {
                if (CollectionUtils.isNotEmpty(dropEAIHeaders)) {
                    this.eaiHeaderUtil.executeDropExistedEaiHeaders(dropEAIHeaders);
                }
                log.info("{}[alterTableExpress] code({}) just drop DWEAIHeaders ({})", CLASS_LOG_TAG, code, dropEAIHeaders.stream().map(DWHeader::getServiceName).collect(Collectors.toList()));
            }
        }

        // Reached only on success, so executeSuccess is true here and the executor's result is
        // passed along.
        return DWServiceResultBuilder.build(executeSuccess, description, executeResult);
    }

    /**
     * Runs the same merged ALTER as alterTableExpress, plus extra DML for related model tables,
     * but registers no services. Each table entry must hold non-null "ddl" and "dml" lists, since
     * addAll rejects null. Failure is raised as a RuntimeException wrapping an SQLException, not
     * as IllegalStateException.
     */
    public DWServiceResult alterTableOnly(Map<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap, List<SqlParam> modelRelatedTableDMLs) throws Exception {
        AtomicReference<PublishStatusEnum> alterRunStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);


        Map<String, Object> paramAll = new HashMap<>();
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
        // DDL and DML are merged across tables in the key set's iteration order, as in
        // getAlterData.
        for (String tableName : alterTableMap.keySet()) {
            LinkedHashMap<String, List<SqlParam>> tableAlterMap = alterTableMap.get(tableName);
            List<SqlParam> currentTblDmlSqlParams = tableAlterMap.get("dml");
            dmlSqlParams.addAll(currentTblDmlSqlParams);

            List<SqlParam> currentTblDdlSqlParams = tableAlterMap.get("ddl");
            ddlSqlParams.addAll(currentTblDdlSqlParams);
        }

        // Related-table DML is appended after all per-table DML statements in the list.
        dmlSqlParams.addAll(modelRelatedTableDMLs);



        paramAll.put("dml", dmlSqlParams);
        paramAll.put("ddl", ddlSqlParams);

        //执行建表、建字段、建索引操作
        DWEAIResult executeResult = this.dbExecuteService.executeAlterTable(paramAll);

        // 设置模型上下文，便于记录模型执行结果的日志
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();
        // Recorded before the success check, so a failed attempt still leaves its SQL in the
        // context.
        ModelDrivenContextExtraUtil.updatePublishReturnSql(ddlSqlParams, dmlSqlParams, extraMapOfModelContext);


        // 更新模型发布状态
        alterRunStatus.set(PublishStatusEnum.CHANGED);

        boolean executeSuccess = false;
        String resultCode = executeResult.getCode();
        if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0) {
            executeSuccess = true;
        }

        String description = executeResult.getDescription();
        if (!executeSuccess) {
            SQLException cause = new SQLException(description, executeResult.getSqlCode());
            throw new RuntimeException(cause);
        }

        return DWServiceResultBuilder.build(executeSuccess, description, executeResult);
    }



    /**
     * 获取表结构修改的 dml 和 ddl
     *
     * @param alterTableMap 表结构
     * @return 修改的表结构 dml 和 ddl
     */
    private static Map<String, Object> getAlterData(Map<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap) {
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
        for (Map.Entry<String, LinkedHashMap<String, List<SqlParam>>> entry : alterTableMap.entrySet()) {
            String tableName = entry.getKey();
            log.debug("{} process {}", CLASS_LOG_TAG, tableName);
            LinkedHashMap<String, List<SqlParam>> tableAlterMap = entry.getValue();
            List<SqlParam> currentTblDmlSqlParams = tableAlterMap.get("dml");
            dmlSqlParams.addAll(currentTblDmlSqlParams);
            List<SqlParam> currentTblDdlSqlParams = tableAlterMap.get("ddl");
            ddlSqlParams.addAll(currentTblDdlSqlParams);
        }

        Map<String, Object> paramAll = new HashMap<>();
        paramAll.put("dml", dmlSqlParams);
        paramAll.put("ddl", ddlSqlParams);
        return paramAll;
    }

    /**
     * Removes a published model and its tables. All metadata deletes go into one DML list, and
     * each table adds one DDL statement from generateRenameTableSql; a single executeDeleteTable
     * call runs both lists. Returns true on a zero result code and otherwise throws
     * IllegalStateException, so it never returns false.
     */
    public boolean dropTableExpress(List<String> tableNames, ModelDTO model) throws DWEaiException {
        String code = model.getCode();


        Map<String, Object> paramAll = new HashMap<>();
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();

        // 删除发布模型的记录
        List<SqlParam> modelDeleteSqls = ModelSqlGenerator.generateDeleteModelSql(code);
        // Model-level deletes come first in the DML list, ahead of any per-table deletes.
        dmlSqlParams.addAll(modelDeleteSqls);

        // 删除模型表记录
        List<SqlParam> deleteModelInfoSql = ModelSqlGenerator.generateDeleteModelInfoSql(code);
        dmlSqlParams.addAll(deleteModelInfoSql);

        // delete dw_lcdp_data_view
        boolean dataViewExists = dbExecuteService.checkTableExist("dw_lcdp_data_view");
        // The data-view and activity deletes are added only when those tables exist, so the batch
        // never references a table missing from this database.
        if(dataViewExists) {
            List<SqlParam> deleteDataViewSql = ModelSqlGenerator.generateDeleteDataViewSql(code);
            dmlSqlParams.addAll(deleteDataViewSql);
        }

        // delete dw_lcdp_model_activity
        boolean modelActivityExists = dbExecuteService.checkTableExist("dw_lcdp_model_activity");
        if(modelActivityExists) {
            List<SqlParam> deleteActivitySql = ModelSqlGenerator.generateDeleteActivitySql(code);
            dmlSqlParams.addAll(deleteActivitySql);
        }

        // Each table adds three DML deletes, for service mapping, table record and field records
        // in that order, plus one DDL statement; two tables give six extra DML entries and two DDL
        // entries.
        for (String targetTableName : tableNames) {
            // 删除服务映射数据
            SqlParam serviceMapping = ModelSqlGenerator.generateDeleteServiceMappingSql(targetTableName);
            dmlSqlParams.add(serviceMapping);

            // 删除模型表记录
            SqlParam deleteRdbmsTableParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(targetTableName);
            dmlSqlParams.add(deleteRdbmsTableParam);
            // 删除模型字段记录
            SqlParam deleteRdbmsFieldsParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(targetTableName);
            dmlSqlParams.add(deleteRdbmsFieldsParam);
            if (log.isDebugEnabled()) {
                log.debug(">>>>> gen Delete Rdbms Table Params: code={},tableName = {}", code, targetTableName);
                log.debug(">>>>> gen Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
                // Prints the whole DML list gathered so far, not just this table's part.
                log.debug(">>>>> gen Delete Rdbms SQL: {}", dmlSqlParams);
            }
            SqlParam dropTableSqlParam = ModelSqlGenerator.generateRenameTableSql(targetTableName);
            ddlSqlParams.add(dropTableSqlParam);
        }
        paramAll.put("dml", dmlSqlParams);
        paramAll.put("ddl", ddlSqlParams);
        // The model is handed to the executor together with both lists.
        DWEAIResult executeResult = dbExecuteService.executeDeleteTable(paramAll, model);
        boolean executeDeleteSuccess = false;
        String resultCode = executeResult.getCode();
        if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0) {
            executeDeleteSuccess = true;
        }

        String description = executeResult.getDescription();
        if (!executeDeleteSuccess) {
            SQLException cause = new SQLException(description, executeResult.getSqlCode());
            throw new IllegalStateException(cause);
        }
        return executeDeleteSuccess;
    }

    /**
     * Publishes a draft model's tables. Each table either gets ALTER clauses computed against the
     * live table stored in the context, or full create-table SQL; model, model-info and
     * service-mapping DML are then added, and everything runs in one
     * executeCreateTableOfCreateModelDriven call. On SUCCESS it registers services according to
     * the BM role. Any other status returns a false result with an empty description instead of
     * throwing.
     */
    public DWServiceResult createCustomizeTableExpress(List<ModelTable> draftModelTables) throws Exception {
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();
        // When the context lacks this key, the empty default sends every draft table down the
        // create branch.
        Map<String, ModelTable> dbModelTables = (Map) extraMapOfModelContext.getOrDefault("actualModelTablesFromDB", new HashMap<>());

        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();

        for (ModelTable draftModelTable : draftModelTables) {
            //切换表，并校验表结构
            String currentTableName = draftModelTable.getName();
            log.info("{}[createCustomizeTableExpress] ----- process table({}) ----", CLASS_LOG_TAG, currentTableName);
            List<TableColumn> draftTableColumns = draftModelTable.getColumns();
            // Every table needs at least one primary-key column; the first table without one
            // aborts the whole publish before any SQL runs.
            boolean hasPrimaryKey = draftTableColumns.stream().anyMatch(Field::isPK);
            if (!hasPrimaryKey) {
                throw new IllegalArgumentException(String.format("The table(%s) must include a primary key!", currentTableName));
            }

            //表信息更新
            SqlParam insertRdbmsTableSqlParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(draftModelTable);
            dmlSqlParams.add(insertRdbmsTableSqlParam);

            //存在表，先修改表
            if (dbModelTables.containsKey(currentTableName)) {
                log.info("{}[createCustomizeTableExpress] --> table({}) is existed", CLASS_LOG_TAG, currentTableName);

                // Collects clause fragments for this one table, which getCombinedSqls later joins
                // into ALTER statements; the order is comment options, then index changes, then
                // column changes.
                LinkedList<String> ddlTablePartialSqlParams = new LinkedList<>();
                ModelTable actualModelTable = dbModelTables.get(currentTableName);

                //对比表的增量：指表的备注 comment
                List<String> partialTableAttributes = ModelTablePartialSqlGenerator.getAlterTableOptionsWhenNewPublish(draftModelTable.getComment());
                ddlTablePartialSqlParams.addAll(partialTableAttributes);

                //实际表的字段
                List<TableColumn> actualTableColumns = actualModelTable.getColumns();

                //对比 autoIncrement 和 changePk
                LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = ColumnCompareUtil.getChangeAutoIncrementColumn(draftTableColumns, actualTableColumns);
                // isChangeAutoIncrement and isChangePk feed only the log line below; the index
                // diff and column updates produce the actual clauses.
                boolean isChangeAutoIncrement = MapUtils.isNotEmpty(changedAutoIncrmtMap);

                // 对比changePk
                Map<AlterIndexEnum, TableIndex> changedPkMap = IndexCompareUtil.getChangePkIndex(draftModelTable, actualModelTable);

                /* CREATE OR MODIFY tableIndexes */
                Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = ModelSqlGenerator.getCreateAndModifyIndexesMapWithActualModelTable(draftModelTable, actualModelTable);
                if (MapUtils.isNotEmpty(alterIndexesMap)) {
                    alterIndexesMap.forEach((alterIndexEnum, tableColumns) -> {
                        // Empty index groups are skipped so no empty clause is emitted; the return
                        // leaves only this lambda call, not the method.
                        if(CollectionUtils.isEmpty(tableColumns)){
                            return;
                        }

                        List<String> dirtyIndexPartialSqls = ModelTablePartialSqlGenerator.getAlterIndexesInfo(currentTableName, alterIndexEnum, tableColumns);
                        ddlTablePartialSqlParams.addAll(dirtyIndexPartialSqls);
                    });
                }
                boolean isChangePk = MapUtils.isNotEmpty(changedPkMap);
                log.info("{}[createCustomizeTableExpress] table({}), isChangeAutoIncrement({}), isChangePk({})", CLASS_LOG_TAG, currentTableName, isChangeAutoIncrement, isChangePk);


                //一次性更新字段信息
                List<String> newPartialTableColumns = ModelTablePartialSqlGenerator.updateColumnsSqlParams(draftModelTable, dmlSqlParams);
                newPartialTableColumns.stream().filter(newSql ->
                                ddlTablePartialSqlParams.stream().noneMatch(ddlSqlParam -> Objects.equals(ddlSqlParam, newSql)))
                        .forEach(ddlTablePartialSqlParams::add);
                // The fragments become complete SQL statements for this table, appended to the
                // publish-wide DDL list in table order.
                List<SqlParam> alterTableDDL = ModelTableSqlGenerator.getCombinedSqls(currentTableName, ddlTablePartialSqlParams);
                ddlSqlParams.addAll(alterTableDDL);


                //字段信息更新
                List<SqlParam> insertOrUpdateRdbmsFieldsParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(draftModelTable);
                // For existing tables the field metadata upsert follows the table's DDL in the
                // list order.
                dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);



            } else {
                //不存在表，建表
                log.info("{}[createCustomizeTableExpress] table({}) is not existed", CLASS_LOG_TAG, currentTableName);

                // For new tables the generator supplies both the CREATE DDL and its metadata DML.
                TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getCreateTable(draftModelTable);
                dmlSqlParams.addAll(tableSqlParamDTO.getDmlSqlParams());
                ddlSqlParams.addAll(tableSqlParamDTO.getDdlSqlParams());
            }
        }

        // update model info table
        boolean createSuccess = false;
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        String code = draftModel.getCode();

        // model_table update sql
        SqlParam insertModelTableParam = ModelSqlGenerator.generateInsertModelSql(draftModel);
        // Model-level DML comes after the DML of every table.
        dmlSqlParams.add(insertModelTableParam);

        // model_info_table update sql
        List<SqlParam> insertModelInfoTableParam = ModelSqlGenerator.generateUpdateModelInfoSql(draftModelTables, code);
        dmlSqlParams.addAll(insertModelInfoTableParam);

        // update service mapping sql
        ModelCreateTypeEnum useExistedTable = draftModel.getUseExistedTable();
        // Service-mapping rows are written from the draft model in the same batch, so they commit
        // or fail with the tables.
        List<SqlParam> updateServiceMappingParam = ModelSqlGenerator.getInsertOrUpdateServiceMapping(draftModel);
        dmlSqlParams.addAll(updateServiceMappingParam);

        // Final: execute all create table sql
        BMProperties bmProperties = BMProperties.getProperties();
        // All DDL and DML for this publish go to the executor in one call; the SQL is then
        // recorded into the context whatever the status.
        ModelPublishedEspResult executeCreateTableResult = this.dbExecuteService.executeCreateTableOfCreateModelDriven(ddlSqlParams, dmlSqlParams, draftModel);
        ModelDrivenContextExtraUtil.updatePublishReturnSql(ddlSqlParams, dmlSqlParams, extraMapOfModelContext);
        if (executeCreateTableResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS) {
            String modelDrivenProdPrefix = (String) extraMapOfModelContext.getOrDefault("modelDrivenProdPrefix", "");
            // The mix role registers service mappings built from the draft schema through
            // mixEaiRegisterUtil; every other case refreshes the ESP headers first.
            if (bmProperties.isEnabled() && bmProperties.getRole() == BMRole.mix) {
                log.info("{}[createCustomizeTableExpress] *** BM({}) *** code({}), get modelDrivenProdPrefix {}", CLASS_LOG_TAG, bmProperties.getRole(), code, modelDrivenProdPrefix);
                Map<String, Object> serviceMappingInfoData = ServiceMappingUtil.genServiceModelInfoMap(draftModelSchema, modelDrivenProdPrefix, code);
                List<DWServiceMapping> serviceMappings = (List<DWServiceMapping>) serviceMappingInfoData.getOrDefault("serviceMappings", new HashMap<>());
                List<MappingModelInfo> mappingModelInfos = (List<MappingModelInfo>) serviceMappingInfoData.getOrDefault("mappingModelInfos", new HashMap<>());
                mixEaiRegisterUtil.registerService(serviceMappings, mappingModelInfos);
            } else {
                // esp
                List<DWEAIHeader> newEAIHeaders = this.eaiHeaderUtil.refreshEaiService(draftModelSchema, modelDrivenProdPrefix, code);
                log.info("{} code({}) isUseExistedTable({}), starting call register esp/nacos service", CLASS_LOG_TAG, code, useExistedTable);
                // 共享模式(bmd)
                if (bmProperties.isEnabled() && bmProperties.getRole() == BMRole.bmd) {
                    List<DWEAIHeader> newBMDataEaiHeaders = this.bmdEaiMethodRepository.getEaiHeaders();
                    this.eaiHeaderUtil.addAndUpdateCommonsHeaders(newBMDataEaiHeaders);
                    if (bmProperties.isBmdRegistryNacosToEsp()) {
                        Object regResult = this.eaiRegisterUtil.autoRegisterEAI(newEAIHeaders, code);
                        log.info("{}[createCustomizeTableExpress] *** BM *** code({}) finished call register esp service result({})", CLASS_LOG_TAG, code, regResult);
                    }
                    this.nacosRegisterUtils.nacosServiceRegister(newBMDataEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList()));
                } else if (!useExistedTable.equals(ModelCreateTypeEnum.EXISTED_TABLE)) {
                    Object regResult = this.eaiRegisterUtil.autoRegisterEAI(newEAIHeaders, code);
                    log.info("{} code({}) isUseExistedTable({}), finished call register esp service result({})", CLASS_LOG_TAG, code, useExistedTable, regResult);
                }
            }

            // Set only after registration returns, so an exception during registration propagates
            // instead of giving a false result.
            createSuccess = true;
        }

        return DWServiceResultBuilder.build(createSuccess, "",null);
    }

    /**
     * The same table diff and create flow as createCustomizeTableExpress, for an extend model.
     * Model DML comes from ModelExtendSqlGenerator and no services are registered. Returns true
     * only when the executor reports SUCCESS; other statuses give a false result rather than an
     * exception.
     */
    public DWServiceResult extendModelCreateCustomizeTableExpress(List<ModelTable> draftModelTables) throws Exception {

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();
        Map<String, ModelTable> actualModelTables = (Map) extraMapOfModelContext.getOrDefault("actualModelTablesFromDB", new HashMap<>());

        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();

        for (ModelTable draftModelTable : draftModelTables) {
            //切换表，并校验表结构
            String currentTableName = draftModelTable.getName();
            log.info("{}[createCustomizeTableExpress] ----- process table({}) ----", CLASS_LOG_TAG, currentTableName);
            List<TableColumn> draftTableColumns = draftModelTable.getColumns();
            boolean hasPrimaryKey = draftTableColumns.stream().anyMatch(Field::isPK);
            if (!hasPrimaryKey) {
                throw new IllegalArgumentException(String.format("The table(%s) must include a primary key!", currentTableName));
            }


            //存在表，先修改表
            if (actualModelTables.containsKey(currentTableName)) {
                log.info("{}[createCustomizeTableExpress] --> table({}) is existed", CLASS_LOG_TAG, currentTableName);

                LinkedList<String> ddlTablePartialSqlParams = new LinkedList<>();
                ModelTable actualModelTable = actualModelTables.get(currentTableName);

                //对比表的增量：指表的备注 comment
                List<String> partialTableAttributes = ModelTablePartialSqlGenerator.getAlterTableOptionsWhenNewPublish(draftModelTable.getComment());
                ddlTablePartialSqlParams.addAll(partialTableAttributes);

                //实际表的字段
                List<TableColumn> actualTableColumns = actualModelTable.getColumns();
                //对比 autoIncrement 和 changePk
                LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = ColumnCompareUtil.getChangeAutoIncrementColumn(draftTableColumns, actualTableColumns);
                boolean isChangeAutoIncrement = MapUtils.isNotEmpty(changedAutoIncrmtMap);

                // 对比changePk
                LinkedHashMap<AlterIndexEnum, TableIndex> changedPkMap = IndexCompareUtil.getChangePkIndex(draftModelTable, actualModelTable);

                /* CREATE OR MODIFY tableIndexes */
                Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = ModelSqlGenerator.getCreateAndModifyIndexesMapWithActualModelTable(draftModelTable, actualModelTable);
                if (MapUtils.isNotEmpty(alterIndexesMap)) {
                    alterIndexesMap.forEach((alterIndexEnum, tableColumns) -> {
                        if(CollectionUtils.isEmpty(tableColumns)){
                            return;
                        }
                        List<String> dirtyIndexPartialSqls = ModelTablePartialSqlGenerator.getAlterIndexesInfo(currentTableName, alterIndexEnum, tableColumns);
                        ddlTablePartialSqlParams.addAll(dirtyIndexPartialSqls);
                    });
                }
                boolean isChangePk = MapUtils.isNotEmpty(changedPkMap);
                log.info("{}[createCustomizeTableExpress] table({}), isChangeAutoIncrement({}), isChangePk({})", CLASS_LOG_TAG, currentTableName, isChangeAutoIncrement, isChangePk);

                //一次性更新字段信息
                List<String> newPartialTableColumns = ModelTablePartialSqlGenerator.updateColumnsSqlParams(draftModelTable, dmlSqlParams);
                newPartialTableColumns.stream().filter(newSql ->
                                ddlTablePartialSqlParams.stream().noneMatch(ddlSqlParam -> Objects.equals(ddlSqlParam, newSql)))
                        .forEach(filteredSql -> ddlTablePartialSqlParams.add(filteredSql));
                List<SqlParam> alterTableDDL = ModelTableSqlGenerator.getCombinedSqls(currentTableName, ddlTablePartialSqlParams);
                ddlSqlParams.addAll(alterTableDDL);


                //表信息更新
                SqlParam insertRdbmsTableSqlParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(draftModelTable);
                dmlSqlParams.add(insertRdbmsTableSqlParam);
                //字段信息更新
                List<SqlParam> insertOrUpdateRdbmsFieldsParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(draftModelTable);
                dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);


            } else {
                //不存在表，建表
                log.info("{}[createCustomizeTableExpress] table({}) is not existed", CLASS_LOG_TAG, currentTableName);

                TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getCreateTable(draftModelTable);
                dmlSqlParams.addAll(tableSqlParamDTO.getDmlSqlParams());
                ddlSqlParams.addAll(tableSqlParamDTO.getDdlSqlParams());
            }
        }

        // update model info table
        boolean createSuccess = false;
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        String code = draftModel.getCode();

        // model_table update sql
        List<SqlParam> insertModelTableParam = ModelExtendSqlGenerator.generateInsertOrUpdateModelSql(draftModel);
        // Extend models write both the model row and the extend-model rows, each as lists from
        // ModelExtendSqlGenerator.
        dmlSqlParams.addAll(insertModelTableParam);

        // model_extend_table update sql
        List<SqlParam> insertModelExtendTableParam = ModelExtendSqlGenerator.generateUpdateModelExtendSql(draftModel);
        dmlSqlParams.addAll(insertModelExtendTableParam);

        // Final: execute all create table sql
        ModelPublishedEspResult executeCreateTableResult = this.dbExecuteService.executeCreateTableOfCreateModelDriven(ddlSqlParams, dmlSqlParams, draftModel);
        ModelDrivenContextExtraUtil.updatePublishReturnSql(ddlSqlParams, dmlSqlParams, extraMapOfModelContext);
        if (executeCreateTableResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS) {
            // 扩展模型不注册服务
            createSuccess = true;
        }

        return DWServiceResultBuilder.build(createSuccess, "",null);
    }

    /**
     * Checks whether the tables named in a SQL statement were generated by the model driver,
     * comparing only list sizes. If the query names [a, b, c] and two of them are model tables,
     * sizes 3 and 2 differ, and the result is marked failed with both lists. When the sizes match,
     * the result is returned as constructed.
     */
    public DBTableNameCheckResult getTableNamesGeneratedByModelDriven(String sql) throws JSQLParserException, DWEaiException {
        // parsing sql table name
        List<String> queryTableNames = ModelSqlParserUtil.getTables(sql);
        // get table name if generated by model driven
        List<String> distinctTableNames = this.dbExecuteService.getTableNamesGeneratedByModelDriven(queryTableNames);
        DBTableNameCheckResult checkResult = new DBTableNameCheckResult();

        if (queryTableNames.size() != distinctTableNames.size()) {
            checkResult.setSqlTableNames(queryTableNames);
            checkResult.setModelTableNames(distinctTableNames);
            checkResult.setPassed(false);
        }
        return checkResult;
    }

    /**
     * Rebuilds a ModelTable, with name, comment, columns, indexes and primary key, by parsing the
     * live table's CREATE TABLE text.
     */
    public ModelTable getModelTableFromDB(String tableName) throws JSQLParserException, DWEaiException {
        ModelTable actualModelTable = null;

        // Returns null when the table is missing; throws IllegalStateException when the table
        // exists but no CREATE TABLE rows come back.
        boolean isTableExist = dbExecuteService.checkTableExist(tableName);
        if (isTableExist) {
            List<Map<String, Object>> data = this.dbExecuteService.getCreateTableSqlByDBFunc(tableName);
            if (CollectionUtils.isEmpty(data)) {
                String errorMessage = String.format("[getModelTableFromDB] table(%s) existed but no create table sql data", tableName);
                log.error("{}[getModelTableFromDB] {}", CLASS_LOG_TAG, errorMessage);

                throw new IllegalStateException(errorMessage);
            }

            log.info("{}[getModelTableFromDB] --> table({}) is existed", CLASS_LOG_TAG, tableName);

            actualModelTable = new ModelTable();
            // The rows returned by the database function are parsed into a JSqlParser CreateTable,
            // the source of every field set below.
            CreateTable ccjCreateTable = ModelSqlParserUtil.fetchCCJCreateTable(data);

            Table ccjTable = ccjCreateTable.getTable();
            // Back quotes are stripped from the stored name, so `orders` becomes orders.
            String pureTableName = DBTableUtil.removeBackQuoteSymbol(ccjTable.getName());

            actualModelTable.setName(pureTableName);
            actualModelTable.setComment(ModelSqlParserUtil.getComment(ccjCreateTable));

            List<ColumnDefinition> ccjColumnDefinitions = ccjCreateTable.getColumnDefinitions();
            // JSqlParser gives null when the statement has no index clauses; the empty list keeps
            // the column and index conversions below working.
            List<Index> ccjIndexes = Optional.ofNullable(ccjCreateTable.getIndexes()).orElse(new ArrayList<>());
            List<TableColumn> actualTableColumns = ModelSqlParserUtil.getTableColumns(ccjColumnDefinitions, ccjIndexes);
            actualModelTable.setColumns(actualTableColumns);

            List<TableIndex> existedTableIndexes = ModelSqlParserUtil.getTableIndexes(ccjIndexes);
            actualModelTable.setIndexes(existedTableIndexes);

            // The primary key is found by the index name "PRIMARY KEY"; its members are joined
            // with commas, e.g. [id, tenant_id] gives "id,tenant_id". Without such an index, pk
            // stays unset.
            TableIndex pkTableIndex = existedTableIndexes.stream().filter(tableIndex -> tableIndex.getName().equals("PRIMARY KEY")).findFirst().orElse(null);
            if (pkTableIndex != null) {
                actualModelTable.setPk(pkTableIndex.getMember().stream().collect(Collectors.joining(",")));
            }
        }

        return actualModelTable;
    }

    /**
     * 批量获取表结构
     *
     * @param tableNames 表名
     * @return 表结构
     */
    public Map<String, Object> getModelTableFromDatabase(List<String> tableNames) throws JSQLParserException, DWEaiException {
        Map<String, Object> actualModelTables = new HashMap<>();

        Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();

        for (String tableName : tableNames) {
            ModelTable actualModelTable = this.getModelTableFromDB(tableName);
            if (actualModelTable != null) {
                actualModelTables.put(tableName, actualModelTable);

                // 对数据的实体结构进行缓存
                ModelTableSchemaCache publishedTableSchemaCache = ModelSchemaUtil.getModelTableSchemaCache(actualModelTable);
                publishedTableCache.put(tableName, publishedTableSchemaCache);
            }
        }
        return actualModelTables;
    }

    public String getTableName(String serviceName) throws DWEaiException {
        return this.eaiHeaderUtil.getTableName(serviceName);
    }

    /**
     * Returns the model data row the executor finds for this table name.
     */
    public DWDataRow getModel(String tableName) throws DWEaiException {
        return this.dbExecuteService.getModelDataRow(tableName);
    }

    /**
     * Only the model's code is used for the lookup.
     */
    public List<String> getExtendPublishedModelCodes(ModelDTO model) throws DWEaiException {
        return this.dbExecuteService.getExtendPublishedMainModelCode(model.getCode());
    }

    public List<String> getExtendPublishedModelCodes(List<String> codes) throws DWEaiException {
        return this.dbExecuteService.getExtendPublishedModelCodes(codes);
    }

    /**
     * 基于当前主模型,删除所属的扩展模型
     */
    public boolean dropExtendModelsWhenAlter(List<String> extendModelCodes,String mainModelCode) throws Exception {
        Map<String, Object> paramAll = ModelExtendSqlGenerator.generateAllDXLDeleteModel(extendModelCodes);

        // Only the code is set; every other field keeps its default.
        ModelDTO model = new ModelDTO();
        model.setCode(mainModelCode);
        DWEAIResult executeResult = dbExecuteService.executeDeleteTable(paramAll, model);
        boolean executeDeleteSuccess = false;
        String resultCode = executeResult.getCode();
        if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0) {
            executeDeleteSuccess = true;
        }

        String description = executeResult.getDescription();
        if (!executeDeleteSuccess) {
            SQLException cause = new SQLException(description, executeResult.getSqlCode());
            throw new RuntimeException(cause);
        }
        return executeDeleteSuccess;
    }

    /**
     * 删除扩展模型
     */
    public boolean dropExtendModels(ModelDTO model,List<String> extendModelCodes) throws Exception {
        // Works like dropExtendModelsWhenAlter, except the caller's full model is passed to the
        // executor.
        Map<String, Object> paramAll = ModelExtendSqlGenerator.generateAllDXLDeleteModel(extendModelCodes);
        DWEAIResult executeResult = dbExecuteService.executeDeleteTable(paramAll, model);
        boolean executeDeleteSuccess = false;
        String resultCode = executeResult.getCode();
        if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0) {
            executeDeleteSuccess = true;
        }

        String description = executeResult.getDescription();
        if (!executeDeleteSuccess) {
            SQLException cause = new SQLException(description, executeResult.getSqlCode());
            throw new RuntimeException(cause);
        }
        return executeDeleteSuccess;
    }

    public boolean extendTableExisted(){
        // Checks for the extend-model table in the database the executor targets.
        return this.dbExecuteService.checkTableExist("dw_lcdp_model_extend");
    }

    public DWDao getTargetDao() throws DWEaiException {
        return this.dbExecuteService.getTargetDao();
    }

}
