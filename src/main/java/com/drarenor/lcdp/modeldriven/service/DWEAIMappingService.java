/*
 * Lists service mapping rows: getEAIList points the caller's query at the dw_service_mapping table
 * and passes it to the injected DWDao, which returns rows typed as DWServiceMapping.
 */
package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;

import org.springframework.beans.factory.annotation.Autowired;

public class DWEAIMappingService {
	@Autowired
	private DWDao dao;
	
	private final String tableName="dw_service_mapping";
	
	/**
	 * 取得交易列表
	 * @param queryInfo
	 * @param options
	 * @return
	 */
	public Object getEAIList(DWQueryInfo queryInfo , DWDataSetOperationOption options) {
     // Overwrites any table name already set, so the query always reads dw_service_mapping; a null
     // queryInfo throws NullPointerException here.
     queryInfo.setTableName(tableName);
		
		return this.dao.select(DWServiceMapping.class, queryInfo, options);
	}
}
