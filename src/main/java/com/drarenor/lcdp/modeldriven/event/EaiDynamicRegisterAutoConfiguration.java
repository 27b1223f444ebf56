/*
 * Builds the beans that move EAI service registration off the calling thread, each one behind a
 * condition. The event properties bean exists only when EaiRegisterEventCondition matches. The
 * thread properties, publisher and processor depend on that bean by name, the executor depends on
 * the thread properties, and the listener depends on the publisher, so one failed condition
 * switches the whole chain off. @EnableAsync lets the listener's @Async method run on the executor
 * built here.
 */
package com.drarenor.lcdp.modeldriven.event;

import com.drarenor.http.client.DWHttpClient;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenCommonsAutoConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.context.properties.bind.BindHandler;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.bind.handler.IgnoreTopLevelConverterNotFoundBindHandler;
import org.springframework.boot.context.properties.source.ConfigurationPropertyName;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_EVENT_EXECUTOR;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_EVENT_LISTENER;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_EVENT_PROPERTIES;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_EVENT_PUBLISHER;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_EVENT_THREAD_PROPERTIES;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.BEAN_REG_PROCESSOR;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.EVENT_PROPERTIES_PREFIX;
import static com.drarenor.lcdp.modeldriven.event.EaiRegisterConstants.EVENT_THREAD_PROPERTIES_PREFIX;

@EnableAsync
@AutoConfigureAfter(ModelDrivenCommonsAutoConfiguration.class)
@Configuration
public class EaiDynamicRegisterAutoConfiguration {
    private static final Logger _log = LoggerFactory.getLogger(EaiDynamicRegisterAutoConfiguration.class);
    private static final String CLASS_LOG_TAG = "["+EaiDynamicRegisterAutoConfiguration.class.getSimpleName()+"]";

    /**
     * Binds every key under EVENT_PROPERTIES_PREFIX from the environment into a new properties
     * object. When no key under that prefix is present, the no-argument constructor's defaults are
     * used, so the bean is never null once the condition matches.
     */
    @Bean(name=BEAN_REG_EVENT_PROPERTIES)
    @Conditional(EaiRegisterEventCondition.class)
    public EaiRegisterEventProperties eaiRegisterEventProperties(ApplicationContext context) {
        Binder binder = Binder.get(context.getEnvironment());
        // This handler ignores a missing converter for the top-level target only, so binding a
        // whole object under the prefix does not fail on that alone.
        BindHandler handler = new IgnoreTopLevelConverterNotFoundBindHandler();
        ConfigurationPropertyName cfgPropertyName = ConfigurationPropertyName.of(EVENT_PROPERTIES_PREFIX);
        BindResult<EaiRegisterEventProperties> bindResult = binder.bind(cfgPropertyName,
                Bindable.of(EaiRegisterEventProperties.class), handler);
        EaiRegisterEventProperties eaiRegisterEventProperties;
        if (bindResult.isBound()) {
            eaiRegisterEventProperties = bindResult.get();
        } else {
            eaiRegisterEventProperties = new EaiRegisterEventProperties();
        }
        _log.info("{} bean:{} ({}) created!", CLASS_LOG_TAG, BEAN_REG_EVENT_PROPERTIES, eaiRegisterEventProperties);
        return eaiRegisterEventProperties;
    }

    @ConditionalOnBean(name = BEAN_REG_EVENT_PROPERTIES)
    @Bean(name=BEAN_REG_EVENT_THREAD_PROPERTIES)
    public EaiRegisterThreadProperties eventThreadProperties(ApplicationContext context) {
        Binder binder = Binder.get(context.getEnvironment());
        BindHandler handler = new IgnoreTopLevelConverterNotFoundBindHandler();
        ConfigurationPropertyName cfgPropertyName = ConfigurationPropertyName.of(EVENT_THREAD_PROPERTIES_PREFIX);
        BindResult<EaiRegisterThreadProperties> bindResult = binder.bind(cfgPropertyName,
                Bindable.of(EaiRegisterThreadProperties.class), handler);
        EaiRegisterThreadProperties threadProperties = null;
        if (bindResult.isBound()) {
            threadProperties  = bindResult.get();
        } else {
            threadProperties  = new EaiRegisterThreadProperties();
        }
        _log.info("{} bean:{}({}) created!", CLASS_LOG_TAG, BEAN_REG_EVENT_THREAD_PROPERTIES, threadProperties);
        return threadProperties;
    }

