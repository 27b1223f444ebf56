/*
 * Turns the table DDL reported by the database into the model's TableColumn and TableIndex objects
 * using JSqlParser. fetchCCJCreateTable first rewrites the 'Create Table' text into a form the
 * parser accepts. The resulting column definitions and indexes then feed getTableColumns and
 * convertToTableIndex. For each column, the index list is scanned to set the primary key flag, and
 * checkColumnUniqueIndex sets the unique flag for constraints whose names end in _consukey. Column
 * comments come from a map keyed by plain column name, and updateComment sets the table comment
 * from query rows.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.create.table.NamedConstraint;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/** CCJ sql parser util
 *
 */
@Component
public class ModelSqlParserDMUtil {

    private static final Logger log = LoggerFactory.getLogger(ModelSqlParserDMUtil.class);
    private static final String _CLASSTAG =  "[" + ModelSqlParserDMUtil.class.getSimpleName() + "]";

    /**
     * Converts the definitions in order. Every call receives the full index list and comment map
     * so that each column can find its own key and unique status.
     */
    public static List<TableColumn> getTableColumns(List<ColumnDefinition> ccjColumnDefinitions, List<Index> ccjIndexes, Map<String, Object> columnMapFromDb ){
        //column defs
        List<TableColumn> existedTableColumns = ccjColumnDefinitions.stream().map(ccjColumnDef-> convertToTableColumn(ccjColumnDef, ccjIndexes, columnMapFromDb)).collect(Collectors.toList());
        return existedTableColumns;
    }



    /**
     * Builds one TableColumn from a parsed column definition. It uses the index list for the
     * primary key and unique flags and the map for the column comment.
     */
    public static TableColumn convertToTableColumn(ColumnDefinition columnDefinition, List<Index> indexes, Map<String,Object> columnMapFromDb) {
        // A null definition yields a null element in the caller's list.
        if(columnDefinition==null) {
            return null;
        }

        TableColumn tableColumn = new TableColumn();
        String ccjColumnName = columnDefinition.getColumnName();
        List<String> cjColumnDefSpecs = columnDefinition.getColumnSpecs();

        // The raw name, with its schema quoting, is kept in ccjColumnName because the index member
        // names compared against it below are raw as well.
        String pureColumnName = DBTableUtil.removeSchemaSymbol(ccjColumnName);
        tableColumn.setColumnName(pureColumnName); //原本就不帶 model id

        // The comment is looked up by the stripped name, so a column missing from the map gets a
        // null comment.
        tableColumn.setComment((String) columnMapFromDb.get(tableColumn.getColumnName()));

        // The type name is upper-cased and must equal a DataTypeEnum constant. For example,
        // VARCHAR2(50) gives VARCHAR2 with the argument list [50]. An unknown name makes valueOf
        // throw IllegalArgumentException.
        ColDataType colDataType = columnDefinition.getColDataType();
        //VARCHAR2(50)
        tableColumn.setDataType(DataTypeEnum.valueOf(colDataType.getDataType().toUpperCase()));
        //arguments for size, scale
        List<String> dataTypeArgs = colDataType.getArgumentsStringList();

        //default value
        if(CollectionUtils.isNotEmpty(cjColumnDefSpecs))
            ModelSqlParserUtil.setDefaultValue(cjColumnDefSpecs,tableColumn);

        //hack, auto increment
        if(CollectionUtils.isNotEmpty(cjColumnDefSpecs) && cjColumnDefSpecs.contains("AUTO_INCREMENT")){
            // AUTO_INCREMENT is the text fetchCCJCreateTable substitutes for IDENTITY(1, 1). Such
            // a column is forced non-null, and its size is the first type argument (INT(10) gives
            // 10). processSizeScale is skipped for it.
            tableColumn.setAutoIncrement(true);
            //auto increment 的size不知道要怎麼取得
            if(dataTypeArgs!=null)
                tableColumn.setSize(Integer.valueOf(dataTypeArgs.get(0)));
            tableColumn.setNullable(false);
        }else{
            // Without AUTO_INCREMENT, nullability comes from the column specs, and size and scale
            // come from the whole definition.
            boolean columnNullable = ModelSqlParserUtil.fetchCCJNullable(cjColumnDefSpecs);//isNullable?
            tableColumn.setNullable(columnNullable);

            ModelSqlParserUtil.processSizeScale(columnDefinition,tableColumn);
        }

        //pk and unique constraint flags
        indexes.stream().forEach(idx->{

            // Every index is checked, so a column can gain both the primary key and unique flags,
            // and flags are only ever set to true.
            String ccjIndexName = idx.getName();
            // The type must not be null, because equals is called on it.
            String ccjIndexType = idx.getType();
            DBTableUtil.removeSchemaSymbol(ccjIndexName);
            // Raw names are compared with raw names, so both must use the same quoting. A
            // composite primary key marks every one of its member columns.
            if(ccjIndexType.equals("PRIMARY KEY") && idx.getColumnsNames().contains(ccjColumnName)){
                tableColumn.setPK(true);
                log.debug(_CLASSTAG+ "[convertToTableColumn] column({}) set constraint pk", pureColumnName);
            }

            //unique constraint
            boolean isConstrainUnique =  checkColumnUniqueIndex(idx,ccjColumnName);
            // Only a single-column named UNIQUE constraint ending in <column>_consukey sets the
            // flag; other unique indexes do not.
            if(isConstrainUnique){
                tableColumn.setUnique(true);
                log.debug(_CLASSTAG+ "[convertToTableColumn] column({}) set set constraint unique", pureColumnName);
            }

        });

        // Every parsed column is given the SIMPLE relation type.
        tableColumn.setRelationTypeEnum(ModelFieldRelationTypeEnum.SIMPLE);

        return tableColumn;
    }

