// Stand-in for the host framework's execution result: inserted/updated/deleted counts and generated keys per table.
package com.drarenor.app.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWSQLExecutionResult {

    private final Map<String, Integer> countByTable = new HashMap<>();
    private final Map<String, List<Object>> generatedKeys = new HashMap<>();
    private int insertCount;
    private int deleteCount;

    public void addInsertCount(String tableName, int count) {
        insertCount += count;
        addCount(tableName, count);
    }

    public void addUpdateCount(String tableName, int count) {
        addCount(tableName, count);
    }

    public void addDeleteCount(String tableName, int count) {
        deleteCount += count;
        addCount(tableName, count);
    }

    private void addCount(String tableName, int count) {
        countByTable.merge(tableName, count, Integer::sum);
    }

    public void addGeneratedKey(String tableName, Object key) {
        generatedKeys.computeIfAbsent(tableName, t -> new ArrayList<>()).add(key);
    }

    public int getCountByTable(String tableName) {
        return countByTable.getOrDefault(tableName, 0);
    }

    public List<Object> getGeneratedKeys(String tableName) {
        return generatedKeys.getOrDefault(tableName, new ArrayList<>());
    }

    public int getInsertCount() {
        return insertCount;
    }

    public int getDeleteCount() {
        return deleteCount;
    }
}
