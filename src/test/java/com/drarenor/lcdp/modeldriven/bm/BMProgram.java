/*
 * Launches the host application as a child JVM with a chosen profile, port and extra arguments,
 * waits for it to answer on /eai, sends service calls to it and stops it. Callers use start, then
 * awaitStarted, then eai any number of times, and stop last. The child's combined stdout and
 * stderr go to a temp file, whose path is named in the startup failure message.
 */
package com.drarenor.lcdp.modeldriven.bm;

import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A program of one business-model role, started in its own JVM from the test class path (the host framework keeps
 * its settings and the role in static state, one program a JVM), on the test's database; called at its POST /eai.
 */
final class BMProgram {

    /**
     * Read from the environment, with a local MariaDB database as the default; it is passed to
     * each child and also used by tests that query the database directly.
     */
    static final String DATABASE_URL = System.getenv().getOrDefault("SPRING_DATASOURCE_URL",
            "jdbc:mariadb://127.0.0.1:3306/modeldriven");

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final Gson GSON = new Gson();

    private final Process process;
    private final int port;
    private final File log;

    private BMProgram(Process process, int port, File log) {
        this.process = process;
        this.port = port;
        this.log = log;
    }

    /**
     * The child runs the same java binary and class path as the test JVM; extra settings are
     * appended after the fixed arguments, e.g. the ESP port and route that the business-layer test
     * passes.
     */
    static BMProgram start(String profile, int port, String... settings) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                "com.drarenor.app.host.HostApplication", "--spring.profiles.active=" + profile,
                "--server.port=" + port, "--serverPort=" + port, "--spring.datasource.url=" + DATABASE_URL,
                "--stub.iam.port=0", "--stub.eoc.port=0", "--stub.espregistry.port=0"));
        command.addAll(List.of(settings));
        File log = File.createTempFile("role-" + profile + "-", ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        return new BMProgram(process, port, log);
    }

    /** Waits until the program answers the registration probe. */
    BMProgram awaitStarted() throws Exception {
        HttpRequest probe = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/eai"))
                .header("Content-Type", "application/json").header("digi-action", "reg")
                .POST(HttpRequest.BodyPublishers.ofString("{}")).build();
        // Polls up to 180 times one second apart, roughly three minutes; a process that has exited
        // ends the wait early, and both failures end in the exception below.
        for (int i = 0; i < 180; i++) {
            if (!process.isAlive()) {
                break;
            }
            try {
                if (CLIENT.send(probe, HttpResponse.BodyHandlers.ofString()).statusCode() == 200) {
                    return this;
                }
            } catch (java.io.IOException e) {
                // not listening yet
            }
            Thread.sleep(1000);
        }
        throw new IllegalStateException("program on port " + port + " did not start, see " + log);
    }

    /** Posts {"std_data":{"parameter": parameterJson}} to the named service of product prod; answers std_data. */
    @SuppressWarnings("unchecked")
    Map<String, Object> eai(String prod, String serviceName, String parameterJson) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/eai"))
                .header("Content-Type", "application/json")
                .header("digi-service", "{\"prod\":\"" + prod + "\",\"name\":\"" + serviceName + "\"}")
                .header("digi-middleware-appid", "demo")
                .POST(HttpRequest.BodyPublishers.ofString("{\"std_data\":{\"parameter\":" + parameterJson + "}}")).build();
        String answer = CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
        // Only the std_data member of the JSON answer is returned; the test helpers read code and
        // parameter from it.
        return (Map<String, Object>) GSON.fromJson(answer, Map.class).get("std_data");
    }

    void stop() throws InterruptedException {
        process.destroy();
        // Gives the child 30 seconds to exit after the normal termination request before killing
        // it.
        if (!process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
