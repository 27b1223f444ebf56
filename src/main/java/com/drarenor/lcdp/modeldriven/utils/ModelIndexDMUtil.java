/*
 * Turns index information into TableIndex objects from three sources: raw CREATE INDEX statements
 * keyed by index name, single unique columns, and JSqlParser Index definitions. The JSqlParser
 * definitions are converted by ModelSqlParserDMUtil.convertToTableIndex. Names and members pass
 * through DBTableUtil.removeSchemaSymbol so that they compare as plain names. isConstraint
 * separates primary key and column-unique constraints from ordinary indexes.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jsqlparser.statement.create.table.Index;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Table index conversion util
 *
 */
public class ModelIndexDMUtil {

    private static final Logger log = LoggerFactory.getLogger(ModelIndexDMUtil.class);
    private static final String _CLASSTAG =  "[" + ModelIndexDMUtil.class.getSimpleName() + "]";

    /**
     * Each map value must be a String holding the statement for the index named by its key. The
     * type is found by text matching, and the members come from the parenthesized column list.
     */
    public static List<TableIndex> convertToTableIndex( Map<String,Object> indexCreateSqls, String tableName){
        List<TableIndex> tableIndexes = new ArrayList<>();

        //map to TableIndex and add to tabelIndexes
        String indexToken = "  "+ IndexTypeEnum.INDEX.getIndexCommandChar();
        // The result keeps the map's iteration order, and each entry produces exactly one
        // TableIndex.
        for(String indexName: indexCreateSqls.keySet()){
            String createIndexSqlCommand = (String) indexCreateSqls.get(indexName);

            TableIndex tempIndex = new TableIndex();
            tempIndex.setName(indexName);
            tempIndex.setTableName(tableName);
            // indexToken is two spaces followed by the INDEX command text, so only that exact
            // spacing after CREATE OR REPLACE [UNIQUE] matches. When neither pattern matches, the
            // type stays unset.
            if(createIndexSqlCommand.contains("CREATE OR REPLACE UNIQUE"+indexToken)){
                tempIndex.setType(IndexTypeEnum.UNIQUE_INDEX);
            }else if(createIndexSqlCommand.contains("CREATE OR REPLACE"+indexToken)){
                tempIndex.setType(IndexTypeEnum.INDEX);
            }

            // Members run from the first '(' to the first ')'. For example, ON T(A ASC, B DESC)
            // yields A and B, because ASC and DESC are stripped before schema symbols are removed.
            // If a parenthesis is missing, indexOf returns -1 and substring throws.
            int memberStart = createIndexSqlCommand.indexOf("(");
            int memberEnd = createIndexSqlCommand.indexOf(")");
            String memberStr = createIndexSqlCommand.substring(memberStart+1, memberEnd);
            List<String> members = new ArrayList<>();
            String[] memberToken = memberStr.split(",");
            Arrays.stream(memberToken).forEach(row->{

                row = row.replaceAll(" ASC","").replaceAll(" DESC","");
                row = DBTableUtil.removeSchemaSymbol(row.trim());
                members.add(row);
            });

            tempIndex.setMember(members);
            tableIndexes.add(tempIndex);
        }
        log.debug(_CLASSTAG+" index:{}", tableIndexes);
        return tableIndexes;
    }

    /**
     * For example, orders and email give orders_email_consukey.
     * ModelSqlParserDMUtil.checkColumnUniqueIndex recognizes a column-unique constraint by this
     * name ending.
     */
    public static String getConstraintUniqueName(String tableName, String columnName){
        String returnValue = String.join("_", tableName, columnName, "consukey" );
        return  returnValue;
    }

    /**
     * Returns null for a null column. Otherwise it builds a one-member CONSTRAINT_UNIQUE index.
     * tableName is used only to build the name, and the index's own table name is left unset.
     */
    public static TableIndex convertTableColumnToTableColumnUniqueIndex(TableColumn tableColumn, String tableName){
        if(tableColumn==null){
            return null;
        }
        //generate unique index name
        String columnName = tableColumn.getColumnName();
        List<String> members = new ArrayList<>();
        members.add(columnName);
        String indexName = getConstraintUniqueName(tableName, columnName);

        TableIndex tableIndex = new TableIndex();
        // The name is table_column_consukey, built only from the two names passed in.
        tableIndex.setName(indexName); //少了模型ID encode後的結果, table_column_idx
        tableIndex.setMember(members);
        tableIndex.setType(IndexTypeEnum.CONSTRAINT_UNIQUE);

        log.debug("[ModelSchemaUtil] found column unique index({})", columnName);
        return tableIndex;
    }

    /**
     * Keeps every non-null parsed index, including those typed UNIQUE, in input order.
     */
    public static List<TableIndex> getConstraintsIndexes(List<Index> ccjIndexes, String tableName, String pkName ){
        //constraint
        List<TableIndex> existedTableIndexes = ccjIndexes.stream().filter(ccjIndex -> ccjIndex!=null)
                .map(ccjIndex-> ModelSqlParserDMUtil.convertToTableIndex(ccjIndex,tableName,pkName))
                .collect(Collectors.toList());
        return existedTableIndexes;
    }


    /**
     * The type comparison is exact and case-sensitive, so UNIQUE KEY entries stay and become
     * UNIQUE_INDEX in the conversion. getType() must not return null.
     */
    public static List<TableIndex> getTableIndexes(List<Index> ccjIndexes, String tableName, String pkName ){
        //excludes constraint unique indexes
        List<TableIndex> existedTableIndexes = ccjIndexes.stream().filter(ccjIndex -> ccjIndex!=null && !ccjIndex.getType().equals("UNIQUE"))
                .map(ccjIndex-> ModelSqlParserDMUtil.convertToTableIndex(ccjIndex,tableName,pkName))
                .collect(Collectors.toList());
        return existedTableIndexes;
    }

    /**
     * True only for PRIMARY_KEY and CONSTRAINT_UNIQUE. Comparing enum constants with == is
     * sufficient.
     */
    public static boolean isConstraint(TableIndex tableIndex){
        if(tableIndex.getType()== IndexTypeEnum.PRIMARY_KEY || tableIndex.getType()==IndexTypeEnum.CONSTRAINT_UNIQUE){
            return true;
        }
        return false;
    }



}
