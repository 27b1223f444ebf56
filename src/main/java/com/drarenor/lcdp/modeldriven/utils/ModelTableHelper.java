/*
 * Builds the SQL statement bundles that publish, alter and drop the physical tables behind a data
 * model, and sends them in one batch to a remote ESP service through LcdpMetadataUtil. The static
 * builders return LinkedHashMaps of "dml" and "ddl" lists of SqlParam, which the ESP callers wrap
 * as "sqlParamRdbms" and "sqlParamTables" entries. Each ESP caller parses the "std_data.execution"
 * block of the reply and treats only a code of 0 as success; any other code becomes a
 * RuntimeException that wraps a SQLException. The private batch methods instead run metadata SQL
 * directly through the injected QueryRunner. getAlterIndexesMap diffs a draft schema against a
 * published one to decide which indexes to add, modify or drop.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.pojo.ESPExecution;
import com.drarenor.lcdp.modeldriven.pojo.ESPStdData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose ESP methods depend on the remote service, while its private metadata methods
 * depend on the QueryRunner; the static builders only generate SqlParam objects and touch neither.
 */
@Component
public class ModelTableHelper {

    /**
     * 日志 Helper
     */
    private static final Logger log = LoggerFactory.getLogger(ModelTableHelper.class);

    /**
     * DAO 操作 Helper
     */
    @Autowired
    @Qualifier("dw-queryRunner")
    private QueryRunner queryRunner;

    /**
     * Sets the runner used by the private update and batch methods; the field can also be filled
     * by Spring's field injection with the "dw-queryRunner" bean.
     */
    public ModelTableHelper(QueryRunner queryRunner) {
        this.queryRunner = queryRunner;
    }


    /**
     * Alter Table
     * ESP 整批提交ddl, dml
     */
    public PublishStatusEnum alterTable(String masterTableName, ModelTable modelTable, LinkedHashMap<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap, ModelAppInfoDTO modelAppInfoDTO, Map<String, Object> modelDataMap) throws Exception {
        // Holds the status that is returned; it moves from UNCHANGED to CHANGED before the call
        // and then to SUCCESS, or to FAILURE just before an exception is thrown.
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

        boolean alterSuccess = false;

        Map<String, Object> paramAll = new HashMap<>();

        LinkedList<Map> paramDML = new LinkedList<>();
        LinkedList<Map> paramDDL = new LinkedList<>();

        // Iterates in the insertion order of alterTableMap, so the statement groups reach ESP in
        // the same order the caller added the tables; each value is expected to have the "dml" and
        // "ddl" keys produced by getAlterTableInfo.
        for (String tableName : alterTableMap.keySet()) {
            // 子表
            LinkedHashMap<String, List<SqlParam>> tableAlterMap = alterTableMap.get(tableName);

            // 整理dml的参数
            List<SqlParam> dmlSqlParams = tableAlterMap.get("dml");

            Map<String, Object> tempDMLMap = new HashMap<>();
            // A table with no DML adds no entry, and if every table's DML list is empty the "dml"
            // key never appears in the request at all.
            if(CollectionUtils.isNotEmpty(dmlSqlParams)) {
                tempDMLMap.put("sqlParamRdbms", dmlSqlParams);

                paramDML.add(tempDMLMap);

                paramAll.put("dml", paramDML);
            }

            // 整理ddl的参数
            List<SqlParam> ddlSqlParams = tableAlterMap.get("ddl");
            // Same rule as for DML: empty DDL lists are skipped and the "ddl" key is set only once
            // at least one table contributes statements.
            if(CollectionUtils.isNotEmpty(ddlSqlParams)){
                Map<String, Object> tempDDLMap = new HashMap<>();
                tempDDLMap.put("sqlParamTables", ddlSqlParams);

                paramDDL.add(tempDDLMap);

                paramAll.put("ddl", paramDDL);
            }
        }
        // Set unconditionally, even when no table contributed any statement.
        alterStatus.set(PublishStatusEnum.CHANGED);

        // "U" marks this request as an update, while dropTable sends "D"; the model design map
        // travels along so the service receives the schema together with the SQL.
        Map<String, Object> modelInfo = new HashMap<>();
        modelInfo.put("entity_table_name", masterTableName);
        modelInfo.put("model_action", "U");
        modelInfo.put("model_design", modelDataMap);
        paramAll.put("model_data", modelInfo);
        // 呼叫 ESP 服务
        Map<String, Object> resultValue = LcdpMetadataUtil.putEsp(paramAll, modelAppInfoDTO);

        // The reply body is a JSON string; only its "std_data" object is read, and it is
        // re-serialised so Gson can bind it to the typed ESPStdData.
        Map<String, Object> messageMap = DWGsonProvider.getGson().fromJson((String) resultValue.get("messageBody"),Map.class);

        Map<String, Object> stdDataMap = (Map<String, Object>)(messageMap.get("std_data"));

        String stdDataJsonString = DWGsonProvider.getGson().toJson(stdDataMap);

        ESPStdData espStdData = new ESPStdData();
        ESPExecution espExecution = espStdData.getExecution();

        // When std_data can be parsed, the freshly built ESPStdData and its execution are replaced
        // by the parsed ones before the code is checked.
        if(StringUtils.isNotBlank(stdDataJsonString)) {
            espStdData = DWGsonProvider.getGson().fromJson(stdDataJsonString, ESPStdData.class);
            espExecution = espStdData.getExecution();
            if(Objects.nonNull(espExecution) && StringUtils.isNotBlank(espExecution.getCode())){
                String code = espExecution.getCode();

                // Success needs an all-digit code equal to zero: "0" passes, while "1", "500" and
                // "-1" fail, the last because the minus sign is not a digit.
                if(NumberUtils.isDigits(code) && NumberUtils.compare(0, NumberUtils.createInteger(code)) == 0) {
                    alterSuccess = true;
                    alterStatus.set(PublishStatusEnum.SUCCESS);
                }
            }
        }

        // Any outcome other than a zero code ends here, including a reply with no execution block
        // or a blank code.
        if(!alterSuccess) {
            alterStatus.set(PublishStatusEnum.FAILURE);

            ESPExecution exceptionMap = espStdData.getExecution();

            // The exception carries the ESP description and SQL code when an execution block
            // exists; otherwise its message is the raw std_data JSON.
            SQLException cause = Objects.nonNull(exceptionMap)
                    ? new SQLException(exceptionMap.getDescription(), exceptionMap.getSqlCode())
                    : new SQLException(stdDataJsonString);

            throw new RuntimeException(cause);
        }
        else{
            alterSuccess = true;
        }

        // Reaching this line means the code was 0, so the value returned is always SUCCESS; every
        // failure leaves by the exception above.
        return alterStatus.get();
    }


