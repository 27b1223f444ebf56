/*
 * Reads the bind api list of a model schema, in which each BindApi carries an api name, an api
 * type and a request parameter configuration. Callers use hasBindApiConfig to choose between the
 * bind list and the built-in type detection. They use getBindApiFields to fetch the flattened
 * request fields for one api name.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.model.ModelApiField;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;

public class BindedApiUtil {
    private BindedApiUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns null, not an empty map, when the schema has no bind list or no entry's name equals
     * apiName; with duplicate names the first matching entry wins.
     */
    public static Map<String, List<ModelApiField>> getBindApiFields(ModelSchemaDTO modelSchema, String apiName) {
        List<BindApi> bindApiListConfigs = modelSchema.getBindApiListConfig();
        Map<String, List<ModelApiField>> tileApiConfig = null;
        if (CollectionUtils.isNotEmpty(bindApiListConfigs)) {
            //指定的資料不為空
            Optional<BindApi> apiConfigOpt = bindApiListConfigs.stream().filter(apiConfig -> apiConfig.getApiName() != null && apiConfig.getApiName().equals(apiName)).findFirst();
            if (apiConfigOpt.isPresent()) {
                tileApiConfig = ParamValidateUtil.tileApiField(apiConfigOpt.get().getApiConfig().getRequest_parameters());
            }
        }
        return tileApiConfig;
    }

    /**
     * 是否為有效的模型驅動指定的bind api 資訊
     * 
     * @param bindApiListConfig List<BindApi>
     * @return 是否有指定的 api 名稱；若為 false 需要走原本的（ex.BMData, 模型驅動）
     */
    public static boolean hasBindApiConfig(List<BindApi> bindApiListConfig) {

        // 預設為 false
        boolean isBindApiList = false; 

        // True only when at least one entry has a non-null name, so a list holding only unnamed
        // entries counts as no bind config.
        if (Objects.nonNull(bindApiListConfig)) {
            // 取得指定的 api 名稱區列
            List<String> bindApis = getBindApiNames(bindApiListConfig); 
            if (CollectionUtils.isNotEmpty(bindApis)) {
                isBindApiList = true;
            }
        }
        return isBindApiList;
    }


    /**
     * 取得指定的 api 名稱區列
     * 
     * @param bindApiListConfig List<BindApi>
     * @return 指定的 bindApi name list
     */
    public static List<String> getBindApiNames(List<BindApi> bindApiListConfig) {

        // A fresh list is returned even for null input, so callers never get null; names keep list
        // order and duplicates are kept.
        List<String> bindApiNames = new ArrayList<>();
        
        if (Objects.nonNull(bindApiListConfig)) {

            bindApiListConfig.stream()
                    .filter(bindApi -> bindApi.getApiName() != null)
                    .forEach(bindApi -> bindApiNames.add(bindApi.getApiName()));
        }

        return bindApiNames;
    }    
}
