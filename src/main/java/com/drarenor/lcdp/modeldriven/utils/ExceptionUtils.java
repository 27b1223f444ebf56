/*
 * Rewrites the messages of an exception chain so that SQL errors read clearly. filterSQLException
 * wraps dealSQLException, which walks down to the innermost cause and copies a SQLException's
 * message outward through every enclosing throwable. customizeErrorMessage builds that text: a
 * coded, localized description for duplicate-entry errors, or otherwise the original message plus
 * the columns a publish changed. It reads the "exceptionAlterDDL" and "draftModelTables" entries
 * of the ModelDrivenContext extra map, so those entries must be set before it runs.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.TableIndex;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 优化sql的exception信息
 */
@Component
public class ExceptionUtils {

    private static final Logger log = LoggerFactory.getLogger(ExceptionUtils.class);

    /**
     * Never throws: any failure during the rewrite, including reflection errors, is logged, and
     * the same object comes back either way.
     */
    public Throwable filterSQLException(Throwable e){
        try {
            this.dealSQLException(e);
            return e;
        } catch (Exception e1) {
            log.error("ExceptionUtils.filterSQLException error!", e1);
            return e;
        }
    }


    /**
     * 遍历处理sqlException异常
     */
    public  Throwable dealSQLException(Throwable throwable)  throws Exception {
        // detailMessage is the private Throwable field behind getMessage, so setting it changes
        // the message in place without wrapping.
        Field superDetailMessage = Throwable.class.getDeclaredField("detailMessage");
        if (throwable != null) {
            if (throwable.getCause() == null) {
                // Only the innermost cause is rewritten here, and only when it is a SQLException
                // whose JDBC chain has a next exception; the new text comes from that next
                // exception.
                if ((throwable instanceof SQLException) && ((SQLException) throwable).getNextException() != null) {
                    superDetailMessage.setAccessible(true);
                    superDetailMessage.set(throwable, customizeErrorMessage(((SQLException) throwable).getNextException()));
                }
                return throwable;
            } else {
                //递归
                Throwable causeExceptions = dealSQLException(throwable.getCause());
                if (causeExceptions == null) {
                    return throwable;
                }
                // A SQLException returned from below is passed upward unchanged, so each outer
                // wrapper takes its message; if it is not one, this level returns itself and the
                // outer levels keep their own messages.
                if (causeExceptions instanceof SQLException) {
                    SQLException cause = (SQLException) causeExceptions;
                    superDetailMessage.setAccessible(true);
                    //override父类exception的detailMessage（也就是e.getMessage()后的值）
                    superDetailMessage.set(throwable, cause.getMessage());
                    return cause;
                }
            }
        }
        return throwable;
    }

    /**
     * 定制化错误信息
     */
    public String customizeErrorMessage(Throwable throwable){
        String message = throwable.getMessage();
        //Duplicate entry异常
        if (message.indexOf("Duplicate entry")!=-1) {
            int startRowValue = message.indexOf("\'");
            int endRowValue = message.indexOf("\'",startRowValue+1);
            String rowValue = message.substring(startRowValue+1,endRowValue);
            int startKeyName = message.indexOf("\'",endRowValue+1);
            int endKeyName = message.indexOf("\'",startKeyName+1);
            String keyName = message.substring(startKeyName+1,endKeyName);
            //获取唯一索引成员域
            String i18nDescription = null;
            List<String> keyMembers = getConstrainMember(keyName);
            // If the index members are known, the three-argument bundle text is used; an empty
            // list falls back to the two-argument text.
            if(CollectionUtils.isNotEmpty(keyMembers)){
                String memberStr = String.join(",", keyMembers);
                i18nDescription = String.format(ResourceBundleUtils.getString("sqlException.duplicateentry.WithConstrainMember"), rowValue, keyName, memberStr);
            }else{
                i18nDescription = String.format(ResourceBundleUtils.getString("sqlException.duplicateentry"), rowValue, keyName);
            }

            // Gives "errCode:<code>  description:<text>"; the DDL note below is never added in
            // this branch.
            StringBuilder builder = new StringBuilder()
                    .append("errCode:")
                    .append("P.LCDP.102.0001")
                    .append("  ")
                    .append("description:")
                    .append(i18nDescription);
            return builder.toString();
        }

        //发布时有更改ddl，附加更改字段提示
        Map<String, Object> currentModifyColumns = (Map<String, Object>) ModelDrivenContext.getContext().getExtraMap().get("exceptionAlterDDL");
        if(MapUtils.isNotEmpty(currentModifyColumns)){
            String tableName = (String) currentModifyColumns.get("exceptionAlterDDLTable");
            // String.format prints the column list in List form, such as [c1, c2], and a missing
            // list prints as [].
            List<String> modifyColumnNames = (List<String>) currentModifyColumns.getOrDefault("exceptionAlterDDLColumns", new ArrayList<>());
            String alterInfo = String.format(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.SqlExceptionShowAlterColumn"), tableName, modifyColumnNames);
            message = message + ", " +alterInfo ;
        }


        return message;
    }

    /**
     * Returns the members of the draft table's index named keyName, where the table is the one
     * named in the exceptionAlterDDL entry; returns an empty list when that entry is absent or no
     * index has that name.
     */
    public List<String> getConstrainMember(String keyName){
        List<String> indexMembers = new ArrayList<>();
        Map<String, Object> currentModifyColumns = (Map<String, Object>) ModelDrivenContext.getContext().getExtraMap().get("exceptionAlterDDL");
        if(MapUtils.isNotEmpty(currentModifyColumns)) {
            String tableName = (String) currentModifyColumns.get("exceptionAlterDDLTable");
            Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>) ModelDrivenContext.getContext().getExtraMap().get("draftModelTables");
            ModelTable modelTable = draftModelTableMap.get(tableName);
            TableIndex tableIndex = modelTable.getIndexes().stream().filter(index -> index.getName().equals(keyName)).findFirst().orElse(null);
            if(Objects.nonNull(tableIndex)){
                indexMembers = tableIndex.getMember();
            }
        }
        return indexMembers;
    }

}
