/*
 * Serves generic CRUD and schema-management requests for model-driven tables. Each data request's
 * service name is turned into a table name, the published model row and its JSON schema are looked
 * up, and data is read or written through the shared DWDao, with record reads handed to
 * ModelDataEntryService. Writes on a master table can carry nested child-table rows; these are
 * split out and inserted, or deleted and reinserted, per child table named in the schema. The
 * schema methods run caller-supplied DDL and DML lists, maintain the model, model_info and
 * service-mapping rows, and evict cached table metadata after DROP or ALTER. After a create they
 * build and register new per-table service headers. The post, put and delete schema methods first
 * require the caller's app id to match the configured one.
 */
package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryInfoBuilder;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetBuilder;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.DWDataTableBuilder;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.eai.exception.DWEaiException;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.metadata.DWMetadataContainer;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.gateway.controller.EaiInfoUtils;
import com.drarenor.http.client.DWHttpClient;
import com.drarenor.http.client.DWRequestOption;
import com.drarenor.http.client.entity.DWJsonEntity;
import com.drarenor.lcdp.modeldriven.constants.ModelDrivenConstants;
import com.drarenor.lcdp.modeldriven.dao.TableDao;
import com.drarenor.lcdp.modeldriven.enums.ModelCategoryEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.event.EaiRegDataInfo;
import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventProperties;
import com.drarenor.lcdp.modeldriven.event.EaiRegisterEventPublisher;
import com.drarenor.lcdp.modeldriven.event.EaiServiceRegisterEvent;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelOidDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.service.impl.ModelDataEntryService;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;
import com.drarenor.lcdp.modeldriven.utils.DataEntryDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSqlGenerator;
import com.drarenor.utils.DWTenantUtils;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.drop.Drop;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring service behind IEAIModelDrivenCrudService. Its fields hold only injected collaborators
 * and the logger, so no request state is kept between calls. The data and schema handlers read
 * their input from the std_data.parameter map of the message body.
 */
@Service
public class EAIModelDrivenCrudService implements IEAIModelDrivenCrudService {

    /**
     * DAO registered under the dw-dao qualifier. Every select, dataset execute and raw SQL call in
     * this class goes through it or through its QueryRunner.
     */
    @Autowired
    @Qualifier("dw-dao")
    private DWDao dao;

    /**
     * Supplies interface classes grouped by key. refreshEaiService takes the commons group from it
     * to find the CRUD interface, whose annotated methods become per-table service headers.
     */
    @Autowired
    DWServiceCommonsProvider serviceCommonsProvider;

    /**
     * Holds the service headers already registered. refreshEaiService appends its commons headers
     * after the new ones and re-registers the combined list.
     */
    @Autowired
    DWEAIHeaderRepository dwEAIHeaderRepository;

    /**
     * Shared EAI settings, passed into the registration data in autoRegisterEAI for both the
     * asynchronous event and the synchronous request body.
     */
    @Autowired
    DWEAIProperties properties;

    /**
     * Its registerHeader method is reached by reflection in refreshEaiService to install the
     * refreshed header list.
     */
    @Autowired
    DWEAIServiceDefinitionParser dwEaiServiceDefinitionParser;
    //注入实际实现
    @Autowired
    ModelDataEntryService modelDataEntryService;

    /**
     * HTTP client used only for the synchronous registration POST in autoRegisterEAI.
     */
    @Autowired
    private DWHttpClient dwHttpClient;

    /**
     * Optional bean, so it may be null. autoRegisterEAI goes asynchronous only when this and the
     * publisher are present and the async flag here is set.
     */
    @Autowired(required = false)
    @Qualifier("lcdp-eai-reg-event-properties")
    EaiRegisterEventProperties eaiRegisterEventProperties;

    /**
     * Optional publisher, possibly null. When the asynchronous branch is chosen, it receives an
     * EaiServiceRegisterEvent carrying the new headers.
     */
    @Autowired(required = false)
    @Qualifier("lcdp-eai-reg-event-publisher")
    EaiRegisterEventPublisher eaiRegisterEventPublisher;

    private static final Logger log = LoggerFactory.getLogger(EAIModelDrivenCrudService.class);
    /**
     * Reads records of a model table. The table name comes from the service name in the request
     * header, and the published model is found through that name. A query_info map is put into the
     * request parameters, holding the parsed schema, the table name and the caller's conditions
     * for that table. The parameters are then copied and handed to ModelDataEntryService.get,
     * whose return value is passed back unchanged.
     */
    @Override
    public Object get(Map<String, Object> headers, Map<String, Object> messageBody) {
        // The body must hold std_data with a parameter map. A missing std_data throws
        // NullPointerException here, and params must be non-null because query_info is written
        // into it below.
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String name = digiServiceJo.getString("name").replaceAll("\\." ,"_");
        // Dots were turned into underscores, and removing the last segment drops the action part.
        // Example: order.line.get becomes order_line_get, splits to [order, line, get], loses get,
        // and joins back to order_line. Because the parts are rejoined with underscores, table
        // names that contain underscores survive. A name with neither dot nor underscore leaves an
        // empty list and therefore an empty table name.
        LinkedList<String> eaiServiceName = Lists.newLinkedList(Arrays.asList(name.split("_")));
        eaiServiceName.remove(eaiServiceName.size()-1);
        String targetTableName = String.join("_", eaiServiceName);
        Map dataEntryParams = new HashMap();
        Map queryInfoMap = new HashMap();
        // Conditions come from the parameter entry named after the table. With an empty parameter
        // map, neither conditions nor userTableName is set, and query_info carries only the model.
        if (MapUtils.isNotEmpty(params)){
            queryInfoMap.put("conditions", params.get(targetTableName));
            queryInfoMap.put("userTableName", targetTableName);
        }
        // getModel finds the dw_lcdp_model row through a dw_lcdp_model_info row for this table
        // name. The model_schema JSON of that row is then parsed into the schema tree.
        DWDataRow publishedDataRow = getModel(targetTableName);
        ModelSchemaDTO publishedModelSchema = parseModelSchema(publishedDataRow);

        queryInfoMap.put("model", publishedModelSchema);
        // query_info is written into the caller's parameter map itself before the copy, so the
        // request body is modified as a side effect.
        params.put("query_info", queryInfoMap);

        dataEntryParams.putAll(params);

        return modelDataEntryService.get(dataEntryParams);
    }

    /**
     * Lists records of a model table, using the same table-name derivation as get. Unlike get,
     * userTableName, model and search_info are placed at the top level of the parameters rather
     * than inside query_info. The copied map is passed to ModelDataEntryService.getList.
     */
    @Override
    public Object getList(Map<String, Object> headers, Map<String, Object> messageBody) {
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String name = digiServiceJo.getString("name").replaceAll("\\." ,"_");
        LinkedList<String> eaiServiceName = Lists.newLinkedList(Arrays.asList(name.split("_")));
        eaiServiceName.remove(eaiServiceName.size()-1);
        String targetTableName = String.join("_", eaiServiceName);
        Map dataEntryParams = new HashMap();
        // search_info defaults to an empty list when absent and is put back, so the list call
        // always receives a list. MapUtils.getObject tolerates a null params map, but the put on
        // the next line does not.
        List<Map<String, Object>> searchInfoParams = (List<Map<String, Object>>) MapUtils.getObject(params, "search_info", new ArrayList());
        params.put("userTableName", targetTableName);
        DWDataRow publishedDataRow = getModel(targetTableName);
        // 将dw_lcdp_model的schema字段解析为json对象
        ModelSchemaDTO publishedModelSchema = parseModelSchema(publishedDataRow);
        params.put("model", publishedModelSchema);
        params.put("search_info", searchInfoParams);

        dataEntryParams.putAll(params);

        return modelDataEntryService.getList(dataEntryParams);
    }

