/*
 * Builds a catalogue of service mappings for business-model callers. It queries dw_service_mapping
 * joined to the model info and model tables, then loads the matching child table mappings and
 * passes both lists to ServiceMappingUtil.updateProd. The result is wrapped as an EAI result.
 * getBMCode keeps only mappings and child tables that have a target_prod and uses DAO queries for
 * both. getBMDCode takes every mapping and gets its child tables from the injected mapping
 * service. Both paths share updateSelectFieldInfo, so they select the same columns.
 */
package com.drarenor.lcdp.modeldriven.customize.service.impl;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryJoinTable;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.lcdp.modeldriven.constants.ModelSqlConstants;
import com.drarenor.lcdp.modeldriven.customize.service.IBMDataEAICrudService;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDrivenEAIMappingService;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.service.ServiceMappingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class BMDataEAICrudService implements IBMDataEAICrudService {
    private static final Logger log = LoggerFactory.getLogger(BMDataEAICrudService.class);
    /**
     * Prefix for every log line, for example [BMDataEAICrudService]. It is built from the simple
     * class name, so it follows a rename of the class.
     */
    private static final String CLASS_LOG_TAG = "[" + BMDataEAICrudService.class.getSimpleName() + "]";

    /**
     * Injected only when a bean with this qualifier exists, because required is false. getBMDCode
     * reaches it through getChildrenTable.
     */
    @Autowired(required = false)
    @Qualifier("dw-modeldriven-commons-eai-mapping-service")
    ModelDrivenEAIMappingService eaiMappingService;

    /**
     * Required DAO behind the three queries in this class: both service mapping queries and
     * getBMChildrenTable.
     */
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;



    @Override
    public Object getBMCode(Map<String, Object> header, Map<String, Object> message) throws Exception {
        log.info("{}[getBMCode] from BM, enter...", CLASS_LOG_TAG);
        //获取业务层的服务清单
        List<DWServiceMapping> serviceMappings = getBMBusinessLayerServiceMapping();
        // A null or empty list counts as 0. For example, a null result gives 0 and skips the
        // child-table query, while 3 mappings give 3 and run it.
        int serviceMappingCount = CollectionUtils.isEmpty(serviceMappings) ? 0 : serviceMappings.size();
        // Starts as an empty list, so the result map and the log count stay valid when the
        // child-table query is skipped.
        List<MappingModelInfo> mappingModelInfos = new ArrayList<>();
        //获取表信息
        if (serviceMappingCount > 0) {
            mappingModelInfos = getBMChildrenTable();
        }

        //整合数据
        ServiceMappingUtil.updateProd(serviceMappings,mappingModelInfos);
        Map<String, Object> result = new HashMap<>();
        // Both lists leave under the fixed keys serviceMapping and mappingModelInfos, so renaming
        // a key changes the payload shape.
        result.put("serviceMapping", serviceMappings);
        result.put("mappingModelInfos", mappingModelInfos);
        int mappingInfoCount = CollectionUtils.isEmpty(mappingModelInfos) ? 0 : mappingModelInfos.size();
        log.info("{}[getBMDCode] finished, data(serviceMappings:{},mappingModelInfos:{})",
                CLASS_LOG_TAG, serviceMappingCount, mappingInfoCount);
        // Wraps the map with EaiResultUtil.getDWEAIResult, the same wrapping that getBMDCode uses.
        return EaiResultUtil.getDWEAIResult(result);
    }

    //根据条件获取所有又目标环境环境的表服务记录
    private List<DWServiceMapping> getBMBusinessLayerServiceMapping(){
        // Every DAO query in this class takes its option from
        // ModelDataUtil.getDisabledCommonDataSetOperationOption.
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_service_mapping");

        // dw_lcdp_model_info must be joined first, because the next join matches dw_lcdp_model on
        // dw_lcdp_model_info.code.
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable("dw_lcdp_model_info"),
                new DWOnColumn("table_name", DWQueryValueOperator.Equals, "table_name"));
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join, new DWQueryJoinTable("dw_lcdp_model"),
                new DWOnColumn(String.join(".","dw_lcdp_model_info","code"),DWQueryValueOperator.Equals,String.join(".","dw_lcdp_model","code")));

        // The select list comes from updateSelectFieldInfo, which getBMDataLayerServiceMapping
        // shares, so both methods return the same columns.
        updateSelectFieldInfo(queryInfo);


        DWQueryCondition queryCondition = new DWQueryCondition();

        // Compares target_prod with NotEquals against a single null value. This is the
        // DAO-condition counterpart of the IS NOT null clause that getBMChildrenTable appends.
        queryCondition.addFieldInfo("target_prod", DWQueryValueOperator.NotEquals,new Object[]{null});
        queryInfo.setCondition(queryCondition);
        return dao.select(DWServiceMapping.class, queryInfo, option);
    }

    /**
     * 直接获取
     * @param header
     * @param message
     * @return
     */
    public Object getBMDCode(Map<String, Object> header, Map<String, Object> message) {
        log.info("{}[getBMCode] direct enter...", CLASS_LOG_TAG);
        // Unlike getBMCode, this path takes every mapping, with no target_prod condition.
        List<DWServiceMapping> serviceMappings = getBMDataLayerServiceMapping();
        int serviceMappingCount = CollectionUtils.isEmpty(serviceMappings) ? 0 : serviceMappings.size();
        List<MappingModelInfo> mappingModelInfos = new ArrayList<>();
        if (serviceMappingCount > 0) {
            // Child tables here come from eaiMappingService rather than the DAO, and no
            // target_prod filter is applied to them in this class.
            mappingModelInfos = getChildrenTable();
        }
        ServiceMappingUtil.updateProd(serviceMappings,mappingModelInfos);

        Map<String, Object> result = new HashMap<>();
        result.put("serviceMapping", serviceMappings);
        result.put("mappingModelInfos", mappingModelInfos);
        int mappingInfoCount = CollectionUtils.isEmpty(mappingModelInfos) ? 0 : mappingModelInfos.size();
        log.info("{}[getBMDCode] finished, data(serviceMappings:{},mappingModelInfos:{})",
                CLASS_LOG_TAG, serviceMappingCount, mappingInfoCount);
        return EaiResultUtil.getDWEAIResult(result);
    }

    //根据条件组装所有属于数据层的服务清单
    private List<DWServiceMapping> getBMDataLayerServiceMapping(){
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_service_mapping");

        // Same joins as getBMBusinessLayerServiceMapping. The only difference is that no condition
        // is set, so every joined row is returned.
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable("dw_lcdp_model_info"),
                new DWOnColumn("table_name", DWQueryValueOperator.Equals, "table_name"));
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join, new DWQueryJoinTable("dw_lcdp_model"),
                new DWOnColumn(String.join(".","dw_lcdp_model_info","code"),DWQueryValueOperator.Equals,String.join(".","dw_lcdp_model","code")));

        updateSelectFieldInfo(queryInfo);

        return dao.select(DWServiceMapping.class, queryInfo, option);
    }

    // 由映射服务获取子表信息
    public List<MappingModelInfo> getChildrenTable() {
        // Raw List cast, so the element type is not checked: whatever the mapping service returns
        // is handed on as MappingModelInfo items.
        return (List) eaiMappingService.getChildrenTable();
    }

    //  给queryInfo设置查询出来的字段
    private void updateSelectFieldInfo(DWQueryInfo queryInfo){
        // 设置返回字段
        queryInfo.addSelectField(new String[]{String.join(".", "dw_lcdp_model_info", "code")});
        // Each column after code gets a camelCase alias, for example
        // dw_service_mapping.target_prod as targetProd. dw_lcdp_model_info.code keeps its plain
        // column name.
        queryInfo.addSelectField(new String[]{String.join(".", "dw_lcdp_model", "model_schema") + " as modelSchema"});
        queryInfo.addSelectField(new String[]{String.join(".", "dw_service_mapping", "table_name") + " as tableName"});
        queryInfo.addSelectField(new String[]{String.join(".", "dw_service_mapping", "mapping_id") + " as mappingId"});
        queryInfo.addSelectField(new String[]{String.join(".", "dw_service_mapping", "expose_eai_id") + " as exposeEaiId"});
        queryInfo.addSelectField(new String[]{String.join(".", "dw_service_mapping", "expose_callback_eai_id") + " as exposeCallbackEaiId"});
        queryInfo.addSelectField(new String[]{String.join(".", "dw_service_mapping", "target_prod") + " as targetProd"});

    }

    // 获取有目标环境的表与字段映射信息
    public List<MappingModelInfo> getBMChildrenTable(){
        log.debug(" *** BMD for BM *** starting get children table");
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        // The appended clause starts with AND and names the alias mapping. So childrenSql must
        // already contain a WHERE clause and a table aliased mapping that has a target_prod
        // column.
        String sql = ModelSqlConstants.childrenSql + " AND mapping.target_prod IS NOT null";
        // Runs the raw SQL through the DAO with the same option as the other queries.
        return dao.select(option, MappingModelInfo.class, sql);
    }

}
