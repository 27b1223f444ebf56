package com.drarenor.lcdp.modeldriven.registration;

import com.drarenor.app.dao.datasource.DWAbstractTenantDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

/**
 * Tenant data sources of the test context (lcdp.modeldriven.tenantExtend.class): notes each tenant asked for and
 * leaves it on the default data source.
 */
public class RecordingTenantDataSource extends DWAbstractTenantDataSource {

    static final List<String> ASKED = new CopyOnWriteArrayList<>();

    @Override
    public DataSource getDataSource(String tenantSid) {
        ASKED.add(tenantSid);
        return null;
    }
}