    /**
     * Creates master rows and their nested child rows, then reads them back. It derives the table
     * name, requires a matching service-mapping row, loads the model, and pulls each child table's
     * arrays out of the master rows. It then inserts the master rows, inserts each child table's
     * merged rows, and commits on a data-source connection. Finally it queries the new master ids
     * and fetches each full record through ModelDataEntryService.get. The whole method runs in a
     * transaction that rolls back on any exception.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object post(Map<String, Object> headers, Map<String, Object> messageBody) {
        Map<String, Object> returnValue = new HashMap<>();

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");

        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String name = digiServiceJo.getString("name").replaceAll("\\." ,"_");
        LinkedList<String> eaiServiceName = Lists.newLinkedList(Arrays.asList(name.split("_")));
        eaiServiceName.remove(eaiServiceName.size()-1);

        // The mapping lookup below needs both this table name and its dotted expose id. For
        // order_line, the id checked is order.line; the replacement string yields a literal dot.
        String targetTableName = String.join("_", eaiServiceName);

        // check whether the table exists or not
        String exposeEaiIdPrefix = targetTableName.replaceAll("_","\\.");

        // Tenant and management-field handling are switched off for the mapping lookup, so the row
        // is found regardless of the current tenant.
        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name" , targetTableName);
        queryInfoServiceMapping.addEqualInfo("expose_eai_id" , exposeEaiIdPrefix);
        DWDataSet queryDataSet = dao.select(queryInfoServiceMapping, serviceMappingOption);
        // With no mapping row, the table is treated as not exposed. The method returns the -1
        // error result with an empty data map and writes nothing.
        if (queryDataSet == null || queryDataSet.getTables().getPrimaryTable().getRows().size() == 0){
            // 映射查询无结果时返回错误结果
            return getDWEAIFalseResult(returnValue);
        }
        DWDataSetOperationOption option = getDataOption(params);

        List<String> subUserTableNames = new ArrayList<>();

        DWDataRow publishedDataRow = getModel(targetTableName);
        log.debug("processs table:{}, model: {}", targetTableName, publishedDataRow.getData());

        // covertToModelDTO maps the row into a ModelDTO and falls back to parsing model_schema
        // when no schema was mapped directly.
        ModelDTO modelDTO = covertToModelDTO(publishedDataRow);
        ModelSchemaDTO publishedModelSchema = modelDTO.getSchema();
        String modelMasterTableName = publishedModelSchema.getName();

        List<ModelSchemaDTO> childrenModelSchema = publishedModelSchema.getChildren();
        // Only the direct children of the master schema are collected. These names decide which
        // keys are split out of each master row below.
        for (ModelSchemaDTO childModelFieldDTO: childrenModelSchema){
            subUserTableNames.add(childModelFieldDTO.getName());
        }
        String category = publishedModelSchema.getCategory();
        // The category, with hyphens turned into underscores, must name a ModelCategoryEnum
        // constant. Otherwise valueOf throws IllegalArgumentException, and the transaction rolls
        // back before any insert.
        ModelCategoryEnum.valueOf(category.replaceAll("-", "_"));
        // 子表数据预处理，合并多个子表数据
        Map<String, Object> subDataMap = new HashMap<>();
        DWSQLExecutionResult daoResult = new DWSQLExecutionResult();
        List<Map<String, Object>> masterTableData = new ArrayList<>();
        // The master entry may be one map or a list of maps. A single map is wrapped in a list so
        // both shapes go through the same loop. A missing entry leaves the list null, and the loop
        // throws NullPointerException.
        if (params.get(modelMasterTableName) instanceof Map){
            masterTableData.add((Map<String, Object>) params.get(modelMasterTableName));
        }
        else {
            masterTableData = (List<Map<String, Object>>) params.get(modelMasterTableName);
        }
        List<Map<String, Object>> masterRowOrgDatas =  new ArrayList<>();
        // For each master row, every child table's array is removed from the row and appended to
        // one list per child table in subDataMap. Example: two master rows, each with two
        // order_line entries, give one order_line list of four rows and two master rows without an
        // order_line key. An empty or missing array is skipped, but the key is still removed.
        for(Map<String, Object> masterTableMap : masterTableData){
            for (String subTableName:subUserTableNames){
                List subTableData = (List) masterTableMap.get(subTableName);
                if (CollectionUtils.isNotEmpty(subTableData)){
                    // The first non-empty array is stored as it is, and later arrays are appended
                    // to it, so that first list object is extended in place.
                    if (subDataMap.containsKey(subTableName)){
                        ((List)subDataMap.get(subTableName)).addAll(subTableData);
                    }else{
                        subDataMap.put(subTableName, subTableData);
                    }
                }
                if (masterTableMap.containsKey(subTableName)){
                    masterTableMap.remove(subTableName);
                }
            }
            masterRowOrgDatas.add(masterTableMap);
        }


            // 1. 新建主表信息
        masterRowOrgDatas = DataEntryDataUtil.convertToJson(masterRowOrgDatas, modelMasterTableName);
        // Rows are converted with convertToJson for the master table first and added with state C,
        // so execute inserts them.
        DWDataSet masterDataSet = new DWDataSetBuilder()
                .addTable(modelMasterTableName)
                .addRowOrgDatas(masterRowOrgDatas, "C")
                .createDataSet();
        // The master table's generated keys and insert count become the id and count entries of
        // masterCreateResult.
        daoResult = dao.execute(masterDataSet, option);
        Map<String, Object> masterCreateResult = new HashMap<>();
        masterCreateResult.put("id", daoResult.getGeneratedKeys(modelMasterTableName));
        masterCreateResult.put("count", daoResult.getCountByTable(modelMasterTableName));
        // 2. 新建子表信息
        for(String subTableName :subDataMap.keySet()){
            // Each child table is inserted in its own execute call with the same option, using the
            // values the caller supplied. Its generated keys and count are nested in
            // masterCreateResult under the child table name.
            List<Map<String, Object>> subList = (List<Map<String, Object>>) subDataMap.get(subTableName);
            subList = DataEntryDataUtil.convertToJson(subList,subTableName);
            DWDataSet subDataSet = new DWDataSetBuilder()
                    .addTable(subTableName)
                    .addRowOrgDatas(subList, "C")
                    .createDataSet();
            DWSQLExecutionResult subDaoResult = dao.execute(subDataSet,option);
            Map<String, Object> subCreateResult = new HashMap<>();
            subCreateResult.put("id", subDaoResult.getGeneratedKeys(subTableName));
            subCreateResult.put("count", subDaoResult.getCountByTable(subTableName));
            masterCreateResult.put(subTableName, subCreateResult);

        }
        // A connection is taken from the DAO's data source and commit is called on it, then
        // try-with-resources closes it. If this throws SQLException, the method returns the -1
        // error result instead of the read-back data.
        try (Connection connection = dao.getQueryRunner().getDataSource().getConnection()) {
            connection.commit();
        } catch (SQLException e) {
            return getDWEAIFalseResult(returnValue);
        }

        // 取出新建后的数据，构建get参数
        boolean single = true;
        // dataEntryParams and queryInfoMap are shared by every read-back call below. They are
        // overwritten for each id rather than rebuilt.
        Map dataEntryParams = new HashMap();
        Map queryInfoMap = new HashMap();
        List<Map<String, Object>> masterTableParamDatas = new ArrayList<>();
        DWQueryInfoBuilder queryInfoBuilder = new DWQueryInfoBuilder();
        // The new master rows are selected by the generated keys, with id as the primary key name,
        // then converted back from JSON. How many records are returned depends on these read-back
        // rows, not on the input.
        DWQueryInfo queryInfo = queryInfoBuilder.setOids(daoResult.getGeneratedKeys(modelMasterTableName))
                .setPrimaryKeyName("id").create();
        queryInfo.setTableName(modelMasterTableName);
        DWDataSet masterSet = dao.select(queryInfo);
        // single follows the input shape, so a list in the request always yields a list in the
        // response, even for one row.
        if (params.get(modelMasterTableName) instanceof List){
            single = false;
        }
        masterTableParamDatas = DataEntryDataUtil.convertFromJson(masterSet.getTable(modelMasterTableName));
        // With a single map, the first read-back row's id becomes the condition. The whole map
        // returned by ModelDataEntryService.get is stored under the master table name. If the
        // read-back found no rows, get(0) throws IndexOutOfBoundsException.
        if(single){
            Map<String, Object> conditions = new HashMap<>();
            Map<String, Object> masterParamData = masterTableParamDatas.get(0);
            conditions.put("id", masterParamData.get("id"));
            queryInfoMap.put("userTableName",modelMasterTableName);
            queryInfoMap.put("conditions",conditions);
            queryInfoMap.put("model", publishedModelSchema);
            params.put("query_info", queryInfoMap);

            dataEntryParams.putAll(params);
            returnValue.put(modelMasterTableName, modelDataEntryService.get(dataEntryParams));
        }else{
            // For a list, one get call is made per read-back row. From each non-empty result, only
            // the entry under the master table name is kept, in read-back order.
            List<Object> results = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(masterTableParamDatas)){
                masterTableParamDatas.forEach(masterParamData -> {
                    Map<String, Object> conditions = new HashMap<>();
                    conditions.put("id", masterParamData.get("id"));
                    queryInfoMap.put("userTableName",modelMasterTableName);
                    queryInfoMap.put("conditions",conditions);
                    queryInfoMap.put("model", publishedModelSchema);
                    params.put("query_info", queryInfoMap);
                    dataEntryParams.putAll(params);
                    Map<String, Object> result = (Map<String, Object>)modelDataEntryService.get(dataEntryParams);
                    if(MapUtils.isNotEmpty(result)){
                        results.add(result.get(modelMasterTableName));
                    }
                });
            }

            returnValue.put(modelMasterTableName, results);
        }


        // Success wraps returnValue with code 0. returnValue maps the master table name to one
        // record or to a list of records.
        DWEAIResult result = getDWEAIResult(returnValue);
        return result;
    }

    /**
     * Updates master rows and replaces their child rows, then reads them back. After the same
     * table-name derivation and service-mapping check as post, rows are split per table and the
     * master rows are updated with state U. Existing child rows of each master are then deleted
     * recursively, and every child row in the request is inserted with state C. Each master row
     * must carry id, because the read-back uses it.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object put(Map<String, Object> headers, Map<String, Object> messageBody) {
        Map<String, Object> returnValue = new HashMap<>();

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");

        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String name = digiServiceJo.getString("name").replaceAll("\\." ,"_");
        LinkedList<String> eaiServiceName = Lists.newLinkedList(Arrays.asList(name.split("_")));
        eaiServiceName.remove(eaiServiceName.size()-1);
        String targetTableName = String.join("_", eaiServiceName);
        // check whether the table exists or not
        String exposeEaiIdPrefix = targetTableName.replaceAll("_","\\.");


        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name" , targetTableName);
        queryInfoServiceMapping.addEqualInfo("expose_eai_id" , exposeEaiIdPrefix);
        DWDataSet queryDataSet = dao.select(queryInfoServiceMapping, serviceMappingOption);
        if (queryDataSet == null || queryDataSet.getTables().getPrimaryTable().getRows().size() == 0){
            // 映射查询无结果时返回错误结果
            return getDWEAIFalseResult(returnValue);
        }

        // 查询publishedDataRow
        DWDataRow publishedDataRow = getModel(targetTableName);
        ModelSchemaDTO masterModelSchema = parseModelSchema(publishedDataRow);
        String masterTableName = masterModelSchema.getName();
        // 主表数据
        boolean single = true;
        List<Map<String, Object>> masterTableParamDatas = new ArrayList<>();
        // The master entry may be a list or a single map. single records the shape so the response
        // mirrors it.
        if (params.get(masterTableName) instanceof List){
            single = false;
            masterTableParamDatas = (List<Map<String, Object>>) params.get(masterTableName);
        }else{
            masterTableParamDatas.add((Map<String, Object>) params.get(masterTableName));
        }
        Map<String, List<Map<String, Object>>> datasetParams = new HashMap<>();
        // departSubTableFields fills datasetParams, which the rest of the method reads as table
        // name to rows. Master rows sit under the master table name and child rows under their own
        // table names.
        DataEntryDataUtil.departSubTableFields(masterModelSchema, masterTableParamDatas, datasetParams);

        // update main table

        DWDataSet dataSet = new DWDataSet();
        DWDataSetOperationOption option = getDataOption(params);
        DWDataTable dataTable = dataSet.newTable(masterTableName);
        // The tenant column, lower-cased, is stripped from each master row before the update, so a
        // tenant value sent by the caller is not written.
        datasetParams.get(masterTableName).forEach(rowdata -> {
            if(rowdata.get(DWTenantUtils.getTenantColumnName().toLowerCase()) != null){
                rowdata.remove(DWTenantUtils.getTenantColumnName().toLowerCase());
            }
            dataTable.newRow(rowdata).setState("U");
        });
        // Master updates run first with the default option. The child deletes and inserts that
        // follow share the same transaction.
        dao.execute(dataSet, option);


        // delete and insert sub table
        datasetParams.get(masterTableName).forEach(masterTableParamData->{
            // For each master row, every direct child table, and recursively its descendants, has
            // its rows deleted. Rows are matched by comparing the child's quote fields with the
            // master row's values.
            masterModelSchema.getChildren().forEach(subTableModel->{
                deleteSubTableData(subTableModel, masterTableParamData, masterTableName);
            });

        });


        DWDataSet subDataSet = new DWDataSet();
        // Every non-master table in datasetParams gets its rows inserted with state C in one
        // dataset. Together with the deletes above, this replaces the child data wholesale rather
        // than merging it.
        datasetParams.forEach((tablename, rowdatas) -> {
            if(!tablename.equals(masterTableName)){
                DWDataTable subDataTable = subDataSet.newTable(tablename);
                rowdatas.forEach(rowdata -> {
                    if(rowdata.get(DWTenantUtils.getTenantColumnName().toLowerCase()) != null){
                        rowdata.remove(DWTenantUtils.getTenantColumnName().toLowerCase());
                    }
                    subDataTable.newRow(rowdata).setState("C");
                });
            }
        });
        dao.execute(subDataSet, option);

        // get data from db, prepare for return after inserting

        Map dataEntryParams = new HashMap();
        Map queryInfoMap = new HashMap();
        // The read-back uses the id from the request rows, not from the database. A single map
        // stores only the master-table entry of a non-empty result, and an empty result leaves
        // returnValue without that key.
        if(single){
            Map<String, Object> conditions = new HashMap<>();
            Map<String, Object> masterParamData = masterTableParamDatas.get(0);
            conditions.put("id", masterParamData.get("id"));
            queryInfoMap.put("userTableName",masterTableName);
            queryInfoMap.put("conditions",conditions);
            queryInfoMap.put("model", masterModelSchema);
            params.put("query_info", queryInfoMap);

            dataEntryParams.putAll(params);
            Map<String, Object> result = (Map<String, Object>)modelDataEntryService.get(dataEntryParams);
            if(MapUtils.isNotEmpty(result)){
                returnValue.put(masterTableName, result.get(masterTableName));
            }
        }else{
            // One get call is made per input row, in input order, reusing the same query_info and
            // parameter maps. Only the master-table entry of each non-empty result is collected.
            List<Object> results = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(masterTableParamDatas)){
                masterTableParamDatas.forEach(masterParamData -> {
                    Map<String, Object> conditions = new HashMap<>();
                    conditions.put("id", masterParamData.get("id"));
                    queryInfoMap.put("userTableName",masterTableName);
                    queryInfoMap.put("conditions",conditions);
                    queryInfoMap.put("model", masterModelSchema);
                    params.put("query_info", queryInfoMap);
                    dataEntryParams.putAll(params);
                    Map<String, Object> result = (Map<String, Object>)modelDataEntryService.get(dataEntryParams);
                    if(MapUtils.isNotEmpty(result)){
                        results.add(result.get(masterTableName));
                    }
                });
            }
            returnValue.put(masterTableName, results);
        }
        DWEAIResult result = getDWEAIResult(returnValue);
        return result;
    }

    /**
     * Recursively replaces one child table's rows under one parent row. Rows whose quote fields
     * equal the parent's values are deleted, then each given row is inserted with state C, and any
     * grandchild arrays in that row are handled the same way. Quote fields are the child's
     * QUOTE-type fields whose associated table is the parent table. A null or empty list does
     * nothing.
     */
    void updateSubTableData(ModelSchemaDTO subTableModel, List<Map<String, Object>> subTableDatas, Map<String, Object> masterTableData, String masterTableName) {
        if (CollectionUtils.isNotEmpty(subTableDatas)){
            //delete
            String subTableName = subTableModel.getName();
            List<ModelFieldDTO> quoteFields = subTableModel.getFields().stream()
                    .filter(field -> ModelFieldRelationTypeEnum.QUOTE.getValue().equals(field.getType()) && field.getAssociatedInfo().getTableName().equals(masterTableName))
                    .collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(quoteFields) && CollectionUtils.isNotEmpty(quoteFields)){
                // The SQL starts with where 1=1 so each quote field can be appended with and.
                // Example: child order_line with quote field order_id gives delete from order_line
                // where 1=1  and order_id = ?, whose single parameter is the parent row's
                // order_id. The value is looked up in the parent row under the child's field id,
                // so both must use the same key.
                StringBuilder deleteSql = new StringBuilder("delete from " + subTableName + " where 1=1 ");
                List<Object> deleteParams = new ArrayList<>();
                quoteFields.forEach(field -> {
                    String quoteField = field.getFieldId();
                    deleteSql.append(" and ").append(quoteField).append(" = ? ");
                    deleteParams.add(masterTableData.get(quoteField));
                });
                // When tenancy is enabled, the tenant tag clause from DWTenantUtils is appended to
                // the delete SQL.
                if(DWTenantUtils.isTenantenabled()){
                    deleteSql.append(DWTenantUtils.getTenantTagByColumnName());
                }
                // Management fields are turned off for the raw delete, while tenant handling is
                // left at the option's default.
                DWDataSetOperationOption option = new DWDataSetOperationOption();
                option.setManagementFieldEnabled(false);
                dao.update(option, deleteSql.toString(),deleteParams.toArray(new Object[deleteParams.size()]));
            }
            subTableDatas = DataEntryDataUtil.convertToJson(subTableDatas, subTableName);
            subTableDatas.forEach(subTableData->{
                // The tenant column is removed from each child row before insert, as in put.
                String tenantsid = DWTenantUtils.getTenantColumnName();
                subTableData.remove(tenantsid.toLowerCase());
                DWDataSet subdataSet = new DWDataSet();
                DWDataTable subdataTable = subdataSet.newTable(subTableName);
                subdataTable.newRow(subTableData).setState("C");
                // Each row is inserted on its own with the DAO's default option, before its
                // grandchildren are handled. A parent row is therefore written before its
                // descendants.
                dao.execute(subdataSet);
                List<ModelSchemaDTO> subsubTableModels = subTableModel.getChildren();

                if(CollectionUtils.isNotEmpty(subsubTableModels)){
                    subsubTableModels.forEach(subsubTableModel->{
                        // Grandchild arrays are read from the converted child row under the
                        // grandchild table name. That child row then acts as the parent whose
                        // values the grandchild's quote fields are matched against.
                        List<Map<String, Object>> subsubTableDatas  = (List<Map<String, Object>>) subTableData.get(subsubTableModel.getName());
                        updateSubTableData(subsubTableModel, subsubTableDatas, subTableData,subTableName);
                    });
                }
            });

        }

    }

    /**
     * Deletes master rows matched by the caller's criteria, then their child rows. After the
     * table-name and mapping checks, each map in the list under the table name becomes one group
     * of equality tests. The groups are OR-ed, matching rows are selected and marked D, and the
     * dataset is executed. The returned count is the DAO's count for the target table.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object delete(Map<String, Object> headers, Map<String, Object> messageBody) {

        Map<String, Object> returnValue = new HashMap<>();

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");

        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String name = digiServiceJo.getString("name").replaceAll("\\." ,"_");
        LinkedList<String> eaiServiceName = Lists.newLinkedList(Arrays.asList(name.split("_")));
        eaiServiceName.remove(eaiServiceName.size()-1);
        String targetTableName = String.join("_", eaiServiceName);
        // check whether the table exists or not
        String exposeEaiIdPrefix = targetTableName.replaceAll("_","\\.");


        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name" , targetTableName);
        queryInfoServiceMapping.addEqualInfo("expose_eai_id" , exposeEaiIdPrefix);
        DWDataSet queryDataSet = dao.select(queryInfoServiceMapping, serviceMappingOption);
        if (queryDataSet == null || queryDataSet.getTables().getPrimaryTable().getRows().size() == 0){
            // 映射查询无结果时返回错误结果
            return getDWEAIFalseResult(returnValue);
        }

        // 查询publishedDataRow
        DWDataRow publishedDataRow = getModel(targetTableName);
        ModelSchemaDTO masterModelSchema = parseModelSchema(publishedDataRow);
        String masterTableName = masterModelSchema.getName();
        // The parameter under the table name must be a list of maps. A single map throws
        // ClassCastException, and a missing entry throws NullPointerException at forEach.
        List<Map<String, Object>> inputData = (List<Map<String, Object>>) params.get(targetTableName);


        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName(masterTableName);
        DWQueryCondition condition = new DWQueryCondition();
        queryInfo.setCondition(condition);
        // toOR makes a row match when any one input map matches it. Example: [{id: 1}, {id: 2,
        // status: x}] selects the row with id 1 and rows with id 2 whose status is x.
        queryInfo.toOR();
        inputData.forEach(param->{
            DWQueryCondition subCondition = new DWQueryCondition();
            param.forEach((key,val)-> subCondition.addEqualInfo(key, val));
            condition.addCondition(subCondition);
        });
        DWDataSet dataSet = dao.select(queryInfo);
        DWDataTable dataTable = dataSet.getTable(masterTableName);
        // Every selected row is marked D, so execute issues deletes for exactly the rows read
        // above.
        if(dataTable.getRows() != null && dataTable.getRows().size() > 0 ){
            dataTable.getRows().forEach(dataRow->{
                dataRow.setState("D");
            });
        }
        DWDataSetOperationOption option = getDataOption(params);
        DWSQLExecutionResult daoResult = dao.execute(dataSet, option);
        // Child deletion works from the rows read before the delete, converted from JSON, so their
        // key values are still available after the master rows are gone.
        List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(dataTable);
        dataList.forEach(masterTableParamData->{
            masterModelSchema.getChildren().forEach(subTableModel->{
                deleteSubTableData(subTableModel, masterTableParamData, masterTableName);
            });

        });
        Map<String, Object> createResult = new HashMap<>();
        // The response holds only a count under return_data, taken from the DAO result for the
        // target table name.
        createResult.put("count", daoResult.getCountByTable(targetTableName));
        returnValue.put("return_data", createResult);
        DWEAIResult result = getDWEAIResult(returnValue);
        return result;
    }

    /**
     * Recursively deletes one child table's rows that belong to a parent row, then those rows'
     * descendants. It first selects the child rows matching the quote fields, deletes them with
     * raw SQL when any exist, then recurses into each grandchild table for every selected row. A
     * null or empty parent map does nothing. A child with no quote field toward the parent is
     * skipped together with its descendants.
     */
    void deleteSubTableData(ModelSchemaDTO subTableModel, Map<String, Object>  masterTableData, String masterTableName) {
        if(MapUtils.isNotEmpty(masterTableData)){
            String subTableName = subTableModel.getName();
            List<ModelFieldDTO> quoteFields = subTableModel.getFields().stream()
                    .filter(field -> ModelFieldRelationTypeEnum.QUOTE.getValue().equals(field.getType()) && field.getAssociatedInfo().getTableName().equals(masterTableName))
                    .collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(quoteFields)){
                DWQueryInfo subTableQueryInfo = new DWQueryInfo();
                subTableQueryInfo.setTableName(subTableName);
                quoteFields.forEach(field->{
                    String quoteField = field.getFieldId();
                    subTableQueryInfo.addEqualInfo(quoteField, masterTableData.get(quoteField));
                });
                // The select comes before the delete because the removed rows are needed
                // afterwards as parents for the grandchild pass.
                DWDataSet subtableDataSet = dao.select(subTableQueryInfo);
                DWDataRowCollection subtableRows = subtableDataSet.getTable(subTableName).getRows();
                if(subtableRows != null && subtableRows.size() > 0){
                    // This builds the same where 1=1 and field = ? statement as
                    // updateSubTableData. There is one parameter per quote field, taken from the
                    // parent row, plus the tenant tag clause when tenancy is enabled.
                    StringBuilder deleteSql = new StringBuilder("delete from " + subTableName + " where 1=1 ");
                    List<Object> deleteParams = new ArrayList<>();
                    quoteFields.forEach(field -> {
                        String quoteField = field.getFieldId();
                        deleteSql.append(" and ").append(quoteField).append(" = ? ");
                        deleteParams.add(masterTableData.get(quoteField));
                    });
                    if(DWTenantUtils.isTenantenabled()){
                        deleteSql.append(DWTenantUtils.getTenantTagByColumnName());
                    }
                    DWDataSetOperationOption option = new DWDataSetOperationOption();
                    option.setManagementFieldEnabled(false);
                    dao.update(option, deleteSql.toString(),deleteParams.toArray(new Object[deleteParams.size()]));
                }
                // Recursion uses the in-memory rows, so deletes go level by level, depth first per
                // row. Each selected row's full data is passed as the parent for its own children.
                subtableRows.forEach(subTableData->{
                    List<ModelSchemaDTO> subsubTableModels = subTableModel.getChildren();

                    if(CollectionUtils.isNotEmpty(subsubTableModels)){
                        subsubTableModels.forEach(subsubTableModel->{
                            deleteSubTableData(subsubTableModel, subTableData.getData(),subTableName);
                        });
                    }
                });
            }

        }

    }


    /**
     * This and the other four callback hooks return null without doing anything.
     */
    @Override
    public Object getCallback(Map<String, Object> headers, Map<String, Object> messageBody) {
        return null;
    }

    @Override
    public Object getListCallback(Map<String, Object> headers, Map<String, Object> messageBody) {
        return null;
    }

    @Override
    public Object postCallback(Map<String, Object> headers, Map<String, Object> messageBody) {
        return null;
    }

    @Override
    public Object putCallback(Map<String, Object> headers, Map<String, Object> messageBody) {
        return null;
    }

    @Override
    public Object deleteCallback(Map<String, Object> headers, Map<String, Object> messageBody) {
        return null;
    }

    /**
     * Returns column metadata read through JDBC for the named tables, or for every table in the
     * connection's current schema when no code list is given. Each table name maps to the
     * ModelFieldDTO list from TableDao.getColumns, and the map is wrapped in a success result. The
     * connection is closed by try-with-resources, and any SQLException propagates to the caller.
     */
    @Override
    public Object getTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws SQLException {
        Map<String, Object> returnValue = new HashMap<>();
        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");
        List<String> codes = (List<String>) MapUtils.getObject(params, "code");
        List<String> targetTableNames = new ArrayList<>();
        //key-tablename value-List<Map<String, Object>> filed
        Map<String, Object> allMetadataData = new HashMap<>();
        QueryRunner queryRunner = dao.getQueryRunner();
        try (Connection connection = queryRunner.getDataSource().getConnection()) {
            String schema = connection.getSchema();
            DatabaseMetaData databaseMetadata = connection.getMetaData();
            // With no code list, getTables runs with the pattern % and a null type filter, which
            // asks the driver for tables of every type in the schema.
            if (CollectionUtils.isEmpty(codes)) {
                //没传表名称去查询所有的表名称
                try (ResultSet rs = databaseMetadata.getTables(null, schema, "%", null)) {
                    while (rs.next()) {
                        targetTableNames.add(rs.getString("TABLE_NAME"));
                    }
                }
            } else {
                //用户直接传表名称
                targetTableNames = codes;
            }
            // Caller-supplied names are used exactly as given, and each is looked up in the same
            // schema and connection as the listed names.
            for (String tableName : targetTableNames) {
                List<ModelFieldDTO> columnMetadatas = TableDao.getColumns(connection, schema, tableName);
                allMetadataData.put(tableName, columnMetadatas);
            }

        } catch (SQLException e) {
            throw e;
        }
        returnValue.put("return_data", allMetadataData);
        DWEAIResult result = getDWEAIResult(returnValue);
        return result;
    }

    /**
     * Creates a model. It checks the app id, requires model_action C, runs the DDL list, inserts
     * the model and model_info rows, and runs the DML list. When entity_table_name is given, it
     * also inserts the service mapping and builds and registers per-table service headers. On any
     * failure it drops the model's tables if the DDL had completed, then throws DWEaiException
     * with the model code. Success returns the two statement counts.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object postTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        final boolean logDebugEnabled = log.isDebugEnabled();
        DWEAIResult result = new DWEAIResult();
        Map<String, Object> returnValue = new HashMap<>();

        String actualAppId = ApTokenUtil.getCurrentAppId();
        // A mismatched app id returns a -1 result naming the actual id instead of throwing, so
        // nothing is executed.
        if (!checkAppId(actualAppId)) {
            result = new DWEAIResult("-1", "-1", String.format("appId not match, actual(%s)", actualAppId), null);
            return result;
        }

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");
        Map<String, Object> modelData = (Map<String, Object>) params.get("model_data");
        String modelAction = (String) modelData.get("model_action"); 
        String masterTableName = (String) modelData.get("entity_table_name");
        // Any action other than C, ignoring case, throws IllegalArgumentException before any SQL
        // runs.
        if (StringUtils.isEmpty(modelAction) || (!"C".equalsIgnoreCase(modelAction))) throw new IllegalArgumentException("action wrong:" + modelAction);
            // Report Current Sql
            String reportCurrentSql = "dummy" ; 
            // The model row is parsed before the try, so its code and schema are available to the
            // rollback path. The value is round-tripped through Gson JSON to turn the generic map
            // into a DWDataSet, and the first dw_lcdp_model row must exist.
            Map<String, Object> modelDraft = (Map<String, Object>) modelData.get("model_design");
            Map<String, Object> precheckModelDraftData = (Map<String, Object>) modelDraft.get("dw_lcdp_model");
            String preCheckdataSetString = DWGsonProvider.getGson().toJson(precheckModelDraftData.get("value"));
            DWDataSet preGetdataSet = DWGsonProvider.getGson().fromJson(preCheckdataSetString, DWDataSet.class);
            // Pre-get Code
            DWDataRow preGetModelDataRow  = preGetdataSet.getTable("dw_lcdp_model").getRow(0);
            String code = (String) preGetModelDataRow.get("code");
            String taretTenantId = (String) preGetModelDataRow.get("target_tenant_id");
            String appId = (String) preGetModelDataRow.get("app_id");
            ModelSchemaDTO modelSchema = parseModelSchema(preGetModelDataRow);
            // Exception Flag
            boolean isTableCreated = false;
            boolean isModelDesignDataInserted = false;
            boolean isModelRdbmsDataInserted = false;
            int tableExecuteCount = 0;
            // reportCurrentSql is set before each statement, so error messages and results can
            // name the last SQL attempted.
            try {
                // 1.Create Table
                if (MapUtils.isNotEmpty(modelDraft)) { 
                    String ddlType = "ddl";
                    // Each DDL entry holds a sqlParamTables list of maps with sql and optional
                    // params, and null params run with an empty array. These statements go
                    // straight to the QueryRunner, bypassing the DAO's dataset options.
                    List<Map<String, Object>> paramDDL = (List<Map<String, Object>>)params.get(ddlType);
                    for(Map<String, Object> sqlMap:paramDDL){
                        List<Map<String, Object>> sqlParamRdbms = (List<Map<String, Object>>) sqlMap.get("sqlParamTables");
                        for (Map sqlParamMap : sqlParamRdbms) {
                            String sql = (String) sqlParamMap.get("sql");
                            reportCurrentSql = sql;
                            List sqlParams = (List) sqlParamMap.get("params");

                            if (logDebugEnabled) {
                                log.debug(String.format("%d type:%s sql:%s",tableExecuteCount, ddlType, sql.toString()));
                                log.debug(String.format("%d type:%s sqlParam:%s",tableExecuteCount, ddlType, Objects.isNull(sqlParams)?"null":sqlParams.toString()));
                            }

                            dao.getQueryRunner().update(sql, Objects.isNull(sqlParams) ? new Object[]{}:sqlParams.toArray());
                            tableExecuteCount++;
                        }
                    }
                    // The catch block drops tables only when this flag is true, which requires the
                    // whole DDL list to have run.
                    isTableCreated = true;
                // 2.Insert Model
                DWDataSetOperationOption option = new DWDataSetOperationOption();
                option.setManagementFieldEnabled(false);
                String currentTableName = "";
                    // Model and model_info rows are inserted with state C and management fields
                    // off. Any failure is rethrown naming the table being written and the last
                    // SQL.
                    try {
                        if(modelDraft.containsKey("dw_lcdp_model")){
                            currentTableName = "dw_lcdp_model"; 
                            Map<String, Object> modelDraftData = (Map<String, Object>) modelDraft.get("dw_lcdp_model");
                                String dataSetString = DWGsonProvider.getGson().toJson(modelDraftData.get("value"));
                                DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                                DWDataTable dataTable = dataSet.getTable("dw_lcdp_model");
                                if (dataTable != null && dataTable.getRows().size() > 0) {
                                    for (DWDataRow dataRow : dataTable.getRows()) {
                                        dataRow.setState("C");
                                    }
                                }
                                dao.execute(dataSet, option);
                        }
                        // dw_lcdp_model_info holds a list of entries, each a serialized dataset
                        // executed in its own call.
                        if (modelDraft.containsKey("dw_lcdp_model_info")) {
                            currentTableName = "dw_lcdp_model_info"; 
                            List<Map<String, Object>> dw_lcdp_model_info = (List<Map<String, Object>>)modelDraft.get("dw_lcdp_model_info");
                            for (Map<String, Object> modelInfoData:dw_lcdp_model_info) {
                                String dataSetModelInfoString = DWGsonProvider.getGson().toJson(modelInfoData.get("value"));
                                DWDataSet dataSetModelInfo = DWGsonProvider.getGson().fromJson(dataSetModelInfoString, DWDataSet.class);
                                DWDataTable dataTableModelInfo = dataSetModelInfo.getTable("dw_lcdp_model_info");
                                if (dataTableModelInfo != null && dataTableModelInfo.getRows().size() > 0) {
                                    for (DWDataRow dataRow : dataTableModelInfo.getRows()) {
                                        dataRow.setState("C");
                                    }
                                }
                                dao.execute(dataSetModelInfo, option);
                            }
                        }

                    } catch (Exception e) {
                        throw new RuntimeException(String.format("寫入 %s 失敗 (%s) when executing sql (%s)",currentTableName, e.getMessage(), reportCurrentSql),e);
                    }
                    isModelDesignDataInserted = true;
                } 

                // 3.Insert RDBMS Table

                DWDataSetOperationOption daoOption = new DWDataSetOperationOption();
                daoOption.setTenantEnabled(false);
                daoOption.setManagementFieldEnabled(false);
                int rdbmsExecuteCount = 0;

                String dmlType = "dml";
                // The DML list must be present here, and every statement needs a params list.
                // Otherwise a NullPointerException sends the method into the rollback path.
                // Statements run through dao.update with tenant and management fields off.
                List<Map<String, Object>> paramDML = (List<Map<String, Object>>)params.get(dmlType);
                for (Map<String, Object> sqlMap : paramDML) {
                    List<Map<String, Object>> sqlParamRdbms = (List<Map<String, Object>>) sqlMap.get("sqlParamRdbms");
                    for (Map sqlParamMap : sqlParamRdbms) {
                        String sql = (String) sqlParamMap.get("sql");
                        reportCurrentSql = sql;
                        List sqlParams = (List) sqlParamMap.get("params");

                        if (log.isDebugEnabled()) {
                            log.debug(String.format("%d type:%s sql:%s",rdbmsExecuteCount, dmlType, sql.toString()));
                            log.debug(String.format("%d type:%s sqlParam:%s",rdbmsExecuteCount, dmlType, Objects.isNull(sqlParams)?"null":sqlParams.toString()));
                        }

                        dao.update(daoOption, sql, sqlParams.toArray());
                        rdbmsExecuteCount++;
                    }
                }

                isModelRdbmsDataInserted = true;

                // The service mapping and header registration happen only when entity_table_name
                // is given; the Assert repeats that check.
                if(StringUtils.isNotEmpty(masterTableName)){
                    // 4.Insert Mapping
                    Assert.hasText(masterTableName, "masterTableName must not be null or empty");
                    DWDataSetOperationOption optionCreate = new DWDataSetOperationOption();
                    optionCreate.setTenantEnabled(false);
                    optionCreate.setManagementFieldEnabled(false);
                    Map eaiServiceMapping = new HashMap();
                    eaiServiceMapping.put("table_name", masterTableName);
                    // The mapping row pairs the table name with its dotted expose id, which is the
                    // same pair that post, put and delete look up.
                    eaiServiceMapping.put("expose_eai_id",masterTableName.replaceAll("_","\\."));
                    DWDataTableBuilder builder = new DWDataTableBuilder().setName("dw_service_mapping").addRowOrgDatas(Arrays.asList(eaiServiceMapping), "C");
                DWDataSet dataSetServiceMapping = builder.create().getDataSet();
                DWSQLExecutionResult createResult = dao.execute(dataSetServiceMapping,optionCreate); 

                if (log.isDebugEnabled()) {
                    log.debug(String.format("log info add service mapping of table %s (%s)",masterTableName,createResult.getInsertCount()));
                }

                // 5.Register EAI
                List<DWEAIHeader> newEAIHeaders = refreshEaiService(masterTableName);
                log.info("starting call register esp service");
                // refreshEaiService has just built the headers for this table and installed them
                // in the running registry. autoRegisterEAI now announces the new service ids,
                // either by event or by HTTP.
                autoRegisterEAI(newEAIHeaders, code);
                log.info("finished call register esp service");
            }

                returnValue.put("rdbmsExecuteCount", rdbmsExecuteCount);
                returnValue.put("tableExecuteCount", tableExecuteCount);
                result = getDWEAIResult(returnValue); 


            } catch(Exception e ) {

                // Rollback flow: revert main table and their sub tables
                log.info("exception 1 code({}) postTableSchema", code);
                // The schema's table names are dropped one by one with DROP TABLE IF EXISTS, built
                // with JSqlParser; for order_line that is DROP TABLE IF EXISTS order_line. Errors
                // while dropping are only logged, so the original failure still surfaces.
                try {
                    // drop table of master table and sub table
                    if (isTableCreated && !Objects.isNull(modelSchema)) {
                        List<String> tableNames = ModelSchemaUtil.getTableNames(modelSchema);
                        for (String tableName : tableNames) {
                            Drop dropScript = new Drop();
                            Table dropTable = new Table(tableName);
                            dropScript.setName(dropTable);
                            dropScript.setType("TABLE");
                            dropScript.setIfExists(true);
                            String sql = dropScript.toString();
                            int count = dao.getQueryRunner().update(sql);
                            log.info("recovery table count({}) , sql:({})", count, sql);
                        }
                    }
                } catch(Exception exp){
                    log.info("revert create table error {}", exp.getMessage());
                }
                String execCode = "-1";
                String message = e.getMessage();
                // A SQLException reports its vendor error code and SQL state. Any other exception
                // gets -1 and the last SQL appended to its message.
                if (e instanceof java.sql.SQLException) {
                    java.sql.SQLException sqle = (java.sql.SQLException) e;
                    execCode = String.valueOf(sqle.getErrorCode());
                    message = message + "(" + sqle.getSQLState() + ")";
                    result = new DWEAIResult(execCode, sqle.getSQLState(), e.getMessage(), null);
                } else {
                    execCode = "-1";
                    message = message + " when executing sql(" + reportCurrentSql + ")";
                    result = new DWEAIResult(execCode, "-1", message, null);
                } 
                log.info("exception 2 code({}) result({})", code, result.toString());
                // The exception, carrying the model code and message, is rethrown so the
                // transactional proxy rolls back the non-DDL writes.
                throw new DWEaiException(code, message);

            }

        log.info("finished code({}) postTableSchema", code);
        return result;
    }

    // NO USE TEMPORARY
    private void recoveryData(String code, String tenantId, String appId) {

        // Delegates to the overload of processDeleteModel that takes code, tenant id and app id.
        this.processDeleteModel(code, tenantId, appId);
    }

    /**
     * Compares the configured app id, fetched lower-cased, with the caller's app id, ignoring
     * case. Only a match returns true.
     */
    public boolean checkAppId(String actualAppId){ 
        String appIdOfApplicationConfig = ApTokenUtil.getAppIdToLowerCaseByApplicationConfig();
        boolean checkResult = false;
        if (appIdOfApplicationConfig.equalsIgnoreCase(actualAppId)) { 
            checkResult = true;
        }
        log.debug("compared result: {}, expected({}), actual({})", checkResult, appIdOfApplicationConfig, actualAppId);
        return checkResult;
    }


    /**
     * Updates a model. After the app-id check and a required U action, it runs the optional DDL
     * list, evicting cached metadata for each altered or dropped table. It then applies the model
     * and model_info changes and runs the optional DML list. Exceptions are rethrown so the
     * transaction rolls back, and success returns the DDL and DML counts.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object putTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws SQLException, JSQLParserException {
        DWEAIResult result = new DWEAIResult();
        Map<String, Object> returnValue = new HashMap<>();

        String actualAppId = ApTokenUtil.getCurrentAppId();
        if (!checkAppId(actualAppId)) {
            result = new DWEAIResult("-1", "-1", String.format("appId not match, actual(%s)", actualAppId), null);
            return result;
        }

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");

        Map<String, Object> modelData = (Map<String, Object>) params.get("model_data");
        String modelAction = (String) modelData.get("model_action");

        
        // Any action other than U, ignoring case, throws IllegalArgumentException before any SQL
        // runs.
        if (StringUtils.isEmpty(modelAction) || (!"U".equalsIgnoreCase(modelAction))) throw new IllegalArgumentException("action wrong:" + modelAction);
            boolean isTableAltered = false;
            boolean isModelDesignDataUpdated = false;
            boolean isModelRdbmsDataUpdated = false;
            // Report Current Sql
            String reportCurrentSql = "dummy" ; 

            Map<String, Object> modelDraft = (Map<String, Object>) modelData.get("model_design");

            // 1.Alter Table
            int tableExecuteCount = 0;
            String ddlType = "ddl";
            // The DDL step runs only when a ddl key is present. Each entry's sqlParamTables list
            // supplies sql and optional params.
            if (params.containsKey(ddlType)) {
                try {
                    List<Map<String, Object>> paramDDL = (List<Map<String, Object>>)params.get(ddlType);
                    for(Map<String, Object> sqlMap:paramDDL){
                        List<Map<String, Object>> sqlParamRdbms = (List<Map<String, Object>>) sqlMap.get("sqlParamTables");
                        for (Map sqlParamMap : sqlParamRdbms) {
                            String sql = (String) sqlParamMap.get("sql");
                            reportCurrentSql = sql;
                            List sqlParams = (List) sqlParamMap.get("params");

                            if (log.isDebugEnabled()) {
                                log.debug(String.format("%d type:%s sql:%s",tableExecuteCount, ddlType, sql.toString()));
                                log.debug(String.format("%d type:%s sqlParam:%s",tableExecuteCount, ddlType, Objects.isNull(sqlParams)?"null":sqlParams.toString()));
                            }
                            // Each statement is parsed with JSqlParser before it runs. A statement
                            // that cannot be parsed throws, and the generic catch reports it with
                            // its SQL.
                            Statement statement = CCJSqlParserUtil.parse(sql);
                            log.debug("current sql:{}", sql);

                            // For ALTER statements, each alter expression is logged at debug with
                            // the table name and operation.
                            if (statement instanceof Alter) {
                                Alter alterScript = (Alter) statement;
                                Table table = alterScript.getTable();
                                List<AlterExpression> alterExpress = alterScript.getAlterExpressions();
                                for (AlterExpression alterExpression : alterExpress) {
                                    log.debug("table:({}) alter operation:({}), expression:({})", table.getName(), alterExpression.getOperation().name(), alterExpression.toString());
                                }
                            }



                            dao.getQueryRunner().update(sql,Objects.isNull(sqlParams) ? new Object[]{}:sqlParams.toArray());
                            // Once the statement succeeds, cached DWMetadata for a dropped or
                            // altered table is removed.
                            this.removeMetadataIfPresentDropTable(sql);
                            tableExecuteCount++;
                        }
                    }
                }
                // catch catchTableException
                catch (java.sql.SQLException sqle) {
                    // A SQLException is rethrown unchanged, which keeps its vendor code for the
                    // caller.
                    result = new DWEAIResult(String.valueOf(sqle.getErrorCode()), sqle.getSQLState(), sqle.getMessage(), null);
                    throw sqle;
                }
                // catch otherException 
                catch (Exception e) {
                    // Any other failure, including a parse error, becomes a RuntimeException that
                    // names the last SQL.
                    result = new DWEAIResult(String.valueOf("-1"), "-1", e.getMessage() + " when executing sql(" + reportCurrentSql + ")", null);
                    throw new RuntimeException(e.getMessage() + " when executing sql(" + reportCurrentSql + ")", e);

                }
                isTableAltered = true;
            } 

            // 2.Updating Model
            if (MapUtils.isNotEmpty(modelDraft)) {  
                String currentTableName = "";
                try{
                    if(modelDraft.containsKey("dw_lcdp_model")){
                        currentTableName = "dw_lcdp_model"; 
                        Map<String, Object> modelDraftData = (Map<String, Object>) modelDraft.get("dw_lcdp_model");
                        String dataSetString = DWGsonProvider.getGson().toJson(modelDraftData.get("value"));
                        DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                        DWDataTable dataTable = dataSet.getTable("dw_lcdp_model");
                        if (dataTable != null && dataTable.getRows().size() > 0) {
                            for (DWDataRow dataRow : dataTable.getRows()) {
                                // Rows that already carry a state keep it; only rows without a
                                // state are treated as updates.
                                if (StringUtils.isEmpty(dataRow.getState())) {
                                    dataRow.setState("U");
                                }
                            }
                        }
                        dao.execute(dataSet);

                    } 
                    if (modelDraft.containsKey("dw_lcdp_model_info")) {
                        currentTableName = "dw_lcdp_model_info"; 
                        List<Map<String, Object>> dw_lcdp_model_info = (List<Map<String, Object>>)modelDraft.get("dw_lcdp_model_info");
                        for (Map<String, Object> modelInfoData:dw_lcdp_model_info) {
                            currentTableName = "dw_lcdp_model_info"; 
                            if(MapUtils.isNotEmpty(modelInfoData)) {
                                // Each model_info entry carries its own model_action. D deletes
                                // the rows matching code, tenant_id and app_id from the entry's
                                // value map. Any other action becomes the state of every row in
                                // that entry's dataset. Every non-empty entry must have a
                                // model_action, or equals throws NullPointerException.
                                if (modelInfoData.get("model_action").equals("D")) {
                                    Map<String, Object> masterModelMap = (Map<String, Object>)modelInfoData.get("value");
                                    String code = (String) masterModelMap.get("code");
                                    String tenantId = (String) masterModelMap.get("tenant_id");
                                    String appId = (String) masterModelMap.get("app_id");
                                    deleteModelInfo(code, tenantId, appId);
                                    continue;
                                }
                                String dataSetString = DWGsonProvider.getGson().toJson(modelInfoData.get("value"));
                                DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                                DWDataTable dataTable = dataSet.getTable("dw_lcdp_model_info");
                                if (dataTable != null && dataTable.getRows().size() > 0) {
                                    for (DWDataRow dataRow : dataTable.getRows()) {
                                        dataRow.setState((String)modelInfoData.get("model_action"));
                                    }
                                    dao.execute(dataSet);
                                }
                            }

                        }

                    } 

                } catch (Exception e) {
                    throw new RuntimeException(String.format("更新 %s 失敗 (%s) when executing sql (%s)",currentTableName, e.getMessage(), reportCurrentSql),e);
                }
                isModelDesignDataUpdated = true;
             }

            String masterTableName = (String) modelData.get("entity_table_name");


            // 3.insert rdbms table

            DWDataSetOperationOption daoOption = new DWDataSetOperationOption();
            daoOption.setTenantEnabled(false);
            daoOption.setManagementFieldEnabled(false);
            int rdbmsExecuteCount = 0;
            try {

                String dmlType = "dml";
                // DML is optional here, unlike in postTableSchema. If a dml list is present, each
                // statement still needs a params list.
                if (params.containsKey(dmlType)) {
                    List<Map<String, Object>> paramDML = (List<Map<String, Object>>)params.get(dmlType);
                    for (Map<String, Object> sqlMap : paramDML) { 
                        List<Map<String, Object>> sqlParamRdbms = (List<Map<String, Object>>) sqlMap.get("sqlParamRdbms");
                        for (Map sqlParamMap : sqlParamRdbms) {
                            String sql = (String) sqlParamMap.get("sql");
                            reportCurrentSql = sql;
                            List sqlParams = (List) sqlParamMap.get("params");

                            if (log.isDebugEnabled()) {
                                log.debug(String.format("%d type:%s sql:%s",rdbmsExecuteCount, dmlType, sql.toString()));
                                log.debug(String.format("%d type:%s sqlParam:%s",rdbmsExecuteCount, dmlType, Objects.isNull(sqlParams)?"null":sqlParams.toString()));
                            }
                            dao.update(daoOption, sql, sqlParams.toArray());
                            rdbmsExecuteCount++;
                        }
                    }  
                } 
                returnValue.put("rdbmsExecuteCount", rdbmsExecuteCount);
                returnValue.put("tableExecuteCount", tableExecuteCount);
                // The success result holds the counts of DML and DDL statements that ran.
                result = getDWEAIResult(returnValue); 
                isModelRdbmsDataUpdated = true;
            } catch (java.lang.Exception e ) { 
                result = new DWEAIResult(String.valueOf("-1"), "-1", e.getMessage() + " when executing sql(" + reportCurrentSql + ")", null);
                throw new RuntimeException(e.getMessage() + " when executing sql(" + reportCurrentSql + ")", e);
            }

        return result;
    }

    /**
     * Deletes a model. It resolves the master table from the model code, deletes the model and
     * model_info rows, runs the optional DML list and deletes the service mapping. It then runs
     * each DDL statement without parameters, logging and skipping failures, and evicts cached
     * metadata for each dropped table. Other exceptions are rethrown after an error result is
     * built.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public Object deleteTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        DWEAIResult result = new DWEAIResult();
        Map<String, Object> returnValue = new HashMap<>();

        String actualAppId = ApTokenUtil.getCurrentAppId();
        if (!checkAppId(actualAppId)) {
            result = new DWEAIResult("-1", "-1", String.format("appId not match, actual(%s)", actualAppId), null);
            return result;
        }

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");

        Map<String, Object> modelData = (Map<String, Object>) params.get("model_data"); 
        String modelCodeName = (String) modelData.get("entity_table_name");
        // entity_table_name is treated as a model code here. getTableNameByCode loads the
        // dw_lcdp_model row with that code and returns its schema's name.
        String masterTableName = getTableNameByCode(modelCodeName);


        DWDataSetOperationOption daoOption = new DWDataSetOperationOption();
        daoOption.setTenantEnabled(false);
        daoOption.setManagementFieldEnabled(false);
        int rdbmsExecuteCount = 0;

        // Report Current Sql
        String reportCurrentSql = "dummy";
        try {
            // The table-name assert runs inside the try, so a blank name goes through the same
            // error handling as other failures.
            Assert.hasText(masterTableName, "masterTableName must not be null or empty");
            String modelAction = (String) modelData.get("model_action");
            if (StringUtils.isEmpty(modelAction) || (!"D".equalsIgnoreCase(modelAction))) throw new IllegalArgumentException("action wrong:" + modelAction);
            Map<String, Object> modelDesign = (Map<String, Object>) modelData.get("model_design");


            // 1. delete model from dw_lcdp_model and dw_lcdp_model_info

            if(MapUtils.isNotEmpty(modelDesign)) {
                String currnetTableName = "";
                // Only these four columns of a removed row become delete conditions and entries in
                // modelParam.
                String[] validField = {"code", "app_id", "target_tenant_id", "tenantsid"};
                try{
                    Map<String, Object> modelParam = new HashMap();
                    //Delete dw_lcdp_model
                    if(modelDesign.containsKey("dw_lcdp_model")){
                        currnetTableName = "dw_lcdp_model";
                        Map<String, Object> modelDraftData = (Map<String, Object>) modelDesign.get("dw_lcdp_model");
                        String dataSetString = DWGsonProvider.getGson().toJson(modelDraftData.get("value"));
                        DWDataSet dataSetDeleteModel = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);

                        DWDataTable dataTable = dataSetDeleteModel.getTable("dw_lcdp_model");
                        DWDataRowCollection dataRowCollection = dataTable.getRows();
                        // Only rows recorded as removed in the incoming dataset are deleted, so
                        // the serialized value must mark the target model rows as removed. Rows in
                        // the normal collection are ignored.
                        Iterator<DWDataRow> deletingRowIt = dataRowCollection.getIteratorOfRemovedRows();
                        DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
                        optionDelete.setTenantEnabled(false);
                        optionDelete.setManagementFieldEnabled(false);
                        optionDelete.getDeleteOption().enableBatchCondition();
                        DWDataSet deleteConditionDataSet = new DWDataSet();
                        deleteConditionDataSet.newTable("dw_lcdp_model");
                        while (deletingRowIt.hasNext()) {
                            DWDataRow deleteRow = deletingRowIt.next();
                            DWBatchCondition condition = new DWBatchCondition();
                            for (Map.Entry<String, Object> entry : deleteRow.getData().entrySet()) {
                                String columnName = entry.getKey();
                                // Keys starting with $ are skipped. modelParam ends up holding the
                                // values of the last removed row processed.
                                if (!columnName.startsWith("$") && ArrayUtils.contains(validField, columnName)) {
                                        condition.addFieldInfo(columnName, DWQueryValueOperator.Equals, new Object[]{entry.getValue()});
                                        modelParam.put(columnName, entry.getValue());
                                }
                            }
                            deleteConditionDataSet.getTable("dw_lcdp_model").delete(condition);
                    }
                    // All removed rows become batch-condition deletes in one execute, with tenant
                    // and management fields off.
                    dao.execute(deleteConditionDataSet, optionDelete);
                }
                //Delete dw_lcdp_model_info
                if(modelDesign.containsKey("dw_lcdp_model_info")){
                    currnetTableName = "dw_lcdp_model_info";
                    // model_info rows are deleted by the model's code, target_tenant_id (used as
                    // tenant_id) and app_id. Without any removed model row, modelParam is empty
                    // and the method throws.
                    if (MapUtils.isNotEmpty(modelParam)){
                            deleteModelInfo(modelParam.get("code"), modelParam.get("target_tenant_id"), modelParam.get("app_id"));
                        } else {
                            throw new RuntimeException("model delete map empty:" + modelParam);
                    }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(String.format("刪除 %s 失敗 ", currnetTableName ), e);
                }
            }

            // 2.delete rdbms table
            String dmlType = "dml";
            List<Map<String, Object>> paramDML = (List<Map<String, Object>>)params.get(dmlType);
            log.debug("deleteTableSchema processing {}...", dmlType);
            // An absent or empty DML list skips this step.
            if (CollectionUtils.isNotEmpty(paramDML)) {

                for (Map<String, Object> sqlMap : paramDML) {
                    List<Map<String, Object>> sqlParamRdbms = (List<Map<String, Object>>) sqlMap.get("sqlParamRdbms");
                    for (Map sqlParamMap : sqlParamRdbms) {
                        String sql = (String) sqlParamMap.get("sql");
                        reportCurrentSql = sql;
                        List sqlParams = (List) sqlParamMap.get("params");

                        if (log.isDebugEnabled()) {
                            log.debug(String.format("%d type:%s sql:%s",rdbmsExecuteCount, dmlType, sql.toString()));
                            log.debug(String.format("%d type:%s sqlParam:%s",rdbmsExecuteCount, dmlType, Objects.isNull(sqlParams)?"null":sqlParams.toString()));
                        }
                        dao.update(daoOption, sql, sqlParams.toArray());
                        rdbmsExecuteCount++;
                    }
                }

            }

            // 3. delete service_mapping
            log.debug("processing delete service mapping ({})...", masterTableName);
            DWDataSetOperationOption optionDeleteServiceMapping = new DWDataSetOperationOption();
            optionDeleteServiceMapping.setTenantEnabled(false);
            optionDeleteServiceMapping.setManagementFieldEnabled(false);
            optionDeleteServiceMapping.getDeleteOption().enableBatchCondition();
            DWBatchCondition batchCondition = new DWBatchCondition();
            // The mapping is deleted by table name alone, with tenant handling off, so every
            // mapping row for that table is removed.
            batchCondition.addFieldInfo("table_name",DWQueryValueOperator.Equals,new Object[]{masterTableName});
            DWDataSet deleteMappingDataSet = new DWDataSet();
            deleteMappingDataSet.newTable("dw_service_mapping").delete(batchCondition);
            DWSQLExecutionResult deleteSQLResult = dao.execute(deleteMappingDataSet, optionDeleteServiceMapping); 
            if (log.isDebugEnabled()) {
                log.debug(String.format("log info delete service mapping of table %s (%s)",masterTableName,deleteSQLResult.getDeleteCount()));
            }

            // 4.Drop Table
            log.debug("processing delete tables...");
            int tableExecuteCount = 0;
            String ddlType = "ddl";
            // The DDL list must be present. Each statement runs without its params, and a failure
            // is logged at debug and skipped, so the remaining tables are still dropped and the
            // counter still increases.
            List<Map<String, Object>> paramDDL = (List<Map<String, Object>>)params.get(ddlType);
            for (Map<String, Object> sqlMap : paramDDL) {
                List<Map<String, Object>> sqlParamRdbms = (List<Map<String, Object>>) sqlMap.get("sqlParamTables");
                for (Map sqlParamMap : sqlParamRdbms) {
                    String sql = (String) sqlParamMap.get("sql");
                    reportCurrentSql = sql;
                    List sqlParams = (List) sqlParamMap.get("params");

                    if (log.isDebugEnabled()) {
                        log.debug(String.format("%d type:%s sql:%s",rdbmsExecuteCount, ddlType, sql.toString()));
                        log.debug(String.format("%d type:%s sqlParam:%s",rdbmsExecuteCount, ddlType, Objects.isNull(sqlParams)?"null":sqlParams));
                    }

                    try {
                        // A cache eviction for the table follows each DROP or ALTER that succeeds;
                        // a failed statement skips it.
                        dao.getQueryRunner().update(sql);
                        this.removeMetadataIfPresentDropTable(sql);
                    } catch (Exception e) {
                        log.debug("drop model code {} with something message({})", modelCodeName, e.getMessage());
                    } finally {
                        log.debug("drop model code {} finished", modelCodeName );
                    }
                    tableExecuteCount++;
                }
            }

            returnValue.put("rdbmsExecuteCount", rdbmsExecuteCount);
            returnValue.put("tableExecuteCount", tableExecuteCount);
            result = getDWEAIResult(returnValue);

        } catch (java.lang.Exception e) {
            // catch catchTableException
            if (e instanceof java.sql.SQLException) {
                java.sql.SQLException sqle = (java.sql.SQLException) e;
                result = new DWEAIResult(String.valueOf(sqle.getErrorCode()), sqle.getSQLState(), e.getMessage(), null);
            } else {
                result = new DWEAIResult(String.valueOf("-1"), "-1", e.getMessage() + " when executing sql(" + reportCurrentSql + ")", null);
            }
            throw e;
        }
        return result;
    }

    /**
     * Returns stored column metadata from dw_rdbms_fields, keyed by table name, with columns
     * renamed to camel-case aliases. With a data list, each named table is queried separately.
     * Otherwise all fields of tables listed in dw_rdbms_tables are read in one query and grouped
     * by tableName. Tables without rows are left out, and tenant and management fields are off.
     */
    @Override
    public DWEAIResult getMetadata(Map<String, Object> headers, Map<String, Object> messageBody) {

        Map<String, Object> params = (Map<String, Object>) (Map) ((Map) messageBody.get("std_data")).get("parameter");
        List<String> datas = (List<String>) params.get("data");

        Map<String, Object> allMetadataData = new HashMap<>();

        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);

        // Table
        if ( CollectionUtils.isNotEmpty(datas) ){
            for (String tableName : datas) {
                // fieldName and fieldId both come from field_name, and is_key is returned as pk.
                List<Map<String, Object>> result = dao.select(option, "select table_name as tableName, field_name as fieldName,size as size,nullable as nullable, default_value as defaultValue,is_auto_increment as autoIncrement ,scale as scale,is_key as pk,field_type as fieldType,field_name as fieldId  from dw_rdbms_fields where table_name = ?", tableName);
                if ( CollectionUtils.isNotEmpty(result) ) {
                    allMetadataData.put(tableName, result);
                }
            }
        } else {
            List<Map<String, Object>> result = dao.select(option, "select table_name as tableName,field_name as fieldName,size as size,nullable as nullable, default_value as defaultValue,is_auto_increment as autoIncrement ,scale as scale,is_key as pk,field_type as fieldType,field_name as fieldId  from dw_rdbms_fields where table_name in (select table_name from dw_rdbms_tables)");
            if ( CollectionUtils.isNotEmpty(result) ) {
                // Rows are grouped by the tableName alias, keeping one list of field rows per
                // table.
                Map<String, List<Map<String, Object>>> tmp = result.stream().collect(Collectors.groupingBy(item -> item.get("tableName").toString()));
                tmp.forEach((key, val) -> allMetadataData.put(key, val));
            }
        }


        DWEAIResult result = getDWEAIResult(allMetadataData);
        return result;
    }

    /**
     * params is not read. Each call returns a fresh option with default settings, so the data
     * handlers keep the DAO's default tenant and management-field behaviour.
     */
    public DWDataSetOperationOption getDataOption(Map<String, Object> params){
        DWDataSetOperationOption option = new DWDataSetOperationOption();            
        return option;
    }

    /**
     * Success envelope with code 0, sql code 0 and description ok, holding the given map as its
     * data.
     */
    public DWEAIResult getDWEAIResult(Map<String, Object> returnData){
        String code = "0";
        String sql_code = "0";
        String description = "ok";
        DWEAIResult result = new DWEAIResult(code, sql_code, description, returnData);
        return result;
    }

    /**
     * Error envelope with code -1, sql code 0 and description error. The callers in this class
     * pass an empty map.
     */
    public DWEAIResult getDWEAIFalseResult(Map<String, Object> returnData){
        String code = "-1";
        String sql_code = "0";
        String description = "error";
        DWEAIResult result = new DWEAIResult(code, sql_code, description, returnData);
        return result;
    }

    /**
     * Builds service headers for one table and installs them. Each annotated method of the CRUD
     * interface whose id ends with a standard postfix yields a header under the commons key,
     * mapped to that method. The new headers, followed by the repository's existing commons
     * headers, are re-registered through the definition parser. Only the new headers are returned.
     */
    private List<DWEAIHeader> refreshEaiService(String tableName) {

        DWDataSetOperationOption options = new DWDataSetOperationOption();
        options.setTenantEnabled(false);
        options.setManagementFieldEnabled(false);

        DWQueryInfo   queryInfo  = new DWQueryInfo();
        // 更新所有服务表
        String userExposePrefixEaiId = tableName.replaceAll("_","\\.");

        Map<String, List<Class<?>>> commonsInterfaces = serviceCommonsProvider.getInterfaceServices();
        List<Class<?>> interfList = commonsInterfaces.get("commons");
        // The CRUD interface is found by its fully qualified name in the commons group. If it is
        // absent, get on the Optional throws NoSuchElementException.
        Optional<Class<?>> eaiClazz = interfList.stream().filter(p -> p.getTypeName().equals("com.drarenor.lcdp.modeldriven.service.IEAIModelDrivenCrudService")).findFirst();
        // 先设置新的headers
        List<DWEAIHeader> newHeaders = new ArrayList<>();
                    // The postfix list decides which annotated methods are exposed per table.
                    List<String> dapStandardEaiPostFixNames = ModelDrivenConstants.EAI_POSTFIX_NAMES;
                    for (Method method : eaiClazz.get().getMethods()) {
                        if(method.isAnnotationPresent(EAIService.class)){
                            EAIService realEaiService = method.getAnnotation(EAIService.class);
                            String realEAIServiceId = realEaiService.id();
                            for(String postFix: dapStandardEaiPostFixNames) {
                                // The header id is the dotted table prefix plus the third
                                // dot-separated part of the postfix, so every postfix needs at
                                // least three parts. Example: for a postfix shaped a.b.get and
                                // table order_line, the id is order.line.get.
                                if(realEAIServiceId.endsWith(postFix)){
                                    String[] postFixToken = postFix.split("\\."); 
                                    DWEAIHeader headerV = new DWEAIHeader("commons",String.join("." ,userExposePrefixEaiId, postFixToken[2]), eaiClazz.get());
                                    try {

                                        // setMappingMethod is invoked reflectively to bind the
                                        // header to the interface method, with false as the flag.
                                        // If the method does not exist, the header is still added
                                        // without a mapping.
                                        Method setMappingMethod =  headerV.getClass().getDeclaredMethod("setMappingMethod",new Class[]{Method.class,Boolean.class});
                                        setMappingMethod.invoke(headerV,new Object[]{method,false});

                                    } catch (NoSuchMethodException e) {
                                    }  catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                    newHeaders.add(headerV);
                                    log.debug("serviceMapping: add headerV expose_eai_id:" + headerV.getEAIServiceId());

                                } 

                            }
                        }
                    }

        List<DWEAIHeader> refreshedHeaders = new ArrayList<>();
        refreshedHeaders.addAll(newHeaders);

        // 再刷新出原始的headers
        List<DWHeader> oldDWEAIHeaders = dwEAIHeaderRepository.getHeaders("commons");
        // Only DWEAIHeader instances among the existing commons headers are kept, and they follow
        // the new headers in the registered list.
        for(DWHeader tempHeader:oldDWEAIHeaders ){
            if (tempHeader instanceof DWEAIHeader) {
                refreshedHeaders.add((DWEAIHeader)tempHeader);
            }
        }

        try {

            // registerHeader is reached by reflection with the combined list. Reflection errors
            // are printed rather than thrown, so a failed refresh still returns the new headers.
            Method registerHeaderMethod =  dwEaiServiceDefinitionParser.getClass().getDeclaredMethod("registerHeader", new Class[]{List.class});
            registerHeaderMethod.invoke(dwEaiServiceDefinitionParser, new Object[]{refreshedHeaders});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }   

        return newHeaders;
    }

    /**
     * Loads the dw_lcdp_model row for a model code by a primary-key lookup and returns its first
     * row, or null when none is found. The request URI is passed as appId, but the key built by
     * getDataEntryPkList holds only code.
     */
    public DWDataRow  getPublished( ModelOidDTO modelOid){
        String appId = DWServiceContext.getContext().getRequestURI();
        List<Object> pkList = getDataEntryPkList(appId, modelOid);

        DWQueryInfo queryInfo = new DWQueryInfoBuilder().setOids(pkList).create();
        queryInfo.setTableName("dw_lcdp_model");
        DWDataSet dataSet = dao.select(queryInfo);
        if (dataSet != null && dataSet.getTable("dw_lcdp_model").getRows().size() > 0) {
            DWDataRow dataRow = dataSet.getTable("dw_lcdp_model").getRow(0);
            return dataRow;
        }
        return null;

    }

    /**
     * Finds the model that owns a table. dw_lcdp_model_info is joined to dw_lcdp_model on code and
     * filtered by table_name, and only dw_lcdp_model columns are selected. Tenant and management
     * fields are off, so the lookup is not limited to the current tenant.
     */
    public DWDataRow getModel(String tableName) {
        log.debug("starting get model from tableName {}", tableName);
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model_info");
        // The join is on code equality between model_info and the model table. A table name
        // recorded in several model_info rows relies on selectOne to choose one row.
        queryInfo.setJoinOnColumn(DWQueryJoinRelation.Join,"dw_lcdp_model", new DWOnColumn[]{new DWOnColumn("code", DWQueryValueOperator.Equals, "code")});
        queryInfo.addEqualInfo("table_name", tableName);
        queryInfo.addSelectField(new String[]{"dw_lcdp_model.*"});

        DWDataRow dataRow = dao.selectOne(queryInfo, option);
        return dataRow;
    }

    /**
     * Builds a one-element key list holding a single map with code only; appId does not enter the
     * key.
     */
    private List<Object> getDataEntryPkList(String appId, ModelOidDTO modelOid) {

        Map<String, Object> pkMap = new HashMap<>();
        pkMap.put("code", modelOid.getCode());

        return Collections.singletonList(pkMap);
    }

    /**
     * Parses the model_schema column of a model row into a ModelSchemaDTO with the shared Gson. A
     * null or empty schema string throws IllegalArgumentException naming the model code.
     */
    private ModelSchemaDTO parseModelSchema(DWDataRow dataRow) {
        String code = (String) dataRow.get("code");
        String modelSchemaJsonStr = (String) dataRow.get("model_schema");
        if (StringUtils.isEmpty(modelSchemaJsonStr)){
            throw new IllegalArgumentException(String.format("模型 %s 紀錄的結構為空", code));
        }

        Gson gson = DWGsonProvider.getGson();

        ModelSchemaDTO modelSchema =  gson.fromJson(modelSchemaJsonStr, ModelSchemaDTO.class);
        return modelSchema;
    }

    /**
     * Returns true only for strings that BooleanUtils reads as true, such as true, on or yes in
     * any case. null and every other value give false.
     */
    boolean getBoolean(String bool){
        boolean result = false;
        if(BooleanUtils.toBoolean(bool)){
            result = BooleanUtils.toBooleanObject(bool);
        }
        return result;
    }

    /**
     * Maps the whole row into a ModelDTO through a Gson round trip. If that leaves the schema
     * null, model_schema is parsed and set explicitly.
     */
    public ModelDTO covertToModelDTO(DWDataRow publishedDataRow) {

        Gson gson = DWGsonProvider.getGson();
        String modelSchemaJsonStr = gson.toJson(publishedDataRow.getData());
        ModelDTO modelDTO =  gson.fromJson(modelSchemaJsonStr, ModelDTO.class);
        if(Objects.isNull(modelDTO.getSchema())) {
            // 将dw_lcdp_model的schema字段解析为json对象
            ModelSchemaDTO publishedModelSchema = parseModelSchema(publishedDataRow);
            modelDTO.setSchema(publishedModelSchema);
        }
        return modelDTO;
    }

    /**
     * Inserts the model and model_info rows from a model draft, forcing state C on every row, with
     * management fields off. It performs the same steps as the model-insert part of
     * postTableSchema. An empty draft does nothing, and failures are rethrown naming the table
     * being written.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void processInsertModel(Map<String, Object> modelDraft){

        if(MapUtils.isNotEmpty(modelDraft)){
            DWDataSetOperationOption option = new DWDataSetOperationOption();
            option.setManagementFieldEnabled(false);
            String currentTableName = "";
            try{
                if(modelDraft.containsKey("dw_lcdp_model")){
                    currentTableName = "dw_lcdp_model"; 
                    Map<String, Object> modelDraftData = (Map<String, Object>) modelDraft.get("dw_lcdp_model");
                    String dataSetString = DWGsonProvider.getGson().toJson(modelDraftData.get("value"));
                    DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                    DWDataTable dataTable = dataSet.getTable("dw_lcdp_model");
                    if (dataTable != null && dataTable.getRows().size() > 0) {
                        for (DWDataRow dataRow : dataTable.getRows()) {
                            dataRow.setState("C");
                        }
                    }
                    dao.execute(dataSet, option);

                } 
                if (modelDraft.containsKey("dw_lcdp_model_info")) {
                    currentTableName = "dw_lcdp_model_info"; 
                    List<Map<String, Object>> dw_lcdp_model_info = (List<Map<String, Object>>)modelDraft.get("dw_lcdp_model_info");
                    for (Map<String, Object> modelInfoData:dw_lcdp_model_info) {
                        String dataSetString = DWGsonProvider.getGson().toJson(modelInfoData.get("value"));
                        DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                        DWDataTable dataTable = dataSet.getTable("dw_lcdp_model_info");
                        if (dataTable != null && dataTable.getRows().size() > 0) {
                            for (DWDataRow dataRow : dataTable.getRows()) {
                                dataRow.setState("C");
                            }
                        }
                        dao.execute(dataSet, option);
                    }

                } 

            } catch (Exception e) {
                throw new RuntimeException(String.format("寫入 %s 失敗 (%s)",currentTableName, e.getMessage()),e);
            }
        }
    }

    /**
     * Applies model changes from a draft, with the same rules as the model step of putTableSchema.
     * dw_lcdp_model rows without a state become updates. Each model_info entry either deletes by
     * code, tenant_id and app_id when its action is D, or applies its action as the state of its
     * rows. All executes use the DAO's default option.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void processUpdateModel(Map<String, Object> modelDraft){
        if(MapUtils.isNotEmpty(modelDraft)){
            String currnetTableName = "";
            try{
                if(modelDraft.containsKey("dw_lcdp_model")){
                    currnetTableName = "dw_lcdp_model"; 
                    Map<String, Object> modelDraftData = (Map<String, Object>) modelDraft.get("dw_lcdp_model");
                    String dataSetString = DWGsonProvider.getGson().toJson(modelDraftData.get("value"));
                    DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                    DWDataTable dataTable = dataSet.getTable("dw_lcdp_model");
                    if (dataTable != null && dataTable.getRows().size() > 0) {
                        for (DWDataRow dataRow : dataTable.getRows()) {
                            if(StringUtils.isEmpty(dataRow.getState())){
                                dataRow.setState("U");
                            }
                        }
                    }
                    dao.execute(dataSet);

                } 
                if (modelDraft.containsKey("dw_lcdp_model_info")) {
                    currnetTableName = "dw_lcdp_model_info"; 
                    List<Map<String, Object>> dw_lcdp_model_info = (List<Map<String, Object>>)modelDraft.get("dw_lcdp_model_info");
                    for (Map<String, Object> modelInfoData:dw_lcdp_model_info) {
                        currnetTableName = "dw_lcdp_model_info"; 
                        if(MapUtils.isNotEmpty(modelInfoData)) {
                            if (modelInfoData.get("model_action").equals("D")) {
                                Map<String, Object> masterModelMap = (Map<String, Object>)modelInfoData.get("value");
                                String code = (String) masterModelMap.get("code");
                                String tenantId = (String) masterModelMap.get("tenant_id");
                                String appId = (String) masterModelMap.get("app_id");
                                deleteModelInfo(code, tenantId, appId);
                                continue;
                            }
                            String dataSetString = DWGsonProvider.getGson().toJson(modelInfoData.get("value"));
                            DWDataSet dataSet = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);
                            DWDataTable dataTable = dataSet.getTable("dw_lcdp_model_info");
                            if (dataTable != null && dataTable.getRows().size() > 0) {
                                for (DWDataRow dataRow : dataTable.getRows()) {
                                    dataRow.setState((String)modelInfoData.get("model_action"));
                                }
                                dao.execute(dataSet);
                            }
                        }

                    }

                } 

            } catch (Exception e) {
                throw new RuntimeException(String.format("更新 %s 失敗 ",currnetTableName), e);
            }
        }
    }

    /**
     * Deletes model rows from a draft, with the same rules as step one of deleteTableSchema.
     * Removed dw_lcdp_model rows become batch deletes on code, app_id, target_tenant_id and
     * tenantsid. The last row's values then drive the model_info delete, and the method throws if
     * no removed row supplied them.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void processDeleteModel(Map<String, Object> modelDesign){
        if(MapUtils.isNotEmpty(modelDesign)) {
            String currnetTableName = "";
            String[] validField = {"code", "app_id","target_tenant_id", "tenantsid"};
            try{
                Map<String, Object> modelParam = new HashMap();
                //Delete dw_lcdp_model
                if(modelDesign.containsKey("dw_lcdp_model")){
                    currnetTableName = "dw_lcdp_model";
                    Map<String, Object> modelDraftData = (Map<String, Object>) modelDesign.get("dw_lcdp_model");
                    String dataSetString = DWGsonProvider.getGson().toJson(modelDraftData.get("value"));
                    DWDataSet dataSetDeleteModel = DWGsonProvider.getGson().fromJson(dataSetString, DWDataSet.class);

                    DWDataTable dataTable = dataSetDeleteModel.getTable("dw_lcdp_model");
                    DWDataRowCollection dataRowCollection = dataTable.getRows();
                    Iterator<DWDataRow> deletingRowIt = dataRowCollection.getIteratorOfRemovedRows();
                    DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
                    optionDelete.setTenantEnabled(false);
                    optionDelete.setManagementFieldEnabled(false);
                    optionDelete.getDeleteOption().enableBatchCondition();
                    DWDataSet deleteConditionDataSet = new DWDataSet();
                    deleteConditionDataSet.newTable("dw_lcdp_model");
                    while (deletingRowIt.hasNext()) {
                        DWDataRow deleteRow = deletingRowIt.next();
                        DWBatchCondition condition = new DWBatchCondition();
                        for (Map.Entry<String, Object> entry : deleteRow.getData().entrySet()) {
                            String columnName = entry.getKey();
                            if (!columnName.startsWith("$") && ArrayUtils.contains(validField, columnName)) {
                                    condition.addFieldInfo(columnName, DWQueryValueOperator.Equals, new Object[]{entry.getValue()});
                                    modelParam.put(columnName, entry.getValue());
                            }
                        }
                        deleteConditionDataSet.getTable("dw_lcdp_model").delete(condition);
                    }
                    dao.execute(deleteConditionDataSet, optionDelete);
                }
                //Delete dw_lcdp_model_info
                if(modelDesign.containsKey("dw_lcdp_model_info")){
                    currnetTableName = "dw_lcdp_model_info";
                    if (MapUtils.isNotEmpty(modelParam)){
                        deleteModelInfo(modelParam.get("code"), modelParam.get("target_tenant_id"), modelParam.get("app_id"));
                    } else {
                        throw new RuntimeException("model delete map empty:" + modelParam);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(String.format("刪除 %s 失敗 ",currnetTableName), e);
            }
        }
    }


    /**
     * Deletes dw_lcdp_model_info rows matching code, tenant_id and app_id as one batch condition.
     * A null argument makes Assert throw IllegalArgumentException. Tenant handling is left at the
     * option's default, unlike deleteModelInfoForUpdateModel.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private DWSQLExecutionResult deleteModelInfo(Object code, Object tenantId, Object appId){
        Assert.notNull(code, "model code must not be null or empty");
        Assert.notNull(tenantId, "tenantId code must not be null or empty");
        Assert.notNull(appId, "appId code must not be null or empty");
        DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
        optionDelete.setManagementFieldEnabled(false);
        optionDelete.getDeleteOption().enableBatchCondition();
        DWBatchCondition batchCondition = new DWBatchCondition();

        batchCondition.addFieldInfo("code",DWQueryValueOperator.Equals,new Object[]{code});
        batchCondition.addFieldInfo("tenant_id",DWQueryValueOperator.Equals,new Object[]{tenantId});
        batchCondition.addFieldInfo("app_id",DWQueryValueOperator.Equals,new Object[]{appId});

        DWDataSet deleteDataSetModelInfo = new DWDataSet();
        deleteDataSetModelInfo.newTable("dw_lcdp_model_info").delete(batchCondition); 

        DWSQLExecutionResult result = dao.execute(deleteDataSetModelInfo, optionDelete);
        return result;
    }

    /**
     * Reads rows straight from the table named by the service name, without model lookup or
     * mapping check. With use_has_next it pages and reports total_results and has_next; otherwise
     * every row is selected. Row data goes under return_data, which is empty when no rows are
     * found.
     */
    public Object getListV1(Map<String, Object> headers, Map<String, Object> messageBody){
        Map<String, Object> returnValue = new HashMap<>();
        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");
        String digiService = (String) headers.get("digi-service");
        JSONObject digiServiceJo = new JSONObject(digiService);
        String name = digiServiceJo.getString("name").replaceAll("\\." ,"_");
        LinkedList<String> eaiServiceName = Lists.newLinkedList(Arrays.asList(name.split("_")));
        eaiServiceName.remove(eaiServiceName.size()-1);
        String targetTableName = String.join("_", eaiServiceName);
        boolean useHasNext = MapUtils.getBooleanValue(params, "use_has_next", false);
        DWDataSet queryDataSet;
        if (useHasNext){
            // page_size defaults to 10 and page_no to 1 when absent or not numeric.
            int pageSize = MapUtils.getIntValue(params, "page_size", 10);
            int pageNumber = MapUtils.getIntValue(params, "page_no", 1);
            DWPagableQueryInfo queryInfo = new DWPagableQueryInfo();
            queryInfo.setPageNumber(pageNumber);
            queryInfo.setPageSize(pageSize);
            queryInfo.setTableName(targetTableName);
            DWPaginationQueryResult queryResult = dao.selectWithPage(queryInfo);
            long totalRowCount = queryResult.getRowCount();
            long totalPageCount = queryResult.getPageCount();
            returnValue.put("total_results", totalRowCount);
            // has_next compares the requested page with the DAO's page count. Example: if the DAO
            // reports 3 pages, page 2 gives true and page 3 gives false.
            returnValue.put("has_next", pageNumber < totalPageCount);
            queryDataSet = queryResult.getDataSet();
        } else{
            DWQueryInfo queryInfo = new DWQueryInfo();
            queryInfo.setTableName(targetTableName);
            queryDataSet = dao.select(queryInfo);
        }
        List<Map<String,Object>> resultData = new ArrayList();
        if(queryDataSet != null){
            DWDataTable dataTable = queryDataSet.getTable(targetTableName);
            if(dataTable != null && dataTable.getRows().size() > 0){
                dataTable.getRows().stream().forEach(row -> resultData.add(row.getData()));
            }
        }
        returnValue.put("return_data", resultData);
        DWServiceContext context = DWServiceContext.getContext();
        // Standard result wrapping is switched off in the service context for this call before the
        // envelope is built.
        context.setStandardResult(false);
        DWEAIResult result = getDWEAIResult(returnValue);
        return result;
    }


    /**
     * Parses one SQL statement and, when it is a DROP or an ALTER, removes that table's entry from
     * DWMetadataContainer. The name has backticks stripped first, so ALTER TABLE `order_line`
     * evicts order_line. It returns 1 when an entry was removed and 0 for any other statement. A
     * statement JSqlParser cannot parse throws JSQLParserException.
     */
    public int removeMetadataIfPresentDropTable(String sql) throws JSQLParserException {

        int tableExecuteCount = 0;
        Statement statement = CCJSqlParserUtil.parse(sql);
        if (statement instanceof Drop) {
            Drop dropScript = (Drop) statement;
            Table table = dropScript.getName(); 
            String sqlTableName = table.getName();
            String realTableName = getRealTableName(sqlTableName);
            DWMetadataContainer.remove(realTableName);
            tableExecuteCount++;
            log.debug("DWMetadata removed table:{} ({})", realTableName, sql);
        } else if (statement instanceof Alter) {
            Alter alterScript = (Alter) statement; 
            Table table = alterScript.getTable(); 
            String sqlTableName = table.getName();
            String realTableName = getRealTableName(sqlTableName);
            DWMetadataContainer.remove(realTableName);
            tableExecuteCount++;
            log.debug("DWMetadata removed table:{} ({})", realTableName, sql);
        } else {

            log.debug("DWMetadata didn't remove table by sql({})", sql);
        }

        return tableExecuteCount;


    }

    /**
     * Announces new service ids. When the publisher and properties beans exist and async is set,
     * an EaiServiceRegisterEvent with the headers, model code and properties is published, and an
     * empty map is returned. Otherwise the registration info is built and posted synchronously,
     * and the HTTP response is returned.
     */
    public Object autoRegisterEAI(List<DWEAIHeader> newEaiHeaders, String code) throws Exception {
        Map<String, Object> resultValue = new HashMap<>();
        // check if asynchronously
        if (eaiRegisterEventPublisher != null && eaiRegisterEventProperties != null && eaiRegisterEventProperties.isAsync()){
            log.debug("[autoRegisterEAI] using ASync... code({}) eaiRegisterEventPublisher ({}), eaiRegisterEventProperties({})", code, eaiRegisterEventPublisher, eaiRegisterEventProperties);

            // Create Event Data
            EaiRegDataInfo eaiRegDataInfo = new EaiRegDataInfo();
            eaiRegDataInfo.setEaiHeaders(newEaiHeaders);
            eaiRegDataInfo.setModelCodeName(code);
            eaiRegDataInfo.setEaiProperties(properties); 
            EaiServiceRegisterEvent dataEvent = new EaiServiceRegisterEvent(eaiRegDataInfo);
            // Publish Event
            log.debug("[autoRegisterEAI] starting call eaiRegisterEventPublisher in code({})", code);
            eaiRegisterEventPublisher.publishDataChangeEvent(dataEvent);
            log.debug("[autoRegisterEAI] finished call eaiRegisterEventPublisher in code({})", code);
        } else {
            // auto register eai service
            log.debug("using Sync... code({}) eaiRegisterEventPublisher({}), eaiRegisterEventProperties({})", code, eaiRegisterEventPublisher, eaiRegisterEventProperties);
            // The ids sent for registration are the service ids of the headers refreshEaiService
            // just created.
            List<String> newEaiServiceIds = newEaiHeaders.stream().map(DWEAIHeader::getEAIServiceId).collect(Collectors.toList());
            log.info("EAI Services start auto-registering code({}), newEaiServiceIds({})...", code, newEaiServiceIds);

            // getSrvRegInfo builds the body from the new ids and the shared properties. It is
            // posted as JSON to the registration URL with an action header of reg.
            resultValue = EaiInfoUtils.getSrvRegInfo(() -> newEaiServiceIds , properties);

            HttpPost post = new HttpPost(EaiInfoUtils.getEAIRegSrvURL());

            post.setEntity(new DWJsonEntity(resultValue));
            EntityUtils.toString(post.getEntity(), StandardCharsets.UTF_8);
            post.addHeader("digi-action", "reg");

            HttpResponse response = null;
            try {
                // Non-200 responses are logged with their body, and exceptions are logged without
                // being thrown, so a failed registration does not fail the model creation. The
                // returned response is null if execute threw.
                response = dwHttpClient.execute(post, new DWRequestOption(false));
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    log.error("Something wrong in the process of eai services auto-registration...");
                    String respBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    log.error(respBody);
                } else {
                    log.info("EAI Services have rigistered automatically.");
                }
            } catch (Exception e) {
                log.error("eai auto register failed!", e);
            } finally {
                log.info("EAI Services finished auto-registering...");
            }

            return response;
        }
        return resultValue;
    }

    


    /**
     * Deletes dw_lcdp_model_info rows matching code, tenant_id and app_id, with tenant handling
     * off. It returns a map of model_action D and the delete dataset in the shape of a model_info
     * entry. code must have text, or Assert throws.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private Map<String,Object> deleteModelInfoForUpdateModel(String code, String tenantId, String appId) throws SQLException {
        Assert.hasText(code, "model code must not be null or empty");
        log.info("starting deleteModelInfoForUpdateModel code({})...", code);
        DWDataSetOperationOption optionDelete = new DWDataSetOperationOption();
        optionDelete.setTenantEnabled(false);
        optionDelete.setManagementFieldEnabled(false);
        optionDelete.getDeleteOption().enableBatchCondition();
        DWBatchCondition batchCondition = new DWBatchCondition();
        batchCondition.addFieldInfo("code",DWQueryValueOperator.Equals,new Object[]{code});
        batchCondition.addFieldInfo("tenant_id",DWQueryValueOperator.Equals,new Object[]{tenantId});
        batchCondition.addFieldInfo("app_id",DWQueryValueOperator.Equals,new Object[]{appId});
        DWDataSet deleteDataSetModelInfo = new DWDataSet();
        deleteDataSetModelInfo.newTable("dw_lcdp_model_info").delete(batchCondition); 
        DWSQLExecutionResult result = dao.execute(deleteDataSetModelInfo, optionDelete);
        Map<String, Object> dmlDeleteModelInfoDataSet = new HashMap<>();
        dmlDeleteModelInfoDataSet.put("model_action", "D");
        dmlDeleteModelInfoDataSet.put("value", deleteDataSetModelInfo);
        if (log.isDebugEnabled()) {
            log.debug("log info delete code({}) count({})",code, result.getDeleteCount());
        }
        return dmlDeleteModelInfoDataSet;
    }


    /**
     * Generates, for each requested code, the SQL parameters needed to recreate its published
     * model. The result maps code to table name to a map of statement kinds. A code with no
     * published model maps to an empty map.
     */
    @Override
    public Object getModelSql(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();

        Map<String, Object> params = (Map<String, Object>) ((Map) messageBody.get("std_data")).get("parameter");
        List<String> codes = (List<String>) params.get("codes");
        for(String code : codes){
            Map<String, Object> masterModelSchema = new HashMap<>();
            ModelOidDTO modelOidDTO = new ModelOidDTO(code, null, null, null);
            DWDataRow publishedDataRow = getPublished(modelOidDTO);
            // A missing model still gets an entry, so every requested code appears in the result.
            if(publishedDataRow == null){
                Map<String, Object> sqlTableList = new HashMap<>();
                returnValue.put(code,sqlTableList);
                continue;
            }
            ModelDTO model = ModelSchemaUtil.getModel(publishedDataRow);
            ModelSchemaDTO publishedModelSchema = parseModelSchema(publishedDataRow);
            model.setSchema(publishedModelSchema);
            List<String> tableNames = ModelSchemaUtil.getTableNames(publishedModelSchema);
            List<Map<String, Object>> sqlList = new ArrayList<>();
            Map<String, Object> sqlTableList = new HashMap<>();
            Map<String, Object> mainTableList = new HashMap<>();
            Map<String, Object> finalPublishedModelSchema = new HashMap<>();

            // The master table gets six kinds: insert_model, insert_model_info,
            // insert_service_mapping, create_table, insert_rdbms_tables and insert_rdbms_fields,
            // the last being a list.
            SqlParam createModelSqlParam = ModelSqlGenerator.generateInsertModelSql(model);
            mainTableList.put("insert_model", createModelSqlParam);
            ModelTable mainModelTable = ModelSchemaUtil.covertToModelTable(publishedModelSchema);
            SqlParam createModelInfoSqlParam = ModelSqlGenerator.generateInsertModelInfoSql(mainModelTable, code);
            mainTableList.put("insert_model_info", createModelInfoSqlParam);
            SqlParam createServiceMappingSqlParam = ModelSqlGenerator.generateInsertServiceMappingSql(mainModelTable);
            mainTableList.put("insert_service_mapping", createServiceMappingSqlParam);
            SqlParam insertTableSqlParam = ModelSqlGenerator.generateCreateTableSql(mainModelTable);
            mainTableList.put("create_table", insertTableSqlParam);
            SqlParam insertRdbmsTableSqlParam  = ModelSqlGenerator.generateInsertRdbmsTableSql(mainModelTable);
            mainTableList.put("insert_rdbms_tables", insertRdbmsTableSqlParam);
            List<SqlParam> insertRdbmsFieldSqlParam = ModelSqlGenerator.generateInsertRdbmsFieldSql(mainModelTable);
            mainTableList.put("insert_rdbms_fields", insertRdbmsFieldSqlParam);
            sqlTableList.put(mainModelTable.getName(), mainTableList);

            List<ModelSchemaDTO> childrenSchemas = publishedModelSchema.getChildren();
            if (!org.springframework.util.CollectionUtils.isEmpty(childrenSchemas)) {
                // Child schemas are collected by ModelSchemaUtil.getChildrenModelSchema. Each
                // child table gets create_table, insert_model_info, insert_rdbms_tables and
                // insert_rdbms_fields, but no model row or service mapping.
                List<ModelSchemaDTO> childrenModelSchema = ModelSchemaUtil.getChildrenModelSchema(childrenSchemas);
                if (!org.springframework.util.CollectionUtils.isEmpty(childrenModelSchema)) {
                    for (ModelSchemaDTO childModelSchemaDTO : childrenModelSchema) {

                        Map<String, Object> childSqlList = new HashMap<>();
                        ModelTable clildModelTable = ModelSchemaUtil.covertModelSchemaToModelTable(childModelSchemaDTO);

                        SqlParam createClildTableSqlParam = ModelSqlGenerator.generateCreateTableSql(clildModelTable);

                        childSqlList.put("create_table", createClildTableSqlParam);
                        SqlParam insertClildModelInfoSqlParam = ModelSqlGenerator.generateInsertModelInfoSql(clildModelTable, code);
                        childSqlList.put("insert_model_info", insertClildModelInfoSqlParam);
                        SqlParam insertChildRdbmsTableSqlParam  = ModelSqlGenerator.generateInsertRdbmsTableSql(clildModelTable);
                        childSqlList.put("insert_rdbms_tables", insertChildRdbmsTableSqlParam);
                        List<SqlParam> insertChildRdbmsFieldSqlParam = ModelSqlGenerator.generateInsertRdbmsFieldSql(clildModelTable);
                        childSqlList.put("insert_rdbms_fields", insertChildRdbmsFieldSqlParam);
                        sqlTableList.put(clildModelTable.getName(), childSqlList);
                    }
                }
            }       
            sqlList.add(sqlTableList);
            returnValue.put(code,sqlTableList);
        }
        DWEAIResult dwEaiResult = getDWEAIResult(returnValue);
        return dwEaiResult;
    }

    /**
     * Resolves a model code to its master table name by loading the model row and parsing its
     * schema. A code with no row makes parseModelSchema fail on the missing row.
     */
    public String getTableNameByCode(String codeName) {
        DWDataRow publishedDataRow = getModelByCode(codeName);
        // 将dw_lcdp_model的schema字段解析为json对象
        ModelSchemaDTO publishedModelSchema = parseModelSchema(publishedDataRow);
        return publishedModelSchema.getName();
    }

    /**
     * Selects the dw_lcdp_model row with the given code using the DAO's default option, so tenant
     * handling applies, unlike getModel.
     */
    public DWDataRow getModelByCode(String codeName) {
        DWQueryInfo queryInfo = new DWQueryInfo();
        queryInfo.setTableName("dw_lcdp_model");
        queryInfo.addEqualInfo("code", codeName);

        DWDataRow dataRow = dao.selectOne(queryInfo);
        return dataRow;
    }

    /**
     * Deletes one model by code, target tenant and app id. A dw_lcdp_model row is built with state
     * D and executed with management fields off. Then the model_info rows are deleted, with the
     * same tenant id used as tenant_id.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void processDeleteModel(Object code, Object tenantId, Object appId){
        Map<String, Object> modelMap = new HashMap<>();
        modelMap.put("code",code);
        modelMap.put("target_tenant_id",tenantId);
        modelMap.put("app_id",appId);

        List<Map<String, Object>> modelData = Arrays.asList(modelMap);

        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setManagementFieldEnabled(false);

        DWDataSet masterDataSet = new DWDataSetBuilder()
                .addTable("dw_lcdp_model")
                .addRowOrgDatas(modelData, "D")
                .createDataSet();
        dao.execute(masterDataSet, option);

        deleteModelInfo(code, tenantId, appId);
    }

    /**
     * Strips backticks from a table name taken from parsed SQL, so `order_line` becomes order_line
     * before the metadata cache lookup.
     */
    private static String getRealTableName(String tableName) {
        String returnValue = tableName.replaceAll("`", ""); 
        return returnValue;
    }



}
