/*
 * Runs SQL against the model-driven target database that ModelDrivenDaoProvider supplies, and
 * reads that database's metadata. Create, alter and delete requests run an ordered DDL batch and
 * then a DML batch inside Spring transactions, and count the statements they run. Read-only
 * helpers check whether a table exists, fetch SHOW CREATE TABLE output and look up table names and
 * extend codes in the model bookkeeping tables. The upgrade path creates missing base tables, or
 * parses an existing table's CREATE statement with JSqlParser and patches in a missing column. On
 * the alter path, ModelDrivenContext's extra map carries the failing SQL from the private
 * executors back to executeAlterTable.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.lcdp.modeldriven.config.db.ModelDrivenDaoProperties;
import com.drarenor.lcdp.modeldriven.constants.ModelSqlConstants;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.database.sql.ModelActivitySql;
import com.drarenor.lcdp.modeldriven.database.sql.ModelDavaViewSql;
import com.drarenor.lcdp.modeldriven.database.sql.ModelExtendSql;
import com.drarenor.lcdp.modeldriven.database.sql.ModelServiceMappingSql;
import com.drarenor.lcdp.modeldriven.enums.ModelExtendStrategyEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.SqlParam;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring bean whose only instance state is the injected provider and the properties read from it,
 * so per-request data travels through method arguments and ModelDrivenContext.
 */
@Component
public class DBExecuteHandler {

    private static final Logger log = LoggerFactory.getLogger(DBExecuteHandler.class);

    private static final String CLASS_LOG_TAG = "[" + DBExecuteHandler.class.getSimpleName() + "]";

    /**
     * Result-map keys used by executeDeleteTable; executeDDL and executeDML write the same strings
     * as literals, so callers see one key set whichever path ran.
     */
    private static final String RDBMS_EXECUTE_COUNT = "rdbmsExecuteCount";
    private static final String TABLE_EXECUTE_COUNT = "tableExecuteCount";

    /**
     * Source of the DWDao; getTargetDao asks it again on every call rather than caching a dao
     * here.
     */
    private final ModelDrivenDaoProvider modelDrivenDaoProvider;

    /**
     * Holds the DDL timeout that is applied as "queryTimeout" to every DDL operation option in
     * this class.
     */
    private final ModelDrivenDaoProperties modelDrivenDaoProperties;

    @Autowired
    public DBExecuteHandler(final ModelDrivenDaoProvider modelDrivenDaoProvider) {
        this.modelDrivenDaoProvider = modelDrivenDaoProvider;
        // Taken from the provider class's static accessor, not from the injected instance, and
        // captured once at construction; getDdlTimeout is still read from it on each DDL run.
        this.modelDrivenDaoProperties = ModelDrivenDaoProvider.getModelDrivenDaoProperties();
    }

    /**
     * Filled in by checkTableExist after escapeStringLiteral, so a name such as o'x becomes the
     * literal 'o''x' and cannot end the quoted string early.
     */
    private static final String SQL_TABLE_EXISTED = "show TABLES LIKE '%s'";

    /**
     * Log template for index, statement kind, SQL and bound parameters, e.g. "0 type:ddl sql:ALTER
     * TABLE t ...; sqlParam:null".
     */
    private static final String LOG_SQL_FORMAT = "%d type:%s sql:%s; sqlParam:%s";

