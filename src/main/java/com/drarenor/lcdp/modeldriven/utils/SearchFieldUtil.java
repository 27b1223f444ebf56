/*
 * Builds the DWQueryField entries that stand for system variables: today, this week, this month,
 * the last seven days, tenant sid, user id, employee ids and department ids. Every public
 * generator accepts only equal and not_equal and throws IllegalArgumentException otherwise, with a
 * message from getWrongMessage. Date values come from DataViewDataTimeUtil, and most date columns
 * are wrapped in DATE_FORMAT expressions. Tenant and user values are read from the current
 * DWServiceContext profile. Not-equal on a date range is expressed as two fields, one below the
 * start and one above the end.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.dataview.utils.DataViewDataTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFieldUtil {

	/**
	 * Blocks instantiation; every member is static.
	 */
	private SearchFieldUtil(){
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 投影只等于和不等于今天的处理
	 */
	public static List<DWQueryField> generateDateToday(String searchField, String searchOperator){
		List<DWQueryField> result = new ArrayList<>();

		switch (searchOperator){
			// Both branches format the column as year-month-day and compare it with the
			// current-date list.
			case "equal":
				DWQueryField equalQueryField = getDateTodayEqual(searchField);
				result.add(equalQueryField);
				break;
			case "not_equal":
				DWQueryField notEqualQueryField = getDateTodayNotEqual(searchField);
				result.add(notEqualQueryField);
				break;
			default:
				// Example message: {@SYSTEM_DATE_TODAY} only support 'equal' or 'not_equal'
				// operator.
				String errorMessage = getWrongMessage("{@SYSTEM_DATE_TODAY}", "equal","not_equal");
				throw new IllegalArgumentException(errorMessage);
		}
		return result;
	}

	/**
	 * 投影只等于和不等于本周的处理
	 */
	public static List<DWQueryField> generateDateWeek(String searchField, String searchOperator) {
		List<DWQueryField> result = new ArrayList<>();

		// The column is formatted as year-month-day before either branch, so the week bounds are
		// compared against that text.
		String fieldNameForDateWeek = getFieldNameForYearMonthDay(searchField);

		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = getDateWeekEqual(fieldNameForDateWeek);
				result.add(equalQueryField);
				break;
			case "not_equal":
				// not_equal yields two fields: one before the week's first date and one after its
				// second.
				List<DWQueryField> notEqualsQueryField = getDateWeekNotEqual(fieldNameForDateWeek);
				result.add(notEqualsQueryField.get(0));
				result.add(notEqualsQueryField.get(1));
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_DATE_WEEK}","equal", "not_equal");
				throw  new IllegalArgumentException(errorMessage);
		}

		return result;
	}

	/**
	 * 投影只等于和不等于本月
	 */
	public static List<DWQueryField> generateDateMonth(String searchField, String searchOperator){
		List<DWQueryField> result = new ArrayList<>();

		List<String> currentMonth = DataViewDataTimeUtil.getCurrentMonth();
		String fieldNameForMonth = getFieldNameForYearMonth(searchField);
		switch (searchOperator){
			case "equal":
				// The whole currentMonth list is passed as one argument value, as in the today
				// helpers, while the week and last-seven-days cases spread their lists into
				// separate arguments.
				DWQueryField equalQueryField = new DWQueryField(fieldNameForMonth,
						DWQueryValueOperator.Equals, new Object[]{currentMonth});
				result.add(equalQueryField);
				break;
			case "not_equal":
				DWQueryField notEqualQueryField = new DWQueryField(fieldNameForMonth,
						DWQueryValueOperator.NotEquals, new Object[]{currentMonth});
				result.add(notEqualQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_DATE_MONTH}","equal", "not_equal");
				throw  new IllegalArgumentException(errorMessage);
		}

		return result;
	}

	/**
	 * 投影表餐只等于和不等于最近七日
	 */
	public static List<DWQueryField> generateDateIn7(String searchField, String searchOperator){
		List<DWQueryField> result = new ArrayList<>();

		// The column is used here without DATE_FORMAT. equal spreads the whole list into Between,
		// and not_equal reads elements 0 and 1 as the range bounds.
		List<String>  valueDateIn7 = DataViewDataTimeUtil.getLast7Days();
		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = new DWQueryField(searchField,
						DWQueryValueOperator.Between,
						(valueDateIn7).toArray(new Object[1]));
				result.add(equalQueryField);
				break;
			case "not_equal":
				DWQueryField lessQueryField = new DWQueryField(searchField,
						DWQueryValueOperator.LessThan, new Object[]{valueDateIn7.get(0)});
				DWQueryField greaterQueryField = new DWQueryField(searchField,
						DWQueryValueOperator.GreaterThan, new Object[]{valueDateIn7.get(1)});
				result.add(lessQueryField);
				result.add(greaterQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_DATE_IN_7}","equal", "not_equal");
				throw new IllegalArgumentException(errorMessage);
		}

		return result;
	}

	/**
	 * 投影表餐投影租户sid
	 */
	public static List<DWQueryField> generateTenantSid(String searchField, String searchOperator){
		List<DWQueryField> result = new ArrayList<>();

		// The tenant sid is read from the context before the operator is checked, and the column
		// name is used unchanged.
		Object valueTenantSid = getTenantSid();
		String formatTenantSid = searchField;
		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = new DWQueryField(formatTenantSid,
						DWQueryValueOperator.Equals, new Object[]{valueTenantSid});
				result.add(equalQueryField);
				break;
			case "not_equal":
				DWQueryField notEqualQueryField = new DWQueryField(formatTenantSid,
						DWQueryValueOperator.NotEquals, new Object[]{valueTenantSid});
				result.add(notEqualQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_TENANT_SID}","equal", "not_equal");
				throw new IllegalArgumentException(errorMessage);
		}

		return result;
	}

	/**
	 * 投影表餐只等于和不等于登入用户id
	 */
	public static List<DWQueryField> generateUserId(String searchField, String searchOperator){
		List<DWQueryField> result = new ArrayList<>();

		// Same shape as generateTenantSid, with the value taken from the profile's userId entry.
		Object valueUserId = getUserId();
		String formatUserId = searchField;
		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = new DWQueryField(formatUserId,
						DWQueryValueOperator.Equals, new Object[]{valueUserId});
				result.add(equalQueryField);
				break;
			case "not_equal":
				DWQueryField notEqualQueryField = new DWQueryField(formatUserId,
						DWQueryValueOperator.NotEquals, new Object[]{valueUserId});
				result.add(notEqualQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_USER_ID}","equal", "not_equal");
				throw new IllegalArgumentException(errorMessage);
		}
		return result;
	}

	/**
	 * 投影表餐只等于和不等于登入档员工
	 */
	public static List<DWQueryField> generateEmpId(String searchField, String searchOperator,
			List<String> empIds, String tableName){
		List<DWQueryField> result = new ArrayList<>();

		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = new DWQueryField(searchField,
						DWQueryValueOperator.In, empIds.toArray(new Object[1]));
				result.add(equalQueryField);
				break;
			case "not_equal":
				// not_equal keeps only the column after the last dot and passes the table name
				// separately; for example, e.emp_id becomes emp_id with tableName set.
				String[] fields = searchField.split("\\.");

				DWQueryField notEqualQueryField = new DWQueryField(fields[fields.length - 1],
						DWQueryValueOperator.NotIn, empIds.toArray(new Object[1]));
				notEqualQueryField.setTableName(tableName);

				result.add(notEqualQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_EMPLOYEE_ID}", "equal", "not_equal");
				throw new IllegalArgumentException(errorMessage);
		}

		return result;
	}

	/**
	 * 投影表餐只等于和不等于登入档员工的部门
	 */
	public static List<DWQueryField> generateDeptId(String searchField, String searchOperator,
			Object[] deptIdObjs, String tableName){
		List<DWQueryField> result = new ArrayList<>();

		// Same as generateEmpId, except the ids arrive as an array and are passed as is.
		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = new DWQueryField(searchField,
						DWQueryValueOperator.In, deptIdObjs);
				result.add(equalQueryField);
				break;
			case "not_equal":
				String[] fields = searchField.split("\\.");

				DWQueryField notEqualQueryField = new DWQueryField(fields[fields.length - 1],
						DWQueryValueOperator.NotIn, deptIdObjs);
				notEqualQueryField.setTableName(tableName);

				result.add(notEqualQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_EMPLOYEE_DEPTID}", "equal", "not_equal");
				throw new IllegalArgumentException(errorMessage);
		}

		return result;
	}

	/**
	 * 投影表餐只等于和不等于登入档员工的部门
	 */
	public static List<DWQueryField> generateDeptIdAll(String searchField, String searchOperator,
			Object[] deptIdObjs, String tableName){
		List<DWQueryField> result = new ArrayList<>();

		// Identical to generateDeptId apart from the variable named in the error message.
		switch (searchOperator){
			case "equal":
				DWQueryField equalQueryField = new DWQueryField(searchField,
						DWQueryValueOperator.In, deptIdObjs);
				result.add(equalQueryField);
				break;
			case "not_equal":
				String[] fields = searchField.split("\\.");

				DWQueryField notEqualQueryField = new DWQueryField(fields[fields.length - 1],
						DWQueryValueOperator.NotIn, deptIdObjs);
				notEqualQueryField.setTableName(tableName);

				result.add(notEqualQueryField);
				break;
			default:
				String errorMessage = getWrongMessage("{@SYSTEM_EMPLOYEE_DEPTID_ALL}", "equal", "not_equal");
				throw new IllegalArgumentException(errorMessage);
		}

		return result;
	}


	/**
	 * The today helpers compare the year-month-day column with the current-date list as a single
	 * value.
	 */
	private static DWQueryField getDateTodayEqual(String searchField){
		List<String> currentDate = DataViewDataTimeUtil.getCurrentDate();
		String fieldNameForEqual = getFieldNameForYearMonthDay(searchField);
		return new DWQueryField(fieldNameForEqual,
				DWQueryValueOperator.Equals, new Object[]{currentDate});
	}

	private static DWQueryField getDateTodayNotEqual(String searchField){
		List<String> currentDate = DataViewDataTimeUtil.getCurrentDate();
		String fieldNameForEqual = getFieldNameForYearMonthDay(searchField);
		return new DWQueryField(fieldNameForEqual,
				DWQueryValueOperator.NotEquals, new Object[]{currentDate});
	}

	/**
	 * Applies Between to the given column, with the week list spread as arguments;
	 * generateDateWeek passes an already formatted column.
	 */
	public static DWQueryField getDateWeekEqual(String searchField){
		List<String> currentWeek = DataViewDataTimeUtil.getCurrentWeek();
		return new DWQueryField(searchField,
				DWQueryValueOperator.Between, currentWeek.toArray(new Object[1]));
	}

	public static List<DWQueryField> getDateWeekNotEqual(String searchField){
		// Reads only the first two entries of the week list.
		List<String> currentWeek = DataViewDataTimeUtil.getCurrentWeek();
		// 取本周起止两个日期，不等于时查询起始日之前及结束日之后的日期
		// 因此实现起来是两句DWQueryField
		DWQueryField lessQueryField = new DWQueryField(searchField,
				DWQueryValueOperator.LessThan, new Object[]{currentWeek.get(0)});
		DWQueryField greaterQueryField = new DWQueryField(searchField,
				DWQueryValueOperator.GreaterThan, new Object[]{currentWeek.get(1)});
		List<DWQueryField> result = new ArrayList<>();
		result.add(lessQueryField);
		result.add(greaterQueryField);

		return result;
	}

	public static String getFieldNameForYearMonthDay(String searchField){
		// The pattern is passed as an argument so String.format does not read %Y as a conversion;
		// t.created becomes DATE_FORMAT(t.created, '%Y-%m-%d').
		return String.format("DATE_FORMAT(%s, '%s')", searchField, "%Y-%m-%d");
	}

	public static String getFieldNameForYearMonth(String searchField){
		// Same as the day version with the year-month pattern, for example DATE_FORMAT(t.created,
		// '%Y-%m').
		return String.format("DATE_FORMAT(%s, '%s')", searchField, "%Y-%m");
	}

	/**
	 * 拼出错误讯息
	 */
	private static String getWrongMessage(String variable, String operator1, String operator2){
		String errorMessage = String.format("%s only support '%s' or '%s' operator",
				variable, operator1, operator2);
		return errorMessage;
	}

	/**
	 * Returns the profile entry stored under ModelDBConstants.IAM_PROFILE_TENANT_SID in the
	 * current service context.
	 */
	public static Object getTenantSid(){
		// 租戶
		return DWServiceContext.getContext().getProfile().get(ModelDBConstants.IAM_PROFILE_TENANT_SID);
	}

	public static Object getUserId(){
		// Reads the userId entry of the same profile.
		return DWServiceContext.getContext().getProfile().get("userId");
	}


}
