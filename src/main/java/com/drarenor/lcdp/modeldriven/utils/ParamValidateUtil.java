/*
 * Validates and reshapes the row maps sent for model-driven create, update and query calls,
 * checking them against a tree of model schemas and the API configuration bound to the master
 * schema. tileParameters flattens nested child-table rows into a table-name-to-rows map, and
 * tileApiField flattens the configured field tree into a table-name-to-fields map.
 * validateRequestParam joins the two maps: it drops fields that are not shown and rejects missing
 * required ones, or checks primary and unique keys when no configuration matches the API type.
 * Other helpers prune or convert values by field type, check that child rows agree on update_type,
 * and build SELECT expressions and short table aliases for joins. Failures are reported by
 * throwing IllegalArgumentException or IllegalStateException.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoin;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelApiField;
import com.drarenor.lcdp.modeldriven.model.ModelApiFieldStateTransferConfig;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.BindApi;
import com.drarenor.lcdp.modeldriven.utils.validate.ParameterFilterUtil;
import com.drarenor.utils.DWTenantUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对前端传进来的请求参数进行校验
 */
public class ParamValidateUtil {


    /**
     * All methods are static, so the constructor throws to stop anyone creating an instance,
     * including by reflection.
     */
    private ParamValidateUtil() {
        throw new IllegalStateException("Utility class");
    }

    private static final Logger log = LoggerFactory.getLogger(ParamValidateUtil.class);

    /**
     * Prefix for debug log lines, which here gives "[ParamValidateUtil]".
     */
    private static final String CLASS_LOG_TAG = "[" + ParamValidateUtil.class.getSimpleName() + "]";

    /**
     * 对入参数据进行校验，包含主键和唯一键校验
     *
     * @param paramDatas       请求参数,类型为数组，因为批量增删改时对于每一条数据要挨个校验
     * @param masterModelSchema 主schema
     */
    public static void validateRequestParamWithPkAndBk(List<Map<String, Object>> paramDatas, ModelSchemaDTO masterModelSchema, ModelApiTypeEnum apiType) {
        // Passes true, so the key check in validateRequestParam runs on master-table rows when the
        // API type has no bound configuration.
        validateRequestParam(paramDatas, masterModelSchema, apiType, true);
    }

    /**
     * 对入参数据进行校验，不包含主键和唯一键校验
     *
     * @param paramDatas       请求参数,类型为数组，因为批量增删改时对于每一条数据要挨个校验
     * @param masterModelSchema 主schema
     */
    public static void validateRequestParamWithoutPkAndBk(List<Map<String, Object>> paramDatas, ModelSchemaDTO masterModelSchema, ModelApiTypeEnum apiType) {
        // Passes false, so no key check runs even when no configuration matches the API type.
        validateRequestParam(paramDatas, masterModelSchema, apiType, false);
    }

