/*
 * Replaces the default locale resolver with ModelDriverLocaleResolver, applying only when
 * DWLocaleResolver is on the classpath and running before DWLocaleResolverAutoConfiguration at
 * highest precedence.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.autoconfigure.i18n.DWLocaleResolverAutoConfiguration;
import com.drarenor.app.resource.spring.DWLocaleResolver;
import com.drarenor.lcdp.modeldriven.spring.ModelDriverLocaleResolver;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.Ordered;

/**
 *  替换默认的locale
 */
@ConditionalOnClass(DWLocaleResolver.class)
@AutoConfigureBefore(DWLocaleResolverAutoConfiguration.class)
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
@Configuration
public class ModelDriverLocaleResolverAutoConfiguration {

    /**
     * Named "localeResolver" and marked primary, so this bean takes that name and wins whenever a
     * single DWLocaleResolver is injected.
     */
    @Primary
    @Bean("localeResolver")
    public DWLocaleResolver getModelDriverLocaleResolver(){
        return new ModelDriverLocaleResolver();
    }

}