    /**
     * Expects 'tableComment' and 'columnComment' entries holding lists of row maps, each
     * defaulting to an empty list. The table comment is the COMMENT$ value of the first
     * tableComment row.
     */
    public static void updateComment(ModelTable actualModelTable, Map<String, Object> commentOfTableAndColumn) {
        //table comment
        List<Map<String,String>> tableCommentData = (List<Map<String,String>>)
                MapUtils.getObject(commentOfTableAndColumn, "tableComment",  new ArrayList<Map<String,String>>());
        if(CollectionUtils.isNotEmpty(tableCommentData)){
           String tableComment =  tableCommentData.get(0).get("COMMENT$");
            actualModelTable.setComment(tableComment);
        }

        //column comment
        List<Map<String,String>> columnCommentDBData = (List<Map<String,String>>) MapUtils.getObject(commentOfTableAndColumn, "columnComment",
                new ArrayList<Map<String,String>>());
        if(CollectionUtils.isNotEmpty(columnCommentDBData)){
        }
    }

    /**
     * Index and member names are stripped of schema symbols. UNIQUE and UNIQUE KEY map to
     * UNIQUE_INDEX, KEY maps to INDEX, and PRIMARY KEY maps to PRIMARY_KEY. Any other type leaves
     * the type unset, and a null type throws NullPointerException in the switch.
     */
    public static TableIndex convertToTableIndex(Index ccjIndex,String tableName, String pkName ){
        String ccjIndexName = ccjIndex.getName();
        String indexName = DBTableUtil.removeSchemaSymbol( ccjIndexName);
        List<String> members = ccjIndex.getColumnsNames().stream().map(member->DBTableUtil.removeSchemaSymbol(member)).collect(Collectors.toList());
        TableIndex tableIndex = new TableIndex();
        tableIndex.setTableName(tableName);
        tableIndex.setName(indexName); //少了模型ID encode後的結果, table_column_idx
        tableIndex.setMember(members);

        String indexTypeName = ccjIndex.getType();
        switch (indexTypeName){
            case "UNIQUE":
            case "UNIQUE KEY":
                tableIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
                break;
            case "KEY":
                tableIndex.setType(IndexTypeEnum.INDEX);
                break;
            case "PRIMARY KEY":
                tableIndex.setType(IndexTypeEnum.PRIMARY_KEY);
                break;
        }
        return tableIndex;
    }