    /**
     * 对入参数据进行校验，是否包含主键和唯一键校验，由validatePkAndBk决定
     *
     * @param paramDatas       请求参数,类型为数组，因为批量增删改时对于每一条数据要挨个校验
     * @param masterModelSchema 主schema
     */
    public static void validateRequestParam(List<Map<String, Object>> paramDatas, ModelSchemaDTO masterModelSchema, ModelApiTypeEnum apiType, boolean validatePkAndBk) {
        //所有表schema的Map对象
        Map<String, ModelSchemaDTO> modelSchemaMap = ModelSchemaUtil.getModelSchemaMap(masterModelSchema);
        /**
         * 根据不同的表名，将参数中... 表的参数都组合在一起了。 如 主表名----> [请求参数中针对主表的数组数据]
         */
        Map<String, List<Map<String, Object>>> tileParamDatas = tileParameters(masterModelSchema, paramDatas);

        //每个表字段与接口配置的映射关系. 如 主schema 名称----> 主schema中要展开的api字段
        Map<String, List<ModelApiField>> tileRequestParamOfApiConfig = null;

        // 对比 接口json配置的request参数，过滤用户不能改的field，并校验用户不能不传的field
        List<BindApi> bindApiListConfig = masterModelSchema.getBindApiListConfig();
        // Only the first BindApi whose apiType equals the enum's value is used. If none matches,
        // or the list is empty, the per-table map stays null, and the loop below falls back to the
        // key check.
        if (CollectionUtils.isNotEmpty(bindApiListConfig)) {
            //查找主表 具体接口类型的网关配置。如：查找 detailGet 类型的 ApiConfig
            Optional<BindApi> apiConfigOpt = bindApiListConfig.stream().filter(apiConfig -> apiType.getValue().equals(apiConfig.getApiType())).findFirst();
            if (apiConfigOpt.isPresent()) {
                tileRequestParamOfApiConfig = tileApiField(apiConfigOpt.get().getApiConfig().getRequest_parameters());
            }
        }

        // 遍历每个表的集合。 如：inner_table ，inner_table_item 等
        for (Iterator<Map.Entry<String, List<Map<String, Object>>>> iterator = tileParamDatas.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, List<Map<String, Object>>> next = iterator.next();
            String tableName = next.getKey(); //表名
            List<Map<String, Object>> paramData = next.getValue(); //请求参数中的该表的数据
            // Tables whose flattened row list is empty are skipped, so an empty request passes
            // without any check.
            if (CollectionUtils.isNotEmpty(paramData)) {
                ModelSchemaDTO targetModelSchema = modelSchemaMap.get(tableName); //表的schema配置值对象
                //遍历请求参数中的该表的每条数据
                for (Map<String, Object> data : paramData) {
                    // Each data map here is a copy built by tileParameters, so the filtering below
                    // changes only the copy. When the configuration has no entry for this table,
                    // get returns null and validateAndFilterByApiConfig does nothing.
                    if (tileRequestParamOfApiConfig != null) {
                        //根据tileRequestParamOfApiConfig 过滤data中不需要向前台透出的field，并且校验是否漏传了不能为空的field
                        validateAndFilterByApiConfig(data, tileRequestParamOfApiConfig.get(tableName));
                    } else {
                        // 如果没有接口配置，则不进行必填校验，但是主键和唯一键单独校验
                        if (tableName.equals(masterModelSchema.getName()) && validatePkAndBk) {
                            //校验主键与唯一键
                            validatePKAndBK(data, targetModelSchema);
                        }
                    }
                }
            }
        }
        // 上面过滤的是 tileParameters 拷贝出的行，show 为 false 的字段另从调用方的请求行中移除
        if (tileRequestParamOfApiConfig != null) {
            removeHiddenFields(masterModelSchema, paramDatas, tileRequestParamOfApiConfig);
        }
    }

    /**
     * 从请求行(含各层子表行)中移除接口配置中 show 为 false 的字段
     */
    private static void removeHiddenFields(ModelSchemaDTO modelSchema, List<Map<String, Object>> rows, Map<String, List<ModelApiField>> tileApiConfig) {
        // Looks up the hidden fields by this schema's name, then calls itself for each child
        // schema on the value stored under the child's name in each row. In that way it walks the
        // same nesting that tileParameters flattened.
        List<ModelApiField> fields = tileApiConfig.get(modelSchema.getName());
        for (Map<String, Object> row : rows) {
            if (CollectionUtils.isNotEmpty(fields)) {
                fields.stream().filter(field -> !field.getShow()).forEach(field -> {
                    // The key removed is the last dot segment of fullPath. For example,
                    // "order.items.price" removes "price" from each row at this level.
                    String[] split = field.getFullPath().split("\\.");
                    row.remove(split[split.length - 1]);
                });
            }
            if (CollectionUtils.isNotEmpty(modelSchema.getChildren())) {
                modelSchema.getChildren().forEach(child -> removeHiddenFields(child, ParameterFilterUtil.convertRowData(row.get(child.getName())), tileApiConfig));
            }
        }
    }

    /**
     * 从apiConfig 获取主表网关字段与数据模型字段的映射关系
     */
    public static Map<String, List<ModelApiField>> getApiResponseConfigByApiType(ModelSchemaDTO masterModelSchema, ModelApiTypeEnum apiType) {
        // Returns an empty map, never null, when no binding matches apiType or the matched binding
        // has no response_object, so callers can call get without a null check.
        Map<String, List<ModelApiField>> tileApiConfig = new HashMap<>();
        if (masterModelSchema.getBindApiListConfig() != null) {
            // 匹配取指定接口类型的配置
            Optional<BindApi> detailGetApiConfigOpt = masterModelSchema.getBindApiListConfig().stream()
                    .filter(apiConfig1 -> apiType.getValue().equals(apiConfig1.getApiType())).findFirst();
            if (detailGetApiConfigOpt.isPresent()) {
                BindApi apiConfig = detailGetApiConfigOpt.get();
                if (CollectionUtils.isNotEmpty(apiConfig.getApiConfig().getResponse_object())) {
                    tileApiConfig = tileApiField(apiConfig.getApiConfig().getResponse_object());
                }
            }
        }
        return tileApiConfig;
    }

