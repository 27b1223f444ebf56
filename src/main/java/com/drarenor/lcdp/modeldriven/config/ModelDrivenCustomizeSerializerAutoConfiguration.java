/*
 * Registers Gson serializers that write java.sql.Time and java.sql.Date values as formatted
 * strings, with patterns read from configuration. The registration happens while the
 * customizeTimeSerializer bean is created, and only when DWCustomizeSerializerCondition matches.
 * The two factory methods each build a lambda that closes over its pattern and log the pattern
 * they were given.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.lcdp.modeldriven.config.condition.DWCustomizeSerializerCondition;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.sql.Date;
import java.sql.Time;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 *  注册 java.sql.Time / java.sql.Date 的 Gson 序列化器，格式可由配置指定
 */

@Configuration
public class ModelDrivenCustomizeSerializerAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ModelDrivenCustomizeSerializerAutoConfiguration.class);

    /**
     * The returned empty String carries no data; the work of this bean is the two registrations
     * with DWGsonProvider.
     */
    @Bean
    @Conditional(DWCustomizeSerializerCondition.class)
    public String customizeTimeSerializer(Environment environment) {
        // With no property set, a Time of 13:05:09 serializes as the string "13:05:09".
        String customizeTimeSerializerFormat = environment.getProperty("lcdp.modeldriven.serializer.timeFormat", "HH:mm:ss");

        DWGsonProvider.registerTypeAdapter(Time.class, getTimeSerializer(customizeTimeSerializerFormat));

        String customizeDateSerializerFormat = environment.getProperty("lcdp.modeldriven.serializer.dateFormat", "yyyy-MM-dd");
        DWGsonProvider.registerTypeAdapter(Date.class, getDateOnlySerializer(customizeDateSerializerFormat));

        return "";
    }

    JsonSerializer getTimeSerializer(String timeFormat) {
        // DateTimeFormatter.ofPattern runs inside the lambda on every call, so a bad configured
        // pattern surfaces as an IllegalArgumentException when a value is serialized, not at
        // startup.
        JsonSerializer<Time> timeSerializer = (src, typeOfSrc, context) ->
                new JsonPrimitive(src.toLocalTime().format(DateTimeFormatter.ofPattern(timeFormat)));

        log.info("ModelDrivenCustomizeSerializerAutoConfiguration: timeFormat ({})", timeFormat);
        return timeSerializer;
    }

    JsonSerializer getDateOnlySerializer(String dateFormat) {
        JsonSerializer<Date> timeSerializer  = (src, typeOfSrc, context) ->
                new JsonPrimitive(src.toLocalDate().format(DateTimeFormatter.ofPattern(dateFormat)));

        log.info("ModelDrivenCustomizeSerializerAutoConfiguration: dateFormat ({})", dateFormat);
        return timeSerializer;
    }
}
