/*
 * Reads published model rows from dw_lcdp_model, alone or joined with dw_lcdp_model_extend,
 * deletes published models, and publishes draft models, plain or extended, by comparing their
 * table sets with what is already published and what exists in the database. Each publish method
 * reads the draft from the shared context returned by ModelDrivenContext.getContext(). Before
 * handing table work to ModelPublishHelper or ModelExtendPublishHelper, it puts the split draft
 * tables, published tables, database table info and existing table names into that context's extra
 * map. When BMProperties is enabled with role bm, publishing and schema deletion go to
 * BMPublishHelper instead. Every publish path ends by copying any "returnSql" found in the extra
 * map into the result parameters.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryInfoBuilder;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryJoinTable;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.utils.BMPublishHelper;
import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelExtendModelInfo;
import com.drarenor.lcdp.modeldriven.model.ModelOidDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaExtends;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenContextExtraUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenMetadataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;
import com.drarenor.lcdp.modeldriven.utils.compare.TableCompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ModelPublishService {

    private final static Logger log = LoggerFactory.getLogger(ModelPublishService.class);

    /**
     * Prefix of the form "[ModelPublishService]", taken from the simple class name and put at the
     * front of several log lines so they can be told apart from other classes' output.
     */
    private final static String CLASS_LOG_TAG = "[" + ModelPublishService.class.getSimpleName() + "]";


    /**
     * Gives the target DAO used by every query and delete in this class. It also looks up which
     * tables exist in the database, tells whether the extend table exists, and creates customised
     * tables.
     */
    @Autowired
    private ModelTableHelperExpress modelTableHelperExpress;

    /**
     * Delegate for deleting published rows and for altering or creating tables of ordinary
     * (non-extend) models.
     */
    @Autowired
    private ModelPublishHelper modelPublishHelper;

    /**
     * Delegate for extend models: deleting extend metadata, processing extend schemas after an
     * alter, and creating or altering extend tables.
     */
    @Autowired
    private ModelExtendPublishHelper modelExtendPublishHelper;

    /**
     * Constructor-injected, and used only inside the branches taken when BMProperties is enabled
     * with role bm.
     */
    private final BMPublishHelper bmPublishHelper;


    @Autowired
    public ModelPublishService(BMPublishHelper bmPublishHelper){
        this.bmPublishHelper = bmPublishHelper;
    }

    /**
     * 从DW_LCDP_MODEL查询已发布的模型数据
     */
    public DWDataRow getPublished(ModelOidDTO modelOid) throws DWEaiException {
        // The current app id is used only to compare with the published row's app_id below.
        String currentAppId = ApTokenUtil.getCurrentAppId();
        // The key list comes from the ModelOidDTO, so the match is made on whatever keys
        // TableCompareUtil derives from code, table names and tenant.
        List<Object> pkList = TableCompareUtil.getPkList(modelOid);
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();

        DWQueryInfo queryInfo = new DWQueryInfoBuilder().setOids(pkList).create();
        queryInfo.setTableName("dw_lcdp_model");

        DWDataSet dataSet = modelTableHelperExpress.getTargetDao().select(queryInfo, option);
        // A null data set or an empty table gives null. When several rows match, only the first is
        // returned.
        if (dataSet != null && dataSet.getTable("dw_lcdp_model").getRows().size() > 0) {
            DWDataRow dataRow = dataSet.getTable("dw_lcdp_model").getRow(0);
            String publishedAppId  = (String)dataRow.get("app_id");
            // An app id mismatch only logs a warning; the published row is still returned to the
            // caller.
            if(! currentAppId.equals(publishedAppId)){
                log.warn("{} code({}) diff appid, draft({}), published({})", CLASS_LOG_TAG, modelOid.getCode(),
                        currentAppId, publishedAppId);
            }
            return dataRow;
        }

        return null;
    }

    /**
     * 根据主表编码和应用编码查询扩展模型数据
     */
    public List<DWDataRow> getExtendPublishedModels(String mainTableCode,String appCode) throws DWEaiException {
        // Reads with the same option object type used by every read in this class.
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        String joinTableAliasName = "model";
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_extend");
        // Join condition pairing dw_lcdp_model.code with dw_lcdp_model_extend.extend_model_code,
        // so each extend entry brings its own model row.
        DWOnColumn onColumn = new DWOnColumn("code", DWQueryValueOperator.Equals, "extend_model_code");
        DWQueryJoinTable extendJoinTable = new DWQueryJoinTable("dw_lcdp_model_extend");
        DWQueryJoinTable modelJoinTable = new DWQueryJoinTable("dw_lcdp_model",joinTableAliasName);
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join, modelJoinTable,extendJoinTable, onColumn);
        // Both filters are on the joined extend columns: one main table and one app code.
        queryInfo.addFieldInfo("main_table_code", DWQueryValueOperator.Equals, mainTableCode);
        queryInfo.addFieldInfo("app_code", DWQueryValueOperator.Equals, appCode);
        // Only the model table's columns are selected through the alias, so the returned rows look
        // like plain dw_lcdp_model rows.
        queryInfo.addSelectField(joinTableAliasName+".*");
        DWDao targetDao = modelTableHelperExpress.getTargetDao();
        DWDataSet dataSet = targetDao.select(queryInfo,option);
        DWDataTable dwModelTable = dataSet.getTables().getPrimaryTable();
        List<DWDataRow> resultDataRow = new ArrayList<>();
        // Rows are copied into a new list in the order of the primary result table. No match gives
        // an empty list, not null.
        for (DWDataRow tempRow : dwModelTable.getRows()){
            resultDataRow.add(tempRow);
        }
        return resultDataRow;
    }

    /**
     * 根据主表编码和扩展模型编码查询扩展模型数据，已发布的扩展租户与目标租户不一致时报错
     */
    public List<DWDataRow> getTenantExtendPublishedModels(String mainTableCode,List<String> draftExtendModeNames,String draftTargetTenantId) throws DWEaiException {
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        String joinTableAliasName = "model";
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_extend");
        DWOnColumn onColumn = new DWOnColumn("code", DWQueryValueOperator.Equals, "extend_model_code");
        DWQueryJoinTable extendJoinTable = new DWQueryJoinTable("dw_lcdp_model_extend");
        DWQueryJoinTable modelJoinTable = new DWQueryJoinTable("dw_lcdp_model",joinTableAliasName);
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join, modelJoinTable,extendJoinTable, onColumn);
        queryInfo.addFieldInfo("main_table_code", DWQueryValueOperator.Equals, mainTableCode);
        // Matches any extend model code in the draft's list by means of an IN condition built from
        // an array copy of the list.
        queryInfo.addFieldInfo("extend_model_code", DWQueryValueOperator.In,draftExtendModeNames.toArray(new String[0]));
        // Adds extend_tenant_id and extend_model_code to the model columns so each row can be
        // checked against the draft's tenant below.
        queryInfo.addSelectField(joinTableAliasName+".*, dw_lcdp_model_extend.extend_tenant_id as extend_tenant_id, "+
                                            "dw_lcdp_model_extend.extend_model_code as extend_model_code");
        DWDao targetDao = modelTableHelperExpress.getTargetDao();
        DWDataSet dataSet = targetDao.select(queryInfo,option);
        DWDataTable dwModelTable = dataSet.getTables().getPrimaryTable();
        List<DWDataRow> resultDataRow = new ArrayList<>();
        // Maps extend model code to published tenant id for each row whose tenant differs; a
        // second mismatching row with the same code overwrites the first.
        Map<String,String> allErrorRow = new HashMap<>();
        for (DWDataRow tempRow : dwModelTable.getRows()){
            String publishedExtendTenantId = (String)tempRow.get("extend_tenant_id");
            // A row whose published tenant is null also counts as a mismatch, because equals on a
            // non-null draft tenant returns false for null.
            if(!draftTargetTenantId.equals(publishedExtendTenantId)){
                allErrorRow.put((String) tempRow.get("extend_model_code"),publishedExtendTenantId);
            }
            resultDataRow.add(tempRow);
        }
        // Example: draft tenant T1, rows A with T1 and B with T2 give the map {B=T2}, so the call
        // throws and returns no rows, even though A matched.
        if(MapUtils.isNotEmpty(allErrorRow)){
            // The localized template receives the main table code, the map's text form and the
            // draft tenant, in that order.
            String errorMessage = String.format(ResourceBundleUtils.getString("lcdp.modeldriven.tenant.publish.fail.sameExtendCodeButDiffTenantId"), mainTableCode, allErrorRow, draftTargetTenantId);
            DWEaiException eaiException = new DWEaiException();
            eaiException.setMessage(errorMessage);
            throw  eaiException;
        }
        return resultDataRow;
    }

    /**
     * 根据主表编码和扩展租户查询扩展模型数据
     */
    public List<DWDataRow> getTenantExtendPublishedModels(String mainTableCode,String tenantId) throws DWEaiException {
        // Same join as the other overloads, filtered by main table code and a single extend tenant
        // id, returning only the model columns.
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        String joinTableAliasName = "model";
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_extend");
        DWOnColumn onColumn = new DWOnColumn("code", DWQueryValueOperator.Equals, "extend_model_code");
        DWQueryJoinTable extendJoinTable = new DWQueryJoinTable("dw_lcdp_model_extend");
        DWQueryJoinTable modelJoinTable = new DWQueryJoinTable("dw_lcdp_model",joinTableAliasName);
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join, modelJoinTable,extendJoinTable, onColumn);
        queryInfo.addFieldInfo("main_table_code", DWQueryValueOperator.Equals, mainTableCode);
        queryInfo.addFieldInfo("extend_tenant_id", DWQueryValueOperator.Equals,tenantId);
        queryInfo.addSelectField(joinTableAliasName+".*");
        DWDao targetDao = modelTableHelperExpress.getTargetDao();
        DWDataSet dataSet = targetDao.select(queryInfo,option);
        DWDataTable dwModelTable = dataSet.getTables().getPrimaryTable();
        List<DWDataRow> resultDataRow = new ArrayList<>();
        for (DWDataRow tempRow : dwModelTable.getRows()){
            String extendTenantId = (String)tempRow.get("extend_tenant_id");
            resultDataRow.add(tempRow);
        }
        return resultDataRow;
    }


    /**
     * Reads dw_lcdp_model rows whose code is in the given list, without the extend join; no match
     * gives an empty list.
     */
    public List<DWDataRow> getExtendPublishedDataRows(List<String> codes) throws DWEaiException {
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model");
        queryInfo.addFieldInfo("code", DWQueryValueOperator.In, codes.toArray(new String[0]));
        DWDataSet dataSet = modelTableHelperExpress.getTargetDao().select(queryInfo,option);
        DWDataTable dwModelTable = dataSet.getTables().getPrimaryTable();
        List<DWDataRow> resultDataRow = new ArrayList<>();
        for (DWDataRow tempRow : dwModelTable.getRows()){
            resultDataRow.add(tempRow);
        }
        return resultDataRow;
    }




    /**
     * 删除模型结构，及业务表
     */
    public DWServiceResult deleteModelSchema(ModelDTO model, Map<String, Object> messageBody) throws Exception {
        // Starts empty, so a missing published row yields an empty data map with only a message.
        Map<String, Object> returnData = new HashMap<>();
        String returnMessage = "";
        // In the bm role, the whole deletion is handed to BMPublishHelper with the raw message
        // body, and the return message stays empty.
        if(BMProperties.getProperties().isEnabled() && BMProperties.getProperties().getRole() == BMRole.bm){
            returnData = this.bmPublishHelper.deleteModelSchema(messageBody);
        }else{
            // Overwrites any app id on the incoming model with the one from the current token.
            String appId = ApTokenUtil.getCurrentAppId();
            model.setAppId(appId);

            String code = model.getCode();
            log.debug("code({}) input model_schema", model.getCode());

            String tenantId = model.getTargetTenantId();
            // No table names are given, so the lookup is by code and target tenant only.
            ModelOidDTO modelOidDTO = new ModelOidDTO(code,null, tenantId);

            DWDataRow publishedDataRow = this.getPublished(modelOidDTO);
            // A missing or empty published row is not an error: the method logs the "datanone"
            // message and returns normally.
            if(publishedDataRow == null || publishedDataRow.getData().size() == 0){
                returnMessage = String.format(ResourceBundleUtils.getString("lcdp.modeldriven.publish.delete.datanone"));
                log.warn(returnMessage);
            }else {

                // Replaces the model's schema with the parsed published schema, so the model
                // passed to deletePublished carries the published structure rather than what the
                // caller sent.
                model.setSchema(ModelSchemaUtil.getModelSchema((String)publishedDataRow.get("model_schema")));

                DWSQLExecutionResult publishedDelete = modelPublishHelper.deletePublished(model,publishedDataRow);
                // The data map reports the number of published rows removed under the key "model".
                returnData.put("model",publishedDelete.getDeleteCount());
                returnMessage = ResourceBundleUtils.getString("lcdp.modeldriven.publish.delete.success");
                //处理扩展模型元数据
                if(publishedDelete.getDeleteCount() == 1 && modelTableHelperExpress.extendTableExisted()){
                    modelExtendPublishHelper.deleteExtendModelSchema(model,publishedDataRow);
                }
            }
        }

        return DWServiceResultBuilder.build(returnMessage, returnData);
    }



    /**
     * Runs in the caller's transaction or a new one, and rolls back on any Exception, including
     * checked ones such as DWEaiException.
     */
    @Transactional(propagation = Propagation.REQUIRED,rollbackFor=Exception.class)
    public Map<String, Object> deleteModelInfoForDeleteModel(ModelDTO model) throws DWEaiException {
        DWDataSetOperationOption optionDelete = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        // Batch-condition mode makes the table's delete use the condition below rather than
        // individual row keys.
        optionDelete.getDeleteOption().enableBatchCondition();

        DWBatchCondition batchCondition = new DWBatchCondition();
        String code = model.getCode();
        String appId = model.getAppId();
        // Both conditions must match: rows of dw_lcdp_model_info with this code and this app id.
        batchCondition.addFieldInfo("code", DWQueryValueOperator.Equals, code);
        batchCondition.addFieldInfo("app_id", DWQueryValueOperator.Equals, appId);

        DWDataSet dataSetModelInfo = new DWDataSet();
        dataSetModelInfo.newTable("dw_lcdp_model_info").delete(batchCondition);
        DWSQLExecutionResult returnDaoValue = modelTableHelperExpress.getTargetDao().execute(dataSetModelInfo, optionDelete);
        Map<String, Object> returnValue = new HashMap<>();
        if(log.isDebugEnabled()) {
            log.info("{} code({}) model_info deleted count({})", CLASS_LOG_TAG, code, returnDaoValue.getDeleteCount());
        }
        return returnValue;
    }

    /**
     * Joins or opens a transaction that rolls back on any Exception.
     */
    @Transactional(propagation = Propagation.REQUIRED,rollbackFor=Exception.class)
    public Object deleteModel(ModelDTO model) throws DWEaiException {
        String code = model.getCode();

        Map<String, Object> returnValue = new HashMap<>();
        // Builds its own option instead of the shared helper one, with tenant and management-field
        // handling switched off; the only delete condition is code.
        DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
        optionDelete.setTenantEnabled(false);
        optionDelete.setManagementFieldEnabled(false);
        optionDelete.getDeleteOption().enableBatchCondition();

        DWBatchCondition codeCondition = new DWBatchCondition();
        codeCondition.addFieldInfo("code", DWQueryValueOperator.Equals, code);
        DWDataSet dataSetModel = new DWDataSet();
        dataSetModel.newTable("dw_lcdp_model").delete(codeCondition);
        DWSQLExecutionResult deleteModelResult = modelTableHelperExpress.getTargetDao().execute(dataSetModel, optionDelete);
        // The result map reports the deleted row count under the table name "dw_lcdp_model".
        returnValue.put("dw_lcdp_model", deleteModelResult.getDeleteCount());

        if (log.isDebugEnabled()) {
            log.debug("code({}) deleted ({})", code, returnValue);
        }

        return returnValue;

    }

    /**
     * 发布模型服务
     * 1. 拆分草稿模型与已发布模型
     * 2. 创建或修改表结构
     * 3. 清事业围元数据(domain数据)缓存
     */
    public DWEAIResult publishDraft(Map<String, Object> messageBody) throws Exception {
        // The draft model and the extra map come from the shared context, so that context must
        // already hold the draft before this is called.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();

        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        String code = draftModel.getCode();
        String modelTargetTenantId = draftModel.getTargetTenantId();

        // 初始化返回单据编码数据
        HashMap<String, Object> returnValue = new HashMap<>();
        // The document code is put into returnValue; in the bm branch publishResult is replaced by
        // the helper's result.
        DWEAIResult publishResult = EaiResultUtil.getDWEAIResult(returnValue);
        returnValue.put("code",code);


        BMProperties bmProperties = BMProperties.getProperties();
        // The bm role registers and calls the BMD service through BMPublishHelper and skips all
        // local table work below.
        if(bmProperties.isEnabled() && bmProperties.getRole() == BMRole.bm){
            /** 提前注册与调用BMD服务 **/
            publishResult = this.bmPublishHelper.registerServiceAndCallBmdService(draftModel, messageBody);
        }else{
            /** 拆分草表模型 **/
            List<ModelTable> draftModelTables = ModelSchemaUtil.getModelTables(draftModelSchema, false);
            // The map's keys serve as the table names for the lookup and the cache clearing below.
            Map<String, ModelTable> draftModelTableMap = ModelSchemaUtil.getModelTableMap(draftModelTables);
            extraMapOfModelContext.put("draftModelTables", draftModelTableMap);

            /** 获取已发布模型的表集合 **/
            List<String> dirtyTableNames = draftModelTableMap.keySet().stream().collect(Collectors.toList());
            // Unlike deleteModelSchema, the lookup key here also carries the draft's table names.
            ModelOidDTO modelOidDTO = new ModelOidDTO(code, dirtyTableNames, modelTargetTenantId, null);
            // A null result selects the create path; any row selects the update path.
            DWDataRow publishedDataRow = getPublished(modelOidDTO);

            /** 拆分已发布的模型 **/
            if(publishedDataRow != null) {
                /** 更新流程 - 该模型已经发布过 **/
                modelDrivenContext.setNewModelPublish(false);
                log.debug("code({}) preparing alter schema",draftModel.getCode());
                // 将已发布数据转换为ModelDTO
                ModelDTO publishedModel = ModelSchemaUtil.getModel(publishedDataRow);
                modelDrivenContext.setPublishedModel(publishedModel);
                ModelSchemaDTO publishedModelSchema = publishedModel.getSchema();
                // The published schema is reorganized before its tables are split out, so both
                // sides are compared in the same form.
                ModelSchemaUtil.reorganize(publishedModelSchema);
                // 缓存从domian拿出的的json
                String publishedModelStr = (String)publishedDataRow.get("model_schema");
                // Keeps the raw published JSON as a single String under "pModelSchemaStr".
                extraMapOfModelContext.put("pModelSchemaStr", publishedModelStr);
                List<ModelTable> publishedModelTables = ModelSchemaUtil.getModelTables(publishedModelSchema, false);
                Map<String, ModelTable> publishedModelTableMap = ModelSchemaUtil.getModelTableMap(publishedModelTables);
                extraMapOfModelContext.put("publishedModelTables", publishedModelTableMap);
                List<String> publishedTableNames = publishedModelTableMap.keySet().stream().collect(Collectors.toList());

                // Union of published and draft names, so tables dropped from the draft and new
                // tables are both looked up. Example: published [a, b] and draft [b, c] give a, b
                // and c once each. The cast relies on union returning a list.
                List<String> mixTableNames = (List<String>) CollectionUtils.union(publishedTableNames, dirtyTableNames);

                // Only tables that exist come back as keys, which is why the key set becomes
                // "existedTableNames".
                Map<String, Object> mixModelTableMap = modelTableHelperExpress.getModelTableFromDatabase(mixTableNames);
                extraMapOfModelContext.put("actualModelTablesFromDB", mixModelTableMap);
                List<String> existedTableNames = mixModelTableMap.keySet().stream().collect(Collectors.toList());
                extraMapOfModelContext.put("existedTableNames", existedTableNames);

                // Widens the names used for cache clearing at the end to include tables that are
                // only in the published model.
                dirtyTableNames = mixTableNames;

                /** 2. 更新表结构 **/
                ModelPublishedEspResult modelPublishedEspResult = modelPublishHelper.alterTableExpress();
                // Extend schemas are processed only after a SUCCESS status and only when the
                // extend table exists; UNCHANGED or FAILURE skips them.
                if(modelPublishedEspResult.getPublishStatusEnum() == PublishStatusEnum.SUCCESS && modelTableHelperExpress.extendTableExisted()){
                    // The maps are rebuilt from the same table lists to get the draft and
                    // published table codes passed to the extend helper.
                    Map<String, ModelTable> draftParentModelTableMap = ModelSchemaUtil.getModelTableMap(draftModelTables);
                    List<String> draftParentModelCodes = draftParentModelTableMap.keySet().stream().collect(Collectors.toList());
                    Map<String, ModelTable> publishParentModelTableMap = ModelSchemaUtil.getModelTableMap(publishedModelTables);
                    List<String> publishedParentModelCodes = publishParentModelTableMap.keySet().stream().collect(Collectors.toList());
                    modelExtendPublishHelper.processExtendModelSchema(draftParentModelCodes,publishedParentModelCodes,code);
                }

                PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
                // Only FAILURE gives "-1"; SUCCESS and UNCHANGED both give "0".
                publishResult.setCode(PublishStatusEnum.FAILURE.equals(publishStatus) ? "-1" : "0");
            } else {
                /** 创建流程 - 该模型尚未发布过 **/
                Map<String, Object> mixModelTableMap = modelTableHelperExpress.getModelTableFromDatabase(dirtyTableNames);
                extraMapOfModelContext.put("actualModelTablesFromDB", mixModelTableMap);
                List<String> existedTableNames = mixModelTableMap.keySet().stream().collect(Collectors.toList());
                extraMapOfModelContext.put("existedTableNames", existedTableNames);

                /** 2. 创建业务数据表 **/
                log.debug("code({}) preparing create schema", code);
                // This is ModelPublishHelper's create-or-alter, not the method of the same name in
                // this class.
                ModelPublishedEspResult modelPublishedEspResult = modelPublishHelper.createOrAlterCustomizeTableExpress();
                PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
                publishResult.setCode(PublishStatusEnum.FAILURE.equals(publishStatus) ? "-1" : "0");
            }

            /** 3. 清事业围元数据(domain数据)缓存 **/
            ModelDrivenMetadataUtil.removeRdbmsMetadata(code, dirtyTableNames);
        }
        // Checked on both the bm and local branches, so a "returnSql" left in the extra map is
        // attached either way.
        Object returnSql =  ModelDrivenContextExtraUtil.getPublishReturnSql(extraMapOfModelContext);
        if(returnSql != null) {
            //绑定sql
            publishResult.getParameter().put("returnSql", returnSql);
        }
        return publishResult;
    }



    /**
     * Keeps the published names that also appear in the dirty list, in published order. Example:
     * published [a, b, c] and dirty [b, c, d] give [b, c].
     */
    private static List<String> getDropModeCodes(List<String> dirtyTableNames, List<String> publishedTableNames) {
        List<String> finalDirtyTableNames = dirtyTableNames;
        List<String> dropTableNames = publishedTableNames.stream().filter(pTableName -> finalDirtyTableNames.contains(pTableName))
                .collect(Collectors.toList());
        return dropTableNames;
    }

    /**
     * 发布应用扩展模型
     */
    public DWEAIResult processApplicationExtendSchemaPublish(Map<String, Object> messageBody) throws Exception {
        // Publishes an application-level extend model: the draft carries schemaExtends with a main
        // table and a list of extend schemas instead of a single schema.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();

        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        String draftModelCode = draftModel.getCode();
        ModelSchemaExtends draftModelSchemaExtends = draftModel.getSchemaExtends();
        String draftMainTableName = draftModelSchemaExtends.getExtendMainTable();
        List<ModelSchemaDTO> draftExtendModelSchemas = draftModelSchemaExtends.getExtendModels();
        // 初始化返回单据编码数据
        HashMap<String, Object> returnValue = new HashMap<>();
        DWEAIResult publishResult = EaiResultUtil.getDWEAIResult(returnValue);
        returnValue.put("code",draftModelCode);

        BMProperties bmProperties = BMProperties.getProperties();
        // The bm role calls BMD through BMPublishHelper with only the code and message body; no
        // tables are touched here.
        if(bmProperties.isEnabled() && bmProperties.getRole() == BMRole.bm){
            /** 调用BMD服务 **/
            publishResult = this.bmPublishHelper.callBmdService(draftModelCode, messageBody);
        }else{
            /** 拆分草表模型 **/
            Map<String,ModelSchemaDTO> draftModelSchemaMap = ModelSchemaUtil.getChildrenModelSchemaMap(draftExtendModelSchemas);
            List<ModelTable> draftModelTables = ModelSchemaUtil.getModelTablesWithPhysicalColumns(draftModelSchemaMap);
            Map<String, ModelTable> draftModelTableMap = ModelSchemaUtil.getModelTableMap(draftModelTables);
            extraMapOfModelContext.put("draftModelTables", draftModelTableMap);

            List<String> dirtyTableNames = draftModelTableMap.keySet().stream().collect(Collectors.toList());
            List<String> currentModelCodeNames = new ArrayList<>();
            List<ModelExtendModelInfo> draftExtendModelInfos = draftModelSchemaExtends.getExtendModelInfo();
            // An empty or null extend info list stops the publish with a DWBusinessException
            // before any lookup or table work.
            if(CollectionUtils.isEmpty(draftExtendModelInfos)){
                throw new DWBusinessException("modelExtend ExtendModelInfo is empty");
            }
            // Only the first extend info's app code is used to find published extend models.
            String draftAppCode = draftExtendModelInfos.get(0).getAppCode();
            draftExtendModelInfos.stream().forEach(extendModeInfo -> currentModelCodeNames.add(extendModeInfo.getCurrentModelCode()));
            /** 获取发布的模型扩展表集合 **/
            List<DWDataRow> publishedDataRow = new ArrayList<>();
            // Marks the draft as an "extend" model before it is compared and published.
            draftModel.setModelType("extend");
            // Published rows are found by main table and app code, not by the draft's own code.
            publishedDataRow = getExtendPublishedModels(draftMainTableName,draftAppCode);

            /** 拆分已发布的模型 **/
            if(CollectionUtils.isNotEmpty(publishedDataRow)) {
                /** 更新流程 - 该模型已经发布过 **/
                modelDrivenContext.setNewModelPublish(false);

                log.debug("{}[extendSchemaPublishDraft] code({}) preparing alter schema:({}), code({})", CLASS_LOG_TAG, draftModel.getCode(), dirtyTableNames, draftModelCode);
                // 将已发布数据转换为ModelSchemaDTO
                Map<String, Object> modelSchemaStrMap = new HashMap<>(); // 缓存domian拿出的的json
                List<ModelSchemaDTO> publishedModelSchemas = new ArrayList<>();
                ModelDTO publishedModel = new ModelDTO();
                // Each published row becomes one schema, keyed by schema name in
                // modelSchemaStrMap. The tenant, app, target tenant and type fields are
                // overwritten on each pass, so with rows r1 and r2 the published model keeps r2's
                // values.
                for(DWDataRow dataRow : publishedDataRow){
                    ModelSchemaDTO publishedModelSchema = ModelSchemaUtil.parseModelSchema(dataRow);
                    ModelSchemaUtil.reorganize(publishedModelSchema);
                    String publishedModelStr = (String)dataRow.get("model_schema");
                    publishedModelSchemas.add(publishedModelSchema);
                    modelSchemaStrMap.put(publishedModelSchema.getName(),publishedModelStr);
                    publishedModel.setTenantId((String)dataRow.get("extend_tenant_id"));
                    publishedModel.setAppId((String)dataRow.get("app_id"));
                    publishedModel.setTargetTenantId((String)dataRow.get("target_tenant_id"));
                    publishedModel.setModelType((String)dataRow.get("model_type"));
                }
                ModelSchemaExtends publishedSchemaExtends = new ModelSchemaExtends();
                publishedSchemaExtends.setExtendModels(publishedModelSchemas);
                publishedModel.setCode(draftModelCode);
                // The published side is always treated as built on existing tables.
                publishedModel.setUseExistedTable(ModelCreateTypeEnum.EXISTED_TABLE);
                publishedModel.setSchemaExtends(publishedSchemaExtends);


                Map<String,ModelSchemaDTO> publishedModelSchemaMap = ModelSchemaUtil.getChildrenModelSchemaMap(publishedModelSchemas);
                List<ModelTable> publishedModelTables = ModelSchemaUtil.getModelTablesWithPhysicalColumns(publishedModelSchemaMap);
                // Unlike publishDraft, the extend path also shares the published schema map
                // through the context.
                extraMapOfModelContext.put("publishedModelSchemaMap", publishedModelSchemaMap);
                Map<String, ModelTable> publishedModelTableMap = ModelSchemaUtil.getModelTableMap(publishedModelTables);
                extraMapOfModelContext.put("publishedModelTables", publishedModelTableMap);
                List<String> publishedTableNames = publishedModelTableMap.keySet().stream().collect(Collectors.toList());

                // Same union as in publishDraft, so published-only extend tables are looked up and
                // their cache is cleared too.
                List<String> mixTableNames = (List<String>) CollectionUtils.union(publishedTableNames, dirtyTableNames);

                Map<String, Object> mixModelTableMap = modelTableHelperExpress.getModelTableFromDatabase(mixTableNames);
                extraMapOfModelContext.put("actualModelTablesFromDB", mixModelTableMap);
                List<String> existedTableNames = mixModelTableMap.keySet().stream().collect(Collectors.toList());
                extraMapOfModelContext.put("existedTableNames", existedTableNames);
                dirtyTableNames = mixTableNames;

                /** 2. 更新表结构 **/
                extraMapOfModelContext.put("pModelSchemaStr",modelSchemaStrMap);
                // The published model is set only now, just before the extend alter reads the
                // context.
                modelDrivenContext.setPublishedModel(publishedModel);
                ModelPublishedEspResult modelPublishedEspResult = modelExtendPublishHelper.alterExtendModel();

                PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
                publishResult.setCode(PublishStatusEnum.FAILURE.equals(publishStatus) ? "-1" : "0");
            } else {
                /** 创建流程 - 该模型尚未发布过 **/
                Map<String, Object> mixModelTableMap = modelTableHelperExpress.getModelTableFromDatabase(dirtyTableNames);
                extraMapOfModelContext.put("actualModelTablesFromDB", mixModelTableMap);
                List<String> existedTableNames = mixModelTableMap.keySet().stream().collect(Collectors.toList());
                extraMapOfModelContext.put("existedTableNames", existedTableNames);

                /** 2. 创建业务数据表 **/
                log.debug("{}[extendSchemaPublishDraft] code({}) process schema({})", CLASS_LOG_TAG, draftModelCode, dirtyTableNames);
                // With no arguments, the extend helper works from the entries put into the context
                // above.
                ModelPublishedEspResult modelPublishedEspResult = modelExtendPublishHelper.extendModelCreateOrAlterCustomizeTable();
                PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
                publishResult.setCode(PublishStatusEnum.FAILURE.equals(publishStatus) ? "-1" : "0");
            }

            /** 3. 清事业围元数据(domain数据)缓存 **/
            ModelDrivenMetadataUtil.removeRdbmsMetadata(draftModelCode, dirtyTableNames);
        }
        Object returnSql =  ModelDrivenContextExtraUtil.getPublishReturnSql(extraMapOfModelContext);
        if(returnSql != null) {
            //绑定sql
            publishResult.getParameter().put("returnSql", returnSql);
        }
        return publishResult;
    }

    /**
     * 租户扩展模型发布
     */
    public DWEAIResult processTenantExtendSchemaPublish(Map<String, Object> messageBody) throws Exception {
        // Publishes a tenant-level extend model; unlike the application path, create and alter are
        // not split.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String, Object> extraMapOfModelContext = modelDrivenContext.getExtraMap();

        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        String draftModelCode = draftModel.getCode();
        ModelSchemaExtends draftModelSchemaExtends = draftModel.getSchemaExtends();
        String draftMainTableName = draftModelSchemaExtends.getExtendMainTable();
        List<ModelSchemaDTO> draftExtendModelSchemas = draftModelSchemaExtends.getExtendModels();
        // 初始化返回单据编码数据
        HashMap<String, Object> returnValue = new HashMap<>();
        DWEAIResult publishResult = EaiResultUtil.getDWEAIResult(returnValue);
        returnValue.put("code",draftModelCode);

        BMProperties bmProperties = BMProperties.getProperties();
        // The bm role calls BMD through BMPublishHelper and skips the local tenant check and table
        // work.
        if(bmProperties.isEnabled() && bmProperties.getRole() == BMRole.bm){
            /** 调用BMD服务 **/
            publishResult = this.bmPublishHelper.callBmdService(draftModelCode, messageBody);
        }else{
            /** 拆分草表模型 **/
            Map<String,ModelSchemaDTO> draftModelSchemaMap = ModelSchemaUtil.getChildrenModelSchemaMap(draftExtendModelSchemas);
            List<ModelTable> draftModelTables = ModelSchemaUtil.getModelTablesWithPhysicalColumns(draftModelSchemaMap);
            Map<String, ModelTable> draftModelTableMap = ModelSchemaUtil.getModelTableMap(draftModelTables);
            extraMapOfModelContext.put("draftModelTables", draftModelTableMap);

            List<String> dirtyTableNames = draftModelTableMap.keySet().stream().collect(Collectors.toList());
            List<String> currentModelCodeNames = new ArrayList<>();
            List<ModelExtendModelInfo> draftExtendModelInfos = draftModelSchemaExtends.getExtendModelInfo();
            // An empty or null extend info list aborts with a DWBusinessException before the
            // tenant check.
            if(CollectionUtils.isEmpty(draftExtendModelInfos)){
                throw new DWBusinessException("modelExtend ExtendModelInfo is empty");
            }
            draftExtendModelInfos.stream().forEach(extendModeInfo -> currentModelCodeNames.add(extendModeInfo.getCurrentModelCode()));
            /** 获取发布的模型扩展表集合 **/
            List<DWDataRow> publishedDataRow = new ArrayList<>();
            draftModel.setModelType("tenant");
            // The current model codes of all extend infos are the IN list of the tenant check;
            // toList gives an unmodifiable list.
            List<String> draftExtendModeNames = draftExtendModelInfos.stream().map(ModelExtendModelInfo::getCurrentModelCode).toList();
            // The boolean "tenant" flag in the extra map marks this context as a tenant publish.
            extraMapOfModelContext.put("tenant",true);
            // Serves as the tenant check: if any published extend row for these codes belongs to a
            // tenant other than the draft's tenant id, this throws before any table work.
            publishedDataRow = getTenantExtendPublishedModels(draftMainTableName,draftExtendModeNames,draftModel.getTenantId());

            //不区分创建流程、修改流程,创建修改统一表达
            Map<String, Object> mixModelTableMap = modelTableHelperExpress.getModelTableFromDatabase(dirtyTableNames);
            extraMapOfModelContext.put("actualModelTablesFromDB", mixModelTableMap);
            List<String> existedTableNames = mixModelTableMap.keySet().stream().collect(Collectors.toList());
            extraMapOfModelContext.put("existedTableNames", existedTableNames);

            /** 2. 创建或修改业务数据表 **/
            log.debug("{}[extendSchemaPublishDraft] code({}) process schema({})", CLASS_LOG_TAG, draftModelCode, dirtyTableNames);
            // The same helper as the application create path, reading the draft tables and
            // existing names from the context.
            ModelPublishedEspResult modelPublishedEspResult = modelExtendPublishHelper.extendModelCreateOrAlterCustomizeTable();
            PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
            publishResult.setCode(PublishStatusEnum.FAILURE.equals(publishStatus) ? "-1" : "0");

            /** 3. 清事业围元数据(domain数据)缓存 **/
            ModelDrivenMetadataUtil.removeRdbmsMetadata(draftModelCode, dirtyTableNames);
        }
        Object returnSql =  ModelDrivenContextExtraUtil.getPublishReturnSql(extraMapOfModelContext);
        if(returnSql != null) {
            //绑定sql
            publishResult.getParameter().put("returnSql", returnSql);
        }
        return publishResult;
    }




    /**
     * Builds a one-element key list whose single map holds the model code under "code".
     */
    private List<Object> getModelExtendsPkList(ModelOidDTO modelOid) {
        Map<String,Object> pkMap = new HashMap<>();
        pkMap.put("code",modelOid.getCode());
        return Collections.singletonList(pkMap);
    }





    /**
     * 执行模型配置,build database table express
     */
    public ModelPublishedEspResult createOrAlterCustomizeTableExpress() throws Exception{
        // Reads the draft from the shared context; its use-existed-table value must be set, since
        // the debug line reads it unconditionally.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        log.debug("[ModelPublishService][createOrAlterCustomizeTableExpress] code({}) useExistedTable={}", draftModel.getCode(),
                draftModel.getUseExistedTable().getTypeChar());
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        //验证模型结构
        ModelSchemaUtil.checkModelSchema(draftModelSchema, true);
        // "draftModelTables" must already be in the extra map, as the publish methods put it
        // there; without it, values() on null throws.
        Map<String, ModelTable> draftModelTableMap = (Map<String, ModelTable>)modelDrivenContext.getExtraMap().get("draftModelTables");
        List<ModelTable> draftModelTables = draftModelTableMap.values().stream().collect(Collectors.toList());
        // Starts as UNCHANGED but is always set to SUCCESS or FAILURE from the create result
        // below.
        AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<PublishStatusEnum>(PublishStatusEnum.UNCHANGED);

        DWServiceResult serviceResult = modelTableHelperExpress.createCustomizeTableExpress(draftModelTables);
        boolean createRunStatus = serviceResult.getSuccess();
        // The message is only formatted when debug logging is on.
        if(log.isDebugEnabled()) {
            String serviceResultMessage = serviceResult.getMessage();
            String logMessage = String.format("[createOrAlterCustomizeTableExpress] execute result(%b), description:(%s)", createRunStatus, serviceResultMessage);
            log.debug(logMessage);
        }
        if(createRunStatus) {
            createStatus.set(PublishStatusEnum.SUCCESS);
        }else {
            createStatus.set(PublishStatusEnum.FAILURE);
        }
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(createStatus.get());
        // The raw service result is kept alongside the status so callers can read its message.
        publishedEspResult.setServiceResult(serviceResult);
        return publishedEspResult;
    }
}
