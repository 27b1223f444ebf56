/*
 * Runs two host programs against one database: bmd on port 18111, and bm on 18121 with its ESP
 * route for lcdp-demo-bmd pointed at bmd. The model is published through bm. One test asks bmd for
 * its service mappings. The other drives create, update, detail, delete and list through bm, and
 * uses bmd's own service to check that the row reached the data layer. BMMixRoleTest reuses model
 * and dropUnpublishedTables.
 */
package com.drarenor.lcdp.modeldriven.bm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.drarenor.lcdp.modeldriven.EaiTestSupport.code;
import static com.drarenor.lcdp.modeldriven.EaiTestSupport.parameter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A data-layer program (role bmd) and a business-layer program (role bm) whose ESP gateway stand-in routes the data
 * layer's product to it: the model is published and its rows kept through the business layer.
 */
class BMRolesTest {

    /**
     * The same value is written into the model's appInfo.targetProd and used as the key of bm's
     * ESP route.
     */
    static final String TARGET_PROD = "lcdp-demo-bmd";

    private static BMProgram bmd;
    private static BMProgram bm;

    /**
     * Builds the publish request for a two-column table named by code: an auto-increment BIGINT
     * key id and a VARCHAR(50) name, with no extra indexes and no children.
     */
    static String model(String code) {
        return "{\"model\":{\"code\":\"" + code + "\",\"useExistedTable\":\"0\",\"appInfo\":{\"prod\":\"demo\",\"targetProd\":\""
                + TARGET_PROD + "\"},\"schema\":{\"name\":\"" + code + "\",\"comment\":\"Order\",\"pk\":\"id\",\"fields\":["
                + "{\"fieldId\":\"id\",\"fieldName\":\"Id\",\"fieldType\":\"BIGINT\",\"type\":\"SIMPLE\",\"autoIncrement\":true,\"notNull\":true,\"pk\":true},"
                + "{\"fieldId\":\"name\",\"fieldName\":\"Name\",\"fieldType\":\"VARCHAR\",\"size\":\"50\",\"type\":\"SIMPLE\"}],"
                + "\"index\":[],\"children\":[]}}}";
    }

    @BeforeAll
    static void start() throws Exception {
        bmd = BMProgram.start("bmd", 18111);
        bm = BMProgram.start("bm", 18121, "--stub.esp.port=18112", "--stub.esp.route." + TARGET_PROD + "=http://127.0.0.1:18111");
        // Both processes are started before either is awaited, so their startups overlap.
        bmd.awaitStarted();
        bm.awaitStarted();
        assertEquals("0", code(bm.eai("demo", "modeldriven.schema.update", model("role_bm_order"))));
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            // The fields stay null if setup failed before assigning them, so each cleanup step
            // checks for that.
            if (bm != null) {
                bm.eai("demo", "modeldriven.schema.delete", "{\"model\":{\"code\":\"role_bm_order\"}}");
            }
            dropUnpublishedTables("role\\_bm\\_order");
        } finally {
            if (bm != null) {
                bm.stop();
            }
            if (bmd != null) {
                bmd.stop();
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void dataLayerListsItsModelsWithTheirTargetProduct() throws Exception {
        Map<String, Object> answer = bmd.eai("demo", "lcdp.bmd.crud.code.get", "{}");
        List<Map<String, Object>> mappings = (List<Map<String, Object>>) parameter(answer).get("serviceMapping");
        assertTrue(mappings.stream().anyMatch(m -> "role_bm_order".equals(m.get("code")) && TARGET_PROD.equals(m.get("targetProd"))),
                mappings::toString);
    }

    @Test
    void businessLayerKeepsTheRowsInTheDataLayer() throws Exception {
        Map<String, Object> created = bm.eai("demo", "demo.role.bm.order.std.create", "{\"role_bm_order\":{\"name\":\"a\"}}");
        assertEquals("0", code(created), () -> String.valueOf(created));
        // The new key is read from the create answer and reused for the update, detail and delete
        // calls.
        long id = ((Number) ((Map<?, ?>) parameter(created).get("role_bm_order")).get("id")).longValue();
        String key = "{\"role_bm_order\":{\"id\":" + id + "}}";
        Map<String, Object> updated = bm.eai("demo", "demo.role.bm.order.std.update", "{\"role_bm_order\":[{\"id\":" + id + ",\"name\":\"b\"}]}");
        assertEquals("0", code(updated), () -> String.valueOf(updated));
        assertEquals("b", ((Map<?, ?>) parameter(bm.eai("demo", "demo.role.bm.order.std.detail.get", key)).get("role_bm_order")).get("name"));
        // the data layer's own service sees the row the business layer wrote
        assertEquals(1, ((List<?>) parameter(bmd.eai(TARGET_PROD, "lcdp.demo.role.bm.order.std.get", "{}")).get("role_bm_order")).size());
        assertEquals("0", code(bm.eai("demo", "demo.role.bm.order.std.delete", "{\"role_bm_order\":[{\"id\":" + id + "}]}")));
        // After the delete, list.get through bm must answer an empty list; a null or missing
        // member fails the assertion.
        assertEquals(List.of(), parameter(bm.eai("demo", "demo.role.bm.order.std.list.get", "{}")).get("role_bm_order"));
    }

    /** Unpublishing renames a table to md_<seconds>_<table>; those of this test are dropped. */
    static void dropUnpublishedTables(String tableLike) throws Exception {
        // Connects with fixed modeldriven credentials to the same URL the programs use.
        try (Connection connection = DriverManager.getConnection(BMProgram.DATABASE_URL, "modeldriven", "modeldriven");
             Statement statement = connection.createStatement();
             PreparedStatement query = connection.prepareStatement("select table_name from information_schema.tables"
                 + " where table_schema = database() and table_name like ?")) {
            List<String> tables = new ArrayList<>();
            // For role\\_bm\\_order the pattern becomes md\\_%\\_role\\_bm\\_order, which matches
            // md_<seconds>_role_bm_order but not the published table itself.
            query.setString(1, "md\\_%\\_" + tableLike);
            try (ResultSet rows = query.executeQuery()) {
                while (rows.next()) {
                    tables.add(rows.getString(1));
                }
            }
            // Names are collected first and the drops run only after the result set is closed, so
            // the query is never being read while tables are dropped.
            for (String table : tables) {
                statement.execute("drop table `" + table + "`");
            }
        }
    }
}
