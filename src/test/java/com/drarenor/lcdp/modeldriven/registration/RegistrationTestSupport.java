package com.drarenor.lcdp.modeldriven.registration;

import com.drarenor.app.host.HostApplication;
import com.drarenor.lcdp.modeldriven.EaiTestSupport;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One context with registration (start and publish, async on the event pool), Nacos metadata and tenant routing on;
 * the program listens on a real port so that the start's /eai probe answers.
 */
@SpringBootTest(classes = HostApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
    "serverPort=${local.server.port}",
    "lcdp.modeldriven.eai.reg.prod.resturl=http://127.0.0.1:${local.server.port}/eai",
    "lcdp.modeldriven.eai.reg.prod.srv.enabled=true",
    "eaiAutoRegistrationEnable=true",
    "lcdp.eai.reg.event.async=true",
    "lcdp.eai.reg.event.thread.corePoolSize=3",
    "dw.eai.server-url=http://127.0.0.1:${stub.espregistry.port}",
    "dwloadBalanceEnable=true",
    "lcdp.modeldriven.tenantExtend.enabled=true",
    "lcdp.modeldriven.tenantExtend.class=com.drarenor.lcdp.modeldriven.registration.RecordingTenantDataSource",
    // the shared context already holds the other stand-ins' fixed ports
    "stub.iam.port=0", "stub.eoc.port=0", "stub.eventcenter.port=0"})
abstract class RegistrationTestSupport extends EaiTestSupport {

    @Value("${stub.espregistry.port}")
    private int registryPort;

    /** A model reg_... with an id and a name, published as product demo. */
    protected void publish(String code) throws Exception {
        Map<String, Object> published = eai("modeldriven.schema.update", ("{\"model\":{\"code\":\"%1$s\",\"schema\":{\"name\":\"%1$s\","
            + "\"comment\":\"reg\",\"pk\":\"id\",\"fields\":[{\"fieldId\":\"id\",\"fieldName\":\"id\",\"pk\":true,\"fieldType\":\"BIGINT\","
            + "\"type\":\"SIMPLE\",\"autoIncrement\":true,\"notNull\":true},{\"fieldId\":\"name\",\"fieldName\":\"name\","
            + "\"fieldType\":\"VARCHAR\",\"size\":\"50\",\"type\":\"SIMPLE\"}],\"index\":[],\"children\":[]}}}").formatted(code));
        assertEquals("0", code(published), description(published));
    }

    protected void unpublish(String code) throws Exception {
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"" + code + "\"}}");
        for (String table : jdbcTemplate.queryForList("show tables like ?", String.class, "md\\_%\\_" + code)) {
            jdbcTemplate.execute("drop table `" + table + "`");
        }
    }

    /** The registrations the ESP registry stand-in has received. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> registrations() throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
            URI.create("http://127.0.0.1:" + registryPort + "/CROSS/RESTful/regProdApSrv")).GET().build(),
            HttpResponse.BodyHandlers.ofString());
        return GSON.fromJson(response.body(), List.class);
    }

    /** The received registrations that name the service. */
    @SuppressWarnings("unchecked")
    protected long registrationsOf(String serviceId) throws Exception {
        return registrations().stream().filter(registration -> ((List<Map<String, Object>>) registration.get("srvs")).stream()
            .anyMatch(service -> serviceId.equals(service.get("name")))).count();
    }

    /** Waits up to 10 s for the condition (work that runs on other threads); fails when it does not come. */
    protected static void await(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.holds(); i++) {
            Thread.sleep(100);
        }
        assertTrue(check.holds(), "timed out");
    }

    interface Check {
        boolean holds() throws Exception;
    }
}
