/*
 * Publishes model-driven tables to a Kingbase database by building SQL and handing it to
 * DBExecuteHandler: it creates tables with their metadata rows, alters or drops existing tables,
 * and reads a live table definition back into a ModelTable. The create paths collect DDL and DML
 * SqlParam lists separately. They run the DDL first and the DML only when the DDL step reports
 * SUCCESS. The alter and drop paths pack their SQL into a map with "dml", "ddl" and "model_data"
 * entries, and throw when the returned code is not zero. createCustomizeTableExpress stores each
 * existing table's indexes in the ModelDrivenContext published-table cache, which
 * preAlterExistedPkIndexesInfo later reads by table name.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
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
import com.drarenor.lcdp.modeldriven.report.model.DBTableNameCheckResult;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton; the instance methods share only the injected collaborators, while per-request
 * state lives in the thread's ModelDrivenContext.
 */
@Component
public class ModelTableHelperKingbaseExpress
{
	/**
	 * The logger is shared by the static helpers as well as the instance methods.
	 */
	private static final Logger log = LoggerFactory.getLogger(ModelTableHelperKingbaseExpress.class);
	/**
	 * Prefix for log lines, e.g. "[ModelTableHelperKingbaseExpress][createCustomizeTableExpress]
	 * ...".
	 */
	private static final String _CLASSTAG = '[' + ModelTableHelperKingbaseExpress.class.getSimpleName() + ']';

	@Autowired
	@Qualifier("dw-dao")
	private DWDao dao;

	/**
	 * Executes every DDL/DML batch built here and answers the table-name and table-definition
	 * lookups.
	 */
	@Autowired
	DBExecuteHandler dbExecuteService;

	/**
	 * Used only after a customized model publishes successfully, to rebuild and register its
	 * service headers.
	 */
	@Autowired
	private EaiRegisterUtil eaiRegisterUtil;

