/*
 * Static helpers for model-driven service code. They load a model row from the dw_lcdp_model table
 * by code and turn its model_schema JSON into a ModelSchemaDTO, and they build field mappings from
 * a model's field list, converting type names to FieldTypeEnum. They also coerce loose values to
 * Boolean and read the API name and application code from request headers. getModelSchemaDTO runs
 * getModel and then parseModelSchema, and both steps report a missing model or schema as a
 * DWEaiException built from a message code. The class holds no state and has only a private
 * constructor.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

public class ModelDrivenExtendBaseUtils {

    private ModelDrivenExtendBaseUtils() {
    }

    /**
     * Overload for callers whose parameter field name and table column name are the same.
     */
    public static ModelDrivenExtendFieldMapping getFieldMapping(String fieldId, String dbTableName,
                                                                List<ModelFieldDTO> modelFieldDTOList,boolean isServiceSpec) {
        return getFieldMapping(fieldId, fieldId, dbTableName, modelFieldDTOList,isServiceSpec);
    }

    /**
     * Finds the model field whose id equals dbFieldId and uses only the first match; with no match
     * the mapping carries just the parameter name, a null column and the table name, so it has no
     * type, size or default.
     */
    private static ModelDrivenExtendFieldMapping getFieldMapping(String dbFieldId, String paraFieldId, String dbTableName,
                                                                 List<ModelFieldDTO> modelFieldDTOList,
                                                                 boolean isServiceSpec) {
        // A field with a null id throws NullPointerException here, since equals is called on it.
        List<ModelFieldDTO> filterList = modelFieldDTOList.stream()
                .filter(m -> m.getFieldId().equals(dbFieldId))
                .collect(Collectors.toList());
        ModelDrivenExtendFieldMapping mapping;
        if (CollectionUtils.isEmpty(filterList)) {
           mapping=new ModelDrivenExtendFieldMapping(paraFieldId, (String) null);
           mapping.setDbTableName(dbTableName);
        } else {
            // A null or empty size builds the mapping without a length; type and default value are
            // still copied from the field.
            if((ObjectUtils.isEmpty(filterList.get(0).getSize()))){
                mapping = new ModelDrivenExtendFieldMapping(paraFieldId, dbFieldId,
                        getFieldType(filterList.get(0).getFieldType()), filterList.get(0).getDefaultValue(),
                        dbTableName);
            }else{
                mapping = new ModelDrivenExtendFieldMapping(paraFieldId, dbFieldId,
                        getFieldType(filterList.get(0).getFieldType()),
                        Double.valueOf(filterList.get(0).getSize()).intValue(), filterList.get(0).getDefaultValue(),
                        dbTableName);
            }

        }

        return mapping;
    }

    /**
     * Reads one model row by code, selecting only the code and model_schema columns that
     * parseModelSchema reads, with the tenant and management-field flags switched off on the
     * option; getModelSchemaDTO treats a null result as an unknown model.
     */
    private static DWDataRow getModel(DWDao dao, String modelCode) {
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model");
        queryInfo.addEqualInfo("code", modelCode);
        queryInfo.addSelectField(new String[]{
                "dw_lcdp_model.code",
                "dw_lcdp_model.model_schema"});

        DWDataRow dataRow = dao.selectOne(queryInfo, option);

        return dataRow;
    }

    /**
     * 查詢主檔對應的動態建檔model 將model轉換為ModelSchemaDTO.
     */
    public static ModelSchemaDTO getModelSchemaDTO(DWDao dao, String modelCode) throws Exception {
        //查詢主檔動態建檔model

        DWDataRow publishedDataRow = getModel(dao, modelCode);
        // An unknown code fails with message 0016657, filled in with the requested model code.
        if (publishedDataRow == null) {
            throw new DWEaiException(
                    ModelDrivenExtendMessageUtils.buildBmpFullMessageCode("0016657"),
                    ModelDrivenExtendMessageUtils.getMessage("0016657",modelCode));
        }
        ModelSchemaDTO masterModelSchema = parseModelSchema(publishedDataRow);
        return masterModelSchema;
    }


    /**
     * 將動態建檔model(Json格式) 轉換為ModelSchemaDTO
     */
    public static ModelSchemaDTO parseModelSchema(DWDataRow dataRow) throws Exception {
        String code = (String) dataRow.get("code");
        String modelSchemaJsonStr = (String) dataRow.get("model_schema");

        // A null or empty schema fails with message 0016658, filled in with the row's code, before
        // any JSON parsing is tried.
        if (StringUtils.isEmpty(modelSchemaJsonStr)) {
            throw new DWEaiException(
                    ModelDrivenExtendMessageUtils.buildBmpFullMessageCode("0016658"),
                    ModelDrivenExtendMessageUtils.getMessage("0016658",code));
        }

        Gson gson = DWGsonProvider.getGson();
        // Malformed JSON makes Gson throw a JsonParseException subtype, which propagates to the
        // caller.
        ModelSchemaDTO modelSchema = gson.fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
        //動態建檔Model 中的children欄位對應的是子檔 在生成主檔接口不用 先設置空
        modelSchema.setChildren(new ArrayList<>());
        return modelSchema;
    }

    /**
     * get fieldType for modelField
     */
    public static ModelDrivenExtendFieldMapping.FieldTypeEnum getFieldType(String fieldType) {
        ModelDrivenExtendFieldMapping.FieldTypeEnum typeEnum = null;
        // Matching is exact and case-sensitive: "varchar" or an unknown name yields null, a null
        // fieldType throws NullPointerException from the string switch, and INT maps to BIGINT.
        switch (fieldType) {
            case "CHAR":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.CHAR;
                break;
            case "VARCHAR":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.VARCHAR;
                break;
            case "BIT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.BIT;
                break;
            case "TINYINT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.TINYINT;
                break;
            case "SMALLINT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.SMALLINT;
                break;
            case "INT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.BIGINT;
                break;
            case "FLOAT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.FLOAT;
                break;
            case "DOUBLE":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.DOUBLE;
                break;
            case "DECIMAL":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.DECIMAL;
                break;
            case "DATE":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.DATE;
                break;
            case "TIME":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.TIME;
                break;
            case "DATETIME":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.DATETIME;
                break;
            case "TIMESTAMP":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.TIMESTAMP;
                break;
            case "JSON":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.JSON;
                break;
            case "TEXT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.TEXT;
                break;
            case "LONGTEXT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.LONGTEXT;
                break;
            case "MEDIUMTEXT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.MEDIUMTEXT;
                break;
            case "TINYTEXT":
                typeEnum = ModelDrivenExtendFieldMapping.FieldTypeEnum.TINYTEXT;
                break;
            default:
                break;
        }
        return typeEnum;
    }

    /**
     * convert object to boolean type
     */
    public static Boolean ConvertToBoolean(Object value) {

        // Only null and the exact String "null" give null; anything else is trimmed, lowercased
        // and passed to Boolean.valueOf, which is true only for "true".
        if (value == null || ((value instanceof String) && "null".equals(value.toString()))) {
            return null;
        } else {
            String str = value.toString().trim().toLowerCase();
            // "1" and "0" are rewritten first, so Integer 1 gives true while 2, "yes" or " null "
            // give false.
            if ("1".equals(str)) {
                str = "true";
            } else if ("0".equals(str)) {
                str = "false";
            }
            boolean result = Boolean.valueOf(str);
            return result;
        }
    }



    /**
     * The digi-service header must be a String holding a JSON object; getString throws
     * JSONException when its name key is missing, and a non-String header fails the cast.
     */
    public static String getApiName(Map<String, Object> headers) {
        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String apiName = digiServiceJo.getString("name");
        return apiName;
    }

    /**
     * Resolves the code in priority order: an appCode inside digi-datakey wins even over
     * digi-appcode, then a non-empty digi-appcode, then the prod entry of digi-host, then the
     * appId configuration property.
     */
    public static String getAppCode(Map<String, Object> headers) {
        String appCode = MapUtils.getString(headers, "digi-appcode", "");
        if (headers.containsKey("digi-datakey")) {
            Map<String, Object> digiDataKey = getMap(headers.get("digi-datakey"));
            if (digiDataKey.containsKey("appCode")) {
                return MapUtils.getString(digiDataKey, "appCode");
            }
        }

        // For example, headers with only digi-host {"prod":"abc"} yield abc; if prod is missing or
        // blank, the configured appId is used.
        if (StringUtils.isEmpty(appCode) && headers.containsKey("digi-host")) {
            Map<String, Object> digiHost = getMap(headers.get("digi-host"));
            if (!ObjectUtils.isEmpty(digiHost)) {
                if (digiHost.keySet().contains("prod")) {
                    appCode = MapUtils.getString(digiHost, "prod", "");
                }
            }
        }

        if (StringUtils.isEmpty(appCode)) {
            appCode = DWApplicationConfigUtils.getProperty("appId");
        }

        return appCode;
    }

    /**
     * Accepts a header value as a JSON string or an existing Map: null or unparsable JSON gives an
     * empty mutable map, and any other object type is cast to Map, throwing ClassCastException if
     * it is not one.
     */
    private static Map getMap(Object object) {
        Gson gson = new Gson();

        if (object != null) {
            if (object instanceof String) {
                String digiMap = object.toString();
                try {
                    return gson.fromJson(digiMap, Map.class);
                } catch (JsonParseException e) {
                    return new HashMap<>();
                }
            } else {
                return (Map) object;
            }
        } else {
            return new HashMap<>();
        }
    }


}
