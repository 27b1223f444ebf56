/*
 * Builds the shared BMProperties bean from the Spring Environment and also stores it in a static
 * holder, so code outside the container reads the same instance. It runs at the highest
 * auto-configuration precedence, after the JSON and Spring-context configurations, and only when
 * model-driven mode is enabled. BMMixAutoConfiguration requires this configuration to be present.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.autoconfigure.DWGsonNumberProcessorAutoConfiguration;
import com.drarenor.app.autoconfigure.SpringContextAutoConfiguration;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.config.condition.BMDataNacosRegEspCondition;
import com.drarenor.lcdp.modeldriven.customize.utils.BMDataCrudUtils;
import com.drarenor.lcdp.modeldriven.customize.utils.BMRoleUtil;

import dap.framework.component.autoconfigure.DapJsonAutoConfiguration;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;

/**
 *    自定义模块的自动装配类
 */
@Configuration
@Conditional(ModelDrivenEnabledCondition.class)
@AutoConfigureAfter({DWGsonNumberProcessorAutoConfiguration.class, DapJsonAutoConfiguration.class, SpringContextAutoConfiguration.class})
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
public class CustomizeAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CustomizeAutoConfiguration.class);
    private static final String CLASS_LOG_TAG = "[" + CustomizeAutoConfiguration.class.getSimpleName() + "]";

    // @DependsOn ensures "dw-spring-context-utils" exists before the role and config helpers run.
    // Any other BMProperties bean that is already defined suppresses this one.
    @Bean(name = "modeldriven-bm-properties")
    @DependsOn({"dw-spring-context-utils"})
    @ConditionalOnMissingBean(BMProperties.class)
    public BMProperties getBMProperties(Environment env){
        BMProperties properties = new BMProperties();
        //偵測BM角色
        String bmRole = BMRoleUtil.getBMRole(env);
        // A blank or missing role skips the role, the adapter and the BMD service maps, but the
        // NACOS-to-ESP flag below is still set.
        if(StringUtils.isNotBlank(bmRole)){
            properties.setEnabled(true);
            // valueOf needs an exact, case-sensitive match to a BMRole constant; any other value
            // throws IllegalArgumentException and bean creation fails.
            properties.setRole(BMRole.valueOf(bmRole));

            //設置Adapter
            String adapterInterceptorName = env.getProperty("lcdp.bm.crud.adapter");
            if(StringUtils.isNotBlank(adapterInterceptorName)){
                properties.setBmCrudAdapter(adapterInterceptorName);
            }
            // Only the bmd and mix roles gather BMD CRUD services. The implementation map is
            // resolved from the interface map just loaded, so the order of these two calls
            // matters.
            if(properties.getRole()==BMRole.bmd || properties.getRole()==BMRole.mix){
                Map<String,Class<?>> bmdInterfs = BMDataCrudUtils.getInterfaceServices();
                properties.getBmdCrudInterfaceService().putAll(bmdInterfs);
                Map<String,DWServiceInfo> bmdImplets = BMDataCrudUtils.getImplementServices(bmdInterfs);
                properties.getBmdCrudImplementService().putAll(bmdImplets);
            }
        }

        //校驗 NACOS TO ESP
        boolean isBmdRegNacosToEsp = BMDataNacosRegEspCondition.isEnabled();
        // Set whatever the role is, read from application config rather than from env.
        properties.setBmdRegistryNacosToEsp(isBmdRegNacosToEsp);

        // Publishes this instance statically before returning it, so the static copy and the bean
        // are the same object.
        BMProperties.setProperties(properties);
        log.debug("{} bean:{}({}) created!",CLASS_LOG_TAG,"modeldriven-bm-properties",BMProperties.getProperties());
        return properties;
    }
}
