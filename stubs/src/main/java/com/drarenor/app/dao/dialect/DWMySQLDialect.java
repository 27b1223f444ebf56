// Stand-in for the host framework's MySQL dialect: backtick identifiers and LIMIT ?, ? paging.
package com.drarenor.app.dao.dialect;

import com.drarenor.app.dao.DWSqlInfo;

import java.util.ArrayList;
import java.util.List;

public class DWMySQLDialect extends DWCommonSQLDialect {

    @Override
    protected String quote(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    @Override
    public DWSqlInfo parsePage(DWSqlInfo select, int pageNumber, int pageSize) {
        List<Object> parameters = new ArrayList<>(select.getParametersAsList());
        parameters.add((long) (Math.max(pageNumber, 1) - 1) * pageSize);
        parameters.add(pageSize);
        return new DWSqlInfo(select.getSql() + " LIMIT ?, ?", parameters);
    }
}
