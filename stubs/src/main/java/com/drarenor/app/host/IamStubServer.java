// Stand-in for the IAM server (sign-in and permissions): answers each user's data permission from its own data file
// and exchanges a user token for a tenant's token; an HTTP server on port `stub.iam.port` (0: any free port). Started
// before the beans (named in context.initializer.classes), it sets iamUrl to its own address unless the settings give one.
package com.drarenor.app.host;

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
import java.util.UUID;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.Resource;

public class IamStubServer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /** userId → that user's permission as IAM answers it: {"superadmin":..,"rowPermission":{..},"columnPermission":..}. */
    private JsonObject permissions;

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        ConfigurableEnvironment environment = context.getEnvironment();
        int port = environment.getRequiredProperty("stub.iam.port", Integer.class);
        Resource dataFile = context.getResource(environment.getRequiredProperty("stub.iam.data-permission-file"));
        HttpServer server;
        try (Reader reader = new InputStreamReader(dataFile.getInputStream(), StandardCharsets.UTF_8)) {
            permissions = JsonParser.parseReader(reader).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/iam/v2/permission/data", this::dataPermission);
        server.createContext("/api/iam/v2/identity/token/exchange", this::exchangeToken);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        environment.getPropertySources().addLast(new MapPropertySource("iamStubServer", Map.of("iamUrl", url)));
        context.addApplicationListener(event -> {
            if (event instanceof ContextClosedEvent) {
                server.stop(0);
            }
        });
    }

    /** Body {userId, sysId, moduleId, actionId | api, self}: the user's entry of the data file; 404 for a user not in it. */
    private void dataPermission(HttpExchange exchange) throws IOException {
        JsonElement userId = JsonParser.parseString(StubHttp.body(exchange)).getAsJsonObject().get("userId");
        JsonElement permission = userId == null || userId.isJsonNull() ? null : permissions.get(userId.getAsString());
        if (permission == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "no data permission for user " + userId);
            StubHttp.answer(exchange, 404, error.toString());
        } else {
            StubHttp.answer(exchange, 200, permission.toString());
        }
    }

    /** Body {tenantId} with the user token in header digi-middleware-auth-user: a new token for that tenant. */
    private void exchangeToken(HttpExchange exchange) throws IOException {
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        StubHttp.answer(exchange, 200, token.toString());
    }
}
