/*
 * Builds fragments of MySQL ALTER TABLE clauses for table options, columns and indexes, and
 * returns them as lists of strings. Column changes go from updateColumnsSqlParams through
 * updateAlterColumnsInfoOnly to generateAlterColumnsSql, and duplicate fragments are dropped at
 * the first two levels. Dropped columns also add DML SqlParams to a list the caller passes in.
 * Index changes go from getAlterIndexesInfo to generateAlterIndexSql. The column and index
 * generators also update the published-table cache in ModelDrivenContext, so each call changes
 * what later calls for the same table see in that cache.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModelTablePartialSqlGenerator {

	/**
	 * The constructor always throws, so the class is used only through its static methods.
	 */
	private ModelTablePartialSqlGenerator() { throw new IllegalStateException("Utility class"); }

	private static final Logger log = LoggerFactory.getLogger(ModelTablePartialSqlGenerator.class);
	/**
	 * Prefix for log lines, giving "[ModelTablePartialSqlGenerator]".
	 */
	private static final String CLASS_LOG_TAG  = "[" + ModelTablePartialSqlGenerator.class.getSimpleName() + "]";
/*============================================以下为 Table 操作部分==========================================*/
	/**
	 * 用于更新 Table 信息，非修改 schema ，仅修改说明及库级参数。
	 * @param tableComment
	 * @return
	 */
	public static List<String> getAlterTableOptionsWhenNewPublish(String tableComment) {

		// The comment is escaped before it is quoted: "it's" becomes COMMENT='it''s', and a null
		// comment becomes COMMENT=''.
		String alterTableOptComment = String.format("COMMENT='%s' ", escapeSqlLiteral(tableComment));
		// The charset and collation are fixed here and do not come from the model. In MySQL,
		// CONVERT TO converts the table's existing character columns as well as changing the
		// default.
		String alterTableOptCharsetCollation = String.format("CONVERT TO CHARACTER SET '%s' COLLATE '%s'",
				"utf8mb4", "utf8mb4_bin");
		if (log.isDebugEnabled()){
			log.debug("{}[getAlterTableOptionsWhenNewPublish] >>>>> gen Table partial sql: {}",CLASS_LOG_TAG, alterTableOptComment);
			log.debug("{}[getAlterTableOptionsWhenNewPublish] >>>>> gen Table partial sql: {}", CLASS_LOG_TAG,alterTableOptCharsetCollation);
		}
		// The comment fragment is always first and the charset fragment always second.
		LinkedList<String> returnValue = new LinkedList<>();
		returnValue.add(alterTableOptComment);
		returnValue.add(alterTableOptCharsetCollation);

		return returnValue;
	}

	/**
	 * 不同于 new publish 的更新字段属性, 这边会进行 table column ddl 更新, DML 更新
	 * @param draftModelTable
	 * @param dmlSqlParams
	 * @return
	 */
	public static List<String> updateColumnsSqlParams(ModelTable draftModelTable, List<SqlParam> dmlSqlParams) {

		LinkedList<String> ddlTablePartialSqlParams = new LinkedList<>();

		String tableName = draftModelTable.getName();
		// The draft columns arrive grouped by change kind. Fragments are collected in the order
		// the map iterates over these kinds.
		Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap = ModelSchemaUtil.getAlterColumnsMap(draftModelTable);
		if (MapUtils.isNotEmpty(alterColumnsMap)){
			alterColumnsMap.forEach((alterColumnEnum, tableColumns) -> {

				if (!CollectionUtils.isEmpty(tableColumns)){
					List<String> newColumnPartialSqls = updateAlterColumnsInfoOnly(tableName, alterColumnEnum, tableColumns, dmlSqlParams);
					// Skips any fragment already collected under an earlier change kind; the first
					// copy keeps its place. The DML list is not deduplicated.
					newColumnPartialSqls.stream()
							.filter(newSql -> ddlTablePartialSqlParams.stream().noneMatch(ddlSqlParam -> Objects.equals(ddlSqlParam, newSql)))
							.forEach(ddlTablePartialSqlParams::add);
				}

			});
		}

		// The list is empty when there are no changes or every group is empty.
		return ddlTablePartialSqlParams;
	}


	/**
	 * 生成字段变更的 DDL 片段(去重), DROP 时另追加删除字段记录的 DML。
	 * @param tableName
	 * @param alterColumnEnum
	 * @param modelColumns
	 */
	public static List<String> updateAlterColumnsInfoOnly(String tableName, AlterColumnEnum alterColumnEnum, List<TableColumn> modelColumns, List<SqlParam> targetDMLSqlParam) {

		LinkedList<String> columnPartialDDLSqlParam = new LinkedList<>();
		// Each column's fragments are produced separately, then merged into this call's list.
		modelColumns.forEach(modelColumn -> {
			List<String> alterTableSqlParam = generateAlterColumnsSql(tableName, alterColumnEnum, modelColumn);

			// Removes duplicates only within this call. For example, two ADD columns that produce
			// the same key fragment add it only once.
			alterTableSqlParam.stream()
					.filter(newSql -> columnPartialDDLSqlParam.stream().noneMatch(ddlSqlParam -> Objects.equals(ddlSqlParam, newSql)))
					.forEach(columnPartialDDLSqlParam::add);

			// A dropped column also appends a delete SqlParam to the caller's list, so that list
			// must be mutable. Dropping the same column twice appends the delete twice.
			if (alterColumnEnum == AlterColumnEnum.DROP_COLUMN){
				SqlParam deleteRdbmsFieldSql = ModelSqlGenerator.generateDeleteRdbmsFieldSql(tableName, modelColumn.getColumnName());
				targetDMLSqlParam.add(deleteRdbmsFieldSql);
			}
			if (log.isDebugEnabled()){
				log.debug(">>>>> gen Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}", tableName, alterColumnEnum, modelColumn);
				log.debug(">>>>> gen Alter Columns SQL: {}" , alterTableSqlParam);

			}
		});

		return columnPartialDDLSqlParam;
	}

	/**
	 * 生成单个字段的 ALTER 片段, 并同步 publishedTableCache 的自增字段。
	 * @param tableName
	 * @param alterColumnEnum
	 * @param draftTableColumn
	 * @return
	 */
	public static List<String> generateAlterColumnsSql(String tableName, AlterColumnEnum alterColumnEnum, TableColumn draftTableColumn) {

		LinkedList<String> sqlPartials = new LinkedList<>();

		// Computed once and used by both ADD and MODIFY. Its text decides whether the column is
		// treated as auto-increment.
		String autoIncrementOrDefaultValue = ColumnCompareUtil
				.getSqlByAutoIncrementOrDefaultValue(draftTableColumn, false);

		// Stays empty unless the column is auto-increment, so the extra key fragment appears only
		// in that case.
		String pkConditionSql = "";

		switch(alterColumnEnum) {
			case ADD_COLUMN:
				// The fragment has the form "<op> `name` <type> <nullability> <unique>
				// <autoinc/default> COMMENT '<comment>'". Empty parts only leave extra spaces.
				String addColumnSql = String.format(" %s `%s` %s %s %s %s %s '%s' ", alterColumnEnum.getSqlChar(), draftTableColumn.getColumnName(),
						ColumnCompareUtil.getTypeDDL(draftTableColumn), ColumnCompareUtil.getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
						ColumnCompareUtil.columnUniqueValue(draftTableColumn.getUnique()), autoIncrementOrDefaultValue, "COMMENT", escapeSqlLiteral(draftTableColumn.getComment()));
				// 这边更新 publishedTableCache 的 AutoIncrementColumn
				if (autoIncrementOrDefaultValue.toUpperCase().contains("AUTO_INCREMENT")){
					// The match ignores case. The key condition is built from the same clause that
					// marked the column as auto-increment.
					pkConditionSql = ModelSqlGenerator.getPrimaryKeyCondition(tableName, autoIncrementOrDefaultValue, draftTableColumn);
					Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();
					ModelTableSchemaCache publishedTableSchemaCache = publishedTableCache.get(tableName);
					// Records this column as the table's auto-increment column in the cache, so
					// later calls see it as such.
					publishedTableSchemaCache.setAutoIncrementColumn(draftTableColumn);
					log.debug("{} generateAlterColumnsSql: add publishedTableSchemaCache.setAutoIncrementColumn({}), sql({})", CLASS_LOG_TAG,draftTableColumn.getColumnName(), addColumnSql);
				}
				// The column fragment always comes before its key fragment in the result.
				sqlPartials.add(addColumnSql);

				if (StringUtils.isNotBlank(pkConditionSql)){
					sqlPartials.add(pkConditionSql);
				}

				break;
			case MODIFY_COLUMN:
				// Unlike ADD, the modify fragment has no unique clause.
				String modifyColumnSql = genColumnModifySql(tableName, alterColumnEnum, draftTableColumn, autoIncrementOrDefaultValue);
				if (autoIncrementOrDefaultValue.toUpperCase().contains("AUTO_INCREMENT")){
					pkConditionSql = ModelSqlGenerator.getPrimaryKeyCondition(tableName, autoIncrementOrDefaultValue, draftTableColumn);
					Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();
					ModelTableSchemaCache publishedTableSchemaCache = publishedTableCache.get(tableName);
					publishedTableSchemaCache.setAutoIncrementColumn(draftTableColumn);
					log.debug("{} generateAlterColumnsSql: modify publishedTableSchemaCache.setAutoIncrementColumn({}), sql({})", CLASS_LOG_TAG,draftTableColumn.getColumnName(), modifyColumnSql);
				}
				sqlPartials.add(modifyColumnSql);

				if (StringUtils.isNotBlank(pkConditionSql)){
					sqlPartials.add(pkConditionSql);
				}
				break;
			case DROP_COLUMN:
				String dropColumnSql = String.format(" %s `%s` ", alterColumnEnum.getSqlChar(), draftTableColumn.getColumnName());

				Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();
				ModelTableSchemaCache publishedTableSchemaCache = publishedTableCache.get(tableName);
				// 这边更新 publishedTableCache 的 AutoIncrementColumn
				TableColumn remainAutoIncrementColumn = publishedTableSchemaCache.getAutoIncrementColumn();
				// Clears the cached auto-increment column only when the dropped column has the
				// same name; StringUtils.equals handles nulls.
				if (remainAutoIncrementColumn != null && StringUtils.equals(remainAutoIncrementColumn.getColumnName(), draftTableColumn.getColumnName())){
					publishedTableSchemaCache.setAutoIncrementColumn(null);

					log.debug("{} generateAlterColumnsSql: clean ModelContext Cache, setAutoIncrementColumn null, remain name({}), published name({}), sql({})",
							CLASS_LOG_TAG, remainAutoIncrementColumn.getColumnName(), draftTableColumn.getColumnName(), dropColumnSql);
				}

				sqlPartials.add(dropColumnSql);

				break;
			default:
				// Any other AlterColumnEnum value fails with an exception, and no fragment is
				// returned.
				throw new DWRuntimeException("不支持该操作");
		}

		return sqlPartials;
	}

	/**
	 * 用于更新 Table 信息，非修改 schema ，仅修改说明。
	 * @param modelTable
	 * @return
	 */
	public static List<String> getAlterTableInfoWhenExistedModel(ModelTable modelTable) {

		// table schema
		String alterTableOptComment = String.format("%s '%s' ", "COMMENT", escapeSqlLiteral(modelTable.getComment()));
		// Changes only the comment. Unlike the new-publish variant, it has no '=' and no charset
		// conversion.
		if (log.isDebugEnabled()){
			log.debug("{}[getAlterTableInfoWhenExistedModel] gen Table partial sql: {}",CLASS_LOG_TAG, alterTableOptComment);
		}

		List<String> returnValue = new ArrayList<>();
		returnValue.add(alterTableOptComment);

		return returnValue;
	}	