    /**
     * 校验source_code和manage_status参数
     */
    public static void validateManageStatusSource(List<Map<String, Object>> sourceDatas, List<Map<String, Object>> paramDatas, ModelSchemaDTO masterModelSchema, ModelApiTypeEnum apiType) {
        // Only rows whose manage_status API field is configured with show false are changed here.
        // If no binding matches apiType, the map stays empty, the lookup below returns null and
        // nothing happens.
        Map<String, List<ModelApiField>> tileApiConfig = new HashMap<>();
        List<BindApi> bindApiListConfig = masterModelSchema.getBindApiListConfig();
        if (CollectionUtils.isNotEmpty(bindApiListConfig)) {
            Optional<BindApi> apiConfigOpt = bindApiListConfig.stream().filter(apiConfig -> apiType.getValue().equals(apiConfig.getApiType())).findFirst();
            if (apiConfigOpt.isPresent()) {
                //source_code过滤
                tileApiConfig = tileApiField(apiConfigOpt.get().getApiConfig().getRequest_parameters());
            }
            List<ModelApiField> modelApiFields = tileApiConfig.get(masterModelSchema.getName());
            if (CollectionUtils.isNotEmpty(modelApiFields)) {
                // The field is matched on data_name, not on its path, and only in the master
                // schema's own field list.
                Optional<ModelApiField> manageStatusOpt = modelApiFields.stream().filter(modelApiField -> "manage_status".equals(modelApiField.getData_name())).findFirst();
                if (manageStatusOpt.isPresent()) {
                    ModelApiField manageStatusField = manageStatusOpt.get();
                    ModelApiFieldStateTransferConfig manageStatusConfig = manageStatusField.getStateTransferConfig();
                    updateParam(manageStatusField, manageStatusConfig, sourceDatas, paramDatas);
                }
            }
        }
    }



    /**
     * Does nothing when the field is shown. Otherwise every stored row must have manage_status
     * equal to the configured sourceId, or the call throws. When every row passes, each request
     * row gets the configured targetIds as its manage_status.
     */
    public static void updateParam(ModelApiField manageStatusField, ModelApiFieldStateTransferConfig manageStatusConfig, List<Map<String, Object>> sourceDatas, List<Map<String, Object>> paramDatas) {
        if (!manageStatusField.getShow()) {
            // The comparison uses equals, so a stored value of a different Java type from sourceId
            // counts as an error even if it prints the same.
            List<Map<String, Object>> errorSourceDatas = sourceDatas.stream().filter(data -> !manageStatusConfig.getSourceId().equals(data.get("manage_status"))).collect(Collectors.toList());
            //该数据的source_code在表中对应的manage_status 的值 不在配置中的sourceId 范围内
            if (CollectionUtils.isNotEmpty(errorSourceDatas)) {
                String formatString = ResourceBundleUtils.getString("paramValidate.apiConfig.errorPrefix") + ResourceBundleUtils.getString("paramValidate.apiConfig.managestatusStateError");
                // Only the first offending row's status goes into the message, through the %s
                // placeholder of the resource-bundle format.
                Object manageStatus = errorSourceDatas.get(0).get("manage_status");

                String message = String.format(formatString, manageStatus);
                throw new IllegalArgumentException(message);
            }
            //如果apiConfig中=false，并且原始数据的状态在范围内，则request_parameters中update请求的manage_status到目标状态
            paramDatas.forEach(paramData -> paramData.put("manage_status", manageStatusConfig.getTargetIds()));
        }
    }


