/*
 * Drives the model-publish EAI services end to end against the database. Each test publishes the
 * pub_order model through eai(...): a master pub_order with a unique index on order_no, plus a
 * child pub_order_line. It then checks the result directly in information_schema, in the metadata
 * tables via jdbcTemplate, and in the live EAI header repository. The model JSON is built by
 * formatting two shared templates, and variants come from other template arguments or from string
 * replacement. unpublishAndDrop runs after every test to unpublish pub_order and remove all pub_
 * tables and their dw_rdbms rows, so no test depends on another's leftovers.
 */
package com.drarenor.lcdp.modeldriven.publish;

import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.lcdp.modeldriven.EaiTestSupport;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenEAIRestfulUrlRegisterAutoConfiguration;
import com.drarenor.lcdp.modeldriven.eai.ModelDrivenStandardEaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDrivenEAIMappingService;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Publish (modeldriven.schema.update), unpublish (modeldriven.schema.delete), SQL preview
 * (modeldriven.table.sql.get), table metadata (dap.commons.eai.metadata.get) and the restore of the
 * published models' services at start.
 */
class ModelPublishTest extends EaiTestSupport {

    /**
     * Master field list with two %s slots. The first is the order_no VARCHAR size. The second is
     * inserted verbatim before the COLLECTION entry, so it must be empty or end with a comma to
     * keep the JSON array valid. The COLLECTION entry names the child table pub_order_line in
     * associatedInfo.
     */
    private static final String ORDER_FIELDS = """
        {"fieldId":"order_id","fieldName":"Order id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
        {"fieldId":"order_no","fieldName":"Order no","fieldType":"VARCHAR","size":"%s","type":"SIMPLE","notNull":true},
        {"fieldId":"amount","fieldName":"Amount","fieldType":"DECIMAL","size":"12","scale":"2","type":"SIMPLE","notNull":false},
        {"fieldId":"order_date","fieldName":"Order date","fieldType":"DATETIME","type":"SIMPLE","notNull":false},
        %s
        {"fieldId":"pub_order_line","fieldName":"Lines","fieldType":"VARCHAR","type":"COLLECTION","associatedInfo":{"tableName":"pub_order_line"}}
        """;

    /**
     * Child schema shared by every model variant; its QUOTE field order_id points back at
     * pub_order.order_id through associatedFields.
     */
    private static final String LINE_SCHEMA = """
        {"name":"pub_order_line","comment":"Order line","pk":"line_id","index":[],"children":[],"fields":[
         {"fieldId":"line_id","fieldName":"Line id","fieldType":"BIGINT","type":"SIMPLE","autoIncrement":true,"notNull":true,"pk":true},
         {"fieldId":"order_id","fieldName":"Order","fieldType":"BIGINT","type":"QUOTE","notNull":false,
          "associatedInfo":{"tableName":"pub_order","associatedFields":[{"fieldId":"order_id"}]}},
         {"fieldId":"qty","fieldName":"Quantity","fieldType":"INT","type":"SIMPLE","notNull":false}]}
        """;

    /**
     * Used only by the restart test, to fetch the beans that eaiMappingProvider needs.
     */
    @Autowired
    private ApplicationContext context;

    /**
     * The live header registry; tests read and prune it under the "commons" key.
     */
    @Autowired
    private DWEAIHeaderRepository repository;

    /** The model pub_order: master pub_order with a unique index, one-to-many child pub_order_line. */
    private static String model(String code, String masterName) {
        // Version one: order_no is 40 long and the extra-field slot is empty, so there is no
        // status column.
        String fields = String.format(ORDER_FIELDS, "40", "");
        // code is spliced raw, so callers pass it already quoted, which lets the blank-code test
        // pass "". masterName sets only schema.name, so a name that differs from an earlier
        // publish of the same code reaches the master-rename check.
        return "{\"code\":" + code + ",\"description\":\"Orders\",\"schema\":{\"name\":\"" + masterName
            + "\",\"comment\":\"Order\",\"pk\":\"order_id\",\"fields\":[" + fields + "],"
            + "\"index\":[{\"id\":\"uk_pub_order_no\",\"type\":\"unique\",\"member\":[\"order_no\"]}],"
            + "\"children\":[" + LINE_SCHEMA + "]}}";
    }

