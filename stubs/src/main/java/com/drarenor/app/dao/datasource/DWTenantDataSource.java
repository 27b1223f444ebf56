// Stand-in for the host framework's default tenant data-source registry: every tenant uses the default data source.
package com.drarenor.app.dao.datasource;

import javax.sql.DataSource;

public class DWTenantDataSource extends DWAbstractTenantDataSource {

    @Override
    public DataSource getDataSource(String tenantSid) {
        return null;
    }
}
