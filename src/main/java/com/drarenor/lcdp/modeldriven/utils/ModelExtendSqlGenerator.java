/*
 * Builds parameterized SqlParam statements for publishing extend models. It upserts dw_lcdp_model
 * rows from the draft JSON, deletes published models missing from the draft, rewrites
 * dw_lcdp_model_extend links, and delegates table DDL/DML to ModelSqlGenerator and
 * ModelTableSqlGenerator. Most methods read shared state from the ModelDrivenContext extraMap
 * ("modelStr", "draftModelTables", "publishedModelSchemaMap", "publishedModelTables",
 * "actualModelTablesFromDB") and from the service profile, so those entries must be filled before
 * any call. Nothing is executed here: callers get ordered lists, or maps of "ddl"/"dml" lists, and
 * must run them in the returned order.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.database.sql.ModelExtendSql;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelExtendModelInfo;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaExtends;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableSqlParamDTO;
import com.drarenor.utils.DWTenantUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Model Extend SqlGenerator
 */
public final class ModelExtendSqlGenerator {
    private static final Logger log = LoggerFactory.getLogger(ModelExtendSqlGenerator.class);

    /**
     * Prefix such as "[ModelExtendSqlGenerator]" put in front of log lines so their source is easy
     * to find.
     */
    private static final String CLASS_LOG_TAG = "[" + ModelExtendSqlGenerator.class.getSimpleName() + "]";

    // 產生TABLE模型異動(新增或修改)的SQL
    public static List<SqlParam> generateInsertOrUpdateModelSql(ModelDTO model) {
        // Tenant sid and user sid come from the current request profile. The tenant column name
        // comes from the "tenantColumnname" property, with DWTenantUtils' default used when the
        // property is absent.
        Map<String, Object> profileMap = DWServiceContext.getContext().getProfile();
        String tenantSidColumnName = DWApplicationConfigUtils.getProperty("tenantColumnname", DWTenantUtils.getTenantColumnName());
        Object tenantSid = profileMap.get(DWTenantUtils.getIAMTenantSidKey());
        Object tenantUserSid = profileMap.get("userSid");
        // The argument supplies only targetTenantId and appId. The model type, and with it the
        // extend list, are taken from the context's draft model instead.
        String targetTenantId = model.getTargetTenantId();
        String appId = model.getAppId();

        List<SqlParam> resultSqlParams = new ArrayList<>();

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();
        // 草稿建模表 (map <modelTableCode, ModelTable>)
        Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>) extraMapOfModelContext.get("draftModelTables");
        // extendType is the draft model's type, so every upserted extend row gets the same
        // model_type.
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        String extendType = draftModel.getModelType();
        ModelSchemaExtends schemaExtends = draftModel.getSchemaExtends();
        List<ModelExtendModelInfo> extendModelInfos = schemaExtends.getExtendModelInfo();

        Map<String, ModelExtendModelInfo> extendModelInfoMap = new HashMap<>();
        extendModelInfos.stream().forEach(extendModelInfo -> extendModelInfoMap.put(extendModelInfo.getCurrentModelCode(), extendModelInfo));

        // 取得草稿中各擴充模型的 schema (map <extendModelCode, schemaJson>)
        Map<String, String> modelStrMap = getDraftModelSchemaFromContextDraftJson();
        // One upsert per extend model found in the context's modelStr JSON. Each key must also
        // exist in draftModelTableMap, otherwise getComment below fails with a
        // NullPointerException. Iteration follows HashMap order, not JSON order.
        for (Map.Entry<String, String> entry: modelStrMap.entrySet()) {
            String extendModelCode = entry.getKey();
            String modelSchemaStr = entry.getValue();
            ModelTable modelTable = draftModelTableMap.get(extendModelCode);
            String extendDescription = modelTable.getComment();

            // 異動擴充model語法
            String insertServiceMappingSql = String.format("insert into dw_lcdp_model (code, description, model_type, model_schema, target_tenant_id"
                    + ", app_id, %s , create_user_sid , create_time " + ") values(?, ?, ?, ?, ?, ?, ?, ? ,?)", tenantSidColumnName)
                    + " ON DUPLICATE KEY UPDATE description=?, model_schema=?, target_tenant_id=?, app_id=?, update_user_sid=? ";
            // There are 14 values: 9 for the insert placeholders (code, description, type, schema,
            // target tenant, app id, tenant sid, creator sid, now), then 5 for the ON DUPLICATE
            // KEY UPDATE part (description, schema, target tenant, app id, updater sid). An
            // existing code is therefore updated rather than duplicated.
            SqlParam insertSqlParam = new SqlParam(insertServiceMappingSql, new Object[] {extendModelCode, extendDescription, extendType,
                    modelSchemaStr, targetTenantId, appId, tenantSid, tenantUserSid , new Date(), extendDescription, modelSchemaStr,
                    targetTenantId, appId, tenantUserSid});

            resultSqlParams.add(insertSqlParam);
        }

