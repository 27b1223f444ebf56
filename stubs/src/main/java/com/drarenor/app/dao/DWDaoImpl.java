// Stand-in for the host framework's DAO implementation: runs the dialect's SQL over JDBC with a commons-dbutils
// QueryRunner, filling management and tenant columns from the caller's profile where the table has them.
package com.drarenor.app.dao;

import com.drarenor.app.dao.dialect.DWMySQLDialect;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.data.exceptions.DWDataException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbutils.BasicRowProcessor;
import org.apache.commons.dbutils.GenerousBeanProcessor;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.StatementConfiguration;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

public class DWDaoImpl implements DWDao {

    private static final String TENANT_NAME_TAG = "${tenantName}";
    private static final String TENANT_VALUE_TAG = "${tenantValue}";

    /**
     * Rows come back as LinkedHashMaps keyed by getColumnLabel in column order, so looking up a
     * key is case-sensitive, unlike dbutils' MapListHandler, whose row maps ignore the case of the
     * key.
     */
    private static final ResultSetHandler<List<Map<String, Object>>> MAP_LIST = rs -> {
        List<Map<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                row.put(meta.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    };

    private final DataSource dataSource;
    private final QueryRunner queryRunner;
    private DWSQLDialect dialect = new DWMySQLDialect();

    public DWDaoImpl(DataSource dataSource) {
        this.dataSource = dataSource;
        this.queryRunner = new TimestampQueryRunner(dataSource, null);
    }

    public void setDialect(DWSQLDialect dialect) {
        this.dialect = dialect;
    }

    @Override
    public QueryRunner getQueryRunner() {
        return queryRunner;
    }

    // ---- queries ----

    @Override
    public DWDataSet select(DWQueryInfo queryInfo) {
        return select(queryInfo, new DWDataSetOperationOption());
    }

    @Override
    public DWDataSet select(DWQueryInfo queryInfo, DWDataSetOperationOption option) {
        return select(queryInfo, null, option);
    }

    @Override
    public DWDataSet select(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option) {
        List<Map<String, Object>> rows = query(parseQuery(queryInfo, sql, option), MAP_LIST);
        return toDataSet(queryInfo.getTableName(), rows);
    }

    @Override
    public <T> List<T> select(Class<T> type, DWQueryInfo queryInfo, IDWSQLOptions option) {
        DWDataSetOperationOption operationOption = option instanceof DWDataSetOperationOption
                ? (DWDataSetOperationOption) option : new DWDataSetOperationOption();
        return query(parseQuery(queryInfo, null, operationOption), listHandler(type));
    }

    @Override
    public List<Map<String, Object>> select(IDWSQLOptions option, String sql, Object... parameters) {
        return query(prepareRawSql(option, sql, parameters), MAP_LIST);
    }

    @Override
    public <T> List<T> select(IDWSQLOptions option, Class<T> type, String sql, Object... parameters) {
        return query(prepareRawSql(option, sql, parameters), listHandler(type));
    }

    @Override
    public DWDataRow selectOne(DWQueryInfo queryInfo) {
        return selectOne(queryInfo, new DWDataSetOperationOption());
    }

    @Override
    public DWDataRow selectOne(DWQueryInfo queryInfo, DWDataSetOperationOption option) {
        DWDataTable table = select(queryInfo, option).getTables().getPrimaryTable();
        return table.getRows().isEmpty() ? null : table.getRow(0);
    }

    @Override
    public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo queryInfo) {
        return selectWithPage(queryInfo, new DWDataSetOperationOption());
    }

    @Override
    public DWPaginationQueryResult selectWithPage(DWPagableQueryInfo queryInfo, DWDataSetOperationOption option) {
        DWSqlInfo select = parseQuery(queryInfo, null, option);
        Number count = query(dialect.parseCount(select), new ScalarHandler<Number>());
        long rowCount = count == null ? 0 : count.longValue();
        int pageSize = queryInfo.getPageSize();
        long pageCount = pageSize <= 0 ? 0 : (rowCount + pageSize - 1) / pageSize;
        List<Map<String, Object>> rows = query(dialect.parsePage(select, queryInfo.getPageNumber(), pageSize), MAP_LIST);
        return new DWPaginationQueryResult(toDataSet(queryInfo.getTableName(), rows), rowCount, pageCount);
    }

    @Override
    public int update(IDWSQLOptions option, String sql, Object... parameters) {
        DWSqlInfo sqlInfo = prepareRawSql(option, sql, parameters);
        Object timeout = option instanceof DWDataSetOperationOption ? ((DWDataSetOperationOption) option).get("queryTimeout") : null;
        if (timeout == null) {
            return run(sqlInfo);
        }
        StatementConfiguration configuration = new StatementConfiguration.Builder()
                .queryTimeout(java.time.Duration.ofSeconds(Long.parseLong(timeout.toString()))).build();
        QueryRunner runner = new TimestampQueryRunner(dataSource, configuration);
        return jdbc(sqlInfo, (text, values) -> runner.update(text, values));
    }

