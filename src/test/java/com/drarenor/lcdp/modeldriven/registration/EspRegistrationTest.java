package com.drarenor.lcdp.modeldriven.registration;

import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventProperties;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Registration with the ESP registry: the product's services once at start (after the /eai probe answers), a model's
 * services after its publish, synchronously and through the event chain on its bound thread pool.
 */
@Order(Integer.MAX_VALUE)
class EspRegistrationTest extends RegistrationTestSupport {

    /**
     * Port of the running server; the start registration's resturl must name it.
     */
    @LocalServerPort
    private int port;

    @Autowired
    @Qualifier("lcdp-eai-reg-event-properties")
    private EaiRegisterEventProperties eventProperties;

    @Autowired
    @Qualifier("lcdp-eai-reg-event-executor")
    private ThreadPoolTaskExecutor eventExecutor;

    @AfterEach
    void cleanUp() throws Exception {
        // Undoes the synchronous switch so later tests see the context's configured async mode.
        eventProperties.setAsync(true);
        unpublish("reg_sync");
        unpublish("reg_async");
    }

    @Test
    void registersTheProductServicesOnceAtStart() throws Exception {
        // Start registration waits for the /eai probe and happens off the test thread, so poll
        // until the registry has seen a product service.
        await(() -> registrationsOf("modeldriven.schema.update") > 0);

        // Only the start registration's host has a resturl; exactly one is allowed, so a repeated
        // start registration fails here.
        List<Map<String, Object>> atStart = registrations().stream()
            .filter(registration -> ((Map<?, ?>) registration.get("host")).containsKey("resturl")).toList();
        assertEquals(1, atStart.size(), atStart::toString);
        assertEquals(Map.of("prod", "demo", "resturl", "http://127.0.0.1:" + port + "/eai"), atStart.get(0).get("host"));
        assertEquals(1, registrationsOf("modeldriven.schema.update"));
    }

    @Test
    void registersAPublishedModelsServicesSynchronously() throws Exception {
        // Synchronous mode: registration is done when publish returns, so the asserts below need
        // no await.
        eventProperties.setAsync(false);

        publish("reg_sync");

        assertEquals(1, registrationsOf("demo.reg.sync.list.get"));
        assertEquals(1, registrationsOf("demo.reg.sync.create"));
    }

    @Test
    void registersAPublishedModelsServicesOnTheEventPool() throws Exception {
        publish("reg_async");

        // Async mode: registration lands later on the event pool, whose core size 3 comes from
        // lcdp.eai.reg.event.thread.corePoolSize.
        await(() -> registrationsOf("demo.reg.async.list.get") > 0);
        assertEquals(1, registrationsOf("demo.reg.async.list.get"));
        assertEquals(3, eventExecutor.getCorePoolSize());
    }
}
