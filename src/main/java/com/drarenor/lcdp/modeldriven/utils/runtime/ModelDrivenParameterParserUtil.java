/*
 * Turns query-condition input taken from API parameters into typed QueryConditionDTO lists. The
 * map-based overload looks up the key and hands its value to the object overload. The object
 * overload serializes that value with fastjson and parses it back as a List<QueryConditionDTO>.
 */
package com.drarenor.lcdp.modeldriven.utils.runtime;

import com.alibaba.fastjson2.TypeReference;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;
import com.drarenor.lcdp.modeldriven.utils.json.ModelDrivenFastjsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModelDrivenParameterParserUtil {

    private ModelDrivenParameterParserUtil() {
        throw new IllegalStateException("Utility class");
    }
    /**
     * 将Query Conditions由Json Array字符串转换为DTO结构
     *
     * @param params:    API输入参数
     * @param targetKey: json Key
     * @return 查询条件列表，参数不存在时为空列表
     */
    public static List<QueryConditionDTO> getQueryConditions(Map<String, Object> params, String targetKey) {
        // This empty list is what the caller gets back when the key is absent.
        List<QueryConditionDTO> queryConditions = new ArrayList<>();
        // A key that is present but maps to null is treated the same as a missing key, so the
        // result is an empty list rather than a parse of null.
        if (params.containsKey(targetKey) && params.get(targetKey) != null) {
            queryConditions = getQueryConditions(params.get(targetKey));
        }
        return queryConditions;
    }

    /**
     * 将参数对象序列化为Json后再解析为Query Conditions
     *
     * @param paramQueryConditions 查询条件参数对象
     * @return 查询条件列表
     */
    public static List<QueryConditionDTO> getQueryConditions(Object paramQueryConditions) {
        // Serializing and then reparsing accepts any input shape fastjson can write. For example,
        // a list of maps whose keys match the DTO's property names becomes a list of DTOs.
        String queryConditionJson = ModelDrivenFastjsonUtil.toJson(paramQueryConditions);
        // The anonymous TypeReference subclass captures the full generic type, so the result's
        // elements are DTOs rather than plain maps.
        return ModelDrivenFastjsonUtil.fromJson(queryConditionJson, new TypeReference<List<QueryConditionDTO>>() {
        });
    }
}
