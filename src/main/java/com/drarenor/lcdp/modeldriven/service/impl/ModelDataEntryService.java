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
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelAssociatedInfo;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.utils.DataEntryDataUtil;
import com.drarenor.lcdp.modeldriven.utils.DataEntryTokenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.PredicateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@SuppressWarnings({"rawtypes", "unchecked"})
public class ModelDataEntryService {
	private final static Logger _log = LoggerFactory.getLogger(ModelDataEntryService.class);

	private static final String _log_prefix = "[DataEntryService] ";
	private static final String _internal_dbSubName = "dbSubName";
	private static final String _internal_userSubName = "userSubName";
	private static final String _internal_dataInfo = "tableDataInfo";
	private static final String _sql_table_existed = "select count(*) from %s where 1=2";
	
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public Object post(Map paramMap) throws Exception {
		Map<String, Object> returnValue = new HashMap<String, Object>();
		boolean hasDetailTable = false;
		String paramAppId = (String)paramMap.get("appId");
		DataEntryTokenUtil.getLcdpAppId(paramAppId);
		String userTableName = (String)paramMap.get("userTableName");
		List<String> subUserTableNames = (List<String>)paramMap.get("subUserTableName");		
		CollectionUtils.filter(subUserTableNames, PredicateUtils.notNullPredicate());

		Map<String, Object> masterDataInfo =  (Map<String, Object>)paramMap.get(userTableName);
		String masterDatabaseTableName = userTableName;
		DataEntryDataUtil.convertToJson(masterDatabaseTableName, masterDataInfo);

		// 對from前端資料，取出真正的資料庫檢核
		List<Map<String, Object>> databaseDetailTableNameList = new ArrayList<>();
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

					masterDataInfo.remove(tempSubName);
				}else{
					masterDataInfo.remove(tempSubName);
				}
			}
		}
		
		DWDataSet dataSet = new DWDataSet();
		DWDataTable masterDataTable = dataSet.newTable(masterDatabaseTableName);
		masterDataTable.newRow((Map<String, Object>) paramMap.get(userTableName)).setState("C");

		DWDataSetOperationOption option = new DWDataSetOperationOption();
		//start convert and add Object data into datatable
		if(hasDetailTable){
			for (Map<String, Object> detailDatabaseInfo : databaseDetailTableNameList) {
				String tempRealSubTableName = (String)detailDatabaseInfo.get(_internal_dbSubName);
				option.getInsertOption().getAutoIncrementOption().addSource(masterDatabaseTableName,
																			tempRealSubTableName,
																			"mid");
				
				DWDataTable detailDataTable = dataSet.newTable(tempRealSubTableName);
				List<Map> tableData = (List)detailDatabaseInfo.get(_internal_dataInfo);
				for (Map rowMap : tableData) {
					DataEntryDataUtil.convertToJson(tempRealSubTableName, rowMap);
					detailDataTable.newRow(rowMap).setState("C");
				}
			}
		}
		//end add Object data into datatable
		DWSQLExecutionResult daoResult = dao.execute(dataSet, option);
		// 包裝結果
		Map<String, Object> masterTableResult = new HashMap<>();
		masterTableResult.put("generatedKeys", daoResult.getGeneratedKeys(masterDatabaseTableName));
		masterTableResult.put("count", daoResult.getCountByTable(masterDatabaseTableName));
		returnValue.put(userTableName, masterTableResult);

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
		DWServiceContext context = DWServiceContext.getContext();
    	context.setStandardResult(false);
		return returnValue;
	}

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public Object put(Map paramMap) {
		Map<String, Object> returnValue = new HashMap<String, Object>();
		boolean hasDetailTable = false;
		String paramAppId = (String)paramMap.get("appId");
		DataEntryTokenUtil.getLcdpAppId(paramAppId);

		String userTableName = (String)paramMap.get("userTableName");
		String masterDatabaseTableName = userTableName;

		Map<String, Object> masterDataInfo = (Map<String, Object>)paramMap.get(userTableName);
		Object masterIdValue = masterDataInfo.get("id");
		DataEntryDataUtil.convertToJson(masterDatabaseTableName, masterDataInfo);

		DWDataSet targetDataSet = new DWDataSet();
		DWDataTable masterDataTable = targetDataSet.newTable(masterDatabaseTableName);
		
		// 對from前端資料，取出真正的資料庫檢核
		List<String> subUserTableNames = (List<String>)paramMap.get("subUserTableName");
		CollectionUtils.filter(subUserTableNames, PredicateUtils.notNullPredicate());
		List<Map<String, Object>> databaseDetailTableNameList = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(subUserTableNames)) {
			DWDataSet deleteTempSubDataSet = new DWDataSet();
			for (String tempUserSubName : subUserTableNames) {
				String tempRealSubName = tempUserSubName;

				List<Map<String, Object>> detailTableDataInfo = (List<Map<String, Object>>)masterDataInfo.get(tempUserSubName);
				if(checkTableExist(tempRealSubName)) {
					if(CollectionUtils.isNotEmpty(detailTableDataInfo) && MapUtils.isNotEmpty(detailTableDataInfo.get(0))) { 
						hasDetailTable = true;

						//包在各自的DWDataTable內
						DWDataTable inputForInsertDetailDataTable = targetDataSet.newTable(tempRealSubName);
						for (Map rowMap : detailTableDataInfo) {
							rowMap.put("mid", masterIdValue);
							DataEntryDataUtil.convertToJson(tempRealSubName, rowMap);
							inputForInsertDetailDataTable.newRow(rowMap).setState("C");
						}
						
						Map<String, Object> detailMap = new HashMap<>();
						detailMap.put(_internal_dbSubName,tempRealSubName);
						detailMap.put(_internal_userSubName, tempUserSubName);
						detailMap.put(_internal_dataInfo, inputForInsertDetailDataTable);
						databaseDetailTableNameList.add(detailMap);
	
						masterDataInfo.remove(tempUserSubName);
						DWBatchCondition condition = new DWBatchCondition();
						condition.addFieldInfo("mid", DWQueryValueOperator.Equals, new Object[]{masterIdValue});
						deleteTempSubDataSet.newTable(tempRealSubName).delete(condition);
						if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName(%s) add to process... ", _log_prefix, tempUserSubName));
					}else{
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
					masterDataInfo.remove(tempUserSubName);
					if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName(%s), realTableName(%s) is not valid", _log_prefix, tempUserSubName, tempRealSubName));
				}
			}
			if(hasDetailTable){
				//刪除子表
				DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
				optionDelete.getDeleteOption().enableBatchCondition();
				DWSQLExecutionResult deleteSQLResult = dao.execute(deleteTempSubDataSet, optionDelete);
				if(_log.isDebugEnabled())_log.debug(String.format("%s subUserTableName delete count(%d) ", _log_prefix, deleteSQLResult.getDeleteCount()));
			}else{
				if(_log.isDebugEnabled())_log.debug(String.format("%s  all subUserTableName is not valid", _log_prefix));
			}
		}
		
		//處理來自前端中 主表 代入物件的dataInfo 的部分....
		masterDataTable.newRow(masterDataInfo).setState("U");
		
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		DWSQLExecutionResult daoResult = dao.execute(targetDataSet, option);
		// 包裝主表結果
		Map<String, Object> masterResult = new HashMap<>();
		masterResult.put("count", daoResult.getCountByTable(masterDatabaseTableName));
		returnValue.put(userTableName, masterResult);
		// 包裝子表結果
		if (hasDetailTable) {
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
	
		List<Map<String, Object>> masterTableDataInfo = (List<Map<String, Object>>)paramMap.get("data_info");
		String masterDatabaseTableName = userTableName;

		LinkedList<Map<String, Object>> returnData = new LinkedList<Map<String, Object>>();

		DWDataSetOperationOption option = new DWDataSetOperationOption();
		for (Map<String, Object> rowMap : masterTableDataInfo) {
			Map<String, Object> idMap = new HashMap<String, Object>();
			DWDataSet dataSet = new DWDataSet(); 
			DWDataTable masterDataTable = dataSet.newTable(masterDatabaseTableName);
			DataEntryDataUtil.convertToJson(masterDatabaseTableName, rowMap);
			if(!rowMap.containsKey("id")) {
				masterDataTable.newRow(rowMap).setState("C");
				DWSQLExecutionResult daoResult = dao.execute(dataSet, option);
				idMap.put("id", daoResult.getGeneratedKeys(masterDatabaseTableName).get(0));
			} else {
				masterDataTable.newRow(rowMap).setState("U");
				dao.execute(dataSet, option);
				Object idValueObj = rowMap.get("id");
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
		Map<String, Object> queryInfoMap = MapUtils.getMap(paramMap, "query_info", new HashMap<>());
		Map<String, Object> masterTableConditions = (Map<String, Object>)queryInfoMap.get("conditions");

		ModelSchemaDTO modelSchemaDTO = (ModelSchemaDTO)MapUtils.getObject(queryInfoMap, "model", new ModelSchemaDTO());
		String masterTableName = modelSchemaDTO.getName();
		List<ModelFieldDTO> modelFieldDTOs = modelSchemaDTO.getFields();

		List<String> masterCollectionSubTables = new ArrayList<>();
		Map<String, Object> collectionQuoteRelations = generateCollectionQuoteRelations(modelSchemaDTO);
		Map<String, Map<String, List<String>>> quoteRelations = new HashMap<>();
		for(ModelFieldDTO modelFieldDTO : modelFieldDTOs){
			ModelFieldRelationTypeEnum fieldRelationType = ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType());
			String fieldId = modelFieldDTO.getFieldId();
			ModelAssociatedInfo modelAssociatedInfo = modelFieldDTO.getAssociatedInfo();

			// 蒐集quote關聯
			if(ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType()) == ModelFieldRelationTypeEnum.QUOTE){
				if(quoteRelations.containsKey(modelAssociatedInfo.getTableName())) {
					quoteRelations.get(modelAssociatedInfo.getTableName()).put(fieldId, modelAssociatedInfo.getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList()));
				} else {
					Map relation = new HashMap<String, List<String>> ();
					relation.put(fieldId, modelAssociatedInfo.getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList()));
					quoteRelations.put(modelAssociatedInfo.getTableName(), relation);
				}
			}
			if(fieldRelationType == ModelFieldRelationTypeEnum.COLLECTION) {
				String associatedTableName = modelAssociatedInfo.getTableName();
				masterCollectionSubTables.add(associatedTableName);
			}
		}
		// 1.0 由主表查詢資料
		DWQueryInfo queryInfo = new DWQueryInfo();
		queryInfo.setTableName(masterTableName);
		queryInfo.addSelectField(new String[]{ masterTableName + ".*"});
		// 1.2加入quote關聯
		quoteRelations.forEach((quoteTable, relations) -> {
			List<DWOnColumn> conditions = new ArrayList<>();
			List<String> quoteTableAssociatedFields = new ArrayList<String>();
			relations.forEach((quoteFiled, asssociateFilds) -> {
				conditions.add(new DWOnColumn(quoteFiled, DWQueryValueOperator.Equals, quoteFiled));
				if(CollectionUtils.isNotEmpty(asssociateFilds)) {
					quoteTableAssociatedFields.addAll(asssociateFilds);
				}
			});
			if(CollectionUtils.isNotEmpty(quoteTableAssociatedFields)) {
				queryInfo.addJoinTableSelectField(quoteTable, quoteTableAssociatedFields.toArray(new String[quoteTableAssociatedFields.size()]));
			}
			queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(quoteTable), conditions.toArray(new DWOnColumn[1]));
		});
		if(MapUtils.isNotEmpty(masterTableConditions)) {
			masterTableConditions.forEach((key, val) -> {
				queryInfo.addEqualInfo(key, val);
			});
		}
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		option.setManagementFieldEnabled(false);
		DWDataSet queryDataSet = dao.select(queryInfo, option);
		if(queryDataSet != null) {
			DWDataTable dataTable = queryDataSet.getTable(masterTableName);
			List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(dataTable);
			if(CollectionUtils.isNotEmpty(dataList)) {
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
		List<Map<String, Object>> searchInfos = (List<Map<String, Object>>)MapUtils.getObject(paramMap, "search_info", new ArrayList<>());

		boolean useHasNext = MapUtils.getBooleanValue(paramMap, "use_has_next", false); //使用has_next來判斷回應格式
		ModelSchemaDTO modelSchemaDTO = (ModelSchemaDTO)MapUtils.getObject(paramMap, "model", new ModelSchemaDTO());
		String masterTableName = modelSchemaDTO.getName();
		Map<String, Object> collectionQuoteRelations = generateCollectionQuoteRelations(modelSchemaDTO);
		if(useHasNext) {
			int pageSize = MapUtils.getIntValue(paramMap, "page_size", 10);
			int pageNumber = MapUtils.getIntValue(paramMap, "page_no", 1);
			// 1.1 由主表分頁查詢資料
			DWPagableQueryInfo queryInfo = new DWPagableQueryInfo();
			queryInfo.setTableName(masterTableName);
			queryInfo.addSelectField(new String[]{ masterTableName + ".*"});
			// 1.1.1 處理查詢條件
			dealSearchInfo(queryInfo, searchInfos);
			// 1.1.2 處理quote關聯
			dealQuoteRelation(queryInfo, modelSchemaDTO);
			queryInfo.setPageNumber(pageNumber);
			queryInfo.setPageSize(pageSize);	
			DWPaginationQueryResult queryResult = dao.selectWithPage(queryInfo);
			DWDataTable dataTable = queryResult.getDataSet().getTable(masterTableName);
			List<Map<String, Object>> masterRows = DataEntryDataUtil.convertFromJson(dataTable);
			//1.2 由子表查詢資料 (子表資料只有明細)
			if(queryResult.getRowCount() > 0) {
				masterRows.forEach(row -> {
					generateChildernQueryByCollectionQuoteRelation(masterTableName, row, collectionQuoteRelations);
				});
			}
			long totalRowCount = queryResult.getRowCount();
			long totalPageCount = queryResult.getPageCount();

			returnValue.put("total_results", totalRowCount);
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
		if(CollectionUtils.isNotEmpty(searchInfos)){
			searchInfos.forEach(searchInfo -> { 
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
					case "exist":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.In, ((List)searchInfo.get("search_value")).toArray(new Object[1]));
						break;
					case "not exist":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.NotIn, ((List)searchInfo.get("search_value")).toArray(new Object[1]));
						break;
					case "between":
						queryInfo.addFieldInfo(searchInfo.get("search_field").toString(), DWQueryValueOperator.Between, ((List)searchInfo.get("search_value")).toArray(new Object[1]));
						break;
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
		Map<String, Map<String, List<String>>> quoteRelations = generateQuoteRelation(modelSchemaDTO);
		quoteRelations.forEach((quoteTable, relations) -> {
			List<DWOnColumn> conditions = new ArrayList<>();
			List<String> quoteTableAssociatedFields = new ArrayList<String>();
			relations.forEach((quoteFiled, asssociateFilds) -> {
				conditions.add(new DWOnColumn(quoteFiled, DWQueryValueOperator.Equals, quoteFiled));
				if(CollectionUtils.isNotEmpty(asssociateFilds)) {
					quoteTableAssociatedFields.addAll(asssociateFilds);
				}
			});
			if(CollectionUtils.isNotEmpty(quoteTableAssociatedFields)) {
				queryInfo.addJoinTableSelectField(quoteTable, quoteTableAssociatedFields.toArray(new String[quoteTableAssociatedFields.size()]));
			}
			queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(quoteTable), conditions.toArray(new DWOnColumn[1]));
		}); 
	}

	/**
	 * 取得model內field的quote設定資訊
	 * @param modelSchema
	 * @return quoteTableName:{"masterField1":[slaveField1,...],...}
	 */
	private Map<String, Map<String, List<String>>> generateQuoteRelation(ModelSchemaDTO modelSchema) {
		Map<String, Map<String, List<String>>> quoteRelations = new HashMap<>();
		List<ModelFieldDTO> modelFieldDTOs = modelSchema.getFields();
		for(ModelFieldDTO modelFieldDTO : modelFieldDTOs){
			ModelFieldRelationTypeEnum fieldRelationType = ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType());
			String fieldId = modelFieldDTO.getFieldId();
			ModelAssociatedInfo modelAssociatedInfo = modelFieldDTO.getAssociatedInfo();

			// 蒐集quote關聯
			if(fieldRelationType == ModelFieldRelationTypeEnum.QUOTE){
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
		Map<String, Object> collectionQuoteRelations = new HashMap<>();
		List<String> masterCollectionSubTables = new ArrayList<>();
		String masterTableName = modelSchemaDTO.getName();
		for(ModelFieldDTO modelFieldDTO : modelSchemaDTO.getFields()) {
			ModelFieldRelationTypeEnum fieldRelationType = ModelFieldRelationTypeEnum.valueOf(modelFieldDTO.getType());
			ModelAssociatedInfo modelAssociatedInfo = modelFieldDTO.getAssociatedInfo();
			if(fieldRelationType == ModelFieldRelationTypeEnum.COLLECTION) {
				String associatedTableName = modelAssociatedInfo.getTableName();
				masterCollectionSubTables.add(associatedTableName);
			}
		}
		List<ModelSchemaDTO> subTables = modelSchemaDTO.getChildren();
		subTables.stream().filter(subTable -> masterCollectionSubTables.contains(subTable.getName())).forEach(subTable -> {
			Map<String, Object> quateRelations = new HashMap<>();
			subTable.getFields().stream().filter(field -> ModelFieldRelationTypeEnum.QUOTE.getValue().equals(field.getType()) && masterTableName.equals(field.getAssociatedInfo().getTableName()))
				.forEach(field -> {
					if(field.getAssociatedInfo().getAssociatedFields() != null){
						List<String> associatedFields = field.getAssociatedInfo().getAssociatedFields().stream().map(ModelFieldDTO::getFieldId).collect(Collectors.toList());
						quateRelations.put(field.getFieldId(), associatedFields);
					}else{
						quateRelations.put(field.getFieldId(), new ArrayList<>());
					}
				});
			
			collectionQuoteRelations.put(subTable.getName(), quateRelations);
			// 取得下一層的結構
			Map<String, Object> subsubRelation = generateCollectionQuoteRelations(subTable);
			if(MapUtils.isNotEmpty(subsubRelation)) {
				quateRelations.put("#subRelation", subsubRelation);
			}
		});
		return collectionQuoteRelations;
	}

	//子表的查詢
	private Map<String, Object> generateChildernQueryByCollectionQuoteRelation(String masterTableName, Map<String, Object> masterTableRow, Map<String, Object> collectionQuoteRelations) {
		collectionQuoteRelations.forEach((subTableName, relations) -> {
			DWQueryInfo queryinfo = new DWQueryInfo();
			queryinfo.setTableName(subTableName);
			queryinfo.addSelectField(new String[]{subTableName + ".*"});
			DWQueryCondition subTableQueryCondition = new DWQueryCondition();
			List<String> tableAssociatedFields = new ArrayList<String>();
			List<DWOnColumn> conditions = new ArrayList<>();

			// for MasterTable
			((Map<String, Object>)collectionQuoteRelations.get(subTableName)).forEach((BiConsumer<String, Object>) (masterField, associatedFields) -> {
				if(!"#subRelation".equals(masterField)) {
					subTableQueryCondition.addEqualInfo(masterField, masterTableRow.get(masterField));
					tableAssociatedFields.addAll((List<String>)associatedFields);
					conditions.add(new DWOnColumn( masterField, DWQueryValueOperator.Equals, masterField));
				}
			});
			if(CollectionUtils.isNotEmpty(tableAssociatedFields)) {
				queryinfo.addJoinTableSelectField(masterTableName, tableAssociatedFields.toArray(new String[1]));
			}
			queryinfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(masterTableName), conditions.toArray(new DWOnColumn[1]) );
			queryinfo.setCondition(subTableQueryCondition);

			// 2.2 由子表DataSet中提取資料 
			DWDataTable childrenResult = dao.select(queryinfo).getTable(subTableName); //DataSet下有一張資料表DataTable
			List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(childrenResult);

			masterTableRow.put(subTableName, dataList);
			// 2.3 由子子表查詢資料(遞迴)
			Map<String, Object> subRelation = (Map<String, Object>) (((Map<String, Object>)collectionQuoteRelations.get(subTableName)).get("#subRelation"));
			if(subRelation != null) {
				dataList.forEach(childData -> {
					generateChildernQueryByCollectionQuoteRelation(subTableName, childData, subRelation);
				});
			}
		});
		return masterTableRow;
	}

	private boolean checkTableExist(String dbTableName) {
		boolean tableExisted = true;
		if (!isTableIdentifier(dbTableName)) {
			_log.warn(String.format("%s realTableName(%s) is not valid", _log_prefix, dbTableName));
			return false;
		}
		try {
			DWDataSetOperationOption option = new DWDataSetOperationOption();
			option.setTenantEnabled(false); // 取消tenantId過濾
			DWQueryInfo queryInfo = new DWQueryInfo();
			queryInfo.setTableName(dbTableName);
			String checkSql = String.format(_sql_table_existed, dbTableName);
			dao.select(queryInfo, checkSql, option);
		} catch (Exception e) {
			tableExisted = false; 
			_log.warn(String.format("%s realTableName(%s) is not valid", _log_prefix, dbTableName));
		}
		return tableExisted;
	}

	private static boolean isTableIdentifier(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty()) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
					return false;
				}
			}
		}
		return true;
	}

	public Map getRowInfo(DWQueryInfo queryInfo) {
		DWDataSetOperationOption option = new DWDataSetOperationOption();
		DWDataRow dataRow = dao.selectOne(queryInfo, option);
		Map rowMap = dataRow.getData();
		return rowMap;
	}
}