    /**
     * 将前端传进来的所有多行参数按照schema下子集拼成一个表的多个行
     *
     * @param modelSchema       schema对象
     * @param masterTableParams 主表行 参数
     * @return 组合好相同名称表的各条数据集合
     */
    public static Map<String, List<Map<String, Object>>> tileParameters(ModelSchemaDTO modelSchema, List<Map<String, Object>> masterTableParams) {
        // Returns table name to rows. Each master row is split: keys that name a child schema are
        // recursed into, and the rest are copied into a new map. For example,
        // [{"id":1,"item":[{"x":2}]}] with child "item" gives
        // {"master":[{"id":1}],"item":[{"x":2}]}. Rows of the same child table from different
        // parents are concatenated.
        Map<String, List<Map<String, Object>>> result = new HashMap<>();//  表名  ---->    [表名的多行数据]
        List<Map<String, Object>> newMasterTableRows = new ArrayList<>();//只存放主表属性字段的参数项

        //遍历主表的每条主数据
        masterTableParams.forEach(eachTableParam -> {
            List<ModelSchemaDTO> childrenModelSchema = modelSchema.getChildren();// 当前Schema中的子schema
            Map<String, Object> newMasterTableRow = new HashMap<>();//只存放主表属性字段的参数项

            // 遍历前端单行数据的所有参数字段  {"table_domain_idx": "6132u3",  ..... "child_table_item1": [] , "child2": [] }
            eachTableParam.forEach((currentFieldName, currentFieldValue) -> {

                //子schema的 名称集合
                List<String> childTableNames = ModelSchemaUtil.getCurrentLevelChildNames(childrenModelSchema);
                //为子表的字段（编辑子表明细）
                if (childTableNames.contains(currentFieldName)) {
                    //解析出Api中子表的数据(子表主数据可能有多条)
                    List<Map<String, Object>> childrenTableParamterRows = ParameterFilterUtil.convertRowData(currentFieldValue);

                    //schma的子表名，先找到名为子schame名的schema配置对象值，再转换其中传来的参数数据
                    Map<String, List<Map<String, Object>>> childrenTableDatas = tileParameters(
                            childrenModelSchema.stream().filter(schema -> schema.getName().equalsIgnoreCase(currentFieldName)).findFirst().get(),
                            childrenTableParamterRows
                    );
                    //当前子schema下的某一个子表的各条数据 ，如：{子表1名...,[子表1的各条数据]}
                    childrenTableDatas.forEach(
                            (childrenTableName, childrenTableRows) -> result.computeIfAbsent(childrenTableName, k -> new ArrayList<>()).addAll(childrenTableRows)
                    );

                } else {
                    // Scalar fields go into a new map, so the caller's rows keep their child-table
                    // entries and are not changed by the later filtering.
                    newMasterTableRow.put(currentFieldName, currentFieldValue);
                }
            });
            newMasterTableRows.add(newMasterTableRow);
        });

        // Master rows go after any rows already stored under the same name by a child. An empty
        // input still yields an entry with an empty list.
        if (CollectionUtils.isNotEmpty(result.get(modelSchema.getName()))) {
            result.get(modelSchema.getName()).addAll(newMasterTableRows);
        } else {
            result.put(modelSchema.getName(), newMasterTableRows);
        }
        return result;
    }

    /**
     * 更改映射结构   {"table_domain_id":   [Field对象1, Field对象2,...]}
     *
     * @param apiFields apiFiled所有配置
     * @return {"表1": [表1字段1，表1字段2 ...], "表2": 表2字段1，表1字段2...}
     */
    public static Map<String, List<ModelApiField>> tileApiField(List<ModelApiField> apiFields) {
        // Only fields that have sub-fields become keys, named by the last segment of their
        // fullPath; leaf fields appear only inside their parent's list. Deeper levels are merged
        // in first, so a later key with the same name replaces an earlier one. The result is empty
        // for null or empty input.
        Map<String, List<ModelApiField>> result = new HashMap<>();
        if (CollectionUtils.isNotEmpty(apiFields)) {
            // field字段中有子field表示是子表数据
            apiFields.forEach(modelApiField -> {
                if (CollectionUtils.isNotEmpty(modelApiField.getField())) {
                    result.putAll(tileApiField(modelApiField.getField()));
                    //取到近层的表名
                    String[] split = modelApiField.getFullPath().split("\\.");
                    int length = split.length;
                    String fieldName = split[length - 1];

                    // The value is the parent's own sub-field list, which is not copied, so it can
                    // include entries that are themselves child tables.
                    result.put(fieldName, modelApiField.getField());
                }
            });
        }
        return result;
    }

