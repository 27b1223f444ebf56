/*
 * Static helpers for report SQL: checkSql runs a hash check, a SQL type check and a table check in
 * that order, stopping at the first failure and returning its status and messages. The other two
 * methods filter value references down to known column paths and compare a salted MD5 hash of the
 * SQL with a given value. The class cannot be instantiated.
 */
package com.drarenor.lcdp.modeldriven.report;

import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.lcdp.modeldriven.report.check.ReportCheckResult;
import com.drarenor.lcdp.modeldriven.report.check.SqlHashCodeCheck;
import com.drarenor.lcdp.modeldriven.report.check.SqlTableCheck;
import com.drarenor.lcdp.modeldriven.report.check.SqlTypeCheck;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;
import com.drarenor.lcdp.modeldriven.report.model.ValueReference;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.DigestUtils;

public class ModelDrivenReportUtil {

    /**
     * Throwing here blocks creation of an instance even through reflection.
     */
    private ModelDrivenReportUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * <p>校验报表配置的sql<p/>
     * 1.校验sql hash
     * 2.校验sql类型
     * 3.校验表结构是否改变(原先配置的列是否存在，不存在的返回哪些列不存在)
     * <p/>
     *
     * @param sqlValueFields       sql参数属性
     * @param modelTableHelperExpress 元模型表格实体
     */
    public static ReportCheckResult checkSql(SqlValueFields sqlValueFields, ModelTableHelperExpress modelTableHelperExpress)
                                                    throws JSQLParserException, DWEaiException {
        ReportCheckResult checkResult = new ReportCheckResult();
        // Each check runs only if the ones before it passed; on failure its status and messages
        // are copied into the result and returned at once.
        SqlHashCodeCheck hashCodeCheck = new SqlHashCodeCheck(sqlValueFields);
        if (!hashCodeCheck.getStatus()) {
            checkResult.setSuccess(hashCodeCheck.getStatus());
            checkResult.setMessages(hashCodeCheck.getMessages());
            return checkResult;
        }
        SqlTypeCheck typeCheck = new SqlTypeCheck(sqlValueFields);
        if (!typeCheck.getStatus()) {
            checkResult.setSuccess(typeCheck.getStatus());
            checkResult.setMessages(typeCheck.getMessages());
            return checkResult;
        }
        // Unlike the two checks above, this one reads its status only after process has been
        // called with the model table helper.
        SqlTableCheck sqlTableCheck = new SqlTableCheck(sqlValueFields);
        sqlTableCheck.process(sqlValueFields,modelTableHelperExpress);

        if (!sqlTableCheck.getStatus()) {
            checkResult.setSuccess(sqlTableCheck.getStatus());
            checkResult.setMessages(sqlTableCheck.getMessages());
            return checkResult;
        }
        // When all three checks pass, no setter is called, so the success value is whatever a new
        // ReportCheckResult holds by default.
        return checkResult;
    }

    /**
     * 获取有效的valueReferences条件值，以列的列和表名称比对，找出有效的列名称
     * @param valueReferences    sql条件值详细信息
     * @param tableColumnFields  表格列名称
     * @return
     */
    public static List<ValueReference> getValidValueReference(List<ValueReference> valueReferences,
                                                                List<String> tableColumnFields){
        // A null or empty input gives a new empty list; otherwise tableColumnFields must be
        // non-null, or contains throws.
        if (CollectionUtils.isEmpty(valueReferences)){
            return new ArrayList<>();
        }
        // Matching is exact on the full path and keeps input order; for example, with columns
        // ["a.b"], a reference with full path a.b is kept and one with path b is dropped.
        return valueReferences.stream().filter(valueReference-> tableColumnFields.contains(valueReference.getFullPath())).collect(Collectors.toList());
    }

    /**
     * 检查hash值
     * @param sql  所有的sql字符串
     * @param hashCode 传递过来的hashcode值
     * @return
     */
    public static boolean checkHashCode(String sql, String hashCode) {
        // A null or empty expected hash fails at once, before any hashing.
        if (StringUtils.isEmpty(hashCode)) {
            return false;
        }

        // 前后加盐后计算md5
        String actualValue = DigestUtils.md5DigestAsHex(("<SQL_HASH_PREFIX>" + sql + "<SQL_HASH_SUFFIX>").getBytes()).toLowerCase();
        // The expected value is lowercased, so an upper-case hex hash still matches. getBytes uses
        // the platform default charset, so the hash for non-ASCII SQL depends on it, and a null
        // sql is joined as the text null rather than failing.
        return StringUtils.equals(actualValue, hashCode.toLowerCase());
    }
}