    private DWSqlInfo parseQuery(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option) {
        if (option.isTenantEnabled()) {
            addTenantCondition(queryInfo);
        }
        return dialect.parse(option, queryInfo, sql);
    }

    /** Narrows the innermost FROM table to the caller's tenant when that table has the tenant column. */
    private void addTenantCondition(DWQueryInfo queryInfo) {
        DWQueryInfo target = queryInfo;
        while (target.getFromInfo() != null) {
            target = target.getFromInfo();
        }
        Object tenantSid = tenantSid();
        String tableName = target.getTableName();
        String tenantColumn = tableName == null || tenantSid == null ? null : findColumn(tableName, DWTenantUtils.getTenantColumnName());
        if (tenantColumn == null) {
            return;
        }
        String field = tableName + "." + tenantColumn;
        for (Object item : target.getFixedCondition().getItems()) {
            if (item instanceof DWQueryField && field.equals(((DWQueryField) item).getName())) {
                return;
            }
        }
        target.getFixedCondition().addEqualInfo(field, tenantSid);
    }

    private <T> ResultSetHandler<List<T>> listHandler(Class<T> type) {
        if (Map.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            ResultSetHandler<List<T>> maps = (ResultSetHandler<List<T>>) (ResultSetHandler<?>) MAP_LIST;
            return maps;
        }
        return new BeanListHandler<>(type, new BasicRowProcessor(new GenerousBeanProcessor()));
    }

    private <T> T query(DWSqlInfo sqlInfo, ResultSetHandler<T> handler) {
        return jdbc(sqlInfo, (text, values) -> queryRunner.query(text, handler, values));
    }

    private int run(DWSqlInfo sqlInfo) {
        return jdbc(sqlInfo, (text, values) -> queryRunner.update(text, values));
    }

    /** A JDBC call on the SQL text and parameters of sqlInfo. */
    private interface JdbcCall<T> {
        T call(String sql, Object[] parameters) throws SQLException;
    }

    /** Runs call; an SQLException becomes a DWDataException naming the SQL. */
    private static <T> T jdbc(DWSqlInfo sqlInfo, JdbcCall<T> call) {
        try {
            return call.call(sqlInfo.getSql(), sqlInfo.getParameters());
        } catch (SQLException e) {
            throw new DWDataException(e.getMessage() + " [" + sqlInfo.getSql() + "]", e);
        }
    }

    private DWDataSet toDataSet(String tableName, List<Map<String, Object>> rows) {
        DWDataSet dataSet = new DWDataSet();
        DWDataTable table = dataSet.newTable(tableName);
        for (Map<String, Object> row : rows) {
            table.newRow(row);
        }
        return dataSet;
    }

    /**
     * Replaces the tenant tags of raw SQL: DWTenantUtils.getTenantTagByColumnName() by " AND tenant = ? ",
     * ${tenantName} by ", tenant" and ${tenantValue} by ", ?" (the tenant sid put at the matching parameter
     * place) when tenant handling is on and the caller has a tenant sid, else by a blank; then runs the
     * dialect's SQL filters.
     */
    private DWSqlInfo prepareRawSql(IDWSQLOptions option, String sql, Object[] parameters) {
        Object[] given = parameters == null ? new Object[0] : parameters;
        Object tenantSid = null;
        if (!(option instanceof DWDataSetOperationOption) || ((DWDataSetOperationOption) option).isTenantEnabled()) {
            tenantSid = tenantSid();
        }
        String tenantColumn = DWTenantUtils.getTenantColumnName();
        String whereTag = DWTenantUtils.getTenantTagByColumnName();
        StringBuilder out = new StringBuilder();
        List<Object> outParameters = new ArrayList<>();
        int used = 0;
        int from = 0;
        while (true) {
            int at = -1;
            String tag = null;
            for (String candidate : new String[] { whereTag, TENANT_NAME_TAG, TENANT_VALUE_TAG }) {
                int index = sql.indexOf(candidate, from);
                if (index >= 0 && (at < 0 || index < at)) {
                    at = index;
                    tag = candidate;
                }
            }
            if (tag == null) {
                break;
            }
            String segment = sql.substring(from, at);
            out.append(segment);
            int marks = (int) segment.chars().filter(c -> c == '?').count();
            for (int i = 0; i < marks && used < given.length; i++) {
                outParameters.add(given[used++]);
            }
            if (tenantSid == null) {
                out.append(" ");
            } else if (tag.equals(TENANT_NAME_TAG)) {
                out.append(", ").append(tenantColumn);
            } else if (tag.equals(TENANT_VALUE_TAG)) {
                out.append(", ?");
                outParameters.add(tenantSid);
            } else {
                out.append(" AND ").append(tenantColumn).append(" = ? ");
                outParameters.add(tenantSid);
            }
            from = at + tag.length();
        }
        out.append(sql.substring(from));
        while (used < given.length) {
            outParameters.add(given[used++]);
        }
        DWSqlInfo sqlInfo = new DWSqlInfo(out.toString(), outParameters);
        dialect.filter(sqlInfo, option);
        return sqlInfo;
    }