    /**
     * 校验请求参数是否存在缺少字段 同时过滤掉request中不需要填写的参数（在入参过程中直接过滤掉 show 为false的字段）
     *
     * @param rowData request对象映射对象
     * @param fields  每行数据中的属性
     */
    public static void validateAndFilterByApiConfig(Map<String, Object> rowData, List<ModelApiField> fields) {
        // With null or empty fields nothing is checked or removed. Otherwise rowData keeps only
        // the keys of shown fields, and missing required fields are reported together in one
        // exception.
        if (CollectionUtils.isNotEmpty(fields)) {
            StringBuilder errorMessageBuilder = new StringBuilder("");
            //接口配置中需要透出的字段集合
            List<String> requestParamList = fields.stream().filter(ModelApiField::getShow)
                    .map(field ->
                    {
                        String[] split = field.getFullPath().split("\\.");
                        return split[split.length - 1];
                    }
                    ).collect(Collectors.toList());
            //获取 api中必填且确定展示的字段  但是字段未传，则记录下来
            List<ModelApiField> missingFields = fields.stream()
                    .filter(field -> {
                        String[] split = field.getFullPath().split("\\.");
                        String fieldName = split[split.length - 1];
                        // Only the presence of the key is checked, so a required field sent with a
                        // null value passes.
                        return field.getShow() && field.getRequired() && !rowData.keySet().contains(fieldName);
                    })
                    .collect(Collectors.toList());

            //过滤 不能被透出的字段
            for (Iterator<Map.Entry<String, Object>> iterator = rowData.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> next = iterator.next();
                // Keys are removed before the missing-field exception is thrown, so the caller's
                // map has already been pruned when validation fails.
                if (!requestParamList.contains(next.getKey())) {
                    iterator.remove();
                }
            }

            // 抛出参数必填但未填异常
            if (CollectionUtils.isNotEmpty(missingFields)) {
                // The message is the bundle prefix plus text, then the quoted names joined by
                // commas, for example 'code','name'.
                errorMessageBuilder.append(ResourceBundleUtils.getString("paramValidate.apiConfig.errorPrefix") + ResourceBundleUtils.getString("paramValidate.apiConfig.missFields"))
                        .append(String.join(",", missingFields.stream().
                                        map(field -> {
                                            String[] split = field.getFullPath().split("\\.");
                                            String fieldName = split[split.length - 1];
                                            return "'" + fieldName + "'";
                                        }
                                ).collect(Collectors.toList()))
                        );
            }

            // The builder is filled only when fields are missing, so an empty string means the row
            // passed.
            if (!"".equals(errorMessageBuilder.toString())) {
                throw new IllegalArgumentException(errorMessageBuilder.toString());
            }
        }
    }


    /**
     * 校验主键与唯一键是否传值
     *
     * @param rowData     每行请求数据
     * @param modelSchema 模型的schema对象值
     */
    public static void validatePKAndBK(Map<String, Object> rowData, ModelSchemaDTO modelSchema) {
        //主键field
        Optional<ModelFieldDTO> pkOpt = modelSchema.getFields().stream().filter(ModelFieldDTO::isPk).findFirst();
        //唯一键索引
        Optional<ModelIndexDTO> bkIndexOpt = modelSchema.getIndex().stream().filter(index -> index.getType().toLowerCase().equals(IndexTypeEnum.UNIQUE_INDEX.getIndexChar())).findFirst();

        // The first index whose lower-cased type equals the unique-index code takes precedence.
        // When one exists, the primary key is not checked at all.
        ModelIndexDTO bkIndex = null;
        ModelFieldDTO pkField = null;

        if (bkIndexOpt.isPresent()) {
            //唯一键
            bkIndex = bkIndexOpt.get();
        }

        if (bkIndex != null) {
            String bkIndexId = bkIndex.getId(); //获取定义的唯一键
            // Each member except the tenant column must map to a non-null value. The first one
            // that does not throws with the index id, the column and the row's entries.
            bkIndex.getMember().forEach(indexField -> {
                // 唯一键设置的字段 是否有传值，如果某个字段没有传，则定义的唯一键则不对
                if (!indexField.equals(DWTenantUtils.getTenantColumnName()) && rowData.get(indexField) == null) {
                    String errorMessage = String.format(ResourceBundleUtils.getString("paramValidate.bkValidateFail"), bkIndexId, indexField, rowData.entrySet());
                    throw new IllegalStateException(errorMessage);
                }
            });
        } else {
            // With no unique index, the first field marked isPk must be non-null in the row. With
            // neither a unique index nor a primary key, the call always throws, whatever the row
            // holds.
            if (pkOpt.isPresent()) {
                pkField = pkOpt.get();
                if (rowData.get(pkField.getFieldId()) == null) {
                    String errorMessage = String.format(ResourceBundleUtils.getString("paramValidate.pkValidateFail"), pkField.getFieldId(), rowData.entrySet());
                    throw new IllegalStateException(errorMessage);
                }
            } else {
                String errorMessage = String.format(ResourceBundleUtils.getString("paramValidate.pkAndBkNotExist"), modelSchema.getName());
                throw new IllegalStateException(errorMessage);
            }
        }
    }

