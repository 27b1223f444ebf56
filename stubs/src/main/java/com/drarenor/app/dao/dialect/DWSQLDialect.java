// Stand-in for the host framework's SQL dialect: turns query models and rows into SQL text with ? parameters.
package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;

import java.util.Map;

public interface DWSQLDialect {

    /** One predicate. */
    DWSqlInfo parse(DWQueryField field, DWDataSetOperationOption option);

    /** A condition tree (empty SQL when it has no items). */
    DWSqlInfo parse(DWDataSetOperationOption option, DWQueryCondition condition);

    /** The full SELECT of a query; when sql is given it replaces the "SELECT ... FROM ..." part. */
    DWSqlInfo parse(DWDataSetOperationOption option, DWQueryInfo queryInfo, String sql);

    DWSqlInfo parseInsert(String tableName, Map<String, Object> values);

    DWSqlInfo parseUpdate(String tableName, Map<String, Object> values, DWQueryCondition where);

    DWSqlInfo parseDelete(String tableName, DWQueryCondition where);

    /** One page (1-based page number) of a SELECT. */
    DWSqlInfo parsePage(DWSqlInfo select, int pageNumber, int pageSize);

    /** The row count of a SELECT. */
    DWSqlInfo parseCount(DWSqlInfo select);

    /** Runs the SQL filters on raw SQL. */
    void filter(DWSqlInfo sqlInfo, IDWSQLOptions options);
}