    /**
     * Runs every DDL statement with the configured timeout and then every DML statement, in list
     * order. Any failure is rethrown as IllegalArgumentException carrying the model code, and
     * rollbackFor = Exception.class marks the transaction for rollback. The caller then gets the
     * exception, not the result object; SUCCESS is reached only when both loops finish.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public ModelPublishedEspResult executeCreateTableOfCreateModelDriven(List<SqlParam> ddlSqlParams,
                                                                         List<SqlParam> dmlSqlParams,
                                                                         ModelDTO model) {
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        Map<String, Object> returnValue = new HashMap<>();
        String code = model.getCode();
        int ddlExecuteCount = 0;
        try {
            // Only the DDL option gets the timeout; the DML option built later keeps the default
            // from getDisabledCommonDataSetOperationOption.
            DWDataSetOperationOption daoDDLOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
            daoDDLOption.set("queryTimeout", this.modelDrivenDaoProperties.getDdlTimeout());
            for (SqlParam sqlParam : ddlSqlParams) {
                final String sql = sqlParam.getSql();
                final Object[] sqlParams = sqlParam.getParams();
                // Arrays.asList on a null array would throw NullPointerException, so a null params
                // array is printed as "null" instead.
                final String sqlParamsString = Objects.isNull(sqlParams) ? "null" : Arrays.asList(sqlParams).toString();
                final String logMessage = String.format(LOG_SQL_FORMAT, ddlExecuteCount, "ddl", sql, sqlParamsString);
                log.info(logMessage);
                // Unlike executeDDL, this path binds the SqlParam's own params, which may be null.
                getTargetDao().update(daoDDLOption, sql, sqlParams);
                // Incremented only after update returns, so the number logged for a statement is
                // its zero-based position in the batch.
                ddlExecuteCount++;
            }
            returnValue.put("DDLExecuteCount", ddlExecuteCount);

            DWDataSetOperationOption daoOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
            int dmlExecuteCount = 0;
            for (SqlParam sqlParam : dmlSqlParams) {
                final String sql = sqlParam.getSql();
                final Object[] sqlParams = sqlParam.getParams();
                // Skips building the formatted string when debug is off; DML batches can be long.
                if (log.isDebugEnabled()) {
                    log.debug(String.format(LOG_SQL_FORMAT, dmlExecuteCount, "dml", sql, Objects.isNull(sqlParams) ? "null" : Arrays.asList(sqlParams).toString()));
                }
                getTargetDao().update(daoOption, sql, sqlParams);
                dmlExecuteCount++;
            }
            returnValue.put("DMLExecuteCount", dmlExecuteCount);
        } catch (Exception e) {
            publishedEspResult.setPublishStatusEnum(PublishStatusEnum.FAILURE);
            publishedEspResult.setMessage(e.getMessage());
            final String logMessage = String.format("[DBExecuteHandler] code(%s) exception 2", code);
            throw new IllegalArgumentException(logMessage, e);
        }
        log.info("{} finished code({}) create table", CLASS_LOG_TAG, code);
        publishedEspResult.setPublishStatusEnum(PublishStatusEnum.SUCCESS);
        return publishedEspResult;
    }

    /**
     * 1. execute ddl
     * 2. execute dml
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public DWEAIResult executeAlterTable(Map<String, Object> params) throws DWEaiException {
        // Alter path for the draft model held in the thread's ModelDrivenContext; the context must
        // already hold a draft model, or getCode fails. Runs the "ddl" batch, then the "dml"
        // batch, and merges their count maps into the result. On failure, it builds an error text
        // from the SQL that executeDDL or executeDML recorded and throws DWEaiException with the
        // model code.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        Map<String, Object> returnValue = new HashMap<>();
        String code = draftModel.getCode();
        DWEAIResult result;
        try {
            // An absent key yields an empty list, but a present value that is not a LinkedList
            // throws ClassCastException. Because the cast is inside the try, that error takes the
            // "-1" branch below.
            LinkedList<SqlParam> ddlSqlParams = (LinkedList<SqlParam>) MapUtils.getObject(params, "ddl", new LinkedList<>());
            if (CollectionUtils.isNotEmpty(ddlSqlParams)) {
                // DDL runs first; if it throws, the DML batch is never reached.
                Map<String, Object> ddlResult = executeDDL(ddlSqlParams, draftModel, modelDrivenContext);
                returnValue.putAll(ddlResult);
            } else {
                // An empty DDL list is allowed, which lets data-only changes go straight to the
                // DML step.
                log.info("{} code({}) no ddl sql", CLASS_LOG_TAG, code);
            }

            LinkedList<SqlParam> dmlSqlParams = (LinkedList<SqlParam>) MapUtils.getObject(params, "dml", new LinkedList<>());
            if (CollectionUtils.isNotEmpty(dmlSqlParams)) {
                Map<String, Object> dmlResult = executeDML(dmlSqlParams, modelDrivenContext);
                returnValue.putAll(dmlResult);
            }
            // Holds only the keys of the batches that ran, e.g. 2 DDL and 0 DML statements give
            // {tableExecuteCount=2}.
            result = EaiResultUtil.getDWEAIResult(returnValue);
            return result;
        } catch (Exception e) {
            // executeDDL and executeDML store the failing statement under "executeSql" before
            // rethrowing. If the failure came before any statement ran, e.g. the cast above, the
            // default "" is used.
            String reportCurrentSql = (String) modelDrivenContext.getExtraMap().getOrDefault("executeSql", "");
            String message = e.getMessage();
            // A SQLException keeps the database's vendor error code and SQLState. Any other
            // exception gets code "-1" and the recorded SQL appended, e.g. "boom when executing
            // sql(ALTER TABLE t ...)".
            if (e instanceof SQLException) {
                SQLException sqle = (SQLException) e;
                String execCode = String.valueOf(sqle.getErrorCode());
                message = String.format("(%s %s)", message, sqle.getSQLState());
                result = new DWEAIResult(execCode, sqle.getSQLState(), e.getMessage(), null);
            } else {
                String execCode = "-1";
                message = String.format("%s when executing sql(%s)", message, reportCurrentSql);
                result = new DWEAIResult(execCode, execCode, message, null);
            }
            // The DWEAIResult built above is only logged; the caller receives the DWEaiException
            // with the model code and message.
            log.info("{} exception code({}) result({})", CLASS_LOG_TAG, code, result);
            throw new DWEaiException(code, message);
        }
    }

    /**
     * Runs each DDL statement with the timeout option and an empty parameter array, so params on
     * DDL SqlParams are logged but never bound. On failure it records the failing SQL in the
     * context's extra map. It also tries to parse the column changes from that SQL into
     * "exceptionAlterDDL" before wrapping the error in IllegalStateException.
     */
    private Map<String, Object> executeDDL(LinkedList<SqlParam> ddlSqlParams,
                                           ModelDTO draftModel,
                                           ModelDrivenContext modelDrivenContext) throws JSQLParserException {
        // Stays "dummy" only if the failure happens before the first statement is read.
        String reportCurrentSql = "dummy";
        String code = draftModel.getCode();
        Map<String, Object> returnValue = new HashMap<>();
        int tableExecuteCount = 0;
        try {
            DWDataSetOperationOption daoDDLOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
            daoDDLOption.set("queryTimeout", this.modelDrivenDaoProperties.getDdlTimeout());
            for (SqlParam sqlParam : ddlSqlParams) {
                final String sql = sqlParam.getSql();
                reportCurrentSql = sql;
                if (log.isDebugEnabled()) {
                    final Object[] sqlParams = sqlParam.getParams();
                    final String sqlParamString = Objects.isNull(sqlParams) ? "null" : Arrays.asList(sqlParams).toString();
                    final String logMessage = String.format(LOG_SQL_FORMAT, tableExecuteCount, "ddl", sql, sqlParamString);
                    log.debug(logMessage);
                }
                // Logged even outside the debug guard above, but SLF4J placeholders defer
                // formatting until debug is enabled.
                log.debug("code({}), option.timeout({}), current sql:{}", code, this.modelDrivenDaoProperties.getDdlTimeout(), sql);
                getTargetDao().update(daoDDLOption, sql, new Object[]{});
                // The count reaches the caller only if all statements succeed; on failure the map
                // is discarded with the exception.
                tableExecuteCount++;
            }
            returnValue.put("tableExecuteCount", tableExecuteCount);
            return returnValue;
        } catch (Exception e) {
            // Must be written before rethrowing, because executeAlterTable reads it back from the
            // same context to build its message.
            modelDrivenContext.getExtraMap().put("executeSql", reportCurrentSql);
            // A SQL that the parser cannot handle must not hide the real DDL error, so the parse
            // failure is attached as suppressed and the original stays the cause.
            try {
                Map<String, Object> currentModifyColumns = ModelSqlParserUtil.getModifyColumn(reportCurrentSql);
                modelDrivenContext.getExtraMap().put("exceptionAlterDDL", currentModifyColumns);
            } catch (Exception parseException) {
                e.addSuppressed(parseException);
            }
            String errorMessage = String.format("%s[executeAlterTable] 寫入 失敗 (%s) when executing sql (%s)",
                    CLASS_LOG_TAG, e.getMessage(), reportCurrentSql);
            throw new IllegalStateException(errorMessage, e);
        }
    }