        return resultSqlParams;
    }

    /**
     * 產生資料模型異動中刪除模型的SQL
     * 先取得已發布的模型，找出已不在草稿中的模型後，刪除所有需要刪除的模型
     * @param draftModel 目前的模型
     * @return List<SqlParam> SQL list
     */
    public static List<SqlParam> generateModelDeleteSql(ModelDTO draftModel) {

        // Both extraMap entries read below must be present; a missing one causes a
        // NullPointerException in the stream.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();

        // 取得已發佈模型
        Map<String, ModelSchemaDTO> publishedModelSchemaMap = (Map<String, ModelSchemaDTO>) extraMapOfModelContext.get("publishedModelSchemaMap");
        // 目前的模型
        Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>) extraMapOfModelContext.get("draftModelTables");

        // Keeps the published codes that have no draft table. Example: published {A, B, C} and
        // draft {A, C} yields [B].
        List<String> needRemovedModelCodeNames = publishedModelSchemaMap.keySet().stream().filter(publishedModelCode -> !draftModelTableMap.containsKey(publishedModelCode)).collect(Collectors.toList());

        // Delegates to the list overload, which returns an empty list when nothing needs removing.
        return generateModelDeleteSql(needRemovedModelCodeNames);
    }

    /**
     * 產生刪除模型(dw_lcdp_model)的SQL
     * @param needRemovedModelCodeNames 需要被移除的模型(dw_lcdp_model) 列表
     * @return List<SqlParam> SQL list
     */
    public static List<SqlParam> generateModelDeleteSql(List<String> needRemovedModelCodeNames) {
        LinkedList<SqlParam> resultSqlParams = new LinkedList<>();

        // A null or empty list returns no statements, which avoids building an invalid "in ()"
        // clause.
        if(CollectionUtils.isEmpty(needRemovedModelCodeNames)) return resultSqlParams;

        // One placeholder per code; for 3 codes this gives "?, ?, ?", matching the array passed as
        // parameters below.
        String inCondition = String.join(", ", Collections.nCopies(needRemovedModelCodeNames.size(), "?"));
        // A single statement deletes all listed codes at once.
        String deleteModelInSql = String.format("delete from dw_lcdp_model where code in (%s)", inCondition);

        // 參數轉為陣列
        SqlParam deletelSqlParam = new SqlParam(deleteModelInSql, needRemovedModelCodeNames.toArray(new String[0]));

        // 加入刪除模型的SQL
        resultSqlParams.add(deletelSqlParam);

        return resultSqlParams;
    }

    /**
     * 產生刪除模型擴充關聯(dw_lcdp_model_extend)的SQL
     * @param needRemovedModelCodeNames 需要被移除的擴充模型代號列表
     * @return List<SqlParam> SQL list
     */
    public static List<SqlParam> generateModelExtendDeleteSql(List<String> needRemovedModelCodeNames) {
        LinkedList<SqlParam> resultSqlParams = new LinkedList<>();

        // Same empty guard as the dw_lcdp_model delete, for the same reason.
        if(CollectionUtils.isEmpty(needRemovedModelCodeNames)) return resultSqlParams;

        // Placeholder count equals the list size, so the parameter array lines up one-to-one.
        String inCondition = String.join(", ", Collections.nCopies(needRemovedModelCodeNames.size(), "?"));
        String deleteModelInSql = String.format("delete from dw_lcdp_model_extend where extend_model_code in (%s)", inCondition);

        // 參數轉為陣列
        SqlParam deletelSqlParam = new SqlParam(deleteModelInSql, needRemovedModelCodeNames.toArray(new String[0]));

        // 加入刪除擴充關聯的SQL
        resultSqlParams.add(deletelSqlParam);

        return resultSqlParams;
    }

    /**
     * Returns an empty list unless the model is a platform or tenant extend model. Otherwise the
     * first statement deletes the existing dw_lcdp_model_extend rows for the app and main table,
     * and each following statement inserts one extend model. Callers must execute them in list
     * order.
     */
    public static List<SqlParam> generateUpdateModelExtendSql(ModelDTO model) {
        // 先判斷目前的 modelType 是否為平台 Extend Model
        LinkedList<SqlParam> resultSqlParams = new LinkedList<>();
        // True when either flag is set.
        if(BooleanUtils.or(new boolean[]{model.isExtendModel(), model.isTenantExtendModel()})){
            // 產生 dw_lcdp_model_extend 的刪除及新增語法
            String tenantSidColumnName = DWApplicationConfigUtils.getProperty("tenantColumnname", DWTenantUtils.getTenantColumnName());
            ModelSchemaExtends schemaExtends = model.getSchemaExtends();
            List<ModelSchemaDTO> draftModelSchemas = schemaExtends.getExtendModels();
            String extendMainTable = schemaExtends.getExtendMainTable();

            List<ModelExtendModelInfo> extendModelInfos = schemaExtends.getExtendModelInfo();
            Map<String, ModelExtendModelInfo> extendModelInfoMap = new HashMap<>();
            extendModelInfos.stream().forEach(extendModelInfo -> extendModelInfoMap.put(extendModelInfo.getCurrentModelCode(), extendModelInfo));

            boolean tenantExtend = model.isTenantExtendModel();
            // The delete is scoped by the first extend info's app code. An empty extendModelInfo
            // list throws IndexOutOfBoundsException here.
            String extendAppCode = extendModelInfos.get(0).getAppCode();
            // 先刪除既有的 dw_lcdp_model_extend 記錄，再逐一新增 extendModels
            String deleteFirstModelExtendSql;
            Object[] sqlParamParams;
            // The tenant variant passes three values (app code, main table, tenant id) and the
            // platform variant passes two. These must match the placeholders of the chosen
            // ModelExtendSql statement.
            if(tenantExtend){
                String extendTenantIdValue = model.getTenantId();
                deleteFirstModelExtendSql = ModelExtendSql.MD_DELETE_MODEL_TENANT_EXTEND;
                sqlParamParams = new Object[]{extendAppCode, extendMainTable, extendTenantIdValue};
            }else{
                deleteFirstModelExtendSql = ModelExtendSql.MD_DELETE_MODEL_EXTEND;
                sqlParamParams = new Object[]{extendAppCode, extendMainTable};
            }
            SqlParam deletelSqlParam = new SqlParam(deleteFirstModelExtendSql, sqlParamParams);
            // The delete goes in first so the inserts below recreate the link set instead of
            // adding to rows already there.
            resultSqlParams.add(deletelSqlParam);

            Map<String, Object> profileMap = DWServiceContext.getContext().getProfile();
            Object tenantSid = profileMap.get(DWTenantUtils.getIAMTenantSidKey());
            Object tenantUserSid = profileMap.get("userSid");

            for (ModelSchemaDTO draftModelSchema : draftModelSchemas) {
                String extendModelCode = draftModelSchema.getName();
                String extendTenantId = model.getTenantId();
                ModelExtendModelInfo extendModelInfo = extendModelInfoMap.get(extendModelCode);
                // Assert.notNull throws IllegalArgumentException naming the code when an extend
                // model has no matching extendModelInfo entry.
                Assert.notNull(extendModelInfo, String.format("extendModelInfo(%s) is null", extendModelCode));
                String appCode = extendModelInfo.getAppCode();
                String parentModelCode =extendModelInfo.getParentModelCode();

                // 異動擴充model語法
                List<Object> paramList = new ArrayList<>();
                // Parameter order must follow the column list built below; note that the "code"
                // column receives the parent model code.
                paramList.add(extendModelCode);
                paramList.add(appCode);
                paramList.add(parentModelCode);
                paramList.add(extendMainTable);
                paramList.add(model.getAppId());
                paramList.add(new Date());
                paramList.add(tenantUserSid);

                // 支援租戶別 Schema Extend
                // 1. 基礎欄位
                StringBuilder fields = new StringBuilder("extend_model_code, app_code, code, main_table_code, app_id, create_time, create_user_sid");
                // The fields and values builders grow together with paramList, so column,
                // placeholder and value counts stay equal.
                StringBuilder values = new StringBuilder("?, ?, ?, ?, ?, ?, ?");

                // 2. 開啟租戶功能時，才設定租戶別
                if(DWTenantUtils.isTenantenabled()){
                    // When tenancy is on, the tenant sid column is added. With both tenancy and
                    // tenant extend on, the insert has 9 columns, 9 placeholders and 9 values.
                    fields.append(", ").append(tenantSidColumnName);
                    values.append(", ?");
                    paramList.add(tenantSid);
                }

                // 3. 開啟租戶別 Schema Extend 功能時，才設定對應租戶ID
                if(tenantExtend){
                    // Only tenant extend rows record extend_tenant_id, taken from the model's
                    // tenant id.
                    fields.append(", ").append("extend_tenant_id");
                    values.append(", ?");
                    paramList.add(extendTenantId);
                }

                Object[] insertExtendSqlParams = paramList.toArray();
                // The column list and placeholders are joined into one insert per extend model.
                String insertExtendSchemaSql = String.format("insert into dw_lcdp_model_extend (%s) values (%s) ", fields, values);
                SqlParam insertSqlParam = new SqlParam(insertExtendSchemaSql, insertExtendSqlParams);

                resultSqlParams.add(insertSqlParam);
            }
        }
        return resultSqlParams;
    }


    /**
     * 取得 ModelDrivenContext 的 extraMap 中的 modelStr，
     * 並解析出各擴充模型的 schema
     * @return map <extendModelCode, extendSchemaStr>
     */
    public static Map<String, String> getDraftModelSchemaFromContextDraftJson() {
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMap = modelDrivenContext.getExtraMap();
        String modelStr = (String) extraMap.get("modelStr");
        // Assert.hasText throws IllegalArgumentException when modelStr is null, empty or blank.
        Assert.hasText(modelStr, "modelStr of ModelDriven Context is null or empty");
        return getExtendModelSchemaFromJsonModel(modelStr);
    }

    /**
     * 從 json model 的 schemaExtends.extendModels 取出各擴充模型的 schema
     * modelStr 物件結構例如
    {
       "code" : "SO_MASTER",
       ...
       "schemaExtends": {
         "extendModels":[
             {
               "name" : "SD_SO_Extend",
               "tables" : [
                   ...
               ],
               ...
             },
             ...
         ]
       }
    }
     * @param modelStr 當前操作的 model json 字串
     * @return map <extendModelCode, extendSchemaStr>
     */
    public static Map<String,String> getExtendModelSchemaFromJsonModel(String modelStr) {

        // Gson parses into plain maps and lists. A missing schemaExtends or extendModels key
        // causes a NullPointerException.
        Map<String, Object> orgModelMap = DWGsonProvider.getGson().fromJson(modelStr, Map.class);
        Map<String, Object> schemaExtendsMap = (Map<String, Object>) orgModelMap.get("schemaExtends");
        List<Object> extendModels = (List<Object>) schemaExtendsMap.get("extendModels");
        Map<String, String> resultMap = new HashMap<>();
        for (Object extendModelObj : extendModels) {
            // 將每個擴充模型重新序列化為 json 字串
            String extendModelString = DWGsonProvider.getGson().toJson(extendModelObj);
            Map<String, Object> extendModelMap = (Map<String, Object>) extendModelObj;
            // Keyed by the extend model's "name"; when two extend models share a name, the later
            // one wins.
            resultMap.put((String) extendModelMap.get("name"),extendModelString);
        }
        return resultMap;
    }

    /**
     * 依草稿與已發佈的模型 schema 產生該表的 alter (或 create) 語法
     * @param draftModelSchema 草稿模型 schema
     * @param publishedModelSchema 已發佈模型 schema
     * @return map <tableName, <"ddl"/"dml", SQL list>>，無異動時為空
     * @throws Exception 模型名稱變更或產生語法失敗
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> filterAlterTableCommand(ModelSchemaDTO draftModelSchema,
                                                                                            ModelSchemaDTO publishedModelSchema) throws Exception {
        // The schema name is also the table code used as key in the context table maps.
        String masterTableName = draftModelSchema.getName();
        Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap<>();
        log.debug("=============== filterAlterTableCommand ====== {} =========", masterTableName);
        log.debug("{}[filterAlterTableCommand] alterTable starting....parent(current) TableName({})", CLASS_LOG_TAG, masterTableName);
        //如果改名就报错回去
        if (!Objects.equals(draftModelSchema.getName(), publishedModelSchema.getName())) {
            // Publishing fails with a DWBusinessException when the draft and published names
            // differ.
            throw new DWBusinessException(String.format(ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.CannotChangeMasterModelName")));
        }
        LinkedHashMap<String, List<SqlParam>> alterMap = new LinkedHashMap<>();
        LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
        LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();
        // 取得實體表及草稿建模表
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, ModelTable> dbModelTables = (Map<String, ModelTable>)modelDrivenContext.getExtraMap().get("actualModelTablesFromDB");
        Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("draftModelTables");
        // The context draft table map must contain this name, or the generators receive null.
        ModelTable draftModelTable = draftModelTableMap.get(masterTableName);
        ModelTable actualModelTable = null;
        // If the physical table exists, the alter statements come from comparing the draft,
        // published and actual tables; otherwise a create is generated. The published table map
        // must hold the name in the first case.
        if (dbModelTables.containsKey(masterTableName)) {
            actualModelTable = dbModelTables.get(masterTableName);
            Map<String, ModelTable> publishedModelTableMap = (Map<String, ModelTable>) modelDrivenContext.getExtraMap().get("publishedModelTables");
            ModelTable publishedModelTable = publishedModelTableMap.get(masterTableName);
            //最后生成的alter table
            TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getAlterTable(draftModelTable, publishedModelTable, actualModelTable);
            alterDMLSqlParam.addAll(tableSqlParamDTO.getDmlSqlParams());
            alterDDLSqlParam.addAll(tableSqlParamDTO.getDdlSqlParams());
        } else {
            // 實體表不存在，執行建表指令
            log.info("{}[filterAlterTableCommand] table({}) is not existed", CLASS_LOG_TAG, masterTableName);
            TableSqlParamDTO tableSqlParamDTO = ModelSqlGenerator.getCreateTable(draftModelTable);
            alterDMLSqlParam.addAll(tableSqlParamDTO.getDmlSqlParams());
            alterDDLSqlParam.addAll(tableSqlParamDTO.getDdlSqlParams());
        }

        // When both lists are empty the result map stays empty, so callers can treat an empty map
        // as "no change".
        if (CollectionUtils.isEmpty(alterDMLSqlParam) && CollectionUtils.isEmpty(alterDDLSqlParam)) {
            // 都是空的，不要 add key
        } else {
            // Because this is a LinkedHashMap, "ddl" is iterated before "dml".
            alterMap.put("ddl", alterDDLSqlParam);
            alterMap.put("dml", alterDMLSqlParam);
            // Keyed by the published name, which the earlier check proved equal to the draft name.
            returnValue.put(publishedModelSchema.getName(), alterMap);
        }
        return returnValue;
    }

    /**
     * 比較 draftChildrenSchemas 與 publishedChildrenSchemas 的差異，
     * 產生各子表的 DDL/DML
     * @param draftChildrenSchemas 草稿子模型 schema 列表
     * @param publishedChildrenSchemas 已發佈子模型 schema 列表
     * @return alterMap.
     * @throws Exception 產生語法失敗
     */
    public static Map<String, LinkedHashMap<String, List<SqlParam>>> getAlterTableCommand(List<ModelSchemaDTO> draftChildrenSchemas,
                                                                                          List<ModelSchemaDTO> publishedChildrenSchemas) throws Exception {

        // Child comparison is fully delegated; this method only adds a debug log of the affected
        // child names.
        Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData = ModelTableSqlGenerator.compareAndGetChildrenAlterData(draftChildrenSchemas,
                publishedChildrenSchemas);

        if (MapUtils.isNotEmpty(childrenAlterData)) {
            log.debug("{}  parentModel: add ddl sqls of sub draftChildSchemaNames({})", CLASS_LOG_TAG, childrenAlterData.keySet());
        }

        return childrenAlterData;
    }




    /**
     * Builds one update of description and schema, matched by code and app id. The five values
     * follow the placeholder order: description, schema, updater sid, code, app id.
     */
    public static List<SqlParam> generateUpdateModelSql(ModelDTO model) {
        String code = model.getCode();
        String modelSchemaStr = ModelDataUtil.getDraftModelSchemaFromContextDraftJson();
        Object tenantUserSid = DWServiceContext.getContext().getProfile().get("userSid");

        Object[] params = new Object[]{model.getDescription(), modelSchemaStr , tenantUserSid, code, model.getAppId()};
        String updateModelSql = "update dw_lcdp_model set description=?, model_schema=? , update_user_sid=? where code=? and app_id=? ";
        SqlParam modelSqlParam = new SqlParam(updateModelSql, params);
        List<SqlParam> returnValue = new ArrayList<>();
        returnValue.add(modelSqlParam);
        return returnValue;
    }

    /**
     * 產生資料模型異動中刷新模型的SQL
     * 先刪除再新增
     * @param draftModel 目前的模型
     * @return List<SqlParam> SQL list
     */
    public static List<SqlParam> generateModelRefreshSql(ModelDTO draftModel) {

        // 刪除已不在草稿中的模型
        List<SqlParam> modelRelatedTableDMLs = generateModelDeleteSql(draftModel);

        // 新增、更新模型
        modelRelatedTableDMLs.addAll(generateInsertOrUpdateModelSql(draftModel));

        // Deletes come before upserts in the list, so models dropped from the draft are removed
        // before the rest are written.
        return modelRelatedTableDMLs;
    }

    /**
     * 依據使用者選的表生成相關的DDL DML SQL
     * 同時生成model sql
     * modelCode = tableName, 一對一
     * @param modelCodes : 要刪除的表Code
     * @return Map<String, Object>：dml,ddl
     */
    public static Map<String, Object> generateAllDXLDeleteModel(List<String> modelCodes) {
        // For each table code, two metadata deletes go into "dml" and a rename of the physical
        // table goes into "ddl". After the loop the dw_lcdp_model and dw_lcdp_model_extend deletes
        // are appended to "dml". A null list fails in the loop with a NullPointerException.
        Map<String, Object> paramAll = new HashMap<>();
        LinkedList<SqlParam> ddlSqlParams = new LinkedList<>();
        LinkedList<SqlParam> dmlSqlParams = new LinkedList<>();
        // 每个表
        for (String targetTableName : modelCodes) {
            //生成删除相关表结构的相关dml数据库语句
            SqlParam deleteRdbmsTableParam = ModelSqlGenerator.generateDeleteRdbmsTableSql(targetTableName);
            dmlSqlParams.add(deleteRdbmsTableParam);
            SqlParam deleteRdbmsFieldsParam = ModelSqlGenerator.generateDeleteRdbmsFieldSql(targetTableName);
            dmlSqlParams.add(deleteRdbmsFieldsParam);
            if (log.isDebugEnabled()) {
                log.debug(">>>>> gen Delete Rdbms Table Params: tableName = {}", targetTableName);
                log.debug(">>>>> gen Delete Rdbms Table SQL: {}", deleteRdbmsTableParam);
                log.debug(">>>>> gen Delete Rdbms SQL: {}", dmlSqlParams);
            }
            //生成删除实体表语句，这里的逻辑是重命名表名
            SqlParam dropTableSqlParam = ModelSqlGenerator.generateRenameTableSql(targetTableName);
            // The rename is collected as DDL, separate from the metadata deletes, so callers can
            // run the two kinds apart.
            ddlSqlParams.add(dropTableSqlParam);
        }
        // 刪除模型表格
        List<SqlParam> modelDeleteSqls = generateModelDeleteSql(modelCodes);
        // The same codes serve both as model codes and as extend_model_code values, since a model
        // code equals its table name.
        dmlSqlParams.addAll(modelDeleteSqls);
        List<SqlParam> deleteModelExtendSqlParams = generateModelExtendDeleteSql(modelCodes);
        dmlSqlParams.addAll(deleteModelExtendSqlParams);
        paramAll.put("dml", dmlSqlParams);
        paramAll.put("ddl", ddlSqlParams);
        return paramAll;
    }

}
