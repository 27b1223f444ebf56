/*
 * Loads SQL scripts from the classpath and uses JSqlParser to find the table a SELECT reads from.
 * getSql splits a UTF-8 resource into statement strings. getTableObj parses one statement and
 * descends through nested subqueries in FROM until it reaches a plain table. getMainTable wraps
 * that lookup and turns a missing table into an error, returning just the table name. All methods
 * are static and share only the logger.
 */
package com.drarenor.lcdp.modeldriven.utils;

import io.jsonwebtoken.lang.Assert;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileCopyUtils;

public class SqlParserUtil {

	private SqlParserUtil(){
		   throw new IllegalStateException("Utility class");
	}
	private static final Logger logger = LoggerFactory.getLogger(SqlParserUtil.class);
	private static final String CLASS_LOG_TAG = "[" + SqlParserUtil.class.getSimpleName() + "]";
	
	public static List<String> getSql(String sqlFilePath) {
		List<String> sqlArr = new ArrayList<>();
		try {
			// The resource is resolved by the class loader, so sqlFilePath is a classpath-relative
			// path, not a file-system path.
			InputStream is = SqlParserUtil.class.getClassLoader().getResourceAsStream(sqlFilePath);
			if (is == null) {
				throw new FileNotFoundException(sqlFilePath);
			}
			InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
			String sqlStr =  FileCopyUtils.copyToString(isr);
			// Statements are split where a semicolon is directly followed by a line end, CRLF or LF.
			// Arrays.asList gives a fixed-size list that callers cannot add to.
			sqlArr = Arrays.asList(sqlStr.split(";\r?\n"));
		} catch (IOException e) {
			// On a read failure the root cause is logged and the empty list created above is
			// returned instead of throwing.
			logger.error("{}[getSql] {}", CLASS_LOG_TAG, ExceptionUtils.getRootCause(e));
		}
		return sqlArr;
	}
	
	public static Table getTableObj(String sql) throws JSQLParserException {
		Table targetTable = null;
		Statement statement = CCJSqlParserUtil.parse(sql);
		if (statement instanceof Select) {
			// Only a PlainSelect body has a FROM item; other bodies (e.g. a UNION) leave it null.
			SelectBody selectBody = ((Select) statement).getSelectBody();
			FromItem fromItem = selectBody instanceof PlainSelect ? ((PlainSelect) selectBody).getFromItem() : null;
			if (fromItem instanceof Table) {
				targetTable = (Table) fromItem;
			} else if (fromItem instanceof SubSelect) {
				// Walks down one nesting level per pass; for "SELECT * FROM (SELECT * FROM (SELECT
				// a FROM t1) x) y" the second pass finds t1 and stops.
				while (fromItem instanceof SubSelect) {
					if (!(((SubSelect) fromItem).getSelectBody() instanceof PlainSelect)) {
						break;
					} else {
						SubSelect subSelect = (SubSelect) fromItem;
						PlainSelect ssubSelect = (PlainSelect) subSelect.getSelectBody();
						if (ssubSelect.getFromItem() instanceof Table) {
							targetTable = (Table) ssubSelect.getFromItem();
							break;
						} else if (ssubSelect.getFromItem() instanceof SubSelect) {
							fromItem = ssubSelect.getFromItem();
						} else {
							// neither table nor sub select: nothing more to descend into
							break;
						}
					}
				}
			}
			logger.debug("{} get tableName '{}' from sql '{}'", CLASS_LOG_TAG, targetTable, sql);
		} else {
			String errorMessage = String.format("sql is not a select statement:'%s'", sql);
			throw new IllegalArgumentException(errorMessage);
		}
		// Null when the innermost FROM item is neither a table nor a subquery, or a select body
		// is missing or is not a PlainSelect.
		return targetTable;
	}
	
	public static String getMainTable(String sql) throws JSQLParserException {
		String tableName = "";
		Statement statement = CCJSqlParserUtil.parse(sql);
		// The statement is parsed here and again inside getTableObj; this check only decides which
		// error message a non-SELECT gets.
		if (statement instanceof Select) {
			Table table = getTableObj(sql);
			// A null result from getTableObj is rejected here with a message quoting the SQL, so
			// callers never receive an empty name for a SELECT.
			Assert.notNull(table, "table is null from sql '" + sql + "'");
			tableName = table.getName();
			logger.debug("{} get tableName '{}' from sql '{}'", CLASS_LOG_TAG, tableName, sql);
		} else {
			String errorMessage = String.format("%s sql is not a select statement:'%s'", CLASS_LOG_TAG, sql);
			throw new IllegalArgumentException(errorMessage);
		}
		return tableName;
	}

}