    // ---- data-set persistence ----

    @Override
    public DWSQLExecutionResult execute(DWDataSet dataSet) {
        return execute(dataSet, new DWDataSetOperationOption());
    }

    @Override
    public DWSQLExecutionResult execute(DWDataSet dataSet, DWDataSetOperationOption option) {
        DWSQLExecutionResult result = new DWSQLExecutionResult();
        for (DWDataTable table : dataSet.getTables()) {
            TableInfo info = tableInfo(table.getName());
            for (DWDataRow row : table.getRows()) {
                if ("C".equals(row.getState())) {
                    insert(table.getName(), row, info, option, result);
                }
            }
            for (DWDataRow row : table.getRows()) {
                if ("U".equals(row.getState())) {
                    update(table.getName(), row, info, option, result);
                }
            }
            List<DWDataRow> deleted = new ArrayList<>(table.getRows().getRemovedRows());
            for (DWDataRow row : table.getRows()) {
                if ("D".equals(row.getState())) {
                    deleted.add(row);
                }
            }
            for (DWDataRow row : deleted) {
                DWQueryCondition where = keyCondition(table.getName(), row, info, false);
                result.addDeleteCount(table.getName(), run(dialect.parseDelete(table.getName(), withTenant(where, info, option))));
            }
            for (DWBatchCondition condition : table.getBatchConditions()) {
                result.addDeleteCount(table.getName(), run(dialect.parseDelete(table.getName(), withTenant(condition, info, option))));
            }
        }
        return result;
    }

    private void insert(String tableName, DWDataRow row, TableInfo info, DWDataSetOperationOption option,
            DWSQLExecutionResult result) {
        for (String[] source : option.getInsertOption().getAutoIncrementOption().getSources()) {
            List<Object> masterKeys = result.getGeneratedKeys(source[0]);
            if (source[1].equals(tableName) && !masterKeys.isEmpty()) {
                row.set(source[2], masterKeys.get(masterKeys.size() - 1));
            }
        }
        Map<String, Object> values = tableColumnValues(row, info);
        if (option.isManagementFieldEnabled()) {
            Map<String, Object> profile = profile();
            Timestamp now = new Timestamp(System.currentTimeMillis());
            putIfColumn(values, info, "create_by", profile.get("userId"));
            putIfColumn(values, info, "create_date", now);
            putIfColumn(values, info, "creator_name", profile.get("userName"));
        }
        if (option.isTenantEnabled()) {
            putIfColumn(values, info, DWTenantUtils.getTenantColumnName(), tenantSid());
        }
        Object key = jdbc(dialect.parseInsert(tableName, values),
                (text, parameters) -> queryRunner.insert(text, new ScalarHandler<>(), parameters));
        if (key != null) {
            result.addGeneratedKey(tableName, key);
        }
        result.addInsertCount(tableName, 1);
    }

    private void update(String tableName, DWDataRow row, TableInfo info, DWDataSetOperationOption option,
            DWSQLExecutionResult result) {
        Map<String, Object> values = tableColumnValues(row, info);
        DWQueryCondition where = row.getCondition();
        if (where == null || where.size() == 0) {
            where = keyCondition(tableName, row, info, true);
            for (String key : info.primaryKeys) {
                values.remove(key);
            }
        }
        if (option.isManagementFieldEnabled()) {
            Map<String, Object> profile = profile();
            putIfColumn(values, info, "modified_by", profile.get("userId"));
            putIfColumn(values, info, "modified_date", new Timestamp(System.currentTimeMillis()));
            putIfColumn(values, info, "modifier_name", profile.get("userName"));
        }
        if (values.isEmpty()) {
            return;
        }
        result.addUpdateCount(tableName, run(dialect.parseUpdate(tableName, values, withTenant(where, info, option))));
    }

    /** Row's primary-key columns (all required when strict), else all its columns. */
    private DWQueryCondition keyCondition(String tableName, DWDataRow row, TableInfo info, boolean strict) {
        Map<String, Object> values = columnValues(row);
        DWQueryCondition where = new DWQueryCondition();
        boolean hasKeys = !info.primaryKeys.isEmpty() && values.keySet().containsAll(info.primaryKeys);
        if (hasKeys) {
            for (String key : info.primaryKeys) {
                where.addEqualInfo(key, values.get(key));
            }
        } else if (strict) {
            throw new DWDataException("row of " + tableName + " has no primary key " + info.primaryKeys + " and no condition");
        } else {
            values.forEach(where::addEqualInfo);
        }
        return where;
    }

