// Stand-in for the host framework's per-tenant data-source registry.
package com.drarenor.app.dao.datasource;

import javax.sql.DataSource;

public abstract class DWAbstractTenantDataSource {

    /** The data source of a tenant, or null when the tenant uses the default one. */
    public abstract DataSource getDataSource(String tenantSid);
}
