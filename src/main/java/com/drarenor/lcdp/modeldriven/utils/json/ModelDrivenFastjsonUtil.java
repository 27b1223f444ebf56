/*
 * Wraps fastjson2's static JSON calls in a holder that cannot be instantiated. toJson serializes
 * any object, and the two fromJson overloads parse a string into either a class or a generic type.
 */
package com.drarenor.lcdp.modeldriven.utils.json;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.TypeReference;


public class ModelDrivenFastjsonUtil {

    /**
     * The constructor throws, so even a reflective call cannot create an instance; every member is
     * static.
     */
    private ModelDrivenFastjsonUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * The TypeReference keeps generic arguments such as List<QueryConditionDTO>, which a plain
     * Class would lose to erasure.
     */
    public static <T> T fromJson(String jsonStr, TypeReference<T> typeReference) {
        return JSON.parseObject(jsonStr, typeReference.getType());
    }

    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        return JSON.parseObject(jsonStr, clazz);
    }
}
