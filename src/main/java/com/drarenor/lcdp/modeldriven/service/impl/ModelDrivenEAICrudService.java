/*
 * Serves model-driven CRUD, metadata, report and model-design requests that arrive as EAI
 * messages. Each public handler reads the JSON "digi-service" header and the std_data.parameter
 * map of the message body, works out the target table and its published model, and passes
 * validated parameters on to ModelDataEntryService, the data-view service, the publish service or
 * the DAO from ModelDrivenDaoProvider. The write handlers (post, put, delete, putValid,
 * putInvalid) first require a dw_service_mapping row for the table, and otherwise return a false
 * result holding an empty map. After writing, they reread the affected rows and hand them to the
 * event center. Request-scoped values travel through the ModelDrivenContext returned by
 * getContext(), which several handlers fill before delegating.
 */
package com.drarenor.lcdp.modeldriven.service.impl;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.DWBatchCondition;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryInfoBuilder;
import com.drarenor.app.dao.DWSQLExecutionResult;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.data.IDWSQLOptions;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.DWServiceResult;
import com.drarenor.lcdp.modeldriven.aop.ModelDrivenSQLExceptionSQLInfoCustomize;
import com.drarenor.lcdp.modeldriven.config.ModelDrivenProperties;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.customize.BMProperties;
import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.utils.BMDataEaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoParameterDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewParameterDTO;
import com.drarenor.lcdp.modeldriven.dataview.impl.ModelDrivenDataViewService;
import com.drarenor.lcdp.modeldriven.enums.ModelApiTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelCreateTypeEnum;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.eventcenter.EventCenterUtil;
import com.drarenor.lcdp.modeldriven.eventcenter.constant.EventCenterTriggerTypeEnum;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.model.BindSqlInfo;
import com.drarenor.lcdp.modeldriven.model.ModelApiField;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelIndexDTO;
import com.drarenor.lcdp.modeldriven.model.ModelOidDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSwitchCfg;
import com.drarenor.lcdp.modeldriven.permission.utils.ModelDrivenDataPermissionSqlParserUtil;
import com.drarenor.lcdp.modeldriven.pojo.ActivityParamterDTO;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;
import com.drarenor.lcdp.modeldriven.report.ModelDrivenReportUtil;
import com.drarenor.lcdp.modeldriven.report.check.ReportCheckResult;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;
import com.drarenor.lcdp.modeldriven.report.model.ValueReference;
import com.drarenor.lcdp.modeldriven.report.pojo.Dictionary;
import com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService;
import com.drarenor.lcdp.modeldriven.utils.DBTableUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiHeaderUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiServiceNameUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSqlGenerator;
import com.drarenor.lcdp.modeldriven.utils.ModelTableHelperExpress;
import com.drarenor.lcdp.modeldriven.utils.ParamFilterUtil;
import com.drarenor.lcdp.modeldriven.utils.ParamValidateUtil;
import com.drarenor.lcdp.modeldriven.utils.QueryConditionUtils;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;
import com.drarenor.lcdp.modeldriven.utils.SqlParserUtil;
import com.drarenor.lcdp.modeldriven.utils.runtime.ModelDrivenParameterParserUtil;
import com.drarenor.lcdp.modeldriven.utils.validate.ParameterFilterUtil;
import com.drarenor.utils.DWTenantUtils;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

@Service
public class ModelDrivenEAICrudService implements IModelDrivenEAICrudService {

    /**
     * Optional bean whose getTargetDao() performs every direct select, execute and update in this
     * class, including the dw_service_mapping checks.
     */
    @Autowired(required = false)
    private ModelDrivenDaoProvider modelDrivenDaoProvider;

    /**
     * Does the row-level work for the CRUD handlers: inserting, updating, deleting child rows,
     * resolving keys and rereading rows for responses and event data.
     */
    @Autowired(required = false)
    ModelDataEntryService modelDataEntryService;

    /**
     * Looks up models by main table name for SQL reports, runs data views and updates their
     * definitions.
     */
    @Autowired(required = false)
    ModelDrivenDataViewService modelDrivenDataViewService;

    /**
     * Publishes draft and extension schemas and deletes model schemas for the model-design
     * handlers.
     */
    @Autowired(required = false)
    private ModelPublishService modelPublishService;

    /**
     * Maps a digi-service name to a table name, and a table name to its published model row. In
     * every CRUD handler the name lookup runs first, and the string-based derivation is used only
     * when it returns an empty name.
     */
    @Autowired(required = false)
    private ModelTableHelperExpress modelTableHelperExpress;

    /**
     * Receives the created, updated, deleted, enabled or disabled data with its trigger type once
     * a write has finished.
     */
    @Autowired
    EventCenterUtil messageCenterUtil;

    /**
     * Turns parsed QueryConditionDTO lists into a DAO condition; delete also has it fill the batch
     * condition used for the delete itself.
     */
    @Autowired
    QueryConditionUtils queryConditionUtils;

    /**
     * Used only by updateActivity.
     */
    @Autowired
    ModelActivityService modelActivityService;

    /**
     * Used only by deleteModelDesign, to find and drop the EAI headers registered for a model's
     * services.
     */
    @Autowired
    EaiHeaderUtil eaiHeaderUtil;

    /**
     * Optional, qualified properties bean that only getVersion reads.
     */
    @Autowired(required = false)
    @Qualifier("dw-modeldriven-properties")
    private ModelDrivenProperties modelDrivenProperties;
    
    private static final Logger log = LoggerFactory.getLogger(ModelDrivenEAICrudService.class);

    /**
     * Evaluates to "[ModelDrivenEAICrudService]" and prefixes some debug and warning messages.
     */
    private static final String CLASS_LOG_TAG = "[" + ModelDrivenEAICrudService.class.getSimpleName() + "]";

