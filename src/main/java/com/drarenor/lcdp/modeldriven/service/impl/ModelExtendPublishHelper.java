/*
 * Creates, alters and drops the database tables of models that carry extended schemas. The create
 * and alter paths read the draft model, the published model and the "draftModelTables" extra entry
 * from the current ModelDrivenContext, so that context must be filled before they are called. SQL
 * comes from ModelExtendSqlGenerator and runs through the injected ModelTableHelperExpress. Each
 * run becomes a PublishStatusEnum, or a delete count per model code in a DWSQLExecutionResult.
 * Both drop paths then remove the rdbms metadata records for the codes they handled.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaExtends;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenMetadataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelExtendSqlGenerator;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * @description 模型发布或删除扩域模型子表 内部处理类
 */
@Component
public class ModelExtendPublishHelper {

    private static final Logger log = LoggerFactory.getLogger(ModelExtendPublishHelper.class);

    /**
     * Prefix for debug messages, which evaluates to "[ModelExtendPublishHelper]".
     */
    private static final String CLASS_LOG_TAG = "[" + ModelExtendPublishHelper.class.getSimpleName() + "]";

    /**
     * Runs every create, alter, lookup and drop in this class, so Spring must inject it before any
     * method is called.
     */
    @Autowired
    private ModelTableHelperExpress modelTableHelperExpress;

    /**
     * 自定义模型建表含扩域的模型
     */
    public ModelPublishedEspResult extendModelCreateOrAlterCustomizeTable() throws Exception {
        // Builds tables for an extended model from tables already prepared in the context, and
        // returns both a status and the raw service result, so callers can read its message.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        //获取上下文根模型
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        log.debug("{}[extendModelCreateOrAlterCustomizeTable] code({})", CLASS_LOG_TAG, draftModel.getCode());
        //check modelSchema Extends
        ModelSchemaExtends draftModelSchema = draftModel.getSchemaExtends();
        // The extended schema is checked before any table work is attempted.
        ModelSchemaUtil.checkExtendModelSchema(draftModelSchema, true);
        //获取上下文主子建模块
        Map<String, ModelTable> draftModelTableMap = (Map) modelDrivenContext.getExtraMap().get("draftModelTables");
        // Only the ModelTable values go on, in the map's iteration order; their keys are not used.
        List<ModelTable> draftModelTables = draftModelTableMap.values().stream().collect(Collectors.toList());

        AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        DWServiceResult serviceResult = modelTableHelperExpress.extendModelCreateCustomizeTableExpress(draftModelTables);
        boolean createRunStatus = serviceResult.getSuccess();
        if (log.isDebugEnabled()){
            log.debug(String.format("[extendModelCreateOrAlterCustomizeTable] expected(%s) actual(%b), description:(%s)", createStatus.get() ,createRunStatus, serviceResult.getMessage()));
        }
        // Both branches overwrite the initial UNCHANGED, so the returned status is only ever
        // SUCCESS or FAILURE.
        if(createRunStatus) {
            createStatus.set(PublishStatusEnum.SUCCESS);
        }else {
            createStatus.set(PublishStatusEnum.FAILURE);
        }
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(createStatus.get());
        publishedEspResult.setServiceResult(serviceResult);
        return publishedEspResult;
    }

    /**
     *
     *  含扩域的单模型编辑更新数据库
     *
     * @return 更新成功 or 更新失败
     * @throws Exception
     */
    public ModelPublishedEspResult alterExtendModel() throws Exception {
        // Diffs the draft extended schemas against the published ones and runs the resulting alter
        // commands together with model-definition refresh statements.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        //当前正在编辑的需要发布的model信息
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        //草稿模型的schemaExtends
        ModelSchemaExtends draftModelSchemaExtends = draftModel.getSchemaExtends();
        // Both draft and published models must have schemaExtends, or these getters throw
        // NullPointerException.
        List<ModelSchemaDTO> draftModelSchemas = draftModelSchemaExtends.getExtendModels();
        //数据库中的含有扩域的模型子model信息
        ModelDTO publishedModel = modelDrivenContext.getPublishedModel();
        ModelSchemaExtends publishedModelSchemaExtends = publishedModel.getSchemaExtends();
        List<ModelSchemaDTO> publishedModelSchemas = publishedModelSchemaExtends.getExtendModels();

        String modelCode = draftModel.getCode();
        log.debug("=============== alterTable ====== {} =========", modelCode);
        //定义更新表结构的状态
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        // The alter commands come from comparing the two schema lists as a whole, not one table at
        // a time.
        Map<String, LinkedHashMap<String, List<SqlParam>>> alterTableDXLMap = ModelExtendSqlGenerator.getAlterTableCommand(draftModelSchemas,publishedModelSchemas);
        //model相关表DMLs,含扩域model相关表
        LinkedList<SqlParam> modelRelatedTableDMLs = new LinkedList<>();
        // Refresh statements are appended first and the extend-definition update second, and the
        // LinkedList keeps that order.
        modelRelatedTableDMLs.addAll(ModelExtendSqlGenerator.generateModelRefreshSql(draftModel));
        //更新模型定义表
        List<SqlParam> updateModelExtendTableParam = ModelExtendSqlGenerator.generateUpdateModelExtendSql(draftModel);
        modelRelatedTableDMLs.addAll(updateModelExtendTableParam);
        // This status depends only on the DML list, not on the alter map, and it reaches only the
        // debug line before execution replaces it.
        if (CollectionUtils.isNotEmpty(modelRelatedTableDMLs)){
            alterStatus.set(PublishStatusEnum.CHANGED);
        }
        //执行alter table and model Related table's DMLs
        DWServiceResult serviceResult = modelTableHelperExpress.alterTableOnly(alterTableDXLMap,modelRelatedTableDMLs);
        boolean createRunStatus = serviceResult.getSuccess();
        //处理create结果
        if (log.isDebugEnabled()) {
            log.debug(String.format("create: expected(%s) actual(%b), description:(%s)", alterStatus.get(), createRunStatus, serviceResult.getMessage()));
        }
        // Taken together with the next check, success leaves the status CHANGED and failure leaves
        // it FAILURE.
        if (createRunStatus) {
            alterStatus.set(PublishStatusEnum.SUCCESS);
        } else {
            alterStatus.set(PublishStatusEnum.FAILURE);
        }
        if (createRunStatus) {
            alterStatus.set(PublishStatusEnum.CHANGED);
        }
        // Unlike the create path, no service result is attached, so callers see only the status.
        ModelPublishedEspResult publishedEspResult = new ModelPublishedEspResult();
        publishedEspResult.setPublishStatusEnum(alterStatus.get());
        return publishedEspResult;
    }

