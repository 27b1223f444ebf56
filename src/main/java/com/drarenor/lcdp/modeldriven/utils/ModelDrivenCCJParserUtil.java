/*
 * Reads comments out of JSqlParser CREATE TABLE results. Column comments come from the token after
 * COMMENT in the column specs, with quotes stripped. The table comment is rebuilt as a COMMENT ON
 * TABLE statement, or null when none exists.
 */
package com.drarenor.lcdp.modeldriven.utils;

import java.util.List;

import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;

import org.apache.commons.lang3.StringUtils;

public class ModelDrivenCCJParserUtil {

    private ModelDrivenCCJParserUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 取得建表語法欄位註釋
     *
     * @param columnDefinition 建表語法欄位描述
     * @return 註釋
     */
    public static String getComment(ColumnDefinition columnDefinition) {
        List<String> columnSpecStrings = columnDefinition.getColumnSpecs();
        return getComment(columnSpecStrings);
    }

    /**
     * 取得建表語法欄位註釋
     *
     * @param columnSpecStrings 欄位規則內容列表
     * @return 註釋
     */
    private static String getComment(List<String> columnSpecStrings) {
        // For specs ["NOT","NULL","COMMENT","'name'"], the index is 2, the next token "'name'" is
        // read, and the quotes are then removed. COMMENT must be followed by a token, or the
        // lookup runs past the list end.
        int commentIndex = getCommentIndex(columnSpecStrings);
        // Stays an empty string when no COMMENT keyword exists, and blank values skip quote
        // removal.
        String commentString = "";
        if (commentIndex != -1) {
            // 註釋內容緊接在 COMMENT 之後
            int commentStringIndex = commentIndex + 1;
            commentString = columnSpecStrings.get(commentStringIndex);
        }
        if (StringUtils.isNotBlank(commentString)) {
            // 取得到的註釋內容會有引號，需要移除
            commentString = DBTableUtil.removeApostropheSymbol(commentString);
        }
        return commentString;
    }

    /**
     * 取得註釋索引, 沒有的話，回傳index = -1
     *
     * @param columnSpecStrings 欄位規則內容列表
     * @return 註釋欄位規則索引,
     */
    private static int getCommentIndex(List<String> columnSpecStrings) {
        for (int i = 0; i < columnSpecStrings.size(); i++) {
            // Case-insensitive, and the first COMMENT wins.
            if ("COMMENT".equalsIgnoreCase(columnSpecStrings.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 取得表格註釋
     *
     * @param createTable
     * @return
     */
    public static String getTableComment(CreateTable createTable) {
        String tableName = createTable.getTable().getName();
        List<String> tableOptions = createTable.getTableOptionsStrings();

        String tableCommentSql = null;
        // Unlike column specs, this is an exact, case-sensitive match, and the value is the next
        // token, or the one after it when the next token is the optional "=". For example,
        // ["COMMENT","=","'orders'"] on table orders gives "COMMENT ON TABLE orders IS 'orders';",
        // keeping the quotes as the SQL literal.
        int commentIndex = tableOptions.indexOf("COMMENT");
        if (commentIndex != -1) {
            int valueIndex = commentIndex + 1 < tableOptions.size() && "=".equals(tableOptions.get(commentIndex + 1))
                    ? commentIndex + 2 : commentIndex + 1;
            if (valueIndex < tableOptions.size()) {
                tableCommentSql = String.format("%s ON TABLE %s IS %s;",
                        "COMMENT", tableName, tableOptions.get(valueIndex));
            }
        }
        return tableCommentSql;
    }


}
