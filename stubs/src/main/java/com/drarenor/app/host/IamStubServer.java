// Stand-in for the IAM server (sign-in and permissions): answers each user's data permission from its own data file
// and exchanges a user token for a tenant's token; an HTTP server on port `stub.iam.port` (0: any free port) that sets
// iamUrl to its own address unless the settings give one.
package com.drarenor.app.host;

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
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class IamStubServer {

    /** userId → that user's permission as IAM answers it: {"superadmin":..,"rowPermission":{..},"columnPermission":..}. */
    private final JsonObject permissions;

    private final HttpServer server;

    public IamStubServer(@Value("${stub.iam.port}") int port,
                         @Value("${stub.iam.data-permission-file}") Resource dataFile,
                         ConfigurableEnvironment environment) throws IOException {
        try (Reader reader = new InputStreamReader(dataFile.getInputStream(), StandardCharsets.UTF_8)) {
            permissions = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/iam/v2/permission/data", this::dataPermission);
        server.createContext("/api/iam/v2/identity/token/exchange", this::exchangeToken);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        environment.getPropertySources().addLast(new MapPropertySource("iamStubServer", Map.of("iamUrl", url)));
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }

    /** Body {userId, sysId, moduleId, actionId | api, self}: the user's entry of the data file; 404 for a user not in it. */
    private void dataPermission(HttpExchange exchange) throws IOException {
        JsonElement userId = request(exchange).get("userId");
        JsonElement permission = userId == null || userId.isJsonNull() ? null : permissions.get(userId.getAsString());
        if (permission == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "no data permission for user " + userId);
            answer(exchange, 404, error);
        } else {
            answer(exchange, 200, permission);
        }
    }

    /** Body {tenantId} with the user token in header digi-middleware-auth-user: a new token for that tenant. */
    private void exchangeToken(HttpExchange exchange) throws IOException {
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        answer(exchange, 200, token);
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void answer(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
