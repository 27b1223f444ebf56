/*
 * Spring Boot auto-configuration import filter that rejects one fixed locale-resolver
 * auto-configuration class and accepts every other candidate.
 */
package com.drarenor.lcdp.modeldriven.config;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.autoconfigure.AutoConfigurationImportFilter;
import org.springframework.boot.autoconfigure.AutoConfigurationMetadata;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 自定义特定的自动设置类不被自动装配进容器中
 */
public class ModelDrivenAutoConfigurationImportFilter implements AutoConfigurationImportFilter, EnvironmentAware {
    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public boolean[] match(String[] autoConfigurationClasses, AutoConfigurationMetadata autoConfigurationMetadata) {
        // 排除指定的自动配置类
        Set<String> excludeAutoConfiguration = new HashSet();
        excludeAutoConfiguration.add("com.drarenor.app.autoconfigure.i18n.DWLocaleResolverAutoConfiguration");

        // The result is parallel to the input: matches[i] false drops candidate i and true keeps
        // it. For example, the input [SomeAutoConfig,
        // com.drarenor.app.autoconfigure.i18n.DWLocaleResolverAutoConfiguration] yields [true,
        // false]. Matching is an exact comparison of fully qualified names.
        boolean[] matches = new boolean[autoConfigurationClasses.length];
        for (int i = 0; i < autoConfigurationClasses.length; i++) {
            if (excludeAutoConfiguration.contains(autoConfigurationClasses[i])) {
                matches[i] = false;
            } else {
                matches[i] = true;
            }
        }

        return matches;
    }
}
