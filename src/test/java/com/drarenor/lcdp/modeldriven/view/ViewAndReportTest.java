/*
 * Publishes the master model view_order with its child view_order_item once for the whole class.
 * It seeds five orders and three items and saves two data views over them: view_v1 with an order
 * list and view_v2 without. Each test then calls a view or report service through the inherited
 * eai helper and checks the rows, generated SQL, counts or errors it answers. The per-class
 * lifecycle lets the @BeforeAll and @AfterAll methods be instance methods that use jdbcTemplate.
 * All tests share the seeded rows, so changing them changes the expected results elsewhere.
 */
package com.drarenor.lcdp.modeldriven.view;

import com.drarenor.lcdp.modeldriven.EaiTestSupport;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Data views (modeldriven.dataview.update / modeldriven.commons.eai.dataview.get) and the SQL report
 * (modeldriven.commons.eai.report.get) over the published master view_order and its child view_order_item.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ViewAndReportTest extends EaiTestSupport {

    /**
     * The child's QUOTE field id points back at view_order; the views join on it as o.id = i.id,
     * and the master's COLLECTION field names the child table.
     */
    private static final String MODEL = """
        {"model":{"code":"view_order","description":"view orders","schema":{"name":"view_order","comment":"Order","pk":"id",
         "fields":[
          {"fieldId":"id","fieldName":"Id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
          {"fieldId":"order_no","fieldName":"No","fieldType":"VARCHAR","size":"30","type":"SIMPLE","notNull":false},
          {"fieldId":"status","fieldName":"Status","fieldType":"VARCHAR","size":"10","type":"SIMPLE","notNull":false},
          {"fieldId":"order_date","fieldName":"Date","fieldType":"DATETIME","type":"SIMPLE","notNull":false},
          {"fieldId":"owner","fieldName":"Owner","fieldType":"VARCHAR","size":"50","type":"SIMPLE","notNull":false},
          {"fieldId":"view_order_item","fieldName":"Items","fieldType":"VARCHAR","type":"COLLECTION","associatedInfo":{"tableName":"view_order_item"}}],
         "index":[],
         "children":[{"name":"view_order_item","comment":"Item","pk":"item_id","index":[],"children":[],"fields":[
          {"fieldId":"item_id","fieldName":"Item id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
          {"fieldId":"id","fieldName":"Order","fieldType":"BIGINT","type":"QUOTE","notNull":false,"associatedInfo":{"tableName":"view_order","associatedFields":[]}},
          {"fieldId":"product","fieldName":"Product","fieldType":"VARCHAR","size":"50","type":"SIMPLE","notNull":false},
          {"fieldId":"qty","fieldName":"Qty","fieldType":"INT","type":"SIMPLE","notNull":false}]}]}}}
        """;

    /** A view of the open orders with their items: code and order list to fill in. */
    private static final String VIEW = """
        {"code":"%s","tables":[{"table":"view_order","main":true,"path":"o","join":[
          {"table":"view_order_item","path":"i","associatedFields":[{"left":"o.id","right":"i.id"}]}]}],
         "returnFields":{"table":"view_order","fields":[
          {"type":"SIMPLE","fieldId":"order_no","shortPath":"o.order_no","fullPath":"order_no"},
          {"type":"COLLECTION","fieldId":"items","fields":[{"type":"SIMPLE","fieldId":"product","shortPath":"i.product","fullPath":"product"}]},
          {"type":"OPERATE","fieldId":"double_qty","expression":"i.qty * 2"}]},
         "queryConditions":[{"order":1,"search_table_path":"o","search_field":"status","search_operator":"equal","search_value":["open"]}]%s}
        """;

    /** Sorted by order number, then quantity descending. */
    private static final String ORDER_LIST = """
        ,"orderList":[{"order":"1","orderType":"asc","table_path":"o","schema":"order_no"},{"order":"2","orderType":"desc","table_path":"i","schema":"qty"}]""";

    @BeforeAll
    void publish() throws Exception {
        // Clears tables and views a failed earlier run may have left; the model is published
        // before the inserts because the inserts need its tables.
        unpublish();
        assertEquals("0", code(eai("modeldriven.schema.update", MODEL)));
        // Orders 1 and 3 are dated now and the rest in 2020, so only those two match today's date.
        // SO2 is the only closed order, which view_v1's status condition drops. The variables test
        // expects each other owner to match one system variable.
        LocalDateTime old = LocalDateTime.of(2020, 1, 1, 0, 0);
        order(1, "SO1", "open", LocalDateTime.now(), "demo_user");
        order(2, "SO2", "closed", old, "demo_user");
        order(3, "SO3", "open", LocalDateTime.now(), "E001");
        order(4, "SO4", "open", old, "D01");
        order(5, "SO5", "open", old, "20001");
        // Order 1 gets apple (qty 2) and pear (qty 3), and order 2 gets plum; orders 3 to 5 have
        // no items, so the left join gives them one row each.
        jdbcTemplate.update("insert into view_order_item (id, product, qty) values (1, 'apple', 2), (1, 'pear', 3), (2, 'plum', 1)");
        saveView("view_v1", ORDER_LIST);
        saveView("view_v2", "");
    }

    /**
     * The code fills both the outer entry and the dataView, and orderList, which starts with a
     * comma, is spliced in after queryConditions; an empty string leaves the view unsorted.
     */
    private void saveView(String code, String orderList) throws Exception {
        Map<String, Object> saved = eai("modeldriven.dataview.update", "{\"publishFlag\":\"single\",\"viewInfos\":[{\"code\":\""
            + code + "\",\"application\":\"viewapp\",\"modelId\":\"view_order\",\"dataView\":" + VIEW.formatted(code, orderList) + "}]}");
        assertEquals("0", code(saved), description(saved));
    }

    private void order(long id, String no, String status, LocalDateTime date, String owner) {
        jdbcTemplate.update("insert into view_order (id, order_no, status, order_date, owner) values (?, ?, ?, ?, ?)",
            id, no, status, Timestamp.valueOf(date), owner);
    }

    @AfterAll
    void unpublish() throws Exception {
        // The answer is not checked because this also runs before anything is published. Every
        // table in the current schema whose name contains view_order (the escaped underscore
        // matches only itself) is then dropped.
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"view_order\"}}");
        jdbcTemplate.update("delete from dw_lcdp_data_view where application in ('viewapp', 'viewapp2')");
        jdbcTemplate.queryForList("select table_name from information_schema.tables where table_schema = database()"
                + " and table_name like ?", String.class, "%view\\_order%")
            .forEach(table -> jdbcTemplate.execute("drop table `" + table + "`"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> stdData, String key) {
        return (List<Map<String, Object>>) parameter(stdData).get(key);
    }

    private List<String> orderNos(String searchInfo) throws Exception {
        Map<String, Object> answer = eai("modeldriven.commons.eai.dataview.get",
            "{\"view_info\":{\"code\":\"view_v1\"},\"search_info\":" + searchInfo + "}");
        assertEquals("0", code(answer), description(answer));
        // distinct folds the two rows that SO1 yields through its two items.
        return rows(answer, "view_v1").stream().map(row -> (String) row.get("order_no")).distinct().collect(Collectors.toList());
    }

    @Test
    void updateViewSavesOneViewOrReplacesAnApplicationsViews() throws Exception {
        String view = "{\"code\":\"%s\",\"application\":\"viewapp2\",\"modelId\":\"view_order\",\"dataView\":{\"code\":\"%s\"}}";
        // Neither single-call answer is checked; the viewCodes assertion below shows both views
        // were added.
        eai("modeldriven.dataview.update", "{\"publishFlag\":\"single\",\"viewInfos\":[" + view.formatted("view_a", "view_a") + "]}");
        eai("modeldriven.dataview.update", "{\"publishFlag\":\"single\",\"viewInfos\":[" + view.formatted("view_b", "view_b") + "]}");
        assertEquals(List.of("view_a", "view_b"), viewCodes());

        // Batch mode for viewapp2 replaces all of its views, so view_a and view_b are gone and
        // only view_c and view_d remain.
        Map<String, Object> answer = eai("modeldriven.dataview.update", "{\"publishFlag\":\"batch\",\"application\":\"viewapp2\",\"viewInfos\":["
            + view.formatted("view_c", "view_c") + "," + view.formatted("view_d", "view_d") + "]}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(List.of("view_c", "view_d"), viewCodes());
        // The dataView is kept as the JSON text it was sent as.
        assertEquals("{\"code\":\"view_c\"}", jdbcTemplate.queryForObject("select dataView from dw_lcdp_data_view where code = 'view_c'", String.class));
        // A publishFlag other than single or batch is refused with -1.
        assertEquals("-1", code(eai("modeldriven.dataview.update", "{\"publishFlag\":\"other\",\"viewInfos\":[]}")));
    }

    private List<String> viewCodes() {
        return jdbcTemplate.queryForList("select code from dw_lcdp_data_view where application = 'viewapp2' order by code", String.class);
    }

    @Test
    void savedViewJoinsMasterToChildWithReturnFieldsConditionAndOrder() throws Exception {
        // executeType returnSql makes the answer carry the built SQL as well as the rows.
        Map<String, Object> answer = eai("modeldriven.commons.eai.dataview.get", "{\"view_info\":{\"code\":\"view_v1\",\"executeType\":\"returnSql\"}}");

        assertEquals("0", code(answer), description(answer));
        List<Map<String, Object>> rows = rows(answer, "view_v1");
        // The open-status condition drops SO2. Sorting by order_no ascending and then qty
        // descending puts SO1's pear (qty 3) ahead of its apple (qty 2), and SO3 to SO5 follow
        // with one row each.
        assertEquals(List.of("SO1", "SO1", "SO3", "SO4", "SO5"), rows.stream().map(row -> row.get("order_no")).collect(Collectors.toList()));
        // double_qty is the OPERATE expression i.qty * 2, here 3 * 2 = 6, which arrives as the
        // double 6.0.
        assertEquals(Map.of("order_no", "SO1", "product", "pear", "double_qty", 6.0), rows.get(0));
        assertEquals("apple", rows.get(1).get("product"));
        String sql = (String) parameter(answer).get("returnSql");
        assertTrue(sql.contains("LEFT JOIN `view_order_item` `i`") && sql.contains("`o`.`status` = 'open'"), sql);
    }

    @Test
    void searchInfoNarrowsAndSortInfoReorders() throws Exception {
        // A child field is named table__field; "ea" occurs in pear but not in apple, so only SO1
        // matches.
        assertEquals(List.of("SO1"), orderNos("[{\"order\":1,\"search_field\":\"view_order_item__product\",\"search_operator\":\"like\",\"search_value\":[\"ea\"]}]"));

        // view_v2 has no orderList, so sort_info alone sets the order. It sorts order_no
        // descending, then qty descending within SO1, which puts pear at index 3 ahead of apple.
        Map<String, Object> answer = eai("modeldriven.commons.eai.dataview.get", "{\"view_info\":{\"code\":\"view_v2\"},\"sort_info\":["
            + "{\"sort_field\":\"order_no\",\"sort_type\":\"desc\"},{\"sort_field\":\"view_order_item__qty\",\"sort_type\":\"desc\"}]}");
        List<Map<String, Object>> rows = rows(answer, "view_v2");
        assertEquals(List.of("SO5", "SO4", "SO3", "SO1", "SO1"), rows.stream().map(row -> row.get("order_no")).collect(Collectors.toList()));
        assertEquals("pear", rows.get(3).get("product"));
    }

    @Test
    void aSearchValueWithAQuoteOrADollarIsTakenAsTextBySqlAndSavedViews() throws Exception {
        // The {@search_info} placeholder in this saved sql view takes the request's search
        // conditions.
        Map<String, Object> saved = eai("modeldriven.dataview.update", "{\"publishFlag\":\"single\",\"viewInfos\":[{\"code\":\"view_sql\","
            + "\"application\":\"viewapp\",\"modelId\":\"view_order\",\"dataView\":{\"code\":\"view_sql\",\"actionType\":\"sql\","
            + "\"executeSql\":\"select order_no from view_order where {@search_info}\",\"executeTableName\":\"view_sql\"}}]}");
        assertEquals("0", code(saved), description(saved));
        // The owner value holds a single quote and a dollar sign, and no seeded order has that
        // owner.
        String search = ",\"search_info\":[{\"order\":1,\"search_field\":\"owner\",\"search_operator\":\"equal\",\"search_value\":[\"O'Brien $1\"]}]}";

        Map<String, Object> sqlView = eai("modeldriven.commons.eai.dataview.get", "{\"view_info\":{\"code\":\"view_sql\"}" + search);
        Map<String, Object> savedView = eai("modeldriven.commons.eai.dataview.get", "{\"view_info\":{\"code\":\"view_v1\",\"executeType\":\"returnSql\"}" + search);

        assertEquals("0", code(sqlView), description(sqlView));
        // Code 0 with no rows shows the value reached the SQL as text without breaking the
        // statement.
        assertEquals(List.of(), rows(sqlView, "view_sql"));
        assertEquals("0", code(savedView), description(savedView));
        // In the built SQL the quote is doubled and the dollar sign is kept as it is.
        assertTrue(((String) parameter(savedView).get("returnSql")).contains("'O''Brien $1'"), savedView::toString);
    }

    @Test
    void aRequestsOwnSqlViewRunsOnlyASelect() throws Exception {
        // The request carries the SQL itself instead of the code of a saved view.
        String view = "{\"view_info\":{\"code\":\"view_own\",\"actionType\":\"sql\",\"executeTableName\":\"view_own\",\"executeSql\":\"%s\"}}";
        Map<String, Object> select = eai("modeldriven.commons.eai.dataview.get", view.formatted("select order_no from view_order where id = 2"));
        Map<String, Object> update = eai("modeldriven.commons.eai.dataview.get", view.formatted("update view_order set owner = 'x' where id = 2"));

        assertEquals(List.of(Map.of("order_no", "SO2")), rows(select, "view_own"));
        // The update is refused, and the owner check below shows it never ran.
        assertEquals("-1", code(update));
        assertEquals("demo_user", jdbcTemplate.queryForObject("select owner from view_order where id = 2", String.class));
    }

    @Test
    void pagesCountTheWholeResultAndTotalCountsEachView() throws Exception {
        // view_v1 yields five rows (SO1 twice, SO3, SO4, SO5); a page size of 3 puts three rows on
        // page 1 and the last two on page 2.
        String page = "{\"view_info\":{\"code\":\"view_v1\"},\"use_has_next\":true,\"page_size\":3,\"page_no\":%d}";
        Map<String, Object> first = eai("modeldriven.commons.eai.dataview.get", page.formatted(1));
        Map<String, Object> last = eai("modeldriven.commons.eai.dataview.get", page.formatted(2));

        assertEquals(3, rows(first, "view_v1").size());
        assertEquals(true, parameter(first).get("has_next"));
        // total_results counts all five rows, not just the page; numbers in the answer arrive as
        // doubles.
        assertEquals(5.0, parameter(first).get("total_results"));
        assertEquals(List.of("SO4", "SO5"), rows(last, "view_v1").stream().map(row -> row.get("order_no")).collect(Collectors.toList()));
        assertEquals(false, parameter(last).get("has_next"));
        // The total type counts the rows of each listed view, here five for view_v1.
        Map<String, Object> total = eai("modeldriven.commons.eai.dataview.get", "{\"type\":\"total\",\"dataViewList\":[\"view_v1\"]}");
        assertEquals(Map.of("view_v1", 5.0), parameter(total).get("dataViewTotalCount"));
    }

    @Test
    void systemVariablesTakeTheCallersProfileTodayAndTheEmployeeFromEoc() throws Exception {
        // These follow from the seeded owners. demo_user owns SO1 and SO2, but SO2 is closed;
        // 20001 owns SO5, E001 owns SO3, and D01 owns SO4, which both department variables are
        // expected to reach.
        Map<String, List<String>> expected = Map.of(
            "{@SYSTEM_USER_ID}", List.of("SO1"),
            "{@SYSTEM_TENANT_SID}", List.of("SO5"),
            "{@SYSTEM_EMPLOYEE_ID}", List.of("SO3"),
            "{@SYSTEM_EMPLOYEE_DEPTID}", List.of("SO4"),
            "{@SYSTEM_EMPLOYEE_DEPTID_ALL}", List.of("SO4"));
        for (Map.Entry<String, List<String>> entry : expected.entrySet()) {
            // The variable name is the failure message, so a failing entry can be identified.
            assertEquals(entry.getValue(), orderNos("[{\"order\":1,\"search_field\":\"owner\",\"search_operator\":\"equal\",\"search_value\":[\""
                + entry.getKey() + "\"]}]"), entry.getKey());
        }
        // Only SO1 and SO3 were seeded with today's date.
        assertEquals(List.of("SO1", "SO3"), orderNos("[{\"order\":1,\"search_field\":\"order_date\",\"search_operator\":\"equal\",\"search_value\":[\"{@SYSTEM_DATE_TODAY}\"]}]"));
    }

    @Test
    void unknownViewCodeAnswersTheNotExistMessage() throws Exception {
        Map<String, Object> answer = eai("modeldriven.commons.eai.dataview.get", "{\"view_info\":{\"code\":\"view_nope\"}}");

        assertEquals("-1", code(answer));
        // The expected text is built from the same bundle key with the code filled in, so the test
        // does not depend on the wording.
        assertEquals(String.format(ResourceBundleUtils.getString("lcdp.modeldriven.dataview.notExist"), "view_nope"), description(answer));
    }

    private Map<String, Object> report(String sql, String hashCode, String fields) throws Exception {
        // The sql is pasted into the JSON string without escaping, so it must not contain double
        // quotes or backslashes.
        return eai("modeldriven.commons.eai.report.get", "{\"sql\":\"" + sql + "\",\"hashCode\":\"" + hashCode + "\",\"fields\":" + fields + "}");
    }

    private static String hash(String sql) {
        // The report service checks hashCode against this MD5 hex of the SQL wrapped in the two
        // fixed strings; appending a 0 in the checks test makes the hash wrong.
        return DigestUtils.md5DigestAsHex(("<SQL_HASH_PREFIX>" + sql + "<SQL_HASH_SUFFIX>").getBytes());
    }

    @Test
    void reportRunsCheckedSelectAndReplacesDictionaryCodes() throws Exception {
        // o.id <= 2 keeps orders 1 and 2, whose three items sorted by product give apple, pear,
        // plum.
        String sql = "select o.order_no, o.status, i.product from view_order o left join view_order_item i on i.id = o.id where o.id <= 2 order by i.product";
        Map<String, Object> answer = report(sql, hash(sql),
            "[{\"fullPath\":\"status\",\"dictionary\":[{\"code\":\"open\",\"value\":\"Open\"},{\"code\":\"closed\",\"value\":\"Closed\"}]}]");

        assertEquals("0", code(answer), description(answer));
        // daoSize counts the rows returned, here 3.
        assertEquals(3.0, parameter(answer).get("daoSize"));
        // The dictionary swaps each status code for its value, so open becomes Open and closed
        // becomes Closed.
        assertEquals(List.of(Map.of("order_no", "SO1", "status", "Open", "product", "apple"),
                Map.of("order_no", "SO1", "status", "Open", "product", "pear"),
                Map.of("order_no", "SO2", "status", "Closed", "product", "plum")),
            rows(answer, "data"));
    }

    @Test
    void reportChecksRejectWrongHashOtherStatementsAndNonModelTables() throws Exception {
        String select = "select order_no from view_order";
        String delete = "delete from view_order";
        String other = "select code from dw_lcdp_model";

        // A wrong hash is answered with the error list hashCode error.
        assertEquals(List.of("hashCode error"), parameter(report(select, hash(select) + "0", "[]")).get("error"));
        Map<String, Object> notSelect = report(delete, hash(delete), "[]");
        assertEquals("-1", code(notSelect));
        assertTrue(parameter(notSelect).get("error").toString().contains("delete not allowed"), notSelect::toString);
        // A select on a table that no published model owns is refused, listing the SQL's tables
        // against the empty list of model tables.
        assertEquals(List.of("sqlTableNames:[dw_lcdp_model]", "modelTableNames:[]"), parameter(report(other, hash(other), "[]")).get("error"));
        // Order 1 still has both of its items after the rejected statements.
        assertEquals(2L, jdbcTemplate.queryForObject("select count(*) from view_order_item where id = 1", Long.class));
    }
}
