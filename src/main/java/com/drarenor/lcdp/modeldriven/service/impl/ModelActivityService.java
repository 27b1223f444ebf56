/*
 * Saves model activity records in dw_lcdp_model_activity from an ActivityParamterDTO. The publish
 * flag chooses between upserting one activity and replacing every activity of an application. Both
 * paths build a DWDataSet whose rows carry state C or U and hand it to dao.execute, with tenant
 * and management-field handling switched off in the option. Success returns getDWEAIResult(null).
 * A flag other than single or batch, or empty data, returns the false result.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.lcdp.modeldriven.pojo.ActivityParamterDTO;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModelActivityService {
    @Autowired
    private DWDao dao;

    public Object updateActivities(ActivityParamterDTO publishDTO) {
        // Comparing against the literal first keeps a null flag from throwing; it simply falls
        // through to the false result.
        if ("single".equals(publishDTO.getPublishFlag())) {
            if(CollectionUtils.isNotEmpty(publishDTO.getData())){
                // Only the first map is used, so any further entries in data are ignored in single
                // mode.
                Map<String, Object> activityMap = publishDTO.getData().get(0);
                DWDataSetOperationOption option = new DWDataSetOperationOption();
                option.setTenantEnabled(false);
                option.setManagementFieldEnabled(false);
                DWDataSet insertDwDataSet = new DWDataSet();
                DWDataTable insertDwDataTable= insertDwDataSet.newTable("dw_lcdp_model_activity");
                // An empty first map skips all database work yet still reaches the success return
                // below.
                if (MapUtils.isNotEmpty(activityMap)) {
                    // Look up an existing activity by id within the application
                    DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_model_activity");
                    queryInfo.addEqualInfo("activity_id", activityMap.get("activityId"));
                    queryInfo.addEqualInfo("application", activityMap.get("application"));
                    DWDataSet queryDwDataSet = dao.select(queryInfo, option);
                    DWDataTable queryDwDataTable = queryDwDataSet.getTable("dw_lcdp_model_activity");
                    // The key activity_id is copied from activityId to match the table column; the
                    // lookup above already used activityId's value directly.
                    activityMap.put("activity_id", activityMap.get("activityId"));
                    if (queryDwDataTable.getRows().size() > 0) {
                        // Existing row: update
                        ModelDataUtil.dealUpdateMgmtFields(activityMap);
                        // Because the option turns off management-field handling, the map passes
                        // through ModelDataUtil before the row is created, with state U for an
                        // existing activity and C for a new one.
                        insertDwDataTable.newRow(activityMap).setState("U");
                    } else {
                        // New row: insert
                        ModelDataUtil.dealInsertMgmtFields(activityMap);
                        insertDwDataTable.newRow(activityMap).setState("C");
                    }
                    dao.execute(insertDwDataSet, option);
                }
                return EaiResultUtil.getDWEAIResult(null);
            }
        }else if ("batch".equals(publishDTO.getPublishFlag())){
            List<Map<String, Object>> activityMapList = publishDTO.getData();
            if (CollectionUtils.isNotEmpty(activityMapList)) {
                DWDataSetOperationOption option = new DWDataSetOperationOption();
                option.setTenantEnabled(false);
                option.setManagementFieldEnabled(false);
                // Replace all activities of the application
                String deleteSql = "delete from dw_lcdp_model_activity where application = ?";
                // The delete runs as its own dao.update before the inserts are executed, so the
                // application keeps only the rows sent in this batch. An empty batch never reaches
                // the delete.
                dao.update(option,deleteSql,new Object[]{publishDTO.getApplication()});
                DWDataSet dwDataSet = new DWDataSet();
                DWDataTable dwDataTable= dwDataSet.newTable("dw_lcdp_model_activity");
                activityMapList.forEach(activityMap ->{
                    // Each map is changed in place with insert management fields and the
                    // activity_id key before it becomes a created row.
                    ModelDataUtil.dealInsertMgmtFields(activityMap);
                    activityMap.put("activity_id", activityMap.get("activityId"));
                    dwDataTable.newRow(activityMap).setState("C");
                });
                dao.execute(dwDataSet, option);
                return EaiResultUtil.getDWEAIResult(null);
            }
        }
        return EaiResultUtil.getDWEAIFalseResult(null);
    }

}