    /**
     * Returns one record for a detail request. The conditions stored under the table name in the
     * parameters are validated against the DETAIL rules of the published schema. They are then
     * wrapped with that schema into params.query_info and passed, together with the DETAIL
     * response-field configuration, to ModelDataEntryService.get. When there are no conditions it
     * returns {tableName: null} before loading any model.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object get(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        // 用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        // The dot is appended so that the later replaceFirst strips "prefix." as one piece and the
        // derived name does not start with a dot.
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        // digi-service 的name
        String name = digiServiceJo.getString("name");

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String,Object> modelDrivenContextExtraMap = modelDrivenContext.getExtraMap();
        // Stores the called service name in the request context, where code running later in this
        // request can read it.
        modelDrivenContextExtraMap.put("currentServiceName",name);

        // 根据服务名称获取表名
        String targetTableName = modelTableHelperExpress.getTableName(name);
        // A name registered through modelTableHelperExpress takes priority; the service name is
        // parsed only as a fallback.
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else{
            // Example: with prefix "p." and name "p.order.head.detail.get", replaceFirst leaves
            // "order.head.detail.get". Once replaceLast has removed the ".detail.get" ending, the
            // remaining dots become underscores, giving "order_head".
            targetTableName = ModelDataUtil.replaceLast(name.replaceFirst(modelDrivenProdPrefix, ""),".detail.get", "").replace(".", "_");
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly",targetTableName,name);
        }

        // 获取查询条件
        Object conditions = params.get(targetTableName);

        // 条件为空,直接返回空的map
        if(ObjectUtils.isEmpty(conditions)){
            // ObjectUtils.isEmpty counts null, an empty map, an empty collection and an empty
            // string as empty. Each of these yields a map whose only key is the table name, mapped
            // to null.
            Map<String, Object> returnValue = new HashMap<>();
            returnValue.put(targetTableName,null);
            return returnValue;
        }

        //组织成details.get的入参
        Map<String, Object> dataEntryParams = new HashMap<>();
        //定义queryInfo的map
        Map<String, Object> queryInfoMap = new HashMap<>();

        // 是否有其他条件
        if (MapUtils.isNotEmpty(params)) {
            // On this path params cannot be empty, because the non-empty conditions were read from
            // it. Both entries are therefore always set here.
            queryInfoMap.put("conditions",conditions);
            queryInfoMap.put("userTableName",targetTableName);
        }



        // The published model row must exist. Assert.notNull throws IllegalArgumentException
        // carrying the localized "model not exist" message, formatted with the table name.
        DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);
        Assert.notNull(publishedDataRow, String.format(ResourceBundleUtils.getString("lcdp.modeldriven.model.notExist"),targetTableName));

        //将发布发布完成的json值放入缓存中
        ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);
        // This one schema drives the validation, the query_info entry and the response-field
        // configuration below.
        ModelSchemaDTO publishedModelSchema = publishedModel.getSchema();

        //将对象放入query_info中
        queryInfoMap.put("model",publishedModelSchema);

        //将queryInfo放入params中
        params.put("query_info", queryInfoMap);

        // The copy is taken after query_info has been added, so the copy includes it. The put
        // itself also changed params, which is the map inside the caller's message body.
        dataEntryParams.putAll(params);


        //逻辑校验
        List<Map<String, Object>> datas = new ArrayList<>();
        // The conditions must be a single map here; any other type, such as a list, fails this
        // cast with a ClassCastException.
        datas.add((Map<String, Object>) conditions);
        // The validation runs against the DETAIL API type without requiring primary or business
        // keys in the conditions.
        ParamValidateUtil.validateRequestParamWithoutPkAndBk(datas, publishedModelSchema, ModelApiTypeEnum.DETAIL);


        // 获取接口响应字段配置
        Map<String, List<ModelApiField>> tileResponseApiConfig = ParamValidateUtil.getApiResponseConfigByApiType(publishedModelSchema, ModelApiTypeEnum.DETAIL);

        // 获取数据
        return modelDataEntryService.get(dataEntryParams, tileResponseApiConfig);
    }

    /**
     * Handles list queries. It resolves the table and reads search_info and sort_info, which
     * default to empty lists. It then loads the published model and adds to params the full
     * ModelDTO, the table name, the conditions as data_info, and the actionId and moduleId keys
     * that the data-entry list code expects. Before delegating to ModelDataEntryService.getList,
     * it records in the context whether a LIST response configuration exists.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object getList(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        log.debug("{} enter getList", CLASS_LOG_TAG);
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        //digi-service的name
        String name = digiServiceJo.getString("name");

        String targetTableName = modelTableHelperExpress.getTableName(name);
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else {
            // When this node's BM role is bmd or mix and the name is not one of BMConstants' old
            // model service names, the name is treated as ending in ".std.list.get". Any other
            // case falls through to EaiServiceNameUtil with the ".get" ending.
            if ((BMProperties.getProperties().getRole() == BMRole.bmd || BMProperties.getProperties().getRole() == BMRole.mix)
                    && !BMConstants.getBmdOldModelServiceName().contains(name)) {
                //bmd检查，如果是bmd且为新模型，获取的TableName和bmode不一样
                targetTableName = ModelDataUtil.replaceLast(name.replaceFirst(modelDrivenProdPrefix, ""), ".std.list.get", "").replace(".", "_");
            } else {
                //其他情况默认获取
                String tableNameFromDigiServiceName = EaiServiceNameUtil.getTableName(name, modelDrivenProdPrefix, ".get");
                // The result from EaiServiceNameUtil is used unchanged as the table name.
                targetTableName = tableNameFromDigiServiceName;
            }
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly", targetTableName, name);
        }


        //组织成list.get的入参
        Map<String, Object> dataEntryParams = new HashMap<>();

        // 获取查询和排序条件, 未传入时默认为空列表
        List<Map<String, Object>> searchInfoParams = (List<Map<String, Object>>) MapUtils.getObject(params, "search_info", new ArrayList<Map<String, Object>>());
        // MapUtils.getObject returns its default only when the key is missing or its value is
        // null; a present value is cast to a list of maps as is.
        List<Map<String, Object>> sortInfoParams = (List<Map<String, Object>>) MapUtils.getObject(params, "sort_info", new ArrayList<Map<String, Object>>());


        // The model row is checked before getPublishedModeAndCached receives it, so an unknown
        // table fails here with the localized message.
        DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);
        Assert.notNull(publishedDataRow, String.format(ResourceBundleUtils.getString("lcdp.modeldriven.model.notExist"),targetTableName));

        //将发布发布完成的json值放入缓存中
        ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);

        // Unlike get, which puts only the schema inside query_info, this handler places the whole
        // ModelDTO at the top level of params.
        params.put("model", publishedModel);
        params.put("userTableName", targetTableName);
        //放入查询、排序条件
        params.put("search_info",searchInfoParams);
        params.put("sort_info",sortInfoParams);
        //表名下的参数放入data_info
        params.put("data_info", params.get(targetTableName));
        //兼容details.list中的activityId
        params.put("actionId",MapUtils.getObject(params,"activityId"));
        //兼容details.list中的moduleId
        params.put("moduleId", "basicDataEntry");
        // The copy is taken after every compatibility key has been set, so
        // ModelDataEntryService.getList sees all of them.
        dataEntryParams.putAll(params);

        Map<String, Object> paramDatas = new HashMap<>();
        paramDatas.put(targetTableName, params.get(targetTableName));

        // 获取接口响应字段配置并获取数据
        Map<String, List<ModelApiField>> tileResponseApiConfig = ParamValidateUtil.getApiResponseConfigByApiType(publishedModel.getSchema(), ModelApiTypeEnum.LIST);
        //放入本actionContext
        ModelDrivenContext.getContext().getExtraMap().put("hasApiConfigResponse",MapUtils.isNotEmpty(tileResponseApiConfig));
        // The hasApiConfigResponse flag is written to the context before this call, so the
        // data-entry code can already read it.
        return modelDataEntryService.getList(dataEntryParams, tileResponseApiConfig);
    }

    /**
     * Creates one or more master rows. The table must be listed in dw_service_mapping; otherwise a
     * false result with an empty map is returned. The input under the master table name is
     * validated against the CREATE rules and inserted, the new rows are reread by their returned
     * business keys, and the full data, including child tables, goes to the event center.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object post(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //digi-service的name
        String name = digiServiceJo.getString("name");

        // Table-name resolution matches the other handlers, except that the prod prefix is
        // computed only when the registered lookup returns nothing.
        String targetTableName = modelTableHelperExpress.getTableName(name);
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else{
            // 未获取到表名时，根据服务名称推算目标表名
            //eai服务前缀
            String prod = digiServiceJo.getString("prod");
            String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
            // Example: with prefix "p." and name "p.order.create", "order.create" remains; once
            // replaceLast has removed ".create", the result is "order".
            targetTableName = ModelDataUtil.replaceLast(name.replaceFirst(modelDrivenProdPrefix, ""), ".create", "").replace(".", "_");
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly",targetTableName,name);
        }

        // 查询service_mapping中的表
        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        // This lookup of dw_service_mapping runs with tenant and management-field handling
        // switched off.
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        // The constructor receives the target table, but setTableName then replaces it, so the
        // select reads dw_service_mapping filtered by table_name equal to the target.
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name",targetTableName);

        DWDataSet queryDataSet = modelDrivenDaoProvider.getTargetDao().select(queryInfoServiceMapping,serviceMappingOption);
        // A null data set, or a primary table with zero rows, means the table has no service
        // mapping. The method then skips to the false result.
        if(queryDataSet != null && queryDataSet.getTables().getPrimaryTable().getRows().size() > 0) {
            DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);

            ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);
            ModelSchemaDTO masterModelSchema = publishedModel.getSchema();
            // The master table name comes from the schema, and that name is the key the input rows
            // must use in the parameters.
            String masterTableName = masterModelSchema.getName();

            // The single flag shapes the response. A map input such as {"order": {...}} keeps it
            // true and is wrapped into a one-element list. A list input such as {"order":
            // [{...},{...}]} sets it to false and is used directly.
            boolean single = true;
            List<Map<String, Object>> masterTableParamDatas = new ArrayList<>();
            // 如果入参为空，报错
            Object tableData = params.get(masterTableName);
            // A missing or null entry for the master table stops the request with the localized
            // "no content" message before any validation.
            Assert.notNull(tableData, ResourceBundleUtils.getString("paramValidate.create.input.noContent"));
            // 只有新增传入的参数为list时，才返回多条数据
            if (params.get(masterTableName) instanceof List) {
                single = false;
                masterTableParamDatas = (List<Map<String, Object>>) params.get(masterTableName);
            } else {
                masterTableParamDatas.add((Map<String, Object>) params.get(masterTableName));
            }
            //逻辑校验
            ParamValidateUtil.validateRequestParamWithoutPkAndBk(masterTableParamDatas, masterModelSchema, ModelApiTypeEnum.CREATE);

            //校验通过后执行新增，获取到新增成功后的businessKey
            List<Map<String, Object>> businessKeys = null;
            // insertRows returns the business keys of the created rows, which are the only way the
            // rows are read back below.
            businessKeys = modelDataEntryService.insertRows(masterModelSchema, masterTableParamDatas);

            // 接口响应配置为空，直接查询所有字段
            Map<String, List<ModelApiField>> tileApiConfig = new HashMap<>();
            // 处理行为中影响的数据
            Map<String, Object> influncedDatas = new HashMap<>();
            // getDatas is called twice. The empty configuration produces the response, while the
            // null configuration produces the event data, which, per the existing comment,
            // includes child tables of complex models.
            if (CollectionUtils.isNotEmpty(masterTableParamDatas)) {
                returnValue = modelDataEntryService.getDatas(single, masterTableName, businessKeys, tileApiConfig);
                //EC 消息通知时，需要能获取到复杂模型子表数据
                influncedDatas = modelDataEntryService.getDatas(single, masterTableName, businessKeys,null);
            }
            //事件中心处理
            messageCenterUtil.handleEventCenter(publishedDataRow, EventCenterTriggerTypeEnum.CREATE, influncedDatas);
            // The event center is called before this return, so the event handling has finished by
            // the time the result is built.
            return EaiResultUtil.getDWEAIResult(returnValue);
        }
        return EaiResultUtil.getDWEAIFalseResult(returnValue);
    }

    /**
     * Updates master rows, and on the key path also child rows, inside one transaction that rolls
     * back on any Exception. A non-empty queryConditions parameter selects
     * updateMainRowsByQueryConditions. Otherwise the rows are validated with keys, existing data
     * is read, child rows missing from the input are deleted, and updateRows applies the changes
     * before the rows are reread for the response and the event center.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
    public Object put(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        //digi-service的name
        String name = digiServiceJo.getString("name");

        String targetTableName = modelTableHelperExpress.getTableName(name);
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else{
            // Example: with prefix "p." and name "p.order.update", "order.update" remains; once
            // replaceLast has removed ".update", the result is "order".
            targetTableName = ModelDataUtil.replaceLast(name.replaceFirst(modelDrivenProdPrefix, ""), ".update", "").replace(".", "_");
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly",targetTableName,name);
        }

        // 查询service_mapping中的表
        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name",targetTableName);

        DWDataSet queryDataSet = modelDrivenDaoProvider.getTargetDao().select(queryInfoServiceMapping,serviceMappingOption);
        // Without a dw_service_mapping row the method returns the false result, and the
        // transaction has nothing to roll back.
        if(queryDataSet != null && queryDataSet.getTables().getPrimaryTable().getRows().size() > 0) {

            DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);
            ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);
            ModelSchemaDTO masterModelSchema = publishedModel.getSchema();
            String masterTableName = masterModelSchema.getName();
            // The input may be a single map or a list, and only a list makes the response return
            // several rows.
            boolean single = true;
            List<Map<String, Object>> masterTableParamDatas = new ArrayList<>();
            // 只有传入的参数为list时，才返回多条数据
            if (params.get(masterTableName) instanceof List) {
                single = false;
                masterTableParamDatas = (List<Map<String, Object>>) params.get(masterTableName);
            } else {
                masterTableParamDatas.add((Map<String, Object>) params.get(masterTableName));
            }

            // The conditions are parsed from the "queryConditions" parameter; an empty result
            // selects the key-based path below.
            List<QueryConditionDTO> queryConditions = ModelDrivenParameterParserUtil.getQueryConditions(params, "queryConditions");
            //定义api返回字段配置
            Map<String, List<ModelApiField>> tileApiConfig = new HashMap<>();
            // Management fields are removed from every input row in place before either path runs,
            // so neither path writes client-supplied values for them.
            masterTableParamDatas.forEach(masterTableParamData -> {
                //过滤掉系统字段的值
                ParamFilterUtil.filterMgmtParam(masterTableParamData, masterModelSchema, name);
            });
            //判断传入是否是按照queryConditions的路径更新
            if(CollectionUtils.isNotEmpty(queryConditions)){
                //根据queryCondition的路径更新
                returnValue = modelDataEntryService.updateMainRowsByQueryConditions(queryConditions,masterModelSchema,masterTableParamDatas, tileApiConfig);
                //事件中心处理
                messageCenterUtil.handleEventCenter(publishedDataRow, EventCenterTriggerTypeEnum.UPDATE, returnValue);
                // On this path the map returned by the update is both the response and the event
                // data; no separate reread is done.
                return EaiResultUtil.getDWEAIResult(returnValue);
            }else{
                //逻辑校验
                ParamValidateUtil.validateRequestParamWithPkAndBk(masterTableParamDatas, masterModelSchema, ModelApiTypeEnum.UPDATE);
                //判断子表更新策略是否放入在主表的更新参数中
                ParamValidateUtil.validateStrategyOfChildrenTableRow(masterModelSchema, masterTableParamDatas);
                //查询出需要更新的数据
                Map<String, List<Map<String, Object>>> allExistedDatas = modelDataEntryService.queryDatas(masterTableParamDatas, masterModelSchema);

                //对待更新数据进行分组
                Map<String, List<Map<String, Object>>> paramterDatas = ParamValidateUtil.tileParameters(masterModelSchema, masterTableParamDatas);
                // Only the rows selected by filterParameters are compared with stored children. An
                // empty selection skips the child-row deletion entirely.
                List<Map<String, Object>> needToCompareExistedDataParam = ParameterFilterUtil.filterParameters(masterModelSchema, masterTableParamDatas);

                // Order matters on this path. allExistedDatas is read before any child row is
                // deleted or any master row is updated, so updateRows receives the stored state as
                // it was before this request.
                List<ModelSchemaDTO> childrenModelSchema = masterModelSchema.getChildren();
                //需要处理一对多子表检测更新意外的行删除
                if (CollectionUtils.isNotEmpty(childrenModelSchema) && CollectionUtils.isNotEmpty(needToCompareExistedDataParam)) {
                    //获取主表数据下的所有表-存量数据
                    Map<String, List<Map<String, Object>>> needToCompareDatas = modelDataEntryService.queryDatas(needToCompareExistedDataParam, masterModelSchema);
                    //需要删除的行数据
                    Map<String, List<Map<String, Object>>> deleteRowsMap = modelDataEntryService.getDeleteRows(needToCompareDatas, paramterDatas, masterModelSchema);
                    // Each entry maps a table name to the stored rows that are absent from the
                    // input. Empty lists are skipped, and each table is deleted using the child
                    // schema that getModelSchema resolves from the master schema.
                    deleteRowsMap.forEach((tableName, datas) -> {
                        if (CollectionUtils.isNotEmpty(datas)) {
                            modelDataEntryService.deleteRows(modelDataEntryService.getModelSchema(masterModelSchema, tableName), datas);
                        }
                    });
                }

                // 校验通过后执行更新 返回的是主表的更新数据
                List<Map<String, Object>> businessKeys = modelDataEntryService.updateRows(masterModelSchema, masterTableParamDatas,allExistedDatas);

                // 处理行为中影响的数据
                Map<String, Object> influncedDatas = new HashMap<>();
                //返回更新结果数据
                if (CollectionUtils.isNotEmpty(masterTableParamDatas)) {
                    // The updated rows are reread by the business keys returned from updateRows,
                    // once with the empty response configuration and once with a null
                    // configuration for the event center.
                    returnValue = modelDataEntryService.getDatas(single, masterTableName, businessKeys, tileApiConfig);
                    //EC 消息通知时，需要能获取到复杂模型子表数据
                    influncedDatas = modelDataEntryService.getDatas(single, masterTableName, businessKeys,null);
                }
                //事件中心处理
                messageCenterUtil.handleEventCenter(publishedDataRow, EventCenterTriggerTypeEnum.UPDATE, influncedDatas);

                // The event center is notified with the UPDATE trigger before the result is
                // returned.
                return EaiResultUtil.getDWEAIResult(returnValue);
            }
        }
        return EaiResultUtil.getDWEAIFalseResult(returnValue);
    }

    /**
     * Deletes master rows and, recursively, the child rows that reference them, inside one
     * transaction that rolls back on any Exception. The rows to delete are chosen either by
     * queryConditions or by an OR of the key maps given under the table name. They are read first,
     * so their values are still available to cascade into child tables and to report to the event
     * center once the batch delete has run.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
    public Object delete(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //获取query_conditions
        List<QueryConditionDTO> queryConditions = ModelDrivenParameterParserUtil.getQueryConditions(params, "queryConditions");
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        //digi-service的name
        String name = digiServiceJo.getString("name");

        String targetTableName = modelTableHelperExpress.getTableName(name);
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else{
            // Example: with prefix "p." and name "p.order.delete", "order.delete" remains; once
            // replaceLast has removed ".delete", the result is "order".
            targetTableName = ModelDataUtil.replaceLast(name.replaceFirst(modelDrivenProdPrefix, ""), ".delete", "").replace(".", "_");
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly",targetTableName,name);
        }

        // 查询service_mapping中的表
        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name",targetTableName);

        DWDataSet queryDataSet = modelDrivenDaoProvider.getTargetDao().select(queryInfoServiceMapping,serviceMappingOption);
        // Without a dw_service_mapping row nothing is read or deleted, and the method returns the
        // false result.
        if(queryDataSet != null && queryDataSet.getTables().getPrimaryTable().getRows().size() > 0) {

            DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);

            ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);
            ModelSchemaDTO masterModelSchema = publishedModel.getSchema();
            String masterTableName = masterModelSchema.getName();
            //参数获取
            List<Map<String, Object>> inputData = (List<Map<String, Object>>) params.get(targetTableName);

            // batchCondition starts empty. The query-condition branch has it filled by
            // generateCondition, and the key branch replaces it, so the delete always uses the
            // condition built for the chosen branch.
            DWQueryInfo queryInfo;
            DWDataSet dataSet;
            DWDataSetOperationOption option;
            DWBatchCondition batchCondition = new DWBatchCondition();
            // On this path the input rows are validated without requiring keys, because the rows
            // to delete are selected by the conditions.
            if(CollectionUtils.isNotEmpty(queryConditions)){
                //逻辑校验
                ParamValidateUtil.validateRequestParamWithoutPkAndBk(inputData, masterModelSchema, ModelApiTypeEnum.DELETE);
                //生成condition info
                queryInfo = new DWQueryInfo(targetTableName);
                // One call yields the query condition that selects the affected rows and also
                // fills batchCondition for the delete.
                queryInfo.setCondition(queryConditionUtils.generateCondition(queryConditions.iterator(), batchCondition, ""));
            }else{
                //逻辑校验
                ParamValidateUtil.validateRequestParamWithPkAndBk(inputData, masterModelSchema, ModelApiTypeEnum.DELETE);
                // On the key path each input row must carry its primary or business keys. The rows
                // are then combined with OR.
                queryInfo = new DWQueryInfo();
                queryInfo.setTableName(masterTableName);

                DWQueryCondition condition = new DWQueryCondition();
                DWBatchCondition batchConditionTmp = new DWBatchCondition();
                batchConditionTmp.ORJoin();
                queryInfo.setCondition(condition);
                queryInfo.toOR();

                // Example: input [{"id":1},{"id":2,"ver":3}] produces two sub-conditions, one
                // holding id=1 and one holding id=2 and ver=3. They are joined by OR because toOR
                // was called on the query info.
                inputData.forEach(param -> {
                    DWQueryCondition subCondition = new DWQueryCondition();
                    param.forEach(subCondition::addEqualInfo);
                    condition.addCondition(subCondition);
                });

                // The same per-row sub-conditions are built a second time into a separate batch
                // condition, because the delete needs a DWBatchCondition while the preceding read
                // uses a DWQueryCondition.
                inputData.forEach(param -> {
                    DWQueryCondition subCondition = new DWQueryCondition();
                    param.forEach(subCondition::addEqualInfo);
                    batchConditionTmp.addCondition(subCondition);
                });

                // From here on the delete uses the OR-joined batch condition built from the input
                // keys.
                batchCondition = batchConditionTmp;
            }
            //查询中要删除的数据的集合，不适用分页功能
            Map<String, Object> influncedDatas = modelDataEntryService.getListForInnerInvoke(queryInfo, new DWDataSetOperationOption(),false,null);

            //删除的option，需要禁用管控字段
            option = new DWDataSetOperationOption();
            // Batch-condition deletes are enabled so that the delete below can remove every row
            // matching the condition in one statement, and management fields are switched off for
            // it.
            option.getDeleteOption().enableBatchCondition();
            option.setManagementFieldEnabled(false);

            //删除主表数据
            dataSet = new DWDataSet();
            // Only the master table is deleted through the data set; child tables are handled row
            // by row below.
            dataSet.newTable(masterTableName).delete(batchCondition);

            // The execution result supplies the per-table count that is returned to the caller.
            DWSQLExecutionResult daoResult = modelDrivenDaoProvider.getTargetDao().execute(dataSet, option);


            // The rows read before the delete supply the key values that deleteSubTableData
            // matches in each child schema of the master model.
            List<Map<String,Object>> dataList = (List<Map<String,Object>>)influncedDatas.get(masterTableName);
            dataList.forEach(masterTableParamData -> {
                masterModelSchema.getChildren().forEach(subTableModel -> deleteSubTableData(subTableModel,masterTableParamData,masterTableName));
            });
            Map<String, Object> createResult = new HashMap<>();
            // The response has the shape {"return_data": {"count": n}}, where n is the execution
            // result's count for the target table.
            createResult.put("count", daoResult.getCountByTable(targetTableName));
            returnValue.put("return_data", createResult);

            //事件中心处理
            messageCenterUtil.handleEventCenter(publishedDataRow, EventCenterTriggerTypeEnum.DELETE, influncedDatas);

            return EaiResultUtil.getDWEAIResult(returnValue);
        }
        return EaiResultUtil.getDWEAIFalseResult(returnValue);
    }

    /**
     * Enables master rows: it updates each input row with a condition built from the first unique
     * index of the model, then rereads the rows. Only rows whose manage_status is "Y" add their
     * unique-key values to triggerKeys. The event center fires only when at least one such key
     * exists and the reread data is not empty. The update runs without management-field handling,
     * after dealUpdateMgmtFields has processed each row.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object putValid(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        //digi-service的name
        String name = digiServiceJo.getString("name");

        String targetTableName = modelTableHelperExpress.getTableName(name);
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else{
            // Here the fallback derivation is delegated to BMDataEaiServiceNameUtil with the
            // ".valid" ending, instead of the string handling used by the other handlers.
            targetTableName = BMDataEaiServiceNameUtil.getValidTypeTableName(modelDrivenProdPrefix, name, prod, ".valid");
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly",targetTableName,name);
        }

        // 查询service_mapping中的表
        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name",targetTableName);

        DWDataSet queryDataSet = modelDrivenDaoProvider.getTargetDao().select(queryInfoServiceMapping,serviceMappingOption);
        // Without a dw_service_mapping row the method returns the false result and updates
        // nothing.
        if(queryDataSet != null && queryDataSet.getTables().getPrimaryTable().getRows().size() > 0) {

            DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);

            ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);
            ModelSchemaDTO masterModelSchema = publishedModel.getSchema();
            String masterTableName = masterModelSchema.getName();
            //如果入参为空，报错
            if(!params.containsKey(masterTableName)){
                // A request without a key for the master table has nothing to enable and fails
                // with the localized "cannot be empty" message.
                throw new IllegalArgumentException(String.format(ResourceBundleUtils.getString("paramValidate.update.cannot.empty")));
            }

            // Same single-or-list handling as post: only a list input makes the response return
            // several rows.
            boolean single = true;
            List<Map<String, Object>> masterTableParamDatas = new ArrayList<>();
            // 只有传入的参数为list时，才返回多条数据
            if (params.get(masterTableName) instanceof List) {
                single = false;
                masterTableParamDatas = (List<Map<String, Object>>) params.get(masterTableName);
            } else {
                masterTableParamDatas.add((Map<String, Object>) params.get(masterTableName));
            }
            // 根据参数获取业务主键或主键数据
            List<Map<String, Object>> businessKeys = modelDataEntryService.retrieveBKOrPKData(masterModelSchema, masterTableParamDatas);

            // The stored rows are loaded before the update, so the status check below compares the
            // requested change against the current values.
            Map<String, Object> datas = modelDataEntryService.getDatas(single, masterTableName, businessKeys, null);
            List<Map<String, Object>> existedDatas = new ArrayList<>();
            // getDatas returns a map for a single row and a list for several; both shapes are
            // flattened into existedDatas.
            if (datas.get(masterTableName) instanceof Map) {
                existedDatas.add((Map<String, Object>) datas.get(masterTableName));
            } else if (datas.get(masterTableName) instanceof List) {
                existedDatas.addAll((List<Map<String, Object>>) datas.get(masterTableName));
            }

            // The key validation comes first, then validateManageStatusSource checks the stored
            // rows against the requested rows for the VALID operation.
            ParamValidateUtil.validateRequestParamWithPkAndBk(masterTableParamDatas, masterModelSchema, ModelApiTypeEnum.VALID);
            ParamValidateUtil.validateManageStatusSource(existedDatas,masterTableParamDatas, masterModelSchema, ModelApiTypeEnum.VALID);
            //处理传入架构对应的参数
            masterTableParamDatas.forEach(masterTableParamData -> {
                //过滤掉系统字段的值
                ParamFilterUtil.filterMgmtParam(masterTableParamData, masterModelSchema, name);
                //过滤掉非模型架构中的字段
                ParamValidateUtil.filterParam(masterTableParamData, masterModelSchema);
                //过滤掉下层子表参数
                ParamValidateUtil.filterOutChildrenTableParam(masterTableParamData, masterModelSchema);
            });

            // Collects the unique-key values of the rows that end up with manage_status "Y"; these
            // decide whether, and for which rows, the event center is triggered.
            List<Map<String,Object>> triggerKeys = new ArrayList<>();

            //查询出来模型的唯一索引
            List<ModelIndexDTO> uniqueIndexes = modelDataEntryService.getModelSchemaUniqueConstrains(masterModelSchema);
            // Each input row becomes one "U" row in a single data set, and the whole set is
            // written by one execute call.
            DWDataSet dataSet = new DWDataSet();
            DWDataSetOperationOption option = this.getDataOptionWithDisableMgmtField();
            option.getUpdateOption().setEnableBatchCondition(true);
            DWDataTable dataTable = dataSet.newTable(masterTableName);
            masterTableParamDatas.forEach(rowdata -> {
                //移除参数中的租户字段
                if(null != rowdata.get(DWTenantUtils.getTenantColumnName().toLowerCase())){
                    // The lowercase tenant column is removed from the row before it is written. A
                    // tenant value in the unique condition comes only from the service profile,
                    // never from the row.
                    rowdata.remove(DWTenantUtils.getTenantColumnName().toLowerCase());
                }
                // The condition stays empty when the model has no unique index.
                DWQueryCondition condition = new DWQueryCondition();
                //保存消息中心需要的唯一值
                Map<String,Object> keys = new HashMap<>();
                if(CollectionUtils.isNotEmpty(uniqueIndexes)){
                    //主表应该只有一个唯一索引
                    ModelIndexDTO uniqueIndex = uniqueIndexes.get(0);
                    uniqueIndex.getMember().forEach(item -> {
                        //租户字段取当前租户的值
                        if(DWTenantUtils.getTenantColumnName().equals(item)){
                            // Example: for index members [tenantCol, "code"] and row {"code":"A"},
                            // the condition is tenantCol equal to the profile's IAM tenant sid
                            // value and code equal to "A", and keys holds the same two pairs.
                            condition.addEqualInfo(item,DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey()));
                            keys.put(item,DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey()));
                        }else{
                            condition.addEqualInfo(item,rowdata.get(item));
                            keys.put(item,rowdata.get(item));
                        }
                    });
                }
                //状态为Y的保存批量更新
                if(MapUtils.getString(rowdata,"manage_status","").equals("Y")){
                    // The comparison uses an empty-string default, so a row without manage_status
                    // is never added.
                    triggerKeys.add(keys);
                }
                // Management fields are prepared on each row before the row is added to the table.
                ModelDataUtil.dealUpdateMgmtFields(rowdata);
                // State "U" marks the row as an update, and the unique condition chosen above
                // tells the DAO which stored row it replaces.
                dataTable.newRow(rowdata).setState("U").setCondition(condition);
            });
            // The option comes from getDataOptionWithDisableMgmtField, with batch conditions
            // enabled for updates.
            modelDrivenDaoProvider.getTargetDao().execute(dataSet,option);
            // 获取接口响应字段配置
            Map<String, List<ModelApiField>> tileResponseApiConfig = ParamValidateUtil.getApiResponseConfigByApiType(masterModelSchema, ModelApiTypeEnum.VALID);
            // 处理行为中影响的数据
            Map<String, Object> influncedDatas = new HashMap<String, Object>();
            // The rows are reread through the business keys resolved before the update; the event
            // data uses the null configuration so that child-table data is included.
            if (CollectionUtils.isNotEmpty(masterTableParamDatas)) {
                returnValue = modelDataEntryService.getDatas(single, masterTableName, businessKeys, tileResponseApiConfig);
                //EC 消息通知时，需要能获取到复杂模型子表数据，因此默认获取所有数据
                influncedDatas = modelDataEntryService.getDatas(single, masterTableName, businessKeys, null);
            }
            //事件中心管理
            if(CollectionUtils.isNotEmpty(triggerKeys) && !ObjectUtils.isEmpty(influncedDatas.get(masterTableName))){
                // 根据更新的唯一值，触发对应的消息中心
                messageCenterUtil.handleEventCenter(publishedDataRow, EventCenterTriggerTypeEnum.VALID, influncedDatas, triggerKeys);
            }
            // The response uses the VALID response-field configuration, not the full data sent to
            // the event center.
            return EaiResultUtil.getDWEAIResult(returnValue);
        }
        return EaiResultUtil.getDWEAIFalseResult(returnValue);
    }

    /**
     * Disables master rows. It mirrors putValid, using the ".invalid" ending, the INVALID
     * validation and response rules, and manage_status "V" as the value whose unique keys are
     * collected for the INVALID event.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object putInvalid(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");

        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        //digi-service的name
        String name = digiServiceJo.getString("name");

        String targetTableName = modelTableHelperExpress.getTableName(name);
        if(StringUtils.isNotEmpty(targetTableName)){
            log.debug("MDEAI CRUD targetTableName({} from BMCode using digi-service:name({})",targetTableName,name);
        }else{
            // Here the fallback derivation is delegated to BMDataEaiServiceNameUtil with the
            // ".invalid" ending.
            targetTableName = BMDataEaiServiceNameUtil.getValidTypeTableName(modelDrivenProdPrefix, name, prod, ".invalid");
            log.debug("MDEAI CRUD targetTableName({} from digi-service:name{}) directly",targetTableName,name);
        }

        // 查询service_mapping中的表
        DWDataSetOperationOption serviceMappingOption = new DWDataSetOperationOption();
        serviceMappingOption.setTenantEnabled(false);
        serviceMappingOption.setManagementFieldEnabled(false);
        DWQueryInfo queryInfoServiceMapping = new DWQueryInfo(targetTableName);
        queryInfoServiceMapping.setTableName("dw_service_mapping");
        queryInfoServiceMapping.addEqualInfo("table_name",targetTableName);

        DWDataSet queryDataSet = modelDrivenDaoProvider.getTargetDao().select(queryInfoServiceMapping,serviceMappingOption);
        // Without a dw_service_mapping row the method returns the false result and updates
        // nothing.
        if(queryDataSet != null && queryDataSet.getTables().getPrimaryTable().getRows().size() > 0) {

            DWDataRow publishedDataRow = modelTableHelperExpress.getModel(targetTableName);

            ModelDTO publishedModel = ModelDataUtil.getPublishedModeAndCached(name, targetTableName, publishedDataRow, headers);
            ModelSchemaDTO masterModelSchema = publishedModel.getSchema();
            String masterTableName = masterModelSchema.getName();

            boolean single = true;
            List<Map<String, Object>> masterTableParamDatas = new ArrayList<>();
            // 只有传入的参数为list时，才返回多条数据
            if (params.get(masterTableName) instanceof List) {
                // A list input switches the response to several rows; a map input is wrapped into
                // a one-element list.
                single = false;
                masterTableParamDatas = (List<Map<String, Object>>) params.get(masterTableName);
            } else {
                masterTableParamDatas.add((Map<String, Object>) params.get(masterTableName));
            }

            //如果入参为空，报错
            if(!params.containsKey(masterTableName)){
                // A request without a key for the master table fails with the localized "cannot be
                // empty" message.
                throw new IllegalArgumentException(String.format(ResourceBundleUtils.getString("paramValidate.update.cannot.empty")));
            }
            // 根据参数获取业务主键或主键数据
            List<Map<String, Object>> businessKeys = modelDataEntryService.retrieveBKOrPKData(masterModelSchema, masterTableParamDatas);

            // The stored rows are loaded before any change, for the status check below.
            Map<String, Object> datas = modelDataEntryService.getDatas(single, masterTableName, businessKeys, null);
            List<Map<String, Object>> existedDatas = new ArrayList<>();
            if (datas.get(masterTableName) instanceof Map) {
                existedDatas.add((Map<String, Object>) datas.get(masterTableName));
            } else if (datas.get(masterTableName) instanceof List) {
                existedDatas.addAll((List<Map<String, Object>>) datas.get(masterTableName));
            }


            // The key validation comes first, then the stored rows are checked against the
            // requested rows for the INVALID operation.
            ParamValidateUtil.validateRequestParamWithPkAndBk(masterTableParamDatas, masterModelSchema, ModelApiTypeEnum.INVALID);
            ParamValidateUtil.validateManageStatusSource(existedDatas,masterTableParamDatas, masterModelSchema, ModelApiTypeEnum.INVALID);

            //处理传入架构对应的参数
            masterTableParamDatas.forEach(masterTableParamData -> {
                //过滤掉系统字段的值
                ParamFilterUtil.filterMgmtParam(masterTableParamData, masterModelSchema, name);
                //过滤掉非模型架构中的字段
                ParamValidateUtil.filterParam(masterTableParamData, masterModelSchema);
                //过滤掉下层子表参数
                ParamValidateUtil.filterOutChildrenTableParam(masterTableParamData, masterModelSchema);
            });
            // Filled only for rows that end up with manage_status "V"; an empty list suppresses
            // the event.
            List<Map<String,Object>> triggerKeys = new ArrayList<>();
            //查询出来模型的唯一索引
            List<ModelIndexDTO> uniqueIndexes = modelDataEntryService.getModelSchemaUniqueConstrains(masterModelSchema);
            DWDataSet dataSet = new DWDataSet();
            DWDataSetOperationOption option = this.getDataOptionWithDisableMgmtField();
            option.getUpdateOption().setEnableBatchCondition(true);
            DWDataTable dataTable = dataSet.newTable(masterTableName);
            masterTableParamDatas.forEach(rowdata -> {
                //移除参数中的租户字段
                if(null != rowdata.get(DWTenantUtils.getTenantColumnName().toLowerCase())){
                    // The lowercase tenant column is removed from the row; a tenant value in the
                    // unique condition comes only from the service profile.
                    rowdata.remove(DWTenantUtils.getTenantColumnName().toLowerCase());
                }
                DWQueryCondition condition = new DWQueryCondition();
                //保存消息中心需要的唯一值
                Map<String,Object> keys = new HashMap<>();
                if(CollectionUtils.isNotEmpty(uniqueIndexes)){
                    //主表应该只有一个唯一索引
                    ModelIndexDTO uniqueIndex = uniqueIndexes.get(0);
                    uniqueIndex.getMember().forEach(item -> {
                        //租户字段取当前租户的值
                        if(DWTenantUtils.getTenantColumnName().equals(item)){
                            // For a tenant-column member of the unique index, both the condition
                            // and the event keys use the profile's IAM tenant sid value.
                            condition.addEqualInfo(item,DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey()));
                            keys.put(item,DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey()));
                        }else{
                            condition.addEqualInfo(item,rowdata.get(item));
                            keys.put(item,rowdata.get(item));
                        }
                    });
                }
                //状态为V的保存批量更新
                if(MapUtils.getString(rowdata,"manage_status","").equals("V")){
                    // The comparison uses an empty-string default, so rows without manage_status
                    // never trigger the event.
                    triggerKeys.add(keys);
                }
                ModelDataUtil.dealUpdateMgmtFields(rowdata);
                dataTable.newRow(rowdata).setState("U").setCondition(condition);
            });
            // All rows are written as "U" rows matched by their unique-index conditions, in one
            // execute call with management fields switched off.
            modelDrivenDaoProvider.getTargetDao().execute(dataSet,option);

            // 获取接口响应字段配置
            Map<String, List<ModelApiField>> tileResponseApiConfig = ParamValidateUtil.getApiResponseConfigByApiType(masterModelSchema, ModelApiTypeEnum.INVALID);
            // 处理行为中影响的数据
            Map<String, Object> influncedDatas = new HashMap<String, Object>();
            // The response and the event data are read by the same business keys; only the
            // response applies the INVALID field configuration.
            if (CollectionUtils.isNotEmpty(masterTableParamDatas)) {
                returnValue = modelDataEntryService.getDatas(single, masterTableName, businessKeys, tileResponseApiConfig);
                //EC 消息通知时，需要能获取到复杂模型子表数据，因此默认获取所有数据
                influncedDatas = modelDataEntryService.getDatas(single, masterTableName, businessKeys, null);
            }
            //事件中心管理
            if(CollectionUtils.isNotEmpty(triggerKeys) && !ObjectUtils.isEmpty(influncedDatas.get(masterTableName))){
                // 根据更新的唯一值，触发对应的消息中心
                messageCenterUtil.handleEventCenter(publishedDataRow, EventCenterTriggerTypeEnum.INVALID, influncedDatas, triggerKeys);
            }
            // The event center has already been called, when triggered at all, before this result
            // is returned.
            return EaiResultUtil.getDWEAIResult(returnValue);
        }
        return EaiResultUtil.getDWEAIFalseResult(returnValue);
    }

    /**
     * Reports table metadata from dw_rdbms_tables. With extendConfig.needFieldsFlag true, it
     * returns each table's comment and field list, optionally limited to the names in "data".
     * Otherwise it returns only table comments, either for the listed names or for all tables.
     * Every table name maps to a one-element list holding a map of its metadata.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @SuppressWarnings("unchecked")
    public DWEAIResult getMetadata(Map<String, Object> headers, Map<String, Object> messageBody) {
        Map<String, Object> allMetadataData = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        List<String> datas = (List<String>)params.get("data");
        Map<String, Object> extendConfig = (Map<String, Object>)params.get("extendConfig");

        // MapUtils.getBoolean returns the default false when extendConfig is null or has no such
        // key.
        boolean needFieldsFlag = MapUtils.getBoolean(extendConfig, "needFieldsFlag",false);
        DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();

        if(needFieldsFlag){
            // An empty filter string means that every table allowed by the fixed WHERE clause is
            // included.
            String partialTableCodition = "";
            //有传入表名时只查询这些表
            if (CollectionUtils.isNotEmpty(datas)) {
                // Each requested name is converted by DBTableUtil.addApostropheSymbol and the
                // results are joined with ", ". Two names therefore give " AND dwTables.table_name
                // in (x, y)", where x and y are the converted names.
                List<String> quoteTableNames = datas.stream().map(DBTableUtil::addApostropheSymbol).collect(Collectors.toList());
                String tableList = String.join(", ", quoteTableNames);
                partialTableCodition = " AND dwTables.table_name in ("+tableList+")";
            }

            // The left join keeps tables that have no fields. Such a table yields one row with
            // null field values, which becomes a field entry of nulls. Table names matching the
            // LIKE patterns 'dw_%' or 'qrtz_%' are excluded.
            String executeSql = "SELECT dwTables.table_name dwTableName, dwTables.table_description tableComment, dwFields.FIELD_NAME fieldName, dwFields.FIELD_DISPLAY_NAME fieldDisplayName, dwFields.FIELD_TYPE fieldType FROM dw_rdbms_tables dwTables left JOIN dw_rdbms_fields dwFields ON dwTables.table_name = dwFields.table_name WHERE (dwTables.table_name NOT LIKE ('dw_%') AND dwTables.table_name NOT LIKE ('qrtz_%'))"+partialTableCodition;
            List<Map<String, Object>>  result = modelDrivenDaoProvider.getTargetDao().select(option,executeSql,new Object[]{});
            if(CollectionUtils.isNotEmpty(result)){
                // Rows arrive one per field and are grouped by table name. Two rows for table "t"
                // with fields f1 and f2 give t: [{tableComment, tableField: [f1, f2]}].
                for(Map<String, Object> row : result){
                    Map<String, Object> rowFieldData = new HashMap<>();
                    String fieldName = (String) row.get("fieldName");
                    rowFieldData.put("fieldName", fieldName);
                    String fieldDisplayName = (String) row.get("fieldDisplayName");
                    rowFieldData.put("fieldDisplayName", fieldDisplayName);
                    String fieldType = (String) row.get("fieldType");
                    rowFieldData.put("fieldType", fieldType);

                    String tableName = (String) row.get("dwTableName");
                    // For a table seen before, the field is appended to the tableField list inside
                    // the first element of that table's list.
                    if(allMetadataData.containsKey(tableName)){
                        List<Map<String, Object>> val = (List<Map<String, Object>>) allMetadataData.get(tableName);
                        if(CollectionUtils.isNotEmpty(val)){
                            Map<String,Object> tableNameData = val.get(0);
                            List<Map<String, Object>> orgTabelField = (List<Map<String, Object>>) tableNameData.getOrDefault("tableField",new ArrayList<Map<String, Object>>());
                            orgTabelField.add(rowFieldData);
                        } else{
                            Map<String,Object> tableNameData = new HashMap<String, Object>();
                            String tableComment = (String) row.get("tableComment");
                            tableNameData.put("tableComment",tableComment);

                            List<Map<String, Object>> fieldData = new ArrayList<Map<String, Object>>();
                            fieldData.add(rowFieldData);

                            tableNameData.put("tableField",fieldData);

                            val.add(tableNameData);
                        }
                    } else{
                        // The first row of a table creates its entry, taking the table comment
                        // from that row.
                        String tableComment = (String) row.get("tableComment");
                        Map<String,Object> tableNameData = new HashMap<String, Object>();
                        tableNameData.put("tableComment",tableComment);

                        List<Map<String, Object>> fieldData = new ArrayList<Map<String, Object>>();
                        fieldData.add(rowFieldData);

                        tableNameData.put("tableField",fieldData);

                        List<Map<String, Object>> val = new ArrayList<Map<String, Object>>();
                        val.add(tableNameData);

                        allMetadataData.put(tableName,val);
                    }
                }
            }
        } else{
            // Without the flag only comments are returned, through one parameterized query per
            // requested name.
            if(CollectionUtils.isNotEmpty(datas)){
                for(String tableName: datas){
                    List<Map<String, Object>>  result = modelDrivenDaoProvider.getTargetDao().select(option,"select dw_rdbms_tables.table_description as tableComment from dw_rdbms_tables  where dw_rdbms_tables.table_name = ?",new Object[]{tableName});
                    if(CollectionUtils.isNotEmpty(result)){
                        List<Map<String, Object>> val = new ArrayList<Map<String, Object>>();
                        val.add(result.get(0));
                        allMetadataData.put(tableName,val);
                    }else{
                        // A requested table that is not found is logged and left out of the result
                        // rather than reported as an error.
                        log.warn("{} tableName({}): No data in dw_rdbms_tables",CLASS_LOG_TAG,tableName);
                    }
                }
            } else{
                // With no names requested, every row of dw_rdbms_tables is returned, ordered by
                // table name, each under its own name.
                List<Map<String, Object>>  result = modelDrivenDaoProvider.getTargetDao().select(option,"select dw_rdbms_tables.table_name as tableName , dw_rdbms_tables.table_description as  tableComment from dw_rdbms_tables  order by dw_rdbms_tables.table_name asc",new Object[]{});
                if(CollectionUtils.isNotEmpty(result)){
                    result.stream().forEach(tableData -> {
                        Map<String, Object> rowMap = new HashMap<String, Object>();
                        rowMap.put("tableComment",tableData.get("tableComment"));
                        List<Map<String, Object>> val = new ArrayList<Map<String, Object>>();
                        val.add(rowMap);
                        // toString requires every table_name value to be non-null.
                        allMetadataData.put(tableData.get("tableName").toString(),val);
                    });
                }
            }
        }

        // The grouped map becomes the EAI result data.
        return EaiResultUtil.getDWEAIResult(allMetadataData);
    }

    /**
     * Builds a fresh option with management fields switched off; putValid and putInvalid use it
     * for their batch updates.
     */
    public DWDataSetOperationOption getDataOptionWithDisableMgmtField() {
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        // 关闭自动设置值服务
        option.setManagementFieldEnabled(false);
        return option;
    }

