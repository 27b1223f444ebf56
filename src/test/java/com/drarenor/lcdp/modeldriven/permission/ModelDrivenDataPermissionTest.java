/*
 * Publishes perm_order with data permission switched on, inserts rows a, b and c in departments
 * D1, D2 and D3, and links activity perm_act to the model. It then checks the IAM-facing schemas
 * and values routes through MockMvc, and the row filter on the list, data view and report
 * services. Only a and b may come back, even when a view's or report's own condition reaches c
 * through an OR. Cleanup removes the model, the activity, the views, every perm_order table and
 * its metadata rows.
 */
package com.drarenor.lcdp.modeldriven.permission;

import com.drarenor.lcdp.modeldriven.EaiTestSupport;

import jakarta.servlet.ServletException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Data permission: the schemas and values routes for IAM, and the row filter on a model whose
 * switchCfg.dataPermission is Y (the IAM stand-in lets demo_user see owner_dept_id D1 and D2 of perm_order).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ModelDrivenDataPermissionTest extends EaiTestSupport {

    /**
     * dataPermission Y switches the row filter on for this model's list, view and report queries.
     */
    private static final String MODEL = """
        {"model":{"code":"perm_order","description":"perm order","schema":{"name":"perm_order","comment":"perm orders",
         "switchCfg":{"dataPermission":"Y"},"index":[{"id":"pk","name":"pk","type":"pk","member":["id"]}],"children":[],"fields":[
          {"fieldId":"id","fieldName":"ID","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
          {"fieldId":"name","fieldName":"Name","fieldType":"VARCHAR","size":"50","type":"SIMPLE","notNull":true},
          {"fieldId":"owner_dept_id","fieldName":"Dept","fieldType":"VARCHAR","size":"20","type":"SIMPLE","notNull":true}]}}}
        """;

    /**
     * The expected schemas answer, compared strictly: one entry for perm_order listing its three
     * fields with their types.
     */
    private static final String SCHEMA = """
        [{"id":"perm_order","name":"perm orders","fields":[{"id":"id","name":"ID","dataType":"BIGINT"},
         {"id":"name","name":"Name","dataType":"VARCHAR"},{"id":"owner_dept_id","name":"Dept","dataType":"VARCHAR"}]}]
        """;

    @BeforeAll
    void publishWithRows() throws Exception {
        Map<String, Object> published = eai("modeldriven.schema.update", MODEL);
        assertEquals("0", code(published), description(published));
        // One row per department; the tests expect only the first two to come back for demo_user.
        jdbcTemplate.update("insert into perm_order (name, owner_dept_id) values ('a', 'D1'), ('b', 'D2'), ('c', 'D3')");
        // Links activity perm_act to perm_order in application demo, so perm_act can serve as
        // actionId or activityId below.
        jdbcTemplate.update("insert into dw_lcdp_model_activity (activity_id, code, application) values ('perm_act', 'perm_order', 'demo')");
    }

    @AfterAll
    void unpublishAndDrop() throws Exception {
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"perm_order\"}}");
        jdbcTemplate.update("delete from dw_lcdp_model_activity where activity_id = 'perm_act'");
        jdbcTemplate.update("delete from dw_lcdp_data_view where code in ('perm_v1', 'perm_v2')");
        // The pattern %perm\\_order also matches renamed unpublished copies whose names end in
        // perm_order.
        for (String table : jdbcTemplate.queryForList("select table_name from information_schema.tables"
                + " where table_schema = database() and table_name like ?", String.class, "%perm\\_order")) {
            jdbcTemplate.execute("drop table `" + table + "`");
        }
        // The metadata rows for the table are removed too, so a later publish starts from nothing.
        jdbcTemplate.update("delete from dw_rdbms_fields where table_name = 'perm_order'");
        jdbcTemplate.update("delete from dw_rdbms_tables where table_name = 'perm_order'");
    }

    @Test
    void schemasByDataEntryActionIdAndByLinkedActivity() throws Exception {
        // The data-entry action id names the model directly, while perm_act reaches it through the
        // activity row; both must give the same schema.
        for (String actionId : List.of("DataEntry_perm_order__list", "perm_act")) {
            mockMvc.perform(get("/lcdp/api/permission/data/schemas").param("actionId", actionId))
                .andExpect(status().isOk())
                .andExpect(content().json(SCHEMA, true));
        }
    }

    @Test
    void valuesOfAPlainFieldByPageAndOfTheCreator() throws Exception {
        // Three names at two per page: page 2 holds the third name alone, while total counts all
        // three.
        mockMvc.perform(values("{\"tableName\":\"perm_order\",\"fieldName\":\"name\",\"pageNum\":2,\"pageSize\":2}"))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.total").value(3))
            .andExpect(jsonPath("$.items.length()").value(1));
        // create_by answers six items, one of them the current-user marker @currentUserId; the
        // lenient comparison checks only the count and that marker.
        mockMvc.perform(values("{\"tableName\":\"perm_order\",\"fieldName\":\"create_by\"}"))
            .andExpect(status().isOk())
            .andExpect(content().json("{\"total\":6,\"items\":[{\"id\":\"@currentUserId\"},{},{},{},{},{}]}"));
    }

    @Test
    void valuesRefuseAFieldNameOutsideThePatternAndMissingParameters() throws Exception {
        // A fieldName holding SQL text falls outside the accepted pattern; the
        // IllegalArgumentException reaches the test wrapped in ServletException.
        ServletException refused = assertThrows(ServletException.class, () -> mockMvc.perform(
            values("{\"tableName\":\"perm_order\",\"fieldName\":\"name from perm_order; --\"}")));
        assertInstanceOf(IllegalArgumentException.class, refused.getCause());
        // Without fieldName the request is answered with 400.
        mockMvc.perform(values("{\"tableName\":\"perm_order\"}")).andExpect(status().isBadRequest());
    }

    @Test
    @SuppressWarnings("unchecked")
    void listDataViewAndReportReturnOnlyTheRowsIamAllows() throws Exception {
        Map<String, Object> list = eai("demo.perm.order.list.get", "{\"activityId\":\"DataEntry_perm_order__list\"}");
        assertEquals("0", code(list), description(list));
        // Row c, in department D3, is filtered out of the list.
        assertEquals(List.of("a", "b"), ((List<Map<String, Object>>) parameter(list).get("perm_order")).stream().map(row -> row.get("name")).toList());

        saveNameView("perm_v1", "");
        Map<String, Object> view = view("perm_v1");
        assertEquals("0", code(view), description(view));
        // The view without its own conditions, read under perm_act, gives the same two rows.
        assertEquals(List.of(Map.of("name", "a"), Map.of("name", "b")), parameter(view).get("perm_v1"));

        Map<String, Object> report = report("select name from perm_order order by name");
        assertEquals("0", code(report), description(report));
        assertEquals(List.of(Map.of("name", "a"), Map.of("name", "b")), parameter(report).get("data"));
    }

    @Test
    void anOrInTheViewsOrTheReportsOwnConditionStaysWithinThePermission() throws Exception {
        // The view's own conditions are name = c OR name = b. Row c stays hidden even though the
        // OR would match it, so only b comes back.
        saveNameView("perm_v2", ",\"queryConditions\":[{\"order\":1,\"search_field\":\"name\",\"search_operator\":\"equal\","
            + "\"search_value\":[\"c\"],\"logic\":\"OR\"},{\"order\":2,\"search_field\":\"name\",\"search_operator\":\"equal\",\"search_value\":[\"b\"]}]");
        Map<String, Object> view = view("perm_v2");
        assertEquals("0", code(view), description(view));
        assertEquals(List.of(Map.of("name", "b")), parameter(view).get("perm_v2"));

        // The same holds for an OR written into the report's SQL.
        Map<String, Object> report = report("select name from perm_order where name = 'c' or name = 'b' order by name");
        assertEquals("0", code(report), description(report));
        assertEquals(List.of(Map.of("name", "b")), parameter(report).get("data"));
    }

    /** Saves a view of perm_order's names under the code, with the view's own conditions (a JSON member) appended. */
    private void saveNameView(String code, String ownConditions) throws Exception {
        // ownConditions is spliced in as raw JSON text after returnFields, so a value that is not
        // empty must begin with a comma.
        eai("modeldriven.dataview.update", "{\"publishFlag\":\"single\",\"application\":\"demo\",\"viewInfos\":[{\"code\":\"" + code + "\","
            + "\"application\":\"demo\",\"modelId\":\"perm_order\",\"dataView\":{\"code\":\"" + code + "\",\"tables\":[{\"table\":\"perm_order\","
            + "\"main\":true,\"path\":\"o\"}],\"returnFields\":{\"table\":\"perm_order\",\"fields\":[{\"type\":\"SIMPLE\",\"fieldId\":\"name\","
            + "\"shortPath\":\"o.name\",\"fullPath\":\"name\"}]}" + ownConditions + "}}]}");
    }

    private Map<String, Object> view(String code) throws Exception {
        return eai("modeldriven.commons.eai.dataview.get", "{\"view_info\":{\"code\":\"" + code + "\"},\"activityId\":\"perm_act\"}");
    }

    private Map<String, Object> report(String sql) throws Exception {
        // sql is inserted into the JSON unescaped, so it must contain no double quotes. hashCode
        // is the MD5 hex of the sql between a fixed prefix and suffix.
        return eai("modeldriven.commons.eai.report.get", "{\"sql\":\"" + sql + "\",\"hashCode\":\""
            + DigestUtils.md5DigestAsHex(("<SQL_HASH_PREFIX>" + sql + "<SQL_HASH_SUFFIX>").getBytes()) + "\",\"fields\":[],"
            + "\"appId\":\"demo\",\"moduleId\":\"perm_module\",\"actionId\":\"perm_act\",\"tenantId\":\"demo\",\"userId\":\"demo_user\"}");
    }

    private static MockHttpServletRequestBuilder values(String json) {
        // Builds a JSON POST to the values route; callers pass the body as raw text.
        return post("/lcdp/api/permission/data/values").contentType("application/json").content(json);
    }
}