    /**
     * Maps the thread properties onto a Spring thread pool. For example, with core 2, queue 100
     * and max 5, the first 2 tasks get threads and the next 100 wait in the queue. Only then are
     * threads added, up to 5, and any further task is rejected.
     */
    @ConditionalOnBean(name = BEAN_REG_EVENT_THREAD_PROPERTIES)
    @Bean(name=BEAN_REG_EVENT_EXECUTOR)
    public ThreadPoolTaskExecutor eventExecutor(@Qualifier(BEAN_REG_EVENT_THREAD_PROPERTIES)
                                                    EaiRegisterThreadProperties eventThreadProperties) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Threads carry this name prefix, which makes the registration work easy to pick out in
        // thread dumps and logs.
        executor.setThreadNamePrefix("lcdp-eai-reg-event-exec-");
        executor.setCorePoolSize(eventThreadProperties.getCorePoolSize());
        executor.setMaxPoolSize(eventThreadProperties.getMaximumPoolSize());
        executor.setQueueCapacity(eventThreadProperties.getWorkQueueSize());
        // Idle threads above the core size end after this many seconds.
        executor.setKeepAliveSeconds(eventThreadProperties.getKeepAliveTime());
        _log.info("{} bean:{} created!", CLASS_LOG_TAG, BEAN_REG_EVENT_EXECUTOR);
        return executor;
    }

    /**
     * Builds the publisher that callers use to hand registration events to Spring; its
     * ApplicationEventPublisher is filled by field injection.
     */
    @ConditionalOnBean(name = BEAN_REG_EVENT_PROPERTIES)
    @Bean(name=BEAN_REG_EVENT_PUBLISHER)
    public EaiRegisterEventPublisher getEaiRegisterEventPublisher(@Qualifier(BEAN_REG_EVENT_PROPERTIES)
                                                                      EaiRegisterEventProperties eaiRegisterEventProperties) {
        EaiRegisterEventPublisher eaiRegisterEventPublisher = new EaiRegisterEventPublisher();
        _log.info("{} bean:{} created!", CLASS_LOG_TAG, BEAN_REG_EVENT_PUBLISHER);
        return eaiRegisterEventPublisher;
    }

    /**
     * Builds the processor that does the HTTP registration; its client and EAI properties fields
     * are filled by field injection after construction.
     */
    @ConditionalOnBean(name = BEAN_REG_EVENT_PROPERTIES)
    @Bean(name=BEAN_REG_PROCESSOR)
    public EaiRegisterProcessor getEaiRegisterProcessor(DWHttpClient dwHttpClient) {
        EaiRegisterProcessor eaiRegisterProcessor = new EaiRegisterProcessor();
        _log.info("{} bean:{} created!", CLASS_LOG_TAG, BEAN_REG_PROCESSOR);
        return eaiRegisterProcessor;
    }

    /**
     * Builds the listener that receives published EaiServiceRegisterEvent objects. It is created
     * only when the publisher exists, and its processor is injected under BEAN_REG_PROCESSOR.
     */
    @ConditionalOnBean(name = BEAN_REG_EVENT_PUBLISHER)
    @Bean(name=BEAN_REG_EVENT_LISTENER)
    public EaiRegisterApplicationListener getEaiRegisterApplicationListener(
            @Qualifier(BEAN_REG_PROCESSOR) EaiRegisterProcessor eaiRegisterProcessor) {
        EaiRegisterApplicationListener eaiRegisterApplicationListener = new EaiRegisterApplicationListener();
        _log.info("{} bean:{} created!", CLASS_LOG_TAG, BEAN_REG_EVENT_LISTENER);
        return eaiRegisterApplicationListener;
    }

}