    /**
     * Looks up the published model row in dw_lcdp_model by the code in modelOid. It returns the
     * first row found, or null when the data set is null or the table has no rows.
     */
    public DWDataRow getPublished(ModelOidDTO modelOid) {
        DWDataSetOperationOption daoOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        List<Object> pkList = getDataEntryPkList(modelOid);
        DWQueryInfo queryInfo = new DWQueryInfoBuilder().setOids(pkList).create();
        queryInfo.setTableName("dw_lcdp_model");
        DWDataSet dataSet = modelDrivenDaoProvider.getTargetDao().select(queryInfo, daoOption);
        if (dataSet != null && dataSet.getTable("dw_lcdp_model").getRows().size() > 0) {
            return dataSet.getTable("dw_lcdp_model").getRow(0);
        }
        return null;
    }

    /**
     * The single oid map {"code": code} becomes the only entry of the list that
     * DWQueryInfoBuilder.setOids receives.
     */
    private List<Object> getDataEntryPkList(ModelOidDTO modelOid) {
        Map<String, Object> pkMap = new HashMap<>();
        pkMap.put("code", modelOid.getCode());
        return Collections.singletonList(pkMap);
    }

    /**
     * Generates SQL for models. Without "codes", it parses the "model" parameter, falling back to
     * its "model_schema" string when no schema was parsed, and returns the map from
     * ModelSqlGenerator.getModelSql. With codes, it loads each published model and returns its
     * bind SQLs under its code, or an empty map when no published model exists. A "bindedSql"
     * entry is also added.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object getModelSql(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String, Object> returnValue = new HashMap<>();
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        //参数获取
        List<String> codes = (List<String>) params.get("codes");

        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        //eai服务前缀
        String prod = digiServiceJo.getString("prod");
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String,Object> modelDrivenContextExtraMap = modelDrivenContext.getExtraMap();
        // Unlike the CRUD handlers, no trailing dot is appended here; the bare prefix is stored in
        // the context under "modelDrivenProdPrefix".
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod);
        modelDrivenContextExtraMap.put("modelDrivenProdPrefix",modelDrivenProdPrefix);

        // A null or empty codes list selects the path that works from the model supplied in the
        // request.
        if (CollectionUtils.isEmpty(codes)) {
            Map<String, Object> modelData = (Map<String, Object>) params.get("model");
            String modelStr = DWGsonProvider.getGson().toJson(modelData);
            modelDrivenContextExtraMap.put("modelStr",modelStr);
            ModelDTO model = DWGsonProvider.getGson().fromJson(modelStr, ModelDTO.class);
            // When Gson leaves the schema null, the "model_schema" string of the same input is
            // parsed instead.
            if (model.getSchema() == null) {
                log.debug("{} code({}) input model_schema is null", CLASS_LOG_TAG, model.getCode());
                String modelSchemaStr = (String) modelData.get("model_schema");
                ModelSchemaDTO modelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);
                model.setSchema(modelSchema);
            }
            modelDrivenContext.setPublishedModel(model);
            // The published model and "modelStr" are placed in the context before generation, so
            // both are available while the SQL is generated.
            Map<String,Object> codeSqlList = ModelSqlGenerator.getModelSql(model);
            returnValue.putAll(codeSqlList);
        } else {
            // Read once before the loop and checked for null before use.
            BMProperties bmProperties = BMProperties.getProperties();

            List<String> codesBindedSqls = new ArrayList<>();
            for (String currentCode : codes) {
                ModelOidDTO modelOidDTO = new ModelOidDTO(currentCode, null, null, null);
                DWDataRow publishedDataRow = getPublished(modelOidDTO);

                // An unknown code still gets an entry, an empty map, so the response has a key for
                // every requested code.
                if(publishedDataRow == null){
                    returnValue.put(currentCode, new HashMap<>());
                    continue;
                }

                ModelDTO currentModel = ModelSchemaUtil.getModel(publishedDataRow);

                // On a bmd node the "appInfo" parameter must be present, because its prod and
                // targetProd are copied into every model before generation.
                if(bmProperties != null && bmProperties.getRole() == BMRole.bmd) {
                    Map<String, Object> appInfo = (Map<String, Object>) params.get("appInfo");
                    String bodyProd = (String) appInfo.get("prod");
                    String bodyTargetProd = (String) appInfo.get("targetProd");
                    ModelAppInfoDTO appInfoDTO = new ModelAppInfoDTO();
                    appInfoDTO.setProd(bodyProd);
                    appInfoDTO.setTargetProd(bodyTargetProd);
                    currentModel.setAppInfo(appInfoDTO);
                }
                //放入本上下文内
                modelDrivenContext.setPublishedModel(currentModel);
                // The context is overwritten for each code, so during generation it always
                // describes the model currently being processed.
                String modelStr = DWGsonProvider.getGson().toJson(currentModel);
                modelDrivenContextExtraMap.put("modelStr",modelStr);
                // Only the bind SQL part of the generated info is returned, under the model code.
                BindSqlInfo bindSqlInfo = ModelSqlGenerator.getBindSqlInfo(currentModel);
                returnValue.put(currentCode, bindSqlInfo.getBindSqls());
            }
            // The "bindedSql" key is always present in the response on the codes path.
            returnValue.put("bindedSql", codesBindedSqls);
        }
        return EaiResultUtil.getDWEAIResult(returnValue);
    }

    /**
     * Publishes a draft model. It checks for std_data, stores executeType and the model JSON in
     * the context, parses and preprocesses the draft, and routes extension models to the matching
     * extension publish. For other models it requires a code, ensures the schema map has
     * useExistedTable, resolves the prod prefix into the context, makes sure a parsed schema
     * exists and reorganizes it, and finally passes the whole message body to publishDraft.
     */
    @Override
    @SuppressWarnings("unchecked")
    @ModelDrivenSQLExceptionSQLInfoCustomize
    public Object putModelDesign(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        //EAI的digi_service对象
        String digiService = (String) headers.get("digi-service");
        //用于获取model的digi-service的prod和name
        JSONObject digiServiceJo = new JSONObject(digiService);
        String prod = digiServiceJo.getString("prod");

        // A body without std_data returns a false result with a "cause" entry instead of failing
        // on the cast below.
        if (!messageBody.containsKey("std_data")) {
            Map<String, Object> errorMsg = new HashMap<>();
            errorMsg.put("cause", "missing key:"+"std_data");
            return EaiResultUtil.getDWEAIFalseResult(errorMsg);
        }
        Map<String, Object> params = (Map<String, Object>) (((Map<String, Object>) messageBody.get("std_data")).get("parameter"));

        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String,Object> modelDrivenContextExtraMap = modelDrivenContext.getExtraMap();

        //有传入executeType时放入上下文
        String executeTypeValue = MapUtils.getString(params,"executeType",StringUtils.EMPTY);
        // executeType reaches the context only when it is non-blank, so a blank value leaves any
        // earlier context entry untouched.
        if(StringUtils.isNotBlank(executeTypeValue)){
            modelDrivenContextExtraMap.put("executeType",executeTypeValue);
        }
        Map<String, Object> modelData = (Map<String, Object>) params.get("model");
        String modelStr = DWGsonProvider.getGson().toJson(modelData);
        // The model map is serialized with Gson and stored as "modelStr" before being parsed into
        // the draft.
        Assert.notNull(modelStr, "input model must not be null");
        modelDrivenContextExtraMap.put("modelStr",modelStr);
        ModelDTO draftModel = DWGsonProvider.getGson().fromJson(modelStr, ModelDTO.class);
        //为了使模型在发布中可以区分useExisted
        draftModel.setUseExistedTable(ModelCreateTypeEnum.getTypeEnum((String) modelData.get("useExistedTable")));
        //预处理模型数据
        ModelDataUtil.preProcessWhenModelDesign(draftModel);

        // The code and the draft are placed in the context before either publish path runs, so
        // both paths can read them.
        modelDrivenContext.setCode(draftModel.getCode());
        //放入本上下文内
        modelDrivenContext.setDraftModel(draftModel);

        //如果是扩展模型，直接走发布扩展模型的流程
        if(BooleanUtils.or(new boolean[]{draftModel.isExtendModel(), draftModel.isTenantExtendModel()})) {
            // Extension models return here, before the code assertion and the schema preparation
            // below.
            DWEAIResult result;
            if (draftModel.isExtendModel()) {
                result = modelPublishService.processApplicationExtendSchemaPublish(messageBody);
            } else {
                result = modelPublishService.processTenantExtendSchemaPublish(messageBody);
            }
            return result;
        }

        // Only non-extension models must have a non-blank code.
        Assert.hasText(draftModel.getCode(), ResourceBundleUtils.getString("lcdp.modeldriven.publish.fail.code.NotBlack"));

        //兼容schema中没有useExistedTable字段的模型
        Map<String,Object> modelSchemaMap = (Map<String, Object>) modelData.get("schema");
        // The raw schema map must be present even when Gson has already parsed a schema, because
        // useExistedTable is written into it below.
        Assert.notNull(modelSchemaMap, "Model 'schema' must not be null");
        if(!modelSchemaMap.containsKey("useExistedTable")){
            //取模型上的useExistedTable，没有时默认为GENERIC
            String useExistedTableOfModel = (String)modelData.computeIfAbsent("useExistedTable",key-> ModelCreateTypeEnum.GENERIC.getTypeChar());
            // computeIfAbsent also writes GENERIC's type character into the model map when the
            // model has no useExistedTable. Both maps belong to messageBody, so publishDraft sees
            // the completed values.
            modelSchemaMap.put("useExistedTable",useExistedTableOfModel);
        }

        // The prod comes from ModelDataUtil.getProd, given the draft and the header prod, and must
        // be non-blank before its EAI prefix is computed.
        String modelProd = ModelDataUtil.getProd(draftModel, prod);

        Assert.hasText(modelProd, "model prod is null or empty");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(modelProd);
        modelDrivenContextExtraMap.put("modelDrivenProdPrefix",modelDrivenProdPrefix);

        // 入参中modelSchema的字段名为schema，未解析到时用schema的json重新解析
        ModelSchemaDTO draftModelSchema = draftModel.getSchema();
        // When the schema did not parse from the model JSON, the schema map is serialized again
        // and parsed on its own; the result is set on the draft held in the context.
        if (draftModelSchema == null) {
            log.debug("code({}) input model_schema is null", draftModel.getCode());
            String modelSchemaStr = DWGsonProvider.getGson().toJson(modelSchemaMap);
            draftModelSchema = ModelSchemaUtil.getModelSchema(modelSchemaStr);
            draftModel.setSchema(draftModelSchema);
        }
        Assert.notNull(draftModelSchema, "'draftModelSchema' must not be null");
        // Reorganizes the draft's schema before publishing.
        ModelSchemaUtil.reorganize(draftModelSchema);



        // publishDraft receives the full message body, including the useExistedTable values added
        // above.
        return modelPublishService.publishDraft(messageBody);
    }


