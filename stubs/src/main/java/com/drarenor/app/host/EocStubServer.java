// Stand-in for the EOC server (employees and departments): answers a user's employee record and direct departments
// from its own data file; an HTTP server on port `stub.eoc.port` (0: any free port) that sets eocUrl to its own address
// unless the settings give one.
package com.drarenor.app.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class EocStubServer {

    /** userId → that user's employee record: {"id":..,"depts":[{"id":..,"mainDept":..}]}. */
    private final JsonObject employees;

    private final HttpServer server;

    public EocStubServer(@Value("${stub.eoc.port}") int port,
                         @Value("${stub.eoc.employee-file}") Resource dataFile,
                         ConfigurableEnvironment environment) throws IOException {
        try (Reader reader = new InputStreamReader(dataFile.getInputStream(), StandardCharsets.UTF_8)) {
            employees = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/eoc/v2/emp/info", this::empInfo);
        server.createContext("/api/eoc/v2/emp/direct/dept/all", this::deptAll);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        environment.getPropertySources().addLast(new MapPropertySource("eocStubServer", Map.of("eocUrl", url)));
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }

    /** Body {userId}: {success, data: the user's employee record}. */
    private void empInfo(HttpExchange exchange) throws IOException {
        JsonObject employee = employee(exchange);
        answer(exchange, employee == null ? notFound() : success(employee));
    }

    /** Body {userId}: {success, data: [{deptId}] of the user's departments}. */
    private void deptAll(HttpExchange exchange) throws IOException {
        JsonObject employee = employee(exchange);
        if (employee == null) {
            answer(exchange, notFound());
            return;
        }
        JsonArray depts = new JsonArray();
        for (JsonElement dept : employee.getAsJsonArray("depts")) {
            JsonObject item = new JsonObject();
            item.add("deptId", dept.getAsJsonObject().get("id"));
            depts.add(item);
        }
        answer(exchange, success(depts));
    }

    private JsonObject employee(HttpExchange exchange) throws IOException {
        JsonElement userId;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            userId = JsonParser.parseReader(reader).getAsJsonObject().get("userId");
        }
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

    private static void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