    /**
     * 取得修改表 alter table 信息
     * dw_model_schemas
     * dw_rdbms_tables
     */
    public static LinkedHashMap<String, List<SqlParam>> getAlterTableInfo(ModelTable modelTable) throws SQLException {
        // Returns exactly two keys, "dml" then "ddl", each holding one statement, which is the
        // per-table shape alterTable expects.
        LinkedHashMap<String, List<SqlParam>> returnValue = new LinkedHashMap<>();
        LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();
        LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();

        returnValue.put("dml", alterDMLSqlParam);
        returnValue.put("ddl", alterDDLSqlParam);

        String tableName = modelTable.getName();
        String tableComment = modelTable.getComment();

        //// dw_model_schemas : Alter Table 语法 : Modify Comment ////
        // Alter Table SQL params:
        SqlParam alterTableSqlParam = ModelSqlGenerator.generateAlterTableSql(tableName, tableComment);
        // The DDL changes the table comment in the physical schema.
        alterDDLSqlParam.add(alterTableSqlParam);

        // 更新 Rdbms Table dmp

        //// dw_rdbms_tables : 更新表的欄位 ////
        // Update Rdbms Table SQL Param:
        SqlParam alterRdbmsSqlParam = ModelSqlGenerator.generateUpdateRdbmsTableSql(modelTable);
        // The DML rewrites the table's row in the metadata table listing rdbms tables, so the
        // stored description follows the altered table.
        alterDMLSqlParam.add(alterRdbmsSqlParam);

        if (log.isDebugEnabled()) {
            log.debug(">>>>> Alter Table Params: tableName = {}, tableComment = {} ", tableName, tableComment);
            log.debug(">>>>> Alter Table SQL: {}", alterTableSqlParam);
            log.debug(">>>>> Update Rdbms Tables Params: customTables = {}", modelTable);
            log.debug(">>>>> Update Rdbms Tables SQL: sql = {}, params = {}", alterRdbmsSqlParam.getSql(), alterRdbmsSqlParam.getParams());
        }

        return returnValue;
    }


    /**
     * 取得表的注解
     */
    public Map<String, Object> getAlterCommentInfo(String tableName, String tableComment) throws SQLException {
        // Builds a single comment-change statement without running it; the "property" key tells
        // the consumer which attribute of the table is being altered.
        LinkedHashMap alertTableMap = new LinkedHashMap<>();

        //// dw_model_schemas : Alter Table 语法 : Modify Comment ////
        // Alter Table SQL params:
        SqlParam alterTableSqlParam = ModelSqlGenerator.generateAlterTableSql(tableName, tableComment);
        log.debug(">>>>> Alter Table Params: tableName = {}, tableComment = {}", tableName, tableComment);
        log.debug(">>>>> Alter Table SQL: {}", alterTableSqlParam);
        alertTableMap.put("property", "comment");
        alertTableMap.put("sqlParam", alterTableSqlParam);

        Map<String, Object> returnValue = new HashMap<>();
        // The success flag is always true; any failure in generating the SQL surfaces as an
        // exception instead.
        returnValue.put("success", true);
        returnValue.put("sqlParams", alertTableMap);
        return returnValue;
    }


    /**
     * 取得表的欄位, dw_model_schemas 的 rdbms table & field
     */
    public static Map<String, Object> getAlterColumnsInfo(String tableName, AlterColumnEnum alterColumnEnum,
                                                      List<TableColumn> modelColumns, LinkedList<SqlParam> alterDDLSqlParam, LinkedList<SqlParam> alterDMLSqlParam) {
        // The returned map stays empty, so results reach the caller only through the two lists it
        // passes in.
        Map<String, Object> returnValue = new HashMap<>();

        // Each column yields one DDL statement (add, modify or drop, per alterColumnEnum) and one
        // matching metadata DML, appended in column order, so the two lists grow in step.
        modelColumns.forEach(modelColumn -> {
            //// dw_model_schemas : Alter Table 语法 : add, modify, drop Columns ////
            // Alter Table SQL params:
            SqlParam alterTableSqlParam = ModelSqlGenerator.generateAlterColumnsSql(tableName, alterColumnEnum, modelColumn);
            // dmp: 更新表栏位
            SqlParam alterRdbmsSqlParam = ModelSqlGenerator.generateAlterRdbmsFieldSql(tableName, alterColumnEnum, modelColumn);
            alterDDLSqlParam.add(alterTableSqlParam);
            alterDMLSqlParam.add(alterRdbmsSqlParam);
            log.debug(">>>>> Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}", tableName, alterColumnEnum, modelColumn);
            log.debug(">>>>> Alter Columns SQL: {}", alterTableSqlParam);
            log.debug(">>>>> Alter Rdbms Fields SQL: sql = {}, params = {}", alterRdbmsSqlParam.getSql(), alterRdbmsSqlParam.getParams());
        });
        return returnValue;
    }

    /**
     * 用于Model发布，获得索引
     */
    public static Map<String, Object> getAlterIndexesInfo(String tableName, AlterIndexEnum alterColumnEnum,
                                                      List<TableIndex> modelColumns, LinkedList<SqlParam> alterDDLSqlParam) {
        Map<String, Object> returnValue = new HashMap<>();

        // One TableIndex can expand to several statements, for example a drop followed by a create
        // when it is modified, and all of them are appended in the order generated.
        modelColumns.forEach(modelColumn -> {
            // 获得索引列表，可能有多个列合成的只能索引
            LinkedList<SqlParam> alterTableSqlParam = ModelSqlGenerator.generateAlterIndexSql(tableName, alterColumnEnum, modelColumn);
            alterDDLSqlParam.addAll(alterTableSqlParam);
            log.debug(">>>>> Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}", tableName, alterColumnEnum, modelColumn);
            log.debug(">>>>> Alter Columns SQL: {}", alterTableSqlParam);
        });
        // As with the column variant, the map returned is empty and the statements live only in
        // alterDDLSqlParam.
        return returnValue;
    }

