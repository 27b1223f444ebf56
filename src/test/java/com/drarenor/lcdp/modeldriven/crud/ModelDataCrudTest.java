/*
 * Publishes the crud_order model with its crud_order_line child once per class, drives each
 * generated demo.crud.order.* service through eai, and checks the outcome with direct SQL through
 * jdbcTemplate. Every test starts with both tables emptied. The create helper doubles as a fixture
 * and sets amount to the number of lines, which the list test relies on. Further tests cover
 * refusals, a bound create that hides a field, a listener registered on the interceptor registry
 * and the notices the event center receives. Cleanup unpublishes both models and drops every table
 * whose name holds crud_order.
 */
package com.drarenor.lcdp.modeldriven.crud;

import com.drarenor.app.host.EventCenterServer;
import com.drarenor.lcdp.modeldriven.EaiTestSupport;
import com.drarenor.lcdp.modeldriven.aop.DWEAICommonCrudInterceptor;
import com.drarenor.lcdp.modeldriven.aop.DWEAICrudInvocationListener;
import com.drarenor.lcdp.modeldriven.aop.DWEAICrudInvocationListenerRegistry;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The services a publish registers for a model (demo.crud.order.*): create, detail.get, list.get, update, valid,
 * invalid and delete on master crud_order (unique order_no) with its one-to-many child crud_order_line, their
 * interceptors and the event-center notice of a create.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ModelDataCrudTest extends EaiTestSupport {

    /**
     * The master's business key is order_no, under unique index uk_crud_order_no. It carries the
     * management columns the services fill, such as create_by and tenant_id, and a COLLECTION
     * field tying it to crud_order_line. In that child the QUOTE field id holds the owning order's
     * id. The only event mapping is on CREATE, targeting crud_order_created.
     */
    private static final String MODEL = """
        {"model":{"code":"crud_order","description":"crud orders","schema":{"name":"crud_order","comment":"Order",
         "fields":[
          {"fieldId":"id","fieldName":"Id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
          {"fieldId":"order_no","fieldName":"Order no","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":true},
          {"fieldId":"amount","fieldName":"Amount","fieldType":"DECIMAL","size":"10","scale":"2","type":"SIMPLE","notNull":false},
          {"fieldId":"due_date","fieldName":"Due","fieldType":"DATETIME","type":"SIMPLE","notNull":false},
          {"fieldId":"manage_status","fieldName":"Status","fieldType":"VARCHAR","size":"2","type":"SIMPLE","notNull":false},
          {"fieldId":"create_by","fieldName":"Created by","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":false},
          {"fieldId":"create_date","fieldName":"Created","fieldType":"DATETIME","type":"SIMPLE","notNull":false},
          {"fieldId":"creator_name","fieldName":"Creator","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":false},
          {"fieldId":"tenant_id","fieldName":"Tenant","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":false},
          {"fieldId":"modified_by","fieldName":"Modified by","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":false},
          {"fieldId":"modified_date","fieldName":"Modified","fieldType":"DATETIME","type":"SIMPLE","notNull":false},
          {"fieldId":"modifier_name","fieldName":"Modifier","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":false},
          {"fieldId":"crud_order_line","fieldName":"Lines","fieldType":"VARCHAR","type":"COLLECTION","associatedInfo":{"tableName":"crud_order_line"}}],
         "index":[{"id":"pk","name":"pk","type":"pk","member":["id"]},{"id":"uk_crud_order_no","name":"uk_crud_order_no","type":"unique","member":["order_no"]}],
         "eventMappings":[{"sourceId":"/demo/crud_order/CREATE","targetId":"crud_order_created","eventEnable":"Y"}],
         "children":[{"name":"crud_order_line","comment":"Line","index":[{"id":"pk","name":"pk","type":"pk","member":["line_id"]}],"children":[],"fields":[
          {"fieldId":"line_id","fieldName":"Line id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
          {"fieldId":"id","fieldName":"Order","fieldType":"BIGINT","type":"QUOTE","notNull":false,"associatedInfo":{"tableName":"crud_order","associatedFields":[]}},
          {"fieldId":"item","fieldName":"Item","fieldType":"VARCHAR","size":"40","type":"SIMPLE","notNull":false}]}]}}}
        """;

    /**
     * Collects the notices the services send to the event center; awaitEvent and the no-event test
     * read it.
     */
    @Autowired
    private EventCenterServer eventCenter;

    /**
     * The bean registered under this name is cast to DWEAICommonCrudInterceptor in the listener
     * test to remove its entry.
     */
    @Autowired
    @Qualifier("dw-modeldriven-service-commons-eai-registry")
    private DWEAICrudInvocationListenerRegistry listenerRegistry;

    /**
     * The per-class lifecycle lets this run as an instance method with the inherited jdbcTemplate.
     * Unpublishing first clears anything left by an earlier run, so the publish starts from empty
     * tables.
     */
    @BeforeAll
    void publish() throws Exception {
        unpublish();
        assertEquals("0", code(eai("modeldriven.schema.update", MODEL)));
    }

    @AfterAll
    void unpublish() throws Exception {
        // The answers are not checked, because on the first call, from publish, the models may not
        // exist.
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"crud_order\"}}");
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"crud_order_bound\"}}");
        // The pattern %crud\\_order% also catches crud_order_line, crud_order_bound and any
        // renamed unpublished copies.
        jdbcTemplate.queryForList("select table_name from information_schema.tables where table_schema = database()"
                + " and table_name like ?", String.class, "%crud\\_order%")
            .forEach(table -> jdbcTemplate.execute("drop table `" + table + "`"));
    }

    @BeforeEach
    void clearRows() {
        // Lines are deleted before orders; after both statements every test starts with empty
        // tables.
        jdbcTemplate.update("delete from crud_order_line");
        jdbcTemplate.update("delete from crud_order");
    }

    /** Creates one order (with lines) through the service; answers its id. */
    private long create(String orderNo, String... items) throws Exception {
        // Items become a comma-separated array of item objects; e.g. items x and y give two
        // objects, and amount is sent as 2.
        StringBuilder lines = new StringBuilder();
        for (String item : items) {
            lines.append(lines.length() == 0 ? "" : ",").append("{\"item\":\"").append(item).append("\"}");
        }
        Map<String, Object> answer = eai("demo.crud.order.create",
            "{\"crud_order\":{\"order_no\":\"" + orderNo + "\",\"amount\":" + items.length + ",\"crud_order_line\":[" + lines + "]}}");
        assertEquals("0", code(answer), description(answer));
        // The id is looked up by order_no, which the unique index limits to one row.
        return jdbcTemplate.queryForObject("select id from crud_order where order_no = ?", Long.class, orderNo);
    }

    private List<String> items(long orderId) {
        // Lines link to their order through the column id; they are sorted by item so that
        // comparisons ignore insertion order.
        return jdbcTemplate.queryForList("select item from crud_order_line where id = ? order by item", String.class, orderId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(Map<String, Object> stdData) {
        // A single-row answer holds the row as a map under the table name inside parameter.
        return (Map<String, Object>) parameter(stdData).get("crud_order");
    }

    @Test
    @SuppressWarnings("unchecked")
    void createStoresRowWithLinesAndManagementFields() throws Exception {
        Map<String, Object> answer = eai("demo.crud.order.create",
            "{\"crud_order\":{\"order_no\":\"C1\",\"amount\":5,\"crud_order_line\":[{\"item\":\"x\"},{\"item\":\"y\"}]}}");

        // The service fills create_by and tenant_id with demo_user and demo_tenant, although the
        // request sent neither.
        assertEquals("0", code(answer), description(answer));
        Map<String, Object> stored = jdbcTemplate.queryForMap("select * from crud_order where order_no = 'C1'");
        assertEquals("demo_user", stored.get("create_by"));
        assertEquals("demo_tenant", stored.get("tenant_id"));
        long id = ((Number) stored.get("id")).longValue();
        assertEquals(List.of("x", "y"), items(id));
        Map<String, Object> row = row(answer);
        // The answer echoes the stored id and both lines.
        assertEquals(id, ((Number) row.get("id")).longValue());
        assertEquals(2, ((List<Map<String, Object>>) row.get("crud_order_line")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void createOfAListAnswersEveryRow() throws Exception {
        Map<String, Object> answer = eai("demo.crud.order.create", "{\"crud_order\":[{\"order_no\":\"L1\"},{\"order_no\":\"L2\"}]}");

        assertEquals("0", code(answer), description(answer));
        // A list under crud_order creates one row for each element, and the answer returns them
        // all.
        assertEquals(2, ((List<Object>) parameter(answer).get("crud_order")).size());
        assertEquals(2, jdbcTemplate.queryForObject("select count(*) from crud_order", Integer.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    void detailGetAnswersRowByKeyAndNothingForEmptyCondition() throws Exception {
        long id = create("D1", "x");

        Map<String, Object> row = row(eai("demo.crud.order.detail.get", "{\"crud_order\":{\"id\":" + id + "}}"));
        assertEquals("D1", row.get("order_no"));
        assertEquals("x", ((List<Map<String, Object>>) row.get("crud_order_line")).get(0).get("item"));
        // An empty condition is answered with crud_order present but null, rather than with the
        // member missing.
        Map<String, Object> nothing = parameter(eai("demo.crud.order.detail.get", "{\"crud_order\":{}}"));
        assertTrue(nothing.containsKey("crud_order"));
        assertNull(nothing.get("crud_order"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void listGetSearchesSortsAndPages() throws Exception {
        // Amounts equal the line counts: G1 0, G2 2, G3 3.
        create("G1");
        create("G2", "a", "b");
        create("G3", "a", "b", "c");

        // amount >= 2 keeps G2 and G3. Sorted ascending with one row per page, page 1 holds G2
        // only; total_results counts both matches, and has_next is true because G3 is on page 2.
        Map<String, Object> parameter = parameter(eai("demo.crud.order.list.get",
            "{\"search_info\":[{\"search_field\":\"amount\",\"search_operator\":\"greater_equal\",\"search_value\":[2]}],"
                + "\"sort_info\":[{\"sort_field\":\"amount\",\"sort_type\":\"asc\"}],\"use_has_next\":true,\"page_size\":1,\"page_no\":1}"));

        List<Map<String, Object>> rows = (List<Map<String, Object>>) parameter.get("crud_order");
        assertEquals(1, rows.size());
        assertEquals("G2", rows.get(0).get("order_no"));
        assertEquals(2, ((Number) parameter.get("total_results")).intValue());
        assertEquals(Boolean.TRUE, parameter.get("has_next"));
    }

    @Test
    void updateByKeyChangesRemovesAndAddsLines() throws Exception {
        long id = create("U1", "x", "y");
        // Ordered by item, so index 0 is line x and index 1 is line y.
        List<Long> lineIds = jdbcTemplate.queryForList("select line_id from crud_order_line where id = ? order by item", Long.class, id);

        // The order is found by order_no, and each line carries its own update_type, so one call
        // changes x to x2, deletes y and inserts z.
        Map<String, Object> answer = eai("demo.crud.order.update", "{\"crud_order\":{\"order_no\":\"U1\",\"amount\":9,\"crud_order_line\":["
            + "{\"line_id\":" + lineIds.get(0) + ",\"item\":\"x2\",\"update_type\":\"update\"},"
            + "{\"line_id\":" + lineIds.get(1) + ",\"update_type\":\"delete\"},{\"item\":\"z\",\"update_type\":\"insert\"}]}}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(List.of("x2", "z"), items(id));
        Map<String, Object> stored = jdbcTemplate.queryForMap("select amount, modified_by from crud_order where id = ?", id);
        assertEquals(9, ((Number) stored.get("amount")).intValue());
        // The service fills modified_by with demo_user on update.
        assertEquals("demo_user", stored.get("modified_by"));
    }

    @Test
    void updateWithDelRedundantAdjustRemovesLinesNotSent() throws Exception {
        long id = create("R1", "x", "y");
        long kept = jdbcTemplate.queryForObject("select line_id from crud_order_line where item = 'x'", Long.class);

        // Only line x is sent, with del_redundant_adjust, and the line y that was left out is
        // removed.
        Map<String, Object> answer = eai("demo.crud.order.update", "{\"crud_order\":{\"order_no\":\"R1\",\"crud_order_line\":["
            + "{\"line_id\":" + kept + ",\"item\":\"x\",\"update_type\":\"del_redundant_adjust\"}]}}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(List.of("x"), items(id));
    }

    @Test
    void dateTimeComesBackAsWrittenAndAnUpdateTakesItBack() throws Exception {
        Map<String, Object> created = eai("demo.crud.order.create", "{\"crud_order\":{\"order_no\":\"T1\",\"due_date\":\"2026-05-06 07:08:09\"}}");
        // DATETIME comes back in the same yyyy-MM-dd HH:mm:ss text it was sent in.
        assertEquals("2026-05-06 07:08:09", row(created).get("due_date"));

        // Sending that returned text back in an update must be accepted; the stored amount
        // confirms the update ran.
        Map<String, Object> answer = eai("demo.crud.order.update",
            "{\"crud_order\":{\"order_no\":\"T1\",\"amount\":1,\"due_date\":\"" + row(created).get("due_date") + "\"}}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(1, jdbcTemplate.queryForObject("select amount from crud_order where order_no = 'T1'", Integer.class));
    }

    @Test
    void updateByQueryConditionsChangesOnlyMatchedRows() throws Exception {
        create("Q1");
        create("Q2");

        // crud_order holds the new values and queryConditions picks the rows: order_no = Q2
        // matches one of the two orders, so only Q2 gets amount 7.
        Map<String, Object> answer = eai("demo.crud.order.update", "{\"crud_order\":{\"amount\":7},\"queryConditions\":"
            + "[{\"search_field\":\"order_no\",\"search_operator\":\"equal\",\"search_value\":[\"Q2\"]}]}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(List.of("Q2"), jdbcTemplate.queryForList("select order_no from crud_order where amount = 7", String.class));
    }

    @Test
    void validAndInvalidSetManageStatus() throws Exception {
        create("V1");

        // valid answers the row with the new manage_status Y and stores it; invalid then stores V.
        assertEquals("Y", row(eai("demo.crud.order.valid", "{\"crud_order\":{\"order_no\":\"V1\",\"manage_status\":\"Y\"}}")).get("manage_status"));
        assertEquals("Y", jdbcTemplate.queryForObject("select manage_status from crud_order where order_no = 'V1'", String.class));
        assertEquals("0", code(eai("demo.crud.order.invalid", "{\"crud_order\":{\"order_no\":\"V1\",\"manage_status\":\"V\"}}")));
        assertEquals("V", jdbcTemplate.queryForObject("select manage_status from crud_order where order_no = 'V1'", String.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    void deleteByKeyTakesTheLinesAlong() throws Exception {
        long deleted = create("X1", "a");
        long kept = create("X2", "b");

        // Delete takes a list of rows identified by order_no; return_data.count is the number of
        // orders removed, here 1.
        Map<String, Object> answer = eai("demo.crud.order.delete", "{\"crud_order\":[{\"order_no\":\"X1\"}]}");

        assertEquals(1, ((Number) ((Map<String, Object>) parameter(answer).get("return_data")).get("count")).intValue());
        // X1's line goes with the order, while X2 and its line stay.
        assertEquals(List.of(), items(deleted));
        assertEquals(List.of("b"), items(kept));
        assertEquals(List.of("X2"), jdbcTemplate.queryForList("select order_no from crud_order", String.class));
    }

    @Test
    void deleteByQueryConditionsLeavesOtherOrdersAndTheirLines() throws Exception {
        long deleted = create("W1", "a");
        long kept = create("W2", "b");

        // An empty row list plus queryConditions deletes by condition; W1's line is removed with
        // it and W2 is untouched.
        Map<String, Object> answer = eai("demo.crud.order.delete", "{\"crud_order\":[],\"queryConditions\":"
            + "[{\"search_field\":\"order_no\",\"search_operator\":\"equal\",\"search_value\":[\"W1\"]}]}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(List.of("W2"), jdbcTemplate.queryForList("select order_no from crud_order", String.class));
        assertEquals(List.of(), items(deleted));
        assertEquals(List.of("b"), items(kept));
    }

    @Test
    void aBoundCreateLeavesOutTheFieldsItsConfigHides() throws Exception {
        // Publishes a second model whose bound API demo.crud.bound.create marks field secret with
        // show false; the class cleanup unpublishes it.
        assertEquals("0", code(eai("modeldriven.schema.update", """
            {"model":{"code":"crud_order_bound","description":"bound","schema":{"name":"crud_order_bound","comment":"Bound","pk":"id","index":[],"children":[],
             "fields":[
              {"fieldId":"id","fieldName":"Id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
              {"fieldId":"name","fieldName":"Name","fieldType":"VARCHAR","size":"20","type":"SIMPLE","notNull":false},
              {"fieldId":"secret","fieldName":"Secret","fieldType":"VARCHAR","size":"20","type":"SIMPLE","notNull":false}],
             "bindApiListConfig":[{"apiName":"demo.crud.bound.create","apiType":"create","apiConfig":{"request_parameters":[
              {"fullPath":"crud_order_bound","show":true,"required":false,"field":[{"fullPath":"crud_order_bound.name","show":true,"required":false},
               {"fullPath":"crud_order_bound.secret","show":false,"required":false}]}]}}]}}}
            """)));

        Map<String, Object> answer = eai("demo.crud.bound.create", "{\"crud_order_bound\":{\"name\":\"a\",\"secret\":\"s\"}}");

        assertEquals("0", code(answer), description(answer));
        // secret was sent but is stored as null, because the bound configuration hides it.
        assertNull(jdbcTemplate.queryForObject("select secret from crud_order_bound where name = 'a'", String.class));
    }

    @Test
    void createWithoutTableKeyIsRefused() throws Exception {
        // A body with no crud_order member is refused with code -1 and the bundle's no-content
        // message.
        Map<String, Object> answer = eai("demo.crud.order.create", "{\"other\":{}}");

        assertEquals("-1", code(answer));
        assertEquals(ResourceBundleUtils.getString("paramValidate.create.input.noContent"), description(answer));
    }

    @Test
    void updateWithoutBusinessKeyIsRefused() throws Exception {
        long id = create("K1");

        // id alone, without order_no, is refused with a message naming uk_crud_order_no, and
        // amount stays at the 0 it was created with.
        Map<String, Object> answer = eai("demo.crud.order.update", "{\"crud_order\":{\"id\":" + id + ",\"amount\":3}}");

        assertEquals("-1", code(answer));
        assertTrue(description(answer).contains("uk_crud_order_no"), description(answer));
        assertEquals(0, jdbcTemplate.queryForObject("select amount from crud_order where id = ?", Integer.class, id));
    }

    @Test
    void updateOrDeleteWithEmptyBodyIsRefusedByTheVerifyInterceptor() throws Exception {
        create("E1");
        String empty = ResourceBundleUtils.getString("paramValidate.update.cannot.empty");

        // Update with an empty object and delete with an empty list are both refused with this
        // same message, and the one order stays in place.
        assertEquals(empty, description(eai("demo.crud.order.update", "{\"crud_order\":{}}")));
        assertEquals(empty, description(eai("demo.crud.order.delete", "{\"crud_order\":[]}")));
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from crud_order", Integer.class));
    }

    @Test
    void duplicateUniqueValueIsRefused() throws Exception {
        create("P1");

        // The unique index rejects the second P1. The database's duplicate-entry message is passed
        // through in the description, and the first row remains the only one.
        Map<String, Object> answer = eai("demo.crud.order.create", "{\"crud_order\":{\"order_no\":\"P1\"}}");

        assertEquals("-1", code(answer));
        assertTrue(description(answer).contains("Duplicate entry 'P1'"), description(answer));
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from crud_order", Integer.class));
    }

    @Test
    void registeredListenerRunsAroundTheCall() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The listener is keyed by service name, so it fires only for demo.crud.order.create; each
        // callback appends to seen, and a failure appends the throwable.
        listenerRegistry.register("demo.crud.order.create", new DWEAICrudInvocationListener() {
            public void beforeInvoke(Map<String, Object> headers, Object message) {
                seen.add("before");
            }

            public void around(Map<String, Object> headers, Object message) {
                seen.add("around");
            }

            public void afterInvoke(MethodInvocation methodInvocation, Object returnValue) {
                seen.add(returnValue);
            }

            public void doException(Throwable throwable) {
                seen.add(throwable);
            }
        });
        // The entry is removed in finally, so the listener cannot fire in other tests even if
        // create fails.
        try {
            create("I1");
        } finally {
            ((DWEAICommonCrudInterceptor) listenerRegistry).getCustomizeListeners().remove("demo.crud.order.create");
        }

        // The expected order is before, then around, then afterInvoke's return value, whose JSON
        // holds the order number I1.
        assertEquals(List.of("before", "around"), seen.subList(0, 2));
        assertTrue(GSON.toJson(seen.get(2)).contains("I1"), GSON.toJson(seen.get(2)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void createSendsTheMappedEventToTheEventCenter() throws Exception {
        create("N1");

        // Events are matched on the toString text of each event map, where a field appears as
        // key=value.
        Map<String, Object> event = awaitEvent("order_no=N1");
        assertNotNull(event, "no event-center notice");
        // eventId comes from the model's CREATE mapping, and the initiator is the calling user.
        assertEquals("crud_order_created", event.get("eventId"));
        Map<String, Object> header = (Map<String, Object>) event.get("eventHeader");
        assertEquals("demo_user", ((Map<String, Object>) header.get("initiator")).get("initiatorId"));
    }

    @Test
    void aDeleteWithNoMappedEventSendsNothingToTheEventCenter() throws Exception {
        create("X9");
        // No event mapping exists for delete. The later create's notice is awaited so that any
        // notice from the delete has had time to arrive; then every received event must carry an
        // eventId.
        eai("demo.crud.order.delete", "{\"crud_order\":[{\"order_no\":\"X9\"}]}");
        create("N9");

        assertNotNull(awaitEvent("order_no=N9"), "no event-center notice");
        assertTrue(eventCenter.getEvents().stream().allMatch(e -> e.get("eventId") != null), eventCenter.getEvents()::toString);
    }

    /** The first event the event-center stand-in received whose text holds the fragment, waiting up to 5 s; null if none came. */
    private Map<String, Object> awaitEvent(String fragment) throws InterruptedException {
        Map<String, Object> event = null;
        // Up to 50 polls 100 ms apart, about 5 seconds; the loop ends as soon as a match is found.
        for (int i = 0; i < 50 && event == null; i++) {
            event = eventCenter.getEvents().stream().filter(e -> e.toString().contains(fragment)).findFirst().orElse(null);
            if (event == null) {
                Thread.sleep(100);
            }
        }
        return event;
    }
}
