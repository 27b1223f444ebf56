/*
 * Resolves the `{@SYSTEM_...}` placeholders that data-view queries may contain into values for the
 * current request. It supports two paths. `getSystemVariableValue` turns placeholders found in a
 * structured query condition into `DWQueryField` entries through `SearchFieldUtil`.
 * `replaceSystemVariable` rewrites them in a raw SQL string using the regex patterns from
 * `DataViewConstant`. Date values come from `DataViewDataTimeUtil`, tenant and user values from
 * the profile in `DWServiceContext`, and employee and department values from the optional
 * `OrganizationUtil`.
 */
package com.drarenor.lcdp.modeldriven.dataview.utils;

import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.dataview.constant.DataViewConstant;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;
import com.drarenor.lcdp.modeldriven.utils.ModelStringUtil;
import com.drarenor.lcdp.modeldriven.utils.SearchFieldUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemVariableUtil {

    /**
     * Null when no `OrganizationUtil` bean exists. Only the employee and department placeholders
     * read it, so those need the bean to be present.
     */
    private final OrganizationUtil organizationUtil;

    @Autowired
    public SystemVariableUtil(Optional<OrganizationUtil> optionalOrganizationUtil) {
        // Injecting through `Optional` lets this component start without an `OrganizationUtil`
        // bean in the context.
        this.organizationUtil = optionalOrganizationUtil.orElse(null);
    }

    /**
     * 準備查詢參數中的系統變數
     *
     * @param searchInfo 查詢條件, 已處理的系統變數會從search_value中移除
     * @return 由系統變數產生的查詢欄位
     */
    public List<DWQueryField> getSystemVariableValue(QueryConditionDTO searchInfo) {
        List<DWQueryField> result = new ArrayList<>();
        // An explicit iterator is used so a recognised placeholder can be removed during the loop.
        // Removing it through the list itself would throw `ConcurrentModificationException`. This
        // mutates the caller's DTO, so afterwards `search_value` holds only the literal values.
        Iterator<?> iterator = searchInfo.getSearch_value().iterator();
        while (iterator.hasNext()) {
            String searchValue = iterator.next().toString();
            String searchOperator = searchInfo.getSearch_operator();
            String searchField = searchInfo.getSearch_field();
            // Values that match no placeholder fall to default and stay in the list untouched. For
            // example, `["{@SYSTEM_USER_ID}", "abc"]` yields the fields from `generateUserId` and
            // leaves `["abc"]` behind.
            switch (searchValue) {
                case "{@SYSTEM_DATE_TODAY}":
                    List<DWQueryField> queryFieldsToday =
                            SearchFieldUtil.generateDateToday(searchField, searchOperator);
                    result.addAll(queryFieldsToday);
                    iterator.remove();
                    break;
                case "{@SYSTEM_DATE_WEEK}":
                    List<DWQueryField> queryFieldsWeek =
                            SearchFieldUtil.generateDateWeek(searchField, searchOperator);
                    result.addAll(queryFieldsWeek);
                    iterator.remove();
                    break;
                case "{@SYSTEM_DATE_MONTH}":
                    List<DWQueryField> queryFieldsMonth =
                            SearchFieldUtil.generateDateMonth(searchField, searchOperator);
                    result.addAll(queryFieldsMonth);
                    iterator.remove();
                    break;
                case "{@SYSTEM_DATE_IN_7}":
                    List<DWQueryField> queryFieldsDateIn7 =
                            SearchFieldUtil.generateDateIn7(searchField, searchOperator);
                    result.addAll(queryFieldsDateIn7);
                    iterator.remove();
                    break;
                case "{@SYSTEM_TENANT_SID}":
                    List<DWQueryField> queryFieldsTenantSid =
                            SearchFieldUtil.generateTenantSid(searchField, searchOperator);
                    result.addAll(queryFieldsTenantSid);
                    iterator.remove();
                    break;
                case "{@SYSTEM_USER_ID}":
                    List<DWQueryField> queryFieldsUserId =
                            SearchFieldUtil.generateUserId(searchField, searchOperator);
                    result.addAll(queryFieldsUserId);
                    iterator.remove();
                    break;
                case "{@SYSTEM_EMPLOYEE_ID}":
                    List<DWQueryField> queryFieldsEmpId =
                            SearchFieldUtil.generateEmpId(searchField, searchOperator, this.organizationUtil.getEmpId(),
                                    searchInfo.getTable_name());
                    result.addAll(queryFieldsEmpId);
                    iterator.remove();
                    break;
                case "{@SYSTEM_EMPLOYEE_DEPTID}":
                    // `toArray` with a one-slot array returns that slot filled when there is one
                    // id. It returns it holding null when the list is empty, and a new array when
                    // there are several ids.
                    Object[] deptIdObjs = this.organizationUtil.getDeptId().toArray(new Object[1]);
                    List<DWQueryField> queryFieldsDeptId =
                            SearchFieldUtil.generateDeptId(searchField, searchOperator, deptIdObjs, searchInfo.getTable_name());
                    result.addAll(queryFieldsDeptId);
                    iterator.remove();
                    break;
                case "{@SYSTEM_EMPLOYEE_DEPTID_ALL}":
                    Object[] deptIdAllObjs = this.organizationUtil.getDeptIdAll().toArray(new Object[1]);
                    List<DWQueryField> queryFieldsDeptIdAll =
                            SearchFieldUtil.generateDeptIdAll(searchField, searchOperator, deptIdAllObjs, searchInfo.getTable_name());
                    result.addAll(queryFieldsDeptIdAll);
                    iterator.remove();
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 替換SQL語句中的系統變數, 多種系統變數需要分開判斷 ex.replaceSysVarForToday, replaceSysVarForUserId等等
     *
     * @param sql SQL語句
     */
    public void replaceSystemVariable(StringBuilder sql) {
        // Each placeholder is rewritten in turn on a working copy, and each step receives the
        // previous step's output. Replacements therefore follow the order of
        // `SQL_QUERY_PROJECT_SYSTEM_VAR`.
        String modifiedSql = sql.toString();
        for (String systemVar : DataViewConstant.SQL_QUERY_PROJECT_SYSTEM_VAR) {
            // A cheap literal `contains` test skips placeholders that are absent before any date
            // or identity lookup is made.
            if (modifiedSql.contains(systemVar)) {
                switch (systemVar) {
                    case "{@SYSTEM_DATE_TODAY}":
                        modifiedSql = replaceSysVarForToday(modifiedSql);
                        break;
                    case "{@SYSTEM_DATE_WEEK}":
                        modifiedSql = replaceSysVarForDateWeek(modifiedSql);
                        break;
                    case "{@SYSTEM_DATE_MONTH}":
                        modifiedSql = replaceSysVarForDateMonth(modifiedSql);
                        break;
                    case "{@SYSTEM_DATE_IN_7}":
                        modifiedSql = replaceSysVarForDateIn7(modifiedSql);
                        break;
                    case "{@SYSTEM_TENANT_SID}":
                        modifiedSql = replaceSysVarForTenantSid(modifiedSql);
                        break;
                    case "{@SYSTEM_USER_ID}":
                        modifiedSql = replaceSysVarForUserId(modifiedSql);
                        break;
                    case "{@SYSTEM_EMPLOYEE_ID}":
                        modifiedSql = replaceSysVarForEmpId(modifiedSql);
                        break;
                    case "{@SYSTEM_EMPLOYEE_DEPTID}":
                        modifiedSql = replaceSysVarForEmpDeptId(modifiedSql);
                        break;
                    case "{@SYSTEM_EMPLOYEE_DEPTID_ALL}":
                        modifiedSql = replaceSysVarForEmpDeptIdAll(modifiedSql);
                        break;
                    default:
                        break;
                }
            }

        }
        // The caller's builder is cleared and refilled, so the result is visible through the same
        // object that was passed in.
        sql.setLength(0);
        sql.append(modifiedSql);
    }

    public Object getTenantSid() {
        // Read from the IAM profile of the current service context, so this must run inside a
        // request that has one.
        return DWServiceContext.getContext().getProfile().get(ModelDBConstants.IAM_PROFILE_TENANT_SID);
    }

    public Object getUserId() {
        return DWServiceContext.getContext().getProfile().get("userId");
    }

    public Object getEmpId() {
        // Returns an `Object[]`, not a single id. Because of the one-slot `toArray`, an employee
        // with no id gives `[null]`, not an empty array.
        return this.organizationUtil.getEmpId().toArray(new Object[1]);
    }

    public Object getEmpDeptId() {
        return this.organizationUtil.getDeptId().toArray(new Object[1]);
    }


    public Object getEmpDeptIdAll() {
        return this.organizationUtil.getDeptIdAll().toArray(new Object[1]);
    }

    public String replaceSysVarForToday(String orgSqlStatement) {
        // Only the first element returned by `getCurrentDate` is used as the single replacement
        // value.
        Object systemTodayValue = DataViewDataTimeUtil.getCurrentDate().get(0);
        String targetTodayValue = ModelStringUtil.convertValueStringAndDate(systemTodayValue);
        Matcher systemTodayMatcher = DataViewConstant.SYSTEM_DATE_TODAY_PATTERN.matcher(orgSqlStatement);
        // `find` only decides whether to call `replaceAll`. `replaceAll` resets the matcher and
        // rewrites every match, not only the one found.
        if (systemTodayMatcher.find()) {
            orgSqlStatement = systemTodayMatcher.replaceAll(targetTodayValue);
        }
        return orgSqlStatement;
    }

    public String replaceSysVarForDateWeek(String sqlStatement) {
        List<String> valueWeek = DataViewDataTimeUtil.getCurrentWeek();
        // The placeholder is replaced by a whole range condition, not by a single value. It
        // becomes the `Between` operator followed by `getCurrentWeek`'s first and second strings,
        // each in single quotes and joined by `AND`.
        String weekConditionStart = String.format("%s '%s' AND '%s'", DWQueryValueOperator.Between,
                valueWeek.get(0),
                valueWeek.get(1));

        Matcher systemDateWeekMatcher = DataViewConstant.SYSTEM_DATE_WEEK_PATTERN.matcher(sqlStatement);
        if (systemDateWeekMatcher.find()) {
            sqlStatement = systemDateWeekMatcher.replaceAll(weekConditionStart);
        }
        return sqlStatement;
    }

    public String replaceSysVarForDateMonth(String sqlStatement) {
        // Unlike the week case, only the first element of `getCurrentMonth` is used, so the
        // placeholder becomes one value rather than a range.
        Object valueMonth = DataViewDataTimeUtil.getCurrentMonth().get(0);
        String targetMonthValue = ModelStringUtil.convertValueStringAndDate(valueMonth);
        Matcher systemDateMonthMatcher = DataViewConstant.SYSTEM_DATE_MONTH_PATTERN.matcher(sqlStatement);
        if (systemDateMonthMatcher.find()) {
            sqlStatement = systemDateMonthMatcher.replaceAll(targetMonthValue);
        }
        return sqlStatement;
    }

    private String replaceSysVarForEmpDeptIdAll(String sqlStatement) {
        Object valueEmpDeptIdAll = getEmpDeptIdAll();
        // An empty default keeps the loop below valid if the lookup does not yield an array.
        List<Object> empDeptIdAll = new ArrayList<>();
        if (valueEmpDeptIdAll instanceof Object[]) {
            empDeptIdAll = Arrays.asList((Object[]) valueEmpDeptIdAll);
        }
        List<String> targetEmpDeptAll = new ArrayList<>();
        for (Object empDeptId : empDeptIdAll) {
            targetEmpDeptAll.add(ModelStringUtil.convertValueString(empDeptId));
        }
        if (CollectionUtils.isNotEmpty(targetEmpDeptAll)) {
            // Every department id is converted separately and joined with `", "`, so a list of two
            // ids becomes `"<first>, <second>"`. The SQL around the placeholder must accept a
            // comma-separated list, for example inside `IN (...)`.
            String targetEmpDeptIdAllValue = String.join(", ", targetEmpDeptAll);
            Matcher systemEmpDeptIdAllMatcher = DataViewConstant.SYSTEM_EMPLOYEE_DEPTID_ALL_PATTERN.matcher(sqlStatement);
            if (systemEmpDeptIdAllMatcher.find()) {
                // `quoteReplacement` stops a `$` or `\` inside an id from being read as a group
                // reference by `replaceAll`.
                sqlStatement = systemEmpDeptIdAllMatcher.replaceAll(Matcher.quoteReplacement(targetEmpDeptIdAllValue));
            }
        }
        return sqlStatement;
    }

    private String replaceSysVarForEmpDeptId(String sqlStatement) {
        Object valueEmpDeptIdParam = getEmpDeptId();
        String targetEmpDeptIdValue = "";
        if (valueEmpDeptIdParam instanceof Object[]) {
            // Only the first department id is used. An employee with no department yields the
            // array `[null]`, which is written as the bare SQL word `null`.
            Object empDeptData = ((Object[]) valueEmpDeptIdParam)[0];
            // The id is turned into text with `String.valueOf` first, so it is converted as a
            // string whatever its original type.
            targetEmpDeptIdValue = empDeptData == null ? "null" : ModelStringUtil.convertValueString(String.valueOf(empDeptData));
            Matcher systemEmpDeptIdMatcher = DataViewConstant.SYSTEM_EMPLOYEE_DEPTID_PATTERN.matcher(sqlStatement);
            if (systemEmpDeptIdMatcher.find()) {
                sqlStatement = systemEmpDeptIdMatcher.replaceAll(Matcher.quoteReplacement(targetEmpDeptIdValue));
            }
        }
        return sqlStatement;
    }

    private String replaceSysVarForEmpId(String sqlStatement) {
        Object valueEmpIdParam = getEmpId();
        String targetEmpIdValue = "";
        if (valueEmpIdParam instanceof Object[]) {
            Object empData = ((Object[]) valueEmpIdParam)[0];
            // As with department ids, a missing employee id becomes the literal `null`. When the
            // lookup returns no array, the placeholder is replaced with the empty text that
            // `targetEmpIdValue` starts with.
            targetEmpIdValue = empData == null ? "null" : ModelStringUtil.convertValueString(String.valueOf(empData));
        }
        Matcher systemEmpIdMatcher = DataViewConstant.SYSTEM_EMPLOYEE_ID_PATTERN.matcher(sqlStatement);
        if (systemEmpIdMatcher.find()) {
            sqlStatement = systemEmpIdMatcher.replaceAll(Matcher.quoteReplacement(targetEmpIdValue));
        }
        return sqlStatement;
    }

    private String replaceSysVarForUserId(String sqlStatement) {
        Object value = getUserId();
        // The user id is converted with `convertValueStringAndDate`, the same converter the tenant
        // and date values use, rather than `convertValueString`.
        String targetValue = ModelStringUtil.convertValueStringAndDate(value);
        Matcher systemUserIdMatcher = DataViewConstant.SYSTEM_USER_ID_PATTERN.matcher(sqlStatement);
        if (systemUserIdMatcher.find()) {
            // The profile value is quoted for `replaceAll` so that any `$` or `\` characters are
            // copied literally.
            sqlStatement = systemUserIdMatcher.replaceAll(Matcher.quoteReplacement(targetValue));
        }
        return sqlStatement;
    }

    private String replaceSysVarForTenantSid(String sqlStatement) {
        Object valueTenantSid = getTenantSid();
        // The tenant id comes from the same profile lookup as `getTenantSid`, so an absent profile
        // entry reaches the converter as null.
        String targetTenantSidValue = ModelStringUtil.convertValueStringAndDate(valueTenantSid);
        Matcher systemTenantSidMatcher = DataViewConstant.SYSTEM_TENANT_SID_PATTERN.matcher(sqlStatement);
        if (systemTenantSidMatcher.find()) {
            sqlStatement = systemTenantSidMatcher.replaceAll(Matcher.quoteReplacement(targetTenantSidValue));
        }
        return sqlStatement;
    }

    private String replaceSysVarForDateIn7(String sqlStatement) {
        List<String> valueDateIn7 = DataViewDataTimeUtil.getLast7Days();
        // Built in the same way as the week condition: the `Between` operator and the two quoted
        // bounds from `getLast7Days`, first then second.
        String dateIn7ConditionStart = String.format("%s '%s' AND '%s'", DWQueryValueOperator.Between,
                valueDateIn7.get(0),
                valueDateIn7.get(1));
        Matcher dateIn7Matcher = DataViewConstant.SYSTEM_DATE_IN_7_PATTERN.matcher(sqlStatement);
        if (dateIn7Matcher.find()) {
            sqlStatement = dateIn7Matcher.replaceAll(dateIn7ConditionStart);
        }
        return sqlStatement;
    }
}
