/*
 * Filters management fields out of a request's row map, in place, using per-field show/required
 * settings from the API configuration. The list overload walks the map's entries; for each key in
 * ModelDBConstants.APICONFIG_MGMT_FIELD, it looks up the first field config whose data_name
 * matches. Hidden and optional fields are dropped, and fields with no config are dropped too. A
 * shown, required field with an empty value raises IllegalArgumentException. The schema overload
 * finds the field list bound to apiName for this schema, then delegates to the list overload.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.model.ModelApiField;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;

import io.jsonwebtoken.lang.Assert;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamFilterUtil {

    private static final Logger log = LoggerFactory.getLogger(ParamFilterUtil.class);
    private final static String CLASS_LOG_TAG = "[" + ParamFilterUtil.class.getSimpleName() + "]";


    private ParamFilterUtil() {
        // 工具類別 (禁止實例化)
        throw new IllegalStateException("Utility class");
    }

    public static void filterMgmtParam(Map<String, Object> rowData, List<ModelApiField> modelApiFields) {

        // An explicit Iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, Object>> iterator = rowData.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> next = iterator.next();

            String fieldNameOfRowData = next.getKey();
            // Keys outside the management set are never touched, whatever the API config says.
            if (ModelDBConstants.APICONFIG_MGMT_FIELD.contains(fieldNameOfRowData)) {
                // 管理字段相关处理
                Optional<ModelApiField> optionModelApiField = modelApiFields.stream()
                        .filter(modelApiField -> modelApiField.getData_name().equals(fieldNameOfRowData))
                        .findFirst();

                if (optionModelApiField.isPresent()) {

                    ModelApiField matchedModelApiField = optionModelApiField.get();
                    // Kept when either flag is true. For example, show=false with required=true is
                    // kept without checking its value.
                    if (!matchedModelApiField.getShow() && !matchedModelApiField.getRequired()) {
                        // 不显示且非必填: 从请求中过滤掉该字段
                        iterator.remove();
                        log.warn("{} removed mgmt field({}) from requestData, cause apiConfig(show:{},required:{})", CLASS_LOG_TAG, fieldNameOfRowData, matchedModelApiField.getShow(), matchedModelApiField.getRequired());
                    } else if (matchedModelApiField.getShow() && matchedModelApiField.getRequired() && StringUtils.isEmpty((String) next.getValue())) {
                        // 显示且必填, 但请求中的值为空
                        String mgmtErrorMessage = String.format(ResourceBundleUtils.getString("paramValidate.apiConfig.mgmt.empty"), fieldNameOfRowData);
                        log.error("{} {}", CLASS_LOG_TAG, mgmtErrorMessage);
                        throw new IllegalArgumentException(mgmtErrorMessage);
                    } else {
                        log.debug("{} retained mgmt field({}) of requestData, cause apiConfig(show:{},required:{})", CLASS_LOG_TAG, fieldNameOfRowData, matchedModelApiField.getShow(), matchedModelApiField.getRequired());
                    }


                } else {
                    // APIConfig 中沒有此欄位的配置, 從 requestData 中過濾掉
                    iterator.remove();
                    log.warn("{} removed mgmt field({}) from requestData, cause apiConfig doesn't hava field", CLASS_LOG_TAG, fieldNameOfRowData);

                }

            }
        }
    }

    public static void filterMgmtParam(Map<String, Object> rowData, ModelSchemaDTO modelSchema, String apiName) {
        // Rejects a null, empty or whitespace-only apiName with IllegalArgumentException before
        // any lookup.
        Assert.hasText(apiName, "missing apiName");


        // 從 ModelSchema 的 bindApiListConfig 取出 apiName 對應的欄位配置
        List<BindApi> bindApiListConfigs = modelSchema.getBindApiListConfig();

        if (CollectionUtils.isNotEmpty(bindApiListConfigs)) {

            Map<String, List<ModelApiField>> tileApiConfig = BindedApiUtil.getBindApiFields(modelSchema, apiName);

            if (tileApiConfig != null) {

                // Only fields listed under this schema's own name are applied.
                List<ModelApiField> modelApiFields = tileApiConfig.get(modelSchema.getName());
                // With no bound fields, rowData is left unchanged. Passing an empty list to the
                // other overload would instead remove every management field.
                if (CollectionUtils.isNotEmpty(modelApiFields)) {
                    filterMgmtParam(rowData, modelApiFields);

                }
            }

        }


    }

}
