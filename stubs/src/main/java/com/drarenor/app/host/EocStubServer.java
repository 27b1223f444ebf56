// Stand-in for the EOC server (employees and departments): answers a user's employee record and direct departments
// from its own data file; an HTTP server on port `stub.eoc.port` (0: any free port). Started before the beans (named in
// context.initializer.classes), it sets eocUrl to its own address unless the settings give one.
package com.drarenor.app.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.Resource;

public class EocStubServer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /** userId → that user's employee record: {"id":..,"depts":[{"id":..,"mainDept":..}]}. */
    private JsonObject employees;

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        ConfigurableEnvironment environment = context.getEnvironment();
        int port = environment.getRequiredProperty("stub.eoc.port", Integer.class);
        Resource dataFile = context.getResource(environment.getRequiredProperty("stub.eoc.employee-file"));
        HttpServer server;
        try (Reader reader = new InputStreamReader(dataFile.getInputStream(), StandardCharsets.UTF_8)) {
            employees = JsonParser.parseReader(reader).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/eoc/v2/emp/info", this::empInfo);
        server.createContext("/api/eoc/v2/emp/direct/dept/all", this::deptAll);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        environment.getPropertySources().addLast(new MapPropertySource("eocStubServer", Map.of("eocUrl", url)));
        context.addApplicationListener(event -> {
            if (event instanceof ContextClosedEvent) {
                server.stop(0);
            }
        });
    }

    /** Body {userId}: {success, data: the user's employee record}. */
    private void empInfo(HttpExchange exchange) throws IOException {
        JsonObject employee = employee(exchange);
        StubHttp.answer(exchange, 200, (employee == null ? notFound() : success(employee)).toString());
    }

    /** Body {userId}: {success, data: [{deptId}] of the user's departments}. */
    private void deptAll(HttpExchange exchange) throws IOException {
        JsonObject employee = employee(exchange);
        if (employee == null) {
            StubHttp.answer(exchange, 200, notFound().toString());
            return;
        }
        JsonArray depts = new JsonArray();
        for (JsonElement dept : employee.getAsJsonArray("depts")) {
            JsonObject item = new JsonObject();
            item.add("deptId", dept.getAsJsonObject().get("id"));
            depts.add(item);
        }
        StubHttp.answer(exchange, 200, success(depts).toString());
    }

    private JsonObject employee(HttpExchange exchange) throws IOException {
        JsonElement userId = JsonParser.parseString(StubHttp.body(exchange)).getAsJsonObject().get("userId");
        JsonElement employee = userId == null || userId.isJsonNull() ? null : employees.get(userId.getAsString());
        return employee == null ? null : employee.getAsJsonObject();
    }

    private static JsonObject success(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", data);
        return body;
    }

    private static JsonObject notFound() {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("code", "404");
        body.addProperty("message", "no employee for this user");
        return body;
    }
}
