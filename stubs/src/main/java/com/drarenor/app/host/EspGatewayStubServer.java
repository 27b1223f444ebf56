// Stand-in for the ESP gateway: an HTTP server on port `stub.esp.port` that passes each POST /eai on to the program
// serving the product named in its digi-service header (setting `stub.esp.route.<prod>` = that program's URL).
package com.drarenor.app.host;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty("stub.esp.port")
public class EspGatewayStubServer {

    /** Headers the HTTP client sets itself. */
    private static final List<String> OWN_HEADERS = List.of("host", "content-length", "connection", "transfer-encoding",
            "expect", "upgrade");

    private final Environment environment;
    private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final HttpServer server;

    public EspGatewayStubServer(@Value("${stub.esp.port}") int port, Environment environment) throws IOException {
        this.environment = environment;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/eai", this::route);
        server.start();
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }

    /** Sends the request on, headers and body as they came, and answers what the product's program answers. */
    private void route(HttpExchange exchange) throws IOException {
        String prod = JsonParser.parseString(exchange.getRequestHeaders().getFirst("digi-service"))
                .getAsJsonObject().get("prod").getAsString();
        String url = environment.getProperty("stub.esp.route." + prod);
        if (url == null) {
            StubHttp.answer(exchange, 404, "{\"message\":\"no route for product " + prod + "\"}");
            return;
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + "/eai"))
                .POST(HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes()));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!OWN_HEADERS.contains(header.getKey().toLowerCase())) {
                header.getValue().forEach(value -> request.header(header.getKey(), value));
            }
        }
        HttpResponse<String> response;
        try {
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            StubHttp.answer(exchange, 502, "{\"message\":\"product " + prod + " unreachable\"}");
            return;
        }
        StubHttp.answer(exchange, response.statusCode(), response.body());
    }
}