    /**
     * Runs each DML statement with its bound params and returns {rdbmsExecuteCount=n}. On failure
     * it records the failing SQL in the context and wraps the error in IllegalStateException, like
     * executeDDL but without column parsing.
     */
    private Map<String, Object> executeDML(LinkedList<SqlParam> dmlSqlParams, ModelDrivenContext modelDrivenContext) throws DWEaiException {
        String reportCurrentSql = "dummy";
        int rdbmsExecuteCount = 0;
        DWDataSetOperationOption daoOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        Map<String, Object> returnValue = new HashMap<>();
        // Fetched once, so every statement in the batch goes through the same dao instance.
        final DWDao targetDao = getTargetDao();
        try {
            for (SqlParam sqlParam : dmlSqlParams) {
                final String sql = sqlParam.getSql();
                reportCurrentSql = sql;
                // Params may be null; they are passed to update unchanged.
                Object[] sqlParams = sqlParam.getParams();
                if (log.isDebugEnabled()) {
                    String sqlParamsString = Objects.isNull(sqlParams) ? "null" : Arrays.asList(sqlParams).toString();
                    String errorMessage = String.format(LOG_SQL_FORMAT, rdbmsExecuteCount, "dml", sql, sqlParamsString);
                    log.debug(errorMessage);
                }
                targetDao.update(daoOption, sql, sqlParams);
                rdbmsExecuteCount++;
            }
            returnValue.put("rdbmsExecuteCount", rdbmsExecuteCount);
            return returnValue;
        } catch (Exception e) {
            modelDrivenContext.getExtraMap().put("executeSql", reportCurrentSql);
            String errorMessage = String.format("%s[executeAlterTable] 寫入 失敗 (%s) when executing sql (%s)",
                    CLASS_LOG_TAG, e.getMessage(), reportCurrentSql);
            throw new IllegalStateException(errorMessage, e);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public DWEAIResult executeDeleteTable(Map<String, Object> params, ModelDTO model) throws DWEaiException {
        Map<String, Object> returnValue = new HashMap<>();
        String modelCodeName = model.getCode();
        String masterTableName = model.getSchema().getName();
        DWDataSetOperationOption daoOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        int rdbmsExecuteCount = 0;
        String reportCurrentSql = "dummy";
        // Checked before any SQL runs: a null, empty or whitespace-only schema name throws
        // IllegalArgumentException and nothing is executed.
        Assert.hasText(masterTableName, "masterTableName must not be null or empty");
        DWDataSetOperationOption daoDDLOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        daoDDLOption.set("queryTimeout", this.modelDrivenDaoProperties.getDdlTimeout());
        int tableExecuteCount = 0;
        // Same LinkedList cast and empty default as executeAlterTable, but outside any try, so a
        // wrong type propagates directly.
        LinkedList<SqlParam> ddlSqlParams = (LinkedList<SqlParam>) MapUtils.getObject(params, "ddl", new LinkedList<>());
        final DWDao targetDao = getTargetDao();
        for (SqlParam sqlParam : ddlSqlParams) {
            final String sql = sqlParam.getSql();
            reportCurrentSql = sql;
            Object[] sqlParams = sqlParam.getParams();
            String sqlParamStr = Objects.isNull(sqlParams) ? "null" : Arrays.asList(sqlParams).toString();
            String logMessage = String.format(LOG_SQL_FORMAT, rdbmsExecuteCount, "ddl", sql, sqlParamStr);
            log.info(logMessage);
            try {
                // DDL is sent with an empty parameter array, as in executeDDL.
                targetDao.update(daoDDLOption, sql, new Object[]{});
            } catch (Exception e) {
                log.info("{} code({}): something message({}) when execute({})", CLASS_LOG_TAG, modelCodeName, e.getMessage(), reportCurrentSql);
            } finally {
                log.debug("{} code({}) drop model code finished", CLASS_LOG_TAG, modelCodeName);
            }
            // Counted whether or not the statement failed, e.g. three drops with one failure still
            // give tableExecuteCount=3.
            tableExecuteCount++;
        }
        LinkedList<SqlParam> dmlSqlParams = (LinkedList<SqlParam>) MapUtils.getObject(params, "dml", new LinkedList<>());
        for (SqlParam sqlParam : dmlSqlParams) {
            final String sql = sqlParam.getSql();
            Object[] sqlParams = sqlParam.getParams();
            String sqlParamStr = Objects.isNull(sqlParams) ? "null" : Arrays.asList(sqlParams).toString();
            String logMessage = String.format(LOG_SQL_FORMAT, rdbmsExecuteCount, "dml", sql, sqlParamStr);
            log.info(logMessage);
            // Not guarded: a DML error leaves the method and the transaction rolls back.
            targetDao.update(daoOption, sql, sqlParams);
            rdbmsExecuteCount++;
        }
        returnValue.put(RDBMS_EXECUTE_COUNT, rdbmsExecuteCount);
        returnValue.put(TABLE_EXECUTE_COUNT, tableExecuteCount);
        return EaiResultUtil.getDWEAIResult(returnValue);
    }

    /**
     * Returns true only when "show TABLES LIKE" returns at least one row. Returns false for an
     * empty result and for any exception, so callers never see a query error from here.
     */
    public boolean checkTableExist(String dbTableName) {
        boolean tableExisted = true;
        try {
            final DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
            final DWDao targetDao = getTargetDao();
            final List<Map<String, Object>> daoQueryResult = targetDao.select(option, String.format(SQL_TABLE_EXISTED, escapeStringLiteral(dbTableName)));
            if (CollectionUtils.isEmpty(daoQueryResult)) {
                tableExisted = false;
            }
            log.error("{}[checkTableExist] realTableName({}) tableExisted={}",
                    CLASS_LOG_TAG,
                    dbTableName,
                    tableExisted);
        } catch (Exception e) {
            StringBuilder message = new StringBuilder();
            tableExisted = false;
            // Only the exception's cause is inspected; if that is not a SQLException the logged
            // message stays empty.
            if (e.getCause() instanceof SQLException) {
                SQLException sqlException = (SQLException) e.getCause();
                String sqlMessage = String.format("sqlState(%s), sqlErrorCode(%d), sqlMessage(%s)",
                        sqlException.getSQLState(), sqlException.getErrorCode(), sqlException.getMessage());
                message = message
                        .append(sqlMessage);
            }
            log.error("{}[checkTableExist] realTableName({}) is not valid, message:{}",
                    CLASS_LOG_TAG,
                    dbTableName,
                    message);
        }
        return tableExisted;
    }

    /**
     * Returns the raw rows of SHOW CREATE TABLE for one table; the upgrade methods hand these to
     * ModelSqlParserUtil.fetchCCJCreateTable. The name is wrapped in backquotes with inner
     * backquotes doubled, e.g. a`b becomes `a``b`. DAO errors propagate to the caller.
     */
    public List<Map<String, Object>> getCreateTableSqlByDBFunc(String dbTableName) throws DWEaiException {

        final DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        final DWDao targetDao = getTargetDao();
        final List<Map<String, Object>> returnValue = targetDao.select(option, "show create table `" + quoteIdentifierContent(dbTableName) + "`");
        log.error("{}[getCreateTableSqlByDBFunc] realTableName({}) create table sql: {}",
                CLASS_LOG_TAG,
                dbTableName,
                returnValue);
        return returnValue;
    }

    /**
     * Removes duplicate input names, then returns the distinct table_name values of
     * dw_lcdp_model_info that match any of them. The result keeps only registered names, e.g. [t1,
     * t1, x] yields [t1] when only t1 is registered.
     */
    public List<String> getTableNamesGeneratedByModelDriven(List<String> tableNames) throws DWEaiException {
        List<String> queryTableNames = tableNames.stream().distinct().collect(Collectors.toList());
        final DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_info");
        queryInfo.setDistinct(true);
        queryInfo.addSelectField("table_name");
        DWQueryCondition condition = new DWQueryCondition();
        condition.addFieldInfo("table_name", DWQueryValueOperator.In, queryTableNames.toArray());
        queryInfo.setCondition(condition);
        DWDataSet daoResult = getTargetDao().select(queryInfo, option);
        // Rows are read from the table keyed by the queried table name in the returned data set.
        DWDataTable dataTable = daoResult.getTable("dw_lcdp_model_info");
        return dataTable.getRows().stream()
                .map(dwDataRow -> (String) dwDataRow.get("table_name"))
                .collect(Collectors.toList());
    }

    /**
     * Lists the distinct table names registered in dw_lcdp_model_info under one model code, i.e.
     * every table a model owns.
     */
    public List<String> getModelTableNamesFromModelInfo(String code) throws DWEaiException {
        final DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_info");
        queryInfo.setDistinct(true);
        queryInfo.addSelectField("table_name");
        DWQueryCondition condition = new DWQueryCondition();
        condition.addFieldInfo("code", DWQueryValueOperator.Equals, code);
        queryInfo.setCondition(condition);
        DWDataSet daoResult = getTargetDao().select(queryInfo, option);
        DWDataTable dataTable = daoResult.getTable("dw_lcdp_model_info");
        return dataTable.getRows().stream()
                .map(dwDataRow -> (String) dwDataRow.get("table_name"))
                .collect(Collectors.toList());
    }

    /**
     * Walks the schema tree depth-first, parent before its children in list order, running one
     * existence query per node. For example, A with children B and C, where only A and C exist,
     * gives [A, C].
     */
    public List<String> getDBExistedTables(ModelSchemaDTO modelSchemaDTO) {
        List<String> tableNames = new ArrayList<>();
        if (checkTableExist(modelSchemaDTO.getName())) {
            tableNames.add(modelSchemaDTO.getName());
        }
        if (CollectionUtils.isNotEmpty(modelSchemaDTO.getChildren())) {
            modelSchemaDTO.getChildren().forEach(modelSchema -> {
                tableNames.addAll(getDBExistedTables(modelSchema));
            });
        }
        return tableNames;
    }

    /**
     * upgrade model driven database
     */
    public void upgradeModelDrivenDatabase(List<String> dbTableNames) throws JSQLParserException, DWEaiException {
        // Brings the four base tables up to date in a fixed order, sharing one operation option.
        // dbTableNames is the caller's snapshot of existing tables, matched by exact,
        // case-sensitive contains, and is not refreshed between steps. A parse or DAO error in any
        // step stops the remaining steps.
        DWDataSetOperationOption daoOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        final String tableName1 = "dw_service_mapping";
        log.info("{}[upgradeModelDrivenDatabase] process-1 {}", CLASS_LOG_TAG, tableName1);
        upgradeServiceMapping(dbTableNames, daoOption);
        log.info("{}[upgradeModelDrivenDatabase] process-2 {}", CLASS_LOG_TAG, "dw_lcdp_data_view");
        upgradeDataView(dbTableNames, daoOption);
        log.info("{}[upgradeModelDrivenDatabase] process-3 {}", CLASS_LOG_TAG, "dw_lcdp_model_activity");
        upgradeActivity(dbTableNames, daoOption);
        log.info("{}[upgradeModelDrivenDatabase] process-4 {}", CLASS_LOG_TAG, "dw_lcdp_model_extend");
        upgradeModelExtend(dbTableNames, daoOption);
    }

    /**
     * Creates dw_lcdp_model_extend when it is absent from the snapshot. Otherwise, it parses the
     * table's CREATE statement and, only when no extend_tenant_id column exists, runs the patch
     * ALTER and upserts the column's metadata. An empty SHOW CREATE result skips the patch.
     */
    private void upgradeModelExtend(List<String> dbTableNames, DWDataSetOperationOption daoOption) throws DWEaiException, JSQLParserException {
        final String targetTableName = "dw_lcdp_model_extend";
        final DWDao targetDao = getTargetDao();
        if (!dbTableNames.contains(targetTableName)) {
            log.info("{}[upgradeModelExtend] --> basic table({}) is not existed", CLASS_LOG_TAG, targetTableName);
            List<String> insertAndCreateSqls = ModelExtendSql.getCreateTableAndRdbmsSqls();
            for (String insertOrCreateSql : insertAndCreateSqls) {
                targetDao.update(daoOption, insertOrCreateSql);
            }
            log.info("{} basic table({}) created!", CLASS_LOG_TAG, targetTableName);
        } else {
            List<Map<String, Object>> data = getCreateTableSqlByDBFunc(targetTableName);
            if (CollectionUtils.isNotEmpty(data)) {
                log.info("{}[upgradeModelExtend] --> basic table({}) is existed", CLASS_LOG_TAG, targetTableName);
                CreateTable ccjCreateTable = null;
                try {
                    ccjCreateTable = ModelSqlParserUtil.fetchCCJCreateTable(data);
                    List<ColumnDefinition> ccjColumnDefinitions = ccjCreateTable.getColumnDefinitions();
                    final String extendTenantIdFullName = String.join(".", targetTableName, "extend_tenant_id");
                    // Names are compared after removing backquotes and ignoring case, so
                    // `EXTEND_TENANT_ID` counts as present.
                    boolean hasExtendTenantIdColumn = ccjColumnDefinitions.stream()
                            .anyMatch(ccjColumnDef -> {
                                return DBTableUtil.removeBackQuoteSymbol(ccjColumnDef.getColumnName())
                                        .equalsIgnoreCase("extend_tenant_id");
                            });
                    if (!hasExtendTenantIdColumn) {
                        SqlParam sqlParamOfModelExtendPatch = ModelExtendSql.getModelExtendAlterTablePatchSql();
                        // The ALTER runs before the metadata row is written, so the
                        // dw_rdbms_fields entry only describes a column that was just added.
                        targetDao.update(daoOption, sqlParamOfModelExtendPatch.getSql());

                        // Twelve placeholders for the insert and twelve for the update part; the
                        // parameter array must supply all 24 in this order. A rerun with the same
                        // key updates the existing row instead of adding a duplicate.
                        final String INSERT_SQL = "insert into dw_rdbms_fields  (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment)  values (?, ?, ?, ?, ?, 'N', ?, ?, ?, ?, ?, ?, ?)  ON DUPLICATE KEY UPDATE table_name=?, seq=?, field_name=?, is_key=?, field_type=?, status_code='N', field_display_name=?, default_value=?, nullable=?, is_version=?, size=?, scale=?, is_auto_increment=? ";
                        targetDao.update(daoOption, INSERT_SQL, ModelSqlConstants.getExtendTenantIdRdbmsFieldsParameter());

                        log.info("{} patched column({}), cause not existed!", CLASS_LOG_TAG, extendTenantIdFullName);
                    } else {
                        log.debug("{} column{} existed, ignored patch!", CLASS_LOG_TAG, extendTenantIdFullName);
                    }
                } catch (JSQLParserException e) {
                    // A table that exists but whose CREATE statement cannot be parsed aborts the
                    // upgrade rather than being patched blindly.
                    log.error("{}[upgradeModelExtend] --> basic table({}) upgraded failed", CLASS_LOG_TAG, targetTableName, e);
                    throw e;
                }
            } else {
                log.info("{} basic table({}) existed! ignored patch", CLASS_LOG_TAG, targetTableName);
            }
        }
    }

    /**
     * Create-only: an existing dw_lcdp_model_activity is never altered here.
     */
    private void upgradeActivity(List<String> dbTableNames, DWDataSetOperationOption daoOption) throws DWEaiException {
        if (!dbTableNames.contains("dw_lcdp_model_activity")) {
            log.info("{}[upgradeModelDrivenDatabase] --> basic table({}) is not existed", CLASS_LOG_TAG, "dw_lcdp_model_activity");
            List<String> insertAndCreateActivitySqlSqls = ModelActivitySql.getCreateTableAndRdbmsSqls();
            final DWDao targetDao = getTargetDao();
            for (String insertOrCreateSql : insertAndCreateActivitySqlSqls) {
                targetDao.update(daoOption, insertOrCreateSql);
            }
            log.info("{} basic table({}) created!", CLASS_LOG_TAG, "dw_lcdp_model_activity");
        } else {
            log.info("{} basic table({}) existed! ignored patch", CLASS_LOG_TAG, "dw_lcdp_model_activity");
        }
    }

    /**
     * Create-only, like upgradeActivity, for dw_lcdp_data_view.
     */
    private void upgradeDataView(List<String> dbTableNames, DWDataSetOperationOption daoOption) throws DWEaiException {
        if (!dbTableNames.contains("dw_lcdp_data_view")) {
            log.info("{}[upgradeModelDrivenDatabase] --> basic table({}) is not existed", CLASS_LOG_TAG, "dw_lcdp_data_view");
            List<String> insertAndCreateDataViewSqls = ModelDavaViewSql.getCreateTableAndRdbmsSqls();
            final DWDao targetDao = getTargetDao();
            for (String insertOrCreateSql : insertAndCreateDataViewSqls) {
                targetDao.update(daoOption, insertOrCreateSql);
            }
            log.info("{} basic table({}) created!", CLASS_LOG_TAG, "dw_lcdp_data_view");
        } else {
            log.info("{} basic table({}) existed! ignored patch", CLASS_LOG_TAG, "dw_lcdp_data_view");
        }
    }

    /**
     * Patch-only: adds target_prod to an existing dw_service_mapping and records it in
     * dw_rdbms_fields. A missing table is not created here. A parse error is not caught in this
     * method and propagates.
     */
    private void upgradeServiceMapping(List<String> dbTableNames, DWDataSetOperationOption daoOption) throws JSQLParserException, DWEaiException {
        final String targetTableName = "dw_service_mapping";
        if (dbTableNames.contains(targetTableName)) {
            List<Map<String, Object>> data = getCreateTableSqlByDBFunc(targetTableName);
            if (CollectionUtils.isNotEmpty(data)) {
                log.info("{}[upgradeModelDrivenDatabase] --> basic table({}) is existed", CLASS_LOG_TAG, targetTableName);
                CreateTable ccjCreateTable = ModelSqlParserUtil.fetchCCJCreateTable(data);
                List<ColumnDefinition> ccjColumnDefinitions = ccjCreateTable.getColumnDefinitions();
                final String targetProdFullName = String.join(".", targetTableName, "target_prod");
                boolean hasTargetProdColumn = ccjColumnDefinitions.stream()
                        .anyMatch(ccjColumnDef -> {
                            return DBTableUtil.removeBackQuoteSymbol(ccjColumnDef.getColumnName())
                                    .equalsIgnoreCase("target_prod");
                        });
                if (!hasTargetProdColumn) {
                    SqlParam sqlParamOfServiceMappingPatch = ModelServiceMappingSql.getServiceMapppingPatchSql();
                    final DWDao targetDao = getTargetDao();
                    targetDao.update(daoOption, sqlParamOfServiceMappingPatch.getSql());

                    final String INSERT_SQL = "insert into dw_rdbms_fields  (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment)  values (?, ?, ?, ?, ?, 'N', ?, ?, ?, ?, ?, ?, ?)  ON DUPLICATE KEY UPDATE table_name=?, seq=?, field_name=?, is_key=?, field_type=?, status_code='N', field_display_name=?, default_value=?, nullable=?, is_version=?, size=?, scale=?, is_auto_increment=? ";
                    // The metadata values come from the same SqlParam whose SQL is the ALTER; its
                    // params are bound only here, to the upsert.
                    targetDao.update(daoOption, INSERT_SQL, sqlParamOfServiceMappingPatch.getParams());
                    log.info("{} patched column({}), cause not existed!", CLASS_LOG_TAG, targetProdFullName);
                } else {
                    log.debug("{} column{} existed, ignored patch!", CLASS_LOG_TAG, targetProdFullName);
                }
            } else {
                log.info("{}[upgradeModelDrivenDatabase] --> basic table({}) get create table sql is empty, ignored patch", CLASS_LOG_TAG, targetTableName);
            }
        } else {
            log.info("{} basic table({}) not existed!", CLASS_LOG_TAG, targetTableName);
        }
    }

    /**
     * Reads every value of each "show tables" row rather than a fixed key, because that result's
     * column label includes the schema name. Each value is cast to String.
     */
    public List<String> getDBTableNames() throws DWEaiException {
        final DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        final List<Map<String, Object>> daoQueryResult = getTargetDao().select(option, "show tables");
        final List<String> tableNames = new ArrayList<>();
        daoQueryResult.stream().forEach(rowMap -> {
            rowMap.values().forEach(row -> {
                tableNames.add((String) row);
            });
        });
        log.debug("{}[getDBTables] db table total({})", CLASS_LOG_TAG, tableNames.size());
        return tableNames;
    }

    /**
     * Returns the dw_lcdp_model row whose code matches the dw_lcdp_model_info entry for the given
     * table name. The option is built here with tenant and management-field handling off, rather
     * than via ModelDataUtil.
     */
    public DWDataRow getModelDataRow(final String tableName) throws DWEaiException {
        log.debug("{} starting get model from tableName {}", CLASS_LOG_TAG, tableName);
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);

        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_info");
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join,
                "dw_lcdp_model",
                new DWOnColumn("code", DWQueryValueOperator.Equals, "code"));
        // The filter and the dw_lcdp_model.* selection mean only the joined model's columns come
        // back, not the info table's.
        queryInfo.addEqualInfo("table_name", tableName);
        queryInfo.addSelectField("dw_lcdp_model" + ".*");

        getTargetDao();

        return getTargetDao().selectOne(queryInfo, option);
    }

