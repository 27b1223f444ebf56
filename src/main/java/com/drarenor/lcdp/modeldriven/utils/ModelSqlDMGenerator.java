/*
 * Turns model tables, columns and indexes into SQL and returns each statement as a SqlParam, which
 * pairs SQL text with positional parameters. DDL puts names and escaped literals straight into the
 * text and binds no values. Metadata DML upserts or deletes rows in dw_rdbms_tables,
 * dw_rdbms_fields, dw_service_mapping, dw_lcdp_model and dw_lcdp_model_info through bound
 * parameters. Several index and primary-key helpers read and change the published remaining-index
 * cache in ModelDrivenContext, so the order of add, modify and drop calls decides the output.
 * getCombinedSql writes bound values into the text so getModelSql can return a literal script, and
 * a row-permission helper qualifies filter fields with the query's FROM item.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.ddl.enums.DataTypeEnum;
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
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.constants.ModelSqlDMConstants;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.ColumnNullableEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.ModelTableSchemaCache;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.model.TableSqlParamDTO;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;
import com.drarenor.utils.DWTenantUtils;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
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
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class keeps no instance state: every method is static and works from its arguments,
 * ModelDrivenContext and the DWServiceContext profile. Its one shared mutable field is the date
 * format used to write Date values into SQL text. toBindedSqlValue locks that format because
 * SimpleDateFormat is not thread-safe.
 */
@SuppressWarnings("unchecked")
public final class ModelSqlDMGenerator {

    private final static Logger log = LoggerFactory.getLogger(ModelSqlDMGenerator.class);

    /**
     * Log prefix "[ModelSqlDMGenerator]", built from the simple class name so that it stays in
     * step with the class name.
     */
    private static final String _CLASSTAG = "[" + ModelSqlDMGenerator.class.getSimpleName() + "]";

    /**
     * for log.info & bindedSql
     */
    private final static SimpleDateFormat bindedSqlDateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 生成创建表的SQL
     *
     * @param modelTable
     * @return
     */
    public static List<SqlParam> generateCreateTableSql(ModelTable modelTable) {
        // Builds the ordered statement list for a new table: the CREATE TABLE, the table comment,
        // one comment per column, then one CREATE statement per non-constraint index. The create
        // must come first because every later statement refers to the table. None of the
        // statements bind values, so each gets a fresh empty array from params.toArray().
        List<Object> params = new ArrayList<>();
        // Table-level statements and index statements are collected in separate lists and joined
        // at the end, so every index statement follows the table and all of its comments.
        LinkedList<SqlParam> tableSqlParams = new LinkedList<>();
        LinkedList<SqlParam> indexSqlParams = new LinkedList<>();

        String tableName = modelTable.getName();
        String tableComment = modelTable.getComment();
        // Each column becomes "<enclosed name> <type DDL> <nullability keyword> <IDENTITY or
        // DEFAULT clause>". getTypeDDL already ends with a space and the last part may be empty,
        // so extra spaces in the result are expected. Columns are joined with ", " in model order.
        String tableStructClause = "";

        // 定义列结构从句
        String columnDefineClause = modelTable.getColumns().stream()
                .map(column -> String.format("%s %s %s %s",
                        ModelDataUtil.getNameWithEncloseSchema(column.getColumnName()),
                        getTypeDDL(column),
                        getNullableEnum(column.nullable()).getSqlChar(),
                        getSqlByAutoIncrementOrDefaultValue(column)
                        ))
                .collect(Collectors.joining(", "));

        // 添加索引语句从句
        List<String> constraints = new ArrayList<>();
        // ModelIndexDMUtil.isConstraint splits the indexes into two groups. Constraint indexes are
        // written inline in the CREATE TABLE body. getTableIndexesSqlParams applies the opposite
        // filter and emits the rest as separate statements, so each index is emitted exactly once.
        List<TableIndex> constraintIndexes = modelTable.getIndexes().stream()
                .filter(index -> ModelIndexDMUtil.isConstraint(index))
                .collect(Collectors.toList());

        // With no constraint indexes the body is only the column list; joining an empty constraint
        // string would leave a trailing comma inside the parentheses.
        if (CollectionUtils.isNotEmpty(constraintIndexes)) {
            // 生成约束字段的SQL
            List<String> constraintSpecifySqls = constraintIndexes.stream()
                    .map(constraintIndex -> String.format(ModelSqlDMConstants.COLUMN_CONSTRAINT,
                            constraintIndex.getName(), generateConstraintSpecSql(constraintIndex)))
                    .collect(Collectors.toList());
            constraints.addAll(constraintSpecifySqls);

            // 组合创建表字段结构指示从句和约束字段从句
            String tableConstraint = String.join(", ", constraints);
            // Columns and constraints are joined by a bare comma. For example, column clause "A,
            // B" and constraints "C1, C2" give "A, B,C1, C2".
            tableStructClause = String.join(",", columnDefineClause, tableConstraint);
        } else {
            tableStructClause = columnDefineClause;
        }

        // 完整的创建表operator
        String createTableSql =
                String.format("CREATE TABLE IF NOT EXISTS %s (%s) ",
                        ModelDataUtil.getNameWithEncloseSchema(tableName),
                        tableStructClause);

        SqlParam createSqlParam = new SqlParam();
        createSqlParam.setSql(createTableSql);
        createSqlParam.setParams(params.toArray());
        tableSqlParams.add(createSqlParam);

        // 新增表注释
        String commentTableSql =
                String.format(
                        ModelSqlDMConstants.MD_TABLE_COMMENT_TABLE,
                        tableName,
                        escapeSqlLiteral(tableComment));
        // The table comment statement fills MD_TABLE_COMMENT_TABLE with the table name as given
        // and the escaped comment; a null comment becomes an empty literal through
        // escapeSqlLiteral.
        SqlParam commentTableSqlParam = new SqlParam();
        commentTableSqlParam.setSql(commentTableSql);
        commentTableSqlParam.setParams(params.toArray());
        tableSqlParams.add(commentTableSqlParam);

        // 新增列注释
        LinkedList<SqlParam> columnCommentSqlParams = new LinkedList<>();
        // One comment statement per column, in column order, using the same template and escaping
        // as genCommentOnColumn.
        modelTable.getColumns().stream().forEach(column ->  {
            String commentColumnSql = String.format(
                            ModelSqlDMConstants.MD_TABLE_COMMENT_COLUMN,
                            tableName, column.getColumnName(), escapeSqlLiteral(column.getComment()));
            SqlParam commentColumnSqlParam = new SqlParam();
            commentColumnSqlParam.setSql(commentColumnSql);
            commentColumnSqlParam.setParams(params.toArray());
            columnCommentSqlParams.add(commentColumnSqlParam);
        });
        tableSqlParams.addAll(columnCommentSqlParams);

        // 添加普通索引
        List<SqlParam> tableIndexSqlParams = getTableIndexesSqlParams(modelTable.getIndexes(), tableName);
        indexSqlParams.addAll(tableIndexSqlParams);

        tableSqlParams.addAll(indexSqlParams);

        return tableSqlParams;
    }

    /**
     * 生成修改表的SQL
     * @param tableName
     * @param tableComment
     */
    public static SqlParam generateAlterTableSql(String tableName, String tableComment) {
        // Rewrites only the table comment. The table name goes in as given while the comment is
        // escaped, so it's becomes it''s inside the literal.
        String modifyTableCommentSql =
                String.format(
                        ModelSqlDMConstants.MD_TABLE_COMMENT_TABLE,
                        tableName,
                        escapeSqlLiteral(tableComment));
        return new SqlParam(modifyTableCommentSql, new Object[] {});
    }

    /**
     * 生成修改表的排序集合的SQL
     * @param tableName
     * @param collation
     */
    public static SqlParam generateAlterTableCollationSql(String tableName, String collation) {
        // Quotes the table with backticks directly instead of using getNameWithEncloseSchema, and
        // escapes the collation name as a string literal.
        String modifyTableCommentSql =
                String.format("ALTER TABLE `%s` COLLATE '%s' ", tableName, escapeSqlLiteral(collation));

        return new SqlParam(modifyTableCommentSql, new Object[] {});
    }

    /**
     * 生成修改表方式
     * @param tableName
     * @param alterIndexEnum
     * @param tableIndex
     */
    public static LinkedList<SqlParam> generateAlterIndexSql(
            String tableName, AlterIndexEnum alterIndexEnum, TableIndex tableIndex) {
        // Returns the DDL for one index change and keeps the published remaining-index cache in
        // step: ADD and MODIFY record the index under its name, and DROP removes it. Later DROP
        // requests, genAlterTableUniqueIndex and the primary-key helpers consult that cache, so it
        // reflects the requests in the order they were made.
        LinkedList<SqlParam> sqlParams = new LinkedList<>();
        String targetIndexId = tableIndex.getName();

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, ModelTableSchemaCache> publishedTableCache =
                modelDrivenContext.getPublishedTableCache();
        // getOrDefault does not insert the fresh cache into the map. For a table without an entry,
        // the cache updates below therefore touch only that temporary object.
        ModelTableSchemaCache modelTableSchemaCache =
                publishedTableCache.getOrDefault(tableName, new ModelTableSchemaCache());
        Map<String, Object> publishedRemainIndexes = modelTableSchemaCache.getPublishedRemainIndexes();

        // 找到对应的indexId
        boolean isExistedIndex = publishedRemainIndexes.containsKey(targetIndexId);
        IndexTypeEnum indexTypeEnum = tableIndex.getType();

        // Only ADD, MODIFY and DROP are handled; any other AlterIndexEnum value reaches the
        // default branch and throws DWRuntimeException.
        switch (alterIndexEnum) {
            case ADD:
                String indexAddSql = "";
                String indexAddSpecifySql = generateIndexes(tableIndex);
                switch (indexTypeEnum) {
                    case UNIQUE_INDEX:
                    case INDEX:
                        // DM_INDEX_CREATE_OR_UPDATE takes, in order, the type's command keyword,
                        // the index name, the table name and the enclosed member list from
                        // generateIndexes.
                        indexAddSql =
                                String.format(
                                        ModelSqlDMConstants.DM_INDEX_CREATE_OR_UPDATE,
                                        tableIndex.getType().getIndexCommandChar(),
                                        tableIndex.getName(),
                                        tableName,
                                        indexAddSpecifySql);
                        break;
                    case CONSTRAINT_UNIQUE:
                        // Unique constraints are added with CONSTRAINT_ADD, filled with the table,
                        // the index name and a spec such as "<command keyword> (<a>,<b>)" from
                        // generateConstraintSpecSql.
                        String constraintSpecSql = generateConstraintSpecSql(tableIndex);
                        indexAddSql =
                                String.format(
                                        ModelSqlDMConstants.CONSTRAINT_ADD,
                                        tableName,
                                        targetIndexId,
                                        constraintSpecSql);
                        break;
                }
                // ADD produces SQL only for UNIQUE_INDEX, INDEX and CONSTRAINT_UNIQUE. Any other
                // type leaves indexAddSql blank, so nothing is added to the result and the cache
                // is left as it was.
                if (StringUtils.isNotBlank(indexAddSql)) {
                    sqlParams.add(new SqlParam(indexAddSql, new Object[] {}));

                    // update cache
                    publishedRemainIndexes.put(targetIndexId, tableIndex);
                    log.info("publishedRemainIndexes add {}({})", targetIndexId, tableIndex);
                }
                break;
            case MODIFY:
                // MODIFY reuses the create template for plain and unique indexes. Primary keys and
                // unique constraints leave the result empty and the cache unchanged.
                String alterSpecification = generateIndexes(tableIndex);
                String indeReplaceByModifySql = "";
                // primary key and unique constraint are not modified here
                if (IndexTypeEnum.PRIMARY_KEY == indexTypeEnum
                        || IndexTypeEnum.CONSTRAINT_UNIQUE == indexTypeEnum) {
                    log.info("publishedRemainIndexes ignored {} when modify", targetIndexId);
                    break;
                }
                // update index
                switch (indexTypeEnum) {
                    case UNIQUE_INDEX:
                    case INDEX:
                        indeReplaceByModifySql =
                                String.format(
                                        ModelSqlDMConstants.DM_INDEX_CREATE_OR_UPDATE,
                                        tableIndex.getType().getIndexCommandChar(),
                                        tableIndex.getName(),
                                        tableName,
                                        alterSpecification);
                        log.info("publishedRemainIndexes modify {} ({})", targetIndexId, tableIndex);
                        break;
                }
                sqlParams.add(new SqlParam(indeReplaceByModifySql, new Object[] {}));
                if (StringUtils.isNotBlank(indeReplaceByModifySql)) {
                    //  add if not exited when modify
                    publishedRemainIndexes.put(targetIndexId, tableIndex);
                    log.info("publishedRemainIndexes add {} when modify", targetIndexId);
                }
                break;
            case DROP:
                // DROP acts only on names the cache still holds, and never on the "PRIMARY KEY"
                // entry. An index that was already dropped in this run, or was never published, is
                // skipped with a warning and an empty result.
                if (!publishedRemainIndexes.containsKey(targetIndexId)
                        || targetIndexId.equals("PRIMARY KEY")) {
                    log.warn(
                            "publishedRemainIndexes: ignored to drop {}", targetIndexId);
                    break;
                }

                // update indexes with delete column
                String dropColumnSql = "";
                // Plain and unique indexes are dropped with TABLE_OBJECT_DROP_INDEX, which
                // receives only the index name. Unique constraints use CONSTRAINT_DROP with both
                // the table and the name.
                switch (indexTypeEnum) {
                    case UNIQUE_INDEX:
                    case INDEX:
                        dropColumnSql = String.format(
                                        ModelSqlDMConstants.TABLE_OBJECT_DROP_INDEX,
                                        targetIndexId);
                        break;
                    case CONSTRAINT_UNIQUE:
                        dropColumnSql = String.format(
                                        ModelSqlDMConstants.CONSTRAINT_DROP,
                                        tableName,
                                        targetIndexId);
                        break;
                }
                log.info("flag2");
                sqlParams.add(new SqlParam(dropColumnSql, null));
                // The cache entry is removed only when a drop statement was produced, so an index
                // whose type has no drop form stays recorded.
                if (StringUtils.isNotBlank(dropColumnSql)) {
                    publishedRemainIndexes.remove(targetIndexId);
                    log.info(
                            "publishedRemainIndexes: removed {}", targetIndexId);
                } else {
                    log.info(
                            "publishedRemainIndexes: ignore to remove {}", targetIndexId);
                }
                break;
            default:
                throw new DWRuntimeException("不支持该操作");
        }
        return sqlParams;
    }