    /**
     * 删除已发布的扩域模型内所有表
     */
    public DWSQLExecutionResult deleteExtendModelSchema(ModelDTO model, DWDataRow publishedDataRow) throws Exception {
        //check Model code & appId
        Assert.hasText(model.getCode(), "model code must not be null or empty");
        // Assert.hasText throws IllegalArgumentException when code or appId is null, empty or
        // whitespace-only.
        Assert.hasText(model.getAppId(), "model appid must not be null or empty");
        String code = model.getCode();

        // Returned empty, with no delete count, when there is no published row to act on.
        DWSQLExecutionResult returnResult = new DWSQLExecutionResult();

        // Drops happen only for a model that has a published row with non-empty data.
        if (publishedDataRow != null && MapUtils.isNotEmpty(publishedDataRow.getData())) {
            //根据已发布的modelCodes查询获得需删除的含扩域的modelCodes
            List<String> publishedExtendModelCodes = modelTableHelperExpress.getExtendPublishedModelCodes(model);
            //删除相应表
            boolean dropRunStatus = modelTableHelperExpress.dropExtendModels(model, publishedExtendModelCodes);
            AtomicReference<PublishStatusEnum> dropStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
            // The count is per model code, not per table: 1 on success, 0 on failure. The metadata
            // removal after the debug line runs in both cases.
            if(dropRunStatus) {
                dropStatus.set(PublishStatusEnum.SUCCESS);
                //addDeleteCount，model code结果为1
                returnResult.addDeleteCount(code, 1);
            }else {
                dropStatus.set(PublishStatusEnum.FAILURE);
                returnResult.addDeleteCount(code, 0);
            }
            if(log.isDebugEnabled()) {
                log.debug("code({}) drop status: expected({}) actual({})", code, dropStatus, dropRunStatus);
            }
            //delete rdbms_metadata record for defMod deployment
            ModelDrivenMetadataUtil.removeRdbmsMetadata(code, publishedExtendModelCodes);
        }
        return returnResult;
    }

    /**
     * 处理含有扩域的模型子模型变化时涉及的表变化
     *
     * @param draftParentModelCodes
     * @param publishedParentModelCodes
     * @param mainModelCode
     * @return
     */
    public DWSQLExecutionResult processExtendModelSchema(List<String> draftParentModelCodes, List<String> publishedParentModelCodes, String mainModelCode) throws Exception {
        // Finds parent codes that are published but absent from the draft. For example, published
        // [A, B, C] and draft [A, C] give [B]. Objects.equals also matches nulls.
        DWSQLExecutionResult returnResult = new DWSQLExecutionResult();
        //根据已发布的modelCodes查询获得需删除的含扩域的modelCodes
        List<String> candidateDropParentModelCodes = publishedParentModelCodes.stream().filter(draftChild -> draftParentModelCodes.stream().noneMatch(publishedChild ->
                //两个Object对象是否equals
                Objects.equals(draftChild, publishedChild))).collect(Collectors.toList());
        // With no removed parent, nothing is looked up or dropped and the result stays empty.
        if (CollectionUtils.isNotEmpty(candidateDropParentModelCodes)) {
            List<String> candidateDropExtendModelCodes = modelTableHelperExpress.getExtendPublishedModelCodes(candidateDropParentModelCodes);
            Map<String,Object> dbModelTables = modelTableHelperExpress.getModelTableFromDatabase(candidateDropExtendModelCodes);
            // Keeps only the extended codes whose tables exist in the database. For example,
            // candidates [B1, B2] with only B1 in the database leave [B1].
            List<String> needDropModelCodes = candidateDropExtendModelCodes.stream().filter(modelTable -> dbModelTables.containsKey(modelTable)).collect(Collectors.toList());
            // The whole drop is recorded under mainModelCode as 1 on success or 0 on failure,
            // whatever the number of codes dropped.
            boolean dropRunStatus = modelTableHelperExpress.dropExtendModelsWhenAlter(needDropModelCodes, mainModelCode);
            AtomicReference<PublishStatusEnum> dropStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
            if (dropRunStatus) {
                dropStatus.set(PublishStatusEnum.SUCCESS);
                returnResult.addDeleteCount(mainModelCode, 1);
            } else {
                dropStatus.set(PublishStatusEnum.FAILURE);
                returnResult.addDeleteCount(mainModelCode, 0);
            }
            if (log.isDebugEnabled()) {
                log.debug("code({}) drop extendCodes({}) status: expected({}) actual({})", mainModelCode, needDropModelCodes, dropStatus, dropRunStatus);
            }
            //delete rdbms_metadata record for defMod deployment
            ModelDrivenMetadataUtil.removeRdbmsMetadata(mainModelCode, needDropModelCodes);
        }
        return returnResult;
    }
}
