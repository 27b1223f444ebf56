// Stand-in for the ESP registry: keeps each registration of a product's services that it receives
// (POST /CROSS/RESTful/regProdApSrv) and lists them (GET on the same path); an HTTP server on port
// `stub.espregistry.port`, started when a registration setting is on.
package com.drarenor.app.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnExpression("${lcdp.modeldriven.eai.reg.prod.srv.enabled:false} or ${eaiAutoRegistrationEnable:false}")
public class EspRegistryStubServer {

    /** The registrations received, in order: {"host":{"prod",..},"srvs":[{"name"},..]}. */
    private final JsonArray registrations = new JsonArray();

    private final HttpServer server;

    public EspRegistryStubServer(@Value("${stub.espregistry.port}") int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/CROSS/RESTful/regProdApSrv", this::registry);
        server.start();
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }

    /** POST keeps the registration and answers the product and its number of services; GET lists all kept. */
    private void registry(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            JsonArray copy;
            synchronized (registrations) {
                copy = registrations.deepCopy();
            }
            StubHttp.answer(exchange, 200, copy.toString());
            return;
        }
        JsonObject registration = JsonParser.parseString(StubHttp.body(exchange)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        JsonObject host = registration.getAsJsonObject("host");
        if (host == null || !host.has("prod") || !registration.has("srvs")) {
            answer.addProperty("errorCode", "400");
            answer.addProperty("error", "host.prod and srvs are required");
            StubHttp.answer(exchange, 200, answer.toString());
            return;
        }
        synchronized (registrations) {
            registrations.add(registration);
        }
        answer.add("prod", host.get("prod"));
        answer.addProperty("srvCount", registration.getAsJsonArray("srvs").size());
        StubHttp.answer(exchange, 200, answer.toString());
    }
}