    /**
     * 生成修改过的列Sql
     * @param alterColumnEnum
     * @param draftTableColumn
     * @return
     */
    public static LinkedList<SqlParam> generateAlterColumnsSql(
            String tableName, AlterColumnEnum alterColumnEnum, TableColumn draftTableColumn) {
        // 若实际数据表中存在此模型数据，需要判断列的默认值
        ModelTable actualModelTable = ModelDrivenContext.getActualModelTable(tableName);
        // Whether the table appears among the context's actual model tables matters only for
        // ADD_COLUMN. There, getDefaultValue(column, true) swaps in timestamp defaults for
        // create_date and modified_date.
        boolean isExistedTable = actualModelTable != null;

        /** alter columns相关动作 都是在单一表内执行 */
        LinkedList<SqlParam> sqlParams = new LinkedList<>();

        switch (alterColumnEnum) {
            case ADD_COLUMN:
                // ADD_COLUMN builds "ALTER TABLE <table> <enum keyword> <column> <type>
                // <nullability> <default>". The column comment statement follows it because the
                // comment needs the column to exist.
                String addColumnSql =
                        String.format(
                                "ALTER TABLE %s %s %s %s %s %s ",
                                ModelDataUtil.getNameWithEncloseSchema(tableName),
                                alterColumnEnum.getSqlChar(),
                                ModelDataUtil.getNameWithEncloseSchema(draftTableColumn.getColumnName()),
                                getTypeDDL(draftTableColumn),
                                getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
                                getDefaultValue(draftTableColumn, isExistedTable)
                                );

                sqlParams.add(new SqlParam(addColumnSql, new Object[] {}));

                // 新增列的注释
                SqlParam sqlParamCommentForAddColumn = genCommentOnColumn(tableName, draftTableColumn);
                sqlParams.add(sqlParamCommentForAddColumn);
                break;
            case MODIFY_COLUMN:
                String columnName = draftTableColumn.getColumnName();
                // MODIFY_COLUMN restates the full column definition using getDefaultValue(column),
                // which has no create_date or modified_date special case, and then rewrites the
                // comment.
                String modifyColumnSql =
                        String.format(
                                "ALTER TABLE %s %s %s %s %s %s ",
                                ModelDataUtil.getNameWithEncloseSchema(tableName),
                                alterColumnEnum.getSqlChar(),
                                ModelDataUtil.getNameWithEncloseSchema(columnName),
                                getTypeDDL(draftTableColumn),
                                getNullableEnum(draftTableColumn.nullable()).getSqlChar(),
                                getDefaultValue(draftTableColumn)
                                );

                sqlParams.add(new SqlParam(modifyColumnSql, new Object[] {}));

                // 修改列的注释
                SqlParam sqlParamCommentForModColumn = genCommentOnColumn(tableName, draftTableColumn);
                sqlParams.add(sqlParamCommentForModColumn);
                break;
            case DROP_COLUMN:
                // DROP_COLUMN emits only the alter statement, since a dropped column has no
                // comment to write.
                String dropColumnSql =
                        String.format(
                                "ALTER TABLE %s %s %s ",
                                ModelDataUtil.getNameWithEncloseSchema(tableName),
                                alterColumnEnum.getSqlChar(),
                                ModelDataUtil.getNameWithEncloseSchema(draftTableColumn.getColumnName()));

                sqlParams.add(new SqlParam(dropColumnSql, new Object[] {}));
                break;
            default:
                throw new DWRuntimeException("不支持该操作");
        }

        return sqlParams;
    }

    /**
     * 根据模型表主键情况, 返回移除主键自增属性的alter column modify的sql<br>
     * @param tableName model table name
     * @param alterColumnEnum
     * @param tableColumn
     * @return
     */
    public static SqlParam generateAlterColumnRemoveAutoIncreAndPkSql(
            String tableName, AlterColumnEnum alterColumnEnum, TableColumn tableColumn) {
        // Accepts only MODIFY_COLUMN; other values throw. The restated column is nullable and
        // carries no default or auto-increment clause, and the same ALTER drops the table's
        // primary key, so both changes happen in one statement.
        switch (alterColumnEnum) {
            case MODIFY_COLUMN:
                String modifyColumnSql =
                        String.format(
                                "ALTER TABLE `%s` %s `%s` %s NULL %s '%s' , DROP %s",
                                tableName,
                                alterColumnEnum.getSqlChar(),
                                tableColumn.getColumnName(),
                                getTypeDDL(tableColumn),
                                "COMMENT",
                                escapeSqlLiteral(tableColumn.getComment()),
                                "PRIMARY KEY"
                        );

                return new SqlParam(modifyColumnSql, new Object[] {});
            default:
                throw new DWRuntimeException("不支持该操作");
        }
    }

    /**
     * generate drop table script
     * @param tableName model table name
     * @return
     */
    public static SqlParam generateDropTableSql(String tableName) {
        // Renders through JSqlParser's Drop with IF EXISTS, so dropping a table that is already
        // gone is not an error in SQL. No parameters are set on the returned SqlParam.
        Drop dropScript = new Drop();
        Table dropTable = new Table(tableName);
        dropScript.setName(dropTable);
        dropScript.setType("TABLE");
        dropScript.setIfExists(true);

        // The statement text is JSqlParser's rendering of the Drop object, not a hand-written
        // template.
        String sql = dropScript.toString();
        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(sql);
        return sqlParam;
    }

    /**
     * generate rename table script
     * @param tableName model table name
     * @return
     */
    public static SqlParam generateRenameTableSql(String tableName) {
        // Renames the table rather than dropping it, so its data is kept under a new name.
        Table alterTable = new Table(tableName);
        Alter alterScript = new Alter();
        alterScript.setTable(alterTable);
        AlterExpression renameTableNameExpression = new AlterExpression();
        renameTableNameExpression.setOperation(AlterOperation.RENAME_TABLE);
        // Timestamp wraps the seconds value and getTime returns it unchanged, so the new name
        // carries epoch seconds. At 12345 seconds, table t1 becomes md_12345_t1.
        Long timeStamp = new java.sql.Timestamp(System.currentTimeMillis() / 1000).getTime();
        renameTableNameExpression.setNewTableName(String.join("_", "md", timeStamp.toString(), tableName));
        alterScript.addAlterExpression(renameTableNameExpression);

        String sql = alterScript.toString();
        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(sql);
        return sqlParam;
    }

    /**
     * 生成更新rdbms_table的SQL语句
     * @param modelTable
     * @return
     */
    public static SqlParam generateInsertOrUpdateRdbmsTableSql(ModelTable modelTable) {
        // Upserts the dw_rdbms_tables row keyed on table_name. A new row gets the display name,
        // the description and delete_constraint 'N'; an existing row has those three overwritten.
        // The model comment fills both display name and description, which is why it is bound
        // twice.
        String insertRdbmsTableSql =
                "MERGE INTO dw_rdbms_tables T1  "
                        + "USING (SELECT ? table_name,"
                        + " ? table_display_name,"
                        + " ? table_description,"
                        + " 'N' delete_constraint FROM dual) T2 ON (T1.table_name=T2.table_name) "
                        + "WHEN NOT MATCHED THEN INSERT(table_name, table_display_name, table_description, delete_constraint) "
                        + "  VALUES (T2.table_name, T2.table_display_name, T2.table_description, T2.delete_constraint) "
                        + "WHEN MATCHED THEN UPDATE SET "
                        + "T1.table_display_name=T2.table_display_name , T1.table_description=T2.table_description, T1.delete_constraint=T2.delete_constraint"
                ;

        return new SqlParam(
                insertRdbmsTableSql,
                new Object[] {
                        modelTable.getName(),
                        modelTable.getComment(),
                        modelTable.getComment()
                });
    }

    /**
     * 生成更新rdbms_field的SQL语句
     * @param modelTable
     * @return
     */
    public static List<SqlParam> generateInsertOrUpdateRdbmsFieldSql(ModelTable modelTable) {
        List<SqlParam> returnValue = new ArrayList<>();
        // One upsert per column, in model column order; an empty column list yields an empty list.
        for (TableColumn tableColumn : modelTable.getColumns()) {
            SqlParam sqlParam = generateInsertOrUpdateRdbmsFieldSql(modelTable.getName(), tableColumn);
            returnValue.add(sqlParam);
        }

        return returnValue;
    }

    /**
     * 生成更新rdbms_field的SQL语句
     * @param tableColumn
     * @return
     */
    public static SqlParam generateInsertOrUpdateRdbmsFieldSql(
            String tableName, TableColumn tableColumn) {
        // Values for the field metadata row. Flags become Y or N, and a missing default is stored
        // as the text "null" rather than SQL NULL. Size and scale fall back to the data type's
        // defaults, and then to 0, through getUpdateSize.
        Object isPk = booleanToYN(tableColumn.isPK());
        Object defaultValue =
                tableColumn.getDefaultValue() != null ? tableColumn.getDefaultValue() : "null";
        Object size =
                getUpdateSize(tableColumn.getSize(), tableColumn.getDataType().getDefaultSize());
        Object scale =
                getUpdateSize(tableColumn.getScale(), tableColumn.getDataType().getDefaultScale());
        Object nullable = booleanToYN(tableColumn.nullable());
        Object autoIncrement =
                booleanToYN(tableColumn.getAutoIncrement() || tableColumn.getAutoIncrement());

        // The eleven values match the eleven placeholders of the MERGE below: table_name, seq,
        // field_name, is_key, field_type, field_display_name, default_value, nullable, size, scale
        // and is_auto_increment. status_code 'Y' and is_version 'N' are fixed literals, and the
        // column comment serves as the display name.
        Object[] sqlParamParams =
                new Object[] {
                        tableName,
                        tableColumn.getSeq(),
                        tableColumn.getColumnName(),
                        isPk,
                        tableColumn.getDataType().getName(),
                        tableColumn.getComment(),
                        defaultValue,
                        nullable,
                        size,
                        scale,
                        autoIncrement
                };

        // Rows are matched on table_name plus field_name; a match overwrites every column except
        // those two keys.
        return new SqlParam(
                "MERGE INTO dw_rdbms_fields T1 USING "
                        + "(SELECT ? table_name, ? seq, ? field_name, ? is_key, ? field_type, 'Y' status_code,"
                        + " ? field_display_name, ? default_value, ? nullable, 'N' is_version,"
                        + " ? size, ? scale, ? is_auto_increment FROM dual) T2 "
                        + "ON (T1.table_name = T2.table_name AND T1.field_name=T2.field_name)"
                        + " WHEN NOT MATCHED THEN INSERT(table_name, seq, field_name, is_key, field_type, status_code, field_display_name, default_value, nullable, is_version, size, scale, is_auto_increment) "
                        + "  VALUES (T2.table_name, T2.seq, T2.field_name, T2.is_key, T2.field_type, T2.status_code, T2.field_display_name, T2.default_value, T2.nullable, T2.is_version, T2.size, T2.scale, T2.is_auto_increment) "
                        + "WHEN MATCHED THEN UPDATE SET "
                        + "T1.seq=T2.seq, T1.is_key=T2.is_key, T1.field_type=T2.field_type, T1.status_code=T2.status_code, T1.field_display_name=T2.field_display_name , T1.default_value=T2.default_value, T1.nullable=T2.nullable, T1.is_version=T2.is_version, T1.size=T2.size, T1.scale=T2.scale, T1.is_auto_increment=T2.is_auto_increment",
                sqlParamParams);
    }

    /**
     * 生成更新service_mapping表的SQL语句
     * @param modelTable
     * @return
     */
    public static SqlParam generateInsertOrUpdateServiceMappingSql(ModelTable modelTable) {
        // The product prefix comes from the context's extra map and defaults to an empty string.
        // EaiServiceNameUtil combines it with the table name into the exposed EAI id. The cast
        // requires any stored value to be a String.
        String modelDrivenProdPrefix = (String) ModelDrivenContext.getContext().getExtraMap()
                .getOrDefault("modelDrivenProdPrefix", "");
        String tableName = modelTable.getName();
        String prefixEaiId =
                EaiServiceNameUtil.getEaiPrefixName(modelDrivenProdPrefix, tableName);

        // Upserts one dw_service_mapping row per table_name and overwrites expose_eai_id when the
        // row exists.
        String insertRdbmsTableSql =
                "MERGE INTO dw_service_mapping T1  "
                        + "USING (SELECT ? table_name,"
                        + " ? expose_eai_id"
                        + " FROM dual ) T2 ON (T1.table_name=T2.table_name) "
                        + "WHEN NOT MATCHED THEN INSERT (table_name, expose_eai_id) "
                        + "VALUES (T2.table_name, T2.expose_eai_id) "
                        + "WHEN MATCHED THEN UPDATE SET "
                        + "T1.expose_eai_id=T2.expose_eai_id"
                        ;

        return new SqlParam(
                insertRdbmsTableSql,
                new Object[] {
                        tableName,
                        prefixEaiId
                });
    }

    /**
     * 生成删除服务映射覆盖表的SQL语句
     * @param modelTable
     * @return
     */
    public static SqlParam generateDeleteServiceMappingSql(ModelTable modelTable) {
        String tableName = modelTable.getName();
        // Deletes the mapping rows for this table name, whatever their EAI id.
        String deleteRdbmsTableSql = String.format("delete from %s where table_name = ?", "dw_service_mapping");

        return new SqlParam(
                deleteRdbmsTableSql, new Object[] {tableName});
    }

    /**
     * 生成插入保存模型记录的SQL语句
     * @param model
     * @return SqlParam
     */
    public static SqlParam generateInsertModelOnlySql(ModelDTO model) {
        // Inserts the model header row. The model_schema text comes from
        // ModelDataUtil.getModelSchemaJsonData, not from the model argument. The tenant sid and
        // the creator come from the DWServiceContext profile, and the tenant column name from
        // DWTenantUtils is spliced in with String.format.
        String code = model.getCode();
        String modelSchemaStr = ModelDataUtil.getModelSchemaJsonData();
        String tenantSidColumnName = DWTenantUtils.getTenantColumnName();
        Object tenantSid =
                DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
        Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");

        String insertServiceMappingSql =
                String.format(
                        "insert into dw_lcdp_model (code, description, model_schema, target_tenant_id, app_id, %s , create_user_sid , "
                                + "create_time ) values(?, ?, ?, ?, ?, ?, ? ,?)",
                        tenantSidColumnName);

        // Values follow the column list: code, description, schema, target tenant, app id, tenant
        // sid, creator sid and the current time. These eight values match the eight placeholders.
        return new SqlParam(
                insertServiceMappingSql,
                new Object[] {
                        code,
                        model.getDescription(),
                        modelSchemaStr,
                        model.getTargetTenantId(),
                        model.getAppId(),
                        tenantSid,
                        tenantUserSid,
                        new Date()
                });
    }