    private DWQueryCondition withTenant(DWQueryCondition where, TableInfo info, DWDataSetOperationOption option) {
        Object tenantSid = tenantSid();
        String tenantColumn = info.column(DWTenantUtils.getTenantColumnName());
        if (!option.isTenantEnabled() || tenantSid == null || tenantColumn == null) {
            return where;
        }
        DWQueryCondition combined = new DWQueryCondition();
        combined.addCondition(where);
        combined.addEqualInfo(tenantColumn, tenantSid);
        return combined;
    }

    /** The row's values without "$" entries (state and other markers). */
    private static Map<String, Object> columnValues(DWDataRow row) {
        Map<String, Object> values = new LinkedHashMap<>();
        row.getData().forEach((column, value) -> {
            if (!column.startsWith("$")) {
                values.put(column, value);
            }
        });
        return values;
    }

    /** The row's values of the table's columns only (entries the table has no column for are left out). */
    private static Map<String, Object> tableColumnValues(DWDataRow row, TableInfo info) {
        Map<String, Object> values = columnValues(row);
        if (!info.columns.isEmpty()) {
            values.keySet().removeIf(key -> info.column(key) == null);
        }
        return values;
    }

    private static void putIfColumn(Map<String, Object> values, TableInfo info, String name, Object value) {
        String column = info.column(name);
        if (column != null && value != null) {
            values.keySet().removeIf(key -> key.equalsIgnoreCase(column));
            values.put(column, value);
        }
    }

    private static Map<String, Object> profile() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return profile == null ? new LinkedHashMap<>() : profile;
    }

    /** The caller's tenant sid; null when tenants are off (DWTenantUtils.isTenantenabled()) or the profile has none. */
    private static Object tenantSid() {
        return DWTenantUtils.isTenantenabled() ? profile().get(DWTenantUtils.getIAMTenantSidKey()) : null;
    }

    // ---- table metadata from JDBC ----

    private static final class TableInfo {
        final List<String> columns = new ArrayList<>();
        final List<String> primaryKeys = new ArrayList<>();

        String column(String name) {
            for (String column : columns) {
                if (column.equalsIgnoreCase(name)) {
                    return column;
                }
            }
            return null;
        }
    }

    private String findColumn(String tableName, String name) {
        return tableInfo(tableName, false).column(name);
    }

    private TableInfo tableInfo(String tableName) {
        return tableInfo(tableName, true);
    }

    /** The table's columns, and its primary-key columns when withPrimaryKeys. */
    private TableInfo tableInfo(String tableName, boolean withPrimaryKeys) {
        TableInfo info = new TableInfo();
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData meta = connection.getMetaData();
            String escape = meta.getSearchStringEscape();
            String pattern = tableName.replace("_", escape + "_").replace("%", escape + "%");
            try (ResultSet rs = meta.getColumns(connection.getCatalog(), null, pattern, null)) {
                while (rs.next()) {
                    info.columns.add(rs.getString("COLUMN_NAME"));
                }
            }
            if (withPrimaryKeys) {
                try (ResultSet rs = meta.getPrimaryKeys(connection.getCatalog(), null, tableName)) {
                    while (rs.next()) {
                        info.primaryKeys.add(rs.getString("COLUMN_NAME"));
                    }
                }
            }
        } catch (SQLException e) {
            throw new DWDataException("cannot read metadata of " + tableName, e);
        }
        return info;
    }

    /** Binds a java.util.Date parameter as a timestamp (the driver would keep only its date). */
    private static final class TimestampQueryRunner extends QueryRunner {

        private TimestampQueryRunner(DataSource dataSource, StatementConfiguration configuration) {
            // Passing true makes dbutils skip ParameterMetaData, so QueryRunner does not check the
            // parameter count against the markers and binds a null parameter as Types.VARCHAR
            // rather than the type the driver reports. With the default false, a count mismatch is
            // thrown as an SQLException.
            super(dataSource, true, configuration);
        }

        @Override
        public void fillStatement(java.sql.PreparedStatement statement, Object... parameters) throws SQLException {
            Object[] bound = parameters == null ? null : parameters.clone();
            for (int i = 0; bound != null && i < bound.length; i++) {
                // Only an object whose class is exactly java.util.Date is converted.
                // java.sql.Date, java.sql.Timestamp and other subclasses fail this getClass() test
                // and reach setObject unchanged, as the plain QueryRunner passes every parameter.
                if (bound[i] != null && bound[i].getClass() == java.util.Date.class) {
                    bound[i] = new Timestamp(((java.util.Date) bound[i]).getTime());
                }
            }
            super.fillStatement(statement, bound);
        }
    }
}
