/*
 * Creates, alters and drops the database tables of a model with a single schema and its child
 * tables. The create and alter paths read the draft model, the published model and the
 * "draftModelTables" extra entry from the current ModelDrivenContext, so that context must be
 * filled first. The alter path gathers master-table DDL and DML, appends model-definition,
 * model-info and service-mapping DML, adds child-table commands, and hands the whole map to
 * ModelTableHelperExpress in one call. Outcomes become a PublishStatusEnum with the service
 * result, or a delete count per model code.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenMetadataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSqlGenerator;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;
import com.drarenor.lcdp.modeldriven.utils.ModelTableSqlGenerator;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
 * @description 模型发布或删除已发布模型 内部处理类
 */
@Component
public class ModelPublishHelper {
    
    private static final Logger log = LoggerFactory.getLogger(ModelPublishHelper.class);
    
    /**
     * Prefix for debug messages, which evaluates to "[ModelPublishHelper]".
     */
    private static final String CLASS_LOG_TAG = "[" + ModelPublishHelper.class.getSimpleName() + "]";

    @Autowired
    private ModelTableHelperExpress modelTableHelperExpress;

    /**
     *  表结构变化后更新数据库
     *
     * @return 更新成功 or 更新失败
     * @throws Exception
     */
    public ModelPublishedEspResult alterTableExpress() throws Exception {
        // Takes both schemas and the code from the context and delegates to the three-argument
        // overload, so the context must hold a published model as well as a draft.
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        ModelDTO publishedModel = modelDrivenContext.getPublishedModel();
        ModelSchemaDTO publishedModelSchema = publishedModel.getSchema();
        String code = draftModel.getCode();
        return alterTableExpress(draftModelSchema, publishedModelSchema, code);
    }

