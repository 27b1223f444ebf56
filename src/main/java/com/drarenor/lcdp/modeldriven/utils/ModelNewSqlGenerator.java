/*
 * Builds SqlParam statements that publish a model table: upserts into dw_rdbms_tables,
 * dw_rdbms_fields and dw_service_mapping, plus a MySQL CREATE TABLE IF NOT EXISTS.
 * getCreateChildTablesCommand combines these for each child table, putting the metadata writes
 * under "dml" and the table creation under "ddl". Every upsert uses ON DUPLICATE KEY UPDATE, so
 * each parameter array binds the insert values and then repeats them for the update clause. DDL
 * cannot bind names or comments, so the two private helpers escape those values before they are
 * placed in the SQL text.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelNewSqlGenerator {

	private ModelNewSqlGenerator() {
		throw new IllegalStateException("Utility class");
	}

	static private final Logger log = LoggerFactory.getLogger(ModelNewSqlGenerator.class);
	static private final String CLASS_LOG_TAG = "[" + ModelNewSqlGenerator.class.getSimpleName() + "]";

	public static SqlParam generateInsertRdbmsTableSql(ModelTable modelTable) {
		String tableInsertSqlTemplate = "insert into dw_rdbms_tables " //
				+ " (table_name, table_display_name, table_description, delete_constraint) " //
				+ "values" //
				+ "(?, ?, ?, 'N') " //
				+ "ON DUPLICATE KEY UPDATE table_name=?, table_display_name=?, table_description=?";

		String tableName = modelTable.getName();
		String tableDescription = modelTable.getComment();

		// The six values fill the three insert placeholders and then the three update placeholders
		// in order. The table comment is bound to both table_display_name and table_description.
		// delete_constraint is written as a literal 'N' on insert and is not touched on update.
		SqlParam returnValue = new SqlParam(tableInsertSqlTemplate, //
				new Object[] { //
						tableName, //
						tableDescription, //
						tableDescription, //

						tableName, //
						tableDescription, //
						tableDescription //
				});

		return returnValue;
	}

	public static List<SqlParam> generateInsertOrUpdateRdbmsFieldSql(ModelTable modelTable) {

		LinkedList<SqlParam> returnValue = new LinkedList<>();

		// On a new model publish, every existing field row of the table first has is_key and
		// is_auto_increment cleared. The per-column upserts that follow set 'Y' again only for
		// columns that still have those flags. The LinkedList keeps this reset first, so callers
		// must run the list in order.
		if (ModelDrivenContext.getContext().isNewModelPublish()) {
			Object[] sqlParamParamsForReset = { //
					modelTable.getName(), //
			};

			SqlParam sqlParamForResetPkAutoicmt = new SqlParam( //
					"update dw_rdbms_fields " //
							+ " set is_key = 'N', is_auto_increment = 'N' " //
							+ "where table_name = ?", //
					sqlParamParamsForReset);

			returnValue.add(sqlParamForResetPkAutoicmt);
		}

		for (TableColumn tableColumn : modelTable.getColumns()) {
			SqlParam sqlParam = generateInsertOrUpdateRdbmsFieldSql(modelTable.getName(), tableColumn);
			returnValue.add(sqlParam);
		}
		return returnValue;
	}

	public static Map<String, LinkedHashMap<String, List<SqlParam>>> getCreateChildTablesCommand(
			List<ModelTable> childrenTables) {

		// The outer map is keyed by child table name, and a repeated name overwrites the earlier
		// entry. Each inner LinkedHashMap gets "dml" before "ddl", so iterating it returns the
		// metadata writes before the CREATE TABLE.
		Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();

		for (ModelTable modelTable : childrenTables) {

			LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
			String childTableName = modelTable.getName();
			List<SqlParam> dmlSqlParams = new ArrayList<>();
			List<SqlParam> ddlSqlParams = new ArrayList<>();

			// 1. generate 通用meta資料 dml
			// * dw_rdbms_tables
			SqlParam insertRdbmsTableParam = generateInsertRdbmsTableSql(modelTable);
			dmlSqlParams.add(insertRdbmsTableParam);

			// * dw_rdbms_fields
			List<SqlParam> insertOrUpdateRdbmsFieldsParam = generateInsertOrUpdateRdbmsFieldSql(modelTable);
			dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);
			childDDMLValue.put("dml", dmlSqlParams);

			// log
			if (log.isDebugEnabled()) {
				log.debug("{} >>>>> modelTable({}) gen Insert Rdbms Table, SQL({})", CLASS_LOG_TAG, //
						childTableName, insertRdbmsTableParam);
				log.debug("{} >>>>> modelTable({}) gen Insert Rdbms Fields, size({})", CLASS_LOG_TAG, //
						childTableName, insertOrUpdateRdbmsFieldsParam.size());
			}

			// 2. generate create table ddl
			SqlParam createTableSqlParam = generateCreateTableSql(modelTable);
			log.debug("{} >>>>> modelTable({}) gen Create Table, SQL({})", CLASS_LOG_TAG, //
					childTableName, createTableSqlParam);
			ddlSqlParams.add(createTableSqlParam);
			childDDMLValue.put("ddl", ddlSqlParams);

			returnValue.put(childTableName, childDDMLValue);
		}

		return returnValue;
	}

	public static SqlParam generateCreateTableSql(ModelTable modelTable) {
		List<Object> params = new ArrayList<>();

		String tableName = modelTable.getName();
		String tableComment = modelTable.getComment();

		// Each column becomes its backticked name, type, nullability, uniqueness, auto-increment
		// or default clause, and a quoted COMMENT; columns are joined with commas.
		String columnsSql = modelTable.getColumns().stream()//
				.map(column -> String.format("`%s` %s %s %s %s %s '%s' ", //
						escapeIdentifier(column.getColumnName()), //
						ColumnCompareUtil.getTypeDDL(column), //
						ColumnCompareUtil.getNullableEnum(column.nullable()).getSqlChar(), //
						ColumnCompareUtil.columnUniqueValue(column.getUnique()), //
						ColumnCompareUtil.getSqlByAutoIncrementOrDefaultValue(column), //
						"COMMENT", escapeStringLiteral(column.getComment()))) //
				.collect(Collectors.joining(" , "));

		List<String> constraints = new ArrayList<>();
		// Only the first PRIMARY_KEY index produces the key clause. All indexes, including any
		// further primary key entries, are passed to generateIndexes.
		TableIndex draftPkTableColumn = modelTable.getIndexes().stream() //
				.filter(index -> index.getType() == IndexTypeEnum.PRIMARY_KEY) //
				.findFirst().orElse(null);
		if (draftPkTableColumn != null) {
			String pkConditionSql = IndexCompareUtil.generatePrimaryKeySql(draftPkTableColumn.getMember());
			if (StringUtils.isNotBlank(pkConditionSql)) {
				constraints.add(pkConditionSql);
			}
		}

		String indexSql = IndexCompareUtil.generateIndexes(modelTable.getIndexes());
		if (StringUtils.isNotBlank(indexSql)) {
			constraints.add(indexSql);
		}

		String constraintsSql = constraints.isEmpty() ? "" : ", " + String.join(", ", constraints);

		// Name and comment are inlined after escaping instead of being bound, so params stays
		// empty and the SqlParam carries an empty parameter array.
		String createTableSql = String.format(
				"CREATE TABLE IF NOT EXISTS `%s` ( %s %s ) COMMENT='%s' CHARACTER SET = '%s' COLLATE='%s' ENGINE=InnoDB", //
				escapeIdentifier(tableName), //
				columnsSql, //
				constraintsSql, //
				escapeStringLiteral(tableComment), //
				"utf8mb4", //
				"utf8mb4_bin");

		SqlParam sqlParam = new SqlParam();
		sqlParam.setSql(createTableSql);
		sqlParam.setParams(params.toArray());
		return sqlParam;
	}

	private static String escapeIdentifier(String name) {
		// Doubling a backtick keeps it literal inside a backticked MySQL identifier, so a`b
		// becomes a``b; null is returned unchanged.
		return name == null ? null : name.replace("`", "``");
	}

	private static String escapeStringLiteral(String value) {
		// Backslashes are doubled and then single quotes are doubled, so O'Brien becomes O''Brien
		// and a\b becomes a\\b inside a quoted literal. Null becomes an empty literal.
		return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 
	 * @param tableName   表名稱(en code)
	 */
	public static SqlParam generateInsertOrUpdateRdbmsFieldSql(String tableName, TableColumn tableColumn) {

		// size校正更新
		Object isPk = ColumnCompareUtil.booleanToYN(tableColumn.isPK());
		// A missing default is stored as the text "null", not as SQL NULL.
		Object defaultValue = tableColumn.getDefaultValue() != null ? tableColumn.getDefaultValue() : "null";
		Object size = ColumnCompareUtil.getUpdateSize(tableColumn.getSize(), tableColumn.getDataType().getDefaultSize());
		Object scale = ColumnCompareUtil.getUpdateSize(tableColumn.getScale(), tableColumn.getDataType().getDefaultScale());
		Object nullable = ColumnCompareUtil.booleanToYN(tableColumn.nullable());
		Object autoIncrement = ColumnCompareUtil.booleanToYN(tableColumn.getAutoIncrement());
		Object isLockVersion = ColumnCompareUtil.booleanToYN(tableColumn.isLockVersion());
		// Twelve values bind the insert placeholders, and the same twelve in the same order bind
		// the update clause, for 24 in all. The order must follow the column list, since the
		// comment goes to field_display_name; status_code is a literal 'N' in both clauses.
		Object[] sqlParamParams = { //
				tableName, //
				tableColumn.getSeq(), //
				tableColumn.getColumnName(), //
				isPk, //
				tableColumn.getDataType().getName(), //
				tableColumn.getComment(), //
				defaultValue, //
				nullable, //
				isLockVersion, //
				size, //
				scale, //
				autoIncrement, //

				tableName, //
				tableColumn.getSeq(), //
				tableColumn.getColumnName(), //
				isPk, //
				tableColumn.getDataType().getName(), //
				tableColumn.getComment(), //
				defaultValue, //
				nullable, //
				isLockVersion, //
				size, //
				scale, //
				autoIncrement, //
		};

		SqlParam sqlParam = new SqlParam("insert into dw_rdbms_fields " //
				+ " (table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment) " //
				+ " values (?, ?, ?, ?, ?, 'N', ?, ?, ?, ?, ?, ?, ?) " //
				+ " ON DUPLICATE KEY UPDATE table_name=?, seq=?, field_name=?, is_key=?, field_type=?, status_code='N', field_display_name=?, default_value=?, nullable=?, is_version=?, size=?, scale=?, is_auto_increment=? ", //
				sqlParamParams);
		return sqlParam;
	}

	public static SqlParam generateInsertServiceMappingSql(ModelTable modelTable) {
		// The prefix comes from the context's extra map and must be a String there, or the cast
		// throws ClassCastException.
		String modelDrivenProdPrefix = (String) ModelDrivenContext.getContext().getExtraMap().getOrDefault("modelDrivenProdPrefix", "");
		String tableName = modelTable.getName();
		String prefixEaiId = EaiServiceNameUtil.getEaiPrefixName(modelDrivenProdPrefix, tableName);

		String insertServiceMappingSql = "insert into dw_service_mapping" //
				+ "(table_name, expose_eai_id)" //
				+ " values" //
				+ "(?, ?)" //
				+ " ON DUPLICATE KEY UPDATE table_name=? " //
				+ ",expose_eai_id=? ";

		// Four values: the table name and EAI id for the insert, then the same two for the update.
		SqlParam returnValue = new SqlParam(//
				insertServiceMappingSql, //
				new Object[] { //
						tableName, //
						prefixEaiId, //

						tableName, //
						prefixEaiId, //
				});

		return returnValue;
	}
}
