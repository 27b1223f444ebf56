// Stand-in for the host framework's DAO: queries and data-set persistence over JDBC.
package com.drarenor.app.dao;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.IDWSQLOptions;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;

public interface DWDao {

    QueryRunner getQueryRunner();

    DWSQLExecutionResult execute(DWDataSet dataSet);

    DWSQLExecutionResult execute(DWDataSet dataSet, DWDataSetOperationOption option);

    DWDataSet select(DWQueryInfo queryInfo);

    DWDataSet select(DWQueryInfo queryInfo, DWDataSetOperationOption option);

    DWDataSet select(DWQueryInfo queryInfo, String sql, DWDataSetOperationOption option);

    <T> List<T> select(Class<T> type, DWQueryInfo queryInfo, IDWSQLOptions option);

    List<Map<String, Object>> select(IDWSQLOptions option, String sql, Object... parameters);

    <T> List<T> select(IDWSQLOptions option, Class<T> type, String sql, Object... parameters);

    DWDataRow selectOne(DWQueryInfo queryInfo);

    DWDataRow selectOne(DWQueryInfo queryInfo, DWDataSetOperationOption option);

    DWPaginationQueryResult selectWithPage(DWPagableQueryInfo queryInfo);

    DWPaginationQueryResult selectWithPage(DWPagableQueryInfo queryInfo, DWDataSetOperationOption option);

    int update(IDWSQLOptions option, String sql, Object... parameters);
}
