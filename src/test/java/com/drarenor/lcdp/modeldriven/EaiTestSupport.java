/*
 * Base for integration tests that start the whole application with a mock MVC layer, call EAI
 * services through POST /eai and decode the JSON answer with Gson. Subclasses call eai, then read
 * the answer through code, description and parameter.
 */
package com.drarenor.lcdp.modeldriven;

import com.drarenor.app.host.HostApplication;
import com.google.gson.Gson;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Calls the started program's POST /eai as a caller would: product "demo", app id "demo".
 */
@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
public abstract class EaiTestSupport {

    protected static final Gson GSON = new Gson();

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Posts {"std_data":{"parameter": parameterJson}} to the named service; answers the std_data map.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> eai(String serviceName, String parameterJson) throws Exception {
        // The digi-service header is JSON built by joining strings, so serviceName goes in exactly
        // as given, and the parameter JSON is wrapped under std_data.parameter. Example:
        // eai("x.get", "{}") sends {"std_data":{"parameter":{}}}.
        String answer = mockMvc.perform(post("/eai").contentType("application/json")
                .header("digi-service", "{\"prod\":\"demo\",\"name\":\"" + serviceName + "\"}")
                .header("digi-middleware-appid", "demo")
                .content("{\"std_data\":{\"parameter\":" + parameterJson + "}}"))
            .andReturn().getResponse().getContentAsString();
        // Gson decodes JSON objects into maps, so std_data comes back as a map in which every
        // number becomes a Double.
        return (Map<String, Object>) GSON.fromJson(answer, Map.class).get("std_data");
    }

    @SuppressWarnings("unchecked")
    public static String code(Map<String, Object> stdData) {
        // Throws ClassCastException or NullPointerException when std_data has no execution object.
        return (String) ((Map<String, Object>) stdData.get("execution")).get("code");
    }

    @SuppressWarnings("unchecked")
    protected static String description(Map<String, Object> stdData) {
        return (String) ((Map<String, Object>) stdData.get("execution")).get("description");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parameter(Map<String, Object> stdData) {
        return (Map<String, Object>) stdData.get("parameter");
    }
}