    /**
     * Deletes a model through the publish service. When the input model carries a schema, it also
     * removes the EAI headers registered for that model's services. The result always includes the
     * code and the service message; on failure, a map payload from the service result is merged in
     * before a false result is built.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @SuppressWarnings("unchecked")
    public Object deleteModelDesign(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        Map<String, Object> modelData = (Map<String, Object>) params.get("model");
        String modelStr = DWGsonProvider.getGson().toJson(modelData);
        ModelDTO model = DWGsonProvider.getGson().fromJson(modelStr, ModelDTO.class);

        DWServiceResult serviceResult = modelPublishService.deleteModelSchema(model, messageBody);
        //已发布模型的服务移出DWEAIHeaderRepository
        if (model.getSchema() != null) {
            // The prod prefix for the header lookup is computed from ModelDataUtil.getProd, given
            // the model and the prod in the digi-service header.
            String modelProd = ModelDataUtil.getProd(model, new JSONObject((String) headers.get("digi-service")).getString("prod"));
            eaiHeaderUtil.executeDropExistedEaiHeaders(eaiHeaderUtil.getExistedEaiHeaders(eaiHeaderUtil.genServiceModelInfoData(
                    model.getSchema(), EaiRegisterUtil.getEaiServicePrefixOfProd(modelProd), model.getCode())));
        }
        //返回值将code放入进去
        Map<String, Object> returnValue = new HashMap<>();
        // The code and message go in first; on failure, a map payload may overwrite either key.
        returnValue.put("code", model.getCode());
        returnValue.put("message", serviceResult.getMessage());
        DWEAIResult dwEaiResult;
        //结果处理
        if(serviceResult.isSuccess()){
            dwEaiResult = EaiResultUtil.getDWEAIResult(returnValue);
        }else{
            // A map payload is merged into the response; any other payload is left out and only
            // the message is reported.
            if(serviceResult.getData() instanceof Map){
                returnValue.putAll((Map)serviceResult.getData());
                dwEaiResult = EaiResultUtil.getDWEAIFalseResult(returnValue);
            }else {
                String message = serviceResult.getMessage();
                returnValue.put("message", message);
                dwEaiResult = EaiResultUtil.getDWEAIFalseResult(returnValue);
            }
        }
        return dwEaiResult;
    }

    /**
     * Runs a report SQL. The request parameters are converted to SqlValueFields and checked. The
     * model of the SQL's main table must exist, and data-permission rewriting applies when the
     * model enables it and actionId, moduleId and appId are all given. The SQL is then executed,
     * and dictionary codes in the result columns are replaced by their values. The response holds
     * the rows in "data", plus "daoSize" and the timing entries.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @SuppressWarnings("unchecked")
    public Object getSqlReport(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        Map<String,Object> returnData = new HashMap<>();
        Map<String, Object> params = (Map<String, Object>) (((Map<String, Object>) messageBody.get("std_data")).get("parameter"));
        //收集sqlFiled的配置
        String sqlFieldsStr = DWGsonProvider.getGson().toJson(params);
        SqlValueFields sqlValueFields = DWGsonProvider.getGson().fromJson(sqlFieldsStr, SqlValueFields.class);

        IDWSQLOptions option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        String sql = sqlValueFields.getSql();
        //检查sql
        ReportCheckResult checkResult = ModelDrivenReportUtil.checkSql(sqlValueFields,modelTableHelperExpress);
        if(!checkResult.isSuccess()){
            returnData.put("error",checkResult.getMessages());
            return EaiResultUtil.getDWEAIFalseResult(returnData);
        }

        // Only the main table of the SQL decides which model, and so which data-permission switch,
        // applies.
        String tableName = SqlParserUtil.getMainTable(sql);
        ModelDTO model = modelDrivenDataViewService.getModel(tableName);
        Assert.notNull(model, String.format(ResourceBundleUtils.getString("lcdp.modeldriven.model.notExist"),tableName));

        ModelSwitchCfg modelSwitchCfg =  model.getSchema().getSwitchCfg();
        // The data-permission rewrite needs the switch set to "Y" and non-empty actionId, moduleId
        // and appId; missing any of them runs the SQL as given.
        if(modelSwitchCfg != null   && "Y".equals(modelSwitchCfg.getDataPermission())
                && StringUtils.isNotEmpty(sqlValueFields.getActionId())
                && StringUtils.isNotEmpty(sqlValueFields.getModuleId())
                && StringUtils.isNotEmpty(sqlValueFields.getAppId())
                ) {
            sql = ModelDrivenDataPermissionSqlParserUtil.processDataPermissionSql(sql, sqlValueFields, modelDataEntryService);
        }

        // One stopwatch measures both phases: "daoCost" and "replaceCost" are each taken as time
        // elapsed since this start.
        StopWatch executeWatch = StopWatch.createStarted();
        //执行sql
        List<Map<String, Object>> sqlQueryData =  modelDrivenDaoProvider.getTargetDao().select(option,sql,new Object[]{});

        // An empty result skips the timings and the dictionary replacement, but still reports
        // daoSize 0 and an empty data list.
        int daoDataSize = sqlQueryData.size();
        returnData.put("daoSize",daoDataSize);
        if(daoDataSize > 0){
            executeWatch.split();
            returnData.put("daoCost",executeWatch.getTime());

            // Column names are taken from the first row only and are assumed to hold for every
            // row.
            List<String> sqlTableColumnNames = sqlQueryData.get(0).keySet().stream().collect(Collectors.toList());
            // getValidValueReference matches the configured fields against the result columns, and
            // retainAll then keeps only the full paths that are actual column names.
            List<ValueReference> validValueReferences = ModelDrivenReportUtil.getValidValueReference(sqlValueFields.getFields(),sqlTableColumnNames);
            List<String> keysDictionary = validValueReferences.stream().map(ValueReference::getFullPath).collect(Collectors.toList());
            //对查询出来的数据根据dictionary进行替换

            keysDictionary.retainAll(sqlTableColumnNames);

            //如果有映射加入的情况，就执行替换
            if(CollectionUtils.isNotEmpty(keysDictionary)){
                // Example: for column "status" with dictionary [{code:"1", value:"Open"}], a row
                // value 1 becomes "1" through String.valueOf, matches the code and is replaced by
                // "Open".
                for(Map<String,Object> rowData : sqlQueryData){
                    //循环替换所有字典值
                    for(Map.Entry<String,Object> entry : rowData.entrySet()){
                        String keyRowData = entry.getKey();
                        if(keysDictionary.contains(keyRowData)){
                            // The value is read once before the dictionary loop, so every
                            // dictionary entry is compared with the original value and never with
                            // an already replaced one.
                            Object valueRowData = rowData.get(keyRowData);
                            log.debug("process key({}) value({})",keyRowData,valueRowData);
                            for(ValueReference valueRef : validValueReferences){
                                if(valueRef.getFullPath().equals(keyRowData)){
                                    List<Dictionary> dicts = valueRef.getDictionary();
                                    if(CollectionUtils.isNotEmpty(dicts)) {
                                        for (Dictionary dict : dicts) {
                                            String dictCode = dict.getCode();
                                            // Codes are compared as strings, so a numeric 1 and a
                                            // string "1" match the same entry.
                                            if (dictCode.equals(String.valueOf(valueRowData))) {
                                                //进行替换
                                                rowData.replace(keyRowData, dict.getValue());
                                                log.debug("found key({}), {} -> {}",keyRowData, dictCode, dict.getValue());
                                            } else {
                                                log.debug("not found key({})", dictCode);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                // This split covers both the query and the replacement, measured from the
                // stopwatch start.
                executeWatch.split();
                returnData.put("replaceCost",executeWatch.getSplitTime());
            }
        }
        // Stopping here does not change the values already stored in returnData.
        executeWatch.stop();
        //将最后数据放入
        returnData.put("data",sqlQueryData);

        return EaiResultUtil.getDWEAIResult(returnData);
    }

    /**
     * Runs data views. With type "total", it runs each view named in dataViewList and returns
     * {"dataViewTotalCount": {code: rowCount}}. Otherwise it passes the converted parameters to
     * dataviewGet and returns its result as is.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @SuppressWarnings("unchecked")
    public Object dataViewGet(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        //参数获取
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) messageBody.get("std_data")).get("parameter");
        ModelDrivenContext modelDrivenContext = ModelDrivenContext.getContext();
        Map<String,Object> modelDrivenContextExtraMap = modelDrivenContext.getExtraMap();
        // Marks this request in the context as a data-view operation before any view runs.
        modelDrivenContextExtraMap.put("crudType","dataView");
        Gson gson = DWGsonProvider.getGson();
        // The parameter map is serialized and parsed again so that its keys are mapped onto
        // DataViewParameterDTO.
        DataViewParameterDTO dataViewParamData = gson.fromJson(gson.toJson(params,Map.class),DataViewParameterDTO.class);


        // Only the exact value "total" selects counting; any other type, or none, runs the view
        // normally.
        if(StringUtils.isNotBlank(dataViewParamData.getType()) && dataViewParamData.getType().equals("total")){
            Map<String,Object> returnValue = new HashMap<>();
            //type为total时统计每个视图的数据量
            Map<String,Object> dataViewTotalCount = new HashMap<>();
            List<String> dataViewList = dataViewParamData.getDataViewList();
            // Each view is queried with a fresh parameter object that carries only its code, so
            // request filters are not applied to the counts.
            for(String currentDataViewCode : dataViewList){
                DataViewInfoParameterDTO infoParam = new DataViewInfoParameterDTO();
                infoParam.setCode(currentDataViewCode);

                DataViewParameterDTO currentDataViewParamData = new DataViewParameterDTO();
                currentDataViewParamData.setView_info(infoParam);

                // Only a map result is counted: an empty map counts as 0, a list under the view's
                // code counts as its size, and any other shape leaves the view out.
                Object currentCodeResult = modelDrivenDataViewService.dataviewGet(currentDataViewParamData);
                if(currentCodeResult instanceof Map){
                    if(MapUtils.isNotEmpty((Map<String,Object>)currentCodeResult)){
                        Object codeData = ((Map<String,Object>)currentCodeResult).get(currentDataViewCode);
                        if(codeData instanceof List){
                            int currentDataCount = ((List<Object>)codeData).size();
                            dataViewTotalCount.put(currentDataViewCode,currentDataCount);
                        }
                    } else{
                        dataViewTotalCount.put(currentDataViewCode,0);
                    }
                }
                // The same count map is stored again on every iteration, so the response holds the
                // counts of all processed views.
                returnValue.put("dataViewTotalCount",dataViewTotalCount);
            }
            return returnValue;
        }
        // Without type "total", the view service result is returned without any EAI wrapping.
        return modelDrivenDataViewService.dataviewGet(dataViewParamData);
    }

    /**
     * Deletes the rows of one child table that reference a master row, then repeats this for that
     * child's own children. Quote fields are the child's fields of QUOTE relation type whose
     * associated table is the master table. Each one is matched by its field id against the master
     * row's value under the same id. Nothing happens for an empty master row or when the child has
     * no quote fields.
     */
    void deleteSubTableData(ModelSchemaDTO subTableModel,Map<String,Object> masterTableData,String masterTableName){
        if (MapUtils.isNotEmpty(masterTableData)) {
            //获取子表名
            String subTableName = subTableModel.getName();
            //获取引用主表的字段
            List<ModelFieldDTO> quoteFields = subTableModel.getFields().stream().filter(field -> ModelFieldRelationTypeEnum.QUOTE.getValue().equals(field.getType()) && field.getAssociatedInfo().getTableName().equals(masterTableName)).collect(Collectors.toList());
            // A child table without a QUOTE field pointing at this master table is skipped
            // together with all its descendants.
            if(CollectionUtils.isNotEmpty(quoteFields)){

                DWQueryInfo subTableQueryInfo = new DWQueryInfo();
                subTableQueryInfo.setTableName(subTableName);
                // The quote field id is used both as the child column and as the key into the
                // master row.
                quoteFields.forEach(field -> {
                    String quoteField = field.getFieldId();
                    subTableQueryInfo.addEqualInfo(quoteField, masterTableData.get(quoteField));
                });
                //查询出数据后，再删除
                DWDataSet subtableDataSet = modelDrivenDaoProvider.getTargetDao().select(subTableQueryInfo);
                // The child rows are selected before the delete, so their values are still
                // available to cascade into deeper tables.
                DWDataRowCollection subtableRows = subtableDataSet.getTable(subTableName).getRows();
                if(subtableRows != null && subtableRows.size() > 0){
                    // Example: quote fields order_id and line_id give "delete from child where 1=1
                    // and order_id = ?  and line_id = ? ", with the master row's two values bound
                    // in that order.
                    StringBuilder deleteSql = new StringBuilder("delete from " + subTableName + " where 1=1 ");
                    List<Object> deleteParams = new ArrayList<>();

                    quoteFields.forEach(field -> {
                        String quoteField = field.getFieldId();
                        deleteSql.append(" and ").append(quoteField).append(" = ? ");
                        deleteParams.add(masterTableData.get(quoteField));
                    });

                    // With tenancy enabled, the tenant tag from DWTenantUtils is appended to the
                    // WHERE clause.
                    if (DWTenantUtils.isTenantenabled()) {
                        deleteSql.append(DWTenantUtils.getTenantTagByColumnName());
                    }

                    DWDataSetOperationOption option = new DWDataSetOperationOption();
                    option.setManagementFieldEnabled(false);
                    // The DELETE statement runs through the DAO's update with management fields
                    // switched off.
                    modelDrivenDaoProvider.getTargetDao().update(option, deleteSql.toString(),
                            deleteParams.toArray(new Object[deleteParams.size()]));

                    //递归删除子子表数据
                    subtableRows.forEach(subTableData -> {
                        // Every selected child row is passed as the master row of the next level,
                        // so grandchildren are matched against the deleted child's values.
                        List<ModelSchemaDTO> subsubTableModels = subTableModel.getChildren();
                        if(CollectionUtils.isNotEmpty(subsubTableModels)) {
                            subsubTableModels.forEach(subsubTableModel -> deleteSubTableData(subsubTableModel,subTableData.getData(),subTableName));
                        }
                    });
                }
            }
        }
    }