    /** Second version: order_no grows to 60, status added, the unique index spans order_no and status. */
    private static String modelV2() {
        // The status field carries a trailing comma because it lands before the collection entry;
        // its defaultValue 1 is what the existing row must receive after the ALTER.
        String fields = String.format(ORDER_FIELDS, "60",
            "{\"fieldId\":\"status\",\"fieldName\":\"Status\",\"fieldType\":\"TINYINT\",\"type\":\"SIMPLE\",\"notNull\":false,\"defaultValue\":\"1\"},");
        // Code and master name stay pub_order, so this republishes the same model; besides the
        // fields, only the member list of uk_pub_order_no changes.
        return "{\"code\":\"pub_order\",\"description\":\"Orders\",\"schema\":{\"name\":\"pub_order\","
            + "\"comment\":\"Order\",\"pk\":\"order_id\",\"fields\":[" + fields + "],"
            + "\"index\":[{\"id\":\"uk_pub_order_no\",\"type\":\"unique\",\"member\":[\"order_no\",\"status\"]}],"
            + "\"children\":[" + LINE_SCHEMA + "]}}";
    }

    /**
     * Publishes version one under code pub_order; most callers ignore the answer and rely on later
     * assertions.
     */
    private Map<String, Object> publish() throws Exception {
        return eai("modeldriven.schema.update", "{\"model\":" + model("\"pub_order\"", "pub_order") + "}");
    }

    /**
     * The escaped pattern %pub\_% matches a literal "pub_" anywhere in the name, so it also finds
     * renamed tables such as md_<n>_pub_order and extras such as pub_nocode. database() limits it
     * to the current schema.
     */
    private List<String> pubTables() {
        return jdbcTemplate.queryForList("select table_name from information_schema.tables"
            + " where table_schema = database() and table_name like ?", String.class, "%pub\\_%");
    }

