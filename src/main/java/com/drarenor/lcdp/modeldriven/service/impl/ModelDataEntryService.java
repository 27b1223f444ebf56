/*
 * Model-driven data entry service that writes and reads master tables together with their nested
 * child tables through a DAO, keeping every level of child rows in line with its parent row. Two
 * generations of methods sit side by side. The map-based post, put, changeList, get and getList
 * read names and rows straight from request parameters and call the injected dw-dao. The
 * schema-driven methods take a ModelSchemaDTO, recurse through its children, match rows by
 * business key or primary key, and go through ModelDrivenDaoProvider's target DAO. Shared helpers
 * build quote joins, collection relations and key conditions.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryJoinTable;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.data.DWDataPermissionOption;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.model.ModelApiField;
import com.drarenor.lcdp.modeldriven.model.ModelAssociatedInfo;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.permission.ModelDrivenDataPermission;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;
import com.drarenor.lcdp.modeldriven.utils.DataEntryDataUtil;
import com.drarenor.lcdp.modeldriven.utils.DataEntryTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ParamValidateUtil;
import com.drarenor.lcdp.modeldriven.utils.QueryConditionUtils;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;
import com.drarenor.lcdp.modeldriven.utils.runtime.ModelDrivenParameterParserUtil;
import com.drarenor.lcdp.modeldriven.utils.runtime.ModelSubDataQueryUtil;
import com.drarenor.lcdp.modeldriven.utils.validate.ParameterFilterUtil;
import com.drarenor.utils.DWTenantUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.PredicateUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring-managed singleton with no per-request fields, so every method works only on its
 * arguments, the injected collaborators and the thread's service or model-driven context.
 */
@Service
@SuppressWarnings({"rawtypes", "unchecked"})
public class ModelDataEntryService {
	// Written to only by checkTableExist, deleteRows and debug lines in put, each message starting
	// with _log_prefix.
	private final static Logger _log = LoggerFactory.getLogger(ModelDataEntryService.class);

	private static final String _log_prefix = "[DataEntryService] ";
	// These three keys name the entries of the per-child bookkeeping maps that post and put fill
	// while scanning child lists and read back when building the result.
	private static final String _internal_dbSubName = "dbSubName";
	private static final String _internal_userSubName = "userSubName";
	private static final String _internal_dataInfo = "tableDataInfo";
	// Probe SQL whose where clause can never be true, so it returns no rows; only an exception
	// thrown while running it tells checkTableExist that the table is missing.
	private static final String _sql_table_existed = "select count(*) from %s where 1=2";
	
    // Used by the map-based methods and by checkTableExist; the schema-driven methods use
    // modelDrivenDaoProvider.getTargetDao() instead.
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;

    // Supplies the DAO for every schema-driven read and write, from getListForInnerInvoke down to
    // deleteChildrenRows.
    @Autowired
    private ModelDrivenDaoProvider modelDrivenDaoProvider;

    // Loads child rows for already-fetched master rows and adds quote-query joins in prepareQuery.
    @Autowired
    private ModelSubDataQueryUtil modelSubDataQueryUtil;

