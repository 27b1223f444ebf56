/*
 * Runs a single host program in profile mix on port 18131, publishes the role_mix_order model
 * through it, and checks that a create and then a list.get through that same program store and
 * return the row. Setup waits for the program to answer before publishing; teardown unpublishes,
 * drops the renamed tables and stops the process even when those steps fail.
 */
package com.drarenor.lcdp.modeldriven.bm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.drarenor.lcdp.modeldriven.EaiTestSupport.code;
import static com.drarenor.lcdp.modeldriven.EaiTestSupport.parameter;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * One program in role mix: its business services call the data-layer services in-process.
 */
class BMMixRoleTest {

    private static BMProgram mix;

    @BeforeAll
    static void start() throws Exception {
        mix = BMProgram.start("mix", 18131).awaitStarted();
        assertEquals("0", code(mix.eai("demo", "modeldriven.schema.update", BMRolesTest.model("role_mix_order"))));
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            mix.eai("demo", "modeldriven.schema.delete", "{\"model\":{\"code\":\"role_mix_order\"}}");
            // Underscores are escaped because the text ends up in a SQL LIKE pattern, where a bare
            // underscore matches any character.
            BMRolesTest.dropUnpublishedTables("role\\_mix\\_order");
        } finally {
            mix.stop();
        }
    }

    @Test
    void businessServicesRunTheDataLayerInProcess() throws Exception {
        Map<String, Object> created = mix.eai("demo", "demo.role.mix.order.std.create", "{\"role_mix_order\":{\"name\":\"a\"}}");
        assertEquals("0", code(created), () -> String.valueOf(created));
        List<?> rows = (List<?>) parameter(mix.eai("demo", "demo.role.mix.order.std.list.get", "{}")).get("role_mix_order");
        assertEquals("a", ((Map<?, ?>) rows.get(0)).get("name"));
    }
}
