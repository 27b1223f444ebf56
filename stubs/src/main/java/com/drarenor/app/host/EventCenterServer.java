// Stand-in for the event center (an outside server): takes POST /restful/standard/eventcenter/api/event/trigger on the
// port of stub.eventcenter.port (0: any free port), keeps every event it receives (a GET on the same path lists them)
// and answers 200. Started before the beans (named in context.initializer.classes), it sets eventCenterUrl to its own
// address unless the settings give one, and is the bean "eventCenterServer".
package com.drarenor.app.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.env.MapPropertySource;

public class EventCenterServer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static final String TRIGGER_PATH = "/restful/standard/eventcenter/api/event/trigger";

    private final Gson gson = new Gson();
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        int port = context.getEnvironment().getProperty("stub.eventcenter.port", Integer.class, 0);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext(TRIGGER_PATH, this::handle);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        context.getEnvironment().getPropertySources().addLast(new MapPropertySource("eventCenterServer", Map.of("eventCenterUrl", url)));
        context.getBeanFactory().registerSingleton("eventCenterServer", this);
        context.addApplicationListener(event -> {
            if (event instanceof ContextClosedEvent) {
                server.stop(0);
            }
        });
        LoggerFactory.getLogger(EventCenterServer.class).info("event center stand-in listens on {}{}", url, TRIGGER_PATH);
    }

    /** The events received so far, oldest first. */
    public List<Map<String, Object>> getEvents() {
        return new ArrayList<>(events);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            events.add(gson.fromJson(StubHttp.body(exchange), Map.class));
            StubHttp.answer(exchange, 200, "{}");
        } else {
            StubHttp.answer(exchange, 200, gson.toJson(events));
        }
    }
}
