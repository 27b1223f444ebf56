/*
 * Supplies the primary "dw-sqlDialect" bean before DWDaoAutoConfiguration runs. It returns
 * ModelDrivenMySQLDialect, with the data-permission SQL filter in its filter chain, when
 * dap.dwdao.default.dialect.class is unset; otherwise it loads the
 * named class and instantiates it reflectively.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.autoconfigure.DWDaoAutoConfiguration;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.lcdp.modeldriven.dataview.dialect.ModelDrivenMySQLDialect;
import com.drarenor.lcdp.modeldriven.permission.filter.ModelDrivenDataPermissionSQLFilter;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;

/**
 * 負責把 dialect 準備好 by Properties
 */
@AutoConfigureBefore(DWDaoAutoConfiguration.class)
@Configuration
public class ModelDriverDaoDialectAutoConfiguration {

    /*未配置 dialect 类时默认使用 MySQL Dialect*/
    @Bean(name = "dw-sqlDialect")
    @Primary
    public DWSQLDialect dwSqlDialect(Environment environment) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        DWSQLDialect sqlDialect = null;

        //Property
        String dialectClassName = environment.getProperty("dap.dwdao.default.dialect.class");

        // Only an absent property selects the default; an empty value still goes to loadClass and
        // fails with ClassNotFoundException.
        if(dialectClassName == null){
            sqlDialect = new ModelDrivenMySQLDialect();
            ((ModelDrivenMySQLDialect) sqlDialect).getSqlFilterChain().addFilter(new ModelDrivenDataPermissionSQLFilter());
        } else {
            Class<?> dialectClass = this.getClass().getClassLoader().loadClass(dialectClassName);
            // newInstance needs an accessible no-argument constructor, and a class that does not
            // implement DWSQLDialect fails this cast with ClassCastException.
            sqlDialect = (DWSQLDialect)dialectClass.newInstance();
        }

        return sqlDialect;
    }
}
