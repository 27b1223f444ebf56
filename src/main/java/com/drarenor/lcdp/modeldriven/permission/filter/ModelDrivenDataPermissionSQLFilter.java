/*
 * Applies the current user's row permissions to model-driven queries as a framework
 * data-permission filter. Raw SQL is touched only when it contains the ${dataPerm} tag: the user's
 * permission is fetched, its column permission is copied onto the options, and every tag is
 * replaced by " and (<row condition>)" or by a space. DSL queries get the row-permission condition
 * appended to their fixed condition. In both paths a failure while fetching the permission is
 * logged and rethrown as IllegalStateException.
 */
package com.drarenor.lcdp.modeldriven.permission.filter;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.filter.DWDataPermissionSQLFilter;
import com.drarenor.app.data.DWDataPermissionOption;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.data.permission.DWRowPermissionDefaultMatchOption;
import com.drarenor.data.permission.DWRowPermissionMatchOption;
import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.lcdp.modeldriven.permission.ModelDrivenDataPermission;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模型驱动引擎自定义的权限过滤条件
 */
public class ModelDrivenDataPermissionSQLFilter extends DWDataPermissionSQLFilter {

    private final static Logger log = LoggerFactory.getLogger(ModelDrivenDataPermissionSQLFilter.class);

    // 模型驱动引擎自定义的权限过滤TAG标签
    public final static String TAG_DATA_PERM = "${dataPerm}";

    /**
     * Log prefix of the form "[ModelDrivenDataPermissionSQLFilter]".
     */
    private final static String CLASS_LOG_TAG = "[" + ModelDrivenDataPermissionSQLFilter.class.getSimpleName() + "]";

    /**
     * Pre-quoted so the single space is used literally as regex replacement text.
     */
    private final static String MATCH_QUOTE_EMPTY = Matcher.quoteReplacement(" ");

    /**
     * 原生sql拼接权限
     * @param sqlInfo sql模板，有权限相关的标记则进行权限条件替换，否则则不替换
     * @param options DataPermissionOption
     */
    @Override
    public void doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options) {

        String sqlcommand = sqlInfo.getSql();
        List<Object> parameters = sqlInfo.getParametersAsList();

        // SQL without the tag is returned unchanged and no permission lookup happens.
        if(!sqlcommand.contains(TAG_DATA_PERM)) {
            return;
        }

        log.debug("{} 1 doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options)],before sql command:{}", CLASS_LOG_TAG, sqlcommand );
        DWUserPermission dataPermData = null;
        try {
            // A null result means the tag is blanked out instead of replaced by a condition.
            dataPermData = ModelDrivenDataPermission.getDataPermission(options);

            /* 将列权限写入权限选项 */
            if (dataPermData != null && options instanceof DWDataPermissionOption) {
                DWDataPermissionOption dataPermOption = (DWDataPermissionOption) options;
                // Column permission is stored only when the options object is a
                // DWDataPermissionOption; other option types receive nothing.
                dataPermOption.setColumnPermission(dataPermData.getColumnPermission());
            }

        } catch (Exception e) {
            log.error("{} 2 doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options)], exception message={}",
                    CLASS_LOG_TAG, e.getMessage());
            // The original exception is kept as the cause and its message reused.
            throw new IllegalStateException(e.getMessage(), e);
        }

        if (dataPermData != null) {
            // The default match option applies unless the options object supplies its own.
            DWRowPermissionMatchOption rowPermissionOption = new DWRowPermissionDefaultMatchOption();
            if (options instanceof DWDataPermissionOption) {
                rowPermissionOption = ((DWDataPermissionOption) options).getRowPermissionOption();
            }

            String rowPermissionSql = dataPermData.getRowPermission().getSQLContainValues(rowPermissionOption);
            if (rowPermissionSql != null && !rowPermissionSql.isEmpty()) {
                // Pattern.quote is needed because "$", "{" and "}" in the tag are regex syntax,
                // and quoteReplacement keeps any "$" or "\" in the condition literal. Example:
                // "where 1=1 ${dataPerm}" with condition "a=1" becomes "where 1=1  and (a=1)", so
                // the tag must follow an existing where clause.
                sqlcommand = sqlcommand.replaceAll(Pattern.quote(TAG_DATA_PERM), Matcher.quoteReplacement(" and (" + rowPermissionSql + ")"));
            } else {
                // A blank replacement keeps the tokens on either side separated.
                sqlcommand = sqlcommand.replaceAll(Pattern.quote(TAG_DATA_PERM), MATCH_QUOTE_EMPTY);
            }
        } else {
            sqlcommand = sqlcommand.replaceAll(Pattern.quote(TAG_DATA_PERM), MATCH_QUOTE_EMPTY);
        }
        log.debug("{} 3 doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options)],after sql command:{}", CLASS_LOG_TAG, sqlcommand);

        // The parameter list is passed back as it was read at the start.
        sqlInfo.setSqlAndParameters(sqlcommand, parameters);
    }

    /**
     * DWQueryInfo拼接仅符合目标表行级权限的配置
     * @param queryInfo dao框架的dsl查询
     * @param options DataPermissionOption
     */
    @Override
    public void doFilter(DWQueryInfo queryInfo, IDWSQLOptions options) {

        DWUserPermission dataPermData = null;
        try {
            // Unlike the SQL variant, no tag is required; every DSL query goes through the
            // permission lookup.
            dataPermData = ModelDrivenDataPermission.getDataPermission(options);
        } catch (Exception e) {
            log.error("{} 4 doFilter(DWSqlInfo sqlInfo, IDWSQLOptions options)], e={}", CLASS_LOG_TAG, e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }

        // With no permission data the query is left unchanged.
        if (dataPermData != null) {
            DWRowPermissionMatchOption rowPermissionOption = new DWRowPermissionDefaultMatchOption();
            if (options instanceof DWDataPermissionOption) {
                rowPermissionOption = ((DWDataPermissionOption) options).getRowPermissionOption();
            }

            // 有行权限条件时追加到固定条件
            DWQueryCondition queryCondition = dataPermData.getRowPermission().getQueryCondition(rowPermissionOption);
            // An empty row condition leaves the fixed condition untouched.
            if (queryCondition.size() > 0) {
                DWQueryCondition fixedCondition = queryInfo.getFixedCondition();
                fixedCondition.addCondition(queryCondition);
            }
        }
    }

}