    /**
     * Calls a class named by the "invokeId" parameter: "Component/method" loads that class from
     * the dap.decorator extension package, creates it with its no-argument constructor and invokes
     * its declared method that takes one Map, passing the "request" parameter. The method's return
     * value becomes the response as is.
     */
    @Override
    @ModelDrivenSQLExceptionSQLInfoCustomize
    @SuppressWarnings("unchecked")
    public Object invoke(Map<String, Object> headers, Map<String, Object> messageBody){
        //参数获取
        Map<String, Object> params = (Map<String, Object>) (((Map<String, Object>) messageBody.get("std_data")).get("parameter"));
        // A missing invokeId fails at once with a RuntimeException.
        String invokeId = Optional.ofNullable((String)params.get("invokeId")).orElseThrow(() -> new RuntimeException("invokeId can not be null"));
        String componentId = "";
        String methodId = "";
        //手动组装组件ID及参数
        if(invokeId.split("\\/").length == 2){
            // Only an id with exactly two parts is accepted: "A/b" passes, while "A" or "A/b/c"
            // falls through to the illegal-parameter exception.
            componentId = invokeId.split("\\/")[0];
            methodId = invokeId.split("\\/")[1];
            // The request map is required before any class is loaded.
            Map param = Optional.ofNullable((Map<String, Object>) params.get("request")).orElseThrow(() -> new RuntimeException("paramter 'request' can not be null"));

            Object object;
            try {
                // The component name is appended to a fixed package, so only classes inside that
                // package can be loaded.
                object = Class.forName("com.drarenor.lcdp.modeldriven.extend.dap.decorator."+ componentId).newInstance();
                // getDeclaredMethod finds only methods declared directly on that class with one
                // Map parameter, not inherited ones.
                Method method = object.getClass().getDeclaredMethod(methodId,Map.class);
                return method.invoke(object, param);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
                // Every reflective failure, including an exception thrown by the invoked method,
                // is wrapped in one DWRuntimeException with the original as its cause.
                throw new DWRuntimeException("modeldriven.commons.eai.invoke exception", e);
            }
        }
        throw new DWRuntimeException("parameter 'invokeId' is illegal");
    }

