/*
 * Merges extension models into a model schema tree in place. getExtendModelSchema reads the
 * extension rows for the main model code, filtered by app code and the current user's tenant, from
 * dw_lcdp_model_extend. It loads each referenced model's schema from dw_lcdp_model and groups the
 * parsed schemas under the extension row's code. The merge methods then walk the schema from its
 * root through every descendant. Where a node's name equals a map key, the node gets one
 * collection-type field per extension, and the extension schemas are appended as its children.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelAssociatedInfo;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ObjectUtils;

/**
 * Stateless static helpers. The only state changed is the ModelSchemaDTO passed by the caller,
 * whose field and child lists are appended to.
 */
@SuppressWarnings("unchecked")
public class ModelDrivenExtendDtoUtils {

    /**
     * 合并扩展建模schema
     *
     * @param mainModelCode 扩展之前的上层建模的编号
     * @param mainModelSchema 扩展前的建模schema，传入此值会被更新，更新扩展后的schema内容
     * @throws Exception
     */
    public static void mergeExtendModelSchema(DWDao dao, String mainModelCode, ModelSchemaDTO mainModelSchema, String appCode) throws Exception {

        // Returns with the schema unchanged when dao, schema or code is empty. An empty appCode is
        // allowed and only drops the app filter from the extension query.
        if (ObjectUtils.isEmpty(dao) || ObjectUtils.isEmpty(mainModelSchema) || ObjectUtils.isEmpty(mainModelCode)) {
            return;
        }

        // 查询子表的扩展模型，map的key是子表的modelCode，value为扩展子表
        Map<String, List<ModelSchemaDTO>> extendModelSchemaMapOfModel = getExtendModelSchema(dao, appCode ,mainModelCode);
        // No usable extension rows, or no matching model rows, means nothing to merge.
        if (ObjectUtils.isEmpty(extendModelSchemaMapOfModel)) {
            return;
        }
        // 主表合并
        String mainTableName = mainModelSchema.getName();
        // This is the schema's own child list, so the addAll below writes straight into the
        // caller's schema.
        List<ModelSchemaDTO> stdChildrenList = mainModelSchema.getChildren();

        // For example, if the map holds "order" -> [extA, extB] and the main schema is named
        // "order", the main schema gains two collection fields and two new children.
        if (extendModelSchemaMapOfModel.containsKey(mainTableName)) {
            //主表字段中新增子表字段
            List<ModelSchemaDTO> extendModelSchemas = extendModelSchemaMapOfModel.get(mainTableName);
            mainModelSchema.getFields().addAll(getChildrenCollectionField(extendModelSchemas));
            // 新增子表
            stdChildrenList.addAll(extendModelSchemas);
        }

        // 尝试遍历扩展模型的子表，检查原有子表中是否有需要扩展的子表，如果需要扩展则递归合并扩展模型
        // 子表关联合并
        for (ModelSchemaDTO stdChildModelSchema : stdChildrenList) {
            // The root's extensions were appended before this loop starts, so they are visited
            // too. Their own names are looked up in the map, which lets an extension be extended
            // again.
            String stdChildName = stdChildModelSchema.getName();
            //如果子表有需要扩展的子表
            if (extendModelSchemaMapOfModel.containsKey(stdChildName)) {
                //子表字段中新增子表字段
                stdChildModelSchema.getFields().addAll(getChildrenCollectionField(extendModelSchemaMapOfModel.get(stdChildName)));
                // 向子表新增扩展子表
                stdChildModelSchema.getChildren().addAll(extendModelSchemaMapOfModel.get(stdChildName));
            }
            // This loop only handles direct children of the root. Every deeper level is merged by
            // the recursive call, which sees the children just appended here.
            setChildrenExtendModel(stdChildModelSchema, extendModelSchemaMapOfModel);
        }
    }


    /**
     * 合并扩展建模schema
     *
     * @param mainModelCode 扩展之前的上层建模的编号
     * @param mainModelSchema 扩展前的建模schema，传入此值会被更新，更新扩展后的schema内容
     * @throws Exception
     */
    public static void mergeExtendModelSchemaV2(DWDao dao, String mainModelCode, ModelSchemaDTO mainModelSchema, String appCode) throws Exception {
        // Same steps as mergeExtendModelSchema: one query builds the extension map, then the root
        // and its descendants are merged in place.
        if (ObjectUtils.isEmpty(dao) || ObjectUtils.isEmpty(mainModelSchema) || ObjectUtils.isEmpty(mainModelCode)) {
           return;
        }

        // 查询子表的扩展模型，map的key是子表的modelCode，value为扩展子表
        Map<String, List<ModelSchemaDTO>> extendModelSchemaMapOfModel = getExtendModelSchema(dao, appCode ,mainModelCode);

        if (ObjectUtils.isEmpty(extendModelSchemaMapOfModel)) {
           return;
        }
        // 主表合并
        String mainTableName = mainModelSchema.getName();

        List<ModelSchemaDTO> stdChildrenList = mainModelSchema.getChildren();

        if (extendModelSchemaMapOfModel.containsKey(mainTableName)) {
            //主表字段中新增子表字段
            List<ModelSchemaDTO> extendModelSchemas = extendModelSchemaMapOfModel.get(mainTableName);
            mainModelSchema.getFields().addAll(getChildrenCollectionField(extendModelSchemas));
            // 新增子表
            stdChildrenList.addAll(extendModelSchemas);
        }

        // 尝试遍历扩展模型的子表，检查原有子表中是否有需要扩展的子表，如果需要扩展则递归合并扩展模型
        // 子表关联合并
        for (ModelSchemaDTO stdChildModelSchema : stdChildrenList) {
            String stdChildName = stdChildModelSchema.getName();
            //如果子表有需要扩展的子表
            if (extendModelSchemaMapOfModel.containsKey(stdChildName)) {
                //子表字段中新增子表字段
                stdChildModelSchema.getFields().addAll(getChildrenCollectionField(extendModelSchemaMapOfModel.get(stdChildName)));
                // 向子表新增扩展子表
                stdChildModelSchema.getChildren().addAll(extendModelSchemaMapOfModel.get(stdChildName));
            }

            setChildrenExtendModel(stdChildModelSchema, extendModelSchemaMapOfModel);

        }
    }

