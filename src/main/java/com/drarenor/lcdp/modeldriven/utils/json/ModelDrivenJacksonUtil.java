/*
 * Converts objects to and from JSON through one shared Jackson ObjectMapper. A static block
 * configures the mapper once, when the class loads. After that, toJson and the fromJson overloads
 * only read the mapper. Floats deserialize as BigDecimal, null properties are left out of the
 * output, and unknown properties are ignored.
 */
package com.drarenor.lcdp.modeldriven.utils.json;

import com.drarenor.lcdp.modeldriven.config.condition.ModelDrivenEnabledCondition;
import java.io.UncheckedIOException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * The bean is registered only when ModelDrivenEnabledCondition matches. The static methods can
 * still be called directly on the class, whether or not the bean exists.
 */
@Component
@Conditional(ModelDrivenEnabledCondition.class)
public class ModelDrivenJacksonUtil {
    private static final Logger logger = LoggerFactory.getLogger(ModelDrivenJacksonUtil.class);
    private static final String CLASS_LOG_TAG = "[" + ModelDrivenJacksonUtil.class.getSimpleName() + "]";

    /**
     * There is one mapper for the whole class, configured before any static method runs. Jackson
     * mappers can be shared across threads once they are configured, so changing it at runtime
     * would affect every caller.
     */
    private static ObjectMapper objMapper = new ObjectMapper();

    static {
        //设置反序列化时浮点数使用BigDecimal，避免丢失精度
        objMapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        //设置返回json的值为null的属性不返回
        objMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        //设置存在未定义属性，不影响解析：
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        logger.debug("{}[init] enable BigDecimal for floats", CLASS_LOG_TAG);
    }

    public static String toJson(Object obj) {
        try {
            return objMapper.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            logger.error("{}[fromJson] 1 deSerialize exception：{}", CLASS_LOG_TAG, e.getMessage(), e);
            // The checked exception is wrapped so that callers of toJson need no throws clause.
            // The fromJson overloads, in contrast, pass JsonProcessingException on to the caller.
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T fromJson(String jsonStr, TypeReference<T> typeReference) throws JsonProcessingException {
        return objMapper.readValue(jsonStr, typeReference);
    }

    public static <T> T fromJson(String jsonStr, Class<T> clazz) throws JsonProcessingException {
        return objMapper.readValue(jsonStr, clazz);
    }
}