/*============================================以下为 Index 操作部分==========================================*/

	/**
	 * 构建索引变更的 SQL 片段
	 * @param alterIndexEnum
	 * @param tableIndexes
	 * @param tableName
	 * @return
	 */
	public static List<String> getAlterIndexesInfo(String tableName,
										AlterIndexEnum alterIndexEnum,
										List<TableIndex> tableIndexes) {
		List<String> returnValue = new ArrayList<>();

		// Fragments are appended in input order. Unlike the column path, duplicates are kept.
		tableIndexes.forEach(tableIndex -> {
			List<String> alterTableSqlParams = generateAlterIndexSql(tableName, alterIndexEnum, tableIndex);
			returnValue.addAll(alterTableSqlParams);
			if (log.isDebugEnabled()) {
				log.debug(">>>>> gen Alter indexes Params: tableName = {}, alterIndexEnum = {}, tableIndex = {}", tableName, alterIndexEnum,
						tableIndex);
				log.debug(">>>>> gen Alter indexes SQL: {}", alterTableSqlParams);
			}
		});

		return returnValue;
	}

	/**
	 * 生成单个索引的 ALTER 片段, 并同步 publishedRemainIndexes
	 * @param tableName
	 * @param alterIndexEnum
	 * @param tableIndex
	 * @return
	 */
	public static List<String> generateAlterIndexSql(String tableName, AlterIndexEnum alterIndexEnum, TableIndex tableIndex) {

		LinkedList<String> indexPartialSqls = new LinkedList<>();

		// The index name is the key in the cache's remaining-index map.
		String targetIndexId = tableIndex.getName();
		// This converted DTO is the value stored for the key.
		ModelIndexDTO targetModelIndex = ModelSchemaUtil.convertTableIndexToModelIndex(tableIndex);


		Map<String, ModelTableSchemaCache> publishedTableCache = ModelDrivenContext.getContext().getPublishedTableCache();
		ModelTableSchemaCache modelTableSchemaCache = publishedTableCache.getOrDefault(tableName, new ModelTableSchemaCache());

		// For a table already in the cache, the put and remove calls below change this map in
		// place, and later calls for the same table see it.
		Map<String, Object> publishedRemainIndexes = modelTableSchemaCache.getPublishedRemainIndexes();
		switch(alterIndexEnum) {
			case ADD:
				String indexAddSpecification = IndexCompareUtil.generateIndexes(tableIndex);
				// Produces the clause "<op> <index definition>" built by IndexCompareUtil.
				String indexAddSql = String.format(" %s %s", alterIndexEnum.getSqlChar(), indexAddSpecification);
				indexPartialSqls.add(indexAddSql);
				publishedRemainIndexes.put(targetIndexId, targetModelIndex);
				log.info("publishedRemainIndexes add {}({})",targetIndexId, targetModelIndex);

				break;
			case MODIFY:
				String alterSpecification = IndexCompareUtil.generateIndexes(tableIndex);
				// PRIMARY KEY 不做修改
				if (targetIndexId.equals("PRIMARY KEY")){
					break;
				}
				// An index already in the cache is replaced by DROP INDEX and then ADD under the
				// same name. The drop must come first so the name is free for the add.
				if (publishedRemainIndexes.containsKey(targetIndexId)){
					// 若为 modify, 则删除原索引再建立
					String indexDropByModifySql = String.format(" DROP INDEX `%s`", targetIndexId);
					String indexAddByModifySql = String.format(" ADD %s", alterSpecification);
					indexPartialSqls.add(indexDropByModifySql);
					indexPartialSqls.add(indexAddByModifySql);
					publishedRemainIndexes.put(targetIndexId, targetModelIndex);
					log.info("publishedRemainIndexes modify {}, sql({})", targetIndexId, indexPartialSqls);
				}else {
					// An index not in the cache is handled as a plain ADD and is then recorded in
					// the cache.
					String indexAddByModifySql = String.format(" ADD %s", alterSpecification);
					indexPartialSqls.add(indexAddByModifySql);
					publishedRemainIndexes.put(targetIndexId, targetModelIndex);
					log.info("publishedRemainIndexes add {} when modify", targetIndexId);
				}

				break;
			case DROP:
				// PRIMARY KEY 不做删除
				if (publishedRemainIndexes.containsKey(targetIndexId) && !targetIndexId.equals("PRIMARY KEY")){
					String dropColumnSql = String.format(" DROP INDEX `%s`", targetIndexId);
					indexPartialSqls.add(dropColumnSql);
					publishedRemainIndexes.remove(targetIndexId);
					log.info("publishedRemainIndexes: remove {}",targetIndexId );
				}else {
					log.warn("publishedRemainIndexes: ignored to drop {}",targetIndexId);
				}
				break;
			default:
				throw new DWRuntimeException("不支持该操作");
		}

		return indexPartialSqls;
	}

	/**
	 * Takes the auto-increment or default clause from the caller, which already computed it.
	 * tableName is only used for logging.
	 */
	public static String genColumnModifySql(String tableName, AlterColumnEnum alterColumnEnum, TableColumn draftTableColumn, String autoIncrementOrDefaultValue) {
		log.debug("{}[genColumnModifySql] process table({})",CLASS_LOG_TAG, tableName);

		return String.format(" %s `%s` %s %s %s %s '%s' ", alterColumnEnum.getSqlChar(),
				draftTableColumn.getColumnName(), ColumnCompareUtil.getTypeDDL(draftTableColumn), ColumnCompareUtil.getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
				autoIncrementOrDefaultValue, "COMMENT", escapeSqlLiteral(draftTableColumn.getComment()));
	}

	/**
	 * A null value becomes an empty string, so the SQL gets an empty quoted literal.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return "";
		}
		// Backslashes are doubled and single quotes are doubled. For example, O'Brien becomes
		// O''Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
