/*
 * Creates the dwTenantDataSource bean when multi-tenant mode is on, by reflectively instantiating
 * the class named in ModelDrivenProperties. ModelDrivenDaoAutoConfiguration, under the same
 * condition, injects this bean into its routing data source, so a failure here fails context
 * startup.
 */
package com.drarenor.lcdp.modeldriven.config.db;

import com.drarenor.app.dao.datasource.DWAbstractTenantDataSource;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenTenantExtendEnabledCondition;
import com.drarenor.utils.DWTenantUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * The DependsOn beans are created before this configuration class is instantiated.
 */
@Conditional(ModelDrivenTenantExtendEnabledCondition.class)
@DependsOn({"daoConfigProvider","daoResourceBundleProvider","daoClassProvider","dw-spring-context-utils","dw-json-config"})
@Configuration
public class ModelDrivenTenantAutoConfiguration {

  private static final Log _log = LogFactory.getLog(ModelDrivenTenantAutoConfiguration.class);
  /**
   * Dao 自动配置 class-tag
   */
  private static final String CLASS_LOG_TAG = "[ModelDrivenDaoAutoConfiguration]";

  /**
   * 配置租户数据集.
   * 
   * 创建名为dwTenantDataSource的Bean, 按modelDrivenProperties中配置的类名实例化租户数据集
   * 
   * @return instance of the configured tenant data source class
   * @throws ClassNotFoundException ClassNotFound
   * @throws IllegalAccessException IllegalAccess
   * @throws InstantiationException InstantiationException
   */
  @Bean(name="dwTenantDataSource")
  @ConditionalOnMissingBean
  public DWAbstractTenantDataSource dwTenantDataSource(
    @Qualifier("dw-modeldriven-properties") ModelDrivenProperties modelDrivenProperties,
    @Qualifier("dwTenantUtils") DWTenantUtils dwTenantUtils)
          throws ClassNotFoundException, InstantiationException, IllegalAccessException {

    // Declaring dwTenantUtils as a parameter makes the container create that bean first. The class
    // name must be fully qualified and loadable, or ClassNotFoundException aborts bean creation.
    String tenantDataSourceClassName = modelDrivenProperties.getTenantDataSourceClass();
    // The cast is unchecked: a class outside the DWAbstractTenantDataSource hierarchy passes here
    // and fails with ClassCastException only when the new instance is assigned below.
    @SuppressWarnings("unchecked")
    Class<? extends DWAbstractTenantDataSource> tenantDataSource =
            (Class<? extends DWAbstractTenantDataSource>) Class.forName(tenantDataSourceClassName);
    // Class.newInstance needs an accessible no-argument constructor on a concrete class; otherwise
    // it throws InstantiationException or IllegalAccessException.
    DWAbstractTenantDataSource tenantDataSourceInstance = tenantDataSource.newInstance();

    _log.debug("[ModelDrivenDaoAutoConfiguration] created bean dwTenantDataSource");

    return tenantDataSourceInstance;
  }

}
