// Stand-in for the host framework's tenant data layer beans, made when lcdp.modeldriven.tenantExtend.enabled=true:
// the tenant helper, the DAO set-up beans the module waits for, and the tenant DAO.
package com.drarenor.app.host;

import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.utils.DWTenantUtils;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "lcdp.modeldriven.tenantExtend.enabled", havingValue = "true")
public class HostTenantConfiguration {

    @Bean(name = "dwTenantUtils")
    public DWTenantUtils dwTenantUtils() {
        return new DWTenantUtils();
    }

    /** The host's DAO set-up beans; the module only orders itself after them. */
    @Bean(name = {"daoConfigProvider", "daoResourceBundleProvider", "daoClassProvider", "dw-json-config"})
    public Object daoSetup() {
        return new Object();
    }

    /**
     * The tenant DAO (the settings name it in lcdp.modeldriven.tenantExtend.daoName): a DAO on the module's tenant
     * routing data source, so a call runs on the data source of the caller's tenant.
     */
    @Bean(name = "modelDrivenTenantDao")
    public DWDaoImpl modelDrivenTenantDao(@Qualifier("dw-proxyDataSource") DataSource dataSource,
                                          ObjectProvider<DWSQLDialect> dialect) {
        DWDaoImpl dao = new DWDaoImpl(dataSource);
        dialect.ifAvailable(dao::setDialect);
        return dao;
    }
}