    @AfterEach
    void unpublishAndDrop() throws Exception {
        // Delete answers "0" even for a code that is no longer published (see the unknown-code
        // case below), so this is harmless when a test already unpublished.
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"pub_order\"}}");
        // Drops everything pubTables finds, including the md_ copies that unpublish leaves behind.
        for (String table : pubTables()) {
            jdbcTemplate.execute("drop table `" + table + "`");
        }
        // Clears table and field metadata for pub_ tables so that count assertions, such as the
        // two dw_rdbms_tables rows below, start from zero.
        jdbcTemplate.update("delete from dw_rdbms_fields where table_name like ?", "pub\\_%");
        jdbcTemplate.update("delete from dw_rdbms_tables where table_name like ?", "pub\\_%");
    }

    @Test
    void publishCreatesTablesAndServicesAndRepublishAltersThem() throws Exception {
        Map<String, Object> created = publish();
        // "0" is success; the description is shown as the failure message.
        assertEquals("0", code(created), description(created));
        assertTrue(pubTables().containsAll(List.of("pub_order", "pub_order_line")));
        // The exposed service id comes from product demo and the table name with underscores
        // turned into dots: pub_order gives demo.pub.order, matching the service ids called below.
        assertEquals("demo.pub.order", jdbcTemplate.queryForObject(
            "select expose_eai_id from dw_service_mapping where table_name = ?", String.class, "pub_order"));
        // Both tables of the model are recorded: two model_info rows under the code and two
        // dw_rdbms_tables rows whose names start with pub_order.
        assertEquals(2, jdbcTemplate.queryForObject(
            "select count(*) from dw_lcdp_model_info where code = ?", Integer.class, "pub_order"));
        assertEquals(2, jdbcTemplate.queryForObject(
            "select count(*) from dw_rdbms_tables where table_name like ?", Integer.class, "pub\\_order%"));
        assertEquals("0", code(eai("demo.pub.order.list.get", "{}")));
        // One existing row that the ALTER must fill; order_id auto-increments and the other
        // columns accept null.
        jdbcTemplate.update("insert into pub_order (order_no) values (?)", "A-1");

        // With executeType returnSql the change is still applied, as the column checks below show,
        // and the DDL is also returned under parameter.returnSql.ddl.
        Map<String, Object> altered = eai("modeldriven.schema.update",
            "{\"executeType\":\"returnSql\",\"model\":" + modelV2() + "}");

        assertEquals("0", code(altered), description(altered));
        String ddl = String.valueOf(((Map<?, ?>) parameter(altered).get("returnSql")).get("ddl"));
        assertTrue(ddl.contains("ALTER TABLE `pub_order`") && ddl.contains("`status`"), ddl);
        // The existing row A-1 received status 1 from the field's defaultValue.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from pub_order where status = 1", Integer.class));
        // order_no widened from 40 to 60 in place.
        assertEquals(60, jdbcTemplate.queryForObject("select character_maximum_length from information_schema.columns"
            + " where table_schema = database() and table_name = ? and column_name = ?", Integer.class, "pub_order", "order_no"));
        // The index keeps its name but now covers order_no then status, read in seq_in_index
        // order.
        assertEquals(List.of("order_no", "status"), jdbcTemplate.queryForList("select column_name from information_schema.statistics"
            + " where table_schema = database() and table_name = ? and index_name = ? order by seq_in_index",
            String.class, "pub_order", "uk_pub_order_no"));
    }

    @Test
    void republishAddsAChildWithItsColumnUniqueIndex() throws Exception {
        // Publish version one first so that the call below is a republish that must add a table.
        publish();
        String note = "{\"name\":\"pub_order_note\",\"comment\":\"Note\",\"pk\":\"note_id\",\"children\":[],"
            + "\"index\":[{\"id\":\"note_code\",\"type\":\"unique\",\"member\":[\"note_code\"]}],\"fields\":["
            + "{\"fieldId\":\"note_id\",\"fieldName\":\"Note id\",\"fieldType\":\"BIGINT\",\"type\":\"SIMPLE\",\"autoIncrement\":true,\"notNull\":true,\"pk\":true},"
            + "{\"fieldId\":\"order_id\",\"fieldName\":\"Order\",\"fieldType\":\"BIGINT\",\"type\":\"QUOTE\",\"notNull\":false,"
            + "\"associatedInfo\":{\"tableName\":\"pub_order\",\"associatedFields\":[{\"fieldId\":\"order_id\"}]}},"
            + "{\"fieldId\":\"note_code\",\"fieldName\":\"Code\",\"fieldType\":\"VARCHAR\",\"size\":\"20\",\"type\":\"SIMPLE\",\"notNull\":false}]}";
        // Two text splices on version one: a COLLECTION field for pub_order_note after the line
        // collection, and the note schema placed before LINE_SCHEMA in children.
        String withNote = model("\"pub_order\"", "pub_order")
            .replace("\"type\":\"COLLECTION\",\"associatedInfo\":{\"tableName\":\"pub_order_line\"}}",
                "\"type\":\"COLLECTION\",\"associatedInfo\":{\"tableName\":\"pub_order_line\"}},{\"fieldId\":\"pub_order_note\","
                + "\"fieldName\":\"Notes\",\"fieldType\":\"VARCHAR\",\"type\":\"COLLECTION\",\"associatedInfo\":{\"tableName\":\"pub_order_note\"}}")
            .replace("\"children\":[" + LINE_SCHEMA, "\"children\":[" + note + "," + LINE_SCHEMA);

        Map<String, Object> altered = eai("modeldriven.schema.update", "{\"model\":" + withNote + "}");

        assertEquals("0", code(altered), description(altered));
        // A single non_unique value of 0 means exactly one index covers note_code on the new child
        // table, and it is unique.
        assertEquals(List.of(0), jdbcTemplate.queryForList("select non_unique from information_schema.statistics"
            + " where table_schema = database() and table_name = ? and column_name = ?", Integer.class, "pub_order_note", "note_code"));
    }

    @Test
    void publishFailsWithBlankCodeOrWithAnotherMasterTable() throws Exception {
        // A blank code must fail with -1 and the NotBlack message, and leave no service mapping
        // for its master table.
        Map<String, Object> noCode = eai("modeldriven.schema.update", "{\"model\":" + model("\"\"", "pub_nocode") + "}");
        assertEquals("-1", code(noCode));
        assertEquals(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.code.NotBlack"), description(noCode));
        assertEquals(0, jdbcTemplate.queryForObject("select count(*) from dw_service_mapping where table_name = ?",
            Integer.class, "pub_nocode"));

        publish();
        // Same code with a different master name (pub_order2) is rejected, because a published
        // model's master table cannot be renamed.
        Map<String, Object> renamed = eai("modeldriven.schema.update", "{\"model\":" + model("\"pub_order\"", "pub_order2") + "}");
        assertEquals("-1", code(renamed));
        assertEquals(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.CannotChangeMasterModelName"), description(renamed));
    }

    @Test
    void unpublishDropsMetadataAndRenamesTables() throws Exception {
        publish();

        Map<String, Object> deleted = eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"pub_order\"}}");

        assertEquals("0", code(deleted), description(deleted));
        // The success text is returned in parameter.message, not in the description.
        assertEquals(ResourceBundleUtils.getString("lcdp.modeldriven.publish.delete.success"), parameter(deleted).get("message"));
        List<String> tables = pubTables();
        // Unpublish keeps the data by renaming each table to md_<digits>_<name>; the original
        // pub_order must be gone.
        assertTrue(tables.stream().anyMatch(t -> t.matches("md_\\d+_pub_order"))
            && tables.stream().anyMatch(t -> t.matches("md_\\d+_pub_order_line")) && !tables.contains("pub_order"), tables::toString);
        // One summed query over model, model_info, service mapping and field metadata; any
        // leftover row makes the sum non-zero.
        assertEquals(0, jdbcTemplate.queryForObject("select (select count(*) from dw_lcdp_model where code = ?)"
            + " + (select count(*) from dw_lcdp_model_info where code = ?) + (select count(*) from dw_service_mapping where table_name = ?)"
            + " + (select count(*) from dw_rdbms_fields where table_name like ?)",
            Integer.class, "pub_order", "pub_order", "pub_order", "pub\\_order%"));
        // The generated demo.pub.order services must also be gone from the live repository.
        assertTrue(repository.getHeaders("commons").stream().noneMatch(header -> header instanceof DWEAIHeader
            && ((DWEAIHeader) header).getEAIServiceId().startsWith("demo.pub.order")));

        // An unknown code is not an error: "0" with the datanone message.
        Map<String, Object> unknown = eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"pub_unknown\"}}");
        assertEquals("0", code(unknown));
        assertEquals(ResourceBundleUtils.getString("lcdp.modeldriven.publish.delete.datanone"), parameter(unknown).get("message"));
    }

    @Test
    void previewsTheSqlOfPublishedCodesAndOfAGivenModel() throws Exception {
        publish();

        // One known and one unknown code. The answer is keyed by code: both CREATE TABLE
        // statements for pub_order, and an empty map for the unknown code.
        Map<String, Object> byCodes = parameter(eai("modeldriven.table.sql.get", "{\"codes\":[\"pub_order\",\"pub_unknown\"]}"));
        String sqls = String.valueOf(byCodes.get("pub_order"));
        assertTrue(sqls.contains("CREATE TABLE IF NOT EXISTS `pub_order`") && sqls.contains("CREATE TABLE IF NOT EXISTS `pub_order_line`"), sqls);
        assertEquals(Map.of(), byCodes.get("pub_unknown"));

        // Given a model instead of codes, the preview returns bindedSql with the service id
        // demo.pub.draft bound as a literal, and creates no table.
        Map<String, Object> byModel = parameter(eai("modeldriven.table.sql.get",
            "{\"model\":" + model("\"pub_draft\"", "pub_draft") + "}"));
        String bound = String.valueOf(byModel.get("bindedSql"));
        assertTrue(bound.contains("CREATE TABLE IF NOT EXISTS `pub_draft`") && bound.contains("'demo.pub.draft'"), bound);
        assertTrue(pubTables().stream().noneMatch(t -> t.equals("pub_draft")));
    }

    @Test
    void listsTableMetadataWithAndWithoutFields() throws Exception {
        publish();

        // Without extendConfig only the table comment is listed, in a one-element list under the
        // table name.
        Map<String, Object> tables = parameter(eai("dap.commons.eai.metadata.get", "{\"data\":[\"pub_order\"]}"));
        assertEquals(Map.of("pub_order", List.of(Map.of("tableComment", "Order"))), tables);

        // needFieldsFlag adds tableField; the names are sorted so the answer's field order does
        // not matter.
        Map<String, Object> withFields = parameter(eai("dap.commons.eai.metadata.get",
            "{\"data\":[\"pub_order_line\"],\"extendConfig\":{\"needFieldsFlag\":true}}"));
        Map<?, ?> line = (Map<?, ?>) ((List<?>) withFields.get("pub_order_line")).get(0);
        assertEquals("Order line", line.get("tableComment"));
        assertEquals(List.of("line_id", "order_id", "qty"), ((List<?>) line.get("tableField")).stream()
            .map(field -> ((Map<?, ?>) field).get("fieldName")).sorted().toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void startRestoresThePublishedModelsServices() throws Exception {
        publish();
        // Removing the model's generated headers makes the list service unknown, so it answers -1,
        // as after a fresh start.
        repository.getHeaders("commons").removeIf(header -> header instanceof DWEAIHeader
            && ((DWEAIHeader) header).getEAIServiceId().startsWith("demo.pub.order."));
        assertEquals("-1", code(eai("demo.pub.order.list.get", "{}")));

        // What the start runs, on a plain instance (the context's proxy would answer its cached bean).
        new ModelDrivenEAIRestfulUrlRegisterAutoConfiguration().eaiMappingProvider(
            (ModelDrivenEAIMappingService) context.getBean("dw-modeldriven-commons-eai-mapping-service"),
            context.getBean("DWEAIServiceParser", DWEAIServiceDefinitionParser.class),
            context.getBean("dw-service-commons-provider", DWServiceCommonsProvider.class),
            repository, context.getBean("modeldriven-tech-eaiheader", TechEaiData.class), context.getBean(ModelDrivenStandardEaiHeaderUtil.class));

        // eaiMappingProvider re-registered the published model's services from the stored models,
        // so the same call succeeds again.
        Map<String, Object> listed = eai("demo.pub.order.list.get", "{}");
        assertEquals("0", code(listed), description(listed));
    }
}
