// Stand-in for the service registry's auto-registration (Nacos discovery, dwloadBalanceEnable=true): once the web
// server listens, it announces this instance as registered with Spring Cloud's InstanceRegisteredEvent.
package com.drarenor.app.host;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "dwloadBalanceEnable", havingValue = "true")
public class ServiceRegistryStub {

    private final ApplicationEventPublisher publisher;

    public ServiceRegistryStub(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @EventListener
    public void registered(WebServerInitializedEvent event) {
        publisher.publishEvent(new InstanceRegisteredEvent<>(this, event.getWebServer().getPort()));
    }
}