	/**
	 * The transaction rolls back on any exception, including the IllegalArgumentException thrown
	 * for a table with no primary key.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public DWServiceResult createTableExpress(String masterTableName, List<ModelTable> modelTables) throws Exception
	{
		// Stays false unless both the DDL batch and the DML batch report SUCCESS; a failed step
		// yields a false result rather than an exception.
		boolean createSuccess = false;

		ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
		ModelDTO draftModel = modelDrivenContext.getDraftModel();

		List<SqlParam> dmlSqlParams = new ArrayList<>();
		List<SqlParam> ddlSqlParams = new ArrayList<>();

		//获取创建模型表和更新模型元数据表的sql语句，及参数
		for (ModelTable modelTable : modelTables)
		{
			//校验当前表包含主键字段
			boolean hasPrimaryKey = modelTable.getColumns().stream().anyMatch(Field::isPK);
			// A table without a primary key aborts the whole call before any SQL is executed, even
			// when earlier tables in the list were valid.
			if (!hasPrimaryKey)
			{
				throw new IllegalArgumentException("The table must include a primary key!");
			}
			// Each table contributes its CREATE statements to the DDL list and its metadata
			// inserts to the DML list, so both lists keep the order of modelTables.
			TableSqlParamDTO tableSqlParamDTO = ModelSqlKingbaseGenerator.getCreateTable(modelTable);
			dmlSqlParams.addAll(tableSqlParamDTO.getDmlSqlParams());
			ddlSqlParams.addAll(tableSqlParamDTO.getDdlSqlParams());
		}

		//增加模型数据
		SqlParam insertModelTableParam = ModelSqlKingbaseGenerator.generateInsertModelSql(draftModel);
		// The model row is appended after all per-table DML. The final DML order is therefore:
		// table metadata, model row, model info rows, service mapping.
		dmlSqlParams.add(insertModelTableParam);
		//增加解析后的模型信息数据
		List<ModelTable> modelAllTables = ModelSchemaUtil.getModelTables(draftModel.getSchema());
		// Model info rows come from every table parsed out of the draft schema, not only from the
		// modelTables argument.
		List<SqlParam> insertModelInfoTableParam = ModelSqlKingbaseGenerator.generateInsertModelInfoSql(modelAllTables, draftModel.getCode());
		dmlSqlParams.addAll(insertModelInfoTableParam);
		//增加服务编号映射
		ModelTable masterModelTable = ModelSchemaUtil.getCurrentLevelModelTable(draftModel.getSchema());
		// Only the master (current-level) table of the schema gets a service mapping row.
		SqlParam insertServiceMappingTableParam = ModelSqlKingbaseGenerator.generateInsertServiceMappingSql(masterModelTable);
		dmlSqlParams.add(insertServiceMappingTableParam);

		//执行建表操作
		ModelPublishedEspResult executeCreateTableResult = dbExecuteService.executeCreateTableOfCreateModelDriven(ddlSqlParams, draftModel);
		// The DML is run only when table creation reports SUCCESS, so metadata is never written
		// for tables that failed to create.
		if (executeCreateTableResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS)
		{
			//执行新增操作
			ModelPublishedEspResult executeInsertResult = dbExecuteService.executeInsertOfCreateModelDrivenWithRegistryEspService(dmlSqlParams, draftModel);
			if (executeInsertResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS)
			{
				createSuccess = true;
			}
		}

		return DWServiceResultBuilder.build(createSuccess, "", null);
	}

	/**
	 * alterTableMap is keyed by table name, and each inner map may hold "dml" and "ddl" lists.
	 * LinkedHashMap preserves the order in which tables were added, so their batches reach the
	 * executor in that order.
	 */
	public DWServiceResult alterTableExpress(String masterTableName, LinkedHashMap<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap, Map<String, Object> modelDataMap)
			throws Exception
	{
		AtomicReference<PublishStatusEnum> alterRunStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
		boolean alterSuccess = false;

		Map<String, Object> paramAll = new HashMap<>();
		// Each table adds one map per non-empty list. For example, with tables A (dml+ddl) and B
		// (dml only), paramDML gets two entries and paramDDL gets one.
		LinkedList<Map> paramDML = new LinkedList<>();
		LinkedList<Map> paramDDL = new LinkedList<>();
		//按表收集更新表的sql参数
		for (String tableName : alterTableMap.keySet())
		{
			LinkedHashMap<String, List<SqlParam>> tableAlterMap = alterTableMap.get(tableName);
			//获取更新表sql参数-DML
			List<SqlParam> dmlSqlParams = tableAlterMap.get("dml");
			Map<String, Object> tempDMLMap = new HashMap<>();
			if (CollectionUtils.isNotEmpty(dmlSqlParams))
			{
				tempDMLMap.put("sqlParamRdbms", dmlSqlParams);
				paramDML.add(tempDMLMap);
				// The "dml" and "ddl" keys appear in paramAll only when at least one table
				// supplied that kind of SQL; with no changes at all, only "model_data" is sent.
				paramAll.put("dml", paramDML);
			}
			//获取更新表sql参数-DDL
			List<SqlParam> ddlSqlParams = tableAlterMap.get("ddl");
			if (CollectionUtils.isNotEmpty(ddlSqlParams))
			{
				Map<String, Object> tempDDLMap = new HashMap<>();
				tempDDLMap.put("sqlParamTables", ddlSqlParams);
				paramDDL.add(tempDDLMap);
				paramAll.put("ddl", paramDDL);
			}
		}

		alterRunStatus.set(PublishStatusEnum.CHANGED);

		Map<String, Object> modelInfo = new HashMap<>();
		modelInfo.put("entity_table_name", masterTableName);
		// "U" marks an update, matching the "D" that dropTableExpress sends for the same
		// model_data structure.
		modelInfo.put("model_action", "U");
		modelInfo.put("model_design", modelDataMap);
		paramAll.put("model_data", modelInfo);
		ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
		DWEAIResult executeResult = dbExecuteService.executeAlterTable(paramAll, modelDrivenContext.getDraftModel(), modelDrivenContext.getExtraMap());
		boolean executeSuccess = false;
		String resultCode = executeResult.getCode();
		// Success requires an all-digit code equal to 0, so "0" and "00" pass. A null, empty or
		// negative code fails, and a code too large for an int makes createInteger throw
		// NumberFormatException.
		if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0)
		{
			executeSuccess = true;
		}
		String description = executeResult.getDescription();

