/*
 * Builds the SQL that publishes, alters and removes data-model tables: DDL for column, index,
 * rename and create changes, and DML against dw_lcdp_model, dw_lcdp_model_info, dw_lcdp_data_view,
 * dw_lcdp_model_activity, dw_rdbms_tables, dw_rdbms_fields and dw_service_mapping. Most builders
 * return SqlParam objects that hold SQL with ? placeholders plus values in placeholder order.
 * getCreateTable, getAlterTable and getDropChildTables group these into separate DDL and DML
 * lists, and getCombinedSql and getExecutableSql inline the values into plain SQL text. Several
 * builders read shared state: ModelDrivenContext for actual and published table schemas, and the
 * DWServiceContext profile for tenant and user ids. getPrimaryKeyCondition writes the chosen
 * primary key back into the published table cache, so later column changes in the same run see it.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.metadata.DWMetadata;
import com.drarenor.app.metadata.exceptions.DWMetadataNotFoundException;
import com.drarenor.app.metadata.rdbms.DWRdbmsField;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.data.permission.DWRowPermissionBase;
import com.drarenor.data.permission.DWRowPermissionDefaultMatchOption;
import com.drarenor.data.permission.DWRowPermissionElement;
import com.drarenor.data.permission.DWRowPermissionEmpty;
import com.drarenor.data.permission.DWRowPermissionGroup;
import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.utils.BMDataModelSqlGenerator;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.BindSqlInfo;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.model.TableSqlParamDTO;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.TableCompareUtil;
import com.drarenor.utils.DWTenantUtils;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.AlterOperation;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ModelSqlGenerator.
 */
public final class ModelSqlGenerator {

	/** The Constant log. */
	private static final Logger log = LoggerFactory.getLogger(ModelSqlGenerator.class);

	/** The Constant CLASS_LOG_TAG. */
	private static final String CLASS_LOG_TAG = "[" + ModelSqlGenerator.class.getSimpleName() + "]";

