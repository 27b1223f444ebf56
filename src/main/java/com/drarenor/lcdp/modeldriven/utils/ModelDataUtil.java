/*
 * Static helpers for model-driven data handling. They validate a schema, fill audit fields on
 * insert and update maps, build child-table mapping entries, and pull the schema JSON out of a
 * full model JSON. They also load a published model and cache it in ModelDrivenContext. Several
 * helpers read state obtained from DWServiceContext.getContext() or
 * ModelDrivenContext.getContext(), so they need those contexts populated for the current call.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.generator.DWSQLTimestampValueGenerator;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.extend.model.ModelDrivenExtendBaseUtils;
import com.drarenor.lcdp.modeldriven.extend.model.ModelDrivenExtendDtoUtils;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class ModelDataUtil {

    private ModelDataUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Fails fast with IllegalArgumentException through Spring Assert, and the message names the
     * first bad field by index, for example fields[2].fieldType.
     */
    public static void preCheckSchema(ModelSchemaDTO modelSchema) {
        Assert.notNull(modelSchema, "'modelSchema' must not be null");
        Assert.hasText(modelSchema.getName(), "'modelSchema.name' must not be empty");
        Assert.hasText(modelSchema.getComment(), "'modelSchema.tableComment' must not be empty");
        Assert.notEmpty(modelSchema.getFields(), "'modelSchema.fields' must not be empty");
        for (int i = 0; i < modelSchema.getFields().size(); i++) {
            ModelFieldDTO modelFieldDTO = modelSchema.getFields().get(i);
            Assert.hasText(modelFieldDTO.getFieldId(), String.format("'modelSchema.fields[%d].fieldId' must not be empty", i));
            Assert.hasText(modelFieldDTO.getFieldType(), String.format("'modelSchema.fields[%d].fieldType' must not be empty", i));
        }
    }

    /**
     * A new option object is built on each call, with tenant and management-field handling turned
     * off, so callers can change it freely.
     */
    public static DWDataSetOperationOption getDisabledCommonDataSetOperationOption() {
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);
        return option;
    }

    /**
     * 取代 String 最後出現的字符
     * @param string
     * @param substring
     * @param replacement
     * @return
     */
    public static String replaceLast(String string, String substring, String replacement) {
        // For example, replaceLast("a_b_c","_","-") finds index 3 and returns "a_b-c"; when the
        // substring is absent the input comes back unchanged. An empty substring matches at the
        // end, so replaceLast("ab","","X") gives "abX".
        int index = string.lastIndexOf(substring);
        if (index == -1) {
            return string;
        }
        return string.substring(0, index) + replacement + string.substring(index + substring.length());
    }


    /**
     * Mutates and returns the same map, filling only keys whose value is null or an empty string.
     * Existing values are cast to String for that check, so a present non-String value raises
     * ClassCastException.
     */
    public static Map<String, Object> dealInsertMgmtFields(final Map<String, Object> param) {
        Object userId = DWServiceContext.getContext().getProfile().get("userId");
        Object userName = DWServiceContext.getContext().getProfile().get("userName");
        Object tenantId = DataEntryTokenUtil.getIAMTenantId();

        // 寫入建立人
        if (StringUtils.isEmpty((String) param.get("create_by"))) {
            param.put("create_by", userId);
        }
        // 寫入建立時間
        if (StringUtils.isEmpty((String) param.get("create_date"))) {
            // A fresh timestamp is generated per call, so separate inserts get separate creation
            // times.
            param.put("create_date", DWSQLTimestampValueGenerator.generate());
        }
        // 寫入創建人名称
        if (StringUtils.isEmpty((String) param.get("creator_name"))) {
            param.put("creator_name", userName);
        }
        // 寫入租戶id
        if (StringUtils.isEmpty((String) param.get("tenant_id"))) {
            // The tenant comes from DataEntryTokenUtil rather than the service-context profile
            // used for the user fields.
            param.put("tenant_id", tenantId);
        }

        return param;
    }

    /**
     * Same fill-if-empty rule as the insert variant, but for modifier fields only; the tenant is
     * never touched here.
     */
    public static Map<String, Object> dealUpdateMgmtFields(final Map<String, Object> param) {
        Object userId = DWServiceContext.getContext().getProfile().get("userId");
        Object userName = DWServiceContext.getContext().getProfile().get("userName");

        // 寫入修改人
        if (StringUtils.isEmpty((String) param.get("modified_by"))) {
            param.put("modified_by", userId);
        }
        // 寫入修改時間
        if (StringUtils.isEmpty((String) param.get("modified_date"))) {
            param.put("modified_date", DWSQLTimestampValueGenerator.generate());
        }
        // 寫入修改人名称
        if (StringUtils.isEmpty((String) param.get("modifier_name"))) {
            param.put("modifier_name", userName);
        }
        return param;
    }

    /**
     * 取得模型底下子模型
     */
    public static List<MappingModelInfo> getChildrenMappingModelInfo(final List<ModelSchemaDTO> allChildrenSchemas,
                                                                     final String masterTableName,
                                                                     final String userExposePrefixEaiId,
                                                                     final String code) {
        // Every schema whose name differs from the master yields one entry pointing from the
        // master to that child, sharing the same eaiid and code. For example, schemas order,
        // order_item and order_note with master order give two entries. A null or empty input
        // gives an empty list.
        List<MappingModelInfo> mappingModelInfos = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(allChildrenSchemas)) {
            for (ModelSchemaDTO childModelSchema : allChildrenSchemas) {
                String childTableName = childModelSchema.getName();
                //主表不算子表
                if (!StringUtils.equals(childTableName, masterTableName)) {
                    MappingModelInfo childMappingModelInfo = new MappingModelInfo();
                    childMappingModelInfo.setTablename(masterTableName);
                    childMappingModelInfo.setChildtbl(childTableName);
                    childMappingModelInfo.setEaiid(userExposePrefixEaiId);
                    childMappingModelInfo.setCode(code);
                    mappingModelInfos.add(childMappingModelInfo);
                }

            }
        }
        return mappingModelInfos;
    }

    /**
     * context中存放原生模型轉換為json後，取出model代表的模型schema
     * @return 模型schema字串
     */
    public static String getDraftModelSchemaFromContextDraftJson() {
        // Assert throws IllegalArgumentException when "modelStr" is missing or blank in the
        // context extra map.
        String modelStr = (String) ModelDrivenContext.getContext().getExtraMap().get("modelStr");

        // 一開始就需要檢查 model schema 設計的資料內容格式
        Assert.hasText(modelStr, "modelStr of ModelDriven Context is null or empty");

        return getModelSchemaFromJsonModel(modelStr);
    }

    public static String getModelSchemaFromJsonModel(String modelStr) {
        // Parses the whole model, takes only its "schema" value and serializes it again; with no
        // "schema" key, Gson writes the string "null".
        Map<String, Object> orgModelMap = DWGsonProvider.getGson().fromJson(modelStr, Map.class);

        //  從 modelStr 中抽取 schema(orgModelMap.get("schema"))
        Object orgModelSchemaMap = orgModelMap.get("schema");

        return DWGsonProvider.getGson().toJson(orgModelSchemaMap);
    }

    /**
     * 取得模型 schema 的 json 字串
     * @param modelSchema : model schema
     * @return 模型 schema 的 json 字串
     */
    public static String getModelSchemaStr(final ModelSchemaDTO modelSchema) {
        return DWGsonProvider.getGson().toJson(modelSchema);
    }

    /**
     * 檢查 List/Map 是否為空物件
     * @param tableData
     * @return
     */
    public static boolean isDataEmpty(Object tableData) {
        // A null input yields false, not true. A List is empty when it has no elements, and any
        // other value is cast to Map and checked the same way.
        boolean isEmptyData = false;
        if (Objects.nonNull(tableData)) {
            if (tableData instanceof List) {
                if (CollectionUtils.isEmpty((List) tableData)) {
                    isEmptyData = true;
                }
            } else {
                if (MapUtils.isEmpty((Map) tableData)) {
                    isEmptyData = true;
                }
            }
        }

        return isEmptyData;
    }

    /**
     * 取得模型輻射發佈版 prod，若無，則以傳入的 prod
     * @param model
     * @param prod
     * @return
     */
    public static String getProd(ModelDTO model, String prod) {
        // The model's own app prod wins when it is non-blank; otherwise the caller's prod is used.
        // For example, an app prod of "P1" with argument "P2" gives "P1". The model itself must
        // not be null.
        ModelAppInfoDTO modelAppInfo = model.getAppInfo();
        String modelProd = "";
        if (modelAppInfo != null
                && StringUtils.isNotBlank(modelAppInfo.getProd())) {
            modelProd = modelAppInfo.getProd();
        } else {
            modelProd = prod;
        }
        return modelProd;
    }

    /**
     * Overwrites the model's tenant and app IDs with those of the current token, whatever the
     * model carried before.
     */
    public static void preProcessWhenModelDesign(ModelDTO model) {
        // 存入當前租戶 ...
        String tenantId = ApTokenUtil.getCurrentTenantId();
        model.setTargetTenantId(tenantId);

        // 存入當前租戶 AppId ...
        String actualAppId = ApTokenUtil.getCurrentAppId();
        model.setAppId(actualAppId);
    }

    /**
     * 取得已發佈模型
     * @param targetTableName
     * @param publishedDataRow
     * @return
     * @throws Exception
     */
    public static ModelDTO getPublishedModel(final String targetTableName, final DWDataRow publishedDataRow) throws Exception {
        // A null row fails with a localized "model not exist" message formatted with the table
        // name.
        Assert.notNull(publishedDataRow,
                String.format(ResourceBundleUtils.getString("lcdp.modeldriven.model.notExist"), targetTableName));
        return ModelSchemaUtil.getModel(publishedDataRow);
    }

    /**
     * 取得已發佈模型並快取於context
     * @param targetTableName
     * @param publishedDataRow
     * @return
     * @throws Exception
     */
    public static ModelDTO getPublishedModeAndCached(String serviceName, final String targetTableName,
            final DWDataRow publishedDataRow, Map<String, Object> headers) throws Exception {
        // Order matters: the model is loaded, the service name is recorded in the context extra
        // map, and the tenant extension is optionally merged. The merge receives the published
        // schema object itself, and that same model is then cached in the context and returned.
        ModelDTO publishedModel = getPublishedModel(targetTableName, publishedDataRow);
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> modelDrivenContextExtraMap = modelDrivenContext.getExtraMap();
        modelDrivenContextExtraMap.put("currentServiceName", serviceName);

        if(ModelDrivenProperties.getProperties().isTenantExtendEnabled()) {
            String appCode = ModelDrivenExtendBaseUtils.getAppCode(headers);
            ModelSchemaDTO publishedModelSchema = publishedModel.getSchema();
            ModelDrivenExtendDtoUtils.mergeExtendModelSchema(modelDrivenContext.getTargetDao(),publishedModelSchema.getName(), publishedModelSchema, appCode);
        }

        // 將已發佈模型設定至 ModelDrivenContext
        modelDrivenContext.setPublishedModel(publishedModel);
        return publishedModel;
    }
}
