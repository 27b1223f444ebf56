/*
 * Turns MySQL-style DDL and DML text into the model's own objects with JSqlParser. A CREATE TABLE
 * string is parsed once by fetchCCJCreateTable, and its column definitions and indexes are then
 * mapped to TableColumn and TableIndex. The same index list is shared by every column conversion,
 * and it shrinks as single-column unique indexes are claimed by their columns. Run getTableColumns
 * before getTableIndexes if those indexes must not appear a second time. Other methods read the
 * table and modified columns from ALTER statements, pull SQL and parameters out of an exception
 * message, and map INSERT placeholders to their bound values.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.pojo.ExceptionSQLInfo;
import com.drarenor.lcdp.modeldriven.utils.datetime.ModelDrivenDateTimeFormatUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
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
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.AlterOperation;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class ModelSqlParserUtil  {

    private static final Logger logger = LoggerFactory.getLogger(ModelSqlParserUtil.class);
    private static final String CLASS_LOG_TAG =  "[" + ModelSqlParserUtil.class.getSimpleName() + "]";

    private ModelSqlParserUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Casts the parsed statement straight to Select, so any other statement type fails with
     * ClassCastException. The names come from TablesNamesFinder, which also walks joins and
     * subqueries.
     */
    public static List<String> getTables(String sql) throws JSQLParserException {
        Statement ccjStatement = CCJSqlParserUtil.parse(sql);
        Select selectStatement = (Select) ccjStatement;
        TablesNamesFinder tableFinder = new TablesNamesFinder();
        return tableFinder.getTableList(selectStatement);
    }

    /**
     * Reads the "Create Table" column of the first row, the shape of a MySQL SHOW CREATE TABLE
     * result, and parses it. An empty list throws IndexOutOfBoundsException, and a statement that
     * is not CREATE TABLE fails the cast.
     */
    public static CreateTable fetchCCJCreateTable(List<Map<String, Object>> data ) throws JSQLParserException {
        Map<String, Object> rowMap = data.get(0);
        String createTableSql = (String) rowMap.get("Create Table");
        Statement statement = CCJSqlParserUtil.parse(createTableSql);
        return (CreateTable) statement;
    }

    /**
     * Null or empty specs leave the string as "", so the column counts as nullable. For example,
     * ["NOT","NULL","DEFAULT","'0'"] joins to "NOT NULL DEFAULT '0'" and returns false.
     */
    public static boolean fetchCCJNullable(List<String> cjColumnDefSpecs) {
        String columnSpecsString = "";
        // 只判斷欄位宣告中有無 Not Null
        if ( CollectionUtils.isNotEmpty(cjColumnDefSpecs)) {
            columnSpecsString = cjColumnDefSpecs.stream().collect(Collectors.joining(" "));
        }
        return !StringUtils.containsIgnoreCase(columnSpecsString, "not null");
    }

    /**
     * Size and scale are set only from plain-digit arguments. varchar(64) sets size 64, and
     * decimal(10,2) sets size 10 and scale 2. Three or more arguments, or non-digit ones such as
     * enum labels, leave the column as it was.
     */
    public static void processSizeScale ( ColumnDefinition columnDefinition, TableColumn tableColumn ) {
        List<String> argumentsStringList = columnDefinition.getColDataType().getArgumentsStringList();
        if (CollectionUtils.isNotEmpty(argumentsStringList)) {
            if (argumentsStringList.size() == 1 && NumberUtils.isDigits(argumentsStringList.get(0)) ) {
                tableColumn.setSize(Integer.valueOf(argumentsStringList.get(0)));
            }
            if (argumentsStringList.size() == 2) {
                if ( NumberUtils.isDigits(argumentsStringList.get(0)) ) {
                    tableColumn.setSize(Integer.valueOf(argumentsStringList.get(0)));
                }
                if ( NumberUtils.isDigits(argumentsStringList.get(1)) ) {
                    tableColumn.setScale(Integer.valueOf(argumentsStringList.get(1)));
                }

            }
        }
    }

    public static void setDefaultValue( List<String> cjColumnDefSpecs, TableColumn tableColumn) {
        String defaultKey = "DEFAULT";
        String dataTypeName = tableColumn.getDataType().getName();
        // The lookup of "DEFAULT" is exact and case-sensitive. The value is the very next token,
        // so a DEFAULT that is the last spec throws IndexOutOfBoundsException.
        if (cjColumnDefSpecs.contains(defaultKey)) {
            int defaultPosition = cjColumnDefSpecs.indexOf(defaultKey);
            String defaultTypeDef = cjColumnDefSpecs.get(defaultPosition+1);
            // DataType 為 BIT 且 default Value 為 b'0' or b'1' 時，移除前綴 b
            boolean isBitDataType = dataTypeName.toUpperCase().equals(DataTypeEnum.BIT.getName());
            if (isBitDataType && defaultTypeDef != null && defaultTypeDef.startsWith("b'") && defaultTypeDef.endsWith("'")) {
                // Only the first "b" is dropped, so "b'1'" becomes "'1'" before
                // removeApostropheSymbol is applied.
                defaultTypeDef = defaultTypeDef.replaceFirst("b","");
            }
            String defaultValue = DBTableUtil.removeApostropheSymbol(defaultTypeDef);
            // A default written as NULL, in any case, is stored as a Java null rather than as
            // text.
            if ( "NULL".equalsIgnoreCase(defaultValue)) {
                defaultValue = null;
            }
            tableColumn.setDefaultValue(defaultValue);
            // Any default containing current_timestamp, such as CURRENT_TIMESTAMP(3), is flagged
            // as an expression. containsIgnoreCase gives false for a null default, so those stay
            // literals.
            if ( StringUtils.containsIgnoreCase(defaultValue, "current_timestamp" )) {
                tableColumn.setDefaultValueIsExpr(true);
                tableColumn.setDefaultValueType("expression");
                logger.debug("{} columnName({}) {}={}", CLASS_LOG_TAG,
                        tableColumn.getColumnName(), defaultKey, defaultValue);
            }
        }
    }

    public static String getComment(CreateTable ccjCreateTable) {
        List<String> createOptStrs = ccjCreateTable.getTableOptionsStrings();
        String commentKey = "COMMENT";
        String comment = "";
        // Returns "" when there is no COMMENT option. Otherwise it takes the token two places
        // after COMMENT, which matches options laid out as COMMENT, =, 'text'.
        if (createOptStrs.contains(commentKey)) {
            int commentPosition = createOptStrs.indexOf(commentKey);
            // 移除 Table Comment 的單引號
            comment = DBTableUtil.removeApostropheSymbol(createOptStrs.get(commentPosition+2));
            logger.debug("{} comment={}", CLASS_LOG_TAG, comment);
        }
        return  comment;
    }


    /**
     * True only for a named UNIQUE KEY with exactly one column whose unquoted index name equals
     * the unquoted column name. The index name is compared, not its member. So UNIQUE KEY `email`
     * (`email`) matches column email, but UNIQUE KEY `uk_email` (`email`) does not.
     */
    public static boolean checkColumnUniqueIndex(Index index, String columnName) {
        // 移除 columnName 的反引號
        columnName = DBTableUtil.removeBackQuoteSymbol(columnName);
        String ccjIndexName = DBTableUtil.removeBackQuoteSymbol(index.getName());
        String ccjIndexType = index.getType();
        if (!StringUtils.isEmpty(ccjIndexName) && ccjIndexType.equals("UNIQUE KEY") && index.getColumnsNames().size() <=1) {
            return  index.getColumnsNames().size() == 1 && (ccjIndexName.equals(columnName) && ccjIndexType.equals("UNIQUE KEY") );
        }
        return false;
    }

    public static List<TableIndex> getTableIndexes( List<Index> ccjIndexes) {
        return ccjIndexes.stream().map(ModelSqlParserUtil::convertToTableIndex).collect(Collectors.toList());
    }

    public static TableIndex convertToTableIndex(Index ccjIndex) {
        TableIndex tableIndex = new TableIndex();
        // A blank index name is treated as the primary key and given PRIMARY_KEY's command char as
        // its name.
        String indexName = StringUtils.isNotBlank(ccjIndex.getName()) ? DBTableUtil.removeBackQuoteSymbol(ccjIndex.getName()) : IndexTypeEnum.PRIMARY_KEY.getIndexCommandChar();
        tableIndex.setName(indexName);
        List<String> members =  ccjIndex.getColumnsNames().stream().map(DBTableUtil::removeBackQuoteSymbol).collect(Collectors.toList());
        tableIndex.setMember(members);
        String indexTypeName = ccjIndex.getType();
        // Only the three exact type strings set a type. Any other string, for example a FULLTEXT
        // index, leaves the type unset.
        switch (indexTypeName) {
            case "UNIQUE KEY" -> tableIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
            case "KEY" -> tableIndex.setType(IndexTypeEnum.INDEX);
            case "PRIMARY KEY" -> tableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
            default -> {
                // Nothing
            }
        }
        return tableIndex;
    }

    /**
     * Returns null for a null definition. The uppercased type name must be a DataTypeEnum
     * constant, or valueOf throws IllegalArgumentException. The method also removes the unique
     * indexes it claims from the caller's indexes, so that list must be mutable, and later calls
     * see fewer entries.
     */
    public static TableColumn convertToTableColumn(ColumnDefinition columnDefinition, List<Index> indexes ) {
        if (columnDefinition == null) {
            return null;
        }
        TableColumn tableColumn = new TableColumn();
        String ccjColumnName = columnDefinition.getColumnName();
        List<String> cjColumnDefSpecs=  columnDefinition.getColumnSpecs();
        tableColumn.setColumnName(DBTableUtil.removeBackQuoteSymbol(ccjColumnName));
        tableColumn.setComment(ModelDrivenCCJParserUtil.getComment(columnDefinition));
        ColDataType colDataType = columnDefinition.getColDataType();
        tableColumn.setDataType(DataTypeEnum.valueOf(colDataType.getDataType().toUpperCase()));
        List<String> dataTypeArgs = colDataType.getArgumentsStringList();

        if (CollectionUtils.isNotEmpty(cjColumnDefSpecs)) {
            setDefaultValue(cjColumnDefSpecs, tableColumn);
        }

        if (cjColumnDefSpecs != null && cjColumnDefSpecs.contains("AUTO_INCREMENT")) {
            tableColumn.setAutoIncrement(true);
            // Only the first type argument is read as the size, and scale is never set for
            // AUTO_INCREMENT. The column is forced to be non-nullable whatever its specs say.
            if (dataTypeArgs != null && NumberUtils.isDigits(dataTypeArgs.get(0))) {
                tableColumn.setSize(Integer.valueOf(dataTypeArgs.get(0)));
            }
            tableColumn.setNullable(false);
        } else {
            // Non-auto-increment columns get nullability from the NOT NULL test and size and scale
            // from the type arguments.
            boolean columnNullable = ModelSqlParserUtil.fetchCCJNullable(cjColumnDefSpecs);
            tableColumn.setNullable(columnNullable);
            ModelSqlParserUtil.processSizeScale(columnDefinition, tableColumn);

        }

        // Matched unique indexes are gathered here and removed only after the loop. Removing them
        // from indexes while streaming over it would throw ConcurrentModificationException.
        List <Index> columnUniqueIndexOfIndexes = new ArrayList<>();
        indexes
                .stream().forEach((idx)->{
                    String ccjIndexName = idx.getName();
                    String ccjIndexType = idx.getType();

                    // Only an unnamed PRIMARY KEY marks the column as PK. The check uses the raw,
                    // still-quoted column name, so its quoting must match the names in
                    // getColumnsNames.
                    if ( StringUtils.isEmpty(ccjIndexName) && ccjIndexType.equals("PRIMARY KEY") && idx.getColumnsNames().contains(ccjColumnName)) {
                        tableColumn.setPK(true);
                    }

                    if (ModelSqlParserUtil.checkColumnUniqueIndex(idx, ccjColumnName)) {
                        tableColumn.setUnique(true);
                        columnUniqueIndexOfIndexes.add(idx);
                    }
                });
        indexes.removeAll(columnUniqueIndexOfIndexes);
        return tableColumn;
    }

    /**
     * Columns are converted in order against one shared list, so a unique index claimed by one
     * column is not seen by later columns or by later readers of ccjIndexes.
     */
    public static List<TableColumn> getTableColumns(List<ColumnDefinition> ccjColumnDefinitions, List<Index> ccjIndexes) {
         return ccjColumnDefinitions.stream().map(ccjColumnDef -> ModelSqlParserUtil.convertToTableColumn(ccjColumnDef, ccjIndexes)).collect(Collectors.toList());

    }


    /**
     * For ALTER TABLE, only the first column of each MODIFY clause is collected, unquoted. ALTER
     * TABLE `t` MODIFY `a` INT, ADD `b` INT gives table t and columns [a]. Both keys are added
     * only when a MODIFY column was found, and any other statement type returns an empty map.
     */
    public static Map<String, Object> getModifyColumn(String sql) throws JSQLParserException {
        Map<String, Object> returnValue = new HashMap<>();
        String tableName =  "";
        Statement statement = CCJSqlParserUtil.parse(sql);

        if (statement instanceof Alter alterScript) {
            Table table = alterScript.getTable();
            String sqlTableName = table.getName();
            tableName = DBTableUtil.removeBackQuoteSymbol(sqlTableName);
            List<AlterExpression> alterExpressions = alterScript.getAlterExpressions();
            List<String> alterColumnNames = new ArrayList<>();
            for(AlterExpression alterExpression: alterExpressions) {
                if (alterExpression.getOperation() == AlterOperation.MODIFY) {
                    List<AlterExpression.ColumnDataType> dataTypeList = alterExpression.getColDataTypeList();
                    if (CollectionUtils.isNotEmpty(dataTypeList)) {
                        String columnName = dataTypeList.get(0).getColumnName();
                        alterColumnNames.add(DBTableUtil.removeBackQuoteSymbol(columnName));
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(alterColumnNames)) {
                returnValue.put("exceptionAlterDDLTable", tableName);
                returnValue.put("exceptionAlterDDLColumns", alterColumnNames);
            }
            logger.debug("get tableName '{}' alter columns({})", tableName, alterColumnNames);
        }

        return returnValue;
    }
    /**
     * The SQL comes from group 1 of PATTERN_SQL in the throwable's message. The params pattern is
     * tried only after that match, and an extracted SQL that does not parse propagates
     * JSQLParserException.
     */
    public static ExceptionSQLInfo getExceptionSQLInfo ( Throwable throwable ) throws JSQLParserException {
        String errorMessage = throwable.getMessage();
        ExceptionSQLInfo exceptionSQLInfo = new ExceptionSQLInfo();
        exceptionSQLInfo.setErrorMessage(errorMessage);
        Matcher sqlMatcher = ModelDBConstants.PATTERN_SQL.matcher(errorMessage);
        if (sqlMatcher.find()) {
            SqlParam sqlParam = new SqlParam();
            String sqlCommand = sqlMatcher.group(1);
            sqlParam.setSql(sqlCommand);
            Table table = ModelSqlParserUtil.getJSqlTable(sqlCommand);
            if (table != null) {
                String tableName = table.getName();
                exceptionSQLInfo.setTableName(DBTableUtil.removeBackQuoteSymbol(tableName));
            }
            Matcher paramsMatcher = ModelDBConstants.PATTERN_PARAMS.matcher(errorMessage);
            if (paramsMatcher.find()) {
                // insert into tableName (a, b ,c ) values (?, ?, ?) => params [ A, B , C ]
                String[] paramsArray = paramsMatcher.group(1).split(", ");
                sqlParam.setParams(paramsArray);
            }
            exceptionSQLInfo.setSqlParam(sqlParam);
        }
        return exceptionSQLInfo;
    }
    /**
     * Works only for INSERT and returns an empty map for any other statement. tableName keeps any
     * quoting, and indexKeyInfo maps columns to bound values. For INSERT INTO t (a,b,c) VALUES (?,
     * 'x', ?) with params ["1","2"], a maps to "1" and c maps to "2", while 'x' is only logged.
     */
    public static Map<String, Object> getSqlCommandInfo (SqlParam sqlParam) throws JSQLParserException {
        Map<String, Object> returnValue = new HashMap<>();
        // parser sqlCommand
        String sqlCommand = sqlParam.getSql();
        Object[] sqlParameters = sqlParam.getParams();
        Statement statement = CCJSqlParserUtil.parse(sqlCommand, null);
        String sqlTableName = null;
        Map<String, Object> insertKeyValueMap = new HashMap<>();
        if (statement instanceof Insert insert) {
            Table targetTable =  insert.getTable();
            if (Objects.nonNull(targetTable)) {
                sqlTableName = targetTable.getName();
                returnValue.put("tableName", sqlTableName);
            }
            List<Column> insertColumns = insert.getColumns();
            ItemsList itemsList =  insert.getItemsList();
            // An item list that is not an ExpressionList, null included, gives an empty list. In
            // that case no columns are mapped and indexKeyInfo is empty.
            List<Expression> expressList = itemsList instanceof ExpressionList expressionList ? expressionList.getExpressions() : new ArrayList<>();
            int paramIndex = 0;
            for (Expression expression: expressList) {
                if (expression instanceof JdbcParameter) {
                    // JdbcParameter indexes are one-based, hence the minus one. The column is
                    // paired by the value's position (paramIndex), which counts literals as well
                    // as placeholders.
                    int i = ((JdbcParameter) expression).getIndex();
                    int objIndex = i - 1;
                    Object value = sqlParameters[objIndex];
                    Object validValue = getValidValue(value);
                    insertKeyValueMap.put(insertColumns.get(paramIndex).getColumnName(), validValue);
                    printJdbcParameter(validValue, paramIndex);
                } else {
                    printExpressParamIndex(expression, paramIndex);
                }
                paramIndex++;
            }
            returnValue.put("indexKeyInfo", insertKeyValueMap);
        }
        return returnValue;
    }
    private static void printJdbcParameter(Object validValue, int paramIndex) {
        String validValueData = validValue == null ? "null" : "'" + validValue;
        logger.debug("get paramIndex({}) org(?) , new({})", paramIndex , validValueData);
    }

    /**
     * Only string and NULL literals are logged. Numbers, function calls and other expressions
     * produce no log line.
     */
    private static void printExpressParamIndex(Expression expression, int paramIndex) {

        if (expression instanceof StringValue) {
            SimpleNode node =  ((StringValue) expression).getASTNode();
            logger.debug("process paramIndex({}) node({})", paramIndex , node.jjtGetValue());
        } else if ((expression instanceof NullValue)) {
            logger.debug("process paramIndex({}) node({})", paramIndex , "NULL/null");
        }
    }

    /**
     * Never returns null, because a null value becomes the four-letter string "null". Strings pass
     * through unchanged. A java.util.Date, including subclasses such as java.sql.Timestamp, is
     * converted to LocalDateTime and formatted by dashDateTimeFullFormat. Anything else uses
     * toString, so Integer 5 gives "5".
     */
    private static Object getValidValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return value;
        }
        Object validValue;
        if (value instanceof Date) {
            LocalDateTime localDateTime = ModelDrivenDateTimeFormatUtil.convertDateToLocalDateTime((Date)value);
            validValue =  ModelDrivenDateTimeFormatUtil.dashDateTimeFullFormat(localDateTime);
            // 直接回傳不加單引號
        } else {
            validValue = value.toString();
        }
        return validValue;
        }

    /**
     * Covers INSERT, UPDATE, DELETE, ALTER and CREATE TABLE directly. A SELECT is handed to
     * SqlParserUtil.getTableObj, which gets the same SQL text again, and any other statement type
     * returns null.
     */
    public static Table getJSqlTable(String sql) throws JSQLParserException {
        Table table = null;
        Statement statement = CCJSqlParserUtil.parse(sql);
        if (statement instanceof Insert insert) {
            table =  insert.getTable();
        } else if (statement instanceof Update update) {
            table = update.getTable();
        } else if (statement instanceof Delete delete) {
            table = delete.getTable();
        } else if (statement instanceof Alter alter) {
            table = alter.getTable();
        } else if (statement instanceof CreateTable createTable) {
            table = createTable.getTable();
        } else if (statement instanceof Select) {
            // select 使用 SqlParserUtil 取得 Table
            table = SqlParserUtil.getTableObj(sql);
        }
        return  table;
    }

}
