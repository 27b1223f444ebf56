/*
 * Holds the string keys, table name, metadata SQL and system-variable placeholders used by the
 * data view code, together with precompiled patterns that find each placeholder in text. Each
 * `{@...}` placeholder is a plain constant, and a quoted regex and a compiled Pattern are built
 * from it when the class loads. The class only holds static members, and its constructor throws.
 */
package com.drarenor.lcdp.modeldriven.dataview.constant;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataViewConstant {

	/**
	 * Throwing here, not just keeping the constructor private, makes even reflective instantiation
	 * fail.
	 */
	private DataViewConstant() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * Codes for the kinds of data view fields.
	 */
	public static final String DATA_VIEW_FIELD_SIMPLE_TYPE = "SIMPLE";
	public static final String DATA_VIEW_FIELD_QUOTE_QUERY_TYPE = "QUOTE_QUERY";
	public static final String DATA_VIEW_FIELD_COLLECTION_TYPE = "COLLECTION";
	public static final String DATA_VIEW_FIELD_OPERATE_TYPE = "OPERATE";
	
	/**
	 * This value equals PREVIEW_RESPONSE_RETURN_SQL, and DATA_VIEW_INFO_DATAVIEW equals
	 * CRUD_TYPE_DATA_VIEW, so a string comparison cannot tell the members of either pair apart.
	 */
	public static final String DATA_VIEW_EXECUTE_TYPE_RETURN_SQL = "returnSql";
	public static final String DATA_VIEW_UPDATE_TYPE_SINGLE = "single";
	public static final String DATA_VIEW_UPDATE_TYPE_BATCH = "batch";
	
	/**
	 * The name starts with "dw_", so METADATA_BASE_SQL leaves this table out of its metadata
	 * results.
	 */
	public static final String DATA_VIEW_TABLENAME = "dw_lcdp_data_view";
	public static final String DATA_VIEW_INFO_CODE = "code";
	public static final String DATA_VIEW_INFO_DATAVIEW = "dataView";
	public static final String ACTION_TYPE_PREVIEW = "preview";
	public static final String ACTION_TYPE_SQL = "sql";
	public static final String PREVIEW_RESPONSE_RETURN_SQL = "returnSql";
	public static final String CRUD_TYPE_DATA_VIEW = "dataView";

	/**
	 * These names match the column aliases in METADATA_BASE_SQL, so they can be used to read its
	 * result rows.
	 */
	public static final String METADATA_SELECT_FIELD_TABLE_NAME = "dwTableName";
	public static final String METADATA_SELECT_FIELD_TABLE_COMMENT = "tableComment";
	public static final String METADATA_SELECT_FIELD_FIELD_NAME = "fieldName";
	public static final String METADATA_SELECT_FIELD_FIELD_DISPLAY_NAME = "fieldDisplayName";
	public static final String METADATA_SELECT_FIELD_FIELD_TYPE = "fieldType";
	/**
	 * The LEFT JOIN keeps tables that have no field rows, with null field columns. The filter
	 * drops tables named with a dw_ or qrtz_ start. In LIKE, '_' matches any single character, so
	 * 'dw_%' also matches names such as "dwx1". The filter is wrapped in parentheses, so a
	 * condition appended after it with AND or OR combines with it as one unit.
	 */
	public static final String METADATA_BASE_SQL = "SELECT dwTables.table_name dwTableName, dwTables.table_description tableComment, "
			+ "dwFields.FIELD_NAME fieldName, dwFields.FIELD_DISPLAY_NAME fieldDisplayName, dwFields.FIELD_TYPE fieldType "
			+ "FROM dw_rdbms_tables dwTables "
			+ "left JOIN dw_rdbms_fields dwFields ON dwTables.table_name = dwFields.table_name "
			+ "WHERE (dwTables.table_name NOT LIKE ('dw_%') AND dwTables.table_name NOT LIKE ('qrtz_%'))";
	/**
	 * This key is not one of the column aliases produced by METADATA_BASE_SQL.
	 */
	public static final String METADATA_SELECT_FIELD_TABLE_FIELD = "tableField";
	
	/**
	 * 系统预制变量 Start
	 * */
	//租户变量
	public static final String SYSTEM_VAR_TENANT_SID = "{@SYSTEM_TENANT_SID}";
	
	//登入用户变量
	public static final String SYSTEM_VAR_USER_ID =  "{@SYSTEM_USER_ID}";
	/**
	 * Placeholders for the logged-in employee and their department.
	 */
	public static final String SYSTEM_VAR_EMPLOYEE_ID =  "{@SYSTEM_EMPLOYEE_ID}";
	public static final String SYSTEM_VAR_EMPLOYEE_DEPTID =  "{@SYSTEM_EMPLOYEE_DEPTID}";
	public static final String SYSTEM_VAR_EMPLOYEE_DEPTID_ALL =  "{@SYSTEM_EMPLOYEE_DEPTID_ALL}";
	
	//时间日期变量
	public static final String SYSTEM_VAR_DATE_TODAY =  "{@SYSTEM_DATE_TODAY}";
	/**
	 * Date placeholders.
	 */
	public static final String SYSTEM_VAR_DATE_WEEK =  "{@SYSTEM_DATE_WEEK}";
	public static final String SYSTEM_VAR_DATE_MONTH =  "{@SYSTEM_DATE_MONTH}";
	public static final String SYSTEM_VAR_DATE_IN_7 =  "{@SYSTEM_DATE_IN_7}";

	// 要筛选掉的 SQL_QUERY 的系统变数
	public static final List<String> SQL_QUERY_PROJECT_SYSTEM_VAR = Collections
			.unmodifiableList(Stream
					.of(SYSTEM_VAR_TENANT_SID, SYSTEM_VAR_USER_ID, SYSTEM_VAR_EMPLOYEE_ID, SYSTEM_VAR_EMPLOYEE_DEPTID,
							SYSTEM_VAR_EMPLOYEE_DEPTID_ALL, SYSTEM_VAR_DATE_TODAY, SYSTEM_VAR_DATE_WEEK,
							SYSTEM_VAR_DATE_MONTH, SYSTEM_VAR_DATE_IN_7)
					.collect(Collectors.toList()));

	//时间日期变量
	public static final String SYSTEM_DATE_TODAY_REGEX = Pattern.quote(SYSTEM_VAR_DATE_TODAY);
	/**
	 * Pattern.quote makes the braces and '@' match literally; unquoted, '{' would be read as the
	 * start of a repetition. Each pattern therefore matches only the exact placeholder text.
	 */
	public static final Pattern SYSTEM_DATE_TODAY_PATTERN = Pattern.compile(SYSTEM_DATE_TODAY_REGEX);
	
	public static final String SYSTEM_DATE_WEEK_REGEX = Pattern.quote(SYSTEM_VAR_DATE_WEEK);
	public static final Pattern SYSTEM_DATE_WEEK_PATTERN = Pattern.compile(SYSTEM_DATE_WEEK_REGEX);
	
	public static final String SYSTEM_DATE_MONTH_REGEX = Pattern.quote(SYSTEM_VAR_DATE_MONTH);
	public static final Pattern SYSTEM_DATE_MONTH_PATTERN = Pattern.compile(SYSTEM_DATE_MONTH_REGEX);
	
	public static final String SYSTEM_DATE_IN_7_REGEX = Pattern.quote(SYSTEM_VAR_DATE_IN_7);
	public static final Pattern SYSTEM_DATE_IN_7_PATTERN = Pattern.compile(SYSTEM_DATE_IN_7_REGEX);
	
	//租户变量
	public static final String SYSTEM_TENANT_SID_REGEX = Pattern.quote(SYSTEM_VAR_TENANT_SID);
	public static final Pattern SYSTEM_TENANT_SID_PATTERN = Pattern.compile(SYSTEM_TENANT_SID_REGEX);
	
	//用户变量
	public static final String SYSTEM_USER_ID_REGEX =  Pattern.quote(SYSTEM_VAR_USER_ID);
	public static final Pattern SYSTEM_USER_ID_PATTERN = Pattern.compile(SYSTEM_USER_ID_REGEX);
	
	public static final String SYSTEM_EMPLOYEE_ID_REGEX =  Pattern.quote(SYSTEM_VAR_EMPLOYEE_ID);
	public static final Pattern SYSTEM_EMPLOYEE_ID_PATTERN = Pattern.compile(SYSTEM_EMPLOYEE_ID_REGEX);
	
	public static final String SYSTEM_EMPLOYEE_DEPTID_REGEX =  Pattern.quote(SYSTEM_VAR_EMPLOYEE_DEPTID);
	public static final Pattern SYSTEM_EMPLOYEE_DEPTID_PATTERN = Pattern.compile(SYSTEM_EMPLOYEE_DEPTID_REGEX);
	
	public static final String SYSTEM_EMPLOYEE_DEPTID_ALL_REGEX =  Pattern.quote(SYSTEM_VAR_EMPLOYEE_DEPTID_ALL);
	public static final Pattern SYSTEM_EMPLOYEE_DEPTID_ALL_PATTERN = Pattern.compile(SYSTEM_EMPLOYEE_DEPTID_ALL_REGEX);
	
	/**
	 * 采用 SQL 语法值列表 特有系统变数
	 * */
	public static final String SQL_QUERY_SEARCH_INFO = "{@search_info}";
	/**
	 * Lower-case placeholder for the search text of SQL-based value lists. It is kept apart from
	 * the SYSTEM_VAR_ constants and is not in SQL_QUERY_PROJECT_SYSTEM_VAR.
	 */
	public static final String SQL_QUERY_SEARCH_INFO_REGEX =  Pattern.quote(SQL_QUERY_SEARCH_INFO);
	public static final Pattern SQL_QUERY_SEARCH_INFO_PATTERN = Pattern.compile(SQL_QUERY_SEARCH_INFO_REGEX);
	/**
	 * 系统预制变量 End
	 * */
}
