/*
 * Reads service-mapping and model-info rows, mostly with tenant and management-field handling
 * disabled. getEAIList joins dw_service_mapping with dw_lcdp_model_info and dw_lcdp_model through
 * a fixed SQL string mapped onto DWServiceMapping. getEAIModelInfoListExpress builds a self-join
 * of dw_lcdp_model_info through DWQueryInfo. The remaining methods pass a caller's query, or the
 * shared children SQL, straight to the DAO.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryJoinTable;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.lcdp.modeldriven.constants.ModelSqlConstants;
import com.drarenor.lcdp.modeldriven.model.ModelInfoDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class ModelDrivenEAIMappingService {
    private static final Logger log = LoggerFactory.getLogger(ModelDrivenEAIMappingService.class);
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;


    /**
     * Convenience overload that supplies a blank query and an option disabling tenant and
     * management fields.
     */
    public Object getEAIList(){
        DWDataSetOperationOption options = new DWDataSetOperationOption();
        options.setTenantEnabled(false);
        options.setManagementFieldEnabled(false);

        DWQueryInfo queryInfo = new DWQueryInfo();
        return getEAIList(queryInfo,options);
    }

    public Object getEAIList(DWQueryInfo queryInfo,DWDataSetOperationOption options){
        queryInfo.setTableName("dw_service_mapping");
        // The statement uses nothing from queryInfo apart from the table name set above. It links
        // mapping to model_info by table_name and model_info to model by code, aliasing columns in
        // camelCase, such as mappingId and tableName, for mapping onto DWServiceMapping.
        String sql = "SELECT mapping.mapping_id mappingId, mapping.table_name tableName, mapping.expose_eai_id exposeEaiId, mapping.target_prod targetProd, model_info.code code, model.model_schema modelSchema " +
                "FROM dw_service_mapping mapping, dw_lcdp_model_info model_info, dw_lcdp_model model " +
                "WHERE model.code = model_info.code " +
                "and model_info.table_name = mapping.table_name";

        List<DWServiceMapping> queryResult = dao.select(options, DWServiceMapping.class, sql, new Object[0]);
        return queryResult;
    }

    public Object getEAIModelInfoList(DWQueryInfo queryInfo, DWDataSetOperationOption options) {

            // Passes the caller's query and options unchanged, so filtering, tenant handling and
            // management fields are left to the caller.
            return dao.select(ModelInfoDTO.class, queryInfo, options);
    }

    public Object getEAIModelInfoListExpress(String tableName)
    {
        log.debug("starting get model_info by tableName {}", tableName);

        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);

        // Self-join model_info on code: other tables sharing the code of the given table
        String joinTableAliasName = "jointbl";
        // Escape backslashes and quotes since the table name is embedded in a SQL literal
        String escapedTableName = tableName == null ? null : tableName.replace("\\", "\\\\").replace("'", "''");
        // A name such as o'x becomes o''x. A null tableName stays null, and String.format then
        // writes the word null inside the quotes below.
        DWQueryJoinTable joinTbl = new DWQueryJoinTable("dw_lcdp_model_info", joinTableAliasName);
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_info");
        // The ON column's value is the string code followed by two extra conditions. For tableName
        // orders, the appended text is AND jointbl.table_name != 'orders' AND
        // dw_lcdp_model_info.table_name = 'orders', which restricts the driving row to orders and
        // the joined rows to other tables with the same code.
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join, joinTbl, new DWQueryJoinTable("dw_lcdp_model_info"),
                new DWOnColumn[]{new DWOnColumn("code", DWQueryValueOperator.Equals,
                        "code" + String.format(" AND %s.%s != '%s' AND %s.%s = '%s' ",
                                joinTableAliasName, "table_name", escapedTableName,
                                "dw_lcdp_model_info", "table_name", escapedTableName)
                )});
        List<ModelInfoDTO> queryResult = dao.select(ModelInfoDTO.class, queryInfo, option);
        return queryResult;
    }

    public Object getChildrenTable()
    {
        log.debug(" *** STD *** starting get children table");

        // Uses ModelDataUtil's shared disabled option instead of building one, and runs the fixed
        // ModelSqlConstants.childrenSql with no parameters.
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        List<MappingModelInfo> queryResult = dao.select(option, MappingModelInfo.class, ModelSqlConstants.childrenSql, new Object[0]);
        return queryResult;
    }

}
