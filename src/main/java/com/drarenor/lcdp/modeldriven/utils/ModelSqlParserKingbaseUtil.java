/*
 * Turns a parsed Kingbase CREATE TABLE statement from JSqlParser into the model's TableColumn and
 * TableIndex objects. The statement comes from fetchCCJCreateTable, which parses the DDL text held
 * in the first result row. getTableColumns passes each column definition through
 * convertToTableColumn. That method maps the type name to a DataTypeEnum, reads DEFAULT, NOT NULL
 * and AUTO_INCREMENT from the column specs and takes size and scale from the type arguments. It
 * then scans the whole index list to mark primary-key and unique columns. getTableIndexes converts
 * the same index list separately, and the class keeps no state beyond its logger.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelSqlParserKingbaseUtil {

    private static final Logger log = LoggerFactory.getLogger(ModelSqlParserKingbaseUtil.class);
    private static final String _CLASSTAG = "[" + ModelSqlParserKingbaseUtil.class.getSimpleName() + "]";

    /**
     * Returns true only for a UNIQUE index on at most one column whose index name equals the given
     * column name, so a unique index named differently from its column is not counted.
     */
    public static boolean checkColumnUniqueIndex(Index index, String columnName) {
        String ccjIndexName = index.getName();
        String ccjIndexType = index.getType();
        if (ccjIndexType.equals("UNIQUE") && index.getColumnsNames().size() <= 1) {
            boolean isColumnIndex = StringUtils.equals(ccjIndexName, columnName);
            return isColumnIndex;
        }
        return false;
    }

    /**
     * Builds one TableColumn from a column definition, returning null for a null definition;
     * indexes must be non-null because it is streamed, which is why getTableColumnNames
     * substitutes an empty list.
     */
    public static TableColumn convertToTableColumn(ColumnDefinition columnDefinition, List<Index> indexes) {
        if (columnDefinition == null) {
            return null;
        }
        TableColumn tableColumn = new TableColumn();
        String ccjColumnName = columnDefinition.getColumnName();
        List<String> cjColumnDefSpecs = columnDefinition.getColumnSpecs();
        tableColumn.setColumnName(DBTableUtil.removeBackQuoteSymbol(ccjColumnName));
        tableColumn.setComment(ModelDrivenCCJParserUtil.getComment(columnDefinition));
        ColDataType colDataType = columnDefinition.getColDataType();
        tableColumn.setDataType(kingbaseToMysqlTypeMapper(colDataType));
        colDataType.getArgumentsStringList();
        if (CollectionUtils.isNotEmpty(cjColumnDefSpecs)) {
            setDefaultValue(cjColumnDefSpecs, tableColumn);
        }

        // An AUTO_INCREMENT column is forced non-nullable and skips the size/scale parsing that
        // the other branch performs.
        if (cjColumnDefSpecs != null && cjColumnDefSpecs.contains("AUTO_INCREMENT")) {
            tableColumn.setAutoIncrement(true);
            tableColumn.setNullable(false);
        } else {
            boolean columnNullable = fetchCCJNullable(cjColumnDefSpecs);
            tableColumn.setNullable(columnNullable);
            processSizeScale(columnDefinition, tableColumn);
        }

        // Every index is checked against the raw parser column name, before back quotes are
        // removed, so PK and unique flags depend on the index column names being written the same
        // way.
        indexes.stream().forEach(idx -> {
            String indexName = idx.getName();
            String ccjIndexType = idx.getType();
            if (ccjIndexType.equals("PRIMARY KEY") && idx.getColumnsNames().contains(ccjColumnName)) {
                tableColumn.setPK(true);
            }
            if (checkColumnUniqueIndex(idx, ccjColumnName)) {
                tableColumn.setUnique(true);
            }
        });

        return tableColumn;
    }

    /**
     * Upper-cases the type name and strips double quotes, so "varchar2" becomes VARCHAR2 and then
     * maps to VARCHAR; only the listed Kingbase spellings are translated.
     */
    public static DataTypeEnum kingbaseToMysqlTypeMapper(ColDataType colDataType){
        String kingbaseType = colDataType.getDataType().toUpperCase().replaceAll("\"", "");
        DataTypeEnum mysqlType = null;
        switch (kingbaseType){
            case "CHARACTER VARYING": mysqlType = DataTypeEnum.VARCHAR; break;
            case "CHAR VARYING": mysqlType = DataTypeEnum.VARCHAR; break;
            case "VARCHAR2": mysqlType = DataTypeEnum.VARCHAR; break;
            case "NVARCHAR2": mysqlType = DataTypeEnum.VARCHAR; break;
            case "NVARCHAR": mysqlType = DataTypeEnum.VARCHAR; break;
            case "CHARACTER": mysqlType = DataTypeEnum.CHAR; break;
            case "CLOB": mysqlType = DataTypeEnum.TEXT; break;
            case "NCLOB": mysqlType = DataTypeEnum.TEXT; break;
            case "DOUBLE PRECISION": mysqlType =DataTypeEnum.DOUBLE; break;
            case "NUMERIC": mysqlType = DataTypeEnum.DECIMAL; break;
            case "INTEGER": mysqlType = DataTypeEnum.INT; break;
            case "NUMBER": mysqlType = DataTypeEnum.DECIMAL; break;
            case "SMALLSERIAL": mysqlType = DataTypeEnum.SMALLINT; break;
            case "SERIAL": mysqlType = DataTypeEnum.INT; break;
            case "BIGSERIAL": mysqlType = DataTypeEnum.BIGINT; break;
            case "MONEY": mysqlType = DataTypeEnum.DECIMAL; break;
            case "BIT VARYING": mysqlType = DataTypeEnum.VARBINARY; break;
            case "BYTEA": mysqlType = DataTypeEnum.BLOB; break;
        }
        // Any unlisted name is looked up as an enum constant of the same text (for example
        // "INTEGER" is listed, but "VARCHAR" falls here); Enum.valueOf throws
        // IllegalArgumentException when no constant matches.
        if(mysqlType == null)
            mysqlType = DataTypeEnum.valueOf(kingbaseType);
        return mysqlType;
    }

    /**
     * Reads the token right after "DEFAULT" in the column specs as the default value and stores a
     * literal NULL as Java null; the specs must contain a token after DEFAULT.
     */
    public static void setDefaultValue(List<String> cjColumnDefSpecs, TableColumn tableColumn) {
        String targetKey = "DEFAULT";
        if (cjColumnDefSpecs.contains(targetKey)) {
            int defaultPosition = cjColumnDefSpecs.indexOf(targetKey);
            String defaultValue = DBTableUtil.removeApostropheSymbol(cjColumnDefSpecs.get(defaultPosition + 1));
            if ("NULL".equalsIgnoreCase(defaultValue)) {
                defaultValue = null;
            }
            tableColumn.setDefaultValue(defaultValue);
            log.debug(_CLASSTAG + "{}={}", targetKey, defaultValue);
        }
    }

    /**
     * Converts every column definition against the same index list, keeping the definitions'
     * order; a null definition yields a null element.
     */
    public static List<TableColumn> getTableColumns(List<ColumnDefinition> ccjColumnDefinitions, List<Index> ccjIndexes) {
        List<TableColumn> existedTableColumns = ccjColumnDefinitions.stream()
                .map(ccjColumnDef -> ModelSqlParserKingbaseUtil.convertToTableColumn(ccjColumnDef, ccjIndexes))
                .collect(Collectors.toList());
        return existedTableColumns;
    }

    /**
     * Maps a parser index to a TableIndex with back quotes removed from its name and member
     * columns.
     */
    public static TableIndex convertToTableIndex(Index ccjIndex) {
        TableIndex tableIndex = new TableIndex();
        // An index without a name, as a bare PRIMARY KEY constraint is parsed, gets the
        // primary-key command text as its name.
        final String indexName = StringUtils.isNotBlank(ccjIndex.getName()) ? DBTableUtil.removeBackQuoteSymbol(ccjIndex.getName()) : IndexTypeEnum.PRIMARY_KEY.getIndexCommandChar();
        tableIndex.setName(indexName);
        List<String> members = ccjIndex.getColumnsNames().stream().map(member -> DBTableUtil.removeBackQuoteSymbol(member)).collect(Collectors.toList());
        tableIndex.setMember(members);
        String indexTypeName = ccjIndex.getType();
        // Types other than UNIQUE, KEY and PRIMARY KEY leave the TableIndex type unset.
        switch (indexTypeName) {
            case "UNIQUE":
                tableIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
                break;
            case "KEY":
                tableIndex.setType(IndexTypeEnum.INDEX);
                break;
            case "PRIMARY KEY":
                tableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
                break;
            default:
                break;
        }
        return tableIndex;
    }

    public static List<TableIndex> getTableIndexes(List<Index> ccjIndexes) {
        List<TableIndex> existedTableIndexes = ccjIndexes.stream().map(ModelSqlParserKingbaseUtil::convertToTableIndex)
                .collect(Collectors.toList());
        return existedTableIndexes;
    }

    /**
     * Parses the SQL and lists the table names it references; the cast throws ClassCastException
     * when the statement is not a SELECT.
     */
    public static List<String> getTables(final String sql) throws JSQLParserException {
        Statement ccjStatement = CCJSqlParserUtil.parse(sql);
        Select selectStatement = (Select) ccjStatement;
        TablesNamesFinder tableFinder = new TablesNamesFinder();
        List<String> tables = tableFinder.getTableList(selectStatement);
        return tables;
    }

    /**
     * Expects query rows whose first row is a map holding the DDL under the "Create Table" key;
     * the list must not be empty, and the text must parse as CREATE TABLE or the cast fails.
     */
    public static CreateTable fetchCCJCreateTable(List data) throws JSQLParserException {
        Map<String, Object> rowMap = (Map<String, Object>) data.get(0);
        String createTableSql = (String) rowMap.get("Create Table");
        Statement statement = CCJSqlParserUtil.parse(createTableSql);
        CreateTable ccjCreateTable = (CreateTable) statement;
        return ccjCreateTable;
    }

    /**
     * Joins the specs with spaces so the separate tokens "NOT" and "NULL" become "NOT NULL",
     * matched case-insensitively; null or empty specs mean nullable.
     */
    public static boolean fetchCCJNullable(List<String> cjColumnDefSpecs){
        String columnSpecsString = "";
        if(CollectionUtils.isNotEmpty(cjColumnDefSpecs)) columnSpecsString = cjColumnDefSpecs.stream().collect(Collectors.joining(" "));
        if(StringUtils.containsIgnoreCase(columnSpecsString, "not null"))
            return false;
        return true;
    }

    /**
     * Uses only the first space-separated word of each type argument and ignores non-digit values:
     * "VARCHAR(255)" gives size 255, "NUMERIC(10, 2)" gives size 10 and scale 2, and an argument
     * "20 BYTE" gives size 20.
     */
    public static void processSizeScale(ColumnDefinition columnDefinition, TableColumn tableColumn){
        List<String> argumentsStringList = columnDefinition.getColDataType().getArgumentsStringList();
        if(CollectionUtils.isNotEmpty(argumentsStringList)){
            if(argumentsStringList.size() == 1 && NumberUtils.isDigits(argumentsStringList.get(0).split(" ")[0])){
                tableColumn.setSize(Integer.valueOf(argumentsStringList.get(0).split(" ")[0]));
            }
            if(argumentsStringList.size() == 2){
                if(NumberUtils.isDigits(argumentsStringList.get(0).split(" ")[0]))
                    tableColumn.setSize(Integer.valueOf(argumentsStringList.get(0).split(" ")[0]));
                if(NumberUtils.isDigits(argumentsStringList.get(1).split(" ")[0]))
                    tableColumn.setScale(Integer.valueOf(argumentsStringList.get(1).split(" ")[0]));
            }
        }
    }

    /**
     * Returns the table comment, or an empty string when the table options have no COMMENT token.
     */
    public static String getComment(CreateTable ccjCreateTable) {
        List<String> createOptStrs = ccjCreateTable.getTableOptionsStrings();
        String commentKey = "COMMENT";
        String comment = "";
        if (createOptStrs.contains(commentKey)) {
            int commentPosition = createOptStrs.indexOf(commentKey);
            // The value is taken two tokens after COMMENT, skipping the token in between, as in
            // the sequence COMMENT, =, 'orders'.
            comment = DBTableUtil.removeApostropheSymbol(createOptStrs.get(commentPosition + 2));
            log.debug(_CLASSTAG + "comment={}", comment);
        }
        return comment;
    }

    /**
     * Lists the converted column names, so the same type mapping runs here and an unknown type
     * name throws here as well.
     */
    public static List<String> getTableColumnNames(CreateTable ccjCreateTable) {
        List<ColumnDefinition> ccjColumnDefinitions = ccjCreateTable.getColumnDefinitions();
        // The parser returns null when the table declares no indexes, and convertToTableColumn
        // needs a non-null list.
        List<Index> ccjIndexes = Optional.ofNullable(ccjCreateTable.getIndexes()).orElse(new ArrayList<>());
        List<TableColumn> existedTableColumns = getTableColumns(ccjColumnDefinitions, ccjIndexes);
        List<String> existedTableColumnNames = existedTableColumns.stream().map(TableColumn::getColumnName)
                .collect(Collectors.toList());
        return existedTableColumnNames;
    }

}