    /**
     * Depth-first merge below one node. For each child it appends the matching collection fields
     * and extension children first, then recurses into that child, so the appended extensions are
     * also searched. A null node or a node with no children stops the recursion.
     */
    private static void setChildrenExtendModel(ModelSchemaDTO stdChildModelSchema, Map<String, List<ModelSchemaDTO>> extendModelSchema) throws Exception {
        if (!ObjectUtils.isEmpty(stdChildModelSchema) && CollectionUtils.isNotEmpty(stdChildModelSchema.getChildren())) {
            for (ModelSchemaDTO tempStdChildModelSchema : stdChildModelSchema.getChildren()) {
                String stdChildModelSchemaName = tempStdChildModelSchema.getName();
                //如果子表有需要扩展的子表
                if (!ObjectUtils.isEmpty(extendModelSchema) && extendModelSchema.containsKey(stdChildModelSchemaName)) {
                    //子表字段中新增子表字段
                    tempStdChildModelSchema.getFields().addAll(getChildrenCollectionField(extendModelSchema.get(stdChildModelSchemaName)));
                    // 向子表新增扩展子表
                    tempStdChildModelSchema.getChildren().addAll(extendModelSchema.get(stdChildModelSchemaName));
                }
                setChildrenExtendModel(tempStdChildModelSchema, extendModelSchema);
            }
        }
    }

    /**
     * Builds one placeholder field per extension schema so that the parent exposes the extension
     * as a collection. Both fieldId and the associated table name take the extension's name, the
     * label takes its comment, and the associated field list starts empty. Every constraint flag
     * is false. For example, an extension named "order_ext" with comment "Extra" yields field
     * "order_ext" of COLLECTION type labelled "Extra". An empty input gives an empty list.
     */
    private static List<ModelFieldDTO> getChildrenCollectionField(List<ModelSchemaDTO> extendModelSchemaList) throws Exception {
        List<ModelFieldDTO> childrenCollectionFieldList = new ArrayList<>();

        for (ModelSchemaDTO extendModelSchema : extendModelSchemaList) {
            ModelFieldDTO childrenCollectionField = new ModelFieldDTO();
            childrenCollectionField.setFieldId(extendModelSchema.getName());
            childrenCollectionField.setFieldName(extendModelSchema.getComment());
            ModelAssociatedInfo associatedInfo = new ModelAssociatedInfo();
            associatedInfo.setTableName(extendModelSchema.getName());
            associatedInfo.setAssociatedFields(new ArrayList<>());
            childrenCollectionField.setAssociatedInfo(associatedInfo);
            childrenCollectionField.setAutoIncrement(false);
            childrenCollectionField.setNotNull(false);
            childrenCollectionField.setPk(false);
            childrenCollectionField.setType(ModelFieldRelationTypeEnum.COLLECTION.getValue());
            childrenCollectionField.setUnique(false);
            childrenCollectionFieldList.add(childrenCollectionField);
        }
        return childrenCollectionFieldList;
    }