    // Turns QueryConditionDTO lists into DWQueryCondition trees for getList and
    // updateMainRowsByQueryConditions.
    @Autowired
    private QueryConditionUtils queryConditionUtils;

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public Object post(Map paramMap) throws Exception {
		// Result maps each user table name to {generatedKeys, count} for the master table and for
		// each child table that had rows.
		Map<String, Object> returnValue = new HashMap<String, Object>();
		boolean hasDetailTable = false;
		String paramAppId = (String)paramMap.get("appId");
		DataEntryTokenUtil.getLcdpAppId(paramAppId);
		String userTableName = (String)paramMap.get("userTableName");
		List<String> subUserTableNames = (List<String>)paramMap.get("subUserTableName");		
		// Drops null entries from the caller's list in place; a missing subUserTableName leaves
		// the list null, and the later isNotEmpty check then skips all child handling.
		CollectionUtils.filter(subUserTableNames, PredicateUtils.notNullPredicate());

		Map<String, Object> masterDataInfo =  (Map<String, Object>)paramMap.get(userTableName);
		String masterDatabaseTableName = userTableName;
		DataEntryDataUtil.convertToJson(Collections.singletonList(masterDataInfo), masterDatabaseTableName);

		// 對from前端資料，取出真正的資料庫檢核
		List<Map<String, Object>> databaseDetailTableNameList = new ArrayList<>();
		// Each child list found inside the master row is moved out into a bookkeeping map; the key
		// is removed even when the list is empty so it is never sent as a master column.
		if(CollectionUtils.isNotEmpty(subUserTableNames)){
			for (String tempSubName : subUserTableNames) {
				List<Map<String, Object>> tableDataInfo = (List<Map<String, Object>>)masterDataInfo.get(tempSubName);
				if(CollectionUtils.isNotEmpty(tableDataInfo)) {
					hasDetailTable = true;
					String realSubName = tempSubName;
					Map<String, Object> detailMap = new HashMap<>();
					detailMap.put(_internal_dbSubName,realSubName);
					detailMap.put(_internal_userSubName, tempSubName);
					detailMap.put(_internal_dataInfo, tableDataInfo);
					databaseDetailTableNameList.add(detailMap);

					// Without this removal the nested list would stay on the master row and be
					// written as if it were a column.
					masterDataInfo.remove(tempSubName);
				}else{
					masterDataInfo.remove(tempSubName);
				}
			}
		}
		
		// Master and all children go into one data set and a single execute call, so the DAO
		// inserts them together inside this method's transaction.
		DWDataSet dataSet = new DWDataSet();
		DWDataTable masterDataTable = dataSet.newTable(masterDatabaseTableName);
		// State "C" marks the row for insert; the map no longer holds any child lists listed in
		// subUserTableName.
		masterDataTable.newRow((Map<String, Object>) paramMap.get(userTableName)).setState("C");

		// One option object is shared by every child table, collecting one auto-increment source
		// per child before execute runs.
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		//start convert and add Object data into datatable
		if(hasDetailTable){
			for (Map<String, Object> detailDatabaseInfo : databaseDetailTableNameList) {
				String tempRealSubTableName = (String)detailDatabaseInfo.get(_internal_dbSubName);
				// Registers the master table and the child column mid with the insert option's
				// auto-increment sources for this child table, so the child rows are linked to the
				// new master key through mid.
				option.getInsertOption().getAutoIncrementOption().addSource(masterDatabaseTableName,
																			tempRealSubTableName,
																			"mid");
				
				DWDataTable detailDataTable = dataSet.newTable(tempRealSubTableName);
				List<Map> tableData = (List)detailDatabaseInfo.get(_internal_dataInfo);
				for (Map rowMap : tableData) {
					DataEntryDataUtil.convertToJson(Collections.singletonList(rowMap), tempRealSubTableName);
					detailDataTable.newRow(rowMap).setState("C");
				}
			}
		}
		//end add Object data into datatable
		DWSQLExecutionResult daoResult = dao.execute(dataSet, option);
		// 包裝結果
		Map<String, Object> masterTableResult = new HashMap<>();
		// Generated keys and row counts are read back by table name from the single execution
		// result, so each child table name must match the one used in dataSet.newTable.
		masterTableResult.put("generatedKeys", daoResult.getGeneratedKeys(masterDatabaseTableName));
		masterTableResult.put("count", daoResult.getCountByTable(masterDatabaseTableName));
		returnValue.put(userTableName, masterTableResult);

		// Only child tables that actually had rows appear in the result map; empty or absent lists
		// are left out.
		if(hasDetailTable){
			for (Map<String, Object> detailDatabaseInfo : databaseDetailTableNameList) {
				String tempSubUserTableName = (String)detailDatabaseInfo.get(_internal_userSubName);
				String tempRealSubTableName = (String)detailDatabaseInfo.get(_internal_dbSubName);

				Map<String, Object> tableResult = new HashMap<>();
				tableResult.put("generatedKeys", daoResult.getGeneratedKeys(tempRealSubTableName));
				tableResult.put("count", daoResult.getCountByTable(tempRealSubTableName));
				returnValue.put(tempSubUserTableName, tableResult);
			}
		}
		// Clears the standard-result flag on the request context before the plain map is returned.
		DWServiceContext context = DWServiceContext.getContext();
    	context.setStandardResult(false);
		return returnValue;
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public Object put(Map paramMap) {
		// Result holds {count} for the master table and {generatedKeys, count} for each child
		// table that received rows.
		Map<String, Object> returnValue = new HashMap<String, Object>();
		boolean hasDetailTable = false;
		String paramAppId = (String)paramMap.get("appId");
		DataEntryTokenUtil.getLcdpAppId(paramAppId);

		String userTableName = (String)paramMap.get("userTableName");
		String masterDatabaseTableName = userTableName;

		Map<String, Object> masterDataInfo = (Map<String, Object>)paramMap.get(userTableName);
		// The master id is read before child handling because every child row gets it as mid and
		// every child delete is keyed on it.
		Object masterIdValue = masterDataInfo.get("id");
		DataEntryDataUtil.convertToJson(Collections.singletonList(masterDataInfo), masterDatabaseTableName);

		// The master update and all child inserts go into this data set; child deletes are
		// collected in a separate one that runs first.
		DWDataSet targetDataSet = new DWDataSet();
		DWDataTable masterDataTable = targetDataSet.newTable(masterDatabaseTableName);
		
		// 對from前端資料，取出真正的資料庫檢核
		List<String> subUserTableNames = (List<String>)paramMap.get("subUserTableName");
		CollectionUtils.filter(subUserTableNames, PredicateUtils.notNullPredicate());
		List<Map<String, Object>> databaseDetailTableNameList = new ArrayList<>();
		// For each named child: existing table with a non-empty first row means delete then
		// reinsert; existing table with an empty list or an empty first row means delete only; a
		// list that is absent only logs; a table that fails the check just has its key dropped.
		if (CollectionUtils.isNotEmpty(subUserTableNames)) {
			// Child deletes are gathered here and executed before targetDataSet, so the reinserted
			// rows are not removed by the delete for the same mid.
			DWDataSet deleteTempSubDataSet = new DWDataSet();
			for (String tempUserSubName : subUserTableNames) {
				String tempRealSubName = tempUserSubName;

				List<Map<String, Object>> detailTableDataInfo = (List<Map<String, Object>>)masterDataInfo.get(tempUserSubName);
				// The child name from the request is run through checkTableExist before it is used
				// as a table name.
				if(checkTableExist(tempRealSubName)) {
					// Only the first row is checked for content; later empty maps in the same list
					// are still inserted.
					if(CollectionUtils.isNotEmpty(detailTableDataInfo) && MapUtils.isNotEmpty(detailTableDataInfo.get(0))) { 
						hasDetailTable = true;

						//包在各自的DWDataTable內
						DWDataTable inputForInsertDetailDataTable = targetDataSet.newTable(tempRealSubName);
						for (Map rowMap : detailTableDataInfo) {
							// Overwrites any mid the caller sent, so every reinserted child points
							// at the master row being updated.
							rowMap.put("mid", masterIdValue);
							DataEntryDataUtil.convertToJson(Collections.singletonList(rowMap), tempRealSubName);
							inputForInsertDetailDataTable.newRow(rowMap).setState("C");
						}
						
						Map<String, Object> detailMap = new HashMap<>();
						detailMap.put(_internal_dbSubName,tempRealSubName);
						detailMap.put(_internal_userSubName, tempUserSubName);
						// Unlike post, the stored value here is the built DWDataTable rather than
						// the raw list, though only the two name entries are read later.
						detailMap.put(_internal_dataInfo, inputForInsertDetailDataTable);
						databaseDetailTableNameList.add(detailMap);
	
						masterDataInfo.remove(tempUserSubName);
						// Deletes every existing child row whose mid equals the master id,
						// whatever rows the request sends.
						DWBatchCondition condition = new DWBatchCondition();
						condition.addFieldInfo("mid", DWQueryValueOperator.Equals, new Object[]{masterIdValue});
						deleteTempSubDataSet.newTable(tempRealSubName).delete(condition);
						if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName(%s) add to process... ", _log_prefix, tempUserSubName));
					}else{
						// An empty list still counts as detail work: existing children are deleted
						// and nothing is inserted, which clears the child table for this master.
						if(detailTableDataInfo != null){
							hasDetailTable = true;
							DWBatchCondition condition = new DWBatchCondition();
							condition.addFieldInfo("mid", DWQueryValueOperator.Equals, new Object[]{masterIdValue});
							deleteTempSubDataSet.newTable(tempRealSubName).delete(condition);
							masterDataInfo.remove(tempUserSubName);
							if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName(%s) add to process... ", _log_prefix, tempUserSubName));
							continue;
						}
						if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName(%s) is not available in userTableName... ", _log_prefix , tempUserSubName));
					}					
				} else {
					// Key is removed even though nothing else is done, so an unknown child name
					// never reaches the master update as a column.
					masterDataInfo.remove(tempUserSubName);
					if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName(%s), realTableName(%s) is not valid", _log_prefix, tempUserSubName, tempRealSubName));
				}
			}
			// The delete batch is executed only when at least one child was handled;
			// hasDetailTable also becomes true in the delete-only case.
			if(hasDetailTable){
				//刪除子表
				DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
				// Batch-condition mode is turned on so the delete(condition) entries act as WHERE
				// clauses instead of row-by-row deletes.
				optionDelete.getDeleteOption().enableBatchCondition();
				DWSQLExecutionResult deleteSQLResult = dao.execute(deleteTempSubDataSet, optionDelete);
				if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName delete count(%d) ", _log_prefix, deleteSQLResult.getDeleteCount()));
			}else{
				if(_log.isDebugEnabled())_log.debug(String.format("%s  all subUserTableName is not valid", _log_prefix));
			}
		}
		
		//處理來自前端中 主表 代入物件的dataInfo 的部分....
		masterDataTable.newRow(masterDataInfo).setState("U");
		
		// A new default option is used; the batch-delete setting above does not apply to this
		// execution.
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		DWSQLExecutionResult daoResult = dao.execute(targetDataSet, option);
		// 包裝主表結果
		Map<String, Object> masterResult = new HashMap<>();
		// Only a count is reported for the master, since an update yields no generated key.
		masterResult.put("count", daoResult.getCountByTable(masterDatabaseTableName));
		returnValue.put(userTableName, masterResult);
		// 包裝子表結果
		if (hasDetailTable) {
			// Delete-only children are not in databaseDetailTableNameList, so they get no entry in
			// the result map.
			for (Map<String, Object> detailDatabaseInfo : databaseDetailTableNameList) {
				String tempSubUserTableName = (String)detailDatabaseInfo.get(_internal_userSubName);
				String tempRealSubTableName = (String)detailDatabaseInfo.get(_internal_dbSubName);
				Map<String, Object> detailTempResult = new HashMap<>();
				detailTempResult.put("generatedKeys", daoResult.getGeneratedKeys(tempRealSubTableName));
				detailTempResult.put("count", daoResult.getCountByTable(tempRealSubTableName));
				returnValue.put(tempSubUserTableName, detailTempResult);
			}
		}
		DWServiceContext context = DWServiceContext.getContext();
    	context.setStandardResult(false);
		return returnValue;
	}
	  
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public Object changeList(Object params) throws Exception {
		Map<String, Object> returnValue = new HashMap<String, Object>();

		Map<String, Object> paramMap = (Map<String, Object>) params;
		String paramAppId = (String)paramMap.get("appId");
		DataEntryTokenUtil.getLcdpAppId(paramAppId);
		String userTableName = (String)paramMap.get("userTableName");
	
		// Each element is one master row; rows with an id are updated and rows without one are
		// inserted.
		List<Map<String, Object>> masterTableDataInfo = (List<Map<String, Object>>)paramMap.get("data_info");
		String masterDatabaseTableName = userTableName;

		LinkedList<Map<String, Object>> returnData = new LinkedList<Map<String, Object>>();

		// One option object is reused, but each row is executed in its own data set and DAO call,
		// so an exception on a later row rolls back earlier rows through the transaction.
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		for (Map<String, Object> rowMap : masterTableDataInfo) {
			Map<String, Object> idMap = new HashMap<String, Object>();
			// A fresh data set per row keeps each execution result to exactly one row, so
			// getGeneratedKeys(...).get(0) below is that row's key.
			DWDataSet dataSet = new DWDataSet(); 
			DWDataTable masterDataTable = dataSet.newTable(masterDatabaseTableName);
			DataEntryDataUtil.convertToJson(Collections.singletonList(rowMap), masterDatabaseTableName);
			// containsKey tests for the key, not for a value: a row holding "id": null is sent as
			// an update.
			if(!rowMap.containsKey("id")) {
				masterDataTable.newRow(rowMap).setState("C");
				DWSQLExecutionResult daoResult = dao.execute(dataSet, option);
				// Example: inserting a row without id that gets key 57 adds {"id": 57} to the
				// result list, in the same order as the input rows.
				idMap.put("id", daoResult.getGeneratedKeys(masterDatabaseTableName).get(0));
			} else {
				masterDataTable.newRow(rowMap).setState("U");
				dao.execute(dataSet, option);
				Object idValueObj = rowMap.get("id");
				// Numeric ids are widened to long, so an Integer 5 from the request is returned as
				// 5L; any other type, such as a string id, is returned as given.
				if(idValueObj instanceof Number) {
					idMap.put("id", ((Number)idValueObj).longValue());
				} else {
					idMap.put("id", idValueObj);
				}
			}
			returnData.add(idMap);
		}
		returnValue.put(userTableName, returnData);
		DWServiceContext context = DWServiceContext.getContext();
    	context.setStandardResult(false);
		return returnValue;
	}

	public Object get(Map params) {
		Map<String, Object> paramMap = (Map<String, Object>) params;
		Map<String, Object> returnValue = new HashMap<String, Object>();
		// A missing query_info gives an empty map, so the query then has no extra conditions; a
		// missing model gives an empty ModelSchemaDTO.
		Map<String, Object> queryInfoMap = MapUtils.getMap(paramMap, "query_info", new HashMap<>());
		Map<String, Object> masterTableConditions = (Map<String, Object>)queryInfoMap.get("conditions");

		ModelSchemaDTO modelSchemaDTO = (ModelSchemaDTO)MapUtils.getObject(queryInfoMap, "model", new ModelSchemaDTO());
		String masterTableName = modelSchemaDTO.getName();
		List<ModelFieldDTO> modelFieldDTOs = modelSchemaDTO.getFields();

		List<String> masterCollectionSubTables = new ArrayList<>();
		// Built once and reused for the child queries after the master row is found.
		Map<String, Object> collectionQuoteRelations = generateCollectionQuoteRelations(modelSchemaDTO);
		Map<String, Map<String, List<String>>> quoteRelations = new HashMap<>();
		// Builds the same shape as generateQuoteRelation: quote table name to {quote field:
		// [associated field ids]}, with several quote fields to one table merged into one inner
		// map.
		for(ModelFieldDTO modelFieldDTO : modelFieldDTOs){
			ModelFieldRelationTypeEnum fieldRelationType = ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType());
			String fieldId = modelFieldDTO.getFieldId();
			ModelAssociatedInfo modelAssociatedInfo = modelFieldDTO.getAssociatedInfo();

			// 蒐集quote關聯
			if(ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType()) == ModelFieldRelationTypeEnum.QUOTE){
				// Quote fields that point at the same table go into that table's inner map; a
				// repeated field id replaces the earlier entry.
				if(quoteRelations.containsKey(modelAssociatedInfo.getTableName())) {
					quoteRelations.get(modelAssociatedInfo.getTableName()).put(fieldId, modelAssociatedInfo.getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList()));
				} else {
					Map relation = new HashMap<String, List<String>> ();
					relation.put(fieldId, modelAssociatedInfo.getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList()));
					quoteRelations.put(modelAssociatedInfo.getTableName(), relation);
				}
			}
			// Collection fields name the child tables of this model.
			if(fieldRelationType == ModelFieldRelationTypeEnum.COLLECTION) {
				String associatedTableName = modelAssociatedInfo.getTableName();
				masterCollectionSubTables.add(associatedTableName);
			}
		}
		// 1.0 由主表查詢資料
		DWQueryInfo queryInfo = new DWQueryInfo();
		// Selecting master.* keeps master columns apart from the join-table fields added below,
		// which are selected by name.
		queryInfo.setTableName(masterTableName);
		queryInfo.addSelectField(new String[]{ masterTableName + ".*"});
		// 1.2加入quote關聯
		quoteRelations.forEach((quoteTable, relations) -> {
			List<DWOnColumn> conditions = new ArrayList<>();
			List<String> quoteTableAssociatedFields = new ArrayList<String>();
			relations.forEach((quoteFiled, asssociateFilds) -> {
				// The ON clause pairs the same column name on both sides, so the master's quote
				// field and the quoted table's key must be named alike.
				conditions.add(new DWOnColumn(quoteFiled, DWQueryValueOperator.Equals, quoteFiled));
				if(CollectionUtils.isNotEmpty(asssociateFilds)) {
					quoteTableAssociatedFields.addAll(asssociateFilds);
				}
			});
			// Associated fields are added to the select only when at least one was listed; the
			// join itself is added either way.
			if(CollectionUtils.isNotEmpty(quoteTableAssociatedFields)) {
				queryInfo.addJoinTableSelectField(quoteTable, quoteTableAssociatedFields.toArray(new String[quoteTableAssociatedFields.size()]));
			}
			// Left join keeps master rows whose quote value has no match in the quoted table.
			queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(quoteTable), conditions.toArray(new DWOnColumn[1]));
		});
		// Each condition becomes an unqualified equality on the master query, e.g. {"order_no":
		// "A1"} gives order_no = 'A1'.
		if(MapUtils.isNotEmpty(masterTableConditions)) {
			masterTableConditions.forEach((key, val) -> {
				queryInfo.addEqualInfo(key, val);
			});
		}
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		// Management fields are switched off for this read.
		option.setManagementFieldEnabled(false);
		DWDataSet queryDataSet = dao.select(queryInfo, option);
		// Only the first returned row is kept; extra matches are dropped.
		if(queryDataSet != null) {
			DWDataTable dataTable = queryDataSet.getTable(masterTableName);
			List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(dataTable);
			if(CollectionUtils.isNotEmpty(dataList)) {
				// The master row map is then filled in place with one list per child table by
				// generateChildernQueryByCollectionQuoteRelation.
				Map<String, Object> masterTableRow = dataList.get(0);
				returnValue.put(masterTableName, masterTableRow);
				//2.0 由子表查詢資料 (子表資料只有明細)
				generateChildernQueryByCollectionQuoteRelation(masterTableName, masterTableRow, collectionQuoteRelations);
			}
		}
		DWServiceContext context = DWServiceContext.getContext();
    	context.setStandardResult(false);
		return returnValue;
	}

	public Object getList(Map params) {
		Map<String, Object> paramMap = (Map<String, Object>) params;
		Map<String, Object> returnValue = new HashMap<String, Object>();
		// Each entry needs search_operator, search_field and search_value; dealSearchInfo turns
		// them into field conditions.
		List<Map<String, Object>> searchInfos = (List<Map<String, Object>>)MapUtils.getObject(paramMap, "search_info", new ArrayList<>());

		// When use_has_next is true the result is paged and carries total_results and has_next;
		// otherwise all matching rows are returned with no count.
		boolean useHasNext = MapUtils.getBooleanValue(paramMap, "use_has_next", false); //使用has_next來判斷回應格式
		ModelSchemaDTO modelSchemaDTO = (ModelSchemaDTO)MapUtils.getObject(paramMap, "model", new ModelSchemaDTO());
		String masterTableName = modelSchemaDTO.getName();
		// Computed once and reused for every master row's child query.
		Map<String, Object> collectionQuoteRelations = generateCollectionQuoteRelations(modelSchemaDTO);
		if(useHasNext) {
			// Defaults are page size 10 and page 1 when the parameters are missing or not numeric.
			int pageSize = MapUtils.getIntValue(paramMap, "page_size", 10);
			int pageNumber = MapUtils.getIntValue(paramMap, "page_no", 1);
			// 1.1 由主表分頁查詢資料
			DWPagableQueryInfo queryInfo = new DWPagableQueryInfo();
			// Paged and unpaged branches build the master query the same way, differing only in
			// the query type and DAO call.
			queryInfo.setTableName(masterTableName);
			queryInfo.addSelectField(new String[]{ masterTableName + ".*"});
			// 1.1.1 處理查詢條件
			dealSearchInfo(queryInfo, searchInfos);
			// 1.1.2 處理quote關聯
			dealQuoteRelation(queryInfo, modelSchemaDTO);
			queryInfo.setPageNumber(pageNumber);
			queryInfo.setPageSize(pageSize);	
			// The paged query returns both the page of rows and the total row and page counts.
			DWPaginationQueryResult queryResult = dao.selectWithPage(queryInfo);
			DWDataTable dataTable = queryResult.getDataSet().getTable(masterTableName);
			// Master rows are converted from the table's JSON form into plain maps before the
			// child lists are attached to them.
			List<Map<String, Object>> masterRows = DataEntryDataUtil.convertFromJson(dataTable);
			//1.2 由子表查詢資料 (子表資料只有明細)
			if(queryResult.getRowCount() > 0) {
				masterRows.forEach(row -> {
					generateChildernQueryByCollectionQuoteRelation(masterTableName, row, collectionQuoteRelations);
				});
			}
			// Total row and page counts come from the whole result set, not just the current page.
			long totalRowCount = queryResult.getRowCount();
			long totalPageCount = queryResult.getPageCount();

			returnValue.put("total_results", totalRowCount);
			// Example: 25 rows at page size 10 give 3 pages; page 2 reports has_next true and page
			// 3 reports false.
			returnValue.put("has_next", pageNumber < totalPageCount);
			returnValue.put(masterTableName, masterRows);
		} else {
			// 1.1 由主表查詢資料
			DWQueryInfo queryInfo = new DWQueryInfo();
			queryInfo.setTableName(masterTableName);
			queryInfo.addSelectField(new String[]{ masterTableName + ".*"});
			// 1.1.1 處理查詢條件
			dealSearchInfo(queryInfo, searchInfos);
			// 1.1.2 處理quote關聯
			dealQuoteRelation(queryInfo, modelSchemaDTO);
			// 1.2 由主表DataSet中提取資料
			DWDataSet queryDataSet = dao.select(queryInfo);
			// In the unpaged branch the child lists are attached to every returned master row.
			if(queryDataSet != null) {
				DWDataTable dataTable = queryDataSet.getTable(masterTableName);
				List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(dataTable);
				returnValue.put(masterTableName, dataList);
				// 2.0 由子表查詢資料 (子表資料只有明細)
				dataList.forEach(row -> {
					generateChildernQueryByCollectionQuoteRelation(masterTableName, row, collectionQuoteRelations);
				});
			}
		}
		return returnValue;
	}

	/**
	 * 處理查詢條件
	 */
	private void dealSearchInfo(DWQueryInfo queryInfo, List<Map<String, Object>> searchInfos) {
		// A null or empty list adds no conditions; a row without search_operator or search_field
		// throws NullPointerException from toString.
		if(CollectionUtils.isNotEmpty(searchInfos)){
			searchInfos.forEach(searchInfo -> { 
				// Operators are matched exactly and case-sensitively; for example "not exist"
				// contains a space.
				switch (searchInfo.get("search_operator").toString()) {
					case "equal":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.Equals, new Object[]{searchInfo.get("search_value")});
						break;
					case "greater_equal":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.GreaterThanOrEqualTo, new Object[]{searchInfo.get("search_value")});
						break;
					case "less_equal":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.LessThanOrEqualTo, new Object[]{searchInfo.get("search_value")});
						break;
					case "greater":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.GreaterThan, new Object[]{searchInfo.get("search_value")});
						break;
					case "less":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.LessThan, new Object[]{searchInfo.get("search_value")});
						break;
					case "not_equal":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.NotEquals, new Object[]{searchInfo.get("search_value")});
						break;
					// like_r is a prefix match: value "abc" becomes the pattern "abc%"; like wraps
					// both sides and l_like gives the suffix pattern "%abc".
					case "like_r":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.Like, new Object[]{searchInfo.get("search_value")+"%"});
						break;
					case "like":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.Like, new Object[]{"%"+searchInfo.get("search_value")+"%"});
						break;
					case "l_like":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.Like, new Object[]{"%"+searchInfo.get("search_value")});
						break;
					case "not_like":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.NotLike, new Object[]{"%"+searchInfo.get("search_value")+"%"});
						break;
					// exist, not exist and between expect search_value to be a List; a non-list
					// value throws ClassCastException.
					case "exist":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.In, ((List)searchInfo.get("search_value")).toArray(new Object[1]));
						break;
					case "not exist":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.NotIn, ((List)searchInfo.get("search_value")).toArray(new Object[1]));
						break;
					// Between takes the list's elements in order as the range bounds, e.g. [10,
					// 20].
					case "between":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.Between, ((List)searchInfo.get("search_value")).toArray(new Object[1]));
						break;
					// Unknown operators are ignored, so a misspelled operator silently removes
					// that filter.
					default:
						break;
				}
			});
		}
	}

	/**
	 * 處理quote關聯
	 * @param queryInfo 
	 * @param modelSchemaDTO model資訊
	 */
	private void dealQuoteRelation(DWQueryInfo queryInfo, ModelSchemaDTO modelSchemaDTO) {
		// Adds one left join per quoted table onto the given query, with the same column-pairing
		// rule as the inline code in get.
		Map<String, Map<String, List<String>>> quoteRelations = generateQuoteRelation(modelSchemaDTO);
		quoteRelations.forEach((quoteTable, relations) -> {
			List<DWOnColumn> conditions = new ArrayList<>();
			List<String> quoteTableAssociatedFields = new ArrayList<String>();
			relations.forEach((quoteFiled, asssociateFilds) -> {
				// Every quote field to this table adds one ON pair, so two quote fields to one
				// table join on both columns.
				conditions.add(new DWOnColumn(quoteFiled, DWQueryValueOperator.Equals, quoteFiled));
				if(CollectionUtils.isNotEmpty(asssociateFilds)) {
					quoteTableAssociatedFields.addAll(asssociateFilds);
				}
			});
			if(CollectionUtils.isNotEmpty(quoteTableAssociatedFields)) {
				queryInfo.addJoinTableSelectField(quoteTable, quoteTableAssociatedFields.toArray(new String[quoteTableAssociatedFields.size()]));
			}
			// The joined table is named by its plain table name, and the selected associated
			// fields are taken from it.
			queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(quoteTable), conditions.toArray(new DWOnColumn[1]));
		}); 
	}

	/**
	 * 取得model內field的quote設定資訊
	 * @param modelSchema
	 * @return quoteTableName:{"masterField1":[slaveField1,...],...}
	 */
	private Map<String, Map<String, List<String>>> generateQuoteRelation(ModelSchemaDTO modelSchema) {
		// Example: a field customer_no of type QUOTE pointing at table customer with associated
		// field name gives {"customer": {"customer_no": ["name"]}}.
		Map<String, Map<String, List<String>>> quoteRelations = new HashMap<>();
		List<ModelFieldDTO> modelFieldDTOs = modelSchema.getFields();
		for(ModelFieldDTO modelFieldDTO : modelFieldDTOs){
			ModelFieldRelationTypeEnum fieldRelationType = ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType());
			String fieldId = modelFieldDTO.getFieldId();
			ModelAssociatedInfo modelAssociatedInfo = modelFieldDTO.getAssociatedInfo();

			// 蒐集quote關聯
			if(fieldRelationType == ModelFieldRelationTypeEnum.QUOTE){
				// A field whose type is not a ModelFieldRelationTypeEnum constant name makes
				// valueOf throw before this point.
				if(quoteRelations.containsKey(modelAssociatedInfo.getTableName())) {
					quoteRelations.get(modelAssociatedInfo.getTableName()).put(fieldId, modelAssociatedInfo.getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList()));
				} else {
					Map relation = new HashMap<String, List<String>> ();
					relation.put(fieldId, modelAssociatedInfo.getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList()));
					quoteRelations.put(modelAssociatedInfo.getTableName(), relation);
				}
			}
		}
		return quoteRelations;
	}

	/**
	 * 取得子表的quote對主表的關聯
	 * 
	 * @param modelSchemaDTO
	 * @return {subTable1:{masterField1:[subField1,...],...},...}
	 */
	public Map<String, Object> generateCollectionQuoteRelations(ModelSchemaDTO modelSchemaDTO) {
		// Recursive: each level returns child table name to {quote field: [associated fields]},
		// plus a "#subRelation" entry holding the same structure for that child's own children.
		Map<String, Object> collectionQuoteRelations = new HashMap<>();
		List<String> masterCollectionSubTables = new ArrayList<>();
		String masterTableName = modelSchemaDTO.getName();
		// First pass collects the table names that this model's COLLECTION fields point to.
		for(ModelFieldDTO modelFieldDTO : modelSchemaDTO.getFields()) {
			ModelFieldRelationTypeEnum fieldRelationType = ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType());
			ModelAssociatedInfo modelAssociatedInfo = modelFieldDTO.getAssociatedInfo();
			if(fieldRelationType == ModelFieldRelationTypeEnum.COLLECTION) {
				String associatedTableName = modelAssociatedInfo.getTableName();
				masterCollectionSubTables.add(associatedTableName);
			}
		}
		// Only children that both appear in getChildren and are named by a collection field are
		// described; other children are ignored.
		List<ModelSchemaDTO> subTables = getChildren(modelSchemaDTO);
		subTables.stream().filter(subTable -> masterCollectionSubTables.contains(subTable.getName())).forEach(subTable -> {
			Map<String, Object> quateRelations = new HashMap<>();
			// Keeps the child's QUOTE fields whose associated table is this master, so each entry
			// states which child column links back to which master column.
			subTable.getFields().stream().filter(field -> ModelFieldRelationTypeEnum.QUOTE.getValue().equals(field.getType()) && masterTableName.equals(field.getAssociatedInfo().getTableName()))
				.forEach(field -> {
					// A quote field with no associated fields maps to an empty list, so it still
					// adds a filter but selects nothing from the master.
					if(field.getAssociatedInfo().getAssociatedFields() != null){
						List<String> associatedFields = field.getAssociatedInfo().getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList());
						quateRelations.put(field.getFieldId(), associatedFields);
					}else{
						quateRelations.put(field.getFieldId(), new ArrayList<>());
					}
				});
			
			// The map is stored before recursion; because "#subRelation" is added to the same map
			// object afterwards, it still appears in the result.
			collectionQuoteRelations.put(subTable.getName(), quateRelations);
			// 取得下一層的結構
			Map<String, Object> subsubRelation = generateCollectionQuoteRelations(subTable);
			// Leaf children get no "#subRelation" key, which the reader uses to stop recursing.
			if(MapUtils.isNotEmpty(subsubRelation)) {
				quateRelations.put("#subRelation", subsubRelation);
			}
		});
		return collectionQuoteRelations;
	}

	//子表的查詢
	private Map<String, Object> generateChildernQueryByCollectionQuoteRelation(String masterTableName, Map<String, Object> masterTableRow, Map<String, Object> collectionQuoteRelations) {
		// Example: relations {"order_line": {"order_no": ["order_date"]}} and a master row with
		// order_no "A1" query order_line rows where order_no = "A1", left joined to the master for
		// order_date.
		collectionQuoteRelations.forEach((subTableName, relations) -> {
			DWQueryInfo queryinfo = new DWQueryInfo();
			queryinfo.setTableName(subTableName);
			// Child columns are taken with child.*, while master fields come only through the
			// join-table select.
			queryinfo.addSelectField(new String[]{subTableName + ".*"});
			// Filters on the child table hold the parent row's values; the join columns below only
			// pull extra fields from the parent table.
			DWQueryCondition subTableQueryCondition = new DWQueryCondition();
			List<String> tableAssociatedFields = new ArrayList<String>();
			List<DWOnColumn> conditions = new ArrayList<>();

			// for MasterTable
			((Map<String, Object>)collectionQuoteRelations.get(subTableName)).forEach((BiConsumer<String, Object>) (masterField, associatedFields) -> {
				// The "#subRelation" entry holds nested structure, not a quote field, so it is
				// kept out of the filters and join columns.
				if(!"#subRelation".equals(masterField)) {
					// A parent row without a value for the field adds an equality with null.
					subTableQueryCondition.addEqualInfo(masterField, masterTableRow.get(masterField));
					tableAssociatedFields.addAll((List<String>)associatedFields);
					// The ON clause pairs the same column name in child and parent, so the child's
					// quote field must share its name with the parent column.
					conditions.add(new DWOnColumn( masterField, DWQueryValueOperator.Equals, masterField));
				}
			});
			// The parent table's fields are added to the select only when some associated field
			// was declared.
			if(CollectionUtils.isNotEmpty(tableAssociatedFields)) {
				queryinfo.addJoinTableSelectField(masterTableName, tableAssociatedFields.toArray(new String[1]));
			}
			// Left join keeps child rows even when no parent row matches the join.
			queryinfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(masterTableName), conditions.toArray(new DWOnColumn[1]) );
			queryinfo.setCondition(subTableQueryCondition);

			// 2.2 由子表DataSet中提取資料 
			DWDataTable childrenResult = dao.select(queryinfo).getTable(subTableName); //DataSet下有一張資料表DataTable
			// Conversion from the DAO table's JSON columns yields plain maps that can be nested
			// into the parent row.
			List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(childrenResult);

			// The parent row is changed in place: its child table name now holds that child's
			// rows.
			masterTableRow.put(subTableName, dataList);
			// 2.3 由子子表查詢資料(遞迴)
			Map<String, Object> subRelation = (Map<String, Object>) (((Map<String, Object>)collectionQuoteRelations.get(subTableName)).get("#subRelation"));
			// Recursion repeats the same query for each child row one level down, with the child
			// now acting as the parent table.
			if(subRelation != null) {
				dataList.forEach(childData -> {
					generateChildernQueryByCollectionQuoteRelation(subTableName, childData, subRelation);
				});
			}
		});
		// Returns the same map it was given; callers rely on the in-place change, not on this
		// value.
		return masterTableRow;
	}

	// Used by put to test each child name from the request before it is used in a query or delete.
	private boolean checkTableExist(String dbTableName) {
		boolean tableExisted = true;
		// Names are checked before being formatted into the probe SQL, so only dotted identifiers
		// reach the query text.
		if (!isTableIdentifier(dbTableName)) {
			_log.warn(String.format("%s realTableName(%s) is not valid", _log_prefix, dbTableName));
			return false;
		}
		try {
			DWDataSetOperationOption option = new DWDataSetOperationOption();
			// Tenant filtering is switched off, so the probe runs as the bare SQL text.
			option.setTenantEnabled(false); // 取消tenantId過濾
			DWQueryInfo queryInfo = new DWQueryInfo();
			queryInfo.setTableName(dbTableName);
			// Example: "order_line" gives "select count(*) from order_line where 1=2".
			String checkSql = String.format(_sql_table_existed, dbTableName);
			// The result is not read; only whether the call throws matters.
			dao.select(queryInfo, checkSql, option);
		} catch (Exception e) {
			// Any exception, not only a missing table, makes the name count as absent.
			tableExisted = false; 
			_log.warn(String.format("%s realTableName(%s) is not valid", _log_prefix, dbTableName));
		}
		return tableExisted;
	}

	// Accepts names such as "tbl" or "schema.tbl" whose dot-separated parts hold only letters,
	// digits, '_' or '$'; Character.isLetterOrDigit also accepts non-ASCII letters.
	private static boolean isTableIdentifier(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		// The -1 limit keeps trailing empty parts, so "a." and "a..b" produce an empty part and
		// are rejected, as is a leading dot.
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty()) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				// Any other character, such as a space, quote, semicolon or hyphen, rejects the
				// whole name.
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
					return false;
				}
			}
		}
		return true;
	}

	// Returns the data map of the single row that selectOne finds, using default operation
	// options.
	public Map getRowInfo(DWQueryInfo queryInfo) {
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		DWDataRow dataRow = dao.selectOne(queryInfo, option);
		Map rowMap = dataRow.getData();
		return rowMap;
	}

    /**
     * 单笔查询：query_info 中的 conditions 为主表条件，model 为模型结构。
     * 返回 {主表名: 数据行(含子表数据)}，查无数据时为 {主表名: null}。
     */
    public Object get(Map params, Map<String, List<ModelApiField>> tileApiConfig) {
        // A missing model in query_info throws NullPointerException on getName.
        Map<String, Object> queryInfoMap = MapUtils.getMap(params, "query_info", new HashMap<>());
        Map<String, Object> conditions = (Map<String, Object>) queryInfoMap.get("conditions");
        // Here model must be a ModelSchemaDTO; getList below also accepts a ModelDTO.
        ModelSchemaDTO modelSchema = (ModelSchemaDTO) queryInfoMap.get("model");
        String tableName = modelSchema.getName();

        DWQueryInfo queryInfo = new DWQueryInfo();
        prepareQuery(queryInfo, modelSchema, tileApiConfig);
        if (MapUtils.isNotEmpty(conditions)) {
            // Condition fields that are physical master columns are prefixed with the table name;
            // others, such as joined quote-query columns, are used as given.
            conditions.forEach((field, value) -> queryInfo.addEqualInfo(qualifyField(modelSchema, field), value));
        }
        // Default operation options are used here, so no data-permission filter is applied to this
        // single-row read.
        List<Map<String, Object>> rows = queryRows(queryInfo, new DWDataSetOperationOption(), modelSchema, tileApiConfig);

        Map<String, Object> returnValue = new HashMap<>();
        // Only the first row is returned; a query matching nothing yields {table: null}.
        returnValue.put(tableName, rows.isEmpty() ? null : rows.get(0));
        DWServiceContext.getContext().setStandardResult(false);
        return returnValue;
    }

    /**
     * 列表查询：data_info(主表等值条件)、search_info、sort_info，use_has_next 时按 page_size/page_no 分页。
     * 返回 {主表名: [数据行]}，分页时另有 total_results、has_next。模型开启数据权限时只返回IAM行权限允许的数据。
     */
    public Object getList(Map params, Map<String, List<ModelApiField>> tileApiConfig) {
        // Accepts either a ModelDTO, whose schema is used, or a ModelSchemaDTO directly; any other
        // type throws ClassCastException.
        Object model = params.get("model");
        ModelSchemaDTO modelSchema = model instanceof ModelDTO ? ((ModelDTO) model).getSchema() : (ModelSchemaDTO) model;
        String tableName = modelSchema.getName();

        boolean useHasNext = MapUtils.getBooleanValue(params, "use_has_next", false);
        DWQueryInfo queryInfo;
        // The paged query type is chosen before prepareQuery so the same object carries table,
        // joins, conditions and paging.
        if (useHasNext) {
            DWPagableQueryInfo pagableQueryInfo = new DWPagableQueryInfo();
            // Defaults are page size 10 and page 1.
            pagableQueryInfo.setPageSize(MapUtils.getIntValue(params, "page_size", 10));
            pagableQueryInfo.setPageNumber(MapUtils.getIntValue(params, "page_no", 1));
            queryInfo = pagableQueryInfo;
        } else {
            queryInfo = new DWQueryInfo();
        }
        prepareQuery(queryInfo, modelSchema, tileApiConfig);

        // 主表等值条件
        Object dataInfo = params.get("data_info");
        // Only a map-valued data_info adds conditions; a list or any other type is ignored.
        if (dataInfo instanceof Map) {
            ((Map<String, Object>) dataInfo).forEach((field, value) -> queryInfo.addEqualInfo(qualifyField(modelSchema, field), value));
        }
        // 查询条件
        List<QueryConditionDTO> searchInfos = ModelDrivenParameterParserUtil.getQueryConditions(params, "search_info");
        // Search conditions are combined into their own condition group and added to the query's
        // existing conditions.
        if (CollectionUtils.isNotEmpty(searchInfos)) {
            searchInfos.forEach(searchInfo -> {
                // A search field that is a physical master column and has no table path gets the
                // master table name as its path; fields from joined tables keep their own path.
                if (StringUtils.isEmpty(searchInfo.getSearch_table_path()) && isPhysicalField(modelSchema, searchInfo.getSearch_field())) {
                    searchInfo.setSearch_table_path(tableName);
                }
            });
            DWQueryCondition searchCondition = new DWQueryCondition();
            // The empty string is passed as the path prefix for the generated conditions.
            queryConditionUtils.generateCondition(searchInfos.iterator(), searchCondition, "");
            // Added after the data_info equalities, so both sets of conditions apply together.
            queryInfo.getCondition().addCondition(searchCondition);
        }
        // 排序条件
        List<Map<String, Object>> sortInfos = (List<Map<String, Object>>) MapUtils.getObject(params, "sort_info", new ArrayList<>());
        // Sorts are added in list order, so the first entry is the primary sort key.
        sortInfos.forEach(sortInfo -> {
            String sortField = MapUtils.getString(sortInfo, "sort_field");
            String tablePath = MapUtils.getString(sortInfo, "table_path");
            // Example: {"sort_field": "amount", "sort_type": "desc"} on master "order" where
            // amount is physical gives order.amount descending; with table_path "customer" it
            // gives customer.amount.
            String orderField = StringUtils.isNotEmpty(tablePath) ? tablePath + "." + sortField : qualifyField(modelSchema, sortField);
            String sortType = MapUtils.getString(sortInfo, "sort_type", "");
            // sort_type is compared case-insensitively; any other value, including empty, adds no
            // ordering for that entry.
            if ("asc".equalsIgnoreCase(sortType)) {
                queryInfo.addOrderBy(orderField, true);
            } else if ("desc".equalsIgnoreCase(sortType)) {
                queryInfo.addOrderBy(orderField, false);
            }
        });
        // 模型开启数据权限时按 moduleId/actionId 查询, 由数据权限SQL过滤器加上IAM给的行权限条件
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        // Data permission applies only when the schema's switch config exists and its flag is
        // exactly "Y".
        if (modelSchema.getSwitchCfg() != null && "Y".equals(modelSchema.getSwitchCfg().getDataPermission())) {
            // moduleId and actionId come from the request parameters and may be null when absent.
            option = new DWDataPermissionOption(MapUtils.getString(params, "moduleId"), MapUtils.getString(params, "actionId"));
        }
        // The schema used for child loading is looked up again from the request's published model,
        // so the query table must be that model's master table.
        return getListForInnerInvoke(queryInfo, option, useHasNext, tileApiConfig);
    }

    /**
     * 按给定的查询信息查询主表数据(不另加条件)，并带出子表数据。
     * 返回 {主表名: [数据行]}；useHasNext 且为分页查询信息时另有 total_results、has_next。
     */
    public Map<String, Object> getListForInnerInvoke(DWQueryInfo queryInfo, DWDataSetOperationOption option, boolean useHasNext,
                                                     Map<String, List<ModelApiField>> tileApiConfig) {
        // The table name comes from the prepared query, so callers must have set it before
        // calling.
        String tableName = queryInfo.getTableName();
        // Fails with IllegalStateException unless the current request's published model has this
        // table as its master.
        ModelSchemaDTO modelSchema = getPublishedModelSchema(tableName);
        Map<String, Object> returnValue = new HashMap<>();
        List<Map<String, Object>> rows;
        // Paging happens only when both the flag is set and the query is a DWPagableQueryInfo; a
        // plain query with the flag set is read in full without counts.
        if (useHasNext && queryInfo instanceof DWPagableQueryInfo) {
            DWPaginationQueryResult queryResult = modelDrivenDaoProvider.getTargetDao().selectWithPage((DWPagableQueryInfo) queryInfo, option);
            rows = DataEntryDataUtil.convertFromJson(queryResult.getDataSet().getTable(tableName));
            returnValue.put("total_results", queryResult.getRowCount());
            // has_next is true when the requested page number is below the total page count.
            returnValue.put("has_next", ((DWPagableQueryInfo) queryInfo).getPageNumber() < queryResult.getPageCount());
        } else {
            // The same option, possibly a data-permission option, is passed to both the paged and
            // the plain select.
            rows = DataEntryDataUtil.convertFromJson(modelDrivenDaoProvider.getTargetDao().select(queryInfo, option).getTable(tableName));
        }
        // Child rows are attached to each master row in place, using the same relation map as
        // generateCollectionQuoteRelations builds.
        modelSubDataQueryUtil.getFastChildrenQueryByCollectionQuoteRelation(tableName, rows, generateCollectionQuoteRelations(modelSchema), modelSchema, tileApiConfig);
        returnValue.put(tableName, rows);
        return returnValue;
    }

    /**
     * 按业务主键(或主键)取数据(含子表数据)。single 时返回 {主表名: 数据行或null}，否则 {主表名: [数据行]}。
     * tileApiConfig 为空时返回所有字段。
     */
    public Map<String, Object> getDatas(boolean single, String masterTableName, List<Map<String, Object>> businessKeys,
                                        Map<String, List<ModelApiField>> tileApiConfig) {
        // The published-model lookup throws when masterTableName is not the current model's master
        // table.
        return getDatas(single, getPublishedModelSchema(masterTableName), businessKeys, tileApiConfig);
    }

    /**
     * 新增主表数据及其下各层子表数据，子表引用父表的字段取父表的值(含自增主键)。
     * @return 各主表行的业务主键(或主键)
     */
    public List<Map<String, Object>> insertRows(ModelSchemaDTO modelSchema, List<Map<String, Object>> rows) {
        // Each row is inserted with its children in turn; auto-increment keys are written back
        // into the caller's row maps.
        rows.forEach(row -> insertRow(modelSchema, row));
        // Keys are read after insertion, so a row keyed only by a generated primary key now has a
        // value to return.
        return retrieveBKOrPKData(modelSchema, rows);
    }

    /**
     * 查询参数各主表行(按业务主键或主键)在库中的数据，含各层子表数据，按表名平铺：{表名: [数据行]}。
     */
    public Map<String, List<Map<String, Object>>> queryDatas(List<Map<String, Object>> rows, ModelSchemaDTO modelSchema) {
        // Rows with neither a complete business key nor a complete primary key give empty key data
        // and add no stored rows.
        List<Map<String, Object>> existedRows = new ArrayList<>();
        for (Map<String, Object> keyData : retrieveBKOrPKData(modelSchema, rows)) {
            // A null tileApiConfig makes prepareQuery select every column.
            existedRows.addAll(queryRowsByKey(modelSchema, keyData, null));
        }
        // Flattens the nested master and child rows into one list per table name.
        return ParamValidateUtil.tileParameters(modelSchema, existedRows);
    }

    /**
     * 子表中需删除的存量行：参数中该表有 del_then_add 时为全部存量行，
     * 有 del_redundant_adjust 时为参数中没有对应行(按业务主键或主键)的存量行。
     * @return {子表名: [需删除的数据行]}
     */
    public Map<String, List<Map<String, Object>>> getDeleteRows(Map<String, List<Map<String, Object>>> existedDatas,
                                                               Map<String, List<Map<String, Object>>> parameterDatas,
                                                               ModelSchemaDTO masterModelSchema) {
        Map<String, List<Map<String, Object>>> deleteRowsMap = new HashMap<>();
        Map<String, ModelSchemaDTO> modelSchemaMap = ModelSchemaUtil.getModelSchemaMap(masterModelSchema);
        parameterDatas.forEach((tableName, paramRows) -> {
            // The master table and tables not found in the model tree are skipped; only child
            // tables can have rows removed here.
            if (tableName.equals(masterModelSchema.getName()) || !modelSchemaMap.containsKey(tableName)) {
                return;
            }
            // The update type is read from every parameter row of the table, and a single row's
            // type decides the handling for the whole table.
            List<Object> updateTypes = paramRows.stream().map(row -> row.get(ModelDrivenConstants.UPDATE_TYPE)).collect(Collectors.toList());
            List<Map<String, Object>> existedRows = existedDatas.getOrDefault(tableName, new ArrayList<>());
            ModelSchemaDTO modelSchema = modelSchemaMap.get(tableName);
            // del_then_add takes priority: if any row carries it, every stored row of this table
            // is marked for deletion.
            if (updateTypes.contains(ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_DEL_THEN_ADD)) {
                deleteRowsMap.put(tableName, existedRows);
            } else if (updateTypes.contains(ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_DEL_REDUNDANT_ADJUST)) {
                // Example: stored lines L1, L2, L3 and parameter lines L1, L3 with
                // del_redundant_adjust mark only L2, since L2 matches no parameter row.
                deleteRowsMap.put(tableName, existedRows.stream()
                        .filter(existedRow -> paramRows.stream().noneMatch(paramRow -> isSameRow(modelSchema, existedRow, paramRow)))
                        .collect(Collectors.toList()));
            }
        });
        return deleteRowsMap;
    }

    /**
     * 按业务主键(或主键)删除数据行，其下各层子表数据一并删除。
     */
    public void deleteRows(ModelSchemaDTO modelSchema, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            // Business key first, primary key otherwise; a row with neither gives an empty map.
            Map<String, Object> keyData = getKeyData(modelSchema, row);
            // A row without a usable key is skipped with a warning rather than turned into a
            // delete without conditions.
            if (keyData.isEmpty()) {
                _log.warn("{} row of {} has no business key nor primary key, not deleted: {}", _log_prefix, modelSchema.getName(), row);
                continue;
            }
            // Children are deleted first because their filters read the parent's quote-field
            // values from this row.
            deleteChildrenRows(modelSchema, row);
            DWBatchCondition condition = new DWBatchCondition();
            // Each key field becomes an equality in the batch delete condition.
            keyData.forEach(condition::addEqualInfo);
            DWDataSet dataSet = new DWDataSet();
            dataSet.newTable(modelSchema.getName()).delete(condition);
            // One execute call per row; with the batch-condition delete option the condition picks
            // the rows removed.
            modelDrivenDaoProvider.getTargetDao().execute(dataSet, getDeleteOption());
        }
    }

    /**
     * 取模型(含各层子表)中指定表名的结构。
     */
    public ModelSchemaDTO getModelSchema(ModelSchemaDTO masterModelSchema, String tableName) {
        // Returns null when the table name is not in the model tree.
        return ModelSchemaUtil.getModelSchemaMap(masterModelSchema).get(tableName);
    }

    /**
     * 按 update_type 更新主表数据(update|update_or_insert)及子表数据(delete|update|insert|del_redundant_adjust|del_then_add)。
     * existedDatas 为更新前的存量数据(queryDatas)。
     * @return 各主表行的业务主键(或主键)
     */
    public List<Map<String, Object>> updateRows(ModelSchemaDTO modelSchema, List<Map<String, Object>> rows,
                                                Map<String, List<Map<String, Object>>> existedDatas) {
        // Each row is handled by its update_type, and child rows are handled recursively within
        // saveRow.
        rows.forEach(row -> saveRow(modelSchema, row, existedDatas));
        return retrieveBKOrPKData(modelSchema, rows);
    }

    /**
     * 以参数行(子表参数除外)的值更新主表中符合 queryConditions 的所有行。
     * @return {主表名: [更新后的数据行]}
     */
    public Map<String, Object> updateMainRowsByQueryConditions(List<QueryConditionDTO> queryConditions, ModelSchemaDTO modelSchema,
                                                               List<Map<String, Object>> rows, Map<String, List<ModelApiField>> tileApiConfig) {
        // The condition built here is used twice: first to find the affected rows, then as the
        // WHERE clause of the update.
        String tableName = modelSchema.getName();
        DWQueryCondition condition = queryConditionUtils.generateCondition(queryConditions.iterator(), new DWQueryCondition(), "");

        // 更新前先取得受影响行的键值
        DWQueryInfo queryInfo = new DWQueryInfo(tableName);
        // Matching rows are read before the update, so they can still be returned afterwards even
        // if the update changes the columns the condition tests.
        queryInfo.setCondition(condition);
        DWDataTable matchedTable = modelDrivenDaoProvider.getTargetDao().select(queryInfo).getTable(tableName);
        List<Map<String, Object>> matchedRows = new ArrayList<>();
        matchedTable.getRows().forEach(dataRow -> matchedRows.add(dataRow.getData()));
        // Matched rows lacking a complete key give empty key data and are left out of the returned
        // rows.
        List<Map<String, Object>> businessKeys = retrieveBKOrPKData(modelSchema, matchedRows);

        DWDataSet dataSet = new DWDataSet();
        DWDataTable dataTable = dataSet.newTable(tableName);
        // Every parameter row becomes an update carrying the same condition, so each one is
        // applied to all matching rows.
        rows.forEach(row -> dataTable.newRow(getUpdateValues(modelSchema, row)).setState("U").setCondition(condition));
        modelDrivenDaoProvider.getTargetDao().execute(dataSet, getUpdateOption());

        // Rows are re-read by the saved keys, so the result shows their values after the update.
        return getDatas(false, modelSchema, businessKeys, tileApiConfig);
    }

    /**
     * 各行的业务主键(第一个唯一索引，租户字段除外)值，业务主键不全时为主键值。
     */
    public List<Map<String, Object>> retrieveBKOrPKData(ModelSchemaDTO modelSchema, List<Map<String, Object>> rows) {
        List<Map<String, Object>> keyDatas = new ArrayList<>();
        // One entry per input row in the same order; rows without a complete key contribute an
        // empty map.
        rows.forEach(row -> keyDatas.add(getKeyData(modelSchema, row)));
        return keyDatas;
    }

    /**
     * 模型的唯一索引。
     */
    public List<ModelIndexDTO> getModelSchemaUniqueConstrains(ModelSchemaDTO modelSchema) {
        // A model with no index list has no unique indexes.
        if (modelSchema.getIndex() == null) {
            return new ArrayList<>();
        }
        // Index types are compared case-insensitively with the unique-index marker from
        // IndexTypeEnum.
        return modelSchema.getIndex().stream()
                .filter(index -> IndexTypeEnum.UNIQUE_INDEX.getIndexChar().equalsIgnoreCase(index.getType()))
                .collect(Collectors.toList());
    }

    /**
     * 模型(含各层子表)中指定表的第一个唯一索引，没有时为 null。
     */
    public ModelIndexDTO getUniqueIndex(ModelSchemaDTO masterModelSchema, String tableName) {
        // Returns null both when the table is not in the model tree and when it has no unique
        // index.
        ModelSchemaDTO modelSchema = getModelSchema(masterModelSchema, tableName);
        if (modelSchema == null) {
            return null;
        }
        List<ModelIndexDTO> uniqueIndexes = getModelSchemaUniqueConstrains(modelSchema);
        return uniqueIndexes.isEmpty() ? null : uniqueIndexes.get(0);
    }

    /**
     * 以租户集成token向IAM查询指定用户在应用(sysId)、模组、作业下的数据权限(DWUserPermission)。
     */
    public Object getTBBDataPermission(String appId, String moduleId, String actionId, String tenantId, String userId) throws Exception {
        // Arguments are passed on in a different order than this method takes them: moduleId,
        // actionId, appId, tenantId, userId.
        return ModelDrivenDataPermission.getDataPermission(moduleId, actionId, appId, tenantId, userId);
    }

    // Master rows for each key are queried in key order, children included.
    private Map<String, Object> getDatas(boolean single, ModelSchemaDTO modelSchema, List<Map<String, Object>> businessKeys,
                                         Map<String, List<ModelApiField>> tileApiConfig) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // A null key list gives an empty result instead of an error.
        if (businessKeys != null) {
            businessKeys.forEach(keyData -> rows.addAll(queryRowsByKey(modelSchema, keyData, tileApiConfig)));
        }
        Map<String, Object> returnValue = new HashMap<>();
        // In single mode the first found row or null is returned; otherwise the full list, which
        // may be empty.
        if (single) {
            returnValue.put(modelSchema.getName(), rows.isEmpty() ? null : rows.get(0));
        } else {
            returnValue.put(modelSchema.getName(), rows);
        }
        return returnValue;
    }

    /** 当前请求已发布模型(ModelDrivenContext)中主表为 tableName 的结构 */
    private ModelSchemaDTO getPublishedModelSchema(String tableName) {
        // Reads the schema of the model published for the current request from ModelDrivenContext.
        ModelDTO publishedModel = ModelDrivenContext.getContext().getPublishedModel();
        // Throws with a localized message when there is no published model or its master table has
        // another name.
        if (publishedModel == null || publishedModel.getSchema() == null || !tableName.equals(publishedModel.getSchema().getName())) {
            throw new IllegalStateException(String.format(ResourceBundleUtils.getString("lcdp.modeldriven.model.notExist"), tableName));
        }
        return publishedModel.getSchema();
    }

    /** 设定查询的主表、引用查询(QUOTE_QUERY)关联表与查询字段(有接口配置时按配置) */
    private void prepareQuery(DWQueryInfo queryInfo, ModelSchemaDTO modelSchema, Map<String, List<ModelApiField>> tileApiConfig) {
        // Sets table, quote-query joins and select fields; callers add conditions, paging and
        // sorting afterwards.
        String tableName = modelSchema.getName();
        queryInfo.setTableName(tableName);
        // Join setup is delegated to ModelSubDataQueryUtil, not done by this class's own
        // dealQuoteRelation.
        modelSubDataQueryUtil.dealQuoteRelation(queryInfo, modelSchema);
        // With an API config for this table only the configured fields are selected; otherwise
        // every master column is.
        if (MapUtils.isNotEmpty(tileApiConfig) && CollectionUtils.isNotEmpty(tileApiConfig.get(tableName))) {
            ParamValidateUtil.getSelectFieldsByApiConfig(tileApiConfig, tableName, modelSchema, queryInfo).forEach(queryInfo::addSelectField);
        } else {
            queryInfo.addSelectField(tableName + ".*");
        }
    }

    /** 查询主表行并带出子表数据 */
    private List<Map<String, Object>> queryRows(DWQueryInfo queryInfo, DWDataSetOperationOption option, ModelSchemaDTO modelSchema,
                                                Map<String, List<ModelApiField>> tileApiConfig) {
        // Master rows are read with the given option, then their child rows are attached in place.
        String tableName = modelSchema.getName();
        // Reading master rows through the table name assumes the data set holds a table under the
        // master's name.
        List<Map<String, Object>> rows = DataEntryDataUtil.convertFromJson(modelDrivenDaoProvider.getTargetDao().select(queryInfo, option).getTable(tableName));
        return modelSubDataQueryUtil.getFastChildrenQueryByCollectionQuoteRelation(tableName, rows, generateCollectionQuoteRelations(modelSchema), modelSchema, tileApiConfig);
    }

    /** 按键值查询主表行(含子表数据)，键值为空时不查询 */
    private List<Map<String, Object>> queryRowsByKey(ModelSchemaDTO modelSchema, Map<String, Object> keyData, Map<String, List<ModelApiField>> tileApiConfig) {
        // Empty key data returns no rows, so a row without a key never becomes an unfiltered
        // query.
        if (MapUtils.isEmpty(keyData)) {
            return new ArrayList<>();
        }
        DWQueryInfo queryInfo = new DWQueryInfo();
        prepareQuery(queryInfo, modelSchema, tileApiConfig);
        // Key fields are prefixed with the master table name, keeping them apart from same-named
        // joined columns.
        keyData.forEach((field, value) -> queryInfo.addEqualInfo(modelSchema.getName() + "." + field, value));
        return queryRows(queryInfo, new DWDataSetOperationOption(), modelSchema, tileApiConfig);
    }

    /** 新增一行，再新增其下各层子表行 */
    private void insertRow(ModelSchemaDTO modelSchema, Map<String, Object> row) {
        // Inserts one row, writes any generated key back into it, then inserts each child row
        // linked to it.
        String tableName = modelSchema.getName();
        // Works on a copy, so management fields and filtering never change the caller's map; only
        // the generated key is written back.
        Map<String, Object> values = getColumnValues(modelSchema, ModelDataUtil.dealInsertMgmtFields(new HashMap<>(row)));
        DWDataSet dataSet = new DWDataSet();
        dataSet.newTable(tableName).newRow(values).setState("C");
        // Each row is its own execute call, so a child insert can use the parent's generated key.
        DWSQLExecutionResult result = modelDrivenDaoProvider.getTargetDao().execute(dataSet, getWriteOption());

        // 自增主键写回参数行，供子表引用及回查
        List<Object> generatedKeys = result.getGeneratedKeys(tableName);
        // Example: parent order row without order_id gets key 101; order_id is its first null
        // auto-increment field, so row.order_id becomes 101 and child quote fields named order_id
        // take 101.
        if (CollectionUtils.isNotEmpty(generatedKeys)) {
            // Only the first auto-increment field whose value is still null receives the key; a
            // caller-supplied value is never replaced.
            modelSchema.getFields().stream()
                    .filter(field -> Boolean.TRUE.equals(field.getAutoIncrement()) && row.get(field.getFieldId()) == null)
                    .findFirst()
                    .ifPresent(field -> row.put(field.getFieldId(), generatedKeys.get(0)));
        }
        // Child rows are read from the parent row under the child table's name.
        for (ModelSchemaDTO childSchema : getChildren(modelSchema)) {
            for (Map<String, Object> childRow : ParameterFilterUtil.convertRowData(row.get(childSchema.getName()))) {
                // Quote fields are filled before the child insert so the child points at its
                // parent.
                fillQuoteFields(childSchema, tableName, row, childRow);
                insertRow(childSchema, childRow);
            }
        }
    }

    /** 按行的 update_type 删除、新增或更新一行，更新时再处理其下子表行 */
    private void saveRow(ModelSchemaDTO modelSchema, Map<String, Object> row, Map<String, List<Map<String, Object>>> existedDatas) {
        // A missing update type becomes the empty string and falls into the default branch.
        String updateType = MapUtils.getString(row, ModelDrivenConstants.UPDATE_TYPE, "");
        // The stored row, if any, is found among the pre-update data for this table by isSameRow.
        Map<String, Object> existedRow = existedDatas.getOrDefault(modelSchema.getName(), new ArrayList<>()).stream()
                .filter(existed -> isSameRow(modelSchema, existed, row)).findFirst().orElse(null);
        // Delete and insert types end here; update and the default branch with a stored row fall
        // through to the keyed update below.
        switch (updateType) {
            // Deleting prefers the stored row, so child quote values come from stored data even
            // when the parameter row lacks them.
            case ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_DELETE:
                deleteRows(modelSchema, Collections.singletonList(existedRow != null ? existedRow : row));
                return;
            // Insert and del_then_add both insert without checking for an existing row; for
            // del_then_add the stored rows are expected to be removed beforehand via getDeleteRows
            // and deleteRows.
            case ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_INSERT:
            case ModelDrivenConstants.UPDATE_TYPE_SUBTABLE_DEL_THEN_ADD:
                insertRow(modelSchema, row);
                return;
            // A master update is applied without checking that a stored row exists.
            case ModelDrivenConstants.UPDATE_TYPE_MASTERTABLE_UPDATE:
                break;
            default:
                // update_or_insert、del_redundant_adjust 及未指定：存在则更新，否则新增
                if (existedRow == null) {
                    // With no matching stored row the row is inserted with its children instead.
                    insertRow(modelSchema, row);
                    return;
                }
                break;
        }
        String tableName = modelSchema.getName();
        // The update is keyed on the parameter row's own key values, not those of the stored row.
        Map<String, Object> keyData = getKeyData(modelSchema, row);
        // A row without a complete key throws instead of updating without a condition.
        if (keyData.isEmpty()) {
            throw new IllegalArgumentException(String.format("row of %s has no business key nor primary key: %s", tableName, row));
        }
        DWDataSet dataSet = new DWDataSet();
        // Management and tenant handling come from getUpdateValues; the key condition selects the
        // single target row.
        dataSet.newTable(tableName).newRow(getUpdateValues(modelSchema, row)).setState("U").setCondition(getKeyCondition(keyData));
        modelDrivenDaoProvider.getTargetDao().execute(dataSet, getUpdateOption());

        // The merged parent row lets child quote fields fall back to stored values when the
        // parameter row omits them.
        Map<String, Object> parentRow = new HashMap<>();
        if (existedRow != null) {
            parentRow.putAll(existedRow);
        }
        // Parameter values are put last so they override stored ones.
        parentRow.putAll(row);
        // Children are saved recursively with their own update types against the same pre-update
        // data.
        for (ModelSchemaDTO childSchema : getChildren(modelSchema)) {
            for (Map<String, Object> childRow : ParameterFilterUtil.convertRowData(row.get(childSchema.getName()))) {
                fillQuoteFields(childSchema, tableName, parentRow, childRow);
                saveRow(childSchema, childRow, existedDatas);
            }
        }
    }

    /** 删除一行下各层子表的数据 */
    private void deleteChildrenRows(ModelSchemaDTO modelSchema, Map<String, Object> row) {
        // Recurses to the bottom of the child tree, deleting deeper levels before the rows that
        // link to them.
        for (ModelSchemaDTO childSchema : getChildren(modelSchema)) {
            List<ModelFieldDTO> quoteFields = getQuoteFields(childSchema, modelSchema.getName());
            // A child with no quote field back to this parent cannot be filtered by parent values
            // and is skipped.
            if (quoteFields.isEmpty()) {
                continue;
            }
            // The same equalities go into a query, used only for recursion, and into a batch
            // delete condition.
            DWQueryInfo queryInfo = new DWQueryInfo(childSchema.getName());
            DWBatchCondition condition = new DWBatchCondition();
            quoteFields.forEach(field -> {
                queryInfo.addEqualInfo(field.getFieldId(), row.get(field.getFieldId()));
                condition.addEqualInfo(field.getFieldId(), row.get(field.getFieldId()));
            });
            // Child rows are read before deleting only when the child has its own children,
            // because their quote values are needed to reach grandchildren.
            if (CollectionUtils.isNotEmpty(childSchema.getChildren())) {
                modelDrivenDaoProvider.getTargetDao().select(queryInfo).getTable(childSchema.getName()).getRows()
                        .forEach(childRow -> deleteChildrenRows(childSchema, childRow.getData()));
            }
            // The batch delete removes every child row whose quote fields equal the parent's
            // values.
            DWDataSet dataSet = new DWDataSet();
            dataSet.newTable(childSchema.getName()).delete(condition);
            modelDrivenDaoProvider.getTargetDao().execute(dataSet, getDeleteOption());
        }
    }

    /** 子表引用父表的字段(同名)取父表行的值 */
    private void fillQuoteFields(ModelSchemaDTO childSchema, String parentTableName, Map<String, Object> parentRow, Map<String, Object> childRow) {
        // Fields are matched by identical name in child and parent row.
        getQuoteFields(childSchema, parentTableName).forEach(field -> {
            Object parentValue = parentRow.get(field.getFieldId());
            // A null parent value leaves the child's own value untouched.
            if (parentValue != null) {
                childRow.put(field.getFieldId(), parentValue);
            }
        });
    }

    // QUOTE fields of the child whose associated table is the given parent; fields without
    // associated info are left out.
    private List<ModelFieldDTO> getQuoteFields(ModelSchemaDTO childSchema, String parentTableName) {
        return childSchema.getFields().stream()
                .filter(field -> ModelFieldRelationTypeEnum.QUOTE.getValue().equals(field.getType())
                        && field.getAssociatedInfo() != null && parentTableName.equals(field.getAssociatedInfo().getTableName()))
                .collect(Collectors.toList());
    }

    // A null child list is treated as no children.
    private List<ModelSchemaDTO> getChildren(ModelSchemaDTO modelSchema) {
        return modelSchema.getChildren() == null ? new ArrayList<>() : modelSchema.getChildren();
    }

    /** 更新用的字段值：管理字段(修改人/时间)，不含租户字段 */
    private Map<String, Object> getUpdateValues(ModelSchemaDTO modelSchema, Map<String, Object> row) {
        // Works on a copy in which ModelDataUtil sets the modifying-side management fields.
        Map<String, Object> values = getColumnValues(modelSchema, ModelDataUtil.dealUpdateMgmtFields(new HashMap<>(row)));
        // The tenant column is removed case-insensitively, so an update never writes the tenant.
        values.keySet().removeIf(field -> field.equalsIgnoreCase(DWTenantUtils.getTenantColumnName()));
        return values;
    }

    /** 只保留模型中的实体字段(非 COLLECTION/QUOTE_QUERY)，按字段类型转换值 */
    private Map<String, Object> getColumnValues(ModelSchemaDTO modelSchema, Map<String, Object> row) {
        // Works on a copy, leaving the caller's map unchanged.
        Map<String, Object> values = new HashMap<>(row);
        // ParamValidateUtil.filterParam adjusts the copied values against the model before the key
        // filtering below.
        ParamValidateUtil.filterParam(values, modelSchema);
        values.remove(ModelDrivenConstants.UPDATE_TYPE);
        // Dropping non-physical keys removes nested child lists, quote-query fields and any key
        // not in the model.
        values.keySet().removeIf(field -> !isPhysicalField(modelSchema, field));
        return values;
    }

    // A field is physical when its id matches exactly, case included, and its type is neither
    // COLLECTION nor QUOTE_QUERY.
    private boolean isPhysicalField(ModelSchemaDTO modelSchema, String fieldId) {
        return modelSchema.getFields().stream().anyMatch(field -> field.getFieldId().equals(fieldId)
                && !ModelFieldRelationTypeEnum.COLLECTION.getValue().equals(field.getType())
                && !ModelFieldRelationTypeEnum.QUOTE_QUERY.getValue().equals(field.getType()));
    }

    /** 主表实体字段加上表名，避免与关联表字段同名 */
    private String qualifyField(ModelSchemaDTO modelSchema, String fieldId) {
        // Example: "amount" on master "order" gives "order.amount"; a field that is not a physical
        // column is returned unchanged.
        return isPhysicalField(modelSchema, fieldId) ? modelSchema.getName() + "." + fieldId : fieldId;
    }

    // Example: unique index [tenant_id, order_no] with tenant column tenant_id gives business key
    // [order_no]; row {order_no: "A1", id: 5} gives {order_no: "A1"}, and row {id: 5} falls back
    // to {id: 5}.
    private Map<String, Object> getKeyData(ModelSchemaDTO modelSchema, Map<String, Object> row) {
        Map<String, Object> keyData = pickValues(row, getBusinessKeyFields(modelSchema));
        if (keyData.isEmpty()) {
            keyData = pickValues(row, getPrimaryKeyFields(modelSchema));
        }
        return keyData;
    }

    /** 字段值(全部非空时)，否则为空 */
    private Map<String, Object> pickValues(Map<String, Object> row, List<String> fields) {
        // All-or-nothing: one missing or null field returns an empty map; an empty field list also
        // gives an empty map.
        Map<String, Object> values = new HashMap<>();
        for (String field : fields) {
            if (row.get(field) == null) {
                return new HashMap<>();
            }
            values.put(field, row.get(field));
        }
        return values;
    }

    // The first unique index, minus the tenant column, is the business key; no unique index means
    // no business key.
    private List<String> getBusinessKeyFields(ModelSchemaDTO modelSchema) {
        List<ModelIndexDTO> uniqueIndexes = getModelSchemaUniqueConstrains(modelSchema);
        if (uniqueIndexes.isEmpty()) {
            return new ArrayList<>();
        }
        // Member names are compared with the tenant column case-insensitively.
        return uniqueIndexes.get(0).getMember().stream()
                .filter(member -> !member.equalsIgnoreCase(DWTenantUtils.getTenantColumnName()))
                .collect(Collectors.toList());
    }

    // Three sources tried in order: fields flagged as pk, then the schema's comma-separated pk
    // text, then the members of the first primary-key index.
    private List<String> getPrimaryKeyFields(ModelSchemaDTO modelSchema) {
        List<String> pkFields = modelSchema.getFields().stream().filter(ModelFieldDTO::isPk).map(ModelFieldDTO::getFieldId).collect(Collectors.toList());
        if (pkFields.isEmpty() && StringUtils.isNotBlank(modelSchema.getPk())) {
            // Example: pk text "order_no, line_no" gives [order_no, line_no] after trimming.
            pkFields = Arrays.stream(modelSchema.getPk().split(",")).map(String::trim).collect(Collectors.toList());
        }
        if (pkFields.isEmpty() && modelSchema.getIndex() != null) {
            pkFields = modelSchema.getIndex().stream()
                    .filter(index -> IndexTypeEnum.PRIMARY_KEY.getIndexChar().equalsIgnoreCase(index.getType()))
                    .findFirst().map(ModelIndexDTO::getMember).orElse(new ArrayList<>());
        }
        return pkFields;
    }

    /**
     * 存量行是否为参数行所指的行：比较参数行带有的键字段(业务主键全有或主键不全时用业务主键，否则用主键)。
     */
    private boolean isSameRow(ModelSchemaDTO modelSchema, Map<String, Object> existedRow, Map<String, Object> paramRow) {
        List<String> keyFields = getBusinessKeyFields(modelSchema);
        List<String> pkFields = getPrimaryKeyFields(modelSchema);
        // The primary key is used only when the business key is incomplete in the parameter row
        // and the primary key is complete; otherwise the business key fields are used.
        if (pickValues(paramRow, keyFields).isEmpty() && !pickValues(paramRow, pkFields).isEmpty()) {
            keyFields = pkFields;
        }
        // Only fields present in the parameter row are compared, so a partial business key can
        // match several stored rows, and findFirst then takes the first.
        List<String> presentFields = keyFields.stream().filter(field -> paramRow.get(field) != null).collect(Collectors.toList());
        // Values are compared as strings, so 5, 5L and "5" are equal; a row with no key fields
        // present never matches.
        return !presentFields.isEmpty() && presentFields.stream()
                .allMatch(field -> String.valueOf(paramRow.get(field)).equals(String.valueOf(existedRow.get(field))));
    }

    // Builds one equality per key field for use as an update row's condition.
    private DWQueryCondition getKeyCondition(Map<String, Object> keyData) {
        DWQueryCondition condition = new DWQueryCondition();
        keyData.forEach(condition::addEqualInfo);
        return condition;
    }

    /** 新增/更新用：管理字段由 ModelDataUtil 填写 */
    private DWDataSetOperationOption getWriteOption() {
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        // Management fields are switched off because ModelDataUtil fills them into the row values
        // before writing.
        option.setManagementFieldEnabled(false);
        return option;
    }

    private DWDataSetOperationOption getUpdateOption() {
        DWDataSetOperationOption option = getWriteOption();
        // Turns on batch conditions so the condition set on each update row selects the rows
        // changed.
        option.getUpdateOption().setEnableBatchCondition(true);
        return option;
    }

    private DWDataSetOperationOption getDeleteOption() {
        DWDataSetOperationOption option = getWriteOption();
        // Turns on batch conditions so delete(condition) removes the rows matching that condition.
        option.getDeleteOption().enableBatchCondition();
        return option;
    }
}
