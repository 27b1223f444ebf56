/*
 * Builds a MySQL query string and its ordered bind parameters from a DWQueryInfo. It starts from
 * the given SQL or a generated SELECT, then adds the filter with WHERE or the join operator, then
 * GROUP BY and HAVING, then joins. It then reorders the parameters so join values sit where their
 * placeholders are, appends unions by calling itself, and adds ORDER BY last. Non-public members
 * of DWCommonSQLDialect are reached through reflection.
 */
package com.drarenor.lcdp.modeldriven.dataview.dialect;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryGroupBy;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryOrderby;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.DWUnionInfo;
import com.drarenor.app.dao.dialect.DWCommonSQLDialect;
import com.drarenor.app.dao.dialect.DWMySQLDialect;
import com.drarenor.app.data.DWDataSetOperationOption;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.springframework.util.CollectionUtils;

public class ModelDrivenMySQLDialect extends DWMySQLDialect {

	private static final String PARSE_ERROR_MESSAGE = "ModelDrivenMySQLDialect.parse error";

	@Override
	public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryInfo queryInfo, String sql) {
		// When sql is null, the SELECT and its parameters come from parseSelectSql. originalSql
		// keeps the null so that each union later builds its own SELECT.
		StringBuilder sqlBuilder = new StringBuilder();
		List<Object> parameters = new ArrayList<>();
		String originalSql = sql;
		if (sql == null) {
			DWSqlInfo selectSqlInfo = parseSelectSql(option, queryInfo);
			sql = selectSqlInfo.getSql();
			parameters.addAll(selectSqlInfo.getParametersAsList());
		}
		sqlBuilder.append(sql);

		// Runs before the conditions are turned into SQL, so any change the chain makes to
		// queryInfo is included in the result.
		dwsqlFilterChain.doFilter(queryInfo, option);

		queryInfo.getCondition().setTableName(queryInfo.getTableName());
		DWSqlInfo conditionSqlInfo;
		Method parse;
		try {
			// Gets DWCommonSQLDialect's three-argument parse through reflection; setAccessible
			// allows the call even if the method is not public.
			parse = DWCommonSQLDialect.class.getDeclaredMethod("parse", DWDataSetOperationOption.class,
					DWQueryCondition.class, DWQueryCondition.class);
			if (parse == null) {
				throw new IllegalArgumentException(PARSE_ERROR_MESSAGE + ": DWCommonSQLDialect.parse null");
			}
			parse.setAccessible(true);
			conditionSqlInfo = (DWSqlInfo) parse.invoke(this, option, queryInfo.getCondition(),
					queryInfo.getFixedCondition());
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalArgumentException(PARSE_ERROR_MESSAGE, e);
		}

		if (conditionSqlInfo != null) {
			// Plain text check by default. For example, "select a from t where x=1" in upper case
			// contains " WHERE ".
			boolean hasWhere = sql != null && sql.toUpperCase().contains(" WHERE ");
			// With a from-info subquery, a WHERE inside the subquery must not count. "SELECT *
			// FROM (SELECT a FROM t WHERE x=1) s" contains " WHERE " as text, but its top-level
			// where is null, so " WHERE " is appended.
			if (queryInfo.getFromInfo() != null) {
				try {
					Statement selectSql = CCJSqlParserUtil.parse(sql, null);
					if (selectSql instanceof Select) {
						Select select = (Select) selectSql;
						PlainSelect selectBody = (PlainSelect) select.getSelectBody();
						hasWhere = selectBody.getWhere() != null;
					}
				} catch (JSQLParserException e) {
					throw new DWRuntimeException(PARSE_ERROR_MESSAGE, e);
				}
			}
			if (hasWhere) {
				sqlBuilder.append(" ").append(queryInfo.getCondition().getJoinOperator()).append(" ");
			} else {
				sqlBuilder.append(" WHERE ");
			}
			sqlBuilder.append(conditionSqlInfo.getSql());
			parameters = conditionSqlInfo.getParametersAsList();
			// The subquery's parameters come first, because its placeholders appear in the FROM
			// clause before the outer conditions.
			if (queryInfo.getFromInfo() != null) {
				// 子查询
				try {
					DWSqlInfo subQuerySqlInfo = (DWSqlInfo) parse.invoke(this, option,
							queryInfo.getFromInfo().getCondition(), queryInfo.getFromInfo().getFixedCondition());
					parameters = subQuerySqlInfo.getParametersAsList();
					parameters.addAll(conditionSqlInfo.getParametersAsList());
				} catch (IllegalAccessException | InvocationTargetException e) {
					throw new DWRuntimeException(PARSE_ERROR_MESSAGE, e);
				}
			}
		}

		DWQueryGroupBy groupBy = queryInfo.getGroupBy();
		if (groupBy != null && !CollectionUtils.isEmpty(groupBy.getFields())) {
			// 需要group by
			List<String> groupFields = groupBy.getFields();
			sqlBuilder.append(" GROUP BY ").append(String.join(",", groupFields.toArray(new String[groupFields.size()])));
			if (!CollectionUtils.isEmpty(groupBy.getHavingCondition().getItems())) {
				DWSqlInfo heavingSqlInfo = parse(option, groupBy.getHavingCondition());
				sqlBuilder.append(" HAVING " + heavingSqlInfo.getSql());
				parameters.addAll(heavingSqlInfo.getParametersAsList());
			}
		}

		String parsedSql = sqlBuilder.toString();

		LinkedList<Object> joinParameters = new LinkedList<Object>();

		try {
			Method attachJoin = DWCommonSQLDialect.class.getDeclaredMethod("attachJoin", DWDataSetOperationOption.class, String.class,
					DWQueryInfo.class, LinkedList.class, String.class);
			attachJoin.setAccessible(true);
			parsedSql = attachJoin.invoke(this, option, parsedSql, queryInfo, joinParameters, sql).toString();
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new DWRuntimeException(PARSE_ERROR_MESSAGE, e);
		}

		String[] sqlParts = parsedSql.toUpperCase().split(" JOIN ");
		
		// 主查询部分（第一个 JOIN 之前）的参数占位符数量，用于决定 join 参数插入的位置
		int count = (int) sqlParts[0].chars().filter(ch -> ch == '?').count();

		List<Object> newParameters = new ArrayList<>();
		if (count == 0) {
			for (Object parameter : joinParameters) {
				newParameters.add(parameter);
			}
			for (Object parameter : parameters) {
				newParameters.add(parameter);
			}
		} else {
			int i = 0;
			for (i = 0; i < parameters.size(); i++) {
				newParameters.add(parameters.get(i));
				if (i+1 == count) {
					for (Object parameter : joinParameters) {
						newParameters.add(parameter);
					}
				}
			}
		}

		List<DWUnionInfo> unions = queryInfo.getUnions();
		// originalSql is passed, so a union built from a null sql generates its own SELECT. Its
		// parameters follow the ones already collected, in text order.
		for (DWUnionInfo union : unions) {
			DWSqlInfo unionResultInfo = parse(option, union.getQueryInfo(), originalSql);
			parsedSql = String.format("%s %s %s", parsedSql, union.getOpeartor().getValue(), unionResultInfo.getSql());
			newParameters.addAll(unionResultInfo.getParametersAsList());
		}

		// Ordering is skipped when the option flag is Boolean true or when there are no order
		// fields.
		boolean isIgnoreOrderBy = (option.get("optionIgnoreOrderBy") != null) && ((Boolean)option.get("optionIgnoreOrderBy")).booleanValue();
		if ((isIgnoreOrderBy) || (null == queryInfo.getOrderfields()) || (queryInfo.getOrderfields().isEmpty())) {
			return new DWSqlInfo(parsedSql, newParameters);
		}
		StringBuilder orderbyStringBuilder = new StringBuilder(parsedSql);
		orderbyStringBuilder.append(" ORDER BY ");
		String custFieldPrefix;
		for (DWQueryOrderby queryOrderbyMap : queryInfo.getOrderfields()) {
			String fieldName = queryOrderbyMap.getName();

			custFieldPrefix = null;
			try {
				// The prefix is read from a field declared on DWCommonSQLDialect, again through
				// reflection.
				Field custFieldPrefixField = DWCommonSQLDialect.class.getDeclaredField("custFieldPrefix");
				custFieldPrefixField.setAccessible(true);
				custFieldPrefix = custFieldPrefixField.get(this).toString();
			} catch (NoSuchFieldException | IllegalAccessException e) {
				throw new DWRuntimeException(PARSE_ERROR_MESSAGE, e);
			}
			// Names that start with the prefix are rewritten through custFieldSqlForEqual; all
			// other names are written as they are.
			if (custFieldPrefix == null ? false : fieldName.startsWith(custFieldPrefix)) {
				String searchCustFieldKey = custFieldSqlForEqual(fieldName);
				orderbyStringBuilder.append(searchCustFieldKey + " " + queryOrderbyMap.getOrderby()).append(",");
			} else {
				orderbyStringBuilder.append(queryOrderbyMap.getName()).append(" ").append(queryOrderbyMap.getOrderby())
						.append(",");
			}
		}

		if (!CollectionUtils.isEmpty(queryInfo.getOrderfields())) {
			// Removes the comma left after the last ORDER BY item.
			orderbyStringBuilder.deleteCharAt(orderbyStringBuilder.lastIndexOf(","));
		}

		parsedSql = orderbyStringBuilder.toString();

		return new DWSqlInfo(parsedSql, newParameters);
	}
}
