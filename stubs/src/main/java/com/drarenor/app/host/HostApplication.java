// Stand-in for the host application that loads this plug-in module: it starts Spring Boot, defines the beans the host
// framework supplies, and serves the EAI endpoint (EaiController). The module loads itself through its own
// auto-configuration registrations; this class does not scan com.drarenor.lcdp.
package com.drarenor.app.host;

import com.drarenor.app.dao.DWDaoImpl;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.iam.UserTokenService;
import com.drarenor.loadbalance.esp.ESPLoadBalanceUtil;
import com.drarenor.loadbalance.service.UpdateMetadataService;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

@SpringBootApplication
@EnableConfigurationProperties(HostProfile.class)
public class HostApplication {

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }

    /** Not primary: with tenant routing on, the module's dw-proxyDataSource is the primary data source. */
    @Bean(name = {"dw-dataSource", "dataSource"})
    public DataSource dwDataSource(DataSourceProperties properties) {
        return properties.initializeDataSourceBuilder().build();
    }

    @Bean(name = "dw-queryRunner")
    @DependsOnDatabaseInitialization
    public QueryRunner dwQueryRunner(@Qualifier("dw-dataSource") DataSource dataSource) {
        return new QueryRunner(dataSource);
    }

    @Bean(name = "dw-dao")
    @DependsOnDatabaseInitialization
    @Primary
    public DWDaoImpl dwDao(@Qualifier("dw-dataSource") DataSource dataSource, ObjectProvider<DWSQLDialect> dialect) {
        // The proxy lets the DAO's statements join the running @Transactional transaction.
        DataSource transactional = new TransactionAwareDataSourceProxy(dataSource);
        DWMetadataContainer.setDataSource(transactional);
        DWDaoImpl dao = new DWDaoImpl(transactional);
        dialect.ifAvailable(dao::setDialect);
        return dao;
    }

    @Bean(name = "DWEAIHeaderRepository")
    public DWEAIHeaderRepository dwEaiHeaderRepository() {
        return new DWEAIHeaderRepository();
    }

    @Bean(name = "DWEAIServiceParser")
    public DWEAIServiceDefinitionParser dwEaiServiceParser(DWEAIHeaderRepository repository) {
        return new DWEAIServiceDefinitionParser(repository);
    }

    /**
     * As the host does at start: the @EAIService methods of the commons provider's interfaces become EAI headers.
     */
    @Bean
    public SmartInitializingSingleton commonsServiceHeaders(DWEAIServiceDefinitionParser parser,
            @Qualifier("dw-service-commons-provider") ObjectProvider<DWServiceCommonsProvider> provider) {
        return () -> provider.ifAvailable(commons -> commons.getInterfaceServices().forEach(parser::parse));
    }

    @Bean(name = "dw-spring-context-utils")
    public SpringContextUtils springContextUtils() {
        return new SpringContextUtils();
    }

    @Bean
    public DWHttpClient dwHttpClient() {
        return new DWHttpClient();
    }

    @Bean
    @ConfigurationProperties(prefix = "dw.eai")
    public DWEAIProperties dwEaiProperties() {
        return new DWEAIProperties();
    }

    @Bean(name = "dwUserTokenService")
    public UserTokenService dwUserTokenService() {
        return new UserTokenService();
    }

    /** The load-balance library's service-discovery metadata updater, there when dwloadBalanceEnable=true. */
    @Bean
    @ConditionalOnProperty(name = "dwloadBalanceEnable", havingValue = "true")
    public UpdateMetadataService updateMetadataService() {
        return new UpdateMetadataService();
    }

    /** The load-balance library's ESP helper, which the business-model roles take as a parameter. */
    @Bean
    public ESPLoadBalanceUtil espLoadBalanceUtil() {
        return new ESPLoadBalanceUtil();
    }
}