    /*
    Turns the "Create Table" ddl into a CCJ CreateTable:
    the STORAGE clause is cut off, IDENTITY(1, 1) becomes AUTO_INCREMENT
    and CLUSTER / NOT CLUSTER is removed from the primary key constraint.
    */
    public static CreateTable fetchCCJCreateTable(List data) throws JSQLParserException {
        // Only the first row is read, and it must hold the DDL under the exact key 'Create Table'.
        Map<String,Object> rowMap = (Map)data.get(0);
        String createTableSql = (String) rowMap.get("Create Table");

        // Truncates from the character just before STORAGE(ON, which is usually the separating
        // space, so ') STORAGE(ON ...' keeps ')'. A position of 0 or -1 leaves the text whole.
        int ignoreStrIndStart = createTableSql.indexOf("STORAGE(ON");
        if(ignoreStrIndStart > 0)
            createTableSql = createTableSql.substring(0,ignoreStrIndStart-1);
        //identity(1,1) fix
        createTableSql = createTableSql.replaceAll("IDENTITY\\(1,\\ 1\\)", "AUTO_INCREMENT");
        // The IDENTITY rewrite matches only the exact text IDENTITY(1, 1) with one space after the
        // comma. Other seeds or spacing stay as they are and reach the parser unchanged.
        log.debug(_CLASSTAG+"[fetchCCJCreateTable] createTableSql:sorted out: {}",createTableSql);
        LinkedList<String> okPartialSql = new LinkedList<>();
        String primaryKeyPartialSql = "";
        List<Integer> offsetPartialSql=  new ArrayList<>();
        // Splitting on commas also cuts type arguments such as DECIMAL(10, 2). The pieces are
        // rejoined with commas, so only the primary key piece is actually altered.
        String[] createTableArray = createTableSql.split(",");

        for(int createTokenIndex = 0;createTokenIndex<createTableArray.length;createTokenIndex++){
            String createRowStr = createTableArray[createTokenIndex];
            // NOT CLUSTER is removed before CLUSTER. Otherwise ' PRIMARY KEY NOT CLUSTER (' would
            // become 'PRIMARY KEY NOT ('; in this order it becomes 'PRIMARY KEY ('.
            if(createRowStr.contains("CONSTRAINT") && createRowStr.contains(IndexTypeEnum.PRIMARY_KEY.getIndexCommandChar())){
                //PRIMARY KEY CLUSTER ( `DATA1` )
                createRowStr = createRowStr.replace(" NOT CLUSTER ", " ");
                createRowStr = createRowStr.replace(" CLUSTER ", " ");
                okPartialSql.add(createRowStr);
            }else{
                okPartialSql.add(createRowStr);
            }
        }

        // Rejoining restores every comma the split removed.
        String okCreateTableSql = String.join(",",okPartialSql);
        log.info(_CLASSTAG+"[fetchCCJCreateTable] okCreateTableSql:{}", okCreateTableSql);
        // A syntax error surfaces as JSQLParserException. A statement other than CREATE TABLE
        // fails the cast with ClassCastException.
        Statement statement = CCJSqlParserUtil.parse(okCreateTableSql);
        CreateTable ccjCreateTable = (CreateTable) statement;
        return  ccjCreateTable;
    }

    /**
     * Decides whether an index is the per-column unique constraint for this column.
     */
    public static boolean checkColumnUniqueIndex(Index index,String columnName){
        //test name
        String ccjIndexName = index.getName();
        String ccjIndexType = index.getType();
        String pureIndexName = DBTableUtil.removeSchemaSymbol(ccjIndexName);
        String pureColumnName = DBTableUtil.removeSchemaSymbol(columnName);
        boolean isColumnIndex = false;

        // All five conditions must hold: a non-blank name, a NamedConstraint, the exact type
        // UNIQUE, one member, and a stripped name ending in <column>_consukey. For example,
        // T_EMAIL_consukey on column EMAIL matches.
        if(StringUtils.isNotBlank(ccjIndexName) && index instanceof NamedConstraint && ccjIndexType.equals("UNIQUE") && index.getColumnsNames().size()==1 && pureIndexName.endsWith(String.join("_",pureColumnName, "consukey")) ){
            log.debug(_CLASSTAG + "found ColumnUnique Constraint:%s index({})",pureIndexName, index);
            isColumnIndex = true;
        }
        return isColumnIndex;
    }


}
