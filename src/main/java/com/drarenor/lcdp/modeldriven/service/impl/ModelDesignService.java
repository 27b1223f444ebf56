/*
 * Manages data models through a draft-then-publish lifecycle. Drafts are stored as JSON schema
 * rows in dw_lcdp_model_draft, with one dw_lcdp_model_info row per master or child table.
 * Publishing compares each draft schema with the published one, then creates or alters the
 * physical tables through ModelTableHelper and writes the published row into dw_lcdp_model.
 * putPublishSchemaV2 drives the usual path in this order: record app info, normalise children,
 * write drafts per target tenant, then publish. The DML data sets built by postDraft or putDraft
 * travel as modelDataMap down to ModelTableHelper alongside the generated DDL. delete runs in
 * reverse: model info first, then published tables and rows, then drafts.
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
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetBuilder;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.app.resource.DWModuleMessageResourceBundleUtils;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.lcdp.modeldriven.enums.AlterColumnEnum;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;
import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventProperties;
import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventPublisher;
import com.drarenor.lcdp.modeldriven.exception.PublishModelException;
import com.drarenor.lcdp.modeldriven.model.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelOidDTO;
import com.drarenor.lcdp.modeldriven.model.ModelPublishedEspResult;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.model.TenantsQueryDTO;
import com.drarenor.lcdp.modeldriven.pojo.PublishModelResultDTO;
import com.drarenor.lcdp.modeldriven.pojo.PublishModelStatusDTO;
import com.drarenor.lcdp.modeldriven.service.IModelDesignService;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.DBTableUtil;
import com.drarenor.lcdp.modeldriven.utils.FunctionModelPublish;
import com.drarenor.lcdp.modeldriven.utils.LcdpTableUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelper;
import com.drarenor.lcdp.modeldriven.utils.TenantUtil;
import com.drarenor.utils.DWTenantUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * The service holds no mutable state of its own beyond injected beans; every method reads the
 * current app id (and sometimes the tenant) from ApTokenUtil at call time, so results depend on
 * the request context.
 */
public class ModelDesignService implements IModelDesignService {

	private static final Logger log = LoggerFactory.getLogger(ModelDesignService.class);

	/**
	 * All reads and writes of the model tables go through this DAO; the qualifier picks the bean
	 * registered as "dw-dao".
	 */
	@Autowired
	@Qualifier("dw-dao")
	private DWDao dao;
	@Autowired
	private ModelTableHelper modelTableHelper;
	@Autowired
	DWServiceCommonsProvider serviceCommonsProvider;
	@Autowired
	DWEAIHeaderRepository dwEAIHeaderRepository;
	@Autowired
	DWEAIProperties properties;
	@Autowired
	DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser;
	@Autowired
	ModelDataEntryService modelDataEntryService;
	@Autowired
	private DWHttpClient dwHttpClient;
	/**
	 * Both event beans are optional (required = false), so these fields may be null when no bean
	 * with the qualifier exists.
	 */
	@Autowired(required = false)
	@Qualifier("lcdp-eai-reg-event-properties")
	EaiRegisterEventProperties eaiRegisterEventProperties;
	@Autowired(required = false)
	@Qualifier("lcdp-eai-reg-event-publisher")
	EaiRegisterEventPublisher eaiRegisterEventPublisher;