    /**
     * 自定义模型建表
     * @return
     * @throws Exception
     */
    public ModelPublishedEspResult createOrAlterCustomizeTableExpress() throws Exception {

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        //获取上下文根模型
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        // The log arguments are evaluated even when debug is off, so getUseExistedTable() must be
        // non-null here or this line throws.
        log.debug("{}[createOrAlterCustomizeTableExpress] code({}) useExistedTable={}", CLASS_LOG_TAG, draftModel.getCode(), draftModel.getUseExistedTable().getTypeChar());
        //check modelSchema
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        // The plain schema is checked before any table is created.
        ModelSchemaUtil.checkModelSchema(draftModelSchema,true);
        //获取上下文主子建模块
        Map<String, ModelTable> draftModelTableMap = (Map) modelDrivenContext.getExtraMap().get("draftModelTables");
        List<ModelTable> draftModelTables = draftModelTableMap.values().stream().collect(Collectors.toList());

        AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        DWServiceResult serviceResult = modelTableHelperExpress.createCustomizeTableExpress(draftModelTables);
        boolean createRunStatus = serviceResult.getSuccess();
        if (log.isDebugEnabled()){
            log.debug(String.format("[createOrAlterCustomizeTableExpress] expected(%s) actual(%b), description:(%s)", createStatus.get() ,createRunStatus, serviceResult.getMessage()));
        }
        // The initial UNCHANGED is always overwritten, so callers get only SUCCESS or FAILURE.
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
     *  表结构变化后更新数据库
     * @param draftModelSchema 根据model生成的modelSchema
     * @param publishedModelSchema 已发布的modelSchema
     * @return 更新成功 or 更新失败
     * @throws Exception
     */
    public ModelPublishedEspResult alterTableExpress(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema, String code) throws Exception {
        // The master table name is used only for logging.
        String masterTableName = draftModelSchema.getName();
        log.debug("=============== alterTable ====== {} =========", masterTableName);
        //定义更新表结构的状态
        AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
        // The call takes no arguments, so its commands come from state prepared before this
        // method, not from the schemas passed in.
        Map<String, LinkedHashMap<String, List<SqlParam>>> alterMasterTableMap = ModelTableSqlGenerator.filterAlterTableCommand();
        //更新操作
        LinkedHashMap<String, List<SqlParam>> alterMap = alterMasterTableMap.get(publishedModelSchema.getName());
        //所有的表模型的alter型-ddl类型的sql
        LinkedList<SqlParam> alterDDLSqlParam = (LinkedList<SqlParam>) alterMap.get("ddl");
        //所有的表模型的alter型-dml类型的sql
        LinkedList<SqlParam> alterDMLSqlParam = (LinkedList<SqlParam>) alterMap.get("dml");

        alterStatus.set(PublishStatusEnum.CHANGED);
        //完整的alterTable 包括sqls + ddl
        LinkedHashMap<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap = new LinkedHashMap<>();
        // 获取当前的DraftModel
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        ModelDTO draftModel = modelDrivenContext.getDraftModel();
        String tableName = publishedModelSchema.getName();
        // 1 + N子表
        Map<String, LinkedHashMap<String, List<SqlParam>>> alterChildrenTableMap = ModelTableSqlGenerator.getChildrenFullLevelAlterTableCommands(tableName, draftModelSchema.getChildren(), publishedModelSchema.getChildren());
        //更新model定义表
        List<SqlParam> updateModelSqlParam = ModelSqlGenerator.generateUpdateModelSql(draftModel);
        // The model-definition update is appended to the master DML before the emptiness check, so
        // a non-empty update list always causes the master entry to be added.
        alterDMLSqlParam.addAll(updateModelSqlParam);

        if(CollectionUtils.isEmpty(alterDMLSqlParam) && CollectionUtils.isEmpty(alterDDLSqlParam)) {
            // do nothing
        } else {
            // add custom sqls to result map
            alterMap.put("dml", alterDMLSqlParam);
            // The same list objects are stored again, and the master entry goes into the
            // LinkedHashMap first, so it is iterated before any child entry.
            alterMap.put("ddl", alterDDLSqlParam);
            alterTableMap.put(publishedModelSchema.getName(), alterMap);
            alterStatus.set(PublishStatusEnum.CHANGED);
        }
        //获取上下文主子建模块
        Map<String, ModelTable> draftModelTableMap = (Map) modelDrivenContext.getExtraMap().get("draftModelTables");
        List<ModelTable> modelAllTables = draftModelTableMap.values().stream().collect(Collectors.toList());
        //update core params of all modeltables
        List<SqlParam> updateModelInfoParams = ModelSqlGenerator.generateUpdateModelInfoSql(modelAllTables,code);
        // These go into the same list object stored in alterMap. They reach execution only when
        // the master entry was added above, not when it was skipped.
        alterDMLSqlParam.addAll(updateModelInfoParams);
        //新增或更新服务映射
        List<SqlParam> updateServiceMappingParam = ModelSqlGenerator.getInsertOrUpdateServiceMapping(draftModel);
        alterDMLSqlParam.addAll(updateServiceMappingParam);
        alterTableMap.putAll(alterChildrenTableMap);
        if (MapUtils.isNotEmpty(alterChildrenTableMap)) {
            alterStatus.set(PublishStatusEnum.CHANGED);
        }
        // 更新表(包括主表和子表)
        DWServiceResult serviceResult = modelTableHelperExpress.alterTableExpress(alterTableMap);
        boolean createRunStatus = serviceResult.getSuccess();
        //处理create结果
        if (log.isDebugEnabled()) {
            log.debug(String.format("create result(%b), description:(%s)", createRunStatus, serviceResult.getMessage()));
        }
        // After execution the status is only SUCCESS or FAILURE, replacing any CHANGED set above.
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
     * 删除已发布的单个模型
     */
    public DWSQLExecutionResult deletePublished(ModelDTO model, DWDataRow publishedDataRow) throws DWEaiException {
        //check Model code & appId
        Assert.hasText(model.getCode(), "model code must not be null or empty");
        // Assert.hasText throws IllegalArgumentException when code or appId is null, empty or
        // whitespace-only.
        Assert.hasText(model.getAppId(), "model appid must not be null or empty");
        String code = model.getCode();
        DWSQLExecutionResult returnResult = new DWSQLExecutionResult();
        // Without a published row holding data, nothing is dropped and an empty result is
        // returned.
        if(publishedDataRow != null && MapUtils.isNotEmpty(publishedDataRow.getData())) {
            //parse & get model schema from datarow
            ModelSchemaDTO modelSchema = ModelSchemaUtil.parseModelSchema(publishedDataRow);
            //获取模型对应的所有表
            AtomicReference<PublishStatusEnum> dropStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
            // These same names are later passed to metadata removal, which runs whether or not the
            // drop succeeded.
            List<String> tableNames = ModelSchemaUtil.getTableNames(modelSchema);
            boolean dropRunStatus = modelTableHelperExpress.dropTableExpress(tableNames, model);

            // The count is per model code: 1 when the drop succeeds, 0 when it fails.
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
            ModelDrivenMetadataUtil.removeRdbmsMetadata(code, tableNames);
        }
        return returnResult;
    }
    
}
