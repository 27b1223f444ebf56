// Stand-in for the host framework's tenant routing data source: picks the caller's tenant data source, else the default.
package com.drarenor.app.dao.datasource;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.utils.DWTenantUtils;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DWTenantRoutingDataSource extends AbstractRoutingDataSource {

    private DWAbstractTenantDataSource multipleDataSources;

    public DWTenantRoutingDataSource() {
        setTargetDataSources(new HashMap<>());
    }

    public void setMultipleDataSources(DWAbstractTenantDataSource multipleDataSources) {
        this.multipleDataSources = multipleDataSources;
    }

    @Override
    protected Object determineCurrentLookupKey() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return profile == null ? null : profile.get(DWTenantUtils.getIAMTenantSidKey());
    }

    @Override
    protected DataSource determineTargetDataSource() {
        Object tenantSid = determineCurrentLookupKey();
        DataSource tenantDataSource = multipleDataSources == null || tenantSid == null ? null
                : multipleDataSources.getDataSource(tenantSid.toString());
        return tenantDataSource != null ? tenantDataSource : super.determineTargetDataSource();
    }
}