    /**
     * Converts the parameters to a DataViewDTO through a Gson round trip and returns the data-view
     * service's update result unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object updateView(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        //参数获取
        Map<String, Object> params = (Map<String, Object>) (((Map<String, Object>) messageBody.get("std_data")).get("parameter"));
        Gson gson = DWGsonProvider.getGson();
        DataViewDTO dataView = gson.fromJson(gson.toJson(params, Map.class),DataViewDTO.class);

        return modelDrivenDataViewService.updateViewInfos(dataView);
    }

    /**
     * Converts the parameters to an ActivityParamterDTO through a Gson round trip and returns the
     * result of updateActivities unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object updateActivity(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception {
        //参数获取
        Map<String, Object> params = (Map<String, Object>) (((Map<String, Object>) messageBody.get("std_data")).get("parameter"));
        Gson gson = DWGsonProvider.getGson();
        ActivityParamterDTO activity = gson.fromJson(gson.toJson(params, Map.class),ActivityParamterDTO.class);

        return modelActivityService.updateActivities(activity);
    }

	/**
	 * Returns the current version, source and the "file" entry of the current map from the
	 * injected properties, and logs the properties at info level first.
	 */
	@Override
	public Object getVersion(Map<String, Object> headers, Map<String, Object> messageBody) {

        log.info("modelDrivenProperties:{}",modelDrivenProperties);
        String currentVersion =modelDrivenProperties.getCurrentVersion();
        Map<String,Object> returnValue = new HashMap<>();
        returnValue.put("currentVersion", currentVersion);
        returnValue.put("currentSource", modelDrivenProperties.getCurrentSource());
        // The "file" value is stored under the literal key "currentMap.path".
        returnValue.put("currentMap.path",modelDrivenProperties.getCurrentMap().get("file"));
        return EaiResultUtil.getDWEAIResult(returnValue);
	}
}
