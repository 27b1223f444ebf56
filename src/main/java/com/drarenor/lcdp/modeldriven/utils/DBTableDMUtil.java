/*
 * Static helpers that strip quote characters from identifiers, check whether any table's primary
 * key or auto-increment column differs between the draft model and the model read from the
 * database, and build constraint and index names. The change check calls ColumnCompareUtil and
 * IndexCompareUtil for each table and stops at the first table where either comparison returns a
 * non-empty map. The name builders join a table name and optional index name with underscores plus
 * a fixed suffix, and they reject a null table name through Assert.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.compare.ColumnCompareUtil;
import com.drarenor.lcdp.modeldriven.utils.compare.IndexCompareUtil;

import io.jsonwebtoken.lang.Assert;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBTableDMUtil {

    private static Log _logger = LogFactory.getLog(DBTableDMUtil.class);

    //mysql
    public static String removeBackQuoteSymbol(String name){
        // replaceAll takes a regex, and a backquote has no special meaning in one, so every
        // backquote is removed: `user_id` becomes user_id. A null name throws
        // NullPointerException.
        String returnValue = name.replaceAll("`","");
        return returnValue;
    }

    //dm mysql syntax
    public static String removeApostropheSymbol(String name){
        // A null name is returned as is; otherwise every single quote is removed, so 'abc' becomes
        // abc.
        if(name==null) {
            return name;
        }
        String returnValue = name.replaceAll("'","");
        return returnValue;
    }

    /**
     * Walks the tables read from the database and looks up the draft table under the same key.
     * Auto-increment is compared before the primary key. Returns false when the database map is
     * empty or no table differs.
     */
    public static boolean checkChangePkAndAutoIncrement(Map<String, ModelTable> draftModelTableMap, Map<String, Object> modelTablesOfDb) {
        boolean isChangePkAndAutoIncrement = false;
        //stops at the first table whose pk or auto increment changed

        String checkResultReturnMessage="dummy";
        // The message variable is used only for logging; the boolean is the only result.
        for(String tableName:modelTablesOfDb.keySet()){
            ModelTable draftModelTable = draftModelTableMap.get(tableName);
            ModelTable actualModelTable = (ModelTable) modelTablesOfDb.get(tableName);

            LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changedAutoIncrmtMap = ColumnCompareUtil.getChangeAutoIncrementColumn(draftModelTable.getColumns(), actualModelTable.getColumns());
            // A non-empty map means at least one column gained or lost auto-increment, so the loop
            // breaks and the primary key of that table is not compared.
            boolean isChangeAutoIncrement = MapUtils.isNotEmpty(changedAutoIncrmtMap);
            if(isChangeAutoIncrement){
                isChangePkAndAutoIncrement = true;
                checkResultReturnMessage=  String.format("no changed. modelTable(%s) isChangeAutoIncrement(%b)", tableName, isChangeAutoIncrement);
                _logger.info(checkResultReturnMessage);
                break;
            }

            // Reached only when auto-increment is unchanged for this table.
            LinkedHashMap<AlterIndexEnum, TableIndex> changedPkMap = IndexCompareUtil.getChangePkIndex(draftModelTable, actualModelTable);
            boolean isChangePk = MapUtils.isNotEmpty(changedPkMap);
            if(isChangePk){
                isChangePkAndAutoIncrement = true;
                checkResultReturnMessage = String.format("no changed. modelTable(%s)  isChangePk(%b)", tableName, isChangePk);
                _logger.info(checkResultReturnMessage);
                break;
            }

        }

        // Tables after the first changed one are never compared.
        return isChangePkAndAutoIncrement;
    }

    public static String genPrimaryKey(String tableName){
        Assert.notNull(tableName," genPrimaryKey: tableName can't be null");
        // For example, orders gives orders_pkey.
        String pkName = String.join("_", tableName, "pkey");
        return pkName;
    }

    public static String genConstraintUniqueKey(String tableName){
        Assert.notNull(tableName," genConstraintUniqueKey: tableName can't be null");
        // For example, orders gives orders_consukey. This has the same suffix as
        // ModelIndexDMUtil.getConstraintUniqueName, without a column part.
        String pkName = String.join("_", tableName, "consukey");
        return pkName;
    }

    public static String genUniqueKey(String tableName, String indexName){
        Assert.notNull(tableName," genUniqueKey: tableName can't be null");
        // For example, orders and idx1 give orders_idx1_idxukey. indexName is not asserted, and
        // String.join writes a null element as the text null.
        String ukName = String.join("_", tableName, indexName, "idxukey");
        return ukName;
    }

    public static String genGenericKey(String tableName, String indexName){
        Assert.notNull(tableName," genGenericKey: tableName can't be null");
        // Same pattern with the idxkey suffix: orders and idx1 give orders_idx1_idxkey.
        String ukName = String.join("_",  tableName, indexName, "idxkey");
        return ukName;
    }
}