    /**
     * Lists extend_model_code for every dw_lcdp_model_extend row whose main_table_code equals the
     * argument; duplicates are kept.
     */
    public List<String> getExtendPublishedMainModelCode(final String mainTableCode) throws DWEaiException {
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();

        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_extend");
        queryInfo.addFieldInfo("main_table_code", DWQueryValueOperator.Equals, mainTableCode);
        queryInfo.addSelectField("extend_model_code");

        DWDataSet dataSet = getTargetDao().select(queryInfo, option);
        // Reads the data set's primary table instead of looking it up by name.
        DWDataTable dwModelTable = dataSet.getTables().getPrimaryTable();
        List<String> extendModelCodes = new ArrayList<>();
        for (DWDataRow tempRow : dwModelTable.getRows()) {
            Map<String, Object> dataRowData = tempRow.getData();
            extendModelCodes.add((String) dataRowData.get("extend_model_code"));
        }
        return extendModelCodes;
    }

    /**
     * Same as getExtendPublishedMainModelCode but matches the code column against any of the given
     * parent codes.
     */
    public List<String> getExtendPublishedModelCodes(List<String> parentModelCodes) throws DWEaiException {
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();

        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_extend");
        queryInfo.addFieldInfo("code", DWQueryValueOperator.In, parentModelCodes.toArray(new String[0]));
        queryInfo.addSelectField("extend_model_code");

        DWDataSet dataSet = getTargetDao().select(queryInfo, option);
        DWDataTable dwModelTable = dataSet.getTables().getPrimaryTable();
        List<String> extendModelCodes = new ArrayList<>();
        for (DWDataRow tempRow : dwModelTable.getRows()) {
            Map<String, Object> dataRowData = tempRow.getData();
            extendModelCodes.add((String) dataRowData.get("extend_model_code"));
        }
        return extendModelCodes;
    }

    /**
     * Delegates on every call, so each operation uses whichever dao the provider returns at that
     * moment.
     */
    public DWDao getTargetDao() {
        return this.modelDrivenDaoProvider.getTargetDao();
    }

    /**
     * Prepares a value for a single-quoted SQL literal: backslashes are doubled first and single
     * quotes second, so a\'b becomes a\\''b. Null passes through unchanged.
     */
    private static String escapeStringLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Doubles backquotes so the value can sit inside a backquoted identifier; null passes through.
     */
    private static String quoteIdentifierContent(String identifier) {
        if (identifier == null) {
            return null;
        }
        return identifier.replace("`", "``");
    }

    /**
     * Picks TENANT when the context's extra map holds true under "tenant", and STD when the key is
     * absent or false; a non-Boolean value throws ClassCastException.
     */
    private ModelExtendStrategyEnum getModelExtendType() {
        Map<String, Object> modelDrivenContextExtraMap = ModelDrivenContext.getContext().getExtraMap();
        boolean isTenantExtend = (boolean) modelDrivenContextExtraMap.getOrDefault("tenant", false);
        if (isTenantExtend) {
            return ModelExtendStrategyEnum.TENANT;
        } else {
            return ModelExtendStrategyEnum.STD;
        }
    }
}
