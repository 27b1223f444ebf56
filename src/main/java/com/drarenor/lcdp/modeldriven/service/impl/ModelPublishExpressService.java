/*
 * Publishes a low-code model draft into real database tables and removes published models again.
 * publishDraft reads the draft from ModelDrivenContext and looks up the published dw_lcdp_model
 * row by current app id and code. With no published row it creates the tables, or registers an
 * existing table, and writes the model design rows. Otherwise it compares the draft schema against
 * the published schema and sends the resulting DML and DDL lists to ModelTableHelperExpress.
 * Deletion drops the published tables, then removes the model info and model rows. Cross-method
 * calls go through the injected self reference so their @Transactional settings take effect.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryInfoBuilder;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.dao.DWServiceResultBuilder;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetBuilder;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelOidDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.pojo.PublishModelStatusDTO;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSqlGenerator;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelper;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ModelPublishExpressService {

    private static final Logger log = LoggerFactory.getLogger(ModelPublishExpressService.class);

    /**
     * Used directly only for the published-model lookup and for the batch deletes on dw_lcdp_model
     * and dw_lcdp_model_info. All create, alter and drop SQL goes through modelTableHelperExpress
     * instead.
     */
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;

    /**
     * Runs the generated table SQL and writes the model design data. Each call reports success as
     * a DWServiceResult or a boolean, and the methods here turn that into a PublishStatusEnum.
     */
    @Autowired
    private ModelTableHelperExpress modelTableHelperExpress;

    @Autowired
    private ModelPublishExpressService modelPublishExpressService;

    /**
     * 获取发布后的数据
     *
     * @param modelOid 发布的模型参数对象
     * @return DWDataRow 返回发布的模型详情
     */
    public DWDataRow getPublished(ModelOidDTO modelOid) {
        // Only the code of modelOid is used for the lookup. Its table names and tenant id are
        // ignored, and the app id always comes from the current token.
        String appId = ApTokenUtil.getCurrentAppId();

        List<Object> pkList = getPkList(appId, modelOid);

        // Tenant and management-field handling are switched off, so the select is driven only by
        // the composite key built above.
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        // 不启用管理属性
        option.setManagementFieldEnabled(false);
        // setOids receives one map as one composite key. For example, app "a1" and code "order"
        // give {app_id=a1, code=order}, which matches at most the row for that pair.
        DWQueryInfo queryInfo = new DWQueryInfoBuilder().setOids(pkList).create();
        queryInfo.setTableName("dw_lcdp_model");
        DWDataSet dataSet = dao.select(queryInfo, option);
        // Only the first row is returned. Null means the model has never been published, and
        // callers branch on that.
        if (dataSet != null && dataSet.getTable("dw_lcdp_model").getRows().size() > 0) {
            DWDataRow dataRow = dataSet.getTable("dw_lcdp_model").getRow(0);
            return dataRow;
        } else {
            return null;
        }
    }

    /**
     * 删除就模型数据
     *
     * @param model 模型
     * @return DWServiceResult 返回删除结果
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public DWServiceResult deleteModelSchema(ModelDTO model) throws Exception {
        Map<String, Object> returnData = new HashMap<>();
        // The token's app id overwrites whatever app id the caller put on the model, so every
        // delete below is scoped to the current app.
        String appId = ApTokenUtil.getCurrentAppId();
        model.setAppId(appId);
        String code = model.getCode();

        log.debug("code({}) input model_schema", model.getCode());

        String tenantId = model.getTargetTenantId();
        // The cast on null picks the three-argument constructor overload. The tenant id is passed
        // along but getPublished does not read it.
        ModelOidDTO modelOidDTO = new ModelOidDTO(code, (List<String>) null, tenantId);

        DWDataRow publishedDataRow = modelPublishExpressService.getPublished(modelOidDTO);
        // When the published row exists, its stored schema replaces the caller's schema. When it
        // does not, deletePublished below does nothing and an empty count is returned.
        if (publishedDataRow == null || publishedDataRow.getData().size() == 0) {
            log.warn("code({}) no publishedDataRow data", code);
        } else {
            model.setSchema(ModelSchemaUtil.getModelSchema((String) publishedDataRow.get("model_schema")));
        }

        // Model info rows are deleted before the tables and the model row. All three calls use
        // REQUIRED inside this method's transaction, so a failed table drop also rolls back this
        // delete.
        Map<String, Object> dmlModelInfoDataSet = modelPublishExpressService.deleteModelInfoForDeleteModel(model);
        DWSQLExecutionResult publishedDelete = modelPublishExpressService.deletePublished(model, publishedDataRow, dmlModelInfoDataSet);
        returnData.put("model", publishedDelete.getDeleteCount());
        return DWServiceResultBuilder.build("published deleted model", returnData);
    }

    /**
     * 删除模型信息，用于模型删除后更新模型信息使用
     *
     * @param model 模型
     * @return Map<String, Object> 返回空的结果集
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Map<String, Object> deleteModelInfoForDeleteModel(ModelDTO model) throws SQLException {
        DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
        optionDelete.setManagementFieldEnabled(false);
        optionDelete.setTenantEnabled(false);
        // Batch-condition deletion removes every dw_lcdp_model_info row whose code and app_id
        // equal the given values, however many rows that is.
        optionDelete.getDeleteOption().enableBatchCondition();
        DWBatchCondition batchCondition = new DWBatchCondition();
        String code = model.getCode();
        String appId = model.getAppId();
        batchCondition.addFieldInfo("code", DWQueryValueOperator.Equals, new Object[]{code});
        batchCondition.addFieldInfo("app_id", DWQueryValueOperator.Equals, new Object[]{appId});
        DWDataSet dataSetModelInfo = new DWDataSet();
        dataSetModelInfo.newTable("dw_lcdp_model_info").delete(batchCondition);
        DWSQLExecutionResult returnDaoValue = dao.execute(dataSetModelInfo, optionDelete);
        // The returned map is always empty. deletePublished merges it into its own parameter map,
        // so this path adds no keys there.
        Map<String, Object> returnValue = new HashMap<>();
        if (log.isDebugEnabled()) {
            log.info("code({}) model_info deleted count({})", code, returnDaoValue.getDeleteCount());
        }
        return returnValue;
    }

    /**
     * 删除模型和模型设计
     *
     * @param model 模型
     * @return Object 返回删除的信息
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object deleteModelAndDraft(ModelDTO model) {
        // Only dw_lcdp_model rows matching code and app id are deleted. The count is keyed by
        // table name so deletePublished can copy each entry into its DWSQLExecutionResult.
        String code = model.getCode();
        String appId = model.getAppId();
        Map<String, Object> returnValue = new HashMap<>();
        DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
        optionDelete.setTenantEnabled(false);
        optionDelete.setManagementFieldEnabled(false);
        optionDelete.getDeleteOption().enableBatchCondition();
        DWBatchCondition batchCondition = new DWBatchCondition();
        batchCondition.addFieldInfo("code", DWQueryValueOperator.Equals, new Object[]{code});
        batchCondition.addFieldInfo("app_id", DWQueryValueOperator.Equals, new Object[]{appId});
        DWDataSet dataSetModel = new DWDataSet();
        dataSetModel.newTable("dw_lcdp_model").delete(batchCondition);
        DWSQLExecutionResult deleteModelResult = dao.execute(dataSetModel, optionDelete);
        returnValue.put("dw_lcdp_model", deleteModelResult.getDeleteCount());
        if (log.isDebugEnabled()) {
            log.debug("code({}) deleted ({})", code, returnValue);
        }
        return returnValue;
    }


    /**
     * 执行发布草稿流程
     *
     * @return 返回发布状态修改的结果
     */
    public PublishModelStatusDTO publishDraft() throws Exception {
        // 根据传回的表单schema内容，来生成实际的表和表单数据
        ModelDTO draftModel = ModelDrivenContext.getContext().getDraftModel();
        // The draft model must already be set in ModelDrivenContext, because the create and alter
        // helpers read it from there again.
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        String code = draftModel.getCode();
        String modelDescription = draftModel.getDescription();
        String modelTargetTenantId = draftModel.getTargetTenantId();
        PublishModelStatusDTO publishModelStatus = new PublishModelStatusDTO();
        publishModelStatus.setCode(code);
        publishModelStatus.setDescription(modelDescription);
        publishModelStatus.setTargetTenantId(modelTargetTenantId);
        // 1. 转换输入参数为dw_lcdp_model表的数据（发布时）
        Map<String, Object> draftDataRowMap = ModelDataUtil.buildModelData(draftModel);
        // 解析表单schema，获取所有的表名
        List<String> tableNames = ModelSchemaUtil.getTableNames(draftModelSchema);
        // 2. 查询已发布的数据（dw_lcdp_model表的数据）
        ModelOidDTO modelOidDTO = new ModelOidDTO(code, tableNames, modelTargetTenantId, null);
        // 获取已发布模型数据
        DWDataRow publishedDataRow = getPublished(modelOidDTO);
        log.debug("publishDraft: publishing model (query published schema model db) , publishedModelDataRow = {}", publishedDataRow);

        // 获取当前操作人员sid
        Object userSid = DWServiceContext.getContext().getProfile().get("userSid");

        // Existing published row means an update: the user sid goes into update_user_sid and the
        // schemas are compared. Otherwise it is a first publish and the sid goes into
        // create_user_sid.
        if (publishedDataRow != null) {
            // 3. 如果存在，则更新已发布的模型
            draftDataRowMap.put("update_user_sid", userSid);
            log.debug("code({}) preparing alter schema", draftModel.getCode());

            // 比对两个表单，执行alter表操作
            ModelSchemaDTO publishedModelSchema = ModelSchemaUtil.parseModelSchema(publishedDataRow);
            // publishDraft itself is not transactional. The proxied helper call therefore starts
            // its own transaction if the caller has none, and that transaction covers the whole
            // create or alter.
            ModelPublishedEspResult modelPublishedEspResult = modelPublishExpressService.alterTableExpress(draftModelSchema, publishedModelSchema);
            PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
            publishModelStatus.setStatus(publishStatus);
        } else {
            log.debug("code({}) preparing create schema", code);
            draftDataRowMap.put("create_user_sid", userSid);

            // 4. 如果不存在，则生成相应的表和表单数据，新增发布数据
            ModelPublishedEspResult modelPublishedEspResult;
            // A draft flagged with the existing-table sql char is published without creating
            // tables. The flag is dereferenced, so a null value throws NullPointerException.
            if (draftModel.isUseExistedTable().equals(ModelCreateTypeEnum.EXISTED_TABLE.getSqlChar())) {
                modelPublishedEspResult = modelPublishExpressService.alterCustomizeTableExpress(draftModelSchema);
            } else {
                // 创建表
                modelPublishedEspResult = modelPublishExpressService.createTableExpress(draftModelSchema);
            }
            PublishStatusEnum publishStatus = modelPublishedEspResult.getPublishStatusEnum();
            publishModelStatus.setStatus(publishStatus);
        }

        return publishModelStatus;
    }

    /********************************************
     * 通用方法
     ******************************************************/
    private List<Object> getPkList(String appId, ModelOidDTO modelOid) {
        // Builds the single composite key {app_id, code} that getPublished hands to setOids.
        Map<String, Object> pkMap = new HashMap<>();
        pkMap.put("app_id", appId);
        pkMap.put("code", modelOid.getCode());
        return Collections.singletonList(pkMap);
    }

    /**
     * Same key shape without app_id, so it matches on code alone.
     */
    private List<Object> getPkList(ModelOidDTO modelOid) {
        Map<String, Object> pkMap = new HashMap<>();
        pkMap.put("code", modelOid.getCode());
        return Collections.singletonList(pkMap);
    }


    /**
     * 使用ESP，当表不存在的时候创建表
     *
     * @param draftModelSchema
     * @return
     * @throws Exception
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public ModelPublishedEspResult createTableExpress(ModelSchemaDTO draftModelSchema) throws Exception {
        // 1.校验模型schema
        ModelSchemaUtil.checkModelSchema(draftModelSchema, true);
        // 2.获取所有的modelTable
        List<ModelTable> modelTables = ModelSchemaUtil.getModelTables(draftModelSchema);
        // 3.初始化发布状态
        AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

        ModelDTO draftModel = ModelDrivenContext.getContext().getDraftModel();
        // 4.转换 数据
        //4.1 dw_lcdp_model
        Map<String, Object> modelDesign = new HashMap<>();
        Map<String, Object> modelMap = ModelDataUtil.buildModelData(draftModel);
        modelDesign.put("dw_lcdp_model", modelMap);
        //4.2 dw_lcdp_model_info
        List<Map<String, Object>> modelInfoMap = ModelDataUtil.buildModelInfoData(draftModel);
        modelDesign.put("dw_lcdp_model_info", modelInfoMap);
        //5.执行创建表语句和插入模型信息数据
        DWServiceResult serviceResult = modelTableHelperExpress.createTableExpress(draftModelSchema.getName(), modelTables, modelDesign);
        //6.返回执行结果
        boolean createRunStatus = serviceResult.getSuccess();
        if (log.isDebugEnabled()) {
            log.debug(String.format("create: expected(%s) actual(%b), description:(%s)", createStatus.get(), createRunStatus, serviceResult.getMessage()));
        }

        if (createRunStatus) {
            createStatus.set(PublishStatusEnum.SUCCESS);
        } else {
            createStatus.set(PublishStatusEnum.FAILURE);
        }
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(createStatus.get());
        publishedEspResult.setServiceResult(serviceResult);
        return publishedEspResult;
    }

    /**
     * 创建已发布模型-使用其他表字段时处理相关逻辑（主要不创建表）
     *
     * @param draftModelSchema
     * @return
     * @throws Exception
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public ModelPublishedEspResult alterCustomizeTableExpress(ModelSchemaDTO draftModelSchema) throws Exception {
        // 1.校验草稿
        ModelSchemaUtil.checkModelSchema(draftModelSchema, true);
        // 2.转换为modelTables
        List<ModelTable> draftModelTables = ModelSchemaUtil.getModelTables(draftModelSchema);
        // 3.初始化发布状态
        AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

        // Same flow as createTableExpress, except that createCustomizeTableExpress is used, which
        // works against tables the draft says already exist.
        ModelDTO draftModel = ModelDrivenContext.getContext().getDraftModel();
        // 4.转换 数据
        //4.1 dw_lcdp_model
        Map<String, Object> modelDesign = new HashMap<>();
        Map<String, Object> modelMap = ModelDataUtil.buildModelData(draftModel);
        modelDesign.put("dw_lcdp_model", modelMap);
        //4.2 dw_lcdp_model_info
        List<Map<String, Object>> modelInfoMap = ModelDataUtil.buildModelInfoData(draftModel);
        modelDesign.put("dw_lcdp_model_info", modelInfoMap);
        //5.执行创建表语句和插入模型信息数据
        DWServiceResult serviceResult = modelTableHelperExpress.createCustomizeTableExpress(draftModelSchema.getName(), draftModelTables, modelDesign);

        //6.返回执行结果
        boolean createRunStatus = serviceResult.getSuccess();
        if (log.isDebugEnabled()) {
            log.debug(String.format("create: expected(%s) actual(%b), description:(%s)", createStatus.get(), createRunStatus, serviceResult.getMessage()));
        }

        if (createRunStatus) {
            createStatus.set(PublishStatusEnum.SUCCESS);
        } else {
            createStatus.set(PublishStatusEnum.FAILURE);
        }
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(createStatus.get());
        publishedEspResult.setServiceResult(serviceResult);
        return publishedEspResult;
    }

    /**
     * 使用ESP ，当表不存在的时候创建表
     *
     * @param modelSchema 表单的schema
     * @return 返回创建表执行过程的状态
     * @throws Exception
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public ModelPublishedEspResult createTable(ModelSchemaDTO modelSchema, ModelAppInfoDTO modelAppInfoDTO, Map<String, Object> modelDraftMap, ModelDTO model, Map<String, Object> extraMap) throws Exception {
        // 1.校验模型schema
        ModelSchemaUtil.checkModelSchema(modelSchema, true);
        // 2.获取所有的modelTable
        List<ModelTable> modelTables = ModelSchemaUtil.getModelTables(modelSchema);
        // 3.初始化发布状态
        AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        //4.创建表执行sql
        DWServiceResult serviceResult = modelTableHelperExpress.createTable(modelSchema.getName(), modelTables, modelAppInfoDTO, modelDraftMap, model, extraMap);
        //5.返回执行结果
        boolean createRunStatus = serviceResult.getSuccess();
        if (log.isDebugEnabled()) {
            log.debug(String.format("create: expected(%s) actual(%b), description:(%s)", createStatus.get(), createRunStatus, serviceResult.getMessage()));
        }

        if (createRunStatus) {
            createStatus.set(PublishStatusEnum.SUCCESS);
        } else {
            createStatus.set(PublishStatusEnum.FAILURE);
        }
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(createStatus.get());
        publishedEspResult.setServiceResult(serviceResult);
        return publishedEspResult;
    }


    /**
     * 使用ESP，执行alter表操作，返回结果
     *
     * @param draftModelSchema  当前模型草稿
     * @param publishedSchemaDTO 已发布的模型
     * @return 发布状态
     */
    public ModelPublishedEspResult alterTableExpress(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedSchemaDTO) throws Exception {

        // 校验
        ModelSchemaUtil.checkModelSchema(draftModelSchema, false);
        // Both schemas are validated with false as the second flag, whereas the create paths pass
        // true.
        ModelSchemaUtil.checkModelSchema(publishedSchemaDTO, false);

        String masterTableName = draftModelSchema.getName();
        log.debug("=============== express alterTable ====== {} =========", masterTableName);
        List<String> childrenTableNames = ModelDataUtil.getChildrenName(draftModelSchema);
        log.debug("alterTable starting....masterTableName({}) childrenTableNames({}) ", masterTableName, childrenTableNames);

        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        // A changed master table name is rejected with a business error key, since the diff below
        // targets the published table name.
        if (!Objects.equals(draftModelSchema.getName(), publishedSchemaDTO.getName())) {
            throw new DWBusinessException("published_notsupport_tablename_rename");
        }

        LinkedHashMap<String, List<SqlParam>> alterMap = new LinkedHashMap<>();
        LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
        LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();

        // Maps each table name to a map holding "dml" and "ddl" lists of SqlParam. LinkedHashMap
        // keeps the master table entry before the child table entries added later.
        LinkedHashMap<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap = new LinkedHashMap<>();

        // 生成Modify Table的SQL语句
        if (!Objects.equals(draftModelSchema.getComment(), publishedSchemaDTO.getComment())) {
            ModelTable modelTable = new ModelTable();
            modelTable.setName(draftModelSchema.getName());
            modelTable.setComment(draftModelSchema.getComment());
            LinkedHashMap<String, List<SqlParam>> alterComment = ModelTableHelperExpress.getAlterTableInfo(modelTable);
            alterDMLSqlParam.addAll(alterComment.get("dml"));
            alterDDLSqlParam.addAll(alterComment.get("ddl"));
            alterStatus.set(PublishStatusEnum.CHANGED);
        }

        // 生成ADD、MODIFY和DROP字段的SQL语句
        Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap = getAlterColumnsMap(draftModelSchema, publishedSchemaDTO);
        if (alterColumnsMap != null) {
            alterColumnsMap.forEach((alterColumnEnum, tableColumns) -> {
                if (!CollectionUtils.isEmpty(tableColumns)) {
                    // Every non-empty ADD, MODIFY or DROP group appends statements to the shared
                    // ddl and dml lists, and the lambda records the change through the
                    // AtomicReference.
                    ModelTableHelperExpress.getAlterColumnsInfo(publishedSchemaDTO.getName(), alterColumnEnum, tableColumns, alterDDLSqlParam, alterDMLSqlParam);
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            });
        }

        // 生成ADD、MODIFY和DROP INDEX的SQL语句
        Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = ModelTableHelper.getAlterIndexesMap(draftModelSchema, publishedSchemaDTO);
        if (alterIndexesMap != null) {
            alterIndexesMap.forEach((alterIndexEnum, tableIndexes) -> {
                if (!CollectionUtils.isEmpty(tableIndexes)) {
                    ModelTableHelper.getAlterIndexesInfo(publishedSchemaDTO.getName(), alterIndexEnum, tableIndexes, alterDDLSqlParam);
                    alterStatus.set(PublishStatusEnum.CHANGED);
                }
            });
        }

        // 生成更新模型数据的SQL语句
        List<SqlParam> updateModelSqlParam = ModelSqlGenerator.generateUpdateModelSql(ModelDrivenContext.getContext().getDraftModel());
        alterDMLSqlParam.addAll(updateModelSqlParam);

        if (!CollectionUtils.isEmpty(alterDMLSqlParam) || !CollectionUtils.isEmpty(alterDDLSqlParam)) {
            alterMap.put("dml", alterDMLSqlParam);
            alterMap.put("ddl", alterDDLSqlParam);

            alterTableMap.put(publishedSchemaDTO.getName(), alterMap);
            alterStatus.set(PublishStatusEnum.CHANGED);
        }

        String tableName = publishedSchemaDTO.getName();
        // Child schemas are compared by ModelSchemaUtil and come back keyed by child table name.
        // putAll places them after the master entry.
        Map<String, LinkedHashMap<String, List<SqlParam>>> alterChildrenTableMap = ModelSchemaUtil.getAlterChildTableCommand(tableName, draftModelSchema.getChildren(), publishedSchemaDTO.getChildren());

        alterTableMap.putAll(alterChildrenTableMap);
        if (MapUtils.isNotEmpty(alterChildrenTableMap)) {
            alterStatus.set(PublishStatusEnum.CHANGED);
        }

        // Carries only table-level attributes (name, comment, category, system flag) for the
        // helper. Column and index changes travel in alterTableMap.
        ModelTable draftModelTable = new ModelTable();
        draftModelTable.setName(draftModelSchema.getName());
        draftModelTable.setComment(draftModelSchema.getComment());
        draftModelTable.setCategory(draftModelSchema.getCategory());
        draftModelTable.setSystem(draftModelSchema.getSystem());

        // Passed to the helper empty; the model row update already sits in the master dml list.
        Map<String, Object> modelDataMap = new HashMap<>();

        DWServiceResult serviceResult = modelTableHelperExpress.alterTableExpress(masterTableName, draftModelTable, alterTableMap, modelDataMap);
        //6.返回执行结果
        boolean createRunStatus = serviceResult.getSuccess();
        if (log.isDebugEnabled()) {
            log.debug(String.format("create: expected(%s) actual(%b), description:(%s)", alterStatus.get(), createRunStatus, serviceResult.getMessage()));
        }
        // CHANGED appears only in the debug log above; the caller receives SUCCESS or FAILURE
        // depending on the helper's result.
        if (createRunStatus) {
            alterStatus.set(PublishStatusEnum.SUCCESS);
        } else {
            alterStatus.set(PublishStatusEnum.FAILURE);
        }
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(alterStatus.get());
        publishedEspResult.setServiceResult(serviceResult);
        return publishedEspResult;

    }

    /**
     * 比较草稿模型与已发布（临时）模型，生成相应新增/更新/删除字段的信息
     *
     * @param draftModelSchema
     * @param publishedSchemaDTO
     * @return
     */
    private Map<AlterColumnEnum, List<TableColumn>> getAlterColumnsMap(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedSchemaDTO) {
        // Null rather than an empty map, so a schema without fields on either side yields no
        // column diff.
        if (draftModelSchema == null || CollectionUtils.isEmpty(draftModelSchema.getFields())
                || publishedSchemaDTO == null || CollectionUtils.isEmpty(publishedSchemaDTO.getFields())) {
            return null;
        }
        List<ModelFieldDTO> draftModelFields = draftModelSchema.getFields();
        List<ModelFieldDTO> publishedModelFields = publishedSchemaDTO.getFields();

        log.debug("publishing model (comparing fields) -> draftModelSchema = {}, publishedModelSchema = {}", draftModelSchema, publishedSchemaDTO);

        // 新增的字段信息
        List<List<TableColumn>> addColumnGroups = draftModelFields.stream()
                .filter(draftModelField -> ModelSchemaUtil.checkRelatedType(draftModelField) && publishedModelFields.stream()
                        .noneMatch(publishedModelField -> Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId())))
                .map(ModelSchemaUtil::covertModelFieldToTableColumn)
                .collect(Collectors.toList());

        // 修改的字段信息
        List<List<TableColumn>> modifyColumnGroups = draftModelFields.stream()
                .filter(draftModelField -> publishedModelFields.stream()
                        .anyMatch(publishedModelField -> Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId())
                                && !Objects.equals(draftModelField, publishedModelField)
                                && checkRelatedType(draftModelField))
                ).map(ModelSchemaUtil::covertModelFieldToTableColumn)
                .collect(Collectors.toList());

        // 删除的字段信息
        List<List<TableColumn>> dropColumnGroups = publishedModelFields.stream()
                .filter(publishedModelField -> checkRelatedType(publishedModelField) && draftModelFields.stream()
                        .noneMatch(draftModelField -> Objects.equals(publishedModelField.getFieldId(), draftModelField.getFieldId())))
                .map(ModelSchemaUtil::covertModelFieldToTableColumn)
                .collect(Collectors.toList());

        // Each field converts to a list of columns, so the groups are flattened. The three lists
        // may be empty but are never null.
        List<TableColumn> addColumns = new ArrayList<>();
        for (List<TableColumn> columns : addColumnGroups) {
            addColumns.addAll(columns);
        }

        List<TableColumn> modifyColumns = new ArrayList<>();
        for (List<TableColumn> columns : modifyColumnGroups) {
            modifyColumns.addAll(columns);
        }

        List<TableColumn> dropColumns = new ArrayList<>();
        for (List<TableColumn> columns : dropColumnGroups) {
            dropColumns.addAll(columns);
        }

        Map<AlterColumnEnum, List<TableColumn>> alterTableColumnsMap = new HashMap<>();
        alterTableColumnsMap.put(AlterColumnEnum.ADD_COLUMN, addColumns);
        alterTableColumnsMap.put(AlterColumnEnum.MODIFY_COLUMN, modifyColumns);
        alterTableColumnsMap.put(AlterColumnEnum.DROP_COLUMN, dropColumns);

        log.debug("publishing model (comparing fields) -> addColumns = {}, modifyColumns = {}, dropColumns = {}", addColumns, modifyColumns, dropColumns);

        return alterTableColumnsMap;
    }

    /**
     * 删除发布模型，删除表和表数据
     *
     * @param model             从source包中获取model相关信息
     * @param publishedDataRow  已发布的模型信息
     * @param modelDesignDataMap 从目标包中获取model表记录的信息
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public DWSQLExecutionResult deletePublished(ModelDTO model, DWDataRow publishedDataRow, Map<String, Object> modelDesignDataMap) throws Exception {
        // Spring's Assert throws IllegalArgumentException for a null, empty or blank code or app
        // id before anything is deleted.
        Assert.hasText(model.getCode(), "model code must not be null or empty");
        Assert.hasText(model.getAppId(), "model appid must not be null or empty");

        String code = model.getCode();
        DWSQLExecutionResult returnResult = new DWSQLExecutionResult();

        // With no published row the result carries no delete counts and no table is touched.
        if (publishedDataRow != null && MapUtils.isNotEmpty(publishedDataRow.getData())) {
            // 如果查询查询了model的行， 则需要drop该表

            ModelSchemaDTO modelSchema = ModelSchemaUtil.parseModelSchema(publishedDataRow);

            AtomicReference<PublishStatusEnum> dropStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
            // 构建数据集
            DWDataSet modelDataSet = new DWDataSetBuilder().addTable("dw_lcdp_model").addRowOrgDatas(Collections.singletonList(publishedDataRow.getData()), "D").createDataSet();

            // 构建参数
            Map<String, Object> modelDataMap = new HashMap<>();
            Map<String, Object> dmlModelDataSet = new HashMap<>();
            dmlModelDataSet.put("value", modelDataSet);
            dmlModelDataSet.put("model_action", "D");
            modelDataMap.put("dw_lcdp_model", dmlModelDataSet);
            // putAll runs last, so any dw_lcdp_model key in modelDesignDataMap replaces the delete
            // entry built above.
            modelDataMap.putAll(modelDesignDataMap);

            List<ModelTable> modelTables = ModelSchemaUtil.getModelTables(modelSchema);

            // 1. 删除表
            boolean dropRunStatus = modelTableHelperExpress.dropTableExpress(modelTables, model.getAppInfo(), modelDataMap, model);

            if (dropRunStatus) {
                dropStatus.set(PublishStatusEnum.SUCCESS);
            }
            if (log.isDebugEnabled()) {
                log.debug("code({}) drop status: expected({}) actual({})", code, dropStatus, dropRunStatus);
            }
            // Throwing here makes the REQUIRED transaction roll back, including the model info
            // deletion done earlier in deleteModelSchema.
            if (!dropRunStatus) {
                throw new DWBusinessException("code(" + code + ") drop published model tables failed");
            }

            // 2. 删除发布数据的模型设计表 (dw_lcdp_model)
            Map<String, Object> deleteResult = (Map<String, Object>) modelPublishExpressService.deleteModelAndDraft(model);
            for (Map.Entry<String, Object> row : deleteResult.entrySet()) {
                returnResult.addDeleteCount(row.getKey(), (Integer) row.getValue());
            }
        }

        return returnResult;
    }

    /**
     * Clears the children when the list is empty or its first child has no name. Only the first
     * child is checked, so [{name=""},{name="x"}] still ends with null children.
     */
    private void preProcessChildrenSchema(ModelDTO model) {
        ModelSchemaDTO modelSchema = model.getSchema();
        List<ModelSchemaDTO> childrenFormSchema = modelSchema.getChildren();
        boolean isExistedChildren = true;
        if (CollectionUtils.isEmpty(childrenFormSchema)) {
            isExistedChildren = false;
        } else if (!CollectionUtils.isEmpty(childrenFormSchema) && StringUtils.isEmpty(childrenFormSchema.get(0).getName())) {
            isExistedChildren = false;
        }
        if (!isExistedChildren) {
            modelSchema.setChildren(null);
        }

    }

    /**
     * 关联数据类型，集合类型返回false
     *
     * @param modelField 模型字段
     * @return boolean
     */

    public boolean checkRelatedType(ModelFieldDTO modelField) {
        // Enum.valueOf needs the field type to equal a constant name exactly. An unknown name
        // throws IllegalArgumentException and a null type throws NullPointerException.
        if (ModelFieldRelationTypeEnum.valueOf(modelField.getType()).equals(ModelFieldRelationTypeEnum.COLLECTION)) {
            return false;
        }
        return true;
    }


}
