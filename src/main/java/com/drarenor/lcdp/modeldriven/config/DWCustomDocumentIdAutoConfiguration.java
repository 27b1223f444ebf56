/*
 * Registers three document-ID beans: a lazily created model-driven generator, plus a finder and a
 * properties object that are each skipped when the context already defines a bean of that type.
 * The properties bean reads two boolean switches from the Spring Environment, and each switch
 * defaults to false when its key is absent.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.lcdp.modeldriven.extend.dap.documentId.ModelDrivenDocumentIdGenerator;
import com.drarenor.properties.DocumentIdProperties;
import com.drarenor.util.DocumentIdFinder;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;

/**
 * DWCustomDocumentIdAutoConfiguration
 *
 * 自定义标准单号自动配置类
 */
@Configuration
public class DWCustomDocumentIdAutoConfiguration {

    /**
     * modelDrivenDocumentIdGenerator
     *
     * 模型驱动标准单号生成器
     *
     * @return lcdp模型驱动标准单号生成器
     */
    @Bean
    @Lazy
    public ModelDrivenDocumentIdGenerator modelDrivenDocumentIdGenerator() {
        // With @Lazy the generator is built on first request, not at context startup.
        return new ModelDrivenDocumentIdGenerator();
    }

    /**
     * documentIdFinder
     *
     * 标准单号查询器
     *
     * @return 标准单号查询器
     */
    @Bean
    @ConditionalOnMissingBean(DocumentIdFinder.class)
    public DocumentIdFinder documentIdFinder() {
        // Skipped when another DocumentIdFinder bean exists, so an application can supply its own
        // finder.
        return new DocumentIdFinder();
    }

    /**
     * documentIdProperties
     *
     * 标准單號相關配置參數
     *
     * @param environment environment
     * @return DocumentIdProperties
     */
    @Bean
    @ConditionalOnMissingBean(DocumentIdProperties.class)
    public DocumentIdProperties documentIdProperties(Environment environment) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
        // "yes" or "1" gives false. The first key's value is trimmed before parsing and the second
        // is not, so " true" turns on only the first switch.
        DocumentIdProperties documentIdProperties = new DocumentIdProperties();
        /*
         * 是否開啟單號匹配規則的string全字匹配 (false=前缀匹配(預設) , true=字段全匹配)
         */
        documentIdProperties.setAccurateRuleMatchEnable(
            Boolean.parseBoolean(environment.getProperty("dwDocumentId.accurateRuleMatch.enabled", "false").trim()));
        /*
         * 流水號長度超過起始號碼長度時，是否拋出exception (false=off(預設), true=on)
         */
        documentIdProperties.setSerialLengthOutOfBoundsExceptionEnable(Boolean.parseBoolean(
            environment.getProperty("dwDocumentId.serialLengthOutOfBoundsException.enabled", "false")));
        return documentIdProperties;
    }

}