	@Override
	public Object putModelSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
		return null;
	}

	@Override
	public Object deleteModelSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
		return null;
	}

	/**
	 * 建立草稿模型並寫入 dw_lcdp_model_info，
	 * 回傳 dw_lcdp_model 與 dw_lcdp_model_info 的 DML 資料集供發布使用。
	 *
	 * @param models
	 * @return
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public Map<String, Object> postDraft(List<ModelDTO> models) {
		// The result carries two keys: "dw_lcdp_model" maps to one {value: data set} entry, and
		// "dw_lcdp_model_info" maps to a list with one {value: data set} entry per model, in input
		// order.
		Map<String, Object> returnValue = new HashMap();

		String appId = ApTokenUtil.getCurrentAppId();

		// Validation runs with isCreate = true, so a model whose physical table already exists
		// fails with IllegalArgumentException before any draft row is written; appId is
		// overwritten with the caller's current app.
		List<Map<String, Object>> modelDataRows = models.stream().
				map(model -> {
					checkModelParams(model, true);
					model.setAppId(appId);        // set appId for db storing
					return buildDataRow(model);
				}).collect(Collectors.toList());


		// Rows tagged "C" are inserted into the draft table right away, inside the surrounding
		// REQUIRED transaction.
		DWDataSet draftDataSet = new DWDataSetBuilder()
				.addTable("dw_lcdp_model_draft")
				.addRowOrgDatas(modelDataRows, "C")
				.createDataSet();

		dao.execute(draftDataSet);

		// The same rows are only packaged for dw_lcdp_model here, not executed; they reach the
		// publish step inside the returned map.
		DWDataSet modelDataSet = new DWDataSetBuilder()
				.addTable("dw_lcdp_model")
				.addRowOrgDatas(modelDataRows, "C")
				.createDataSet();

		Map<String, Object> dmlModelDataSet = new HashMap<>();
		dmlModelDataSet.put("value", modelDataSet);

		returnValue.put("dw_lcdp_model", dmlModelDataSet);

		// Each model yields a list of info rows: one for the master table plus one per child table
		// found by ModelSchemaUtil.
		List<List<Map<String, Object>>> modelInfoDataRows = models.stream().
				map(model -> {
					checkModelInfoParams(model, true);
					model.setAppId(appId);
					return buildModelInfoDataRow(model);
				}).collect(Collectors.toList());


		List<Map<String, Object>> dmlModelInfoDataSet = new ArrayList<>();

		modelInfoDataRows.stream()
				.forEach(modelInfoData -> {
					// Each model's info rows are inserted immediately, and the executed data set
					// is also returned so later steps can replay the same DML.
					DWDataSet dataSetChildModelInfo = new DWDataSetBuilder()
							.addTable("dw_lcdp_model_info")
							.addRowOrgDatas(modelInfoData, "C")
							.createDataSet();

					dao.execute(dataSetChildModelInfo);

					Map<String, Object> dmlChildModelInfoDataSet = new HashMap<>();
					dmlChildModelInfoDataSet.put("value", dataSetChildModelInfo);

					dmlModelInfoDataSet.add(dmlChildModelInfoDataSet);
				});

		returnValue.put("dw_lcdp_model_info", dmlModelInfoDataSet);

		return returnValue;
	}

	/**
	 * Update counterpart of postDraft. It validates with isCreate = false, so existing tables are
	 * accepted, updates draft rows with state "U", and replaces model info by deleting then
	 * re-inserting it. For example, one model with a master and two children yields one delete
	 * entry followed by one create entry holding three rows.
	 */
	public Map<String, Object> putDraft(List<ModelDTO> models) {
		String appId = ApTokenUtil.getCurrentAppId();

		Map<String, Object> returnValue = new HashMap();

		List<Map<String, Object>> modelDataRows = models.stream().
				map(model -> {
					checkModelParams(model, false);
					model.setAppId(appId);
					return buildDataRow(model);
				}).collect(Collectors.toList());


		DWDataSet masterAlterDataSet = new DWDataSetBuilder()
				.addTable("dw_lcdp_model_draft")
				.addRowOrgDatas(modelDataRows, "U")
				.createDataSet();

		dao.execute(masterAlterDataSet);

		DWDataSet modelDataSet = new DWDataSetBuilder()
				.addTable("dw_lcdp_model")
				.addRowOrgDatas(modelDataRows, "U")
				.createDataSet();

		Map<String, Object> dmlModelDataSet = new HashMap<>();
		dmlModelDataSet.put("value", modelDataSet);

		returnValue.put("dw_lcdp_model", dmlModelDataSet);

		// A LinkedList keeps entries in insertion order: every delete entry from the first loop
		// comes before every create entry from the second loop.
		LinkedList<Map<String, Object>> dmlModelInfoDataSet = new LinkedList<>();

		try {
			// 更新功能先將既有的資料刪除
			models.stream()
					.forEach(model -> {

						// appId is set again here because this loop reads it to build the delete
						// condition.
						model.setAppId(appId);
						String targetTenantId = model.getTargetTenantId();

						// 先刪除資料 dw_lcdp_model_info
						try {
							// SQLException is checked and cannot leave the lambda, so it is
							// wrapped in RuntimeException; the outer catch then wraps it once
							// more.
							Map modelInfoMap = deleteModelInfoForUpdateModel(model.getCode(), targetTenantId, appId);
							dmlModelInfoDataSet.add(modelInfoMap);
						} catch (SQLException e) {
							throw new RuntimeException("delete existed model info data error: " + e);
						}
					});


			models.stream()
                    .forEach(modelInfo -> {
                        // All old info rows for these models are gone by now, so inserting the
                        // rebuilt rows cannot collide with stale ones.
                        checkModelInfoParams(modelInfo, true);
						modelInfo.setAppId(appId);
						List<Map<String, Object>> modelInfoData = buildModelInfoDataRow(modelInfo);

						DWDataSet dataSetModelInfo = new DWDataSetBuilder()
								.addTable("dw_lcdp_model_info")
								.addRowOrgDatas(modelInfoData, "C")
								.createDataSet();

						dao.execute(dataSetModelInfo);

						Map<String, Object> dmlTempModelInfoDataSet = new HashMap <>();
						// "model_action" = "C" tells consumers this entry is an insertion, as
						// opposed to the "D" entries produced by deleteModelInfoForUpdateModel.
						dmlTempModelInfoDataSet.put("model_action", "C");
						dmlTempModelInfoDataSet.put("value", dataSetModelInfo);

						dmlModelInfoDataSet.add(dmlTempModelInfoDataSet);
					});
		} catch (Exception exception) {
			// Any failure in either loop is logged and rethrown unchecked, so the caller sees a
			// single RuntimeException type.
			log.warn("publishing model_info exception", exception);
			throw new RuntimeException("publishing model_info exception", exception);
		}

		returnValue.put("dw_lcdp_model_info", dmlModelInfoDataSet);

		return returnValue;
	}

	/**
	 * Looks up one draft by the composite key app_id, code and target_tenant_id (resolved by
	 * TenantUtil). The result data is null when no draft exists; putPublishSchemaV2 uses that null
	 * to choose create versus update.
	 */
	public DWServiceResult getDraft(ModelOidDTO modelOid) {
		String appId = ApTokenUtil.getCurrentAppId();

		List<Object> pkList = getPkList(appId, modelOid);

		DWQueryInfo queryInfo = new DWQueryInfoBuilder()
				.setOids(pkList)
				.create();
		queryInfo.setTableName("dw_lcdp_model_draft");

		DWDataRow dataRow = (DWDataRow) dao.selectOne(queryInfo);

		return DWServiceResultBuilder.build("查詢模型成功", dataRow);
	}

	/**
	 * Lists every draft of the current app for one target tenant; TenantUtil decides which tenant
	 * a null argument resolves to.
	 */
	public DWServiceResult getDraftList(String  targetTenantId) {
		String appId = ApTokenUtil.getCurrentAppId();
		DWQueryInfo queryInfo = new DWQueryInfoBuilder().create();
		queryInfo.setTableName("dw_lcdp_model_draft");
		queryInfo.addEqualInfo("app_id", appId);
		queryInfo.addEqualInfo("target_tenant_id", TenantUtil.getActualTargetTenantId(targetTenantId));
		DWDataSet dataSet = (DWDataSet) dao.select(queryInfo);
		return DWServiceResultBuilder.build("查询表单列表成功", dataSet);
	}

	/**
	 * Publishes each requested draft through publishDraft and collects the per-model statuses. Any
	 * exception is turned into a RuntimeException tagged "published_model_failed", so one failing
	 * model ends the whole call instead of producing a partial result. Otherwise the overall
	 * message depends on PublishModelResultDTO.isSuccess over the collected statuses.
	 */
	public DWServiceResult postPublish(List<ModelOidDTO> modelOids,
									   Map<String, Object> modelDataMap) throws Exception {
		PublishModelResultDTO publishResult = new PublishModelResultDTO();

		String currentAppId = ApTokenUtil.getCurrentAppId();
		String currentTenantId = ApTokenUtil.getCurrentTenantId();

		log.info("publish model starting -> appId = {}, tenantId = {}, modelOids = {}", currentAppId, currentTenantId, modelOids);

		// The lambda turns both exception kinds into a status DTO, then throws it as the text of a
		// cause Throwable so the status travels with the exception.
		FunctionModelPublish<DWDataRow, ModelAppInfoDTO, PublishModelStatusDTO> publishModelFunction = (draftModelDataRow, modelAppInfoDTO) -> {
			try {
				PublishModelStatusDTO publishModelResult = publishDraft(draftModelDataRow, modelAppInfoDTO, modelDataMap);
				return publishModelResult;
			} catch (PublishModelException exception) {
				log.error("publishing model exception", exception);
				PublishModelStatusDTO publishModelStatus = new PublishModelStatusDTO();
				publishModelStatus.setStatus(PublishStatusEnum.FAILURE);
				publishModelStatus.setCode(exception.getCode());
				publishModelStatus.setDescription(exception.getMessage());
				publishModelStatus.setMessage(exception.getMessage());
				publishModelStatus.setDebugInfo(exception.getCause() + "\n" + ExceptionUtils.getFullStackTrace(exception));

				// The status is serialised through toString into the cause's message, so callers
				// read it from getCause().getMessage().
				final Throwable throwableCause = new Throwable(publishModelStatus.toString());
				final String messageTag = "published_model_failed";
				throw new RuntimeException(messageTag, throwableCause);
			} catch (Exception exception) {
				log.error("publishing exception", exception);

				PublishModelStatusDTO publisModelStatus = new PublishModelStatusDTO();
				publisModelStatus.setStatus(PublishStatusEnum.FAILURE);
				publisModelStatus.setCode((String) draftModelDataRow.get("code"));
				publisModelStatus.setDescription((String) draftModelDataRow.get("description"));
				publisModelStatus.setMessage("publishing_failed");
				publisModelStatus.setDebugInfo(ExceptionUtils.getFullStackTrace(exception));

				final Throwable throwableCause = new Throwable(publisModelStatus.toString());
				final String messageTag = "published_model_failed";

				throw new RuntimeException(messageTag, throwableCause);
			}
		};

		if (CollectionUtils.isEmpty(modelOids)) {
			// 取得草稿items
			ModelAppInfoDTO modelAppInfoDTO = modelOids.get(0).getModelAppInfoDTO();
			DWDataSet draftDataSet = (DWDataSet) getDraftList(null).getData();
			DWDataRowCollection draftDataRows;
			if (draftDataSet != null && (draftDataRows = draftDataSet.getTables().getPrimaryTable().getRows()).size() > 0) {
				log.debug("publishing form (query draft model from db) -> getDraftList = {}", draftDataRows);


				for (DWDataRow draftDataRow : draftDataRows) {
					PublishModelStatusDTO publishModelStatusDTO = publishModelFunction.apply(draftDataRow, modelAppInfoDTO);

					publishResult.add(publishModelStatusDTO);
				}


			} else {
				return DWServiceResultBuilder.build(false, "published_form_notfound", null);
			}


		} else {
			// Oids are published in list order; the first oid with no draft returns
			// "published_form_notfound" at once, and later oids are not processed.
			for (ModelOidDTO modelOid : modelOids) {
				ModelAppInfoDTO modelAppInfoDTO = modelOid.getModelAppInfoDTO();
				DWDataRow draftDataRow = (DWDataRow) getDraft(modelOid).getData();


				if (draftDataRow != null) {
					log.debug("publishing model (query draft model from db) -> getDraft = {}", draftDataRow);

					// 發布表單
					PublishModelStatusDTO publishServiceResult = publishModelFunction.apply(draftDataRow, modelAppInfoDTO);

					publishResult.add(publishServiceResult);

				} else {
					return DWServiceResultBuilder.build(false, "published_form_notfound", null);
				}

			}
		}


		log.info("publish model end -> appId = {}, tenantId = {}, publishModelResult = {}", currentAppId, currentTenantId, publishResult);

		// The success flag comes from PublishModelResultDTO after all statuses have been added.
		if (publishResult.isSuccess()) {
			return DWServiceResultBuilder.build(true, "published_successfully", publishResult);
		} else {
			return DWServiceResultBuilder.build(false, "published_model_failed", publishResult);
		}

	}

	/**
	 * Delegates to putPublishSchemaV2 and returns its result unchanged; both carry the same
	 * REQUIRED rollback-on-Exception settings.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public DWServiceResult putPublishSchema(ModelDTO model,
			List<String> targetTenantIds) throws Exception {
		DWServiceResult dwServiceResult = putPublishSchemaV2(model, targetTenantIds);

		return dwServiceResult;
	}

	/**
	 * Main entry for saving and publishing a model in one call. For each target tenant it builds a
	 * per-tenant ModelDTO, sorts it into create or update by whether a draft exists, writes the
	 * drafts, then publishes every collected oid.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public DWServiceResult putPublishSchemaV2(ModelDTO model,
												List<String> targetTenantIds) throws Exception {

		// 記錄 header 中的 appToken 與目前的 appId
		saveAppInfo();

		// One oid per target tenant is gathered here and handed to postPublish at the end.
		final List<ModelOidDTO> modelOids = new ArrayList<>();
		List<ModelDTO> createModels = new ArrayList<>();
		List<ModelDTO> updateModels = new ArrayList<>();

		// Children normalisation must run before table names are collected and drafts are built,
		// so that a first child with an empty name clears the whole child list.
		preProcessChildrenSchema(model);

		// With no tenants given, a single entry resolved from null is used, so the loop below
		// always runs at least once.
		if (CollectionUtils.isEmpty(targetTenantIds)) {
			targetTenantIds = Collections.singletonList(TenantUtil.getActualTargetTenantId(null));
		}

		// The list holds the master name plus direct child names; for example, master "order" with
		// child "order_line" gives ["order", "order_line"], which every oid carries.
		List<String> tableNames = new ArrayList<>();
		ModelSchemaDTO modelSchemaDTO = model.getSchema();
		tableNames.add(modelSchemaDTO.getName());
		List<ModelSchemaDTO> childrenModeSchema = modelSchemaDTO.getChildren();
		if (!CollectionUtils.isEmpty(childrenModeSchema)) {
			for (ModelSchemaDTO childModelSchema : childrenModeSchema) {
				tableNames.add(childModelSchema.getName());
			}
		}

		targetTenantIds.forEach(targetTenantId -> {

			// Each per-tenant model shares the same schema object instance rather than a copy made
			// here.
			ModelDTO newModel = new ModelDTO();
			newModel.setTargetTenantId(targetTenantId);
			newModel.setCode(model.getCode());
			newModel.setDescription(model.getDescription());
			newModel.setAppInfo(model.getAppInfo());
			newModel.setSchema(modelSchemaDTO);

			ModelOidDTO modelOid = new ModelOidDTO(model.getCode(), tableNames, targetTenantId, model.getAppInfo());

			modelOids.add(modelOid);
			DWDataRow draftDataRow = (DWDataRow) getDraft(modelOid).getData();

			// 無草稿則新建，已有草稿則更新
			if (draftDataRow == null) {
				createModels.add(newModel);
			} else {
				updateModels.add(newModel);
			}
		});

		Map<String, Object> modelDataMap = new HashMap<>();

		// Drafts are created before existing ones are updated, and both finish before publishing
		// reads them back through getDraft.
		if (!CollectionUtils.isEmpty(createModels)) {
			modelDataMap = postDraft(createModels);
		}
		if (!CollectionUtils.isEmpty(updateModels)) {
			modelDataMap = putDraft(updateModels);
		}

		// Publishing runs after the draft writes so its getDraft lookups, in the same transaction,
		// find the rows just written.
		DWServiceResult status = postPublish(modelOids, modelDataMap);

		return status;
	}

	/**
	 * Uses the same key as getDraft but reads dw_lcdp_model. Null data means the model was never
	 * published for that tenant, which makes publishDraft create tables instead of altering them.
	 */
	public DWServiceResult getPublished(ModelOidDTO modelOid) {
		String appId = ApTokenUtil.getCurrentAppId();

		List<Object> pkList = getPkList(appId, modelOid);

		DWQueryInfo queryInfo = new DWQueryInfoBuilder()
				.setOids(pkList)
				.create();
		queryInfo.setTableName("dw_lcdp_model");
		DWDataRow dataRow = (DWDataRow) dao.selectOne(queryInfo);
		return DWServiceResultBuilder.build(DWApplicationMessageResourceBundleUtils.getString("published_form_found", new Object[0]), dataRow);
	}

	/**
	 * Lists every published model of the current app for one target tenant, resolved through
	 * TenantUtil as in getDraftList.
	 */
	public DWServiceResult getPublishedList(String targetTenantId) {
		String appId = ApTokenUtil.getCurrentAppId();

		DWQueryInfo queryInfo = new DWQueryInfoBuilder().create();

		queryInfo.setTableName("dw_lcdp_model");
		queryInfo.addEqualInfo("app_id", appId);

		queryInfo.addEqualInfo("target_tenant_id", TenantUtil.getActualTargetTenantId(targetTenantId));

		DWDataSet dataSet = (DWDataSet) dao.select(queryInfo);
		return DWServiceResultBuilder.build(DWApplicationMessageResourceBundleUtils.getString("published_formlist_found", new Object[0]), dataSet);
	}

	// 刪除指定租戶（未指定則全部租戶）的已發布模型、模型資訊與草稿
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public DWServiceResult delete(ModelDTO model,
								   List<String> targetTenantIds) throws Exception {
		Map<String, Object> returnData = new HashMap<>();
		String appId = ApTokenUtil.getCurrentAppId();
		String code = model.getCode();

		TenantsQueryDTO tenantsQuery = new TenantsQueryDTO();
		tenantsQuery.setTargetTenantIds(targetTenantIds);
		tenantsQuery.setCode(code);

		// Model info is deleted first, and its DML map is passed into deletePublished so it joins
		// the data handed to dropTable.
		Map<String, Object> dmlModelInfoDataSet = deleteModelInfoForDeleteModel(tenantsQuery);

		DWSQLExecutionResult publishedDelete = deletePublished(model, tenantsQuery, dmlModelInfoDataSet);

		// The "model" count is the number of deleted dw_lcdp_model rows, and 0 when nothing was
		// published (an empty DWSQLExecutionResult).
		returnData.put("model", publishedDelete.getDeleteCount());

		int modelDraftDeleteCount = 0;

		// With no tenant list, drafts are removed by raw SQL on app_id and code, plus whatever
		// tenant condition DWTenantUtils.getTenantTagByColumnName appends; management-field
		// handling is switched off for this statement.
		if (CollectionUtils.isEmpty(targetTenantIds)) {
			//  使用sql 進行刪除
			String deleteDraftSql = String.format("delete from %s where %s = ? and %s = ? "+DWTenantUtils.getTenantTagByColumnName(), "dw_lcdp_model_draft", "app_id", "code");
			DWDataSetOperationOption option = new DWDataSetOperationOption();
			option.setManagementFieldEnabled(false);

			modelDraftDeleteCount = dao.update(option, deleteDraftSql,appId, tenantsQuery.getCode());
		} else {
			// With tenants given, one primary-key map per tenant is built and deleted by oid; for
			// example, two tenants give two keys, so at most 2 drafts are deleted.
			List<Object> deleteOids = tenantsQuery.getTargetTenantIds().stream().map(targetTenantId -> {
				Map<String, Object> primaryKeyMap = new HashMap<>();
				primaryKeyMap.put("app_id", appId);
				primaryKeyMap.put("code", tenantsQuery.getCode());
				primaryKeyMap.put("target_tenant_id", TenantUtil.getActualTargetTenantId(targetTenantId));
				return primaryKeyMap;
			}).collect(Collectors.toList());

			DWDataSet draftDataSet = new DWDataSetBuilder()
					.addTable("dw_lcdp_model_draft")
					.setDeletedOids(deleteOids)
					.createDataSet();

			DWSQLExecutionResult draftSqlResult = dao.execute(draftDataSet);
			modelDraftDeleteCount = draftSqlResult.getDeleteCount();
		}
		returnData.put("model_draft", modelDraftDeleteCount);

		return DWServiceResultBuilder.build(DWApplicationMessageResourceBundleUtils.getString("published_deleted", "model"), returnData);
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	private Map<String, Object> deleteModelInfoForDeleteModel(TenantsQueryDTO tenantsQuery) throws SQLException {

		DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
		optionDelete.setManagementFieldEnabled(false);
		// A batch condition deletes every matching row in one statement instead of loading and
		// deleting rows one by one.
		optionDelete.getDeleteOption().enableBatchCondition();

		DWBatchCondition batchCondition = new DWBatchCondition();

		String code = tenantsQuery.getCode();

		// The tenant filter uses the raw tenant ids as given; without ids, rows of every tenant_id
		// for this code and app are removed.
		if (!CollectionUtils.isEmpty(tenantsQuery.getTargetTenantIds())) {
			List<String> tenantIds = tenantsQuery.getTargetTenantIds().stream().collect(Collectors.toList());
			batchCondition.addFieldInfo("tenant_id", DWQueryValueOperator.In, tenantIds.toArray());

		}

		batchCondition.addFieldInfo("code", DWQueryValueOperator.Equals, code);

		batchCondition.addFieldInfo("app_id", DWQueryValueOperator.Equals, ApTokenUtil.getCurrentAppId());

		DWDataSet dataSetModelInfo = new DWDataSet();
		dataSetModelInfo.newTable("dw_lcdp_model_info").delete(batchCondition);

		DWSQLExecutionResult returnDaoValue = dao.execute(dataSetModelInfo, optionDelete);

		Map<String, Object> returnValue = new HashMap<>();

		if (log.isDebugEnabled()) {
			log.debug(String.format("model_info deleted with code(%s) count:%s", code, returnDaoValue.getDeleteCount()));
		}

		Map<String, Object> dmlModelInfoDataSet = new HashMap<>();
		dmlModelInfoDataSet.put("model_action", "D");// for delete model_info data
		dmlModelInfoDataSet.put("value", dataSetModelInfo);

		returnValue.put("dw_lcdp_model_info", dmlModelInfoDataSet);

		return returnValue;
	}

	/**
	 * Publishes one draft row for one target tenant: it returns a status DTO carrying the code,
	 * description and tenant, whose status is SUCCESS, FAILURE, CHANGED or UNCHANGED. The
	 * published row in dw_lcdp_model is written only when table creation or alteration reports
	 * SUCCESS.
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public PublishModelStatusDTO publishDraft(DWDataRow draftDataRow, ModelAppInfoDTO modelAppInfoDTO,
											  Map<String, Object> modelDataMap) throws Exception {
		Assert.notNull(draftDataRow, "'draftDataRow' must not be null");

		DWServiceResult dwServiceResult = new DWServiceResult();

		String code = (String) draftDataRow.get("code");
		String modelDescription = (String) draftDataRow.get("description");
		String modelTargetTenantId = (String) draftDataRow.get("target_tenant_id");

		PublishModelStatusDTO publishModelStatus = new PublishModelStatusDTO();
		publishModelStatus.setCode(code);
		publishModelStatus.setDescription(modelDescription);
		publishModelStatus.setTargetTenantId(modelTargetTenantId);

		// parseModelSchema already throws when the stored JSON is empty, so this null branch is
		// reached only when Gson itself yields null; it answers with a "published_notfound_schema"
		// result instead of throwing.
		ModelSchemaDTO draftModelSchema = parseModelSchema(draftDataRow);
		if (draftModelSchema == null) {
			final String messageTag = "published_notfound_schema";

			dwServiceResult.setSuccess(false);
			dwServiceResult.setMessage(DWModuleMessageResourceBundleUtils.getString(messageTag, new Object[0]));

			Map<String, Object> data = new HashMap<>();
			data.put("model_code", code);
			data.put("model_description", modelDescription);
			data.put("model_TargetTenantId", modelTargetTenantId);

			dwServiceResult.setData(data);

			publishModelStatus.setServiceResult(dwServiceResult);

			return publishModelStatus;
		}

		// Table names come from the draft schema, while the published-row lookup itself keys only
		// on app, code and tenant.
		List<String> tableNames = ModelSchemaUtil.getTableNames(draftModelSchema);
		ModelOidDTO modelOidDTO = new ModelOidDTO(code, tableNames, modelTargetTenantId, modelAppInfoDTO);

		// Whether a published row exists decides between the alter branch and the create branch.
		DWDataRow publishedDataRow = (DWDataRow) getPublished(modelOidDTO).getData();


		log.debug("publishing model (query published schema model db) -> draftModelDataRow = {}, publishedModelDataRow = {}", draftDataRow, publishedDataRow);

		if (publishedDataRow != null) {
			// alter table
			ModelSchemaDTO publishedModelSchema = parseModelSchema(publishedDataRow);

			PublishStatusEnum publishStatus;
			try {
				// Alter failures are rewrapped with code, description and tenant in the message,
				// so the log identifies which model and tenant failed.
				publishStatus = alterTable(draftModelSchema, publishedModelSchema, modelAppInfoDTO, modelDataMap);
			} catch (Exception e) {
				throw new RuntimeException(String.format("%s code(%s) description(%s) , targetTenantId(%s)",
						"published_alter_table_failed", code, modelDescription, modelTargetTenantId), e);
			}

			// Only SUCCESS copies the draft row over the published one with state "U"; CHANGED,
			// UNCHANGED or FAILURE leave dw_lcdp_model as it was.
			if (publishStatus == PublishStatusEnum.SUCCESS) {
				// 发布成功，更新已發布模型的 schema
				DWDataSet publishDataSet = new DWDataSetBuilder()
						.addTable("dw_lcdp_model")
						.addRowOrgDatas(Collections.singletonList(draftDataRow.getData()), "U")
						.createDataSet();
				dao.execute(publishDataSet);
			}
			publishModelStatus.setStatus(publishStatus);

		} else {
			// create table
			PublishStatusEnum publishStatus;
			try {
				// On first publish, both the status and the service result come from
				// ModelTableHelper.createTable through createTable below.
				ModelPublishedEspResult modelPublishedEspResult = createTable(draftModelSchema, modelAppInfoDTO, modelDataMap);
				publishStatus = modelPublishedEspResult.getPublishStatusEnum();
				dwServiceResult = modelPublishedEspResult.getServiceResult();
			} catch (Exception e) {
				String errorMessage = String.format("code(%s) %s", code, DWApplicationMessageResourceBundleUtils.getString("published_create_table_failed", new Object[0]));
				log.debug(errorMessage, e);
				throw new RuntimeException(errorMessage, e);
			}

			// The published row is inserted with state "C" only when table creation succeeded, so
			// a failed create leaves no published record behind.
			if (publishStatus == PublishStatusEnum.SUCCESS) {

				DWDataSet publishDataSet = new DWDataSetBuilder()
						.addTable("dw_lcdp_model")
						.addRowOrgDatas(Collections.singletonList(draftDataRow.getData()), "C")
						.createDataSet();

				dao.execute(publishDataSet);
				dwServiceResult.setSuccess(true);
			}
			publishModelStatus.setStatus(publishStatus);
		}

		return publishModelStatus;
	}

	/**
	 * setOids expects a list of primary-key maps, so the single composite key is wrapped in a
	 * singleton list.
	 */
	private List<Object> getPkList(String appId, ModelOidDTO modelOid) {
		Map<String, Object> pkMap = new HashMap<String, Object>();

		pkMap.put("app_id", appId);
		pkMap.put("code", modelOid.getCode());
		pkMap.put("target_tenant_id", TenantUtil.getActualTargetTenantId(modelOid.getTargetTenantId()));

		return Collections.singletonList(pkMap);
	}

	/**
	 * Reads the JSON in the row's "model_schema" column. An empty or missing value throws
	 * IllegalArgumentException naming the model code; otherwise Gson maps the text into
	 * ModelSchemaDTO.
	 */
	private ModelSchemaDTO parseModelSchema(DWDataRow dataRow) {
		String code = (String) dataRow.get("code");
		String modelSchemaJsonStr = (String) dataRow.get("model_schema");

		if (StringUtils.isEmpty(modelSchemaJsonStr)) {
			throw new IllegalArgumentException(String.format("模型 %s 紀錄的結構為空", code));
		}

		Gson gson = new GsonBuilder().create();
		ModelSchemaDTO modelSchema = gson.fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
		return modelSchema;
	}

	/**
	 * 第一次沒有發布過表單，發布新表單
	 *
	 * @param modelSchema
	 */
	private ModelPublishedEspResult createTable(ModelSchemaDTO modelSchema,
												ModelAppInfoDTO modelAppInfoDTO,
												Map<String, Object> modelDraftMap) throws Exception {

		// The schema is validated in create mode (true) before any table is built.
		ModelSchemaUtil.checkModelSchema(modelSchema, true);

		List<ModelTable> modelTables = ModelSchemaUtil.getModelTables(modelSchema);

		// The reference starts as UNCHANGED, which only appears in the debug log; the returned
		// status is always SUCCESS or FAILURE, taken from the helper's success flag.
		AtomicReference<PublishStatusEnum> createStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

		DWServiceResult serviceResult = modelTableHelper.createTable(modelSchema.getName(), modelTables, modelAppInfoDTO, modelDraftMap);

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
	 * 第n次發布表單
	 *
	 * @param draftModelSchema
	 * @param publishedModelSchema
	 * @param modelDataMap
	 * @return 發布狀態
	 */
	private PublishStatusEnum alterTable(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema,
										 ModelAppInfoDTO modelAppInfoDTO,
										 Map<String, Object> modelDataMap) throws Exception {
		// Both schemas are validated in non-create mode before being compared.
		ModelSchemaUtil.checkModelSchema(draftModelSchema, false);
		ModelSchemaUtil.checkModelSchema(publishedModelSchema, false);

		String masterTableName = draftModelSchema.getName();

		log.debug("=============== alterTable ====== {} =========", masterTableName);

		List<String> childrenTableNames = ModelDataUtil.getChildrenName(draftModelSchema);

		log.debug("alterTable starting....masterTableName({}) childrenTableNames({}) ",
				masterTableName, childrenTableNames);

		// An AtomicReference is used because the forEach lambdas below must update the status, and
		// lambdas can capture only effectively final locals.
		AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

		//不支持rename名字
		if (!Objects.equals(draftModelSchema.getName(), publishedModelSchema.getName())) {
			throw new DWBusinessException(DWApplicationMessageResourceBundleUtils.getString("published_notsupport_tablename_rename", new Object[0]));
		}

		// alterMap holds the master table's "dml" and "ddl" lists; alterTableMap is keyed by table
		// name, and as a LinkedHashMap it keeps the master entry ahead of the child entries.
		LinkedHashMap<String, List<SqlParam>> alterMap = new LinkedHashMap<>();

		LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
		LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();

		LinkedHashMap<String, LinkedHashMap<String, List<SqlParam>>> alterTableMap = new LinkedHashMap<>();

		// A comment change produces both DML and DDL through getAlterTableInfo, and both the "dml"
		// and "ddl" keys are read from its result.
		if (!Objects.equals(draftModelSchema.getComment(), publishedModelSchema.getComment())) {
			// 修改表註解
			ModelTable modelTable = new ModelTable();
			modelTable.setName(draftModelSchema.getName());
			modelTable.setComment(draftModelSchema.getComment());

			LinkedHashMap<String, List<SqlParam>> alterComment = modelTableHelper.getAlterTableInfo(modelTable);

			alterDMLSqlParam.addAll(alterComment.get("dml"));
			alterDDLSqlParam.addAll(alterComment.get("ddl"));

			alterStatus.set(PublishStatusEnum.CHANGED);
		}

		// A null map, returned when either side has no fields, means no column commands are
		// generated at all.
		Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap = getAlterColumnsMap(draftModelSchema, publishedModelSchema);
//        add coloumns, modify columns, drop columns
		if (alterColumnsMap != null) {
			alterColumnsMap.forEach((alterColumnEnum, tableColumns) -> {
				if (!CollectionUtils.isEmpty(tableColumns)) {
					// Column DDL and DML are appended to the shared lists against the published
					// table name, which equals the draft name after the rename check.
					modelTableHelper.getAlterColumnsInfo(publishedModelSchema.getName(), alterColumnEnum, tableColumns, alterDDLSqlParam, alterDMLSqlParam);

					alterStatus.set(PublishStatusEnum.CHANGED);
				}
			});
		}

		// table ALTER INDEX
		Map<AlterIndexEnum, List<TableIndex>> alterIndexesMap = modelTableHelper.getAlterIndexesMap(draftModelSchema, publishedModelSchema);
		// Index differences add only DDL; no DML list is passed for indexes.
		if (alterIndexesMap != null) {
			alterIndexesMap.forEach((alterIndexEnum, tableColumns) -> {
				if (!CollectionUtils.isEmpty(tableColumns)) {
					modelTableHelper.getAlterIndexesInfo(publishedModelSchema.getName(), alterIndexEnum, tableColumns, alterDDLSqlParam);
					alterStatus.set(PublishStatusEnum.CHANGED);
				}
			});
		}

		// The master entry is registered only when at least one master-level command exists, so an
		// unchanged master table contributes nothing to alterTableMap.
		if (!CollectionUtils.isEmpty(alterDMLSqlParam) || !CollectionUtils.isEmpty(alterDDLSqlParam)) {
			alterMap.put("dml", alterDMLSqlParam);
			alterMap.put("ddl", alterDDLSqlParam);

			alterTableMap.put(publishedModelSchema.getName(), alterMap);

			alterStatus.set(PublishStatusEnum.CHANGED);
		}

		// 子表的新增、刪除與修改指令
		String tableName = publishedModelSchema.getName();
		// Child-table create, drop and alter commands come from ModelSchemaUtil and are merged
		// after the master entry.
		Map<String, LinkedHashMap<String, List<SqlParam>>> alterChildrenTableMap = ModelSchemaUtil.getAlterChildTableCommand(tableName, draftModelSchema.getChildren(),
				publishedModelSchema.getChildren(), modelAppInfoDTO);

		alterTableMap.putAll(alterChildrenTableMap);

		if (MapUtils.isNotEmpty(alterChildrenTableMap)) {
			alterStatus.set(PublishStatusEnum.CHANGED);
		}

		// Only name, comment, category and system are passed to the helper; columns travel solely
		// inside alterTableMap.
		ModelTable draftModelTable = new ModelTable();
		draftModelTable.setName(draftModelSchema.getName());
		draftModelTable.setComment(draftModelSchema.getComment());
		draftModelTable.setCategory(draftModelSchema.getCategory());
		draftModelTable.setSystem(draftModelSchema.getSystem());

		PublishStatusEnum alterRunStatus = modelTableHelper.alterTable(masterTableName, draftModelTable, alterTableMap, modelAppInfoDTO, modelDataMap);

		if (log.isDebugEnabled()) {
			log.debug(String.format("alter: expected(%s) actual(%s)", alterStatus.get(), alterRunStatus));
		}

		// The helper's result overrides the computed status only when it is SUCCESS or FAILURE.
		// For example, a comment-only change for which the helper reports UNCHANGED still returns
		// CHANGED.
		if (alterRunStatus == PublishStatusEnum.SUCCESS || alterRunStatus == PublishStatusEnum.FAILURE) {
			alterStatus.set(alterRunStatus);
		}

		return alterStatus.get();
	}

	// 只產生主表的 ALTER 指令，不執行
	private Map<String, LinkedHashMap<String, List<SqlParam>>> filterAlterTableCommand(ModelSchemaDTO draftModelSchema, ModelSchemaDTO publishedModelSchema,
																					   ModelAppInfoDTO modelAppInfoDTO ,
																					   Map<String, Object> modelDataMap)
			throws Exception {
		ModelSchemaUtil.checkModelSchema(draftModelSchema, false);

		ModelSchemaUtil.checkModelSchema(publishedModelSchema, false);

		String masterTableName = draftModelSchema.getName();

		log.debug("=============== alterTable-filterAlterTableCommand ==== {} =========", masterTableName);

		List<String> childrenTableNames = ModelDataUtil.getChildrenName(draftModelSchema);

		log.debug("alterTable starting....masterTableName({}) childrenTableNames({}) ",
				masterTableName, childrenTableNames);

		// Unlike alterTable, this variant neither compares indexes nor executes anything; it only
		// collects master-table commands.
		AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

		//不支持rename名字
		if (!Objects.equals(draftModelSchema.getName(), publishedModelSchema.getName())) {
			throw new DWBusinessException(DWApplicationMessageResourceBundleUtils.getString("published_notsupport_tablename_rename", new Object[0]));
		}

		LinkedList<SqlParam> alterDDLSqlParam = new LinkedList<>();
		LinkedList<SqlParam> alterDMLSqlParam = new LinkedList<>();
		LinkedHashMap<String, List<SqlParam>> ddldmlValule = new LinkedHashMap<>();
		ddldmlValule.put("ddl",alterDDLSqlParam);
		ddldmlValule.put("dml",alterDMLSqlParam);
		// The result holds at most one entry, keyed by the published table name, and is empty when
		// neither the comment nor any column differs.
		Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap();

		if (!Objects.equals(draftModelSchema.getComment(), publishedModelSchema.getComment())) {
			ModelTable modelTable = new ModelTable();
			modelTable.setName(draftModelSchema.getName());
			modelTable.setComment(publishedModelSchema.getComment());

			LinkedHashMap<String, List<SqlParam>> alterComment = modelTableHelper.getAlterTableInfo(modelTable);

			alterDMLSqlParam.addAll(alterComment.get("dml"));
			alterDDLSqlParam.addAll(alterComment.get("ddl"));

			alterStatus.set(PublishStatusEnum.CHANGED);
		}

		Map<AlterColumnEnum, List<TableColumn>> alterColumnsMap = getAlterColumnsMap(draftModelSchema, publishedModelSchema);
//        add coloumns, modify columns, drop columns
		if (alterColumnsMap != null) {
			alterColumnsMap.forEach((alterColumnEnum, tableColumns) -> {
				if (!CollectionUtils.isEmpty(tableColumns)) {
					modelTableHelper.getAlterColumnsInfo(publishedModelSchema.getName(), alterColumnEnum, tableColumns, alterDDLSqlParam, alterDMLSqlParam);

					alterStatus.set(PublishStatusEnum.CHANGED);
				}
			});
		}


		if (!CollectionUtils.isEmpty(alterDMLSqlParam) || !CollectionUtils.isEmpty(alterDDLSqlParam)) {
			ddldmlValule.put("ddl",alterDDLSqlParam);
			ddldmlValule.put("dml",alterDMLSqlParam);
			returnValue.put(publishedModelSchema.getName(), ddldmlValule);
		}

		return returnValue;
	}

	// 比對草稿與已發布的子表，產生子表的新增、刪除與修改指令
	public Map<String, LinkedHashMap<String, List<SqlParam>>> getAlterChildTableCommand(String primaryTableName,
																						List<ModelSchemaDTO> draftChildrenSchema, List<ModelSchemaDTO> publishedChildrenSchema,
																						ModelAppInfoDTO modelAppInfoDTO) throws Exception {
		LinkedHashMap<String, Object> tempDDLDML = new LinkedHashMap<>();
		Map<String, LinkedHashMap<String, List<SqlParam>>> returnValue = new HashMap();

		AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);
		// When neither side has children, the empty map is returned without further work.
		if (CollectionUtils.isEmpty(draftChildrenSchema) && CollectionUtils.isEmpty(publishedChildrenSchema)) {
			return returnValue;
		}
		List<SqlParam> dmlSqlParams = new ArrayList<>();
		List<SqlParam> ddlSqlParams = new ArrayList<>();

		tempDDLDML.put("dml", dmlSqlParams);
		tempDDLDML.put("ddl", ddlSqlParams);
		// The four cases are told apart by these flags. For example, draft children [a, b] against
		// published [b, c] give a create command for a, a drop command for c and alter commands
		// for b.
		boolean draftChildrenEmpty = CollectionUtils.isEmpty(draftChildrenSchema);
		boolean publishedChildrenEmpty = CollectionUtils.isEmpty(publishedChildrenSchema);
		// 草稿中無子表：刪除已發布的子表
		if (draftChildrenEmpty && !publishedChildrenEmpty) {
			// Every published child is dropped when the draft has none.
			List<ModelTable> dropChildTableNames = publishedChildrenSchema.stream()
					.map(modelSchemaDTO -> ModelSchemaUtil.covertModelSchemaToModelTable(modelSchemaDTO))
					.collect(Collectors.toList());
			Map<String, LinkedHashMap<String, List<SqlParam>>> dropChildTableCommandData = modelTableHelper.getDropChildTables(dropChildTableNames, modelAppInfoDTO);
			returnValue.putAll(dropChildTableCommandData);

			alterStatus.set(PublishStatusEnum.CHANGED);
		}
		// 已發布中無子表：新建草稿的子表
		if (!draftChildrenEmpty && publishedChildrenEmpty) {
			Map<String, LinkedHashMap<String, List<SqlParam>>> createChildrenTableCommandData = ModelSchemaUtil.getCreateChildTables(draftChildrenSchema,
					modelAppInfoDTO);
			if (MapUtils.isNotEmpty(createChildrenTableCommandData)) {
				returnValue.putAll(createChildrenTableCommandData);
				alterStatus.set(PublishStatusEnum.CHANGED);
			}

		}

		// 子表結構都有資料
		if (!draftChildrenEmpty && !publishedChildrenEmpty) {

			// new child in draft
			List<ModelSchemaDTO> newChildren = draftChildrenSchema.stream()
					.filter(draftChildModelSchema -> publishedChildrenSchema.stream()
							.noneMatch(publishedChildModelSchema -> Objects.equals(draftChildModelSchema.getName(), publishedChildModelSchema.getName()))
					)
					.collect(Collectors.toList());

			if (!CollectionUtils.isEmpty(newChildren)) {
				Map<String, LinkedHashMap<String, List<SqlParam>>> createChildrenTableCommandData = ModelSchemaUtil.getCreateChildTables(newChildren, modelAppInfoDTO);
				returnValue.putAll(createChildrenTableCommandData);

				alterStatus.set(PublishStatusEnum.CHANGED);
			}
			// drop child in publish , but not in draft
			List<ModelSchemaDTO> dropChildren = publishedChildrenSchema.stream()
					.filter(draftChildFModelSchema -> draftChildrenSchema.stream()
							.noneMatch(publishedChildFormSchema -> Objects.equals(draftChildFModelSchema.getName(), publishedChildFormSchema.getName()))
					)
					.collect(Collectors.toList());

			if (!CollectionUtils.isEmpty(dropChildren)) {
				List<ModelTable> dropChildTableNames = dropChildren.stream()
						.map(modelSchemaDTO -> ModelSchemaUtil.covertModelSchemaToModelTable(modelSchemaDTO))
						.collect(Collectors.toList());

				Map<String, LinkedHashMap<String, List<SqlParam>>> dropChildrenTableCommandData = modelTableHelper.getDropChildTables(dropChildTableNames, modelAppInfoDTO);
				returnValue.putAll(dropChildrenTableCommandData);

				alterStatus.set(PublishStatusEnum.CHANGED);
			}
		}

		// alter existed children in published and draft
		if (!draftChildrenEmpty && !publishedChildrenEmpty) {
			// Children present on both sides are diffed with
			// ModelSchemaUtil.filterAlterTableCommand and no data map. Results merge by table
			// name, and putAll lets a later entry for the same name replace an earlier one.
			draftChildrenSchema.forEach(draftChildModelSchema -> publishedChildrenSchema.stream()
					.filter(publishedChildFormSchema -> Objects.equals(draftChildModelSchema.getName(), publishedChildFormSchema.getName()))
					.findFirst()
					.ifPresent(publishedChildFormSchema -> {
						try {
							Map<String, LinkedHashMap<String, List<SqlParam>>> childrenAlterData = ModelSchemaUtil.filterAlterTableCommand(draftChildModelSchema, publishedChildFormSchema,
									modelAppInfoDTO, null);

							returnValue.putAll(childrenAlterData);
						} catch (Exception e) {
							// A failure for any single child aborts the whole computation with a
							// RuntimeException carrying the localised message.
							String i18nMesg = DWApplicationMessageResourceBundleUtils.getString("published_alter_table_detail_failed", new Object[0]);
							log.error(i18nMesg + " -> draftChildModelSchema = {}, publishedChildModelSchema = {}", draftChildModelSchema, publishedChildFormSchema, e);
							throw new RuntimeException(i18nMesg, e);
						}
					}));
		}
		return returnValue;
	}

	/**
	 * Status rules: UNCHANGED when neither side has children, and SUCCESS as soon as any drop or
	 * create branch runs. Children matched by name then go through alterTable with a null data
	 * map, and a SUCCESS or FAILURE from that call replaces the status.
	 */
	private PublishStatusEnum alterChildTable(String primaryTableName,
											  List<ModelSchemaDTO> draftChildren,
											  List<ModelSchemaDTO> publishedChildren, ModelAppInfoDTO modelAppInfoDTO) throws Exception {

		AtomicReference<PublishStatusEnum> alterStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

		if (CollectionUtils.isEmpty(draftChildren) && CollectionUtils.isEmpty(publishedChildren)) {
			return alterStatus.get();
		}

		if (CollectionUtils.isEmpty(draftChildren)) {
			List<ModelTable> dropPublishedChildTableNames = publishedChildren.stream()
					.map(modelSchemaDTO -> ModelSchemaUtil.covertModelSchemaToModelTable(modelSchemaDTO))
					.collect(Collectors.toList());

			modelTableHelper.getDropChildTables(primaryTableName, dropPublishedChildTableNames, modelAppInfoDTO);
			alterStatus.set(PublishStatusEnum.SUCCESS);
			return alterStatus.get();
		}

		if (CollectionUtils.isEmpty(publishedChildren)) {
			ModelSchemaUtil.getCreateChildTables(draftChildren, modelAppInfoDTO);
			alterStatus.set(PublishStatusEnum.SUCCESS);
			return alterStatus.get();
		}

		// if the draftChildFModelSchema name cannot match any of publishedChildFormSchema name
		List<ModelSchemaDTO> newChildren = draftChildren.stream()
				.filter(draftChildFModelSchema -> publishedChildren.stream()
						.noneMatch(publishedChildFormSchema -> Objects.equals(draftChildFModelSchema.getName(), publishedChildFormSchema.getName()))
				)
				.collect(Collectors.toList());
		if (!CollectionUtils.isEmpty(newChildren)) {
			ModelSchemaUtil.getCreateChildTables(newChildren, modelAppInfoDTO);
			alterStatus.set(PublishStatusEnum.SUCCESS);
		}

		List<ModelSchemaDTO> dropChildren = publishedChildren.stream()
				.filter(draftChildFModelSchema -> draftChildren.stream()
						.noneMatch(publishedChildFormSchema -> Objects.equals(draftChildFModelSchema.getName(), publishedChildFormSchema.getName()))
				)
				.collect(Collectors.toList());

		if (!CollectionUtils.isEmpty(dropChildren)) {
			// drop children
			List<ModelTable> dropChildTableNames = dropChildren.stream()
					.map(modelSchemaDTO -> ModelSchemaUtil.covertModelSchemaToModelTable(modelSchemaDTO))
					.collect(Collectors.toList());
			modelTableHelper.getDropChildTables(primaryTableName, dropChildTableNames, modelAppInfoDTO);

			alterStatus.set(PublishStatusEnum.SUCCESS);
		}

		// alter exists children
		draftChildren.forEach(draftChildFModelSchema -> publishedChildren.stream()
				.filter(publishedChildFormSchema -> Objects.equals(draftChildFModelSchema.getName(), publishedChildFormSchema.getName()))
				.findFirst()
				.ifPresent(publishedChildFormSchema -> {
					try {
						// A null data map is passed because child alterations here carry no draft
						// DML of their own.
						PublishStatusEnum status = alterTable(draftChildFModelSchema, publishedChildFormSchema, modelAppInfoDTO, null);
						if (status == PublishStatusEnum.SUCCESS || status == PublishStatusEnum.FAILURE) {
							alterStatus.set(status);
						}
					} catch (Exception e) {
						String i18nMesg = DWApplicationMessageResourceBundleUtils.getString("published_alter_table_detail_failed", new Object[0]);
						log.error(i18nMesg + " -> draftChildFModelSchema = {}, publishedChildFormSchema = {}", draftChildFModelSchema, publishedChildFormSchema, e);
						throw new RuntimeException(i18nMesg, e);
					}
				}));

		return alterStatus.get();
	}


	// 新增 - 當欄位不在發布中有
//          編修 - 發布草稿與線上版本的名稱相同
//          拋棄 - 發布中的欄位找不到該草稿 以該草稿為主
	private Map<AlterColumnEnum, List<TableColumn>> getAlterColumnsMap(ModelSchemaDTO draftModelSchema,
																	   ModelSchemaDTO publishedModelSchema) {

		// Returns null when either schema is null or has no fields, and callers read null as "no
		// column changes". For example, giving a field-less published model its first field
		// produces no ADD command.
		if (draftModelSchema == null || CollectionUtils.isEmpty(draftModelSchema.getFields())
				|| publishedModelSchema == null || CollectionUtils.isEmpty(publishedModelSchema.getFields())) {
			return null;
		}

		List<ModelFieldDTO> draftModelFields = draftModelSchema.getFields();
		List<ModelFieldDTO> publishedModelFields = publishedModelSchema.getFields();

		log.debug("publishing model (comparing fields) -> draftModelSchema = {}, publishedModelSchema = {}", draftModelSchema, publishedModelSchema);

		// if draft field cannot match any of publishedModelField field Id , that is new field
		List<List<TableColumn>> org_addColumns = draftModelFields.stream()
				.filter(draftModelField -> ModelSchemaUtil.checkRelatedType(draftModelField)
						&& publishedModelFields.stream().noneMatch(publishedModelField -> Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId()))
				)
				.map(ModelSchemaUtil::covertModelFieldToTableColumn)
				.collect(Collectors.toList());

		// if fieldId of draft and published are the same, and other properties are different
		List<List<TableColumn>> org_modifyColumns = draftModelFields.stream()
				.filter(draftModelField -> publishedModelFields.stream()
						.anyMatch(publishedModelField -> Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId()) && !Objects.equals(draftModelField, publishedModelField) && checkRelatedType(draftModelField))
				)
				.map(ModelSchemaUtil::covertModelFieldToTableColumn)
				.collect(Collectors.toList());

		// if this published column cannot match any of draftModelField Id
		List<List<TableColumn>> org_dropColumns = publishedModelFields.stream()
				.filter(publishedModelField -> checkRelatedType(publishedModelField) && draftModelFields.stream().noneMatch(draftModelField -> Objects.equals(publishedModelField.getFieldId(), draftModelField.getFieldId())))
				.map(ModelSchemaUtil::covertModelFieldToTableColumn)
				.collect(Collectors.toList());

		// Each field converts to a list of columns, so the three groups are flattened into plain
		// column lists.
		List<TableColumn> addColumns = new ArrayList<>();
		for (List<TableColumn> columns : org_addColumns) {
			addColumns.addAll(columns);
		}

		List<TableColumn> modifyColumns = new ArrayList<>();
		for (List<TableColumn> columns : org_modifyColumns) {
			modifyColumns.addAll(columns);
		}

		List<TableColumn> dropColumns = new ArrayList<>();
		for (List<TableColumn> columns : org_dropColumns) {
			dropColumns.addAll(columns);
		}

		// All three keys are always present, possibly with empty lists. HashMap gives no
		// guaranteed iteration order, so alterTable visits ADD, MODIFY and DROP in an unspecified
		// order.
		Map<AlterColumnEnum, List<TableColumn>> alterTableColumnsMap = new HashMap<>();
		alterTableColumnsMap.put(AlterColumnEnum.ADD_COLUMN, addColumns);
		alterTableColumnsMap.put(AlterColumnEnum.MODIFY_COLUMN, modifyColumns);
		alterTableColumnsMap.put(AlterColumnEnum.DROP_COLUMN, dropColumns);

		log.debug("publishing model (comparing fields) -> addColumns = {}, modifyColumns = {}, dropColumns = {}", addColumns, modifyColumns, dropColumns);

		return alterTableColumnsMap;
	}

	// 此兩重複方法需整併
	@Deprecated
	public ModelTable covertModelSchemaToModelTable(ModelSchemaDTO modelSchema) {
		if (modelSchema == null) {
			return null;
		}

		ModelTable modelTable = new ModelTable();
		modelTable.setName(modelSchema.getName());
		modelTable.setComment(modelSchema.getComment());

		List<List<TableColumn>> allTableColumns = modelSchema.getFields().stream()
				.map(ModelSchemaUtil::covertModelFieldToTableColumn)
				.collect(Collectors.toList());

		List<TableColumn> tableColumns = new ArrayList<>();
		for (List<TableColumn> columns : allTableColumns) {
			tableColumns.addAll(columns);
		}

		modelTable.setColumns(tableColumns);

		return modelTable;
	}

	// COLLECTION 型別的欄位不轉成資料表欄位
	public List<TableColumn> covertModelFieldToTableColumnFilterCollection(ModelFieldDTO modelField) {
		if (modelField == null) {
			return null;
		}

		List<TableColumn> tableColumns = new ArrayList<>();
		// Enum.valueOf throws IllegalArgumentException for a type string with no matching
		// constant.
		ModelFieldRelationTypeEnum relationTypeEnum = ModelFieldRelationTypeEnum.valueOf(modelField.getType());
		switch (relationTypeEnum) {
			case COLLECTION:
				log.debug("ignored! modelField '{}' is {}", modelField.getFieldId(), relationTypeEnum.getValue());
				// A COLLECTION field returns null rather than an empty list, so callers must check
				// for null.
				return null;
			default: {
				TableColumn tableColumn = modelTableHelper.getTableColumn(modelField);
				tableColumns.add(tableColumn);
				return tableColumns;
			}
		}
	}

	/**
	 * Unlike the filtering variant above, the switch here only logs; a column is built and
	 * returned for every type, COLLECTION included.
	 */
	public List<TableColumn> covertModelFieldToTableColumn(ModelFieldDTO modelField) {
		if (modelField == null) {
			return null;
		}

		List<TableColumn> tableColumns = new ArrayList<>();
		ModelFieldRelationTypeEnum relationTypeEnum = ModelFieldRelationTypeEnum.valueOf(modelField.getType());
		switch (relationTypeEnum) {
			case COLLECTION:
				log.debug("should ignore: modelField '{}' is {}", modelField.getFieldId(), relationTypeEnum.getValue());
				break;
			default:
				break;
		}
		TableColumn tableColumn = modelTableHelper.getTableColumn(modelField);
		tableColumns.add(tableColumn);
		return tableColumns;
	}

	/**
	 * The index name comes from the model index's id, and the type is mapped through IndexTypeEnum
	 * only when one is present.
	 */
	private TableIndex covertModelIndexToTable(ModelIndexDTO modelIndex) {
		if (modelIndex == null) {
			return null;
		}

		TableIndex tableIndex = new TableIndex();
		tableIndex.setName(modelIndex.getId());
		tableIndex.setMember(modelIndex.getMember());
		if (modelIndex.getType() != null) {
			tableIndex.setType(IndexTypeEnum.getIndexType(modelIndex.getType()));
		}
		return tableIndex;
	}

	/**
	 * The user table name is simply the master schema's name.
	 */
	public String getUserTableName(ModelDTO model) {
		ModelSchemaDTO modelSchema = model.getSchema();
		String userTableName = modelSchema.getName();

		return userTableName;
	}

	/**
	 * Builds one draft/published row. The target tenant is normalised through TenantUtil, and
	 * "model_schema" holds the schema serialised as JSON; that key is omitted when the schema is
	 * null.
	 */
	private Map<String, Object> buildDataRow(ModelDTO model) {
		Map<String, Object> dataRow = new HashMap<>();
		dataRow.put("code", model.getCode());
		dataRow.put("target_tenant_id", TenantUtil.getActualTargetTenantId(model.getTargetTenantId()));
		dataRow.put("app_id", model.getAppId());
		dataRow.put("description", model.getDescription());
		if (model.getSchema() != null) {
			Gson gson = new GsonBuilder().create();
			dataRow.put("model_schema", gson.toJson(model.getSchema()));
		}
		return dataRow;
	}

	/**
	 * Builds one info row per table, master first. For example, master "order" with child
	 * "order_line" for tenant t1 gives two rows sharing code, t1 and app id. The tenant id is
	 * stored as given, without the TenantUtil normalisation used by buildDataRow.
	 */
	public List<Map<String, Object>> buildModelInfoDataRow(ModelDTO model) {
		String tenantId = model.getTargetTenantId();
		String appId = model.getAppId();
		String code = model.getCode();

		DWServiceContext.getContext().getProfile().get("userSid");

		List<ModelInfoDTO> targetModelInfos = new ArrayList<>();
		ModelSchemaDTO masterSchemaDTO = model.getSchema();
		ModelInfoDTO masterModelInfo = new ModelInfoDTO();
		masterModelInfo.setTableName(masterSchemaDTO.getName());
		targetModelInfos.add(masterModelInfo);

		// Children are expanded through ModelSchemaUtil.getChildrenModelSchema, and every schema
		// it returns adds one row.
		List<ModelSchemaDTO> childrenSchemas = model.getSchema().getChildren();

		if (!CollectionUtils.isEmpty(childrenSchemas)) {
			List<ModelSchemaDTO> getChildrenModelSchema = ModelSchemaUtil.getChildrenModelSchema(childrenSchemas);
			if (!CollectionUtils.isEmpty(getChildrenModelSchema)) {
				for (ModelSchemaDTO childrenSchemaDTO : getChildrenModelSchema) {
					String subTableName = childrenSchemaDTO.getName();
					ModelInfoDTO subModelInfo = new ModelInfoDTO();
					subModelInfo.setTableName(subTableName);
					targetModelInfos.add(subModelInfo);
				}
			}

		}

		List returnValue = new ArrayList<>();

		for (ModelInfoDTO modelInfoDTO : targetModelInfos) {
			Map<String, Object> dataRow = new HashMap<>();
			dataRow.put("code", code);
			dataRow.put("table_name", modelInfoDTO.getTableName());
			dataRow.put("tenant_id", tenantId);
			dataRow.put("app_id", appId);
			returnValue.add(dataRow);
		}

		return returnValue;
	}


	/**
	 * Model-level checks run first; schema checks, including the table-existence check, run only
	 * when a schema is present.
	 */
	private void checkModelParams(ModelDTO model, boolean isCreate) {
		ModelDataUtil.preCheckModel(model);

		if (model.getSchema() != null) {
			preCheckModelSchema(model.getSchema(), model.getTargetTenantId(), isCreate, model);
		}
	}

	/**
	 * Delegates the model-info checks to ModelDataUtil.preCheckFormInfo.
	 */
	private void checkModelInfoParams(ModelDTO form, boolean isCreate) {
		ModelDataUtil.preCheckFormInfo(form);
	}

	/**
	 * Validates a schema and then its children recursively. The physical name is resolved per
	 * tenant through LcdpTableUtil before the existence check, so the check applies to the
	 * tenant's real table name.
	 */
	private void preCheckModelSchema(ModelSchemaDTO modelSchema, String targetTenantId, boolean isCreate) {
		ModelDataUtil.preCheckSchema(modelSchema);

		String tableName = LcdpTableUtil.getRealTableNameByTenantId(dao, targetTenantId, modelSchema.getName());

		checkTableNameExists(tableName, isCreate);

		if (!CollectionUtils.isEmpty(modelSchema.getChildren())) {
			modelSchema.getChildren().forEach(childFormSchema -> preCheckModelSchema(childFormSchema, targetTenantId, isCreate));
		}
	}

	/**
	 * Same checks as the three-argument overload; its children recurse through that overload.
	 */
	private void preCheckModelSchema(ModelSchemaDTO modelSchema, String targetTenantId, boolean isCreate, ModelDTO model) {
		ModelDataUtil.preCheckSchema(modelSchema);

		String tableName = LcdpTableUtil.getRealTableNameByTenantId(dao, targetTenantId, modelSchema.getName());

		checkTableNameExists(tableName, isCreate);

		if (!CollectionUtils.isEmpty(modelSchema.getChildren())) {
			modelSchema.getChildren().forEach(childFormSchema -> preCheckModelSchema(childFormSchema, targetTenantId, isCreate));
		}
	}

	@Deprecated
	private void checkModelSchema(ModelSchemaDTO modelSchema, boolean isCreate) {

		ModelDataUtil.preCheckSchema(modelSchema);

		// check children modelSchema
		List<ModelSchemaDTO> childrenModelSchema = modelSchema.getChildren();
		if (!CollectionUtils.isEmpty(childrenModelSchema)) {
			childrenModelSchema.forEach(childFormSchema ->
					ModelSchemaUtil.checkModelSchema(childFormSchema, isCreate));
		}
	}

	/**
	 * Existence is checked only in create mode. For example, creating a model whose resolved table
	 * already exists in the database metadata throws "表 <name> 已存在", while an update with the same
	 * name passes.
	 */
	private void checkTableNameExists(String tableName, boolean isCreate) {
		if (isCreate && DBTableUtil.isExistInRdbmsMetadata(tableName)) {
			throw new IllegalArgumentException(String.format("表 %s 已存在", tableName));
		}
	}

	/**
	 * Records the request's app token and the current app id in dw_lcdp_app_info. Both must be
	 * non-empty or Assert throws IllegalArgumentException. An existing identical pair makes this a
	 * no-op, so repeated publishes add no duplicate rows. Tenant handling is disabled, so both the
	 * lookup and the insert ignore the current tenant.
	 */
	private void saveAppInfo() {
		String appToken = (String) DWServiceContext.getContext().getRequestHeader().get("digi-middleware-auth-app");
		String appId = ApTokenUtil.getCurrentAppId();
		Assert.hasText(appToken, "appToken must not be null or empty");
		Assert.hasText(appId, "appId must not be null or empty");

		//save appInfo
		DWDataSetOperationOption option;
		option = new DWDataSetOperationOption();
		option.setTenantEnabled(false);
		DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_app_info");
		queryInfo.addEqualInfo("appid", appId);
		queryInfo.addEqualInfo("apptoken", appToken);
		DWDataSet dataSet = (DWDataSet) dao.select(queryInfo, option);

		if (dataSet.getTables().getPrimaryTable().getRows().size() > 0) {
			return;
		}

		DWDataSet newDataSet = new DWDataSet();
		DWDataTable dataTable = newDataSet.newTable("dw_lcdp_app_info");

		dataTable.newRow().set("appid", appId).set("apptoken", appToken).setState("C");

		dao.execute(newDataSet, option);

	}

	// 取得該 code 在指定租戶（未指定則全部租戶）的已發布模型
	private DWDataSet listPublished(TenantsQueryDTO tenantsQuery) {
		Assert.hasText(tenantsQuery.getCode(), "code must not be null or empty");

		String appId = ApTokenUtil.getCurrentAppId();
		DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_model");
		queryInfo.addEqualInfo("app_id", appId);
		queryInfo.addEqualInfo("code", tenantsQuery.getCode());

		if (!CollectionUtils.isEmpty(tenantsQuery.getTargetTenantIds())) {
			queryInfo.addFieldInfo("target_tenant_id", DWQueryValueOperator.In, tenantsQuery.getTargetTenantIds().toArray());
		}

		return (DWDataSet) dao.select(queryInfo);
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	private DWSQLExecutionResult deletePublished(ModelDTO model,
												 TenantsQueryDTO tenantsQuery,
												 Map<String, Object> modelDesignDataMap) throws Exception {
		Assert.hasText(tenantsQuery.getCode(), "code must not be null or empty");

		String code = model.getCode();

		DWDataSet publishedDataSet = listPublished(tenantsQuery);
		if (publishedDataSet != null && publishedDataSet.getTables().getPrimaryTable().getRows().size() > 0) {
			for (DWDataRow publishedDataRow : publishedDataSet.getTables().getPrimaryTable().getRows()) {
				ModelSchemaDTO modelSchema = parseModelSchema(publishedDataRow);

				if (publishedDataRow != null && MapUtils.isNotEmpty(publishedDataRow.getData())) {
					AtomicReference<PublishStatusEnum> dropStatus = new AtomicReference<>(PublishStatusEnum.UNCHANGED);

					DWDataSet modelDataSet = new DWDataSetBuilder()
							.addTable("dw_lcdp_model")
							.addRowOrgDatas(Collections.singletonList(publishedDataRow.getData()), "D")
							.createDataSet();

					Map<String, Object> modelDataMap = new HashMap<>();
					Map<String, Object> dmlModelDataSet = new HashMap<>();
					dmlModelDataSet.put("value", modelDataSet);
					dmlModelDataSet.put("model_action", "D");
					modelDataMap.put("dw_lcdp_model", dmlModelDataSet);

					// In the delete path the incoming map holds only "dw_lcdp_model_info", so this
					// merge cannot replace the "dw_lcdp_model" entry put just above.
					modelDataMap.putAll(modelDesignDataMap);


					List<ModelTable> modelTables = ModelSchemaUtil.getModelTables(modelSchema);

					// The drop uses the code and app info from the request model, not values read
					// from the row.
					boolean dropRunStatus = modelTableHelper.dropTable(code, modelTables, model.getAppInfo(), modelDataMap);

					if (dropRunStatus) {
						dropStatus.set(PublishStatusEnum.SUCCESS);
					}

					if (log.isDebugEnabled()) {
						log.debug(String.format("drop: expected(%s) actual(%b)", dropStatus.get(), dropRunStatus));
					}
					if (!dropRunStatus) {
						throw new DWBusinessException("code(" + code + ") drop published model tables failed");
					}
				}

				// Every row is marked "D" so that the single dao.execute below deletes all listed
				// published records at once.
				publishedDataRow.setState("D");
			}

			// 刪除已發布模型紀錄
			return dao.execute(publishedDataSet);
		}

		return new DWSQLExecutionResult();
	}

	// 無子表或第一個子表沒有名稱時，視為沒有子表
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

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	private Map<String, Object> deleteModelInfoForUpdateModel(String code, String tenantId, String appId) throws SQLException {

		Assert.hasText(code, "model code must not be null or empty");

		DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
		optionDelete.setTenantEnabled(false);
		optionDelete.getDeleteOption().enableBatchCondition();

		DWBatchCondition batchCondition = new DWBatchCondition();
		batchCondition.addFieldInfo("code", DWQueryValueOperator.Equals, code);
		batchCondition.addFieldInfo("tenant_id", DWQueryValueOperator.Equals, tenantId);
		batchCondition.addFieldInfo("app_id", DWQueryValueOperator.Equals, appId);

		DWDataSet deleteDataSetModelInfo = new DWDataSet();
		deleteDataSetModelInfo.newTable("dw_lcdp_model_info").delete(batchCondition);

		DWSQLExecutionResult result = dao.execute(deleteDataSetModelInfo, optionDelete);

		Map<String, Object> deleteCondition = new HashMap<>();
		deleteCondition.put("code", code);
		deleteCondition.put("tenant_id", tenantId);
		deleteCondition.put("app_id", appId);

		Map<String, Object> dmlDeleteModelInfoDataSet = new HashMap<>();
		dmlDeleteModelInfoDataSet.put("model_action", "D");// for delete model_info data
		dmlDeleteModelInfoDataSet.put("value", deleteCondition);

		if (log.isDebugEnabled()) {
			log.debug(String.format("log info delete model code: %s count(%d)", code, result.getDeleteCount()));
		}

		return dmlDeleteModelInfoDataSet;
	}

	/**
	 * Maps a field to a table column; the column name comes from fieldId and the comment from
	 * fieldName.
	 */
	public TableColumn getTableColumn(ModelFieldDTO modelField) {

		TableColumn tableColumn = new TableColumn();

		tableColumn.setColumnName(modelField.getFieldId());
		tableColumn.setComment(modelField.getFieldName());
		tableColumn.setDataType(DataTypeEnum.valueOf(modelField.getFieldType()));
		// A missing notNull defaults to true, so a field without the flag becomes NOT NULL: null
		// gives nullable false, and false gives nullable true.
		tableColumn.setNullable(!(Boolean) Optional.ofNullable(modelField.getNotNull()).orElse(true));
		tableColumn.setDefaultValue(modelField.getDefaultValue());
		tableColumn.setAutoIncrement(modelField.getAutoIncrement());
		tableColumn.setPK(modelField.isPk());

		// Size and scale are parsed as integers only when non-empty; a non-numeric text throws
		// NumberFormatException.
		if (!StringUtils.isEmpty(modelField.getSize())) {
			tableColumn.setSize(new Integer(modelField.getSize()));
		}

		if (!StringUtils.isEmpty(modelField.getScale())) {
			tableColumn.setScale(new Integer(modelField.getScale()));
		}


		tableColumn.setUnique(modelField.getUnique());

		// Both DataTypeEnum.valueOf and ModelFieldRelationTypeEnum.valueOf throw
		// IllegalArgumentException when the field's text matches no constant.
		tableColumn.setRelationTypeEnum(ModelFieldRelationTypeEnum.valueOf(modelField.getType()));

		return tableColumn;
	}

	/**
	 * Returns false only for COLLECTION fields, which getAlterColumnsMap uses to keep them out of
	 * drop and modify commands; Enum.valueOf throws NullPointerException for a null type.
	 */
	public boolean checkRelatedType(ModelFieldDTO modelField) {
		if (ModelFieldRelationTypeEnum.valueOf(modelField.getType()).equals(ModelFieldRelationTypeEnum.COLLECTION)) {
			return false;
		}
		return true;
	}


}