    /**
     * 获取模型的扩展建模schema，返回map的key是需要扩展的模型code，value是需要扩展的schema
     * @return 返回值map的key是需要扩展的模型code，value是需要扩展的schema
     * @throws Exception 异常
     */
    private static Map<String, List<ModelSchemaDTO>> getExtendModelSchema(DWDao dao, String appCode, String mainModelCode) throws Exception {

        // Stays empty when either query finds nothing, and callers treat an empty map as "no
        // extensions".
        Map<String, List<ModelSchemaDTO>> extendModelSchemaMap = new HashMap<>();

        // 从模型的扩展表中获取模型的扩展配置，并转换成schame
        DWDataSet extendDataSet = getExtendDataSet(dao, appCode, mainModelCode);

        // The table is missing or has no rows when the main model has no extension configured for
        // this app or tenant.
        if (ObjectUtils.isEmpty(extendDataSet.getTable("dw_lcdp_model_extend"))
                || extendDataSet.getTable("dw_lcdp_model_extend").getRows().size() <= 0) {
            return extendModelSchemaMap;
        }

        DWDataTable extendDataTable = extendDataSet.getTable("dw_lcdp_model_extend");

        // Rows with an empty extend_model_code are skipped. Duplicate codes are kept and simply
        // repeat in the IN list.
        List<String> extendModelCodeList = new ArrayList<>();
        for (DWDataRow dataRow : extendDataTable.getRows()) {
            if (StringUtils.isNotEmpty((String) dataRow.get("extend_model_code"))) {
                extendModelCodeList.add((String) dataRow.get("extend_model_code"));
            }
        }

        DWDataSet modelSchemaDataSetOfModel = getModelDataSet(dao, extendModelCodeList);

        DWDataTable modelSchemaTable = modelSchemaDataSetOfModel.getTable("dw_lcdp_model");

        if (ObjectUtils.isEmpty(modelSchemaTable) || modelSchemaTable.getRows().size() <= 0) {
            return extendModelSchemaMap;
        }

        // Joins the two result sets in memory. Each extension row is paired with every model row
        // whose code equals its extend_model_code, and the parsed schema is appended under the
        // extension row's code. For example, rows (A, X) and (A, Y) give A -> [schema X, schema
        // Y]. A model referenced by two extension rows is parsed once per referencing row.
        for (DWDataRow extendDataRow : extendDataTable.getRows()) {
            String parentModelCodeOfExtend = extendDataRow.get("code").toString();
            String extendModelCodeOfExtend = (String) extendDataRow.get("extend_model_code");
            for (DWDataRow modelDataRow : modelSchemaTable.getRows()) {
                if (modelDataRow.get("code").toString().equals(extendModelCodeOfExtend) ) {
                    extendModelSchemaMap.computeIfAbsent(parentModelCodeOfExtend, k -> new ArrayList<>()).add(ModelDrivenExtendBaseUtils.parseModelSchema(modelDataRow));
                }
            }

        }

        return extendModelSchemaMap;
    }

    /**
     * Fetches only the code and model_schema columns, the two that getExtendModelSchema and
     * parseModelSchema read, for all given codes in one IN query.
     */
    private static DWDataSet getModelDataSet(DWDao dao, List<String> extendModelCodeList) {
        // 查询扩展模型的schema
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model");
        queryInfo.addSelectField("dw_lcdp_model.code", "dw_lcdp_model.model_schema");

        DWQueryCondition queryCondition = new DWQueryCondition();
        queryCondition.addFieldInfo("code", DWQueryValueOperator.In, extendModelCodeList.toArray());
        queryInfo.setCondition(queryCondition);

        // 按扩展模型编号查询模型数据
        DWDataSet modelSchemaDataSetOfModel = dao.select(queryInfo, ModelDataUtil.getDisabledCommonDataSetOperationOption());
        return modelSchemaDataSetOfModel;
    }


    /**
     * 获取扩展表的数据
     * @param dao dao对象
     * @param appCode 应用编号
     * @param mainModelCode 上层模型编号
     * @return 返回扩展表对应的表数据
     */
    private static DWDataSet getExtendDataSet(DWDao dao, String appCode, String mainModelCode) {

        // The same option source is used for the model query, so both lookups run with identical
        // dataset options.
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();

        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_extend");
        DWQueryCondition condition = new DWQueryCondition();

        condition.addEqualInfo("main_table_code", mainModelCode);

        // Left empty when there is no user info or no tenant id, which removes the tenant filter
        // below.
        String tenantId = "";
        if (!ObjectUtils.isEmpty(ModelDrivenExtendCommonUtils.getUserInfo()) && !ObjectUtils.isEmpty(ModelDrivenExtendCommonUtils.getUserInfo().getTenantId())) {
            tenantId = ModelDrivenExtendCommonUtils.getUserInfo().getTenantId();
        }

        DWQueryCondition subCondition = new DWQueryCondition();
        // With both values present, the filter becomes main_table_code = X plus the grouped pair
        // (app_code = appCode OR extend_tenant_id = tenant). This matches rows configured for
        // either the app or the tenant.
        if (StringUtils.isNotEmpty(appCode) && StringUtils.isNotEmpty(tenantId)) {
            subCondition.addEqualInfo("app_code", appCode)
                    .ORJoin()
                    .addEqualInfo("extend_tenant_id", tenantId);
        } else {
            if (StringUtils.isNotEmpty(appCode)) {
                subCondition.addEqualInfo("app_code", appCode);
            }
            if (StringUtils.isNotEmpty(tenantId)) {
                subCondition.addEqualInfo("extend_tenant_id", tenantId);
            }
        }

        // With neither value present the group stays empty and is not attached, so rows are
        // filtered by main_table_code alone.
        if (subCondition.size() > 0) {
            condition.addCondition(subCondition);
        }

        queryInfo.setCondition(condition);

        // Only the parent code and the extension model code are read by getExtendModelSchema.
        queryInfo.addSelectField("dw_lcdp_model_extend.code", "dw_lcdp_model_extend.extend_model_code");

        return dao.select(queryInfo, option);
    }
}
