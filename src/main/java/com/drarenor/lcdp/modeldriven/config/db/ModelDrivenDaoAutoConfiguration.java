/*
 * Builds the tenant-aware data source chain when multi-tenant mode is on. A routing data source
 * combines the default dw-dataSource with the dwTenantDataSource bean from
 * ModelDrivenTenantAutoConfiguration, and a transaction-aware proxy over that router is exposed as
 * the primary DataSource. AutoConfigureBefore orders this class ahead of DWDaoAutoConfiguration.
 */
package com.drarenor.lcdp.modeldriven.config.db;

import com.drarenor.app.autoconfigure.DWDaoAutoConfiguration;
import com.drarenor.app.dao.datasource.DWAbstractTenantDataSource;
import com.drarenor.app.dao.datasource.DWTenantRoutingDataSource;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenTenantExtendEnabledCondition;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * Uses the same condition as ModelDrivenTenantAutoConfiguration, so with the switch off neither
 * the router nor the tenant data source it injects is defined; the DependsOn beans are created
 * before this class.
 */
@Conditional(ModelDrivenTenantExtendEnabledCondition.class)
@DependsOn({"daoConfigProvider","daoResourceBundleProvider","daoClassProvider","dw-spring-context-utils","dw-json-config"})
@AutoConfigureBefore(DWDaoAutoConfiguration.class)
@Configuration
public class ModelDrivenDaoAutoConfiguration {
  
  private static final Log _log = LogFactory.getLog(ModelDrivenDaoAutoConfiguration.class);
  /**
   * Dao 自动配置 class-tag
   */
  private static final String CLASS_LOG_TAG = "[ModelDrivenDaoAutoConfiguration]";
  

  /**
   * 配置租户多数据集.
   * 
   * 创建名为tenantMultipleDataSource的 Bean, 初始化时,
   * 默认数据源依赖dw-dataSource
   * 多数据源依赖dwTenantDataSource
   * 
   * @param defaultTargetDataSource
   *          - 默认数据源
   * @param dwTenantDataSource
   *          - 多数据源
   * @return selector of tenant multiple data source
   */
  @Bean(name="tenantMultipleDataSource")
  @ConditionalOnMissingBean
  @DependsOn({"dw-dataSource"})
  public DWTenantRoutingDataSource tenantRoutingDataSource(
      @Qualifier("dw-dataSource") DataSource defaultTargetDataSource,
      @Qualifier("dwTenantDataSource") DWAbstractTenantDataSource dwTenantDataSource) {
    // Skipped when any DWTenantRoutingDataSource bean already exists, because
    // ConditionalOnMissingBean without attributes matches on the return type.
    DWTenantRoutingDataSource tenantRoutingDataSource = new DWTenantRoutingDataSource();
    // Both sources are set before the bean is returned, so the container's later initialisation of
    // the router sees them together.
    tenantRoutingDataSource.setMultipleDataSources(dwTenantDataSource);
    tenantRoutingDataSource.setDefaultTargetDataSource(defaultTargetDataSource);
    _log.debug(CLASS_LOG_TAG + " created bean tenantMultipleDataSource");
    return tenantRoutingDataSource;
  }


  /**
   * Expose a primary transaction-aware proxy over the tenant routing data source.
   *
   * @param multipleDataSources multiple data sources
   * @return proxy object of DataSource
   */
  @Primary
  @Bean(name = "dw-proxyDataSource")
  @ConditionalOnMissingBean(name = "dw-proxyDataSource")
  @DependsOn("dw-dataSource")
  public TransactionAwareDataSourceProxy transactionAwareDataSourceProxy(
          @Qualifier("tenantMultipleDataSource") @Autowired(required = false)
                  DWTenantRoutingDataSource multipleDataSources) {

    // JDBC connections obtained through this proxy join an active Spring-managed transaction;
    // Primary makes it win when several DataSource beans match by type.
    return new TransactionAwareDataSourceProxy(multipleDataSources);
  }

}