		if (!executeSuccess)
		{
			// The description becomes the exception message and the returned sqlCode becomes the
			// SQLState. The RuntimeException wrapper lets the failure propagate through callers
			// that do not declare SQLException.
			SQLException cause = new SQLException(description, executeResult.getSqlCode());
			throw new RuntimeException(cause);
		}
		// On success the raw DWEAIResult is returned as the data of the service result.
		return DWServiceResultBuilder.build(executeSuccess, description, executeResult);
	}

	/**
	 * The generated comment-alter statement reaches the caller only by being appended to
	 * sqlParams. The "sqlParams" entry of the returned map is the alertTableMap, which stays
	 * empty.
	 */
	public Map<String, Object> getAlterCommentInfo(String tableName, String tableComment, LinkedList<SqlParam> sqlParams)
	{
		LinkedHashMap<String, Object> alertTableMap = new LinkedHashMap<>();

		SqlParam alterTableSqlParam = ModelSqlKingbaseGenerator.generateAlterTableSql(tableName, tableComment);
		sqlParams.add(alterTableSqlParam);
		if (log.isDebugEnabled())
		{
			log.debug(">>>>> gen Alter Table Params: tableName = {}, tableComment = {}", tableName, tableComment);
		    log.debug(">>>>> gen Alter Table SQL: {}", alterTableSqlParam);

		}

		Map<String, Object> returnValue = new HashMap<>();
		returnValue.put("success", true);
		returnValue.put("sqlParams", alertTableMap);
		return returnValue;
	}

	/**
	 * 更新主键显示值信息
	 * @param tableName
	 * @param ccjIndexes
	 * @param alterDDLSqlParam
	 * @param alterDMLSqlParam
	 * @return
	 */
	public static Map<String, Object> getAlterExistedPrimaryKey(String tableName, List<Index> ccjIndexes, LinkedList<SqlParam> alterDDLSqlParam,
	                                                            LinkedList<SqlParam> alterDMLSqlParam)
	{
		Map<String, Object> returnValue = new HashMap<>();

		// Each parsed index whose type string is exactly "PRIMARY KEY" appends one drop-PK DDL and
		// one metadata DML that clears the primary-key display value. An index with a null type
		// throws NullPointerException here. The returned map is always empty.
		ccjIndexes.stream().filter(index -> index.getType().equals("PRIMARY KEY")).forEach(Index -> {
			//删除主键索引
			SqlParam alterTableSqlParam = ModelSqlKingbaseGenerator.getDropPrimaryKeySql(tableName);

			//更新模型表中的主键显示值
			SqlParam alterRdbmsSqlParam = ModelSqlKingbaseGenerator.generateUpdateRdbmsFieldRemovePrimarySql(tableName);

			//追加删除主键索引
			alterDDLSqlParam.add(alterTableSqlParam);
			//追加更新模型表中的主键显示值
			alterDMLSqlParam.add(alterRdbmsSqlParam);
			// The debug guard avoids building the param list for the log call when debug is off.
			if (log.isDebugEnabled())
			{
				log.debug(">>>>> gen Alter Columns Params: tableName = {}", tableName);
				log.debug(">>>>> gen Alter Columns SQL: {}", alterTableSqlParam);
				log.debug(">>>>> gen Alter Rdbms Fields SQL: sql = {}, params = {}", alterRdbmsSqlParam.getSql(),
				          alterRdbmsSqlParam.getParams());

			}
		});
		return returnValue;
	}

	/**
	 * 更新主键显示值信息及处理自增值字段和主键
	 * @param tableName
	 * @param draftModelTable
	 * @param existedModelTable
	 * @param alterIndexEnum
	 * @param alterAutoIncrmtMap
	 * @param existedAllIndexes
	 * @param alterPkMap
	 * @param alterDDLSqlParam
	 * @param alterDMLSqlParam
	 * @return
	 */
	public static Map<String, Object> preAlterExistedPkIndexesInfo(String tableName, ModelTable draftModelTable, ModelTable existedModelTable,
	                                                               AlterColumnEnum alterIndexEnum,
	                                                               LinkedHashMap<AlterAutoIncrementEnum, TableColumn> alterAutoIncrmtMap,
	                                                               List<TableIndex> existedAllIndexes,
	                                                               LinkedHashMap<AlterIndexEnum, TableIndex> alterPkMap,
	                                                               LinkedList<SqlParam> alterDDLSqlParam,
	                                                               LinkedList<SqlParam> alterDMLSqlParam)
	{
		// Returned empty; the results of this method are the entries appended to alterDDLSqlParam
		// and alterDMLSqlParam.
		Map<String, Object> returnValue = new HashMap<>();

		// Used only in the debug log of the primary-key branch.
		boolean existedTableHasPK = existedModelTable.getIndexes().stream().anyMatch(index -> index.getType() == IndexTypeEnum.PRIMARY_KEY);
		boolean isChangePk = MapUtils.isNotEmpty(alterPkMap);
		log.info(_CLASSTAG + "[getAlterExistedColumnsInfo] isChangePk({}), changedPkMap({})", isChangePk, alterPkMap);
		Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();
		// The cache entry must already exist for tableName, e.g. put there by
		// createCustomizeTableExpress; otherwise the next line throws NullPointerException.
		ModelTableSchemaCache publishedTableSchemaCache = publishedTableCache.get(tableName);
		// This is the shared cached map itself. Removing "PRIMARY KEY" in the drop-PK branch
		// changes what later steps of the same publish see as remaining indexes.
		Map<String, Object> actualRemainIndexes = publishedTableSchemaCache.getPublishedRemainIndexes();

		boolean isChangeAutoIncrement = MapUtils.isNotEmpty(alterAutoIncrmtMap);
		log.info(_CLASSTAG + "[getAlterExistedColumnsInfo] autoincrementCoumn({})= alterAutoIncrmtMap({})", isChangeAutoIncrement, alterAutoIncrmtMap);

		// 取消自增长字段
		if (isChangeAutoIncrement && alterAutoIncrmtMap.containsKey(AlterAutoIncrementEnum.DROP))
		{
			// Dropping auto-increment takes precedence: the generated statement removes both
			// auto-increment and the primary key. The PK-only branch below is skipped whenever
			// alterAutoIncrmtMap is non-empty. For example, {DROP: col} plus a PK map {DROP: idx}
			// produce only this branch's SQL.
			TableColumn existedColumnWithAutoIncrement = alterAutoIncrmtMap.get(AlterAutoIncrementEnum.DROP);
			//删除主键和自增长索引
			SqlParam alterTableSqlParam = ModelSqlKingbaseGenerator.generateAlterColumnRemoveAutoIncreAndPkSql(tableName, alterIndexEnum, existedColumnWithAutoIncrement);
			//更新模型表中的自增长和主键显示值
			SqlParam alterRdbmsSqlParam = ModelSqlKingbaseGenerator.generateInsertOrUpdateRdbmsFieldWithRemoveAutoIncrementSql(tableName, existedColumnWithAutoIncrement);

			// Both generated params are logged before being appended, so the debug output shows
			// exactly what will be queued.
			if (log.isDebugEnabled())
			{
				log.debug(">>>>> gen Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}",
		                  tableName, alterIndexEnum, existedColumnWithAutoIncrement);
			    log.debug(">>>>> gen Alter Columns SQL: {}", alterTableSqlParam);
				log.debug(">>>>> gen Alter Rdbms Fields SQL: sql = {}, params = {}", alterRdbmsSqlParam.getSql(),
                          alterRdbmsSqlParam.getParams());
			}
			//追加删除自增长字段和主键索引
			alterDDLSqlParam.add(alterTableSqlParam);
			//追加更新模型表中的自增长和主键显示值
			alterDMLSqlParam.add(alterRdbmsSqlParam);
		}
		// 取消主键
		else if (!isChangeAutoIncrement && isChangePk && alterPkMap.containsKey(AlterIndexEnum.DROP))
		{
			//删除主键索引
			SqlParam alterTableSqlParam = ModelSqlKingbaseGenerator.getDropPrimaryKeySql(tableName);

			//更新模型表中的主键显示值
			SqlParam alterRdbmsSqlParam = ModelSqlKingbaseGenerator.generateUpdateRdbmsFieldRemovePrimarySql(tableName);

			//追加删除主键索引
			alterDDLSqlParam.add(alterTableSqlParam);
			//追加更新模型表中的主键显示值
			alterDMLSqlParam.add(alterRdbmsSqlParam);
			//从缓存中删除原有的PRIMARY KEY
			actualRemainIndexes.remove("PRIMARY KEY");

			// The PK-only branch runs only when there is no auto-increment change and alterPkMap
			// holds DROP. Other PK actions such as ADD produce no SQL here.
			if (log.isDebugEnabled())
			{
				log.debug(">>>>> gen Alter Columns Params: tableName = {}, alterColumnEnum = {}, existedTableHasPK = {}",
		                  tableName, alterIndexEnum, existedTableHasPK);
			    log.debug(">>>>> gen Alter Columns SQL: {}", alterTableSqlParam);
				log.debug(">>>>> gen Alter Rdbms Fields SQL: sql = {}, params = {}", alterRdbmsSqlParam.getSql(),
                          alterRdbmsSqlParam.getParams());

			}
		}

		// Unique-index changes are appended after any PK or auto-increment SQL, whichever branch
		// ran. The ModelTableSqlGenerator used here is not the Kingbase-specific generator.
		LinkedList<SqlParam> tableUniqueIndexes = ModelTableSqlGenerator.getAlterTableUniqueIndex(tableName, draftModelTable, existedModelTable);
		alterDDLSqlParam.addAll(tableUniqueIndexes);
		return returnValue;
	}

	/**
	 * 删除表操作
	 * @param modelTables modelTables
	 * @param modelDataMap modelDataMap
	 * @param model model DTO
	 * @return true or false
	 * @throws Exception
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public boolean dropTableExpress(List<ModelTable> modelTables, Map<String, Object> modelDataMap, ModelDTO model)
			throws Exception
	{
		// The schema name of the model is sent as the master table in model_data.
		String masterTableName = model.getSchema().getName();
		//更新模型表
		Map<String, Object> paramAll = new HashMap<>();
		Map<String, Object> modelInfo = new HashMap<>();
		modelInfo.put("entity_table_name", masterTableName);
		modelInfo.put("model_action", "D");
		modelInfo.put("model_design", modelDataMap);

		paramAll.put("model_data", modelInfo);

		LinkedList<Map> paramDML = new LinkedList<>();
		LinkedList<Map> paramDDL = new LinkedList<>();

		//获取更新表table和field sql语句，及参数
		for (ModelTable modelTable : modelTables)
		{
			// Each table yields one DML entry (table metadata delete plus field metadata delete)
			// and one DDL entry (one rename statement).
			String targetTableName = modelTable.getName();
			//获取delete Rdbms Table sql语句，及参数
			List<SqlParam> dmlSqlParams = new ArrayList<>();
			Map<String, Object> tempDMLMap = new HashMap<>();
			SqlParam deleteRdbmsTableParam = ModelSqlKingbaseGenerator.generateDeleteRdbmsTableSql(targetTableName);
			dmlSqlParams.add(deleteRdbmsTableParam);

			//获取delete Rdbms Fields sql语句，及参数
			SqlParam deleteRdbmsFieldsParam = ModelSqlKingbaseGenerator.generateDeleteRdbmsFieldSql(modelTable);
			dmlSqlParams.add(deleteRdbmsFieldsParam);

			if (log.isDebugEnabled())
			{
				log.debug(">>>>> gen Delete Rdbms Table Params: modelTable = {}", targetTableName);
			    log.debug(">>>>> gen Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
				log.debug(">>>>> gen Delete Rdbms Fields Params: modelTable = {}", modelTable.getName());
			    log.debug(">>>>> gen Delete Rdbms Fields SQL: {}", dmlSqlParams);

			}
			// The key "sqlParamRdbms" for DML and "sqlParamTables" for DDL match the keys
			// alterTableExpress uses, so the executor reads both payloads the same way.
			tempDMLMap.put("sqlParamRdbms", dmlSqlParams);
			paramDML.add(tempDMLMap);

			//获取删除表(重命名表)的DDL语句，及参数
			List<SqlParam> ddlSqlParams = new ArrayList<>();
			Map<String, Object> tempDDLMap = new HashMap<>();
			// The statement comes from generateRenameTableSql even though the variable is named as
			// a drop.
			SqlParam dropTableSqlParam = ModelSqlKingbaseGenerator.generateRenameTableSql(targetTableName);
			ddlSqlParams.add(dropTableSqlParam);
			tempDDLMap.put("sqlParamTables", ddlSqlParams);
			paramDDL.add(tempDDLMap);
		}
		// Unlike alterTableExpress, both keys are always present, holding empty lists when
		// modelTables is empty.
		paramAll.put("dml", paramDML);
		paramAll.put("ddl", paramDDL);

		DWEAIResult executeResult = dbExecuteService.executeDeleteTable(paramAll, model);

		boolean executeDeleteSuccess = false;
		String resultCode = executeResult.getCode();
		// Same success rule as alterTableExpress: the code must be all digits and equal 0.
		if (NumberUtils.isDigits(resultCode) && NumberUtils.compare(0, NumberUtils.createInteger(resultCode)) == 0)
		{
			executeDeleteSuccess = true;
		}
		String description = executeResult.getDescription();

		if (!executeDeleteSuccess)
		{
			SQLException cause = new SQLException(description, executeResult.getSqlCode());
			throw new RuntimeException(cause);
		}
		// Always true when reached; every failure leaves through the thrown RuntimeException
		// instead.
		return executeDeleteSuccess;
	}

	/**
	 * 创建定制表可执行的sql表达式
	 * @param masterTableName
	 * @param draftModelTables
	 * @return
	 * @throws Exception
	 */
	public DWServiceResult createCustomizeTableExpress(String masterTableName, List<ModelTable> draftModelTables)
			throws Exception
	{
		List<String> existedTableNames = new ArrayList<>();
		ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
		Map<String, Object> extraMap = modelDrivenContext.getExtraMap();
		// The list is published in the shared extraMap under "existedTables" before any table is
		// processed.
		extraMap.put("existedTables", existedTableNames);

		LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
		LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();

		// This requires extraMap to hold a name-to-ModelTable map under "actualModelTablesFromDB",
		// such as the one getModelTableFromDatabase builds. If the entry is missing, the
		// containsKey call below throws NullPointerException.
		Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>) extraMap.get("actualModelTablesFromDB");
		for (ModelTable draftModelTable : draftModelTables)
		{
			String currentTableName = draftModelTable.getName();
			log.info(_CLASSTAG + "[createCustomizeTableExpress] ----- process table({}) ----", currentTableName);
			List<TableColumn> draftTableColumns = draftModelTable.getColumns();
			// 校验当前表包含主键字段
			boolean hasPrimaryKey = draftTableColumns.stream().anyMatch(Field::isPK);
			// Like createTableExpress, this check runs while SQL is only being collected, so a
			// failing table means nothing at all is executed.
			if (!hasPrimaryKey)
			{
				throw new IllegalArgumentException(String.format("The table(%s) must include a primary key!", currentTableName));
			}

			// 获取更新模型元数据表的sql语句, 及参数, 将之放在前面位置
			SqlParam insertRdbmsTableSqlParam = ModelSqlKingbaseGenerator.generateInsertRdbmsTableSql(draftModelTable);
			// 无论表是否存在都要加入
			dmlSqlParams.add(insertRdbmsTableSqlParam);

			// 当前表存在, 对比alter
			if (dbModelTables.containsKey(currentTableName))
			{
				// Existing tables are altered in place: comment first, then column changes, then
				// field metadata. Nothing is recreated.
				log.info(_CLASSTAG + "[createCustomizeTableExpress] --> table({}) is existed",
				         currentTableName);
				LinkedList<String> ddlTablePartialSqlParams = new LinkedList<>();
				ModelTable actualModelTable = dbModelTables.get(currentTableName);
				List<TableColumn> actualTableColumns = actualModelTable.getColumns();

				//拿表的现有索引
				Map<String, Object> actualRemainTableIndexeMap = ModelIndexUtil.getAllTableIndexes(actualModelTable);

				// 缓存当前表的索引信息
				ModelTableSchemaCache publishedTableSchemaCache = new ModelTableSchemaCache();
				// The indexes actually present in the database are cached per table;
				// preAlterExistedPkIndexesInfo reads this entry and may remove "PRIMARY KEY" from
				// it.
				publishedTableSchemaCache.setPublishedRemainIndexes(actualRemainTableIndexeMap);
				publishedTableSchemaCache.setTableName(currentTableName);
				//保存当前实际表的索引到上下文中
				Map<String, ModelTableSchemaCache> publishedTableCache = modelDrivenContext.getPublishedTableCache();
				// put replaces any earlier cache entry for the same table name in this context.
				publishedTableCache.put(currentTableName, publishedTableSchemaCache);

				//表的ddl基本属性:表的描述信息
				List<String> partialTableAttributes = ModelTablePartialSqlKingbaseGenerator.getAlterTableOptionsWhenNewPublish(draftModelTable
						.getComment());

				// The comment change is added to the DDL list before the column ALTERs built
				// below.
				List<SqlParam> tableCommentAlter = ModelTableSqlKingbaseGenerator.getCombinedSqls(currentTableName, partialTableAttributes);
				ddlSqlParams.addAll(tableCommentAlter);

				// 自增长字段处理
				LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = ColumnCompareUtil.getChangeAutoIncrementColumn(
						draftTableColumns, actualTableColumns);
				// The auto-increment differences are passed on to the column generator. The PK
				// differences computed next are only logged in this method.
				boolean isChangeAutoIncrement = MapUtils.isNotEmpty(changedAutoIncrmtMap);
				//主键
				LinkedHashMap<AlterIndexEnum, TableIndex> changedPkMap = IndexCompareUtil.getChangePkIndex(draftModelTable, actualModelTable);
				boolean isChangePk = MapUtils.isNotEmpty(changedPkMap);

				log.info(_CLASSTAG + "[createCustomizeTableExpress] table({})," +
						                 " isChangeAutoIncrement({}), isChangePk({})", currentTableName,
				         isChangeAutoIncrement, isChangePk);

				// 字段变更
				List<String> partialTableColumns = ModelTablePartialSqlKingbaseGenerator.updateColumnsSqlParamsWhenNewPublishWithNoApi(draftModelTable,
				                                                                                                                       actualModelTable,
				                                                                                                                       changedAutoIncrmtMap,
				                                                                                                                       ddlSqlParams,
				                                                                                                                       dmlSqlParams);

				// The generator returns column clauses as strings, which getCombinedSqls turns
				// into ALTER statements for this table. Any full SqlParams the generator appends
				// directly to ddlSqlParams therefore come before these combined statements.
				ddlTablePartialSqlParams.addAll(partialTableColumns);

				List<SqlParam> alterTableDDL = ModelTableSqlKingbaseGenerator.getCombinedSqls(currentTableName, ddlTablePartialSqlParams);
				ddlSqlParams.addAll(alterTableDDL);

				//增加或替换解析模型字段数据
				List<SqlParam> insertOrUpdateRdbmsFieldsParam = ModelSqlKingbaseGenerator.generateInsertOrUpdateRdbmsFieldSql(draftModelTable);
				// Field metadata is inserted or updated after the table metadata row added before
				// the branch.
				dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);
			}
			else /*当前表不存在, 直接新增表*/
			{
				log.info(_CLASSTAG + "[createCustomizeTableExpress] table({}) is not existed",
				         currentTableName);
				// A table missing from the database gets the same CREATE DDL and metadata DML that
				// createTableExpress uses.
				TableSqlParamDTO tableSqlParamDTO = ModelSqlKingbaseGenerator.getCreateTable(draftModelTable);
				dmlSqlParams.addAll(tableSqlParamDTO.getDmlSqlParams());
				ddlSqlParams.addAll(tableSqlParamDTO.getDdlSqlParams());
			}
		}

		boolean done = false;

		ModelDTO draftModel = modelDrivenContext.getDraftModel();
		ModelSchemaDTO draftModelSchema = draftModel.getSchema();
		String code = draftModel.getCode();

		//增加模型数据
		SqlParam insertModelTableParam = ModelSqlKingbaseGenerator.generateInsertModelSql(draftModel);
		dmlSqlParams.add(insertModelTableParam);
		//增加解析后的模型信息数据
		List<SqlParam> insertModelInfoTableParam = ModelSqlKingbaseGenerator.generateInsertModelInfoSql(draftModelTables, code);
		// Unlike createTableExpress, model info rows are built from the draftModelTables argument
		// rather than from the whole parsed schema.
		dmlSqlParams.addAll(insertModelInfoTableParam);
		ModelCreateTypeEnum useExistedTable = draftModel.getUseExistedTable();
		// When the model reuses existing tables, both the service mapping row and the service
		// registration below are skipped.
		if (useExistedTable != ModelCreateTypeEnum.EXISTED_TABLE)
		{
			//增加服务编号映射
			ModelTable masterModelTable = ModelSchemaUtil.getCurrentLevelModelTable(draftModelSchema);
			SqlParam insertServiceMappingTableParam = ModelSqlKingbaseGenerator.generateInsertServiceMappingSql(masterModelTable);
			dmlSqlParams.add(insertServiceMappingTableParam);
		}

		//执行建表操作
		ModelPublishedEspResult executeCreateTableResult = dbExecuteService.executeCreateTableOfCreateModelDriven(ddlSqlParams, draftModel);
		// 当前表 执行成功
		if (executeCreateTableResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS)
		{
			// DML runs only after the DDL batch reports SUCCESS; if either step fails, done stays
			// false and no exception is thrown.
			ModelPublishedEspResult executeInsertResult = dbExecuteService.executeInsertOfCreateModelDriven(dmlSqlParams, draftModel);
			if (executeInsertResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS)
			{
				// 注册API网关
				if (!useExistedTable.equals(ModelCreateTypeEnum.EXISTED_TABLE))
				{
					// A missing prefix falls back to the empty string.
					String modelDrivenProdPrefix = (String) extraMap.getOrDefault("modelDrivenProdPrefix", "");
					List<ModelSchemaDTO> allChildrenSchemas = ModelSchemaUtil.getChildrenModelSchema(draftModelSchema.getChildren());
					// Service headers are rebuilt from the master table name and every child
					// schema of the draft.
					List<DWEAIHeader> newEAIHeaders = eaiRegisterUtil.refreshEaiService(masterTableName, allChildrenSchemas, modelDrivenProdPrefix, code);
					log.info("code({}) isUseExistedTable({}), starting call register esp vservice", code, useExistedTable);
					// The registration result is only logged. done becomes true regardless of its
					// content, unless the call throws.
					Object regResult = eaiRegisterUtil.autoRegisterEAI(newEAIHeaders, code);
					log.info("code({}) isUseExistedTable({}), finished call register esp service result({})",
					         code, useExistedTable, regResult);
				}
				else
				{
					log.debug("code({}) isUseExistedTable({})", code, useExistedTable);
				}
				done = true;
			}
		}

		return DWServiceResultBuilder.build(done, "", null);
	}

	/**
	 * @Desc sql字符串中获取查询的表名
	 * <p>
	 * 	1. 获取sql字符串中查询的表名
	 * 	2. 查询对应该的模型表
	 * @param sql sql字符串
	 * @return DBTableNameCheckResult 表名检查结果
	 */
	public DBTableNameCheckResult getTableNamesGeneratedByModelDriven(String sql) throws JSQLParserException
	{
		// The SQL is parsed into the table names it queries, and the executor returns those that
		// belong to model-driven tables.
		List<String> queryTableNames = ModelSqlParserUtil.getTables(sql);
		List<String> distinctTableNames = dbExecuteService.getTableNamesGeneratedByModelDriven(queryTableNames);
		DBTableNameCheckResult checkResult = new DBTableNameCheckResult();

		// Only the counts are compared: query tables [a, b, c] with model tables [a, b] fail, and
		// both lists are recorded on the result. When the counts match, passed is left at its
		// default.
		if (queryTableNames.size() != distinctTableNames.size())
		{
			checkResult.setSqlTableNames(queryTableNames);
			checkResult.setModelTableNames(distinctTableNames);
			checkResult.setPassed(false);
		}
		return checkResult;
	}

	/**从dbFunc接口获取表表达式
	 * @param tableName
	 * @return
	 */
	public ModelTable getModelTableFromDB(String tableName) throws JSQLParserException
	{
		// The executor returns the table's CREATE definition rows. A null or empty result means
		// the table does not exist, and the method then returns null.
		List data = dbExecuteService.getCreateTableSqlByDBFunc(tableName);

		ModelTable actualModelTable = null;

		if (CollectionUtils.isNotEmpty(data))
		{
			log.info("[ModelTableHelperExpress][getModelTableFromDB] --> table({}) is existed", tableName);

			actualModelTable = new ModelTable();
			CreateTable ccjCreateTable = ModelSqlParserUtil.fetchCCJCreateTable(data);
			ccjCreateTable.getTableOptionsStrings();
			Table ccjTable = ccjCreateTable.getTable();
			// Backquotes are stripped so the stored name can be compared with plain model table
			// names.
			String pureTableName = DBTableUtil.removeBackQuoteSymbol(ccjTable.getName());
			actualModelTable.setName(pureTableName);

			//comment
			actualModelTable.setComment(ModelSqlParserUtil.getComment(ccjCreateTable));

			//column
			List<ColumnDefinition> ccjColumnDefinitions = ccjCreateTable.getColumnDefinitions();
			// A definition without indexes yields an empty list, so the column and index parsers
			// never receive null.
			List<Index> ccjIndexes = Optional.ofNullable(ccjCreateTable.getIndexes()).orElse(new ArrayList<>());
			List<TableColumn> actualTableColumns =
					ModelSqlParserKingbaseUtil.getTableColumns(ccjColumnDefinitions, ccjIndexes);
			actualModelTable.setColumns(actualTableColumns);

			//index
			List<TableIndex> existedTableIndexes = ModelSqlParserKingbaseUtil.getTableIndexes(ccjIndexes);
			// Only the first PRIMARY KEY index found is used for pk.
			actualModelTable.setIndexes(existedTableIndexes);

			//pk
			TableIndex pkTableIndex = existedTableIndexes.stream().filter(
					tableIndex -> tableIndex.getType() == IndexTypeEnum.PRIMARY_KEY).findFirst().orElse(null);
			if (pkTableIndex != null)
			{
				// Multi-column keys are joined with commas, e.g. members [id, org] give "id,org".
				// Without a primary key index, pk is left unset.
				actualModelTable.setPk(pkTableIndex.getMember().stream().collect(Collectors.joining(",")));
			}
		}
		return actualModelTable;
	}

	/**从dbFunc接口获取表表达式
	 * @param tableNames
	 * @return
	 */
	public Map<String, Object> getModelTableFromDatabase(List<String> tableNames) throws JSQLParserException
	{
		// Tables absent from the database are left out, so a missing key means the table does not
		// exist. Keys are the requested names, and a duplicate name overwrites the same entry.
		Map<String, Object> actualModelTables = new HashMap<>();
		for (String tableName : tableNames)
		{
			ModelTable actualModelTable = getModelTableFromDB(tableName);
			if (actualModelTable != null)
			{
				actualModelTables.put(tableName, actualModelTable);
			}
		}
		return actualModelTables;
	}
}