    /**
     * 生成更新保存模型信息记录的SQL语句
     *
     * @param modelTables
     * @param code
     * @return LinkedList<SqlParam>
     */
    public static LinkedList<SqlParam> generateUpdateModelInfoSql(
            List<ModelTable> modelTables, String code) {
        // Deletes every info row for this code, app and tenant, then merges one row per given
        // table, so a table missing from modelTables has no info row afterwards. The delete must
        // come first, or it would remove the rows just merged.
        LinkedList<SqlParam> updateSqlParams = generateDeleteModelInfoSql(code);

        updateSqlParams.addAll(generateInsertOrUpdateModelInfoSql(modelTables, code));

        return updateSqlParams;
    }

    /**
     * 删除模型信息表 据模型编码+应用编码+租户编码
     *
     * @param code
     * @return
     */
    public static LinkedList<SqlParam> generateDeleteModelInfoSql(String code) {
        // The tenant sid comes from the service profile and the app id from ApTokenUtil, so the
        // delete covers only the caller's current app and tenant.
        String tenantSidColumnName = DWTenantUtils.getTenantColumnName();
        Object tenantSid =
                DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
        String appId = ApTokenUtil.getCurrentAppId();

        String insertModelInfoSql =
                String.format(
                        "delete from dw_lcdp_model_info where code=? and app_id=? and %s=?",
                        tenantSidColumnName);

        Object[] sqlParamParams = new Object[] { code, appId, tenantSid };
        SqlParam sqlParam = new SqlParam(insertModelInfoSql, sqlParamParams);

        // Returned as a LinkedList so that generateUpdateModelInfoSql can append the merge
        // statements to it.
        LinkedList<SqlParam> sqlParams = new LinkedList<>();
        sqlParams.add(sqlParam);

        return sqlParams;
    }

    /**
     * 生成更新保存模型信息记录的SQL语句
     *
     * @param modelTables
     * @param code
     * @return List<SqlParam>
     */
    public static List<SqlParam> generateInsertOrUpdateModelInfoSql(
            List<ModelTable> modelTables, String code) {

        List<SqlParam> sqlParams = new ArrayList<SqlParam>();

        // One merge per table, in list order; an empty list adds nothing.
        for (ModelTable modelTable : modelTables) {
            SqlParam sqlParam = generateInsertOrUpdateModelInfoSql(modelTable, code);
            sqlParams.add(sqlParam);
        }

        return sqlParams;
    }

    /**
     * 生成插入保存模型信息记录的SQL语句
     *
     * @param modelTable
     * @return SqlParam
     */
    public static SqlParam generateInsertOrUpdateModelInfoSql(ModelTable modelTable, String code) {
        // Builds the per-table info merge. The tenant column name is spliced into five places: the
        // USING alias, both sides of the ON match, the insert column list and the insert values.
        String tenantSidColumnName = DWTenantUtils.getTenantColumnName();
        Object tenantSid =
                DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
        Object tenantId = ApTokenUtil.getCurrentTenantId();
        Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");
        String appId = ApTokenUtil.getCurrentAppId();
        String tableName = modelTable.getName();

        // 原始SQL语句insertModelInfoSql，对租户物理字段做了名称的替换处理
        String insertModelInfoSql =
                String.format(
                        "MERGE INTO dw_lcdp_model_info T1 "
                                + " USING (SELECT ? code, ? table_name, ? app_id,"
                                + " ? tenant_id, ? create_user_sid, ? create_time, ?"
                                + " %s FROM dual ) T2"
                                + " ON (T1.code=T2.code AND T1.table_name=T2.table_name AND T1.app_id=T2.app_id AND T1.%s=T2.%s)"
                                + " WHEN NOT MATCHED THEN INSERT (code, table_name, app_id, tenant_id, create_user_sid, create_time, %s) "
                                +
                                " VALUES (T2.code, T2.table_name, T2.app_id, T2.tenant_id, T2.create_user_sid, T2.create_time, T2.%s)"
                                + " WHEN MATCHED THEN UPDATE SET"
                                + " T1.tenant_id=T2.tenant_id,"
                                + " T1.update_user_sid=T2.create_user_sid,"
                                + " T1.update_time=T2.create_time",
                        tenantSidColumnName,
                        tenantSidColumnName,
                        tenantSidColumnName,
                        tenantSidColumnName,
                        tenantSidColumnName);

        // Seven values for the seven placeholders. On a match only tenant_id, update_user_sid and
        // update_time change, and the last two take the creator sid and the time that are bound
        // for a new row.
        Object[] sqlParamParams =
                new Object[] { code, tableName, appId, tenantId, tenantUserSid, new Date(), tenantSid };
        SqlParam sqlParam = new SqlParam(insertModelInfoSql, sqlParamParams);

        return sqlParam;
    }

    /**
     * update or insert to dw_lcdp_model
     *
     * @param model
     * @return
     */
    public static List<SqlParam> generateInsertOrUpdateModelSql(ModelDTO model) {
        // Upserts the model header keyed on code, app id and the tenant sid column. Here
        // target_tenant_id is bound from ApTokenUtil's current tenant id rather than from the
        // model. On a match only description, schema, update user and update time change.
        String code = model.getCode();
        String modelSchemaStr = ModelDataUtil.getModelSchemaJsonData();
        Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");

        String tenantSidColumnName = DWTenantUtils.getTenantColumnName();
        Object tenantSid =
                DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey());
        Object tenantId = ApTokenUtil.getCurrentTenantId();
        String appId = ApTokenUtil.getCurrentAppId();

        // create raw sql
        Object[] params = new Object[] {
                code, model.getDescription(), modelSchemaStr,
                tenantId,
                appId,
                tenantUserSid, new Date(), tenantSid
        };
        String updateModelSql =
                String.format(
                        "MERGE INTO dw_lcdp_model T1 USING (SELECT ? code, ? description,"
                                + " ? model_schema , ? target_tenant_id, ? app_id, ? create_user_sid, ? create_time, ?"
                                + " %s FROM dual ) T2 ON (T1.code=T2.code AND T1.app_id=T2.app_id AND T1.%s=T2.%s)"
                                + " WHEN NOT MATCHED THEN INSERT (code, description, model_schema , target_tenant_id,"
                                + " app_id, create_user_sid, create_time, %s) VALUES (T2.code, T2.description,"
                                + " T2.model_schema , T2.target_tenant_id, T2.app_id, T2.create_user_sid,"
                                + " T2.create_time, T2.%s)"
                                + " WHEN MATCHED THEN UPDATE"
                                + " SET T1.description=T2.description,"
                                + " T1.model_schema=T2.model_schema ,"
                                + " T1.update_user_sid=T2.create_user_sid,"
                                + " T1.update_time=T2.create_time",
                        tenantSidColumnName,
                        tenantSidColumnName,
                        tenantSidColumnName,
                        tenantSidColumnName,
                        tenantSidColumnName);

        // The eight values are in placeholder order: code, description, schema, tenant id, app id,
        // creator sid, current time and tenant sid.
        SqlParam modelSqlParam = new SqlParam(updateModelSql, params);

        List<SqlParam> returnValue = new ArrayList<>();
        returnValue.add(modelSqlParam);