    /**
     * 根据模型的字段过滤参数，只保留模型field中的字段参数
     *
     * @param rowData     每行请求数据
     * @param modelSchema 模型的schema对象值
     */
    public static void filterParam(Map<String, Object> rowData, ModelSchemaDTO modelSchema) {
        // Keys with no matching model fieldId are removed through the iterator. Keys in
        // EXCLUDE_VALIDATE_FIELDS are kept as they are.
        for (Iterator<Map.Entry<String, Object>> iterator = rowData.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> next = iterator.next();
            String field = next.getKey();
            Object value = next.getValue();
            if(ModelDrivenConstants.EXCLUDE_VALIDATE_FIELDS.contains(field)) {
                continue;
            }
            Optional<ModelFieldDTO> optionalModelFieldDTO = modelSchema.getFields().stream().filter(modelSchemaField -> modelSchemaField.getFieldId().equals(field)).findFirst();
            if (optionalModelFieldDTO.isPresent()) {
                ModelFieldDTO modelField = optionalModelFieldDTO.get();
                // Fields whose type is empty are kept unchanged. updateRowData only writes to the
                // key being visited, which is already in the map.
                if (modelField != null && !StringUtils.isEmpty(modelField.getFieldType())) {
                    updateRowData(rowData, modelField, field, value);
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * 根据字段类型，更新每行的请求数据
     */
    public static void updateRowData(Map<String, Object> rowData,ModelFieldDTO modelField,String rowFieldName, Object rowValue){

        // Time types are matched to the field type ignoring case. Only an empty string becomes
        // null; other values, including blank strings, are kept.
        if(ModelDBConstants.MODEL_TIME_TYPE.stream().anyMatch(timeType -> timeType.equalsIgnoreCase(modelField.getFieldType()))){
            // 日期类型的字段为  "" 的则设置为null
            rowData.put(rowFieldName, "".equals(rowValue) ? null :rowValue);
        }else if("JSON".equalsIgnoreCase(modelField.getFieldType())) {
            // JSON fields are replaced by their Gson text. For example, the map {"a":1} becomes
            // the string {"a":1}, and the string abc becomes "abc" with quotes, so calling this
            // twice on a row encodes the value twice.
            rowData.put(rowFieldName, DWGsonProvider.getGson().toJson(rowData.get(rowFieldName)));
        }
    }

      /**
         * 请求参数中去除子表的参数
         *
         * @param rowData 每行请求数据
         * @param modelSchema 模型的schema对象值
         */
     public static void filterOutChildrenTableParam(Map<String, Object> rowData, ModelSchemaDTO modelSchema){
        Iterator<Map.Entry<String, Object>> iterator = rowData.entrySet().iterator();
        // The child schemas come from ModelSchemaUtil.getChildrenModelSchema. When it returns
        // none, the row is left as it is.
        List<ModelSchemaDTO> childrenSchema = ModelSchemaUtil.getChildrenModelSchema(modelSchema.getChildren());
        if(CollectionUtils.isEmpty(childrenSchema)){
            return;
        }
        List<String> childrenTableNames = childrenSchema.stream().map(ModelSchemaDTO::getName).collect(Collectors.toList());

        while(iterator.hasNext()){
            Map.Entry<String, Object> next = iterator.next();
            String field = next.getKey();
            // A matching key is dropped together with its nested rows, and a warning is logged
            // naming the field and the child names.
            if(childrenTableNames.contains(field)){
                iterator.remove();

                log.warn("[filterOutChildrenTableParam] ignored field '{}', cause match children name({})",field, childrenTableNames);
            }
        }
    }

    /**
     * 子表策略与主表同步
     */
    public static void validateStrategyOfChildrenTableRow(ModelSchemaDTO modelSchema, List<Map<String, Object>> masterTableParams) {

        //遍历每条主数据
        for (Map<String, Object> masterTableParam : masterTableParams) {
            // For each child-table key in each row, the child rows are checked against the first
            // child row's update_type. The method then calls itself with the child schema on those
            // same rows, so every nesting level is checked.
            List<ModelSchemaDTO> childrenModelSchema = modelSchema.getChildren();// 当前Schema中的子schema
            //子schema的 名称集合
            List<String> childTables = ModelSchemaUtil.getCurrentLevelChildNames(childrenModelSchema);

            masterTableParam.forEach((key,value) ->{
                // 遇到子表
                if (childTables.contains(key)) {
                    List<Map<String, Object>> childrenTableParamterRows = new ArrayList<>();
                    // A list is used directly and a single map is wrapped in a list. Any other
                    // value, such as null, gives an empty list, which skips the check but still
                    // recurses.
                    if(value instanceof List) {
                        childrenTableParamterRows = (List) value;
                    }else if(value instanceof Map){
                        childrenTableParamterRows.add((Map)value);
                    }
                    //当前遍历的明细子表数据 统一校验
                    if(CollectionUtils.isNotEmpty(childrenTableParamterRows)) {
                        // The reference value is taken from the first child row, not from the
                        // parent row, and is cast to String.
                        validateStrategy(childrenTableParamterRows, (String) childrenTableParamterRows.get(0).get("update_type"));
                    }
                    // 对子表的子表进行策略校验
                    ModelSchemaDTO subModelSchemaDTO = childrenModelSchema.stream().filter(schema -> schema.getName().equalsIgnoreCase(key)).findFirst().get();
                    validateStrategyOfChildrenTableRow(subModelSchemaDTO, childrenTableParamterRows);
                }
            });

        }
    }

    public static void validateStrategy(List<Map<String, Object>> childParams, String updateType) {
        // If the reference update_type is in UPDATE_TYPE_SUBTABLE_PART_TYPE1, every row only needs
        // a type in that set. Otherwise each row must equal the reference, ignoring case, so "x"
        // and "X" both pass. A null reference outside the set skips the check.
        childParams.forEach(childParam -> {
            // 策略属于 UPDATE_TYPE_SUBTABLE_PART_TYPE1 时，各行策略只需同在该集合内
            if(ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_PART_TYPE1.contains(updateType)) {
                if (!ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_PART_TYPE1.contains(childParam.get("update_type"))) {
                    throw new IllegalArgumentException(String.format("'update_type' should be the same as parent table update type in %s ,error row:%s", String.join(" or ", ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_PART_TYPE1), childParam.entrySet()));
                }
            }
            // 子表和主表策略必须要一样
            else if(updateType != null && !updateType.equalsIgnoreCase((String) childParam.get("update_type"))) {
                throw new IllegalArgumentException(String.format("'update_type' should be the same as parent table update type %s ,error row:%s", updateType, childParam.entrySet()));
            }
        });
    }

    /**
     * 通过接口配置获取 json api要展开字段
     *
     * @param tileApiConfig   单表文件接口的映射表关系
     * @param targetTableName 目标表名
     * @param modelSchema     目标表的模型schema对象值
     * @param queryInfo       模型查询信息
     * @return 需要展开的字段
     */
    public static List<String> getSelectFieldsByApiConfig(Map<String, List<ModelApiField>> tileApiConfig, String targetTableName, ModelSchemaDTO modelSchema, DWQueryInfo queryInfo) {
        // Aliases come only from joins with a non-blank alias. The query's own table is added to
        // the allowed names but has no alias, so getFieldTableName leaves it unchanged.
        List<String> selectFields = new ArrayList<>();
        Map<String, String> tableAliasMap = generateJoinTableAlias(queryInfo);

        List<ModelApiField> modelApiFields = tileApiConfig.get(targetTableName);
        // queryInfo包含了主表，join表，tableAliasMap包含了join别名
        List<String> queryInfoTableNames = tableAliasMap.keySet().stream().collect(Collectors.toList());
        queryInfoTableNames.add(queryInfo.getTableName());
        for (ModelApiField modelApiField : modelApiFields) {
            String fieldTypeOfModelApiField = modelApiField.getModelFieldType();
            // When modelSchema is null, every field, including hidden or relation ones, takes the
            // plain-field branch below. valueOf throws for a type name that is not a
            // ModelFieldRelationTypeEnum constant.
            if (modelSchema != null && (fieldTypeOfModelApiField == null || ModelFieldRelationTypeEnum.valueOf(fieldTypeOfModelApiField) != ModelFieldRelationTypeEnum.SIMPLE || !modelApiField.getShow())) {
                // 展开关联字段，其余非普通字段忽略
                if (fieldTypeOfModelApiField != null && (ModelFieldRelationTypeEnum.valueOf(fieldTypeOfModelApiField) == ModelFieldRelationTypeEnum.QUOTE_QUERY ||
                        ModelFieldRelationTypeEnum.valueOf(fieldTypeOfModelApiField) == ModelFieldRelationTypeEnum.QUOTE) && modelApiField.getShow()
                ) {
                    //取到字段名称
                    String[] split = modelApiField.getFullPath().split("\\.");
                    String field = split[split.length - 1];

                    //用于查询关联信息的模型属性字段
                    String fieldTableName = ModelQuerySelectUtil.getTableName(modelApiField);
                    // 如果queryInfo的join表名称包含了待查询的表名字段，则正常展开
                    if (queryInfoTableNames.contains(fieldTableName)) {

                        // For example, if the field's table is customer, the join alias is b,
                        // fullPath ends in name and data_name is custName, the result is b.name AS
                        // `custName`.
                        fieldTableName = getFieldTableName(fieldTableName, tableAliasMap);
                        selectFields.add(String.join(".", fieldTableName, field) + " AS `" + modelApiField.getData_name() + "`");
                    }
                    // 如果queryInfo的join表名称不包含待查询的表名字段，则忽略该字段
                    else {
                        log.debug("{} ignored selectField({}), not exist in queryInfoTableNames (both queryJoins and tableAlias) of modelSchema({})", CLASS_LOG_TAG, modelApiField, modelSchema.getName());
                    }
                }
            }
            // 普通字段
            else {
                // Shown SIMPLE fields, and every field when modelSchema is null, take the
                // expression that ModelQuerySelectUtil builds.
                String selectField = ModelQuerySelectUtil.getSelectField(modelApiField);
                selectFields.add(selectField);
            }
        }
        return selectFields;
    }

    /**
     * 获取查询的表名称，如果表名称在tableAliasMap中不存在，则用原表名，比如：inner_table
     */
    public static String getFieldTableName(String fieldTableName, Map<String, String> tableAliasMap) {
        // Returns the alias when the table is in the map, and otherwise the table name unchanged
        // with a debug log.
        if (tableAliasMap.containsKey(fieldTableName)) {
            fieldTableName = tableAliasMap.get(fieldTableName);
        } else {
            log.debug("{}[getFieldTableName] {} not in tableAliasMap", CLASS_LOG_TAG, fieldTableName);
        }
        return fieldTableName;
    }

    /**
     * 生成表别名，从0->a，1->b....
     *
     * @param num 序数，固定从0开始
     * @return 表别名
     */
    public static String generateTableAlias(int num) {
        // num is turned into base-26 letters: 0 gives a, 25 gives z, 26 gives aa, 27 gives ab, 52
        // gives ba and 701 gives zz.
        if (num > 702) {
            throw new IllegalArgumentException("too many join tables,please contact lcdp developers");
        }
        int hignNum = num / 26;
        if (hignNum >= 1) {
            char[] code = new char[2];
            code[0] = (char) (hignNum + 96);
            // The second letter is num modulo 26 added to 'a'; the first letter counts whole
            // groups of 26, starting at 'a' for 1.
            code[1] = (char) (num - hignNum * 26 + 97);
            return new String(code);
        } else {
            char[] code = new char[1];
            code[0] = (char) (num + 97);
            return new String(code);
        }
    }

    /**
     * 生成schema中关联查询字段的表别名map
     *
     * @param modelSchema 当前表的模型schema对象值
     * @return 关联查询字段的表别名map
     */
    public static Map<String, String> generateJoinTableAlias(ModelSchemaDTO modelSchema) {
        // Aliases are handed out by position among QUOTE_QUERY fields. A table referenced twice is
        // overwritten with the later alias, so [x, y, x] gives x→c and y→b.
        List<ModelFieldDTO> modelFieldDTOs = modelSchema.getFields();
        List<ModelFieldDTO> quoteQueryFields = modelFieldDTOs.stream().filter(modelField -> ModelFieldRelationTypeEnum.valueOf(modelField.getType()) == ModelFieldRelationTypeEnum.QUOTE_QUERY).collect(Collectors.toList());
        List<String> joinTables = quoteQueryFields.stream().
                map(modelField -> modelField.getAssociatedInfo().getTableName()).
                collect(Collectors.toList());
        Map<String, String> aliasMap = new HashMap<>();
        for (int i = 0; i < joinTables.size(); i++) {
            aliasMap.put(joinTables.get(i), generateTableAlias(i));
        }

        return aliasMap;
    }

    /**
     * 生成查询DWQueryInfo关联查询字段的表别名map
     *
     * @return 关联查询字段的表别名map
     */
    public static Map<String, String> generateJoinTableAlias(DWQueryInfo queryInfo) {
        // Joins with a blank alias are skipped. If two joins name the same table, the later alias
        // wins.
        Map<String, String> aliasMap = new HashMap<>();
        List<DWQueryJoin> queryJoins = queryInfo.getJoin();

        queryJoins.stream().
                filter(queryJoin -> StringUtils.isNotBlank(queryJoin.getJoinTableAlias()))
                .forEach(queryJoin -> aliasMap.put(queryJoin.getJoinTableName(), queryJoin.getJoinTableAlias()));
        return aliasMap;
    }

}
