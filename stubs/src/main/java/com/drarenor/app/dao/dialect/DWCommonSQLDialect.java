// Stand-in for the host framework's common SQL dialect: renders SELECT/INSERT/UPDATE/DELETE with ? parameters.
package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoin;
import com.drarenor.app.dao.DWQueryOrderby;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.filter.DWSQLFilterChain;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class DWCommonSQLDialect implements DWSQLDialect {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*");
    private static final Pattern QUALIFIED_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*\\.[A-Za-z_][A-Za-z0-9_$]*");

    /** Order-by names starting with this prefix are keys inside the JSON column CUST_FIELD_COLUMN. */
    private String custFieldPrefix = "$cust.";

    private static final String CUST_FIELD_COLUMN = "cust_fields";

    protected DWSQLFilterChain dwsqlFilterChain = new DWSQLFilterChain();

    public DWSQLFilterChain getSqlFilterChain() {
        return dwsqlFilterChain;
    }

    /** Quotes an identifier the dialect's way. */
    protected abstract String quote(String identifier);

    /** A column reference: plain or table-qualified identifiers are quoted, anything else is taken as SQL. */
    protected String column(String name, String tableName) {
        if (IDENTIFIER.matcher(name).matches()) {
            return (tableName == null || tableName.isEmpty() ? "" : table(tableName) + ".") + quote(name);
        }
        if (QUALIFIED_IDENTIFIER.matcher(name).matches()) {
            int dot = name.indexOf('.');
            return quote(name.substring(0, dot)) + "." + quote(name.substring(dot + 1));
        }
        return name;
    }

    protected String table(String tableName) {
        return IDENTIFIER.matcher(tableName).matches() ? quote(tableName) : tableName;
    }

    public String custFieldSqlForEqual(String fieldName) {
        String key = fieldName.substring(custFieldPrefix.length());
        if (!IDENTIFIER.matcher(key).matches()) {
            throw new DWDataException("invalid custom field: " + fieldName);
        }
        return "JSON_UNQUOTE(JSON_EXTRACT(" + quote(CUST_FIELD_COLUMN) + ", '$." + key + "'))";
    }

    @Override
    public DWSqlInfo parse(DWQueryField field, DWDataSetOperationOption option) {
        List<Object> parameters = new ArrayList<>();
        String sql = renderField(field, null, parameters);
        return new DWSqlInfo(sql, parameters);
    }

    @Override
    public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryCondition condition) {
        List<Object> parameters = new ArrayList<>();
        String sql = renderCondition(condition, null, parameters);
        return new DWSqlInfo(sql, parameters);
    }

    /** WHERE body for condition AND fixedCondition; null when both are empty. */
    private DWSqlInfo parse(DWDataSetOperationOption option, DWQueryCondition condition, DWQueryCondition fixedCondition) {
        List<Object> parameters = new ArrayList<>();
        String main = condition == null ? "" : renderCondition(condition, null, parameters);
        String fixed = fixedCondition == null ? "" : renderCondition(fixedCondition, null, parameters);
        if (main.isEmpty() && fixed.isEmpty()) {
            return null;
        }
        String sql;
        if (main.isEmpty()) {
            sql = "(" + fixed + ")";
        } else if (fixed.isEmpty()) {
            sql = "(" + main + ")";
        } else {
            sql = "(" + main + ") AND (" + fixed + ")";
        }
        return new DWSqlInfo(sql, parameters);
    }

    private String renderCondition(DWQueryCondition condition, String inheritedTable, List<Object> parameters) {
        String tableName = condition.getTableName() != null ? condition.getTableName() : inheritedTable;
        List<String> parts = new ArrayList<>();
        for (Object item : condition.getItems()) {
            if (item instanceof DWQueryField) {
                parts.add(renderField((DWQueryField) item, tableName, parameters));
            } else if (item instanceof DWQueryCondition) {
                String nested = renderCondition((DWQueryCondition) item, tableName, parameters);
                if (!nested.isEmpty()) {
                    parts.add("(" + nested + ")");
                }
            }
        }
        return String.join(" " + condition.getJoinOperator() + " ", parts);
    }

    private String renderField(DWQueryField field, String inheritedTable, List<Object> parameters) {
        String tableName = field.getTableName() != null ? field.getTableName() : inheritedTable;
        String column = column(field.getName(), tableName);
        List<Object> values = new ArrayList<>();
        for (Object value : field.getValues()) {
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value instanceof Object[]) {
                for (Object element : (Object[]) value) {
                    values.add(element);
                }
            } else {
                values.add(value);
            }
        }
        DWQueryValueOperator operator = field.getOperator();
        switch (operator) {
            case In:
            case NotIn:
                if (values.isEmpty()) {
                    return operator == DWQueryValueOperator.In ? "1 = 0" : "1 = 1";
                }
                parameters.addAll(values);
                return column + " " + operator.getValue() + " (" + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")";
            case Between:
                if (values.size() != 2) {
                    throw new DWDataException("BETWEEN needs 2 values for " + field.getName());
                }
                parameters.addAll(values);
                return column + " BETWEEN ? AND ?";
            default:
                Object value = values.isEmpty() ? null : values.get(0);
                if (value == null && operator == DWQueryValueOperator.Equals) {
                    return column + " IS NULL";
                }
                if (value == null && operator == DWQueryValueOperator.NotEquals) {
                    return column + " IS NOT NULL";
                }
                parameters.add(value);
                return column + " " + operator.getValue() + " ?";
        }
    }

    /** "SELECT [DISTINCT] fields FROM source"; a sub-query source brings its parameters. */
    public DWSqlInfo parseSelectSql(DWDataSetOperationOption option, DWQueryInfo queryInfo) {
        List<Object> parameters = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT ");
        if (queryInfo.isDistinct()) {
            sql.append("DISTINCT ");
        }
        sql.append(queryInfo.getSelectFields().isEmpty() ? "*" : String.join(", ", queryInfo.getSelectFields()));
        sql.append(" FROM ");
        if (queryInfo.getFromInfo() != null) {
            DWSqlInfo sub = parse(option, queryInfo.getFromInfo(), null);
            // MariaDB drops the ORDER BY of a derived table that has no LIMIT (MySQL keeps its order): give it one
            String subSql = queryInfo.getFromInfo().getOrderfields().isEmpty() ? sub.getSql() : sub.getSql() + " LIMIT " + Long.MAX_VALUE;
            sql.append("(").append(subSql).append(") ").append(quote(queryInfo.getFromInfo().getAlias()));
            parameters.addAll(sub.getParametersAsList());
        } else {
            sql.append(table(queryInfo.getTableName()));
        }
        return new DWSqlInfo(sql.toString(), parameters);
    }

    /**
     * Puts the JOIN clauses of the query into sql right after originalSql, the SELECT ... FROM part that sql
     * starts with. Join parameters (none with column predicates) would go to joinParameters.
     */
    private Object attachJoin(DWDataSetOperationOption option, String sql, DWQueryInfo queryInfo,
            LinkedList<Object> joinParameters, String originalSql) {
        StringBuilder result = new StringBuilder(sql);
        if (queryInfo.getJoin().isEmpty()) {
            return result;
        }
        StringBuilder joins = new StringBuilder();
        for (DWQueryJoin join : queryInfo.getJoin()) {
            joins.append(" ").append(join.getRelation().getSql()).append(" ").append(table(join.getJoinTableName()));
            if (join.hasJoinTableAlias()) {
                joins.append(" ").append(quote(join.getJoinTableAlias()));
            }
            String sourceTable = queryInfo.getTableName();
            if (join.getSourceTable() != null) {
                sourceTable = join.getSourceTable().getAlias() != null ? join.getSourceTable().getAlias()
                        : join.getSourceTable().getTableName();
            }
            List<String> ons = new ArrayList<>();
            for (DWOnColumn on : join.getOnColumns()) {
                ons.add(joinColumn(on.getLeftColumn(), join.getJoinTableAlias()) + " " + on.getOperator().getValue()
                        + " " + joinColumn(on.getRightColumn(), sourceTable));
            }
            joins.append(" ON ").append(String.join(" AND ", ons));
        }
        result.insert(originalSql.length(), joins);
        return result;
    }

    /** Qualifies a join column whose first word is a bare identifier; the rest of the text is kept as SQL. */
    private String joinColumn(String text, String tableName) {
        String trimmed = text.trim();
        int space = trimmed.indexOf(' ');
        String first = space < 0 ? trimmed : trimmed.substring(0, space);
        String rest = space < 0 ? "" : trimmed.substring(space);
        if (IDENTIFIER.matcher(first).matches() && tableName != null) {
            return table(tableName) + "." + quote(first) + rest;
        }
        return column(first, null) + rest;
    }

    @Override
    public DWSqlInfo parse(DWDataSetOperationOption option, DWQueryInfo queryInfo, String sql) {
        List<Object> parameters = new ArrayList<>();
        if (sql == null) {
            DWSqlInfo select = parseSelectSql(option, queryInfo);
            sql = select.getSql();
            parameters.addAll(select.getParametersAsList());
        }
        dwsqlFilterChain.doFilter(queryInfo, option);
        if (queryInfo.getFromInfo() == null && !queryInfo.getJoin().isEmpty()) {
            queryInfo.getCondition().setTableName(queryInfo.getTableName());
        }
        LinkedList<Object> joinParameters = new LinkedList<>();
        StringBuilder result = new StringBuilder(attachJoin(option, sql, queryInfo, joinParameters, sql).toString());
        parameters.addAll(joinParameters);

        DWSqlInfo where = parse(option, queryInfo.getCondition(), queryInfo.getFixedCondition());
        if (where != null) {
            result.append(sql.toUpperCase().contains(" WHERE ") ? " AND " : " WHERE ").append(where.getSql());
            parameters.addAll(where.getParametersAsList());
        }
        boolean ignoreOrderBy = Boolean.TRUE.equals(option.get("optionIgnoreOrderBy"));
        if (!ignoreOrderBy && !queryInfo.getOrderfields().isEmpty()) {
            List<String> orders = new ArrayList<>();
            for (DWQueryOrderby orderby : queryInfo.getOrderfields()) {
                String name = orderby.getName();
                String expression = name.startsWith(custFieldPrefix) ? custFieldSqlForEqual(name) : column(name, null);
                orders.add(expression + " " + orderby.getOrderby());
            }
            result.append(" ORDER BY ").append(String.join(", ", orders));
        }
        return new DWSqlInfo(result.toString(), parameters);
    }

    @Override
    public DWSqlInfo parseInsert(String tableName, Map<String, Object> values) {
        List<String> columns = new ArrayList<>();
        for (String name : values.keySet()) {
            columns.add(column(name, null));
        }
        String sql = "INSERT INTO " + table(tableName) + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        return new DWSqlInfo(sql, new ArrayList<>(values.values()));
    }

    @Override
    public DWSqlInfo parseUpdate(String tableName, Map<String, Object> values, DWQueryCondition where) {
        List<Object> parameters = new ArrayList<>();
        List<String> sets = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            sets.add(column(entry.getKey(), null) + " = ?");
            parameters.add(entry.getValue());
        }
        String condition = renderCondition(where, null, parameters);
        if (condition.isEmpty()) {
            throw new DWDataException("update of " + tableName + " without condition");
        }
        String sql = "UPDATE " + table(tableName) + " SET " + String.join(", ", sets) + " WHERE " + condition;
        return new DWSqlInfo(sql, parameters);
    }

    @Override
    public DWSqlInfo parseDelete(String tableName, DWQueryCondition where) {
        List<Object> parameters = new ArrayList<>();
        String condition = renderCondition(where, null, parameters);
        if (condition.isEmpty()) {
            throw new DWDataException("delete from " + tableName + " without condition");
        }
        return new DWSqlInfo("DELETE FROM " + table(tableName) + " WHERE " + condition, parameters);
    }

    @Override
    public DWSqlInfo parseCount(DWSqlInfo select) {
        return new DWSqlInfo("SELECT COUNT(*) FROM (" + select.getSql() + ") dw_count", select.getParametersAsList());
    }

    @Override
    public void filter(DWSqlInfo sqlInfo, IDWSQLOptions options) {
        dwsqlFilterChain.doFilter(sqlInfo, options);
    }
}