	/**
	 * Instantiates a new model sql generator.
	 */
	private ModelSqlGenerator(){
		// Throwing here blocks instantiation even through reflection, so every member is used
		// statically.
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Generate alter columns sql.
	 *
	 * @param tableName the table name
	 * @param alterColumnEnum the alter column enum
	 * @param draftTableColumn the d custom column
	 * @return the list
	 */
	public static List<SqlParam> generateAlterColumnsSql(String tableName, AlterColumnEnum alterColumnEnum, TableColumn draftTableColumn) {
		// The actual table from ModelDrivenContext sets isExistedTable, and null means the table
		// is not there yet. The flag changes the default-value clause for added columns and the
		// collation clause for modified ones.
		ModelTable actualModelTable = ModelDrivenContext.getActualModelTable(tableName);
		boolean isExistedTable = actualModelTable != null;

		LinkedList<SqlParam> sqlParams = new LinkedList<>();
		// Each case yields exactly one statement, and callers addAll the returned list. An
		// AlterColumnEnum value outside these three cases throws DWRuntimeException.
		switch (alterColumnEnum) {
		case ADD_COLUMN:
			// Names are escaped and wrapped in backticks, and the comment is escaped into a
			// single-quoted literal. For example, a column note it's becomes 'it''s'. The
			// nullable, unique and default fragments come from ColumnCompareUtil in that order.
			String addColumnSql = String.format("ALTER TABLE `%s` %s `%s` %s %s %s %s %s '%s' ",
					escapeIdentifier(tableName),
					alterColumnEnum.getSqlChar(),
					escapeIdentifier(draftTableColumn.getColumnName()),
					ColumnCompareUtil.getTypeDDL(draftTableColumn),
					ColumnCompareUtil.getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
					ColumnCompareUtil.columnUniqueValue(draftTableColumn.getUnique()),
					ColumnCompareUtil.getDefaultValue(draftTableColumn, isExistedTable),
					"COMMENT",
					escapeLiteral(draftTableColumn.getComment()));
			sqlParams.add(new SqlParam(addColumnSql));
			break;
		case MODIFY_COLUMN:
			// This is computed once because it fills the statement and also decides below whether
			// a primary-key clause is appended.
			String autoIncrementOrDefaultValue = ColumnCompareUtil.getSqlByAutoIncrementOrDefaultValue(draftTableColumn, false);
			String modifyColumnSql = String.format("ALTER TABLE `%s` %s `%s` %s %s %s %s '%s' %s ",
					escapeIdentifier(tableName),
					alterColumnEnum.getSqlChar(),
					escapeIdentifier(draftTableColumn.getColumnName()),
					ColumnCompareUtil.getTypeDDL(draftTableColumn),
					ColumnCompareUtil.getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
					autoIncrementOrDefaultValue,
					"COMMENT",
					escapeLiteral(draftTableColumn.getComment()),
					TableCompareUtil.getCollation(draftTableColumn.getDataType(), isExistedTable, alterColumnEnum)
					);

			// 如果有auto_increment屬性时，將此欄位設成pk
			if(autoIncrementOrDefaultValue.toUpperCase().contains("AUTO_INCREMENT")) {
				// getPrimaryKeyCondition may update the published table cache. When it returns
				// text, the clause is joined after a comma, e.g. "... COMMENT 'x' <collation> ,
				// DROP PRIMARY KEY , ADD PRIMARY KEY (`seq`)", so the column change and the key
				// change go out as one ALTER statement.
				String pkCondition = getPrimaryKeyCondition(tableName, autoIncrementOrDefaultValue, draftTableColumn);
				if(StringUtils.isNotBlank(pkCondition)) {
					modifyColumnSql = String.join(",", modifyColumnSql, pkCondition);
				}
			}
			sqlParams.add(new SqlParam(modifyColumnSql));
			break;
		case DROP_COLUMN:
			// A drop names only the column. The matching dw_rdbms_fields delete is added
			// separately in updateAlterColumnsInfoOnly.
			String dropColumnSql = String.format("ALTER TABLE `%s` %s `%s` ",
					escapeIdentifier(tableName),
					alterColumnEnum.getSqlChar(),
					escapeIdentifier(draftTableColumn.getColumnName()));
			sqlParams.add(new SqlParam(dropColumnSql));
			break;
		default:
			throw new DWRuntimeException("不支持该操作");
		}
		return sqlParams;
	}

	private static String escapeIdentifier(String name) {
		// Doubles each backtick so a name cannot end the surrounding backtick quoting; for example
		// a`b becomes a``b. Null is passed through unchanged.
		return name == null ? null : name.replace("`", "``");
	}

	private static String escapeLiteral(String value) {
		// Backslashes are doubled first and single quotes after, so a\b becomes a\\b and it's
		// becomes it''s inside the quoted literal. Null becomes an empty literal.
		return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Builds an ALTER TABLE ... RENAME statement through the JSqlParser object model and renders
	 * it with toString. The old table is kept under a new name rather than dropped, so its data
	 * stays.
	 */
	public static SqlParam generateRenameTableSql(String tableName) {
		//定义一份Table
		Table alterTable = new Table(tableName);

		//建立一个Alter对象
		Alter alterScript = new Alter();
		//把我们的表放到Alter中
		alterScript.setTable(alterTable);

		//创建一个alter表达式，如果需要修改表的字段，就新建一个表达式
		AlterExpression renameTableNameExpression = new AlterExpression();
		//定义操作对象
		renameTableNameExpression.setOperation(AlterOperation.RENAME_TABLE);

		//新表名为 md_<时间戳>_原表名
		Long timeStamp = new Timestamp(System.currentTimeMillis()/1000L).getTime();
		// currentTimeMillis()/1000 gives seconds since the epoch, and getTime() on that Timestamp
		// returns the same number. For example, a table orders renamed at 1700000000123 ms becomes
		// md_1700000000_orders.
		renameTableNameExpression.setNewTableName(String.join("_", "md", timeStamp.toString(), tableName));
		//把表达式放到alter对象中
		alterScript.addAlterExpression(renameTableNameExpression);
		//生成sql语句
		String sql = alterScript.toString();
		SqlParam sqlParam = new SqlParam();
		sqlParam.setSql(sql);
		return sqlParam;
	}

	/**
	 * Generate delete service mapping sql.
	 *
	 * @param tableName the table name
	 * @return the sql param
	 */
	public static SqlParam generateDeleteServiceMappingSql(String tableName) {
		// Only the target table is formatted into the text. The table name is bound as the single
		// parameter.
		String deleteRdbmsTableSql = String.format("delete from %s where table_name = ?", "dw_service_mapping");
		return new SqlParam(deleteRdbmsTableSql, tableName);
	}

	/**
	 * Generate insert model sql.
	 *
	 * @param model the model
	 * @return the sql param
	 */
	public static SqlParam generateInsertModelSql(ModelDTO model) {
		String code = model.getCode();

		// The stored schema JSON is taken from the draft JSON held in the context, not from the
		// model argument.
		String modelSchemaStr = ModelDataUtil.getDraftModelSchemaFromContextDraftJson();
		String tenantSidColumnName = DWTenantUtils.getTenantColumnName();
		Object tenantSid = DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
		Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");

		// The tenant column name is formatted into the column list. All eight values are bound in
		// placeholder order: code, description, schema, target tenant, app, tenant sid, user sid
		// and the current time.
		String insertServiceMappingSql = String.format("insert into dw_lcdp_model (code, description, model_schema, target_tenant_id, app_id, %s , create_user_sid , create_time ) values(?, ?, ?, ?, ?, ?, ? ,?)", tenantSidColumnName);
		return new SqlParam(insertServiceMappingSql, code, model.getDescription(),
				modelSchemaStr, model.getTargetTenantId(), model.getAppId(), tenantSid, tenantUserSid, new Date());
	}

	/**
	 * Generate update model info sql.
	 *
	 * @param modelTables the model tables
	 * @param code the code
	 * @return the list
	 */
	public static List<SqlParam> generateUpdateModelInfoSql(List<ModelTable> modelTables, String code) {
		// The delete must come first so that rows for tables no longer in the model disappear
		// before the fresh inserts. The delete list is a LinkedList, so addAll on it works.
		List<SqlParam> updateSqlParams = generateDeleteModelInfoSql(code);
		updateSqlParams.addAll(generateInsertModelInfoSql(modelTables, code));
		return updateSqlParams;
	}

	public static List<SqlParam> generateDeleteModelSql(String code) {
		// Removes every dw_lcdp_model row with this code whatever its app_id. It is wrapped in a
		// one-element list so it can be concatenated with other statement lists.
		String deleteModelSql = String.format("delete from dw_lcdp_model where code=?");
		Object[] sqlParamParams = new Object[]{
				code
		};
		SqlParam sqlParam = new SqlParam(deleteModelSql, sqlParamParams);

		LinkedList<SqlParam> sqlParams = new LinkedList<>();
		sqlParams.add(sqlParam);
		return sqlParams;
	}

	/**
	 * Generate delete model info sql.
	 *
	 * @param code the code
	 * @return the list
	 */
	public static List<SqlParam> generateDeleteModelInfoSql(String code) {
		// Clears all per-table info rows of the model. generateUpdateModelInfoSql runs it before
		// re-inserting one row per table.
		String deleteModelInfoSql = String.format("delete from dw_lcdp_model_info where code=?");
		Object[] sqlParamParams = new Object[]{
				code
		};
		SqlParam sqlParam = new SqlParam(deleteModelInfoSql, sqlParamParams);

		LinkedList<SqlParam> sqlParams = new LinkedList<>();
		sqlParams.add(sqlParam);
		return sqlParams;
	}

	public static List<SqlParam> generateDeleteDataViewSql(String code) {
		// The modelId column receives the model code.
		String deleteDataViewSql = String.format("delete from dw_lcdp_data_view where modelId=?");
		Object[] sqlParamParams = new Object[]{
				code
		};
		SqlParam sqlParam = new SqlParam(deleteDataViewSql, sqlParamParams);

		LinkedList<SqlParam> sqlParams = new LinkedList<>();
		sqlParams.add(sqlParam);
		return sqlParams;
	}

	public static List<SqlParam> generateDeleteActivitySql(String code) {
		// Single-statement list, like the other delete builders, so callers can concatenate the
		// results.
		String deleteActivitySql = String.format("delete from dw_lcdp_model_activity where code=?");
		Object[] sqlParamParams = new Object[]{
				code
		};
		SqlParam sqlParam = new SqlParam(deleteActivitySql, sqlParamParams);

		LinkedList<SqlParam> sqlParams = new LinkedList<>();
		sqlParams.add(sqlParam);
		return sqlParams;
	}

	/**
	 * Generate insert model info sql.
	 *
	 * @param modelTables the model tables
	 * @param code the code
	 * @return the list
	 */
	public static List<SqlParam> generateInsertModelInfoSql(List<ModelTable> modelTables, String code) {
		List<SqlParam> sqlParams = new ArrayList<>();
		// Produces one upsert per table, in the same order as the input list. An empty list gives
		// an empty result.
		for(ModelTable modelTable : modelTables) {
			SqlParam sqlParam = generateInsertModelInfoSql(modelTable, code);
			sqlParams.add(sqlParam);
		}
		return sqlParams;
	}

	/**
	 * Generate insert model info sql.
	 *
	 * @param modelTable the model table
	 * @param code the code
	 * @return the sql param
	 */
	public static SqlParam generateInsertModelInfoSql(ModelTable modelTable, String code) {
		//針對每一表，代入此段邏輯
		//(1)新增dw_lcdp_model_info資訊
		String tenantSidColumnName = DWTenantUtils.getTenantColumnName();
		// Tenant sid and user sid come from the service-context profile, while tenant id and app
		// id come from ApTokenUtil. All four are written on both the insert and the update path.
		Object tenantSid = DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
        Object tenantId = ApTokenUtil.getCurrentTenantId();
		Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");
        String appId = ApTokenUtil.getCurrentAppId();

		String tableName = modelTable.getName();
		// This is an upsert. On a duplicate key the row keeps code, table_name, create_user_sid
		// and create_time, and only app_id, tenant_id, update_user_sid and the tenant column are
		// refreshed.
		String insertModelInfoSql = String.format("insert into dw_lcdp_model_info (code, table_name, app_id, tenant_id, create_user_sid, create_time, %s ) "
				+ "values( ?, ?, ?, ?, ?, ?, ? ) "
				+ "ON DUPLICATE KEY UPDATE app_id=?, tenant_id=?, update_user_sid=?, %s =? ", tenantSidColumnName, tenantSidColumnName);
		// There are eleven values. The first seven fill the VALUES list in column order, and the
		// last four fill the ON DUPLICATE KEY UPDATE list. getCombinedSql depends on exactly this
		// split.
		Object[] sqlParamParams = new Object[]{
				code,
				tableName,
				appId,
				tenantId,
				tenantUserSid,
				new Date(),
				tenantSid,
				appId,
				tenantId,
				tenantUserSid,
				tenantSid
		};
		return new SqlParam(insertModelInfoSql, sqlParamParams);
	}

	/**
	 * Generate update model sql.
	 *
	 * @param model the model
	 * @return the list
	 */
	public static List<SqlParam> generateUpdateModelSql(ModelDTO model) {
		String code = model.getCode();
		String modelSchemaStr = ModelDataUtil.getDraftModelSchemaFromContextDraftJson();

		Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");
		// The values follow placeholder order: description, schema and user sid in SET, then code
		// and app_id in WHERE.
		Object[] params = new Object[] { model.getDescription(), modelSchemaStr, tenantUserSid, code, model.getAppId()};
		String updateModelSql = "update dw_lcdp_model set description=?, model_schema=? , update_user_sid=? where code=? and app_id=? ";
		SqlParam modelSqlParam = new SqlParam(updateModelSql, params);

		List<SqlParam> returnValue = new ArrayList<>();
		returnValue.add(modelSqlParam);
		return returnValue;
	}

	/**
	 * Generate update rdbms table sql.
	 *
	 * @param modelTable the model table
	 * @return the sql param
	 */
	public static SqlParam generateUpdateRdbmsTableSql(ModelTable modelTable) {
		String updateRdbmsTableSql = "update dw_rdbms_tables "
				+ " set table_display_name = ? , table_description = ? where table_name = ?";
		// The table comment fills both table_display_name and table_description.
		return new SqlParam(updateRdbmsTableSql, modelTable.getComment(), modelTable.getComment(), modelTable.getName());
	}

	public static SqlParam generateDeleteRdbmsTableSql(String tableName) {
		String deleteRdbmsTableSql = "delete from dw_rdbms_tables"
				+ " where table_name = ?";
		return new SqlParam(deleteRdbmsTableSql, tableName);
	}

	public static SqlParam generateDeleteRdbmsFieldSql(ModelTable modelTable) {
		String tableName = modelTable.getName();
		return generateDeleteRdbmsFieldSql(tableName);
	}

	public static SqlParam generateDeleteRdbmsFieldSql(String tableName) {
		String deleteRdbmsFieldSql = "delete from dw_rdbms_fields"
				+ " where table_name = ?";
		return new SqlParam(deleteRdbmsFieldSql, tableName);
	}

	public static SqlParam generateDeleteRdbmsFieldSql(String tableName, String columnName) {

		// With a null or empty column name, the statement deletes every field row of the table
		// rather than none.
		if(columnName == null || columnName.isEmpty()) {
			return generateDeleteRdbmsFieldSql(tableName);
		}

		String deleteRdbmsTableSql = "delete from dw_rdbms_fields"
				+ " where table_name = ? and field_name = ?";
		return new SqlParam(deleteRdbmsTableSql, tableName, columnName);
	}

	/**
	 * 產出完整的SQL
	 * @param sqlParam
	 * @return
	 * @throws JSQLParserException 
	 */
	public static String getCombinedSql(SqlParam sqlParam) throws JSQLParserException {
		String sql = sqlParam.getSql();
		// Leading whitespace is stripped so that the prefix check below sees the statement keyword
		// first.
		sql = sql.replaceAll("^\\s+", "");
		Object[] params = sqlParam.getParams();

		// CREATE and ALTER statements are returned unchanged, without parsing and without using
		// params.
		if(ModelStringUtil.startsWithAnyIgnoreCase(sql, "CREATE TABLE", "ALTER TABLE")){
			return sql;
		}
		
		// Only INSERT, SELECT, UPDATE and DELETE get their values inlined. Any other parsed
		// statement is returned as given.
		Statement statement = CCJSqlParserUtil.parse(sql, null);
		if (statement instanceof Insert) {
			Insert insert = (Insert) statement;
			ItemsList itemsList = insert.getItemsList();
			List<Expression> duplicateUpdateExpressionList = insert.getDuplicateUpdateExpressionList();
			
			// An INSERT whose items are not a plain expression list keeps its placeholders.
			if(itemsList instanceof ExpressionList) {
				int paramIndex = 0;
				int pos = 0;
				ExpressionList list = (ExpressionList) itemsList;
				List<Expression> listExp = list.getExpressions();
				for(Expression expression : listExp) {
					if(expression instanceof JdbcParameter) {
						// JdbcParameter indexes are 1-based, hence i-1. Each value replaces the
						// next ? after the text already inlined, so values are inlined in text
						// order, which for a VALUES list matches parameter order.
						int i = ((JdbcParameter) expression).getIndex();
						Object value = params[i-1];
						String valueData = DBTableUtil.getValueDataForSql(value);
						int at = sql.indexOf('?', pos);
						sql = sql.substring(0, at) + valueData + sql.substring(at + 1);
						pos = at + valueData.length();
						log.debug("process paramIndex({}) org({}) , new({}), new sql({})", paramIndex, "?", valueData, sql);
					}else if(expression instanceof StringValue) {
						SimpleNode node = expression.getASTNode();
						log.debug("process paramIndex({}) node({})", paramIndex, node.jjtGetValue());
					}else if(expression instanceof NullValue) {
						log.debug("process paramIndex({}) node({})", paramIndex, "NULL/null");
					}
					paramIndex++;
				}

				//handing insert duplicate
				if(CollectionUtils.isNotEmpty(duplicateUpdateExpressionList)) {
					// Counts the ? in VALUES and in ON DUPLICATE KEY UPDATE, so the update values
					// start right after the insert values. For the model-info upsert there are 7
					// VALUES placeholders, so params[7] to params[10] fill its 4 update
					// placeholders.
					int paramLength = list.getExpressions().stream().filter(item -> item.toString().equals("?")).toArray().length;
					int duplicateUpdateLenthg = duplicateUpdateExpressionList.stream().filter(item -> item.toString().equals("?")).toArray().length;
					for(int i=0; i < duplicateUpdateLenthg; i++) {
						Object value =  params[paramLength + i];
						String dupValue = DBTableUtil.getValueDataForSql(value);
						int at = sql.indexOf('?', pos);
						sql = sql.substring(0, at) + dupValue + sql.substring(at + 1);
						pos = at + dupValue.length();
					}
				}
			}
		} else if (statement instanceof Select || statement instanceof Update || statement instanceof Delete) {
			// Each remaining ? in the text, from left to right, takes the next param. Having more
			// ? than params raises ArrayIndexOutOfBoundsException.
			int i = 0;
			int pos = 0;
			while(sql.indexOf("?", pos) != -1){
		    	Object value =  params[i];
		    	String valueData = DBTableUtil.getValueDataForSql(value);
		    	int at = sql.indexOf('?', pos);
		    	sql = sql.substring(0, at) + valueData + sql.substring(at + 1);
		    	pos = at + valueData.length();
		    	i++;
			}
		}
		return sql;
	}
	
	/**
	 * 根據model轉換成完整的SQL
	 * @param model
	 * @return BindSqlInfo
	 * @throws JSQLParserException 
	 */
	public static BindSqlInfo getBindSqlInfo(ModelDTO model) throws JSQLParserException {
		BindSqlInfo bindSqlInfo = new BindSqlInfo();
		// Only the bindedSql entry of the map is read. It holds fully inlined statements in the
		// order they were built.
		Map<String, Object> codeSqlList = getModelSql(model);
		
		if(MapUtils.isNotEmpty(codeSqlList)) {
			List<String> currentCodeBindedSql = (List<String>) codeSqlList.getOrDefault("bindedSql", new ArrayList<String>());
			bindSqlInfo.setBindSqls(currentCodeBindedSql);
			bindSqlInfo.setCode(model.getCode());
		}
		return bindSqlInfo;
	}

	public static Map<String, Object> getModelSql(ModelDTO model) throws JSQLParserException {
		ModelSchemaDTO modelSchema = model.getSchema();
		String code = model.getCode();

		List<Map<String, Object>> sqlList = new ArrayList<>();
		List<String> bindedSql = new ArrayList<>();
		
		//(1) 主表 新增Model
		SqlParam createModelSqlParam = ModelSqlGenerator.generateInsertModelSql(model);
		// Each statement is inlined as soon as it is built, so the final list is plain SQL text
		// without bind parameters. The model row comes first, then its main-table info row.
		bindedSql.add(ModelSqlGenerator.getCombinedSql(createModelSqlParam));
		//(2) 主表 新增model info
        ModelTable mainModelTable = ModelSchemaUtil.getCurrentLevelModelTable(modelSchema);
		SqlParam createMainModelInfoSqlParam = ModelSqlGenerator.generateInsertModelInfoSql(mainModelTable, model.getCode());
		bindedSql.add(ModelSqlGenerator.getCombinedSql(createMainModelInfoSqlParam));
		//(3) 主表 新增 或 更新 service mapping info
		SqlParam createServiceMappingSqlParam = ModelSqlGenerator.generateInsertOrUpdateServiceMapping(model);
		// Which service-mapping statement is produced depends on the BM settings (see
		// generateInsertOrUpdateServiceMapping).
		bindedSql.add(ModelSqlGenerator.getCombinedSql(createServiceMappingSqlParam));
		//(4) 主表 create table
        SqlParam createTableSqlParam = ModelNewSqlGenerator.generateCreateTableSql(mainModelTable);
		// CREATE TABLE is added without inlining; getCombinedSql would return it unchanged anyway.
		bindedSql.add(createTableSqlParam.getSql());
		//(5) 主表 dw_rdbms_tables
		SqlParam insertRdbmsTableSqlParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(mainModelTable);
		bindedSql.add(ModelSqlGenerator.getCombinedSql(insertRdbmsTableSqlParam));
		//(6) 主表 dw_rdbms_fields
		List<SqlParam> insertRdbmsFieldSqlParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(mainModelTable);
		// One inlined statement per field row. A parse failure here aborts the whole method with
		// IllegalArgumentException.
		List<String> newBindedSqls = getBindedSql(insertRdbmsFieldSqlParam);
		bindedSql.addAll(newBindedSqls);
		
		//(7) 子表資訊
		List<ModelSchemaDTO> childrenSchemas = modelSchema.getChildren();
        if(CollectionUtils.isNotEmpty(childrenSchemas)){
			// Children are handled in the order getChildrenModelSchema returns them. For each
			// child, the create table statement comes before its model info and rdbms metadata
			// rows.
			List<ModelSchemaDTO> childrenModelSchema = ModelSchemaUtil.getChildrenModelSchema(childrenSchemas);

            if(CollectionUtils.isNotEmpty(childrenModelSchema)) {
                for(ModelSchemaDTO childModelSchemaDTO : childrenModelSchema) {
                    ModelTable childModelTable = ModelSchemaUtil.getCurrentLevelModelTable(childModelSchemaDTO);
                    //(7.1)子表create table
                    SqlParam createClildTableSqlParam = ModelNewSqlGenerator.generateCreateTableSql(childModelTable);
    				bindedSql.add(createClildTableSqlParam.getSql());
                    //(7.2)子表model info
                    SqlParam insertClildModelInfoSqlParam = ModelSqlGenerator.generateInsertModelInfoSql(childModelTable, code);
                    bindedSql.add(ModelSqlGenerator.getCombinedSql(insertClildModelInfoSqlParam));
                    //(7.3)子表dw_rdbms_tables
                	SqlParam insertChildRdbmsTableSqlParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(childModelTable);
    				bindedSql.add(ModelSqlGenerator.getCombinedSql(insertChildRdbmsTableSqlParam));
    				//(7.4)子表dw_rdbms_fields
    				List<SqlParam> insertChildRdbmsFieldSqlParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(childModelTable);
    				List<String> newChildBindedSqls = getBindedSql(insertChildRdbmsFieldSqlParam);
    				bindedSql.addAll(newChildBindedSqls);
                }
            }
        }
        
        Map<String, Object> returnValue = new HashMap<String, Object>();
        returnValue.put(code, sqlList);
        returnValue.put("bindedSql", bindedSql);
        
        return returnValue;
	}
	
	public static List<String> getBindedSql(List<SqlParam> insertRdbmsFieldSqlParam){
		List<String> bindedSql = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(insertRdbmsFieldSqlParam)){
			// getCombinedSql throws a checked exception that the lambda cannot pass on. It is
			// rethrown as IllegalArgumentException carrying the failing SQL, which stops the rest
			// of the list.
			insertRdbmsFieldSqlParam.stream().forEach(sqlParam -> {
				try {
					bindedSql.add(ModelSqlGenerator.getCombinedSql(sqlParam));
				} catch (JSQLParserException e) {
					throw new IllegalArgumentException("JSQL parser error: " + sqlParam.getSql(), e);
				}
			});
		}
		return bindedSql;
	}

	/**
	 * Gets the CREATE table.
	 *
	 * @param modelTable the model table
	 * @return the CREATE table
	 */
	public static TableSqlParamDTO getCreateTable(ModelTable modelTable) {
		TableSqlParamDTO tableSqlParamDTO = new TableSqlParamDTO();

		//CREATE
		SqlParam createRdbmsTableParam = ModelNewSqlGenerator.generateInsertRdbmsTableSql(modelTable);
		// The metadata rows go to the DML list and the CREATE statement goes to the DDL list, so
		// the two kinds stay separate for the caller.
		tableSqlParamDTO.getDmlSqlParams().add(createRdbmsTableParam);

		List<SqlParam> createRdbmsFieldsParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(modelTable);
		tableSqlParamDTO.getDmlSqlParams().addAll(createRdbmsFieldsParam);
		SqlParam createTableSqlParam = ModelNewSqlGenerator.generateCreateTableSql(modelTable);
		tableSqlParamDTO.getDdlSqlParams().add(createTableSqlParam);

		if(log.isDebugEnabled()) {
			String table = modelTable.getName();
			log.debug("{} >>>>> table:{} gen Insert Rdbms SQL: {}", CLASS_LOG_TAG, table, tableSqlParamDTO);
			log.debug("{} >>>>> table:{} gen Create Table SQL: {}", CLASS_LOG_TAG, table, createTableSqlParam);
		}

		return tableSqlParamDTO;
	}

	/**
	 * Gets the drop child tables.
	 *
	 * @param childTableNames the child table names
	 * @return the drop child tables
	 */
	public static Map<String, LinkedHashMap<String, List<SqlParam>>> getDropChildTables(List<ModelTable> childTableNames) {
		Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
		// Each child table name maps to an ordered map whose dml entry is inserted before ddl. Its
		// metadata rows are deleted, and the table is renamed rather than dropped.
		for(ModelTable modelTable : childTableNames) {   // 迭代已發佈Model欲刪除的 子模型/表 名稱
			List<SqlParam> dmlSqlParams = new ArrayList<>();
			List<SqlParam> ddlSqlParams = new ArrayList<>();
			
			LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
			
			String childTableName = modelTable.getName();
			log.debug("{} start gen delete(rename) table: {}", CLASS_LOG_TAG, childTableName);

			//DML Delete
			SqlParam deleteRdbmsTableParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(childTableName);
			dmlSqlParams.add(deleteRdbmsTableParam);

			SqlParam deleteRdbmsFieldsParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(modelTable);
			dmlSqlParams.add(deleteRdbmsFieldsParam);
			childDDMLValue.put("dml", dmlSqlParams);

			if(log.isDebugEnabled()) {
				log.debug(">>>>> modelTable({}) gen Delete Rdbms Table, SQL({})", childTableName, deleteRdbmsTableParam);
				log.debug(">>>>> modelTable({}) gen Delete Rdbms Fields, SQL({})", childTableName, deleteRdbmsFieldsParam);
			}

			//DDL Alter -> 刪除第一步 rename Table
			SqlParam renameTableSqlParam = ModelSqlGenerator.generateRenameTableSql(childTableName);
			log.debug(">>>>> modelTable({}) gen Alter table SQL: {}", childTableName, renameTableSqlParam);
			ddlSqlParams.add(renameTableSqlParam);
			childDDMLValue.put("ddl", ddlSqlParams);
			returnValue.put(childTableName, childDDMLValue);
		}
		return returnValue;
	}

	/**
	 * Gets the alter indexes total list.
	 *
	 * @param draftModelTable the draft custom d entity
	 * @return the alter indexes map
	 */
	public static Map<AlterIndexEnum, List<TableIndex>> getAlterIndexesMapWithActualModelTable(ModelTable draftModelTable, ModelTable publishedModelTable, ModelTable actualModelTable) {
		List<TableIndex> draftTableIndexes = draftModelTable.getIndexes(); //草稿版
		
		List<TableIndex> publishedTableIndexes = null; //已發佈版
		// The published table may be null, in which case a null published list is handed to
		// getDropIndexes.
		if(publishedModelTable != null) {
			publishedTableIndexes = publishedModelTable.getIndexes();
		}
		List<TableIndex> actualTableIndexes = actualModelTable.getIndexes(); //實際版
		
		log.debug("{}[getAlterIndexesMap] comparing indexes -> 1.[draftTableIndexes]{}, 2.[publishedTableIndexes]{}, 3.[actualIndexes]{}", CLASS_LOG_TAG, draftTableIndexes, publishedTableIndexes, actualTableIndexes);

		// Add and modify come from comparing the draft with the actual database state. Drop also
		// takes the published indexes into account.
		List<TableIndex> addIndexes = IndexCompareUtil.getAddIndexes(draftTableIndexes, actualTableIndexes);
		List<TableIndex> modifyIndexes = IndexCompareUtil.getModifyIndexes(draftTableIndexes, actualTableIndexes);
		List<TableIndex> dropIndexes = IndexCompareUtil.getDropIndexes(draftTableIndexes, actualTableIndexes, publishedTableIndexes);
		
		//取得df column unique資訊，並轉成tableIndex
		Map<AlterIndexEnum, List<TableIndex>> alterColumnsUniqueMap = IndexCompareUtil.getAlterColumnUniqueIndexes(draftModelTable.getColumns(), actualModelTable.getColumns());
		
		//合併
		//新增
		List<TableIndex> addColumnUniqueIndexes = alterColumnsUniqueMap.get(AlterIndexEnum.ADD);
		// Unique flags on columns are turned into index entries and merged into the same three
		// lists, so they are emitted together with ordinary indexes. The lists returned by
		// IndexCompareUtil are modified in place.
		if(CollectionUtils.isNotEmpty(addColumnUniqueIndexes)) {
			addIndexes.addAll(addColumnUniqueIndexes);
		}
		//修改
		List<TableIndex> modifyUniqueIndexesFromColumn = alterColumnsUniqueMap.get(AlterIndexEnum.MODIFY);
		if(CollectionUtils.isNotEmpty(modifyUniqueIndexesFromColumn)) {
			modifyIndexes.addAll(modifyUniqueIndexesFromColumn);
		}
		//刪除
		List<TableIndex> dropColumnUniqueIndexes = alterColumnsUniqueMap.get(AlterIndexEnum.DROP);
		if(CollectionUtils.isNotEmpty(dropColumnUniqueIndexes)) {
			dropIndexes.addAll(dropColumnUniqueIndexes);
		}
		
		// Only kinds that have entries are put into the map, so a missing key means nothing to do
		// for that kind. EnumMap iterates in AlterIndexEnum declaration order.
		Map<AlterIndexEnum, List<TableIndex>> alterTableIndexesMap = new EnumMap<>(AlterIndexEnum.class);
		if (CollectionUtils.isNotEmpty(addIndexes)) {
			alterTableIndexesMap.put(AlterIndexEnum.ADD, addIndexes);
		}

		if (CollectionUtils.isNotEmpty(modifyIndexes)) {
			alterTableIndexesMap.put(AlterIndexEnum.MODIFY, modifyIndexes);
		}

		if (CollectionUtils.isNotEmpty(dropIndexes)) {
			alterTableIndexesMap.put(AlterIndexEnum.DROP, dropIndexes);
		}

		if(log.isDebugEnabled()) {
			log.debug("publishing model table({}) (comparing indexes) -> addIndexes = {}, modifyIndexes = {}, dropIndexes = {}",
						draftModelTable.getName(),
						addIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()),
						modifyIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()),
						dropIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()));
		}

		return alterTableIndexesMap;
	}
	
	/**
	 * Gets the alter indexes total list.
	 *
	 * @param draftModelTable the draft custom d entity
	 * @return the alter indexes map
	 */
	public static Map<AlterIndexEnum, List<TableIndex>> getCreateAndModifyIndexesMapWithActualModelTable(ModelTable draftModelTable, ModelTable actualModelTable) {
		List<TableIndex> draftTableIndexes = draftModelTable.getIndexes();
		
		// No published version is consulted here, and this null only appears in the log. Drops
		// therefore come solely from column unique changes.
		List<TableIndex> publishedTableIndexes = null; //已發佈版
		List<TableIndex> actualTableIndexes = actualModelTable.getIndexes();
		
		log.debug("{}[getAlterIndexesMap] comparing indexes -> 1.[dIndexes]{}, 2.[pIndexes]{}, 3.[aIndexes]{}", CLASS_LOG_TAG, draftTableIndexes, publishedTableIndexes, actualTableIndexes);

		List<TableIndex> addIndexes = IndexCompareUtil.getAddIndexes(draftTableIndexes, actualTableIndexes);
		List<TableIndex> modifyIndexes = IndexCompareUtil.getModifyIndexes(draftTableIndexes, actualTableIndexes);
		
		//取得df column unique資訊，並轉成tableIndex
		Map<AlterIndexEnum, List<TableIndex>> alterColumnsUniqueMap = IndexCompareUtil.getAlterColumnUniqueIndexes(draftModelTable.getColumns(), actualModelTable.getColumns());
		
		//合併
		//新增
		List<TableIndex> addColumnUniqueIndexes = alterColumnsUniqueMap.get(AlterIndexEnum.ADD);
		if(CollectionUtils.isNotEmpty(addColumnUniqueIndexes)) {
			addIndexes.addAll(addColumnUniqueIndexes);
		}
		//修改
		List<TableIndex> modifyUniqueIndexesFromColumn = alterColumnsUniqueMap.get(AlterIndexEnum.MODIFY);
		if(CollectionUtils.isNotEmpty(modifyUniqueIndexesFromColumn)) {
			modifyIndexes.addAll(modifyUniqueIndexesFromColumn);
		}
		// This starts empty, so explicitly defined indexes are never dropped by this method.
		List<TableIndex> dropIndexes = new ArrayList<>();
		//刪除
		List<TableIndex> dropColumnUniqueIndexes = alterColumnsUniqueMap.get(AlterIndexEnum.DROP);
		if(CollectionUtils.isNotEmpty(dropColumnUniqueIndexes)) {
			dropIndexes.addAll(dropColumnUniqueIndexes);
		}
		
		Map<AlterIndexEnum, List<TableIndex>> alterTableIndexesMap = new EnumMap<>(AlterIndexEnum.class);
		if (CollectionUtils.isNotEmpty(addIndexes)) {
			alterTableIndexesMap.put(AlterIndexEnum.ADD, addIndexes);
		}

		if (CollectionUtils.isNotEmpty(modifyIndexes)) {
			alterTableIndexesMap.put(AlterIndexEnum.MODIFY, modifyIndexes);
		}

		if (CollectionUtils.isNotEmpty(dropIndexes)) {
			alterTableIndexesMap.put(AlterIndexEnum.DROP, dropIndexes);
		}

		if(log.isDebugEnabled()) {
			log.debug("publishing model table({}) (comparing indexes) -> addIndexes = {}, modifyIndexes = {}, dropIndexes = {}",
						draftModelTable.getName(),
						addIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()),
						modifyIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()),
						dropIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()));
		}

		return alterTableIndexesMap;
	}

	/**
	 * Adds the alter columns sql to the target DDL list, and for dropped columns the rdbms field delete sql to the target DML list.
	 *
	 * @param tableName the table name
	 * @param alterColumnEnum the alter column enum
	 * @param modelColumns the model columns
	 * @param targetDDLSqlParam the target DDL sql params
	 * @param targetDMLSqlParam the target DML sql params
	 */
	public static void updateAlterColumnsInfoOnly(String tableName, AlterColumnEnum alterColumnEnum, List<TableColumn> modelColumns, List<SqlParam> targetDDLSqlParam, List<SqlParam> targetDMLSqlParam) {
		// Each column adds its ALTER statement to the caller's DDL list, and a dropped column also
		// adds the delete of its dw_rdbms_fields row to the caller's DML list. Nothing is
		// returned; only the two given lists change.
		modelColumns.forEach(modelColumn -> {
			List<SqlParam> alterTableSqlParam = ModelSqlGenerator.generateAlterColumnsSql(tableName, alterColumnEnum, modelColumn);
			targetDDLSqlParam.addAll(alterTableSqlParam);

			if(alterColumnEnum == AlterColumnEnum.DROP_COLUMN) {
				SqlParam deleteRdbmsFieldSql = generateDeleteRdbmsFieldSql(tableName, modelColumn.getColumnName());
				targetDMLSqlParam.add(deleteRdbmsFieldSql);
			}

			if(log.isDebugEnabled()) {
				String logMsg1 = ">>>>> gen Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}";
				log.debug(logMsg1, tableName, alterColumnEnum, modelColumn);
				String logMsg2 = ">>>>> gen Alter Columns SQL: {}";
				log.debug(logMsg2, alterTableSqlParam);
			}
		});
	}

	/**
	 * Gets the user row permission condition sql.
	 *
	 * @param userPermission the user permission
	 * @param select the select
	 * @return the user row permission condition sql
	 * @throws NoSuchFieldException the no such field exception
	 * @throws IllegalAccessException the illegal access exception
	 */
	public static String getUserRowPermissionConditionSql(DWUserPermission userPermission, PlainSelect select) throws NoSuchFieldException, IllegalAccessException {
		String sql = null;
		// rowPermission is a private field of DWUserPermission, so it is read through reflection.
		// getDeclaredField throws NoSuchFieldException if the field is not there.
		Field rowPermissionField = DWUserPermission.class.getDeclaredField("rowPermission");
		rowPermissionField.setAccessible(true);
		Object userRowPermission = rowPermissionField.get(userPermission);
		// A superadmin gets the empty string, meaning no extra filter condition.
		if (userPermission.isSuperadmin()) {
			// 超级用户不加权限控制
			log.debug("[report permission] superadmin");
			return "";
		}
		if (userRowPermission != null) {
			// A group is pruned and its field names are prefixed in place. The SQL itself is
			// rendered further down through getRowPermission().
			if (userRowPermission instanceof DWRowPermissionGroup) {
				dealDWRowPermissionGroup(userRowPermission, select);
			} else if (userRowPermission instanceof DWRowPermissionEmpty) {
				// An empty permission gives a condition that matches no row.
				sql = " 1 <> 1";
			} else {
				// The filter field is prefixed with the FROM item's alias when there is one,
				// otherwise with its text. For example, dept_id on "orders o" becomes o.dept_id,
				// and on plain orders it becomes orders.dept_id.
				DWRowPermissionBase dwRowPermissionSingleFieldValue = (DWRowPermissionBase) userRowPermission;
				dwRowPermissionSingleFieldValue.setFilterField(
						select.getFromItem().getAlias() == null
				                ? select.getFromItem().toString() + "." + dwRowPermissionSingleFieldValue.getFilterField()
				                : select.getFromItem().getAlias().toString() + "." + dwRowPermissionSingleFieldValue.getFilterField());
			}
			String logMessage = "[report permission] row permission sql: {} permission type is :{}";
			// This rendering is only used for the debug log.
			String sqlMssage = ((DWRowPermissionBase) userRowPermission).getSQLContainValues(new DWRowPermissionDefaultMatchOption(true));
			log.debug(logMessage, sqlMssage, rowPermissionField.get(userPermission));
		} else {
			log.debug("[report permission] has no row permission");
		}
		if (sql == null) {
			// The rendered condition is used when no earlier branch set one. An empty rendering
			// also becomes 1 <> 1, so a user left with no usable rule sees no rows.
			sql = userPermission.getRowPermission().getSQLContainValues(new DWRowPermissionDefaultMatchOption(true));
			if ("".equals(sql)) {
				sql =  " 1 <> 1";
			}
		}
		return sql;
	}

	/**
	 * Recursive processing DWRowPermissionGroup.
	 *
	 * @param rowPermission the row permission
	 * @param select the select
	 */
	private static void dealDWRowPermissionGroup(Object rowPermission, PlainSelect select) {
		DWRowPermissionGroup rowPermissionGroup = (DWRowPermissionGroup) rowPermission;
		List<DWRowPermissionElement> dwRowPermissions = rowPermissionGroup.getFilterValue();
		// An explicit iterator is used so that failing entries can be removed from the group's own
		// filter list while it is being walked. Nested groups recurse with the same select and so
		// the same alias.
		for (Iterator it = dwRowPermissions.iterator(); it.hasNext(); ) {
			Object filterVaule = it.next();
			if (filterVaule instanceof DWRowPermissionGroup) {
				dealDWRowPermissionGroup(filterVaule, select);
			} else {
				DWRowPermissionBase dwRowPermissionFilterValue = (DWRowPermissionBase)filterVaule;
				// Verification runs before the alias prefix is added, so the field name is checked
				// unprefixed against the metadata.
				if (!verifyRowPermission(dwRowPermissionFilterValue)) {
					it.remove();
				} else {
					dwRowPermissionFilterValue.setFilterField(select.getFromItem().getAlias() == null
					                                               ? select.getFromItem().toString() + "." + dwRowPermissionFilterValue.getFilterField()
					                                               : select.getFromItem().getAlias().toString() + "." + dwRowPermissionFilterValue.getFilterField());
				}
			}
		}
	}

	/**
	 * Verify row permission.
	 *
	 * @param rowPermission the row permission
	 * @return true, if successful
	 */
	private static boolean verifyRowPermission(DWRowPermissionBase rowPermission) {
		// Returns true only when the filter table's metadata loads and contains a field with
		// exactly the filter field's name. Metadata that cannot be found counts as not valid, and
		// the element is pruned.
		boolean flag = false;
		String filterTable = rowPermission.getFilterTable();
		String filterField = rowPermission.getFilterField();
		try {
			DWMetadata masterTableRdbmsMetadata = ModelDrivenMetadataUtil.loadRdbmsMetadata(filterTable);
			flag = masterTableRdbmsMetadata.getFields().stream().anyMatch(field -> ((DWRdbmsField)field).getName().equals(filterField));
		} catch (DWMetadataNotFoundException e) {
			return flag;
		}
		return flag;
	}

	/**
	 * 取得新增主鍵條件SQL，如果原先表單內是有一個AUTO_INCREMENT欄位，則去除前次主鍵並編排新的主鍵SQL；如果沒有AUTO_INCREMENT，則無需產生主鍵SQL.
	 *
	 * @param tableName the target table name
	 * @param autoIncrementOrDefaultValue auto increment defaultValue
	 * @param tableColumn the draft model target column
	 * @return primary key sql
	 */
	public static String getPrimaryKeyCondition(String tableName, String autoIncrementOrDefaultValue, TableColumn tableColumn) {
		// An empty string tells generateAlterColumnsSql to append no key clause.
		String primaryKeyCondition = StringUtils.EMPTY;

        String targetColumnName = tableColumn.getColumnName();
		List<String> draftPks = new ArrayList<>();
		draftPks.add(targetColumnName);

		if(autoIncrementOrDefaultValue.toUpperCase().contains("AUTO_INCREMENT")) {
			// Reads the remaining-indexes map of the published table cache. This method changes
			// that map, so later columns in the same run see the updated primary key.
			ModelTableSchemaCache target = ModelDrivenContext.getPublishedTableCache(tableName);
			Map<String, Object> remainIndexes = target.getPublishedRemainIndexes();
			if(remainIndexes.containsKey("PRIMARY KEY")) {
				TableIndex actualPKTableIndex = (TableIndex) remainIndexes.get("PRIMARY KEY");
				List<String> remainPks = actualPKTableIndex.getMember();
				//如果兩者PK內容一樣，則不異動
				if(remainPks.size() == 1 && remainPks.get(0).equals(targetColumnName)) {
					log.debug("{}[getPrimaryKeyCondition] no changed(remainPks({}), draftColumnName({}))", CLASS_LOG_TAG, remainPks, targetColumnName);
				} else if(!remainPks.equals(draftPks)) {
					// 1. 如果舊主鍵與此欄位不同，則去除前次主鍵並編排新的主鍵條件
					log.info("{}[getPrimaryKeyCondition] 1.remainPks({}) size>1,", CLASS_LOG_TAG, remainPks);
					// This is reached whenever the key is anything other than exactly this column,
					// e.g. [id, code] for column seq. Drop and add are emitted together, and the
					// cached member list is cleared and set to [seq].
					primaryKeyCondition = String.format(" DROP %s , ADD %s (`%s`) ", "PRIMARY KEY", "PRIMARY KEY", escapeIdentifier(targetColumnName));
					remainPks.clear();
					remainPks.add(targetColumnName);
					log.info("{}[getPrimaryKeyCondition] 2.primaryCondition({}), ", CLASS_LOG_TAG, primaryKeyCondition);
				}
			} else {
				//符合auto increment 且 原先沒有任何對應的PK，產生新增主鍵條件
				primaryKeyCondition = String.format(" ADD %s (`%s`)", "PRIMARY KEY", escapeIdentifier(targetColumnName));
				List<String> members = new ArrayList<>();
				members.add(targetColumnName);
				TableIndex tableIndex = new TableIndex();
				tableIndex.setMember(members);
				tableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
				remainIndexes.put("PRIMARY KEY", tableIndex);
				log.info("{}[getPrimaryKeyCondition] primaryCondition({}), new pk index({})", CLASS_LOG_TAG, primaryKeyCondition, tableIndex);
			}
		}

		log.info("{} add pkCondtion({}) on {}.{}", CLASS_LOG_TAG, primaryKeyCondition, tableName, tableColumn.getColumnName());
        return primaryKeyCondition;
	}

	/**
	 * Gets the ALTER table.
	 *
	 * @param draftModelTable the d custom d entity
	 * @param pulbishedModelTable the custom d entity
	 * @return the ALTER table
	 */
	public static TableSqlParamDTO getAlterTable(ModelTable draftModelTable, ModelTable pulbishedModelTable, ModelTable actualModelTable) {
		TableSqlParamDTO tableSqlParamDTO = new TableSqlParamDTO();

		List<SqlParam> alterDMLSqlParam = new LinkedList<>();
		List<SqlParam> alterDDLSqlParam = new LinkedList<>();
		List<String> ddlTablePartialSqlParams = new LinkedList<>();

		//Table修改 (table comment)
		if(!Objects.equals(draftModelTable.getComment(), actualModelTable.getComment())) {
			List<String> alterComment = ModelTablePartialSqlGenerator.getAlterTableInfoWhenExistedModel(draftModelTable);
			ddlTablePartialSqlParams.addAll(alterComment);

			SqlParam alterRdbmsSqlParam = ModelSqlGenerator.generateUpdateRdbmsTableSql(draftModelTable);
			alterDMLSqlParam.add(alterRdbmsSqlParam);
		}
		
		//表單內是否有新增index，並新增或修改
		Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = getAlterIndexesMapWithActualModelTable(draftModelTable, pulbishedModelTable, actualModelTable);
		
		//更新表格內容(欄位新增或修改), 將資訊寫到dw_rdbms_fields
		List<String> newPartialTableColumns = ModelTablePartialSqlGenerator.updateColumnsSqlParams(draftModelTable, alterDMLSqlParam);
		
		//尚未存在的部分SQL才加入
		newPartialTableColumns.stream().filter(newSql -> 
				ddlTablePartialSqlParams.stream().noneMatch(ddlSqlParam -> Objects.equals(ddlSqlParam, newSql))).forEach(ddlTablePartialSqlParams::add);

		if(MapUtils.isNotEmpty(alterIndexesMap)) {
			alterIndexesMap.forEach((alterIndexEnum, tableColumns) -> {
				if(CollectionUtils.isEmpty(tableColumns))
					return;
				// Index fragments are appended after the column fragments and are not
				// de-duplicated.
				List<String> dirtyIndexPartialSqls = ModelTablePartialSqlGenerator.getAlterIndexesInfo(pulbishedModelTable.getName(), alterIndexEnum, tableColumns);
				
				ddlTablePartialSqlParams.addAll(dirtyIndexPartialSqls);
			});
		}

		//取得實際 Alter 指令SQL之外，DDL New SQL 只需要此2個Table => dw_rdbms_tables(DML),  dw_rdbms_fields(DML),
		List<SqlParam> alterTableDDL = ModelTableSqlGenerator.getCombinedSqls(draftModelTable.getName(), ddlTablePartialSqlParams);
		alterDDLSqlParam.addAll(alterTableDDL);
		
		//欄位修改時，dw_rdbms_fields 也需修改
		List<SqlParam> insertOrUpdateRdbmsFieldsParam = ModelNewSqlGenerator.generateInsertOrUpdateRdbmsFieldSql(draftModelTable);
		alterDMLSqlParam.addAll(insertOrUpdateRdbmsFieldsParam);
		
		tableSqlParamDTO.setDdlSqlParams(alterDDLSqlParam);
		tableSqlParamDTO.setDmlSqlParams(alterDMLSqlParam);

		return tableSqlParamDTO;
	}

	public static List<SqlParam> getInsertOrUpdateServiceMapping(ModelDTO draftModel) {
		LinkedList<SqlParam> serviceMappingSqlParams = new LinkedList<>();
		SqlParam insertOrUpdateServiceMappingSqlParam = generateInsertOrUpdateServiceMapping(draftModel);
		// A null result is left out, so the list holds zero or one statement.
		if(insertOrUpdateServiceMappingSqlParam != null){
			serviceMappingSqlParams.add(insertOrUpdateServiceMappingSqlParam);
		}
		return serviceMappingSqlParams;
	}

	public static SqlParam generateInsertOrUpdateServiceMapping(ModelDTO model) {
		ModelSchemaDTO draftModelSchema = model.getSchema();
		SqlParam insertOrUpdateServiceMappingSqlParam;
		
		BMProperties bmProperties = BMProperties.getProperties();
		// BM generation applies only when BM is enabled and the role is bmd or mix; otherwise the
		// main table of the draft schema decides the mapping.
		if (bmProperties != null && bmProperties.isEnabled() && 
				(bmProperties.getRole() == BMRole.bmd || bmProperties.getRole() == BMRole.mix)) {
			// The model is stored on the context first. The following call takes no arguments, so
			// any model it uses must come from there.
			ModelDrivenContext.getContext().setPublishedModel(model);
			insertOrUpdateServiceMappingSqlParam = BMDataModelSqlGenerator.generateInsertServiceMappingSql();
		} else {
			ModelTable modelTable = ModelSchemaUtil.getCurrentLevelModelTable(draftModelSchema);
			insertOrUpdateServiceMappingSqlParam = ModelNewSqlGenerator.generateInsertServiceMappingSql(modelTable);
		}
		return insertOrUpdateServiceMappingSqlParam;
	}
	
	public static Map<String, Object> getExecutableSql(List<SqlParam> ddlSqlParams, List<SqlParam> dmlSqlParams){
		Map<String, Object> executeSql = new LinkedHashMap<>();
		// The LinkedHashMap keeps ddl before dml, the order in which they are put.
		List<String> ddlSqls = getExecutableSql(ddlSqlParams);
		executeSql.put("ddl", ddlSqls);
		
		List<String> dmlSqls = getExecutableSql(dmlSqlParams);
		executeSql.put("dml", dmlSqls);
		
		return executeSql;
	}
	
	public static List<String> getExecutableSql(List<SqlParam> sqlParams){
		List<String> sqls = new LinkedList<>();
		for(SqlParam sqlParam : sqlParams) {
			String sql = sqlParam.getSql();
			// A statement that fails to parse or bind is logged and kept with its placeholders.
			// finally adds in every case, so the output has the same size and order as the input.
			try {
				sql = getCombinedSql(sqlParam);
			}catch(Exception e) {
				String errorMessage = ExceptionUtils.getRootCauseMessage(e);
				log.error("{}[getExecutableSql] sql parser error:{}, sql({})", CLASS_LOG_TAG, errorMessage, sql);
			}finally {
				sqls.add(sql);
			}
		}
		return sqls;
	}
}
