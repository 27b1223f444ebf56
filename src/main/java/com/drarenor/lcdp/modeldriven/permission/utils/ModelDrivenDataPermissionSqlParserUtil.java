/*
 * Rewrites a SELECT so that it carries the current user's row permissions.
 * processDataPermissionSql parses the SQL, validates the identifiers and fetches a
 * DWUserPermission through ModelDataEntryService. It then looks at the outer FROM item: a plain
 * table gets the row condition in its own WHERE, while nested subqueries are walked down to the
 * innermost one that reads a table. Conditions come from ModelSqlGenerator, are reparsed with
 * JSqlParser and ANDed onto the existing WHERE; the parsed tree is changed in place and printed
 * back as the result.
 */
package com.drarenor.lcdp.modeldriven.permission.utils;

import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.lcdp.modeldriven.permission.pojo.ModelDrivenDataPermissionIdData;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDataEntryService;
import com.drarenor.lcdp.modeldriven.utils.ModelSqlGenerator;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于调用权限组件，获取行权限
 *
 */
public class ModelDrivenDataPermissionSqlParserUtil {
    /**
     * sql解析，获取行权限
     * @param originSql 原始的sql语句
     * @param sqlValueFields sql解析所需要的参数
     * @return 处理完权限后的新sql语句
     */
    public static String processDataPermissionSql(String originSql,
                                           SqlValueFields sqlValueFields,
                                           ModelDataEntryService modelDataEntryService) throws Exception {
        String sql = originSql;
        // Statements other than SELECT skip validation and the permission call and come back
        // unchanged.
        Statement statement = CCJSqlParserUtil.parse(sql);
        if (statement instanceof Select) {
            // Validation comes before the permission call, so a missing identifier fails before
            // any lookup; the call passes moduleId before actionId.
            ModelDrivenDataPermissionIdData sqlData = ModelDrivenDataPermissionParamValidateUtil.validateSqlFields(sqlValueFields);
            //调用接口查询权限信息
            DWUserPermission dataPermData = (DWUserPermission) modelDataEntryService.getTBBDataPermission(sqlData.appId, sqlData.moduleId, sqlData.actionId, sqlData.tenantId, sqlData.userId);
            //获取查询主体
            PlainSelect select = (PlainSelect) ((Select) statement).getSelectBody();
            // The select body is cast to PlainSelect, so the outer query must be a single plain
            // SELECT. Only the primary FROM item is examined, not joins.
            FromItem fromItem = select.getFromItem();
            //判断当前是否只查单表
            if (fromItem instanceof Table) {
                sql = getTableInfo(dataPermData, select);
            } else {
                //处理子查询的情况
                sql = getSubTableInfo(sql, fromItem, dataPermData, select);
            }
        }
        return sql;
    }

    /**
     * 获取子表查询的行权限
     * @param sql sql语句
     * @param fromItem 语句部分
     * @param select 语句主体对象
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws JSQLParserException
     */
    private static String getSubTableInfo(String sql, FromItem fromItem, DWUserPermission dataPermData, PlainSelect select) throws NoSuchFieldException, IllegalAccessException, JSQLParserException {
        // Walks down nested FROM subqueries. For example, SELECT * FROM (SELECT * FROM (SELECT *
        // FROM t) a) b moves from b to a, finds table t and adds the condition to the query over
        // t. A FROM that is neither a table nor a subquery ends the walk with sql unchanged.
        while (fromItem instanceof SubSelect && ((SubSelect) fromItem).getSelectBody() != null) {
            SubSelect subSelect = (SubSelect) fromItem;
            PlainSelect ssubSelect = (PlainSelect) subSelect.getSelectBody();
            FromItem formItemOfSsubSelect = ssubSelect.getFromItem();
            if (formItemOfSsubSelect instanceof Table) {
                PlainSelect subPlanSelect = (PlainSelect) subSelect.getSelectBody();
                String rowConditionSql = ModelSqlGenerator.getUserRowPermissionConditionSql(dataPermData, subPlanSelect);
                // An empty condition leaves the original sql string untouched.
                if (StringUtils.isNotEmpty(rowConditionSql)) {
                    sql = getSsubSelectSql(select, rowConditionSql, subPlanSelect);
                }
                break;
            } else if (formItemOfSsubSelect instanceof SubSelect) {
                fromItem = ssubSelect.getFromItem();
            } else {
                break;
            }
        }
        return sql;
    }

    /**
     * 将行权限条件追加到子查询的where中，返回整条sql语句
     */
    private static String getSsubSelectSql(PlainSelect plainSelect, String rowConditionSql, PlainSelect subPlainSelect) throws JSQLParserException {
        String newSql = "";
        Expression conditions = CCJSqlParserUtil.parseCondExpression(rowConditionSql);
        Expression where = subPlainSelect.getWhere();
        if (conditions != null) {
            if (where == null) {
                subPlainSelect.setWhere(conditions);
            } else {
                AndExpression expression = new AndExpression(new Parenthesis(where), new Parenthesis(conditions));
                subPlainSelect.setWhere(expression);
            }
            // The subquery is edited inside the outer tree, so printing the outer select yields
            // the whole rewritten statement, in JSqlParser's formatting rather than the original
            // text.
            newSql = plainSelect.toString();
        }
        return newSql;
    }

    /**
     * 获取主表的行权限
     * @param dataPermData 权限对象，为接口返回数据
     * @param plainSelect 查询语句主体
     * @return 格式化后的sql语句
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     * @throws JSQLParserException
     */
    private static String getTableInfo(DWUserPermission dataPermData, PlainSelect plainSelect) throws NoSuchFieldException, IllegalAccessException, JSQLParserException {
        String newSql = "";
        String rowConditionSql = ModelSqlGenerator.getUserRowPermissionConditionSql(dataPermData, plainSelect);
        if (StringUtils.isEmpty(rowConditionSql)) {
            return plainSelect.toString();
        }
        Expression conditions = CCJSqlParserUtil.parseCondExpression(rowConditionSql);
        Expression where = plainSelect.getWhere();
        if (conditions != null) {
            if (where == null) {
                plainSelect.setWhere(conditions);
            } else {
                // The existing WHERE stays on the left: WHERE a = 1 with condition dept = 'x'
                // prints as WHERE (a = 1) AND (dept = 'x').
                AndExpression expression = new AndExpression(new Parenthesis(where), new Parenthesis(conditions));
                plainSelect.setWhere(expression);
            }
            newSql = plainSelect.toString();
        }
        return newSql;
    }
}