    /**
     * Delete Table
     */
    @Deprecated
    public Map<String, Object> deprecatedDropChildTables(String primaryTableName, List<ModelTable> childTableNames, ModelAppInfoDTO modelAppInfoDTO) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();

        // Passes a null model design, so the ESP request carries no schema for this drop.
        boolean dropRunStatus = dropTable(primaryTableName, childTableNames, modelAppInfoDTO, null);

        returnValue.put("success", dropRunStatus);

        return returnValue;
    }

    /**
     * 整批之行 ddl, dml
     */
    public boolean dropTable(String masterTableName, List<ModelTable> modelTables, ModelAppInfoDTO modelAppInfoDTO, Map<String, Object> modelDataMap ) throws Exception {
        // Returns true or throws: the only path that reaches the return has deleteSuccess set to
        // true.
        boolean deleteSuccess = false;

        Map<String, Object> paramAll = new HashMap<>();

        // "D" marks the request as a delete of the model's tables, with masterTableName naming the
        // table the drop belongs to.
        Map<String, Object> modelInfo = new HashMap<>();
        modelInfo.put("entity_table_name", masterTableName);
        modelInfo.put("model_action", "D");
        modelInfo.put("model_design", modelDataMap);
        paramAll.put("model_data", modelInfo);

        LinkedList<Map> paramDML = new LinkedList<>();
        LinkedList<Map> paramDDL = new LinkedList<>();
        // For every table, the metadata deletes (table row, then field rows) go into one
        // "sqlParamRdbms" group and the DROP TABLE goes into a matching "sqlParamTables" group, so
        // the dml and ddl lists line up index by index.
        for (ModelTable modelTable : modelTables) {
            String targetTableName = modelTable.getName();
            // 1.Drop tables dmp
            List<SqlParam> dmlSqlParams = new ArrayList<>();
            Map<String, Object> tempDMLMap = new HashMap<>();

            // (1.1) Delete Rdbms Tables SQL 元資料：delete sql 元资料表
            SqlParam deleteRdbmsTableParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(targetTableName);
            log.debug(">>>>> Delete Rdbms Table Params: modelTable = {}", targetTableName);
            log.debug(">>>>> Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
            dmlSqlParams.add(deleteRdbmsTableParam);

            // (1.2) Delete Rdbms Field SQL 元資料：delete sql  元资料栏位表
            SqlParam deleteRdbmsFieldsParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(modelTable);
            log.debug(">>>>> Delete Rdbms Fields Params: modelTable = {}", modelTable.getName());
            log.debug(">>>>> Delete Rdbms Fields SQL: {}", dmlSqlParams);
            dmlSqlParams.add(deleteRdbmsFieldsParam);

            tempDMLMap.put("sqlParamRdbms", dmlSqlParams);
            paramDML.add(tempDMLMap);

            // 2.Drop child tables ddl
            List<SqlParam> ddlSqlParams = new ArrayList<>();
            Map<String, Object> tempDDLMap = new HashMap<>();
            SqlParam dropTableSqlParam = ModelSqlGenerator.generateDropTableSql(targetTableName);
            ddlSqlParams.add(dropTableSqlParam);

            tempDDLMap.put("sqlParamTables", ddlSqlParams);
            paramDDL.add(tempDDLMap);
        }
        // Both keys are always present here, even when modelTables is empty and the lists are
        // empty.
        paramAll.put("dml", paramDML);
        paramAll.put("ddl", paramDDL);

        Map<String, Object> resultValue = LcdpMetadataUtil.deleteEsp(paramAll, modelAppInfoDTO);

        Map<String, Object> messageMap = DWGsonProvider.getGson().fromJson((String) resultValue.get("messageBody"),Map.class);

        Map<String, Object> stdDataMap = (Map<String, Object>)(messageMap.get("std_data"));

        String stdDataJsonString = DWGsonProvider.getGson().toJson(stdDataMap);

        // Unlike alterTable, this method parses std_data without checking it first, so the reply
        // must contain a std_data object.
        ESPStdData espStdData = DWGsonProvider.getGson().fromJson(stdDataJsonString, ESPStdData.class);

        ESPExecution espExecution = espStdData.getExecution();

        if(Objects.nonNull(espExecution) && StringUtils.isNotBlank(espExecution.getCode())){
            String code = espExecution.getCode();

            // Same success rule as in alterTable: only an all-digit code equal to 0 counts.
            if(NumberUtils.isDigits(code) && NumberUtils.compare(0, NumberUtils.createInteger(code)) == 0) {
                deleteSuccess = true;
            }
        }

        if(!deleteSuccess) {
            ESPExecution exceptionMap = espStdData.getExecution();

            // StringUtils.contains returns false for a null description, so the replacement below
            // only runs when an execution block exists and its description contains a single
            // quote.
            String description = Objects.nonNull(exceptionMap) ? exceptionMap.getDescription() : null;
            // A description with a single quote is swapped for a fixed message before it goes into
            // the exception.
            if(StringUtils.contains(description, "'")) {
                exceptionMap.setDescription("returned exceptionMap format wrong");
                description = exceptionMap.getDescription();
            }

            // The SQL code is passed only when the execution block exists; otherwise the exception
            // has no SQL state.
            SQLException cause = new SQLException(description, Objects.nonNull(exceptionMap) ? exceptionMap.getSqlCode() : null);

            throw new RuntimeException(cause);
        }

        return deleteSuccess;
    }

    /**
     * Create Child Table Sql
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getCreateChildTablesCommand(String primaryTableName, String primaryKeyName, List<ModelTable> childrenTables, String foreignKeyName) {
        // The parameters other than childrenTables are not read here; the result maps each child
        // table name to its own "dml" and "ddl" lists.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new LinkedHashMap<>();

        for (ModelTable modelTable : childrenTables) {
            LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
            String childTableName = modelTable.getName();
            // insert dmp
            List<SqlParam> dmlSqlParams = new ArrayList<>();
            List<SqlParam> ddlSqlParams = new ArrayList<>();

            // (1.1) Insert to Rdbms Table SQL 元資料：新增 dw_rdbms_tables
            SqlParam insertRdbmsTableParam = ModelSqlGenerator.generateInsertRdbmsTableSql(modelTable);
            log.debug(">>>>> Insert Rdbms Table Params: modelTable = {}", modelTable.getName());
            log.debug(">>>>> Insert Rdbms Table SQL: {}", insertRdbmsTableParam);
            // The table metadata row is inserted before its field rows, so the field rows can
            // refer to a table row that already exists.
            dmlSqlParams.add(insertRdbmsTableParam);

            // (1.2) Insert to Rdbms Field SQL 元資料：新增 dw_rdbms_fields
            List<SqlParam> insertRdbmsFieldsParam = ModelSqlGenerator.generateInsertRdbmsFieldSql(modelTable);
            log.debug(">>>>> Insert Rdbms Fields Params: modelTable = {}", modelTable);
            log.debug(">>>>> Insert Rdbms Fields SQL: {}", dmlSqlParams);
            // All generated field inserts are appended after the table insert, so one child's DML
            // looks like [table row, field 1, field 2, ...].
            dmlSqlParams.addAll(insertRdbmsFieldsParam);
            childDDMLValue.put("dml", dmlSqlParams);

            // 2.Create child tables
            SqlParam createTableSqlParam = ModelSqlGenerator.generateCreateTableSql(modelTable);
            // The CREATE TABLE statement is the only DDL for each child.
            ddlSqlParams.add(createTableSqlParam);
            childDDMLValue.put("ddl", ddlSqlParams);
            // A LinkedHashMap keeps children in input order; a duplicate name replaces the earlier
            // value but keeps the position of the first entry.
            returnValue.put(childTableName, childDDMLValue);
        }

        return returnValue;
    }


    /**
     * 删除子表，包括相关的RDBMS等于数据信息
     */
    public boolean dropChildTables(String primaryTableName, List<ModelTable> childTableNames, ModelAppInfoDTO modelAppInfoDTO) throws Exception {

        // dropTable either returns true or throws, so in practice this method returns true or
        // propagates the exception.
        if (!dropTable(primaryTableName, childTableNames, modelAppInfoDTO, null)) {
            return false;
        }
        return true;
    }

    /**
     * 按子表名称取得删除子表的 dml, ddl
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getDropChildTables(List<ModelTable> childTableNames, ModelAppInfoDTO modelAppInfoDTO) {
        // Static twin of the instance overload below: it keeps each child's statements separate
        // under its own name and makes no remote call.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new LinkedHashMap<>();

        // Each child gets fresh lists, so statements of one table never mix with those of another.
        for (ModelTable modelTable : childTableNames) {
            // (1) 刪除相關數據
            List<SqlParam> dmlSqlParams = new ArrayList<>();
            List<SqlParam> ddlSqlParams = new ArrayList<>();
            LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
            String childTableName = modelTable.getName();
            // (1.1) Delete Rdbms Table SQL 元資料
            SqlParam deleteRdbmsTableParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(childTableName);
            log.debug(">>>>> Delete Rdbms Table Params: modelTable = {}", childTableName);
            log.debug(">>>>> Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
            // Delete Rdbms Table
            dmlSqlParams.add(deleteRdbmsTableParam);
            // (1.2) Delete Rdbms Field SQL 元資料
            SqlParam deleteRdbmsFieldsParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(modelTable);
            log.debug(">>>>> Delete Rdbms Fields Params: modelTable = {}", modelTable.getName());
            log.debug(">>>>> Delete Rdbms Fields SQL: {}", dmlSqlParams);
            // Delete Rdbms Fields
            dmlSqlParams.add(deleteRdbmsFieldsParam);


            childDDMLValue.put("dml", dmlSqlParams);
            // 2.Drop child tables (ddl)
            SqlParam dropTableSqlParam = ModelSqlGenerator.generateDropTableSql(childTableName);
            ddlSqlParams.add(dropTableSqlParam);

            childDDMLValue.put("ddl", ddlSqlParams);
            // Same ordering rule as getCreateChildTablesCommand: insertion order is kept and a
            // repeated name overwrites the earlier value.
            returnValue.put(childTableName, childDDMLValue);
        }

        return returnValue;
    }


    /**
     * 取得删除子表的 dml, ddl，包括相关的RDBMS等于数据信息
     */
    public LinkedHashMap<String, List<SqlParam>> getDropChildTables(String primaryTableName, List<ModelTable> childTableNames, ModelAppInfoDTO modelAppInfoDTO) throws Exception {
        // Unlike the static overload, every child's statements are merged into one "dml" list and
        // one "ddl" list; for children A and B the DML is [A table, A fields, B table, B fields]
        // and the DDL is [drop A, drop B].
        LinkedHashMap<String, List<SqlParam>> returnValue = new LinkedHashMap<>();

        List<SqlParam> dmlSqlParams = new ArrayList<>();
        List<SqlParam> ddlSqlParams = new ArrayList<>();

        for (ModelTable modelTable : childTableNames) {
            // (1) 刪除相關數據
            String targetTableName = modelTable.getName();
            // (1.1) Delete Rdbms Table SQL 元資料
            SqlParam deleteRdbmsTableParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(targetTableName);
            log.debug(">>>>> Delete Rdbms Table Params: modelTable = {}", targetTableName);
            log.debug(">>>>> Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
            dmlSqlParams.add(deleteRdbmsTableParam);

            // (1.2) Delete Rdbms Field SQL 元資料
            SqlParam deleteRdbmsFieldsParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(modelTable);
            log.debug(">>>>> Delete Rdbms Fields Params: modelTable = {}", modelTable.getName());
            log.debug(">>>>> Delete Rdbms Fields SQL: {}", dmlSqlParams);
            dmlSqlParams.add(deleteRdbmsFieldsParam);

            // (2) Drop child tables
            SqlParam dropTableSqlParam = ModelSqlGenerator.generateDropTableSql(targetTableName);
            ddlSqlParams.add(dropTableSqlParam);
        }

        // 发布使用语句
        returnValue.put("dml", dmlSqlParams); // delete dmp
        returnValue.put("ddl", ddlSqlParams); // drop table...

        return returnValue;
    }

    /**
     * Drop Table (Drop)
     */
    private boolean deleteRdbmsForDropTable(String tableName) throws SQLException {
        // (1) Delete Rdbms Table SQL 料
        SqlParam deleteRdbmsTableSqlParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(tableName);
        log.debug(">>>>> Delete Rdbms Table Params: tableName = {}", tableName);
        log.debug(">>>>> Delete Rdbms Table SQL: {}", deleteRdbmsTableSqlParam);
        // Runs directly against the database through the runner, not through ESP.
        int deleteRdbmsTableRows = queryRunner.update(deleteRdbmsTableSqlParam.getSql(), deleteRdbmsTableSqlParam.getParams());
        log.debug(">>>>> Delete Rdbms Table Rows: {}", deleteRdbmsTableRows);
        // Stops at the first step that deletes nothing, so the field and relation deletes run only
        // when the table row existed.
        if (deleteRdbmsTableRows <= 0) {
            return false;
        }

        // (2) Delete Rdbms Field SQL 元資料
        SqlParam deleteRdbmsFieldSqlParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(tableName, null);
        log.debug(">>>>> Delete Rdbms Fields Params: tableName = {}", tableName);
        log.debug(">>>>> Delete Rdbms Fields SQL: {}", deleteRdbmsFieldSqlParam);
        int deleteRdbmsFieldRows = queryRunner.update(deleteRdbmsFieldSqlParam.getSql(), deleteRdbmsFieldSqlParam.getParams());
        log.debug(">>>>> Delete Rdbms Fields Rows: {}", deleteRdbmsFieldRows);
        // The relation delete is the last step and its result is the final answer, so a table with
        // no relation rows yields false even after its table and field rows have been removed.
        if (deleteRdbmsFieldRows <= 0) {
            return false;
        }

        // (3) 關聯限制刪除
        return deleteRdbmsRelations(tableName);
    }

    /**
     * Update Rdbms Fields
     */
    private boolean updateRdbmsFields(String tableName, List<TableColumn> customColumns) {
        // The SQL text is recorded from inside the stream lambda, which can only capture
        // effectively final locals, so the AtomicReference acts as a mutable holder.
        AtomicReference<String> updateRdbmsFieldSql = new AtomicReference<>();

        List<Object[]> updateRdbmsFieldParams = customColumns.stream()
                .map(customColumn -> {
                    SqlParam sqlParam = ModelSqlGenerator.generateUpdateRdbmsFieldSql(tableName, customColumn);
                    // Only the first generated SQL text is kept, and every later element
                    // contributes just its parameters, which holds only if the generator returns
                    // the same SQL text for every column.
                    if (updateRdbmsFieldSql.get() == null || updateRdbmsFieldSql.get().isEmpty()) {
                        updateRdbmsFieldSql.set(sqlParam.getSql());
                    }
                    return sqlParam.getParams();
                })
                .collect(Collectors.toList());
        log.debug(">>>>> Update Rdbms Fields Params: tableName = {}, customColumns = {}", tableName, customColumns);
        log.debug(">>>>> Update Rdbms Fields SQL: sql = {}, params = {}", updateRdbmsFieldSql.get(), updateRdbmsFieldParams);
        int[] batchRDbmsFieldRows;
        try {
            // Runs one statement per column as a single JDBC batch; a SQLException is rethrown
            // unchecked, so callers see a RuntimeException rather than a false result.
            batchRDbmsFieldRows = queryRunner.batch(updateRdbmsFieldSql.get(), updateRdbmsFieldParams.toArray(new Object[0][0]));
        } catch (SQLException e) {
            throw new RuntimeException("批量更新元数据表 dw_rdbms_fields 失败", e);
        }
        log.debug(">>>>> Update Rdbms Fields Rows: {}", batchRDbmsFieldRows);

        // True only when every batched statement reports at least one affected row; a single
        // column whose update touches nothing makes the whole result false.
        return Arrays.stream(batchRDbmsFieldRows).allMatch(rows -> rows > 0);
    }

    /**
     * Delete Rdbms Fields
     */
    private boolean deleteRdbmsFields(String tableName, List<TableColumn> tableColumns) {
        // Same batch pattern as updateRdbmsFields: one shared SQL text with one parameter array
        // per column, keyed by table name and column name.
        AtomicReference<String> deleteRdbmsFieldSql = new AtomicReference<>();

        List<Object[]> deleteRdbmsFieldParams = tableColumns.stream()
                .map(tableColumn -> {
                    SqlParam sqlParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(tableName, tableColumn.getColumnName());
                    if (deleteRdbmsFieldSql.get() == null || deleteRdbmsFieldSql.get().isEmpty()) {
                        deleteRdbmsFieldSql.set(sqlParam.getSql());
                    }
                    return sqlParam.getParams();
                })
                .collect(Collectors.toList());
        log.debug(">>>>> Delete Rdbms Fields Params: tableName = {}, customColumns = {}", tableName, tableColumns);
        log.debug(">>>>> Delete Rdbms Fields SQL: sql = {}, params = {}", deleteRdbmsFieldSql.get(), deleteRdbmsFieldParams);
        int[] batchRDbmsFieldRows;
        try {
            // Batch failures become a RuntimeException that keeps the SQLException as its cause.
            batchRDbmsFieldRows = queryRunner.batch(deleteRdbmsFieldSql.get(), deleteRdbmsFieldParams.toArray(new Object[0][0]));
        } catch (SQLException e) {
            throw new RuntimeException("批量删除元数据表 dw_rdbms_fields 失败", e);
        }
        log.debug(">>>>> Delete Rdbms Fields Rows: {}", batchRDbmsFieldRows);

        // A column whose metadata row was already gone reports 0 rows and makes the method return
        // false.
        return Arrays.stream(batchRDbmsFieldRows).allMatch(rows -> rows > 0);
    }

    /**
     * Update Rdbms Tables
     */
    private boolean updateRdbmsTables(List<ModelTable> customTables) {
        // Updates one metadata row per table in a single batch, using the SQL text of the first
        // table.
        AtomicReference<String> updateRdbmsTableSql = new AtomicReference<>();

        List<Object[]> updateRdbmsTableSqlParams = customTables.stream()
                .map(customTable -> {
                    SqlParam sqlParam = ModelSqlGenerator.generateUpdateRdbmsTableSql(customTable);
                    if (updateRdbmsTableSql.get() == null || updateRdbmsTableSql.get().isEmpty()) {
                        updateRdbmsTableSql.set(sqlParam.getSql());
                    }
                    return sqlParam.getParams();
                })
                .collect(Collectors.toList());
        log.debug(">>>>> Update Rdbms Tables Params: customTables = {}", customTables);
        log.debug(">>>>> Update Rdbms Tables SQL: sql = {}, params = {}", updateRdbmsTableSql.get(), updateRdbmsTableSqlParams);
        int[] updateRdbmsTableRows;
        try {
            updateRdbmsTableRows = queryRunner.batch(updateRdbmsTableSql.get(), updateRdbmsTableSqlParams.toArray(new Object[0][0]));
        } catch (SQLException e) {
            throw new RuntimeException("批量更新元数据表 dw_rdbms_tables 失败", e);
        }
        log.debug(">>>>> Update Rdbms Tables Rows: {}", updateRdbmsTableRows);

        // True only if every table row was matched and updated.
        return Arrays.stream(updateRdbmsTableRows).allMatch(rows -> rows > 0);
    }

    /**
     * Insert Rdbms Relation
     */
    private boolean insertRdbmsRelations(String primaryTableName, String primaryKeyName, List<ModelTable> childTables, String foreignKeyName) {
        // Inserts one relation row per child, each pairing the primary table and key with the
        // child name and the shared foreign key name.
        AtomicReference<String> sql = new AtomicReference<>();
        List<Object[]> sqlParams = childTables.stream()
                .map(childTable -> {
                    // Only the child name changes between elements, so the statement text is the
                    // same and just the parameters differ.
                    SqlParam sqlParam = ModelSqlGenerator.generateInsertRdbmsRelationSql(primaryTableName, primaryKeyName, childTable.getName(), foreignKeyName);
                    if (sql.get() == null || sql.get().isEmpty()) {
                        sql.set(sqlParam.getSql());
                    }
                    return sqlParam.getParams();
                })
                .collect(Collectors.toList());
        log.debug(">>>>> Insert Rdbms Relations Params: primaryTableName = {}, primaryKeyName = {}, childTables = {}, foreignKeyName = {}",
                primaryTableName, primaryKeyName, childTables, foreignKeyName);
        log.debug(">>>>> Insert Rdbms Relations SQL: sql = {}, params = {}", sql.get(), sqlParams);
        int[] insertRdbmsRelationRows;
        try {
            insertRdbmsRelationRows = queryRunner.batch(sql.get(), sqlParams.toArray(new Object[0][0]));
        } catch (SQLException e) {
            throw new RuntimeException("批量插入元数据表 dw_rdbms_relations 失败", e);
        }
        log.debug(">>>>> Insert Rdbms Relations Rows: {}", insertRdbmsRelationRows);

        // Any child whose insert reports no row makes the result false.
        return Arrays.stream(insertRdbmsRelationRows).allMatch(rows -> rows > 0);
    }

    /**
     * Delete Rdbms Relations
     */
    private boolean deleteRdbmsRelations(String primaryTableName) throws SQLException {
        // Removes every relation row of the primary table in one statement.
        SqlParam sqlParam = ModelSqlGenerator.generateDeleteRdbmsRelationSql(primaryTableName);
        log.debug(">>>>> Delete Rdbms Relations Params: primaryTableName = {}", primaryTableName);
        log.debug(">>>>> Delete Rdbms Relations SQL: sql = {}, params = {}", sqlParam.getSql(), sqlParam.getParams());
        int rows = queryRunner.update(sqlParam.getSql(), sqlParam.getParams());
        log.debug(">>>>> Delete Rdbms Relations Rows: {}", rows);

        // Returns false when no relation existed, which is why deleteRdbmsForDropTable reports
        // false for a table without relations.
        return rows > 0;
    }

    /**
     * Delete Rdbms Relation for Child Table
     */
    private boolean deleteRdbmsRelationsForChildTable(String primaryTableName, String childTableName) throws SQLException {
        // Narrower than deleteRdbmsRelations: only the row linking this primary table to one child
        // is removed.
        SqlParam sqlParam = ModelSqlGenerator.generateDeleteRdbmsRelationForChildTableSql(primaryTableName, childTableName);
        log.debug(">>>>> Delete Rdbms Relations Params: primaryTableName = {}, childTableName = {}", primaryTableName, childTableName);
        log.debug(">>>>> Delete Rdbms Relations SQL: sql = {}, params = {}", sqlParam.getSql(), sqlParam.getParams());
        int rows = queryRunner.update(sqlParam.getSql(), sqlParam.getParams());
        log.debug(">>>>> Delete Rdbms Relations Rows: {}", rows);

        // False means no relation row linked the two tables.
        return rows > 0;
    }

    /**
     * Change Table Express
     */
    public DWServiceResult changeTableExpress(ModelDTO model) throws Exception {
        // Publishes a whole model through ESP in one call, with no local SQL; the reply is read
        // with the same success rule as alterTable.
        boolean changeSuccess = false;

        Map<String, Object> resultValue = LcdpMetadataUtil.putPublishModel(model);

        Map<String, Object> messageMap = DWGsonProvider.getGson().fromJson((String) resultValue.get("messageBody"),Map.class);

        Map<String, Object> stdDataMap = (Map<String, Object>)(messageMap.get("std_data"));

        String stdDataJsonString = DWGsonProvider.getGson().toJson(stdDataMap);

        ESPStdData espStdData = DWGsonProvider.getGson().fromJson(stdDataJsonString, ESPStdData.class);

        // A reply without std_data binds to null, and the exception then includes the whole parsed
        // message body.
        if(Objects.isNull(espStdData)) {
            throw new RuntimeException("call esp and stdData is null, message body="+messageMap );
        }

        ESPExecution espExecution = espStdData.getExecution();
        // Stays empty unless the reply has an execution block with a non-blank code, in which case
        // it takes the ESP description.
        String espDescription = "";
        if(Objects.nonNull(espExecution) && StringUtils.isNotBlank(espExecution.getCode())){
            String code = espExecution.getCode();
            espDescription = espExecution.getDescription();

            // Only an all-digit code equal to 0 counts as success.
            if(NumberUtils.isDigits(code) && NumberUtils.compare(0, NumberUtils.createInteger(code)) == 0) {
                changeSuccess = true;
            }
        }

        if(!changeSuccess) {
            // Here the exception message is the full std_data JSON, not just the description, and
            // the SQL code is added when an execution block exists.
            SQLException cause = new SQLException(stdDataJsonString, Objects.nonNull(espExecution) ? espExecution.getSqlCode() : null);
            throw new RuntimeException(cause);
        }

        // Reached only on success, so the result is always built with true, the ESP description
        // and the execution object.
        return DWServiceResultBuilder.build(changeSuccess, espDescription, espExecution);
    }

    /**
     * Delete Table Express
     */
    public boolean deleteTableExpress(ModelDTO model) throws Exception {
        // Deletes a published model through ESP; the structure matches changeTableExpress, but the
        // result is a plain boolean.
        boolean changeSuccess = false;

        Map<String, Object> resultValue = LcdpMetadataUtil.deletePublishModel(model);

        Map<String, Object> messageMap = DWGsonProvider.getGson().fromJson((String) resultValue.get("messageBody"),Map.class);

        Map<String, Object> stdDataMap = (Map<String, Object>)(messageMap.get("std_data"));

        String stdDataJsonString = DWGsonProvider.getGson().toJson(stdDataMap);

        ESPStdData espStdData = DWGsonProvider.getGson().fromJson(stdDataJsonString, ESPStdData.class);

        // Guards against a reply whose std_data is missing, before getExecution is called on it.
        if(Objects.isNull(espStdData)) {
            throw new RuntimeException("call esp and stdData is null, message body="+messageMap );
        }

        ESPExecution espExecution = espStdData.getExecution();
        String espDescription = "";
        if(Objects.nonNull(espExecution) && StringUtils.isNotBlank(espExecution.getCode())){
            String code = espExecution.getCode();
            espDescription = espExecution.getDescription();

            if(NumberUtils.isDigits(code) && NumberUtils.compare(0, NumberUtils.createInteger(code)) == 0) {
                changeSuccess = true;
            }
        }

        // A missing block, a blank or non-numeric code, or any code other than 0 all end in this
        // exception.
        if(!changeSuccess) {
            SQLException cause = new SQLException(stdDataJsonString, Objects.nonNull(espExecution) ? espExecution.getSqlCode() : null);
            throw new RuntimeException(cause);
        }

        // Always true when returned; every failure leaves by an exception.
        return changeSuccess;
    }

    /**
     * 整理待修改索引，包括索引的Add, Modify，Drop
     */
    public static Map<AlterIndexEnum, List<TableIndex>> getAlterIndexesMap(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema) {
        // Returns null, not an empty map, when either schema is missing or has no fields; callers
        // must handle null even though only the field lists, not the index lists, are checked
        // here.
        if (draftModelSchema == null || CollectionUtils.isEmpty(draftModelSchema.getFields())
                ||publishedModelSchema == null || CollectionUtils.isEmpty(publishedModelSchema.getFields())) {
            return null;
        }
        List<ModelIndexDTO> draftModelIndexes = draftModelSchema.getIndex();
        List<ModelIndexDTO> publishedModelIndexes = publishedModelSchema.getIndex();
        // Indexes are matched by id: with draft ids {a, b} and published {b, c}, where b differs
        // between the two, a is added, b is modified and c is dropped.
        log.debug("publishing model (comparing indexes) -> draftModelIndexes = {}, publishedModelIndexes = {}", draftModelIndexes, publishedModelIndexes);
        // add indexes: draft exists, published not exists
        List<List<TableIndex>> org_addIndexes = draftModelIndexes.stream()
                .filter(draftModelIndex -> publishedModelIndexes.stream()
                        .noneMatch(publishedModelIndex -> Objects.equals(draftModelIndex.getId(), publishedModelIndex.getId())))
                .map(ModelSchemaUtil::covertModelIndexToTableIndex)
                .collect(Collectors.toList());
        // modify indexes: draft exists, published exists (data different)
        List<List<TableIndex>> org_modifyIndexes = draftModelIndexes.stream()
                .filter(draftModelIndex ->  publishedModelIndexes.stream()
                        .anyMatch(publishedModelIndex -> Objects.equals(draftModelIndex.getId(), publishedModelIndex.getId())
                                && !Objects.equals(draftModelIndex, publishedModelIndex)))
                .map(ModelSchemaUtil::covertModelIndexToTableIndex)
                .collect(Collectors.toList());
        // drop indexes: draft not exists, published exists
        List<List<TableIndex>> org_dropIndexes = publishedModelIndexes.stream()
                .filter(publishedModelIndex -> draftModelIndexes.stream()
                        .noneMatch(draftModelIndex -> Objects.equals(publishedModelIndex.getId(), draftModelIndex.getId())))
                .map(ModelSchemaUtil::covertModelIndexToTableIndex)
                .collect(Collectors.toList());

        // Each model index can convert to several TableIndex entries, so the three lists of lists
        // are flattened into single lists while keeping their order.
        List<TableIndex> addIndexes = new ArrayList<>();
        for(List<TableIndex> columns: org_addIndexes) {
            addIndexes.addAll(columns);
        }
        List<TableIndex> modifyIndexes = new ArrayList<>();
        for(List<TableIndex> columns: org_modifyIndexes) {
            modifyIndexes.addAll(columns);
        }
        List<TableIndex> dropIndexes = new ArrayList<>();
        for(List<TableIndex> columns: org_dropIndexes) {
            dropIndexes.addAll(columns);
        }

        // get custom column relation unique indexes
        Map<AlterIndexEnum, List<TableIndex>> alterColumnsUniqueMap = getAlterColumnUniqueIndexes(draftModelSchema, publishedModelSchema);


        // add unique indexes from columns put into addIndexes
        List<TableIndex> addUniqueIndexesFromColumn =  alterColumnsUniqueMap.get(AlterIndexEnum.ADD);
        // Unique flags switched on for fields become extra ADD entries after the explicit index
        // additions.
        if(CollectionUtils.isNotEmpty(addUniqueIndexesFromColumn)) {
            addIndexes.addAll(addUniqueIndexesFromColumn);
        }

        // drop unique indexes from columns put into dropIndexes
        List<TableIndex> dropUniqueIndexesFromColumn =  alterColumnsUniqueMap.get(AlterIndexEnum.DROP);
        // Unique flags switched off become extra DROP entries; field changes never contribute to
        // MODIFY.
        if(CollectionUtils.isNotEmpty(dropUniqueIndexesFromColumn)){
            dropIndexes.addAll(dropUniqueIndexesFromColumn);
        }

        // All three keys are always present, each holding a list that may be empty.
        Map<AlterIndexEnum, List<TableIndex>> alterTableIndexesMap = new HashMap<>();
        alterTableIndexesMap.put(AlterIndexEnum.ADD, addIndexes);
        alterTableIndexesMap.put(AlterIndexEnum.MODIFY, modifyIndexes);
        alterTableIndexesMap.put(AlterIndexEnum.DROP, dropIndexes);

        log.debug("publishing model (comparing indexes) -> addIndexes = {}, modifyIndexes = {}, dropIndexes = {}", addIndexes, modifyIndexes, dropIndexes);
        return alterTableIndexesMap;
    }

    /**
     * 取得字段信息，从模型字段转换为表的字段
     */
    public TableColumn getTableColumn(ModelFieldDTO modelField) {
        // Maps a model field to a physical column: the field id becomes the column name and the
        // field name becomes the column comment.
        TableColumn tableColumn = new TableColumn();
        tableColumn.setColumnName(modelField.getFieldId());
        tableColumn.setComment(modelField.getFieldName());
        // valueOf throws IllegalArgumentException when the field type matches no DataTypeEnum
        // constant name exactly.
        tableColumn.setDataType(DataTypeEnum.valueOf(modelField.getFieldType()));
        // A missing notNull flag defaults to true, so the column is not nullable: null gives
        // nullable false, false gives true, true gives false.
        tableColumn.setNullable(!Optional.ofNullable(modelField.getNotNull()).orElse(true));
        tableColumn.setDefaultValue(modelField.getDefaultValue());
        tableColumn.setAutoIncrement(modelField.getAutoIncrement());
        tableColumn.setPK(modelField.isPk());
        // Size and scale are set only when non-empty and are parsed as integers; a non-numeric
        // value such as "10a" throws NumberFormatException.
        if (!org.springframework.util.StringUtils.isEmpty(modelField.getSize())) {
            tableColumn.setSize(new Integer(modelField.getSize()));
        }
        if (!org.springframework.util.StringUtils.isEmpty(modelField.getScale())) {
            tableColumn.setScale(new Integer(modelField.getScale()));
        }
        tableColumn.setUnique(modelField.getUnique());
        // The field's type string must match a ModelFieldRelationTypeEnum constant name, or
        // valueOf throws.
        tableColumn.setRelationTypeEnum(ModelFieldRelationTypeEnum.valueOf(modelField.getType()));
        return tableColumn;
    }

    /**
     * 整理待修改字段Alter，处理自定义字段关联到唯一索引
     */
    public static Map<AlterIndexEnum, List<TableIndex>> getAlterColumnUniqueIndexes(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema) {
        // Only fields present in both schemas with the same field id are compared, so a field
        // added or removed in the draft produces no unique-index change here.
        List<ModelFieldDTO> draftModelFields = draftModelSchema.getFields();
        List<ModelFieldDTO> publishedModelFields = publishedModelSchema.getFields();
        // Both filters exclude fields rejected by checkRelatedType, auto-increment fields and
        // fields whose type is in UNIQUE_INDEX_EXCLUDED_DATATYPE, so those never get a
        // column-driven unique index.
        log.debug("getAlterColumnUniqueIndexes");
        // modify modelFields: draft exists, published exists (data different)
        List<TableIndex> addColumnUniqueIndexByModify = draftModelFields.stream()
                .filter(draftModelField -> ModelSchemaUtil.checkRelatedType(draftModelField)
                        && !draftModelField.getAutoIncrement()
                        && !ModelDBConstants.UNIQUE_INDEX_EXCLUDED_DATATYPE.contains(draftModelField.getFieldType())
                        && publishedModelFields.stream()
                        .anyMatch(publishedModelField -> Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId())
                            && draftModelField.getUnique() && !publishedModelField.getUnique()))
                .map(ModelSchemaUtil::covertModelFieldToTableIndex)
                .collect(Collectors.toList());
        // modify modelFields: draft exists, published exists (data different)
        List<TableIndex> dropColumnUniqueIndexByModify = draftModelFields.stream()
                .filter(draftModelField -> ModelSchemaUtil.checkRelatedType(draftModelField)
                        && !draftModelField.getAutoIncrement()
                        && !ModelDBConstants.UNIQUE_INDEX_EXCLUDED_DATATYPE.contains(draftModelField.getFieldType())
                        && publishedModelFields.stream()
                        .anyMatch(publishedModelField -> Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId())
                                && !draftModelField.getUnique() && publishedModelField.getUnique()))
                .map(ModelSchemaUtil::covertModelFieldToTableIndex)
                .collect(Collectors.toList());

        // ADD holds fields whose unique flag went from false to true and DROP those that went from
        // true to false; a field unique in both versions appears in neither.
        Map<AlterIndexEnum, List<TableIndex>> alterColumnUniqueIndexes = new HashMap<>();
        alterColumnUniqueIndexes.put(AlterIndexEnum.ADD, addColumnUniqueIndexByModify);
        alterColumnUniqueIndexes.put(AlterIndexEnum.DROP, dropColumnUniqueIndexByModify);
        log.debug("publishing model (comparing fields) ->  modifyIndexes = {}, dropIndexes = {}", addColumnUniqueIndexByModify, dropColumnUniqueIndexByModify);
        return alterColumnUniqueIndexes;
    }

}
