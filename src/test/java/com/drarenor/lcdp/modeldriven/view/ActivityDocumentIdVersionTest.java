/*
 * Drives EAI services through the inherited eai helper and checks the answers and the rows left
 * behind, for activity links, generated document ids and the version lookup. Before each test a
 * one-column table view_doc is created for the id settings to point at. After each test the
 * viewapp links, the view_doc counters and that table are removed, so each test starts with no
 * issued ids.
 */
package com.drarenor.lcdp.modeldriven.view;

import com.drarenor.dto.DocumentIdInfo;
import com.drarenor.lcdp.modeldriven.EaiTestSupport;
import com.drarenor.lcdp.modeldriven.extend.dap.documentId.ModelDrivenDocumentIdGenerator;
import com.drarenor.lcdp.modeldriven.extend.dap.documentId.ModelDrivenDocumentIdSetting;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Activity links (modeldriven.activity.update), document ids (modeldriven.commons.eai.invoke with
 * DocumentIdGeneratorDecorator/getId, counted in table dw_lcdp_documentid) and version (modeldriven.env.version.get).
 */
class ActivityDocumentIdVersionTest extends EaiTestSupport {

    /**
     * Used directly by the deletion test, which passes DocumentIdInfo objects rather than a JSON
     * request.
     */
    @Autowired
    private ModelDrivenDocumentIdGenerator documentIdGenerator;

    @Value("${lcdp.modeldriven.env.current.version}")
    private String settingsVersion;

    @BeforeEach
    void createDocumentTable() {
        jdbcTemplate.execute("create table if not exists view_doc (no varchar(40))");
    }

    @AfterEach
    void clean() {
        jdbcTemplate.update("delete from dw_lcdp_model_activity where application = 'viewapp'");
        // The counter table may not exist yet on a fresh database. In the pattern, the Java "\\_"
        // becomes SQL \_, so the underscore matches only itself.
        if (!jdbcTemplate.queryForList("show tables like 'dw_lcdp_documentid'").isEmpty()) {
            jdbcTemplate.update("delete from dw_lcdp_documentid where groupkey like '%:view\\_doc:%'");
        }
        jdbcTemplate.execute("drop table if exists view_doc");
    }

    private List<Map<String, Object>> activities() {
        return jdbcTemplate.queryForList("select activity_id, code, modified_by from dw_lcdp_model_activity where application = 'viewapp' order by activity_id");
    }

    @Test
    void activityUpdateInsertsOrUpdatesOneLinkOrReplacesAnApplicationsLinks() throws Exception {
        String single = "{\"publishFlag\":\"single\",\"data\":[{\"activityId\":\"view_a1\",\"code\":\"%s\",\"application\":\"viewapp\"}]}";
        assertEquals("0", code(eai("modeldriven.activity.update", single.formatted("view_m1"))));
        assertEquals("0", code(eai("modeldriven.activity.update", single.formatted("view_m2"))));
        // One row with the later code shows that the second single call updated the link rather
        // than adding one.
        assertEquals(List.of(Map.of("activity_id", "view_a1", "code", "view_m2", "modified_by", "demo_user")), activities());

        // Batch mode for viewapp replaces all of its links, so view_a1 is gone and only the two
        // links sent remain.
        Map<String, Object> answer = eai("modeldriven.activity.update", "{\"publishFlag\":\"batch\",\"application\":\"viewapp\",\"data\":["
            + "{\"activityId\":\"view_a2\",\"code\":\"view_m1\",\"application\":\"viewapp\"},{\"activityId\":\"view_a3\",\"code\":\"view_m3\",\"application\":\"viewapp\"}]}");

        assertEquals("0", code(answer), description(answer));
        assertEquals(List.of("view_a2", "view_a3"), activities().stream().map(row -> row.get("activity_id")).toList());
    }

    @SuppressWarnings("unchecked")
    private Object documentId(String setting) throws Exception {
        // document_id is one string when one id is asked for (no number, or number 1) and a list
        // for more, hence Object.
        Map<String, Object> answer = eai("modeldriven.commons.eai.invoke",
            "{\"invokeId\":\"DocumentIdGeneratorDecorator/getId\",\"request\":{\"document_id_setting\":" + setting + "}}");
        assertEquals("0", code(answer), description(answer));
        return ((Map<String, Object>) parameter(answer).get("data")).get("document_id");
    }

    @Test
    void documentIdsCarryPrefixDateSerialAndSuffixAndCountUp() throws Exception {
        // The fixed date with pattern yyyyMMdd gives 20240309 whatever today is; serial_id_length
        // 3 pads the serial to 001.
        String setting = "{\"table_name\":\"view_doc\",\"column_name\":\"no\",\"prefix\":\"PO\",\"pattern\":\"yyyyMMdd\",\"year\":\"2024\","
            + "\"month\":\"3\",\"day\":\"9\",\"serialPrefix\":\"-\",\"suffix\":\"X\",\"serial_id_length\":3,\"number\":%d}";

        // The second call goes on at 003, so the counter carries over between calls.
        assertEquals(List.of("PO20240309-001X", "PO20240309-002X"), documentId(setting.formatted(2)));
        assertEquals("PO20240309-003X", documentId(setting.formatted(1)));
    }

    @Test
    void firstDocumentIdFollowsTheHighestIdTheTableHolds() throws Exception {
        // Among the SO rows the highest serial is 0012, so the next is 0013; XX0099 has another
        // prefix and is ignored.
        jdbcTemplate.update("insert into view_doc (no) values ('SO0007'), ('SO0012'), ('XX0099')");

        assertEquals("SO0013", documentId("{\"table_name\":\"view_doc\",\"column_name\":\"no\",\"prefix\":\"SO\",\"serial_id_length\":4}"));
    }

    @Test
    void deletingTheLastDocumentIdsWithoutACacheLetsThemBeIssuedAgain() throws Exception {
        String setting = "{\"table_name\":\"view_doc\",\"column_name\":\"no\",\"prefix\":\"SO\",\"serial_id_length\":4,\"number\":%d}";
        assertEquals(List.of("SO0001", "SO0002", "SO0003"), documentId(setting.formatted(3)));
        DocumentIdInfo deleted = new DocumentIdInfo();
        deleted.setIds(List.of("SO0002", "SO0003"));
        deleted.setSetting(new ModelDrivenDocumentIdSetting("view_doc", "no").setPrefix("SO").setSerialIdLength(4));

        // With 0002 and 0003 deleted, the highest serial left is 1, so the next id issued is
        // SO0002 again.
        assertEquals(List.of(Map.of("group", "SO{4}", "maxSerialNo", 1)), documentIdGenerator.deleteIdList(List.of(deleted)));
        assertEquals("SO0002", documentId(setting.formatted(1)));
    }

    @Test
    void versionComesFromTheSettingsWhenTheBuildCarriesNone() throws Exception {
        Map<String, Object> answer = eai("modeldriven.env.version.get", "{}");

        assertEquals("0", code(answer));
        // PROPERTIES marks the version as taken from the settings.
        assertEquals("PROPERTIES", parameter(answer).get("currentSource"));
        assertEquals(settingsVersion, parameter(answer).get("currentVersion"));
    }
}
