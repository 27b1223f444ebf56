/*
 * Publishes a small model reg_clock before each test and unpublishes it after, then calls its
 * generated services. Empty updates are posted to /eai with different header mixes to see which
 * language the "nothing to update" message comes back in. A list call, after the columns are
 * retyped to TIME and DATE, shows how those values are written. Each language assertion pairs the
 * header expected to win with a lower-ranked one asking for the other Chinese variant.
 */
package com.drarenor.lcdp.modeldriven.registration;

import com.drarenor.lcdp.modeldriven.EaiTestSupport;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * On the shared context: the module's locale resolver picks the language of its messages from digi-host.lang, then
 * locale, digi-locale, digi-accept-language and the request's locale; java.sql.Time and java.sql.Date values in answers
 * come out in the serializer's patterns (defaults HH:mm:ss, yyyy-MM-dd).
 */
class LocaleAndTimeSerializerTest extends EaiTestSupport {

    @BeforeEach
    void publishClock() throws Exception {
        // t and d are published as DATETIME; writesSqlTimesAndDatesInTheSerializerPatterns retypes
        // them afterwards.
        Map<String, Object> published = eai("modeldriven.schema.update", "{\"model\":{\"code\":\"reg_clock\",\"schema\":{\"name\":\"reg_clock\","
            + "\"comment\":\"reg\",\"pk\":\"id\",\"fields\":[{\"fieldId\":\"id\",\"fieldName\":\"id\",\"pk\":true,\"fieldType\":\"BIGINT\","
            + "\"type\":\"SIMPLE\",\"autoIncrement\":true,\"notNull\":true},{\"fieldId\":\"t\",\"fieldName\":\"t\",\"fieldType\":\"DATETIME\","
            + "\"type\":\"SIMPLE\"},{\"fieldId\":\"d\",\"fieldName\":\"d\",\"fieldType\":\"DATETIME\",\"type\":\"SIMPLE\"}],"
            + "\"index\":[],\"children\":[]}}}");
        assertEquals("0", code(published), description(published));
    }

    @AfterEach
    void unpublishClock() throws Exception {
        // Unpublishing removes the model and its services; the loop below drops leftover tables
        // matching its pattern.
        eai("modeldriven.schema.delete", "{\"model\":{\"code\":\"reg_clock\"}}");
        for (String table : jdbcTemplate.queryForList("show tables like ?", String.class, "md\\_%\\_p9\\_clock")) {
            jdbcTemplate.execute("drop table `" + table + "`");
        }
    }

    @Test
    void answersInTheLanguageTheHeadersChooseInTheirOrder() throws Exception {
        // digi-host lang zh_TW outranks locale zh_CN.
        assertEquals("沒有傳入要更新的資料", emptyUpdate(update().header("digi-host", "{\"lang\":\"zh_TW\"}").header("locale", "zh_CN")));
        // locale outranks digi-accept-language.
        assertEquals("没有传入要更新的数据", emptyUpdate(update().header("locale", "zh_CN").header("digi-accept-language", "zh-TW")));
        // digi-locale outranks digi-accept-language.
        assertEquals("没有传入要更新的数据", emptyUpdate(update().header("digi-locale", "zh_CN").header("digi-accept-language", "zh-TW")));
        // The first tag of digi-accept-language, zh-TW, outranks Accept-Language.
        assertEquals("沒有傳入要更新的資料", emptyUpdate(update().header("digi-accept-language", "zh-TW,en;q=0.5").header("Accept-Language", "zh-CN")));
        // With digi-host naming fr, the answer comes back Simplified, as Accept-Language asks.
        assertEquals("没有传入要更新的数据", emptyUpdate(update().header("digi-host", "{\"lang\":\"fr\"}").header("Accept-Language", "zh-CN")));
        // zh_TW written with an underscore in digi-accept-language does not give Traditional.
        assertEquals("没有传入要更新的数据", emptyUpdate(update().header("digi-accept-language", "zh_TW").header("Accept-Language", "zh-CN")));
        // A digi-host value that is not JSON is passed over.
        assertEquals("没有传入要更新的数据", emptyUpdate(update().header("digi-host", "demo").header("Accept-Language", "zh-CN")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void writesSqlTimesAndDatesInTheSerializerPatterns() throws Exception {
        // The columns are retyped after publish so that the list service reads java.sql Time and
        // Date values.
        jdbcTemplate.execute("alter table reg_clock modify t time, modify d date");
        jdbcTemplate.update("insert into reg_clock(t, d) values (?, ?)", "13:05:09", "2024-02-03");

        // parameter holds the rows under the table name.
        Map<String, Object> row = ((List<Map<String, Object>>) parameter(eai("demo.reg.clock.list.get", "{}")).get("reg_clock")).get(0);

        assertEquals("13:05:09", row.get("t"));
        assertEquals("2024-02-03", row.get("d"));
    }

    /**
     * An update of reg_clock with an empty row list, carrying the app and service headers every
     * call here needs; callers add the locale headers.
     */
    private MockHttpServletRequestBuilder update() {
        return post("/eai").contentType("application/json").header("digi-middleware-appid", "demo")
            .header("digi-service", "{\"prod\":\"demo\",\"name\":\"demo.reg.clock.update\"}")
            .content("{\"std_data\":{\"parameter\":{\"reg_clock\":[]}}}");
    }

    @SuppressWarnings("unchecked")
    private String emptyUpdate(MockHttpServletRequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 so the Chinese text compares correctly; the message is
        // std_data's description.
        String answer = mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return description((Map<String, Object>) GSON.fromJson(answer, Map.class).get("std_data"));
    }
}