        return returnValue;
    }

    /**
     * 生成修改Rdbms表Sql参数
     * @param modelTable
     * @return
     */
    public static SqlParam generateUpdateRdbmsTableSql(ModelTable modelTable) {
        // A plain update keyed on table_name, with the comment bound to both display name and
        // description. When the row is missing, nothing is changed or created.
        String updateRdbmsTableSql =
                "update dw_rdbms_tables  set table_display_name = ? , table_description = ? where table_name = ?";

        return new SqlParam(
                updateRdbmsTableSql,
                new Object[] {
                        modelTable.getComment(), modelTable.getComment(), modelTable.getName()
                });
    }

    /**
     * 生成修改RdbmsField字段Sql参数
     * @param tableName
     * @param tableColumn
     * @return
     */
    public static SqlParam generateUpdateRdbmsFieldSql(
            String tableName, TableColumn tableColumn) {
        // Derives the values the same way as the merge variant. field_name is set to the value it
        // is matched on, seq and status_code are left untouched, and a missing row is not created.
        Object isPk = booleanToYN(tableColumn.isPK());
        Object defaultValue =
                tableColumn.getDefaultValue() != null ? tableColumn.getDefaultValue() : "null";
        Object size =
                getUpdateSize(tableColumn.getSize(), tableColumn.getDataType().getDefaultSize());
        Object scale =
                getUpdateSize(tableColumn.getScale(), tableColumn.getDataType().getDefaultScale());
        Object nullable = booleanToYN(tableColumn.nullable());
        Object autoIncrement =
                booleanToYN(tableColumn.getAutoIncrement() || tableColumn.getAutoIncrement());

        String updateRdbmsFieldSql =
                "update dw_rdbms_fields "
                        + " set field_name = ?, is_key = ?, field_type = ? "
                        + ", field_display_name = ?, default_value = ?, nullable = ?, size = ? "
                        + ", scale = ? , is_auto_increment = ? "
                        + "where table_name = ? and field_name = ?";

        return new SqlParam(updateRdbmsFieldSql, new Object[] { tableColumn.getColumnName(), isPk,
                tableColumn.getDataType().getName(), tableColumn.getComment(), defaultValue, nullable,
                size, scale, autoIncrement, tableName, tableColumn.getColumnName(), });
    }

    /**
     * 生成修改RdbmsField字段主键Sql参数
     * @param tableName
     * @return
     */
    public static SqlParam generateUpdateRdbmsFieldRemovePrimarySql(String tableName) {
        // Clears is_key on every field row of the table and leaves the other columns alone.
        String updateRdbmsFieldSql =
                "update dw_rdbms_fields set is_key = ? where table_name = ?";

        return new SqlParam(updateRdbmsFieldSql, new Object[] { "N", tableName });
    }

    /**
     * 生成更新Rdbms表语句，处理去除自动增值条件
     * @param tableName
     * @param tableColumn
     * @return
     */
    public static SqlParam generateInsertOrUpdateRdbmsFieldWithRemoveAutoIncrementSql(
            String tableName, TableColumn tableColumn) {
        // Uses MySQL's ON DUPLICATE KEY UPDATE. A new row gets seq 0, the column name as display
        // name, and 'N' for nullable and is_auto_increment. An existing row gets a NULL
        // default_value and 'N' for both flags. The six insert values are followed by the four
        // update values in params, which is the layout getCombinedSql expects for duplicate-key
        // updates.
        String insertRdbmsFieldSql =
                "insert into dw_rdbms_fields "
                        + "(table_name, seq, field_name, field_display_name, nullable, is_auto_increment)  "
                        + "values (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE table_name=?, default_value=?, nullable=?, is_auto_increment=?";

        Object[] sqlParamParams =
                new Object[] {
                        tableName,
                        0,
                        tableColumn.getColumnName(),
                        tableColumn.getColumnName(),
                        "N",
                        "N",
                        tableName,
                        null,
                        "N",
                        "N"
                };

        return new SqlParam(insertRdbmsFieldSql, sqlParamParams);
    }

    /**
     * 生成删除Rdbms表语句
     * @param tableName
     * @return
     */
    public static SqlParam generateDeleteRdbmsTableSql(String tableName) {
        String deleteRdbmsTableSql = "delete from dw_rdbms_tables where table_name = ?";

        return new SqlParam(deleteRdbmsTableSql, new Object[] { tableName });
    }

    /**
     * 生成删除Rdbms字段语句
     * @param modelTable
     * @return
     */
    public static SqlParam generateDeleteRdbmsFieldSql(ModelTable modelTable) {
        String tableName = modelTable.getName();
        String deleteRdbmsFieldSql = "delete from dw_rdbms_fields where table_name = ?";

        return new SqlParam(deleteRdbmsFieldSql, new Object[] { tableName });
    }



    /**
     * 生成删除Rdbms表语句
     * @param tableName
     * @param columnName
     * @return
     */
    public static SqlParam generateDeleteRdbmsFieldSql(String tableName, String columnName) {
        // A null or empty column name widens the delete to every field row of the table.
        if (columnName == null || columnName.isEmpty()) {
            String deleteRdbmsTableSql = "delete from dw_rdbms_fields where table_name = ?";

            return new SqlParam(deleteRdbmsTableSql, new Object[] { tableName });
        }

        String deleteRdbmsTableSql = "delete from dw_rdbms_fields where table_name = ? and field_name = ?";

        return new SqlParam(deleteRdbmsTableSql, new Object[] { tableName, columnName });
    }

    /**
     * 生成删除Rdbms relation表语句 , 用于删除未出现在新模型中的子表跟父表的关系
     * @param primaryTableName
     * @param childTableName
     * @return
     */
    public static SqlParam generateDeleteRdbmsRelationForChildTableSql(String primaryTableName, String childTableName) {
        // Removes the relation row that links the parent (primary_table_no) to this child
        // (reference_table_no).
        String sql = "delete from dw_rdbms_relations where primary_table_no = ? and reference_table_no = ?";

        return new SqlParam(sql, new Object[] { primaryTableName, childTableName });
    }

    /**
     * 生成自定义表的主键SQL
     * @param customColumns
     * @return
     */
    public static String generatePrimaryKeys(List<TableColumn> customColumns) {
        // Primary-key column names come from ModelSchemaUtil.getPrimaryKeys. The list overload of
        // generateConstraintSpecSql renders them as "PRIMARY KEY (<a>,<b>)".
        List<String> pks = ModelSchemaUtil.getPrimaryKeys(customColumns);
        return generateConstraintSpecSql(pks);
    }

    /**
     * 生成组合的索引或约束的字段SQL
     * @param tableIndex
     * @return
     */
    public static String generateConstraintSpecSql(TableIndex tableIndex) {
        // The keyword is the index type's command text, and the members are enclosed and joined
        // with commas. For example, members a and b give "<keyword> (<a>,<b>)".
        List<String> consMembers = tableIndex.getMember();

        String sql = tableIndex.getType().getIndexCommandChar() + " (%s)";

        return String.format(
                sql,
                consMembers.stream()
                        .map(consColumnName -> ModelDataUtil.getNameWithEncloseSchema(consColumnName))
                        .collect(Collectors.joining(",")));
    }

    /**
     * 生成组合的索引或约束的字段SQL
     * @param pkMembers
     * @return
     */
    public static String generateConstraintSpecSql(List<String> pkMembers) {
        // Always emits PRIMARY KEY, whatever the members; an empty list gives "PRIMARY KEY ()".
        String sql = "PRIMARY KEY (%s)";

        return String.format(
                sql,
                pkMembers.stream()
                        .map(consColumnName -> ModelDataUtil.getNameWithEncloseSchema(consColumnName))
                        .collect(Collectors.joining(",")));
    }

    /**
     * generate sql: `{pkname1}`,`{pkname2}`, `{pkname3}`
     * @param tablePks
     * @return
     */
    public static String generateConstrainChainValue(List<String> tablePks) {
        // Wraps each name in backticks without escaping it; ["id", "name"] gives `id`,`name`.
        String returnValue = tablePks.stream()
                .map(customColumn -> "`" + customColumn + "`")
                .collect(Collectors.joining(","));

        return returnValue;
    }

    /**
     * 生成添加的索引表语句
     * @param indexes
     * @return
     */
    public static String generateIndexes(List<TableIndex> indexes) {
        // Filters out primary keys and joins the members of every remaining index into one flat
        // list. Indexes [a,b] and [c] give the enclosed names of a, b and c separated by commas.
        String indexSql =
                indexes.stream()
                        .filter(index -> index.getType() != IndexTypeEnum.PRIMARY_KEY)
                        .map(tableIndex -> generateIndexes(tableIndex))
                        .collect(Collectors.joining(","));

        return indexSql;
    }

    /**
     * 生成添加的索引表语句
     * @param indexes
     * @return
     */
    public static List<SqlParam> getTableIndexesSqlParams(List<TableIndex> indexes, String tableName) {
        // Each non-constraint index becomes one standalone create statement; constraint indexes
        // are left to the inline CREATE TABLE body.
        List<SqlParam> tableIndexSqlParams = indexes.stream()
                .filter(index -> !ModelIndexDMUtil.isConstraint(index))
                .map(tableIndex -> generateTableIndexSql(tableIndex, tableName))
                .collect(Collectors.toList());

        return tableIndexSqlParams;
    }

    /**
     * 生成索引的字段语句
     * @param tableIndex
     * @return
     */
    public static String generateIndexes(TableIndex tableIndex) {
        // Renders only the member list, with each name enclosed; the callers' templates add the
        // index type and name.
        String memberStr =
                tableIndex.getMember().stream()
                        .map(member -> ModelDataUtil.getNameWithEncloseSchema(member))
                        .collect(Collectors.joining(","));
        return memberStr;
    }

    /**
     * 生成创建普通索引语句
     * @param tableIndex
     * @param tableName
     * @return
     */
    public static SqlParam generateTableIndexSql(TableIndex tableIndex, String tableName) {
        // Builds the same statement as the ADD branch of generateAlterIndexSql but does not touch
        // the published index cache.
        String indexColumn = tableIndex.getMember().stream()
                        .map(member -> ModelDataUtil.getNameWithEncloseSchema(member))
                        .collect(Collectors.joining(","));

        String createUniqueIndexSql =
                String.format(
                        ModelSqlDMConstants.DM_INDEX_CREATE_OR_UPDATE,
                        tableIndex.getType().getIndexCommandChar(),
                        tableIndex.getName(),
                        tableName,
                        indexColumn);

        return new SqlParam(createUniqueIndexSql, new Object[] {});
    }

    /**
     * boolean to Yes or No
     * @param bool keyType
     * @return Y or N
     */
    public static String booleanToYN(boolean bool) {
        return bool ? "Y" : "N";
    }

    /**
     * boolean to unique string
     * @param bool keyType
     * @return UNIQUE or empty
     */
    public static String columnUniqueValue(boolean bool) {
        return bool ? "UNIQUE" : "";
    }

    /**
     * getNullableEnum
     * @param bool nullalbe
     * @return ColumnNullableEnum
     */
    public static ColumnNullableEnum getNullableEnum(boolean bool) {
        return bool ? ColumnNullableEnum.NULL : ColumnNullableEnum.NOT_NULL;
    }

    /**
     * 根据传入的 updateInteger 和 defaultInteger 返回可用的类型
     * @param updateInteger
     * @param defaultInteger
     * @return
     */
    public static Integer getUpdateSize(Integer updateInteger, Integer defaultInteger) {
        // Picks the first non-null value of the two, or 0 if both are null: (null, 10) gives 10,
        // (5, 10) gives 5 and (null, null) gives 0.
        if (Objects.isNull(updateInteger)) {
            if (Objects.isNull(defaultInteger)) {
                return 0;
            } else {
                return defaultInteger;
            }
        } else {
            return updateInteger;
        }
    }

    /**
     * 依据标准类型返回SQL类型
     *
     * @param field table column
     * @return
     */
    public static String getTypeDDL(TableColumn field) {
        // Renders the column type with a trailing space so it can be placed directly into the
        // column templates. The size falls back to the data type's default when the column has
        // none.
        DataTypeEnum dataType = field.getDataType();
        String type = dataType.getType();
        String name = dataType.getName();
        Integer size = field.getSize();
        if (Objects.isNull(size)) {
            size = dataType.getDefaultSize();
        }
        // Because && binds tighter than ||, the trailing size-is-null test applies only to the
        // TIME alternative. INTEGER types and the TEXT names in MYSQL_SQL_DATATYPE_WITHOUT_SIZE
        // always render as the bare name. TIME names from SQL_DATATYPE_NAME_WITHOUT_SIZE do so
        // only when the column has no size.
        if ("INTEGER".equals(type)
                || ("TEXT".equals(type)
                && ModelDBConstants.MYSQL_SQL_DATATYPE_WITHOUT_SIZE.stream()
                .anyMatch(name::equals))
                || ("TIME".equals(type)
                && Arrays.stream(ModelDBConstants.SQL_DATATYPE_NAME_WITHOUT_SIZE)
                .anyMatch(name::equals))
                && field.getSize() == null) {
            return name + " ";
        } else if ("TIME".equals(type)
                && ModelDBConstants.MYSQL_SQL_DATATYPE_TIME_NAME_WITH_SIZE.stream()
                .anyMatch(
                        timetype -> name.equals(timetype) && field.getSize() != null)) {
            // TIME names listed in MYSQL_SQL_DATATYPE_TIME_NAME_WITH_SIZE use the column's own
            // size as precision, so size 3 gives "name(3) ". Without a size, the next branch fixes
            // the precision at 0.
            return String.format("%s(%s) ", name, size);
        } else if ("TIME".equals(type)
                && ModelDBConstants.MYSQL_SQL_DATATYPE_TIME_NAME_WITH_SIZE.stream()
                .anyMatch(
                        timetype -> name.equals(timetype) && field.getSize() == null)) {
            return name + "(0) ";
        }
        // REAL types take precision and scale, each falling back to the type default. For example,
        // size 10 with no scale and a default scale of 2 gives "name(10,2) ".
        if ("REAL".equals(type)) {
            Integer scale = field.getScale();
            if (Objects.isNull(scale)) {
                scale = dataType.getDefaultScale();
            }
            return String.format("%s(%s,%s) ", name, size, scale);
        }
        // Every other type renders as name(size), where size may be the type default.
        return String.format("%s(%s) ", name, size);
    }

    /**
     * 获取SqlParam 中携带绑定的字值 SQL语句 <br>
     * this function is applicated for insert/select
     * @param sqlParam
     * @return combined sql
     * @throws JSQLParserException
     */
    public static String getCombinedSql(SqlParam sqlParam) throws JSQLParserException {

        // Writes the bound values into the SQL text. An insert maps each JdbcParameter in its
        // VALUES list to params[index - 1] and takes its ON DUPLICATE KEY UPDATE values from the
        // params that follow. SELECT and MERGE statements take params strictly in order of
        // appearance. Any other statement is returned unchanged.
        String sql = sqlParam.getSql();
        Object[] params = sqlParam.getParams();

        // Parsing only decides which replacement strategy applies; the replacement itself works on
        // the raw text.
        Statement statement = CCJSqlParserUtil.parse(sql, null);

        if (statement instanceof Insert) {
            Insert insert = (Insert) statement;
            ItemsList itemsList = insert.getItemsList();
            List<Expression> duplicateUpdateExpressionList = insert.getDuplicateUpdateExpressionList();
            // Inserts are handled only when the VALUES part parses as an ExpressionList; other
            // insert forms keep their placeholders.
            if (itemsList instanceof ExpressionList) {
                ExpressionList list = (ExpressionList) itemsList;
                // e.g.(a,b,c,d)
                List<Expression> listExp = list.getExpressions();
                int paramIndex = 0;
                int pos = 0;
                // e.g.(1111,2222,3333,null)
                for (Expression expression : listExp) {
                    // Each placeholder replaces the first '?' at or after pos, and pos then moves
                    // past the inserted literal. As a result, a '?' inside a bound string value is
                    // never taken for a placeholder.
                    if (expression instanceof JdbcParameter) {
                        int i = ((JdbcParameter) expression).getIndex();
                        // Parameter indexes are treated as 1-based, hence i - 1 into the params
                        // array.
                        Object value = params[i - 1];
                        String bound = toBindedSqlValue(value);
                        int at = sql.indexOf('?', pos);
                        sql = sql.substring(0, at) + bound + sql.substring(at + 1);
                        pos = at + bound.length();
                        log.debug(
                                "process paramIndex({}) org({}) , new({}), new sql({})",
                                paramIndex,
                                "?",
                                value == null ? "null" : "'" + value.toString() + "'",
                                sql);
                    } else if (expression instanceof StringValue) {
                        // String literals and NULL in the VALUES list keep their text and are only
                        // logged.
                        SimpleNode node = expression.getASTNode();
                        log.debug("process paramIndex({}) node({})", paramIndex, node.jjtGetValue());
                    } else if (expression instanceof NullValue) {
                        log.debug("process paramIndex({}) node({})", paramIndex, "NULL/null");
                    }

                    paramIndex++;
                }

                // for: on duplicate key update
                if (CollectionUtils.isNotEmpty(duplicateUpdateExpressionList)) {
                    // The duplicate-key values come after all VALUES placeholders in params. With
                    // six '?' in VALUES and four in the update list, params[6] to params[9] are
                    // used, as in generateInsertOrUpdateRdbmsFieldWithRemoveAutoIncrementSql.
                    int paramLength =
                            list.getExpressions().stream()
                                    .filter(item -> item.toString().equals("?"))
                                    .toArray()
                                    .length;
                    int duplicateUpdateLenthg =
                            duplicateUpdateExpressionList.stream()
                                    .filter(item -> item.toString().equals("?"))
                                    .toArray()
                                    .length;
                    for (int i = 0; i < duplicateUpdateLenthg; i++) {
                        Object value = params[paramLength + i];
                        String bound = toBindedSqlValue(value);
                        int at = sql.indexOf('?', pos);
                        sql = sql.substring(0, at) + bound + sql.substring(at + 1);
                        pos = at + bound.length();
                    }
                }
            }
        }
        if (statement instanceof Select || statement instanceof Merge) {
            int i = 0;
            int pos = 0;
            // SELECT and MERGE consume params in order until no '?' remains after pos, so the
            // array must hold at least one value per placeholder.
            while (sql.indexOf('?', pos) != -1) {
                Object value = params[i];
                i++;
                String bound = toBindedSqlValue(value);
                int at = sql.indexOf('?', pos);
                sql = sql.substring(0, at) + bound + sql.substring(at + 1);
                pos = at + bound.length();
            }
        }

        return sql;
    }

    /**
     * get sql from model dto
     * @param model
     * @throws Exception
     */
    public static Map<String, Object> getModelSql(ModelDTO model) throws Exception {
        // Assembles a literal publishing script in execution order. It starts with the model row,
        // the main table's info row and its service mapping. Next come the main table's CREATE
        // TABLE with comments and indexes, its dw_rdbms_tables row and its field rows. Each child
        // table then adds its DDL, info row and metadata rows, but no service mapping row. The
        // statements are returned under "bindedSql".
        Map<String, Object> returnValue = new HashMap<>();
        ModelSchemaDTO modelSchema = model.getSchema();
        String code = model.getCode();

        List<Map<String, Object>> sqlList = new ArrayList<>();
        List<String> bindedSql = new ArrayList<>();

        // insert model table
        SqlParam createModelSqlParam = ModelSqlDMGenerator.generateInsertModelOnlySql(model);
        // Parameterized statements go through getCombinedSql so the list holds plain SQL only.
        bindedSql.add(ModelSqlDMGenerator.getCombinedSql(createModelSqlParam));

        // insert info table for main table
        ModelTable mainModelTable = ModelSchemaUtil.getCurrentLevelModelTable(modelSchema);
        // The main table is the schema's current-level table, and its info row is merged under the
        // model code.
        SqlParam createMainModelInfoSqlParam =
                ModelSqlDMGenerator.generateInsertOrUpdateModelInfoSql(mainModelTable, model.getCode());
        bindedSql.add(ModelSqlDMGenerator.getCombinedSql(createMainModelInfoSqlParam));

        // insert service mapping table
        SqlParam createServiceMappingSqlParam =
                ModelSqlDMGenerator.generateInsertOrUpdateServiceMappingSql(mainModelTable);
        bindedSql.add(ModelSqlDMGenerator.getCombinedSql(createServiceMappingSqlParam));

        // create main table and insert into rdbms table and fields
        List<SqlParam> createTableSqlParams =
                ModelSqlDMGenerator.generateCreateTableSql(mainModelTable);
        // Create-table statements bind no values, so their text is used as is.
        List<String> sqls =
                createTableSqlParams.stream().map(sqlParam -> sqlParam.getSql())
                        .collect(Collectors.toList());
        bindedSql.addAll(sqls);

        SqlParam insertRdbmsTableSqlParam =
                ModelSqlDMGenerator.generateInsertOrUpdateRdbmsTableSql(mainModelTable);
        bindedSql.add(ModelSqlDMGenerator.getCombinedSql(insertRdbmsTableSqlParam));

        List<SqlParam> insertRdbmsFieldSqlParam =
                ModelSqlDMGenerator.generateInsertOrUpdateRdbmsFieldSql(mainModelTable);
        if (CollectionUtils.isNotEmpty(insertRdbmsFieldSqlParam)) {
            insertRdbmsFieldSqlParam.forEach(
                    sqlParam -> {
                        // forEach cannot throw the checked JSQLParserException, so the exception
                        // is wrapped in RuntimeException, which ends the whole build.
                        try {
                            bindedSql.add(ModelSqlDMGenerator.getCombinedSql(sqlParam));
                        } catch (JSQLParserException e) {
                            throw new RuntimeException(e);
                        }
                    });
        }

        // exc child table sql
        List<ModelSchemaDTO> childrenSchemas = modelSchema.getChildren();
        if (CollectionUtils.isNotEmpty(childrenSchemas)) {
            // Only the schemas returned by ModelSchemaUtil.getChildrenModelSchema are processed,
            // and each contributes its current-level table.
            List<ModelSchemaDTO> childrenModelSchema =
                    ModelSchemaUtil.getChildrenModelSchema(childrenSchemas);
            if (CollectionUtils.isNotEmpty(childrenModelSchema)) {
                for (ModelSchemaDTO childModelSchemaDTO : childrenModelSchema) {
                    ModelTable childModelTable =
                            ModelSchemaUtil.getCurrentLevelModelTable(childModelSchemaDTO);

                    // create child main table and insert into rdbms table and fields
                    List<SqlParam> createClildTableSqlParams =
                            ModelSqlDMGenerator.generateCreateTableSql(childModelTable);
                    List<String> childSqls =
                            createClildTableSqlParams.stream().map(sqlParam -> sqlParam.getSql())
                                    .collect(Collectors.toList());
                    bindedSql.addAll(childSqls);

                    // insert model info table
                    SqlParam insertClildModelInfoSqlParam =
                            ModelSqlDMGenerator.generateInsertOrUpdateModelInfoSql(
                                    childModelTable, code);
                    bindedSql.add(ModelSqlDMGenerator.getCombinedSql(insertClildModelInfoSqlParam));

                    SqlParam insertChildRdbmsTableSqlParam =
                            ModelSqlDMGenerator.generateInsertOrUpdateRdbmsTableSql(childModelTable);
                    bindedSql.add(ModelSqlDMGenerator.getCombinedSql(insertChildRdbmsTableSqlParam));

                    List<SqlParam> insertChildRdbmsFieldSqlParam =
                            ModelSqlDMGenerator.generateInsertOrUpdateRdbmsFieldSql(childModelTable);
                    if (CollectionUtils.isNotEmpty(insertChildRdbmsFieldSqlParam)) {
                        insertChildRdbmsFieldSqlParam.forEach(
                                sqlParam -> {
                                    try {
                                        bindedSql.add(ModelSqlDMGenerator.getCombinedSql(sqlParam));
                                    } catch (JSQLParserException e) {
                                        throw new RuntimeException(e);
                                    }
                                });
                    }
                }
            }
        }

        returnValue.put(code, sqlList);
        returnValue.put("bindedSql", bindedSql);

        return returnValue;
    }

    /**
     * 生成带有自增属性或默认值的SQL字符串
     * @param tableColumn
     * @return
     */
    public static String getSqlByAutoIncrementOrDefaultValue(TableColumn tableColumn) {
        // Shorthand for the two-argument form with combinePk false, so an auto-increment column
        // gets plain IDENTITY.
        String autoIncrementString = getSqlByAutoIncrementOrDefaultValue(tableColumn, false);
        return autoIncrementString;
    }

    /**
     * 生成带有自增属性或默认值的SQL字符串
     * @param tableColumn
     * @param combinePk
     * @return
     */
    public static String getSqlByAutoIncrementOrDefaultValue(TableColumn tableColumn, boolean combinePk) {
        // An auto-increment column gets the IDENTITY clause and no default; any other column gets
        // its DEFAULT clause, which may be empty.
        String autoIncrementString =
                tableColumn.getAutoIncrement()
                        ? getAutoIncrement(combinePk)
                        : getDefaultValue(tableColumn);
        return autoIncrementString;
    }

    /**
     * 返回自增属性字符串
     * @param combinePk
     * @return
     */
    public static String getAutoIncrement(boolean combinePk) {
        // combinePk true appends PRIMARY KEY, which gives "IDENTITY PRIMARY KEY".
        String autoIncrementCmd = "IDENTITY";
        if (combinePk) {
            autoIncrementCmd += " " + "PRIMARY KEY";
        }

        return autoIncrementCmd;
    }

    /**
     * 返回默认值字符串
     * @param tableColumn
     * @return
     */
    public static String getDefaultValue(TableColumn tableColumn) {
        // BIT columns map the default "1" to DEFAULT TRUE and any other non-null default to
        // DEFAULT FALSE. Other types quote the escaped default, so a'b gives DEFAULT 'a''b'. The
        // two-character text "" (two double quotes) stands for an empty string and gives DEFAULT
        // ''. A null default yields an empty string, so no DEFAULT clause is written.
        return tableColumn.getDataType() == DataTypeEnum.BIT
                ? tableColumn.getDefaultValue() != null
                ? tableColumn.getDefaultValue().toUpperCase().equals("1")
                ? "DEFAULT TRUE"
                : "DEFAULT FALSE"
                : ""
                : tableColumn.getDefaultValue() != null
                ? "DEFAULT '" + (tableColumn.getDefaultValue().equals("\"\"") ? "" : escapeSqlLiteral(tableColumn.getDefaultValue())) + "'"
                : "";
    }

    /**
     * 转义SQL字符串字面量中的单引号
     * @param value
     * @return
     */
    private static String escapeSqlLiteral(String value) {
        // Doubles single quotes so a value can sit inside a '...' literal, so it's becomes it''s;
        // null becomes the empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * 返回绑定到SQL中的字面量字符串
     * @param value
     * @return
     */
    private static String toBindedSqlValue(Object value) {
        // Renders a bound value as SQL text. null becomes null, strings are quoted and escaped,
        // and dates, including java.sql.Timestamp as a Date subclass, become 'yyyy-MM-dd
        // HH:mm:ss'. Anything else goes through toString, so numbers stay unquoted.
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return "'" + escapeSqlLiteral((String) value) + "'";
        }
        if (value instanceof java.util.Date) {
            // The shared SimpleDateFormat is not thread-safe, so formatting is serialized on it.
            synchronized (bindedSqlDateTimeFormat) {
                return "'" + bindedSqlDateTimeFormat.format(value) + "'";
            }
        }
        return value.toString();
    }

    /**
     * 返回排序字符串
     * @param dataType
     * @param existedTable
     * @param alterColumnEnum
     * @return
     */
    public static String getCollation(
            DataTypeEnum dataType, boolean existedTable, AlterColumnEnum alterColumnEnum) {
        // Returns " COLLATE 'utf8mb4_bin' " only for MODIFY_COLUMN on an existing table, and only
        // when the type name is not in MYSQL_SQL_COLLATE_IGNORE_DATA_NAME and the type is not in
        // MYSQL_SQL_COLLATE_IGNORE_DATA_TYPE. Every other case gets an empty string.
        String returnValue = "";
        String name = dataType.getName();
        String type = dataType.getType();

        if (existedTable && alterColumnEnum == AlterColumnEnum.MODIFY_COLUMN) {
            if (!Arrays.stream(ModelDBConstants.MYSQL_SQL_COLLATE_IGNORE_DATA_NAME)
                    .anyMatch(name::equals)
                    && !Arrays.stream(ModelDBConstants.MYSQL_SQL_COLLATE_IGNORE_DATA_TYPE)
                    .anyMatch(type::equals)) {
                returnValue = String.format(" COLLATE '%s' ", "utf8mb4_bin");
            }
        }

        return returnValue;
    }

    /**
     * 返回数据库表有效的默认值字符串
     * @param tableColumn
     * @param existedTable
     * @return
     */
    public static String getDefaultValue(TableColumn tableColumn, boolean existedTable) {
        // On an existing table, columns named create_date and modified_date get creation and
        // update timestamp defaults, whatever the model says. Other columns, and all columns of a
        // new table, get the regular default.
        if (existedTable) {
            String columnName = tableColumn.getColumnName();
            if (columnName.equals("create_date")) {
                return "DEFAULT current_timestamp()";
            } else if (columnName.equals("modified_date")) {
                return "DEFAULT NULL ON UPDATE current_timestamp()";
            }
        }

        return getDefaultValue(tableColumn);
    }

    /**
     * generate sql params for create rdbms sql
     * @param modelTable
     * @return
     */
    public static TableSqlParamDTO getCreateTable(ModelTable modelTable) {
        // Splits a new table's work into DML and DDL, kept apart in the returned DTO. The DML is
        // the dw_rdbms_tables row plus one dw_rdbms_fields row per column; the DDL is the
        // create-table list.
        TableSqlParamDTO tableSqlParamDTO = new TableSqlParamDTO();
        // generate insert rdbms table sql
        SqlParam createRdbmsTableParam =
                ModelSqlDMGenerator.generateInsertOrUpdateRdbmsTableSql(modelTable);
        tableSqlParamDTO.getDmlSqlParams().add(createRdbmsTableParam);

        // generate insert rdbms fields sql
        List<SqlParam> createRdbmsFieldsParam =
                ModelSqlDMGenerator.generateInsertOrUpdateRdbmsFieldSql(modelTable);
        tableSqlParamDTO.getDmlSqlParams().addAll(createRdbmsFieldsParam);

        // generate create table sql
        List<SqlParam> createTableSqlParams = ModelSqlDMGenerator.generateCreateTableSql(modelTable);
        tableSqlParamDTO.getDdlSqlParams().addAll(createTableSqlParams);

        if (log.isDebugEnabled()) {
            log.debug(">>>>> gen Insert Rdbms SQL: {}", modelTable.getName(), tableSqlParamDTO.toString());
            log.debug(">>>>> gen Create Table SQL: {}", modelTable.getName(), createTableSqlParams);
        }

        return tableSqlParamDTO;
    }

    /**
     * generate sql params for drop table(child table) sql
     * @param childTableNames
     * @return
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getDropChildTables(
            List<ModelTable> childTableNames) {
        // For each child table, builds a LinkedHashMap holding "dml" (delete its dw_rdbms_tables
        // row, then its field rows) and "ddl" (DROP TABLE IF EXISTS). The outer map keeps input
        // order, and a repeated table name replaces the earlier entry.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new LinkedHashMap<>();
        for (ModelTable modelTable : childTableNames) {
            List<SqlParam> dmlSqlParams = new ArrayList<>();
            List<SqlParam> ddlSqlParams = new ArrayList<>();
            LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
            String childTableName = modelTable.getName();

            // generate delete rdbms table sql
            SqlParam deleteRdbmsTableParam = ModelSqlDMGenerator.generateDeleteRdbmsTableSql(childTableName);
            dmlSqlParams.add(deleteRdbmsTableParam);

            // generate delete rdbms fields sql
            SqlParam deleteRdbmsFieldsParam = ModelSqlDMGenerator.generateDeleteRdbmsFieldSql(modelTable);
            dmlSqlParams.add(deleteRdbmsFieldsParam);
            childDDMLValue.put("dml", dmlSqlParams);

            if (log.isDebugEnabled()) {
                log.debug(
                        ">>>>> gen Delete Rdbms Table Params: modelTable = {}",
                        childTableName);
                log.debug(">>>>> gen Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
                log.debug(
                        ">>>>> gen Delete Rdbms Fields Params: modelTable = {}",
                        modelTable.getName());
                log.debug(">>>>> gen Delete Rdbms Fields SQL: {}", dmlSqlParams);
            }

            // generate drop table sql
            SqlParam dropTableSqlParam = ModelSqlDMGenerator.generateDropTableSql(childTableName);
            ddlSqlParams.add(dropTableSqlParam);
            childDDMLValue.put("ddl", ddlSqlParams);

            returnValue.put(childTableName, childDDMLValue);
        }

        return returnValue;
    }

    /**
     * generate sql params for create rdbms-associated sql and create child tables sql
     * @param primaryTableName
     * @param primaryKeyName
     * @param childrenTables
     * @param foreignKeyName
     * @return
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getCreateChildTablesCommand(
            String primaryTableName,
            String primaryKeyName,
            List<ModelTable> childrenTables,
            String foreignKeyName) {
        // For each child, "dml" holds the metadata upserts and "ddl" the create-table statements,
        // keyed by child table name in input order.
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new LinkedHashMap<>();
        for (ModelTable modelTable : childrenTables) {
            LinkedHashMap<String, List<SqlParam>> childDDMLValue = new LinkedHashMap<>();
            String childTableName = modelTable.getName();

            List<SqlParam> dmlSqlParams = new ArrayList<>();
            List<SqlParam> ddlSqlParams = new ArrayList<>();

            // generate insert rdbms table sql
            SqlParam insertRdbmsTableParam =
                    ModelSqlDMGenerator.generateInsertOrUpdateRdbmsTableSql(modelTable);
            dmlSqlParams.add(insertRdbmsTableParam);

            // generate insert rdbms fields sql
            List<SqlParam> insertOrUpdateRdbmsFieldsParam =
                    ModelSqlDMGenerator.generateInsertOrUpdateRdbmsFieldSql(modelTable);
            dmlSqlParams.addAll(insertOrUpdateRdbmsFieldsParam);
            childDDMLValue.put("dml", dmlSqlParams);

            if (log.isDebugEnabled()) {
                log.debug(
                        ">>>>> gen Insert Rdbms Table Params: modelTable = {}",
                        modelTable.getName());
                log.debug(">>>>> gen Insert Rdbms Table SQL: {}", insertRdbmsTableParam);
                log.debug(
                        ">>>>> gen Insert Rdbms Fields Params: modelTable = {}",
                        modelTable);
                log.debug(">>>>> gen Insert Rdbms Fields SQL: {}", dmlSqlParams);
            }

            // generate create table sql
            List<SqlParam> createTableSqlParams =
                    ModelSqlDMGenerator.generateCreateTableSql(modelTable);
            ddlSqlParams.addAll(createTableSqlParams);

            childDDMLValue.put("ddl", ddlSqlParams);

            returnValue.put(childTableName, childDDMLValue);
        }

        return returnValue;
    }

    /**
     * 获取修改索引情况并生成对应的DDL语句
     * @param tableName
     * @param alterIndexEnum
     * @param tableIndexes
     * @param alterDDLSqlParam
     * @return
     */
    public static Map<String, Object> getAlterIndexesInfo(
            String tableName,
            AlterIndexEnum alterIndexEnum,
            List<TableIndex> tableIndexes,
            LinkedList<SqlParam> alterDDLSqlParam) {
        // Appends the generated statements to the caller's alterDDLSqlParam instead of returning
        // them. Indexes are processed in list order and each call updates the published index
        // cache, so a second DROP of the same name in one list finds the entry gone and produces
        // nothing.
        Map<String, Object> returnValue = new HashMap<>();
        tableIndexes.forEach(
                tableIndex -> {
                    /** 修改模型表情况 */
                    LinkedList<SqlParam> alterTableSqlParams = new LinkedList<>();

                    // generate alter Indexes params
                    alterTableSqlParams =
                            ModelSqlDMGenerator.generateAlterIndexSql(
                                    tableName, alterIndexEnum, tableIndex);
                    alterDDLSqlParam.addAll(alterTableSqlParams);

                    if (log.isDebugEnabled()) {
                        log.debug(
                                ">>>>> DM gen Alter indexes Params: tableName = {}, alterIndexEnum = {}, tableIndex = {}",
                                tableName,
                                alterIndexEnum,
                                tableIndex);
                        log.debug(">>>>> DM gen Alter indexes SQL: {}", alterTableSqlParams);
                    }
                });

        return returnValue;
    }

    /**
     * getAlterTableInfo <br>
     * generate sql params 1.for dw_rdbms_table , and 2.for alter model table
     * @param modelTable
     * @return
     */
    public static LinkedHashMap<String, List<SqlParam>> getAlterTableInfo(ModelTable modelTable) {
        // Both lists are put into the map before they are filled. The map therefore keeps the
        // order "dml" then "ddl", and later additions show through it.
        LinkedHashMap<String, List<SqlParam>> returnValue = new LinkedHashMap<>();
        LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();
        LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
        returnValue.put("dml", alterDMLSqlParam);
        returnValue.put("ddl", alterDDLSqlParam);

        // generate alter Table params
        String tableName = modelTable.getName();
        String tableComment = modelTable.getComment();
        /** 修改模型表情况 */
        SqlParam alterTableSqlParam =
                ModelSqlDMGenerator.generateAlterTableSql(tableName, tableComment);
        // The DDL part is only the table comment statement; the DML part upserts the
        // dw_rdbms_tables row.
        alterDDLSqlParam.add(alterTableSqlParam);

        // generate update Rdbms Tables params
        /** 修改表数据情况 */
        SqlParam alterRdbmsSqlParam =
                ModelSqlDMGenerator.generateInsertOrUpdateRdbmsTableSql(modelTable);
        alterDMLSqlParam.add(alterRdbmsSqlParam);

        if (log.isDebugEnabled()) {
            log.debug(
                    ">>>>> gen Alter Table Params: tableName = {}, tableComment = {} ",
                    tableName,
                    tableComment);
            log.debug(">>>>> gen Alter Table SQL: {}", alterTableSqlParam);
            log.debug(">>>>> gen Update Rdbms Tables Params: customTables = {}", modelTable);
            log.debug(
                    ">>>>> gen Update Rdbms Tables SQL: sql = {}, params = {}",
                    alterRdbmsSqlParam.getSql(),
                    alterRdbmsSqlParam.getParams());
        }

        return returnValue;
    }

    /**
     * 获取唯一性索引的Columns的修改记录
     * @param draftModelFields
     * @param publishedModelFields
     * @param actualTableIndexes
     * @return
     */
    public static Map<AlterIndexEnum, List<TableIndex>> getAlterColumnUniqueIndexesWhenModifyModel(
            List<ModelFieldDTO> draftModelFields,
            List<ModelFieldDTO> publishedModelFields,
            List<TableIndex> actualTableIndexes) {
        log.debug("[ModelSqlGenerator][getAlterColumnUniqueIndexes]");
        // A draft field is a candidate when it passes checkRelatedType, is not auto-increment, has
        // a field type outside UNIQUE_INDEX_EXCLUDED_DATATYPE, and has a unique flag that differs
        // from the published field with the same id. Fields absent from the published list never
        // qualify.
        List<ModelFieldDTO> modifyColumnsOfDraft =
                draftModelFields.stream()
                        .filter(
                                draftModelField ->
                                        ModelSchemaUtil.checkRelatedType(draftModelField)
                                                && !draftModelField.getAutoIncrement()
                                                && !ModelDBConstants.UNIQUE_INDEX_EXCLUDED_DATATYPE
                                                .contains(draftModelField.getFieldType())
                                                && publishedModelFields.stream()
                                                .anyMatch(
                                                        publishedModelField ->
                                                                Objects.equals(
                                                                        draftModelField.getFieldId(),
                                                                        publishedModelField.getFieldId()) // targetted field
                                                                        && !Objects.equals(
                                                                        draftModelField.getUnique(),
                                                                        publishedModelField.getUnique()) // value changed
                                                ))
                        .collect(Collectors.toList());

        log.info(
                "[ModelSqlGenerator]comparing column-unique -> compare modify({}), actual({})",
                modifyColumnsOfDraft.stream()
                        .map(idx -> idx.getFieldId())
                        .collect(Collectors.toList()),
                actualTableIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));

        // A field newly flagged unique becomes an ADD only when no actual index already has its
        // field id as its name. For example, field f1 going from not unique to unique, with no
        // actual index named f1, is added.
        List<TableIndex> validAddColumnUniqueIndexes =
                modifyColumnsOfDraft.stream()
                        .filter(
                                modelField ->
                                        modelField.getUnique() // draft now: true
                                                && actualTableIndexes.stream()
                                                .noneMatch(
                                                        actualTableIndex ->
                                                                Objects.equals(actualTableIndex.getName(), modelField.getFieldId())) // table originally: false
                        )
                        .map(ModelSchemaUtil::convertModelFieldToTableUniqueIndex)
                        .collect(Collectors.toList());
        log.info(
                _CLASSTAG + " column-unique -> validAddColumnUniqueIndexes({})",
                validAddColumnUniqueIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));

        // A field that is no longer unique becomes a DROP only when an actual index named after
        // its field id exists. A flag change that the table never reflected therefore produces no
        // drop.
        List<TableIndex> validDropColumnUniqueIndexes =
                modifyColumnsOfDraft.stream()
                        .filter(
                                modelField ->
                                        !modelField.getUnique() // draft now: false
                                                && actualTableIndexes.stream()
                                                .anyMatch(
                                                        actualTableIndex ->
                                                                Objects.equals(actualTableIndex.getName(), modelField.getFieldId())) // table originally: true
                        )
                        .map(ModelSchemaUtil::convertModelFieldToTableUniqueIndex)
                        .collect(Collectors.toList());
        log.info(
                _CLASSTAG + " comparing column-unique -> validDropColumnUniqueIndexes({})",
                validDropColumnUniqueIndexes.stream()
                        .map(idx -> idx.getName())
                        .collect(Collectors.toList()));

        // Both keys are always present, possibly with empty lists.
        Map<AlterIndexEnum, List<TableIndex>> alterColumnUniqueIndexes =
                new HashMap<AlterIndexEnum, List<TableIndex>>();
        alterColumnUniqueIndexes.put(AlterIndexEnum.ADD, validAddColumnUniqueIndexes);
        alterColumnUniqueIndexes.put(AlterIndexEnum.DROP, validDropColumnUniqueIndexes);

        return alterColumnUniqueIndexes;
    }

    /**
     * generate index sql params of Create Index
     * @param draftModelTable
     * @param publishedModelTable
     * @param actualModelTable
     * @return
     */
    public static Map<AlterIndexEnum, List<TableIndex>> getAlterIndexesMapWithActualModelTable(
            ModelTable draftModelTable,
            ModelTable publishedModelTable,
            ModelTable actualModelTable) {
        // Diffs the draft's indexes against the actual table. Additions and modifications come
        // from draft versus actual, drops also consider the published indexes, and primary keys
        // are left out of all three. actualModelTable must be non-null, while publishedModelTable
        // may be null.
        List<TableIndex> draftTableIndexes = draftModelTable.getIndexes();
        List<TableIndex> publishedTableIndexes = null;
        if (publishedModelTable != null) {
            publishedTableIndexes = publishedModelTable.getIndexes();
        }

        String tableName = draftModelTable.getName();
        List<TableIndex> actualTableIndexes = actualModelTable.getIndexes();
        log.debug(
                _CLASSTAG
                        + "[getAlterIndexesMap] table(tableName) comparing indexes -> "
                        + "1.[draftTableIndexes]{}, 2.[publishedTableIndexes]{}, 3.[actualIndexes]{}",
                tableName,
                draftTableIndexes,
                publishedTableIndexes,
                actualTableIndexes);

        // IndexCompareUtil computes each list with primary keys excluded; the drop list also
        // receives the published indexes, which are null when there is no published table.
        List<TableIndex> addIndexes =
                IndexCompareUtil.getAddIndexesExclusivePk(draftTableIndexes, actualTableIndexes);
        List<TableIndex> modifyIndexes =
                IndexCompareUtil.getModifyIndexesExclusivePk(draftTableIndexes, actualTableIndexes);
        List<TableIndex> dropIndexes =
                IndexCompareUtil.getDropIndexesExclusivePk(
                        draftTableIndexes, actualTableIndexes, publishedTableIndexes);

        /** 同时比较column & index of columnsToModel 中的每个字段的唯一性 */
        Map<AlterIndexEnum, List<TableIndex>> alterColumnsUniqueMap =
                IndexCompareUtil.getAlterColumnUniqueIndexesWhenCompareExistedTable(draftModelTable.getColumns(),
                        actualModelTable.getColumns(),
                        publishedModelTable != null ? publishedModelTable.getColumns() : new ArrayList<TableColumn>(),
                        tableName);

        // Column-level unique flags are diffed as well, and the resulting indexes are merged into
        // the same three lists. With no published table, an empty column list is passed.
        List<TableIndex> addColumnUniqueIndexes = alterColumnsUniqueMap.get(AlterIndexEnum.ADD);
        if (CollectionUtils.isNotEmpty(addColumnUniqueIndexes)) {
            addIndexes.addAll(addColumnUniqueIndexes);
        }
        List<TableIndex> modifyUniqueIndexesFromColumn =
                alterColumnsUniqueMap.get(AlterIndexEnum.MODIFY);
        if (CollectionUtils.isNotEmpty(modifyUniqueIndexesFromColumn)) {
            modifyIndexes.addAll(modifyUniqueIndexesFromColumn);
        }
        List<TableIndex> dropColumnUniqueIndexes = alterColumnsUniqueMap.get(AlterIndexEnum.DROP);
        if (CollectionUtils.isNotEmpty(dropColumnUniqueIndexes)) {
            dropIndexes.addAll(dropColumnUniqueIndexes);
        }

        /** 返回改变的index */
        Map<AlterIndexEnum, List<TableIndex>> alterTableIndexesMap = new HashMap<>();
        // Only non-empty lists are put in the map, so a missing key means there is nothing to do
        // for that operation.
        if (CollectionUtils.isNotEmpty(addIndexes)) {
            alterTableIndexesMap.put(AlterIndexEnum.ADD, addIndexes);
        }
        if (CollectionUtils.isNotEmpty(modifyIndexes)) {
            alterTableIndexesMap.put(AlterIndexEnum.MODIFY, modifyIndexes);
        }
        if (CollectionUtils.isNotEmpty(dropIndexes)) {
            alterTableIndexesMap.put(AlterIndexEnum.DROP, dropIndexes);
        }

        if (log.isDebugEnabled()) {
            log.debug(
                    "publishing model table({}) (comparing indexes) -> addIndexes = {}, modifyIndexes = {}, dropIndexes = {}",
                    draftModelTable.getName(),
                    addIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()),
                    modifyIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()),
                    dropIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));
        }

        return alterTableIndexesMap;
    }

    /**
     * generate sql to Drop primary key
     * @param tableName
     * @return
     */
    public static SqlParam getDropPrimaryKeySql(String tableName) {
        // Drops the primary key by table name alone, with the name enclosed by
        // getNameWithEncloseSchema.
        String dropPrimaryKeySql =
                String.format("ALTER TABLE %s DROP PRIMARY KEY", ModelDataUtil.getNameWithEncloseSchema(tableName));

        if (log.isDebugEnabled()) {
            log.debug(
                    ">>>>> gen Alter Columns Params: tableName = {}, sql = {}", tableName, dropPrimaryKeySql);
        }

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(dropPrimaryKeySql);
        sqlParam.setParams(new Object[] {});

        return sqlParam;
    }

    /**
     * generate sql to Drop primary key with option
     * @param tableIndex
     * @return
     */
    public static List<SqlParam> getDropPrimaryKeySql(TableIndex tableIndex) {
        // Fills TABLE_OBJECT_DROP with the index's own table name and its type keyword.
        String dropPrimaryKeySql = String.format(ModelSqlDMConstants.TABLE_OBJECT_DROP,
                tableIndex.getTableName(), tableIndex.getType().getIndexCommandChar());

        if (log.isDebugEnabled()) {
            log.debug(
                    ">>>>> gen Alter Columns Params: tableName = {}, sql = {}", tableIndex.getTableName(), dropPrimaryKeySql);
        }

        List<SqlParam> returnValue = new ArrayList<SqlParam>();

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(dropPrimaryKeySql);
        sqlParam.setParams(new Object[] {});

        returnValue.add(sqlParam);

        return returnValue;
    }

    /**
     * genAddPrimaryKeyOnly.<br>
     * 生成 table 中新增 primary key的DDL语句; 此时Table中本身已经没有任何primary key<br><br>
     * PrimaryKey Sql: <br>
     * Only Add: ALTER TABLE acnr000001 ADD PRIMARY KEY (`id`, `name`) <br>
     *
     * @param tableIndex
     */
    public static List<SqlParam> getAddPrimaryKeyOnly(TableIndex tableIndex) {
        // Adds a named primary-key constraint. CONSTRAINT_ADD is filled with the table, a
        // constraint name from DBTableDMUtil.genPrimaryKey, and the spec from
        // generateConstraintSpecSql, whose keyword comes from the index type.
        String primaryKeySpecSql = generateConstraintSpecSql(tableIndex);
        String alterTableAddPrimarySql =
                String.format(ModelSqlDMConstants.CONSTRAINT_ADD, tableIndex.getTableName(),
                        DBTableDMUtil.genPrimaryKey(tableIndex.getTableName()), primaryKeySpecSql);

        if (log.isDebugEnabled()) {
            log.debug(
                    ">>>>> gen Alter Columns Params: tableName = {}, sql = {}",
                    tableIndex.getTableName(),
                    alterTableAddPrimarySql);
        }

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(alterTableAddPrimarySql);
        sqlParam.setParams(new Object[] {});

        List<SqlParam> returnValue = new ArrayList<SqlParam>();
        returnValue.add(sqlParam);

        return returnValue;
    }

    /**
     * genAddPrimaryKeyOnly.<br>
     * 生成 table 中新增 primary key的DDL语句, 添加到ddlSqlParams
     *
     * @param modelTable
     * @param ddlSqlParams
     * @param dmlSqlParams
     */
    public static void getAddPrimaryKeyOnly(
            ModelTable modelTable, LinkedList<SqlParam> ddlSqlParams, LinkedList<SqlParam> dmlSqlParams) {

        // The primary-key clause is built from the columns flagged as keys, not from the table's
        // index list.
        String primaryKeysSql = ModelSqlDMGenerator.generatePrimaryKeys(modelTable.getColumns());

        /**  compare range:
         * 1. draftPk Table Index vs modelTable-columnToModel
         * 2. modelTable-columnToModel vs publishedPk Table Index
         * <br>
         **/

        /** 1.1 get existed primarykey **/
        TableIndex modelTablePk = modelTable.getIndexes().stream()
                .filter(tableIndex -> tableIndex.getType() == IndexTypeEnum.PRIMARY_KEY)
                .findFirst()
                .orElse(null);

        /**  2. get publishedPk from publishedIndexes, compare with modelTablePk **/
        ModelTableSchemaCache target = ModelDrivenContext.getPublishedTableCache(modelTable.getName());
        // The published cache for the table must exist, because its remaining-index map is read
        // without a null check.
        Map<String, Object> indexes = target.getPublishedRemainIndexes();
        TableIndex pkTableIndex = (TableIndex) indexes.get("PRIMARY KEY");


        if (modelTablePk != null && pkTableIndex != null) {
            List<String> remainPks = pkTableIndex.getMember();

            // remainPk == existed Pk: nothing to change
            if (remainPks.size() == 1 && remainPks.get(0).equals(modelTablePk.getMember().get(0))) {
            }
        }

        // do pk constraint operation : add modelTablePk
        String alterTableAddPrimarySql =
                String.format("ALTER TABLE `%s` ADD %s ", modelTable.getName(), primaryKeysSql);

        if (log.isDebugEnabled()) {
            log.debug(
                    ">>>>> gen Alter Columns Params: tableName = {}, sql = {}",
                    modelTable.getName(),
                    alterTableAddPrimarySql);
        }

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(alterTableAddPrimarySql);
        sqlParam.setParams(new Object[] {});

        // The ADD PRIMARY KEY statement is appended to ddlSqlParams in every case.
        ddlSqlParams.add(sqlParam);
    }


    /**
     * getAlterPrimaryKey.<br>
     * 生产 table中主键的alterDDL语句<br>
     * (去掉primary key, 重新添加)
     *
     * @param modelTable ModelTable
     * @return
     */
    public static SqlParam getAlterPrimaryKeySql(ModelTable modelTable) {
        /** 1 generate drop & add pK sql for model table */
        String primaryKeysSql = ModelSqlDMGenerator.generatePrimaryKeys(modelTable.getColumns());

        // Drop and re-add share one ALTER TABLE statement. The new key comes from the columns
        // flagged as keys, so columns id and code give DROP PRIMARY KEY, ADD PRIMARY KEY
        // (<id>,<code>).
        String dropAndAddTablePrimarySql =
                String.format(
                        "ALTER TABLE `%s` DROP PRIMARY KEY, ADD %s ", modelTable.getName(), primaryKeysSql);

        if (log.isDebugEnabled()) {
            log.debug(
                    ">>>>> gen Alter Columns Params: tableName = {}, sql = {}",
                    modelTable.getName(),
                    dropAndAddTablePrimarySql);
        }

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(dropAndAddTablePrimarySql);
        sqlParam.setParams(new Object[] {});

        return sqlParam;
    }

    /**
     * 若修改的列中包含主键列, 生成删除并重新添加主键的DDL语句
     *
     * @param draftSimpleModelTable
     * @param publishedSimpleModelTable
     * @param alterColumnsMap
     * @return
     */
    public static List<SqlParam> getAlterPrimaryKeySql(
            ModelTable draftSimpleModelTable,
            ModelTable publishedSimpleModelTable,
            Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap) {
        ModelSchemaUtil.getPrimaryKeys(draftSimpleModelTable.getColumns());
        ModelSchemaUtil.getPrimaryKeys(publishedSimpleModelTable.getColumns());

        // The map must hold a MODIFY_COLUMN list, since that list is streamed without a null
        // check.
        List<TableColumn> dropTableColumns = alterColumnsMap.get(AlterColumnEnum.MODIFY_COLUMN);
        List<TableColumn> dropPKTableColumns = dropTableColumns.stream()
                .filter(dropTableColumn -> dropTableColumn.isPK())
                .collect(Collectors.toList());

        // any altered column which is a primary key
        AtomicBoolean isChangePk = new AtomicBoolean(false);
        // A lambda cannot assign to a local variable, so the flag is an AtomicBoolean. It turns
        // true when any column in any operation list is flagged as a primary key, and once it is
        // set the remaining lists are not scanned.
        alterColumnsMap.forEach(
                (alterColumnEnum, tableColumns) -> {
                    if (!isChangePk.get() && !CollectionUtils.isEmpty(tableColumns)) {
                        tableColumns.stream().forEach(tableColumn -> {
                            if (tableColumn.isPK()) {
                                isChangePk.set(true);
                            }
                        });
                    }
                });

        List<SqlParam> sqlParams = new ArrayList<>();
        if (isChangePk.get()) {
            // The statement is DROP PRIMARY KEY, followed by ", ADD PRIMARY KEY (...)" built from
            // the draft's key columns when the draft has any columns. When no key column was
            // altered, the returned list is empty.
            String dropAndAddTablePrimarySql =
                    String.format("ALTER TABLE `%s` DROP %s ", draftSimpleModelTable.getName(), "PRIMARY KEY");

            List<TableColumn> draftColumns = draftSimpleModelTable.getColumns();
            if (CollectionUtils.isNotEmpty(draftColumns)) {
                String primaryKeysSql = ModelSqlDMGenerator.generatePrimaryKeys(draftColumns);
                dropAndAddTablePrimarySql =
                        String.format(dropAndAddTablePrimarySql + " , ADD %s ", primaryKeysSql);
            }

            if (log.isDebugEnabled()) {
                log.debug(
                        ">>>>> gen Alter Columns Params: tableName = {}, sql = {}",
                        draftSimpleModelTable.getName(),
                        dropAndAddTablePrimarySql);
            }

            SqlParam sqlParam = new SqlParam();
            sqlParam.setSql(dropAndAddTablePrimarySql);
            sqlParam.setParams(new Object[] {});
            sqlParams.add(sqlParam);
        }

        return sqlParams;
    }

    /**
     * 生成删除自增属性的DDL语句
     * @param tableColumn
     * @param tableName
     * @return
     */
    public static List<SqlParam> getDropAutoIncrementSql(TableColumn tableColumn, String tableName) {
        String dropSql =
                String.format("ALTER TABLE %s DROP %s",
                        ModelDataUtil.getNameWithEncloseSchema(tableName), "IDENTITY");

        if (log.isDebugEnabled()) {
            log.debug(">>>>> gen Alter Columns Params: tableName = {}, sql = {}", tableName, dropSql);
        }

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(dropSql);
        sqlParam.setParams(new Object[] {});

        List<SqlParam> returnValue = new ArrayList<SqlParam>();
        returnValue.add(sqlParam);

        return returnValue;
    }

    /**
     * 生成添加自增属性的DDL语句
     * @param tableColumn
     * @param tableName
     * @return
     */
    public static List<SqlParam> getAddAutoIncrementSql(TableColumn tableColumn, String tableName) {
        // Renders ALTER TABLE <table> ADD <column> IDENTITY, with both names enclosed by
        // getNameWithEncloseSchema.
        String addSql =
                String.format("ALTER TABLE %s ADD %s %s",
                        ModelDataUtil.getNameWithEncloseSchema(tableName),
                        ModelDataUtil.getNameWithEncloseSchema(tableColumn.getColumnName()),
                        "IDENTITY");

        if (log.isDebugEnabled()) {
            log.debug(">>>>> gen Alter Columns Params: tableName = {}, sql = {}", tableName, addSql);
        }

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(addSql);
        sqlParam.setParams(new Object[] {});

        List<SqlParam> returnValue = new ArrayList<SqlParam>();
        returnValue.add(sqlParam);

        return returnValue;
    }

    /**
     * 生成修改自增列的DDL语句, 添加到ddlSqlParams
     * @param modelTable
     * @param ddlSqlParams
     * @param dmlSqlParams
     */
    public static void getAlterAutoIncrementSql(
            ModelTable modelTable, LinkedList<SqlParam> ddlSqlParams, LinkedList<SqlParam> dmlSqlParams) {
        // Only the first auto-increment column is considered, and when there is none nothing is
        // appended. The column is restated with its type, nullability, AUTO_INCREMENT and its
        // escaped comment.
        TableColumn tableColumn = modelTable.getColumns().stream()
                .filter(currentTableColumn -> currentTableColumn.getAutoIncrement())
                .findFirst()
                .orElse(null);

        if (Objects.nonNull(tableColumn)) {
            String modifyColumnSql =
                    String.format(
                            "ALTER TABLE `%s` %s `%s`  %s %s %s %s '%s'",
                            modelTable.getName(),
                            AlterColumnEnum.MODIFY_COLUMN.getSqlChar(),
                            tableColumn.getColumnName(),
                            getTypeDDL(tableColumn),
                            getNullableEnum(tableColumn.nullable()).getSqlChar(),
                            "AUTO_INCREMENT",
                            "COMMENT",
                            escapeSqlLiteral(tableColumn.getComment()));

            if (log.isDebugEnabled()) {
                log.debug(
                        ">>>>> gen Alter Columns Params: tableName = {}, sql = {}",
                        modelTable.getName(),
                        modifyColumnSql);
            }

            SqlParam sqlParam = new SqlParam();
            sqlParam.setSql(modifyColumnSql);
            sqlParam.setParams(new Object[] {});

            ddlSqlParams.add(sqlParam);
        }
    }

    /**
     * 从主键集合中移除指定主键
     * @param pks
     * @param dropPk
     */
    public static void removePk(List<String> pks, String dropPk) {
        // List.remove(Object) removes only the first equal entry and leaves the list unchanged
        // when the name is absent.
        pks.remove(dropPk);
    }

    /**
     * 生成删除(可选)并重新添加主键的DDL语句
     * @param tableName
     * @param remainPks
     * @param isDropFirst
     * @return
     */
    public static List<SqlParam> genDropOrAddPrimaryKey(
            String tableName, List<String> remainPks, boolean isDropFirst) {
        // Builds one JSqlParser ALTER on the backtick-quoted table. It holds an optional DROP
        // PRIMARY KEY, then ADD PRIMARY KEY over the remaining columns when any remain. For table
        // t, ["id"] and isDropFirst true, both operations appear in one statement; with
        // isDropFirst false it only adds.
        if (log.isDebugEnabled()) {
            log.debug(
                    "[genDropOrAddPrimaryKey] tableName({}), remainPks({}), isDropFirst({})",
                    tableName,
                    remainPks,
                    isDropFirst);
        }

        List<String> sqlPks =
                remainPks.stream().map(pk -> "`" + pk + "`").collect(Collectors.toList());

        Table alterTable = new Table("`" + tableName + "`");
        Alter alterPkScript = new Alter();
        alterPkScript.setTable(alterTable);

        List<AlterExpression> alterExpressions = new ArrayList<>();

        // Drop Statement for alter
        if (isDropFirst) {
            AlterExpression dropPkNameExpression = new AlterExpression();
            dropPkNameExpression.setOperation(AlterOperation.DROP_PRIMARY_KEY);
            alterExpressions.add(dropPkNameExpression);

            if (log.isDebugEnabled()) {
                log.debug("[genDropOrAddPrimaryKey] tableName = {}, after drop pk", tableName);
            }
        }

        if (CollectionUtils.isNotEmpty(sqlPks)) {
            AlterExpression addPkNameExpression = new AlterExpression();
            addPkNameExpression.setOperation(AlterOperation.ADD);
            addPkNameExpression.addPkColumns(sqlPks);
            alterExpressions.add(addPkNameExpression);

            if (log.isDebugEnabled()) {
                log.debug("[genDropOrAddPrimaryKey] tableName = {}, add Pks = {}", tableName, sqlPks);
            }
        }

        alterPkScript.setAlterExpressions(alterExpressions);
        String dropAndAddTablePrimarySql = alterPkScript.toString();

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(dropAndAddTablePrimarySql);
        sqlParam.setParams(new Object[] {});

        List<SqlParam> returnValue = new ArrayList<SqlParam>();
        returnValue.add(sqlParam);

        return returnValue;
    }

    /**
     * 根据删除的列重新生成主键: 先 DROP PRIMARY KEY, 若仍有剩余的主键则重新 ADD PRIMARY KEY
     *
     * @param publishedModelTable
     * @param draftHavePkOfDropTableColumns
     * @return
     */
    public static List<SqlParam> genDropAndAddPrimaryKeyByDropColumnsSql(
            ModelTable publishedModelTable, List<TableColumn> draftHavePkOfDropTableColumns) {
        // The new key is the published key minus the key columns being dropped. If published id
        // and code lose code, the statement drops the key and re-adds it on `id`; if nothing is
        // left, only the drop is emitted.
        String tableName = publishedModelTable.getName();

        /** check which drop pk within publishedTable: 都是需要删除的pk */
        List<String> publishedPks =
                ModelSchemaUtil.getPrimaryKeys(publishedModelTable.getColumns());
        List<String> dropPks = ModelSchemaUtil.getPrimaryKeys(draftHavePkOfDropTableColumns);

        if (log.isDebugEnabled()) {
            log.debug(
                    "[genDropAndAddPrimaryKeyByDropColumnsSql] tableName = {}, draft dropPks = {}, publishedPks = {}",
                    tableName,
                    dropPks,
                    publishedPks);
        }

        // Removal goes by name, one occurrence per dropped key column.
        dropPks.stream().forEach(dropPk -> publishedPks.remove(dropPk));

        List<String> sqlPks =
                publishedPks.stream().map(pk -> "`" + pk + "`").collect(Collectors.toList());

        Table alterTable = new Table("`" + tableName + "`");
        Alter alterPkScript = new Alter();
        alterPkScript.setTable(alterTable);

        List<AlterExpression> alterExpressions = new ArrayList<>();

        // Drop Statement for alter
        AlterExpression dropPkNameExpression = new AlterExpression();
        dropPkNameExpression.setOperation(AlterOperation.DROP_PRIMARY_KEY);
        alterExpressions.add(dropPkNameExpression);

        // validated Pks & Fields
        if (CollectionUtils.isNotEmpty(sqlPks)) {

            AlterExpression addPkNameExpression = new AlterExpression();
            addPkNameExpression.setOperation(AlterOperation.ADD);
            addPkNameExpression.addPkColumns(sqlPks);
            alterExpressions.add(addPkNameExpression);

            if (log.isDebugEnabled()) {
                log.debug(
                        "[genDropAndAddPrimaryKeyByDropColumnsSql] tableName = {}, after drop pk, add Pks = {}",
                        tableName,
                        sqlPks);
            }
        }

        alterPkScript.setAlterExpressions(alterExpressions);
        String dropAndAddTablePrimarySql = alterPkScript.toString();

        SqlParam sqlParam = new SqlParam();
        sqlParam.setSql(dropAndAddTablePrimarySql);
        sqlParam.setParams(new Object[] {});

        List<SqlParam> returnValue = new ArrayList<SqlParam>();
        returnValue.add(sqlParam);

        return returnValue;
    }

    /**
     * 生成删除唯一索引的DDL语句, 并从已发布的剩余索引缓存中移除该索引
     * @param modelTable ModelTable
     * @param newIndexMember List
     * @param publishedModelIndexDTO ModelIndexDTO 待发布的索引
     * @return LinkedList SqlParam
     */
    public static LinkedList<SqlParam> genAlterTableUniqueIndex(
            ModelTable modelTable,
            List<String> newIndexMember,
            ModelIndexDTO publishedModelIndexDTO) {
        // Drops the unique index named by the published index id and removes it from the published
        // remaining-index cache, so a later request for the same id is skipped. The table must
        // have a cache entry, because the map lookup is used without a null check.
        LinkedList returnValue = new LinkedList<SqlParam>();

        String tableName = modelTable.getName();

        // find published remains table indexes by indexId
        Map<String, ModelTableSchemaCache> publishedTableCache =
                ModelDrivenContext.getContext().getPublishedTableCache();
        ModelTableSchemaCache modelTableSchemaCache = publishedTableCache.get(tableName);
        Map<String, Object> publishedRemainIndexes = modelTableSchemaCache.getPublishedRemainIndexes();
        String uniqueId = publishedModelIndexDTO.getId(); // PK 或 id

        // An id that is not in the cache, or the "PRIMARY KEY" entry, yields an empty list and a
        // warning.
        if (!publishedRemainIndexes.containsKey(uniqueId) || uniqueId.equals("PRIMARY KEY")) {
            log.warn(
                    ">>>>> ignored to gen Alter unique index: tableName = {}, unique id = {}, cause remain({})",
                    tableName,
                    uniqueId,
                    publishedRemainIndexes);
            return returnValue;

        } else {
            // drop unique index sql
            log.info("flag3");
            String dropAndAddModelIndexSql =
                    String.format("ALTER TABLE `%s` DROP INDEX `%s` ", tableName, uniqueId);
            SqlParam sqlParam = new SqlParam();
            sqlParam.setSql(dropAndAddModelIndexSql);
            sqlParam.setParams(new Object[] {});
            returnValue.add(sqlParam);

            publishedRemainIndexes.remove(uniqueId);

            if (log.isDebugEnabled()) {
                log.debug(
                        ">>>>> gen Alter unique index: tableName:{}, sql:{}, dropped index:({})",
                        tableName,
                        dropAndAddModelIndexSql,
                        publishedModelIndexDTO);
            }
        }

        return returnValue;
    }

    /**
     * 中立的更新Alter Columns 信息
     * @param tableName
     * @param alterColumnEnum
     * @param modelColumns
     * @param changedAutoIncrmt
     * @param targetDDLSqlParam
     * @param targetDMLSqlParam
     */
    public static void updateAlterColumnsInfoOnly(
            String tableName,
            AlterColumnEnum alterColumnEnum,
            List<TableColumn> modelColumns,
            LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmt,
            LinkedList<SqlParam> targetDDLSqlParam,
            LinkedList<SqlParam> targetDMLSqlParam)
    {
        // For each column, appends the alter statements to targetDDLSqlParam. For DROP_COLUMN it
        // also appends the deletion of that column's dw_rdbms_fields row to targetDMLSqlParam; add
        // and modify leave the DML list alone.
        modelColumns.forEach(
                modelColumn -> {
                    /**  中立的生成alter columns params: sql及params, 在target中添加 */
                    List<SqlParam> alterTableSqlParam =
                            ModelSqlDMGenerator.generateAlterColumnsSql(
                                    tableName, alterColumnEnum, modelColumn);
                    targetDDLSqlParam.addAll(alterTableSqlParam);

                    // 若需要更新rdbms表
                    if (alterColumnEnum == AlterColumnEnum.DROP_COLUMN) {
                        SqlParam deleteRdbmsFieldSql =
                                ModelSqlDMGenerator.generateDeleteRdbmsFieldSql(tableName, modelColumn.getColumnName());
                        targetDMLSqlParam.add(deleteRdbmsFieldSql);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(
                                ">>>>> gen Alter Columns Params: tableName = {}, alterColumnEnum = {}, customColumn = {}",
                                tableName,
                                alterColumnEnum,
                                modelColumn);
                        log.debug(">>>>> gen Alter Columns SQL: {}", alterTableSqlParam);
                    }
                });
    }

    //region 行级别的权限设置
    /**
     * 生成行级权限的sql片段
     * @param userPermission
     * @param select
     * @return
     */
    public static String getUserRowPermissionConditionSql(DWUserPermission userPermission, PlainSelect select)
            throws Exception {
        // Returns a WHERE fragment for the user's row permission on the given select. A superadmin
        // gets an empty string, and an empty permission, or one that renders to nothing, gets " 1
        // <> 1". Otherwise it returns the permission's own SQL after its filter fields have been
        // qualified with the FROM item's alias, or with its text when there is no alias.
        String sql = null;

        // 通过反射取得权限信息
        Field rowPermissionField = DWUserPermission.class.getDeclaredField("rowPermission");
        rowPermissionField.setAccessible(true);
        Object userRowPermission = rowPermissionField.get(userPermission);

        if (userPermission.isSuperadmin()) {
            log.debug(String.format("[report permission] superadmin"));
            return "";
        }

        if (userRowPermission != null) {
            // group type
            if (userRowPermission instanceof DWRowPermissionGroup) {
                // Groups are rewritten in place and sql stays null, so the final SQL comes from
                // the changed permission below.
                dealDWRowPermissionGroup(userRowPermission, select);
            } else if (userRowPermission instanceof DWRowPermissionEmpty) {
                // no permission
                sql = " 1 <> 1";
            } else {
                // single element type
                DWRowPermissionBase dwRowPermissionSingleFieldValue =
                        (DWRowPermissionBase) userRowPermission;
                // The filter field is rewritten in place on the permission object: FROM t1 a with
                // field f becomes a.f, and FROM t1 without an alias becomes t1.f.
                // getSQLContainValues then emits the qualified name.
                dwRowPermissionSingleFieldValue.setFilterField(
                        select.getFromItem().getAlias() == null
                                ? select.getFromItem().toString()
                                + "."
                                + dwRowPermissionSingleFieldValue.getFilterField()
                                : select.getFromItem().getAlias().toString()
                                + "."
                                + dwRowPermissionSingleFieldValue.getFilterField());
            }
            log.debug(
                    String.format(
                            "[report permission] row permission sql: {} permission type is :{}"),
                    ((DWRowPermissionBase) userRowPermission)
                            .getSQLContainValues(new DWRowPermissionDefaultMatchOption(true)),
                    rowPermissionField.get(userPermission));
        } else {
            log.debug(String.format("[report permission] has no row permission"));
        }
        // When no branch set sql, it comes from getRowPermission().getSQLContainValues with the
        // default match option. An empty rendering becomes " 1 <> 1", so the query matches no
        // rows.
        if (sql == null) {
            // 此处直接取行权限Sql
            sql = userPermission.getRowPermission().getSQLContainValues(new DWRowPermissionDefaultMatchOption(true));
            if ("".equals(sql)) {
                sql = " 1 <> 1";
            }
        }

        return sql;
    }

    private static void dealDWRowPermissionGroup(Object rowPermission, PlainSelect select) {
        // Walks a group recursively. Nested groups are descended into, elements whose table or
        // field cannot be confirmed are removed, and the rest get their filter field qualified as
        // in the single-element case. The explicit Iterator allows removal during the walk without
        // a ConcurrentModificationException.
        DWRowPermissionGroup rowPermissionGroup = (DWRowPermissionGroup) rowPermission;
        // group表示 and 或者 or的关系
        List<DWRowPermissionElement> dwRowPermissions = rowPermissionGroup.getFilterValue();
        Iterator it = dwRowPermissions.iterator();
        while (it.hasNext()) {
            Object filterVaule = it.next();
            if (filterVaule instanceof DWRowPermissionGroup) {
                dealDWRowPermissionGroup(filterVaule, select);
            } else {
                // group element
                DWRowPermissionBase dwRowPermissionFilterValue =
                        (DWRowPermissionBase) filterVaule;
                // Verification must run before qualification, because it compares the bare field
                // name with the metadata field names.
                if (!verifyRowPermission(dwRowPermissionFilterValue)) {
                    it.remove(); // group中，有权限不存在，需要删除
                } else {
                    dwRowPermissionFilterValue.setFilterField(
                            select.getFromItem().getAlias() == null
                                    ? select.getFromItem().toString()
                                    + "."
                                    + dwRowPermissionFilterValue.getFilterField()
                                    : select.getFromItem().getAlias().toString()
                                    + "."
                                    + dwRowPermissionFilterValue.getFilterField());
                }
            }
        }
    }

    private static boolean verifyRowPermission(DWRowPermissionBase rowPermission) {
        // Returns true only when the rdbms metadata of the filter table loads and one of its
        // fields has exactly the filter field's name; missing metadata counts as invalid.
        String filterTable = rowPermission.getFilterTable();
        String filterField = rowPermission.getFilterField();
        try {
            DWMetadata masterTableRdbmsMetadata = ModelDrivenMetadataUtil.loadRdbmsMetadata(filterTable);
            return masterTableRdbmsMetadata.getFields().stream()
                    .anyMatch(field -> ((DWRdbmsField) field).getName().equals(filterField));
        } catch (DWMetadataNotFoundException e) {
            return false;
        }
    }
    //endregion

    /**
     * 获取主键的条件分支 <br>
     * 1. 缓存中已有单一相同主键: 不变 <br>
     * 2. 缓存中主键不同: DROP PRIMARY KEY , ADD PRIMARY KEY (`id`) <br>
     * 3. 缓存中无主键: ADD PRIMARY KEY (`id`)
     *
     * <p>get published pk from cache, compare with autoIncrementOrDefaultValue;
     * if differ, should delete pk & create pk first
     * @param tableName
     * @param autoIncrementOrDefaultValue
     * @param tableColumn
     * @return
     */
    public static String getPrimaryKeyCondition(
            String tableName, String autoIncrementOrDefaultValue, TableColumn tableColumn) {
        // Acts only when the given clause contains AUTO_INCREMENT in any letter case; otherwise
        // the result is empty and the cache is untouched. It compares the column with the cached
        // "PRIMARY KEY" entry and updates that entry to match what the returned clause will
        // produce. The table must have a cache entry.
        String primaryKeyCondition = "";
        String targetColumnName = tableColumn.getColumnName();
        List<String> draftPks = new ArrayList<>();
        draftPks.add(targetColumnName);

        if (autoIncrementOrDefaultValue.toUpperCase().contains("AUTO_INCREMENT")) {
            ModelTableSchemaCache target = ModelDrivenContext.getPublishedTableCache(tableName);
            Map<String, Object> remainIndexes = target.getPublishedRemainIndexes();
            if (remainIndexes.containsKey("PRIMARY KEY")) {
                TableIndex actualPKTableIndex = (TableIndex) remainIndexes.get("PRIMARY KEY");
                // If the cached key is exactly [column], no clause is produced. Any other member
                // list, such as [id, code] for column id, gives " DROP PRIMARY KEY , ADD PRIMARY
                // KEY (`id`) ", and the cached member list is cleared and refilled with the
                // column.
                List<String> remainPks = actualPKTableIndex.getMember();
                // remainPk == existed Pk
                if (remainPks.size() == 1 && remainPks.get(0).equals(targetColumnName)) {
                    log.debug("{}[getPrimaryKeyCondition] no changed({})", _CLASSTAG, remainPks);
                } else if (!remainPks.equals(draftPks)) {
                    // clear and set new remainPks
                    log.info("{}[getPrimaryKeyCondition] 1.remainPks({}) size>1,", _CLASSTAG, remainPks);
                    primaryKeyCondition =
                            String.format(" DROP %s , ADD %s (`%s`) ", "PRIMARY KEY", "PRIMARY KEY", targetColumnName);

                    remainPks.clear();
                    remainPks.add(targetColumnName);
                    log.info(
                            "{}[getPrimaryKeyCondition] 2.primaryCondition({}), ",
                            _CLASSTAG,
                            primaryKeyCondition);
                }
            } else { // no pk in remain indexes: should add pkIndex for Table
                // With no cached key, the clause only adds one, and a new single-column
                // PRIMARY_KEY index is stored under "PRIMARY KEY". A later call for the same
                // column therefore produces nothing.
                primaryKeyCondition = String.format(" ADD %s (`%s`)", "PRIMARY KEY", targetColumnName);

                List<String> members = new ArrayList<>();
                members.add(targetColumnName);
                TableIndex tableIndex = new TableIndex();
                tableIndex.setMember(members);
                tableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
                remainIndexes.put("PRIMARY KEY", tableIndex);

                log.info(
                        "{}[getPrimaryKeyCondition] primaryCondition({}), new pk index()",
                        _CLASSTAG,
                        primaryKeyCondition,
                        tableIndex);
            }
        }

        log.info(
                "{} tableColumn({}) add pkCondtion({})",
                _CLASSTAG,
                tableColumn.getColumnName(),
                primaryKeyCondition);

        return primaryKeyCondition;
    }

    /**
     * Generate Constraint Sql
     * @param sql
     * @return
     */
    public static SqlParam generateConstraint(String sql) {
        // Prefixes the given text with CREATE; the caller supplies the rest of the statement.
        String createUniqueIndexSql = String.format("CREATE %s", sql);
        return new SqlParam(createUniqueIndexSql, new Object[] {});
    }

    /**
     * Add/Modify column's comment
     *
     * @param tableName
     * @param tableColumn
     * @return
     */
    public static SqlParam genCommentOnColumn(final String tableName, final TableColumn tableColumn) {

        // Uses the same MD_TABLE_COMMENT_COLUMN template as table creation, with the names
        // inserted as given and the comment escaped; a null comment becomes an empty literal.
        final String commentColumnSql =
                String.format(ModelSqlDMConstants.MD_TABLE_COMMENT_COLUMN,
                        tableName, tableColumn.getColumnName(), escapeSqlLiteral(tableColumn.getComment()));

        return new SqlParam(commentColumnSql, new Object[] {});
    }

}
