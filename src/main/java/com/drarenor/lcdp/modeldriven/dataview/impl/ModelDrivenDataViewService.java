/*
 * Answers a data-view request with rows, a built SQL string, or both, and stores view definitions.
 * dataviewGet may first load a stored definition by code from dw_lcdp_data_view, then takes one of
 * two paths. The "sql" path goes to executeSqlDataView, which fills placeholders in a raw
 * statement, can wrap it for paging, checks it is a SELECT and runs it. The other path builds a
 * DWSubQueryInfo aliased dataviewAlias in a fixed order: joins, select fields, stored conditions,
 * request conditions, stored order, request sort and row permission. That subquery is then wrapped
 * in an outer query and run. Both paths put the final SQL into the ModelDrivenContext extra map
 * under "querySQL"; updateViewInfos replaces stored definitions by code or by application.
 */
package com.drarenor.lcdp.modeldriven.dataview.impl;

import com.drarenor.app.dao.DWDao;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryJoinTable;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.dao.DWSqlInfo;
import com.drarenor.app.dao.DWSubQueryInfo;
import com.drarenor.app.dao.dialect.DWSQLDialect;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.ddl.util.MetadataSqlGenerator;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.data.permission.DWRowPermissionDefaultMatchOption;
import com.drarenor.data.permission.DWRowPermissionElement;
import com.drarenor.data.permission.DWRowPermissionEmpty;
import com.drarenor.data.permission.DWRowPermissionMatchOption;
import com.drarenor.data.permission.DWUserPermission;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.dataview.constant.DataViewConstant;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoOrderConditionDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoParameterDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoReturnFieldDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoReturnFieldsDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoSecondlySortConditionDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoTableDTO;
import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewParameterDTO;
import com.drarenor.lcdp.modeldriven.dataview.utils.CustomizeVariableUtil;
import com.drarenor.lcdp.modeldriven.dataview.utils.DataViewFieldUtil;
import com.drarenor.lcdp.modeldriven.dataview.utils.SystemVariableUtil;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSwitchCfg;
import com.drarenor.lcdp.modeldriven.model.SqlParam;
import com.drarenor.lcdp.modeldriven.permission.ModelDrivenDataPermission;
import com.drarenor.lcdp.modeldriven.permission.utils.ModelDataPermissionUtil;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;
import com.drarenor.lcdp.modeldriven.report.check.SqlTypeCheck;
import com.drarenor.lcdp.modeldriven.report.model.SqlValueFields;
import com.drarenor.lcdp.modeldriven.utils.DBTableUtil;
import com.drarenor.lcdp.modeldriven.utils.DataEntryDataUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiResultUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelDrivenContextExtraUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSqlGenerator;
import com.drarenor.lcdp.modeldriven.utils.ModelStringUtil;
import com.drarenor.lcdp.modeldriven.utils.QueryConditionUtils;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;

/**
 * Holds only injected collaborators and no per-request fields; request data travels in the DTO
 * arguments and in ModelDrivenContext.
 */
@Service
public class ModelDrivenDataViewService {
    private static final Logger log = LoggerFactory.getLogger(ModelDrivenDataViewService.class);

    /**
     * Optional injection: the field stays null when no provider bean exists, yet every query and
     * update below calls getTargetDao() on it.
     */
    @Autowired(required = false)
    private ModelDrivenDaoProvider modelDrivenDaoProvider;

    @Autowired
    private SystemVariableUtil systemVariableUtil;

    @Autowired
    private CustomizeVariableUtil customizeVariableUtil;

    /**
     * Turns a sorted iterator of QueryConditionDTO into DWQueryCondition entries, resolving
     * customized variable values along the way.
     */
    @Autowired
    QueryConditionUtils queryConditionUtils;

    /**
     * Renders query objects to SQL text plus a separate parameter array; used both for returnSql
     * and for inlining conditions into raw SQL.
     */
    @Autowired
    DWSQLDialect dwsqlDialect;

    /**
     * Entry point returning a map keyed by view code (rows), plus "total_results", "has_next" and
     * "returnSql" when requested. A non-superadmin without row permission gets an empty list and
     * no query is run.
     */
    public Object dataviewGet(DataViewParameterDTO viewParams) throws Exception {
        DataViewInfoParameterDTO viewInfoOfInput = viewParams.getView_info();
        Assert.notNull(viewInfoOfInput, "viewInfoOfInput must not be null");

        String dataViewCode = viewInfoOfInput.getCode();
        // A missing use_has_next counts as false, which selects the unpaged DWQueryInfo and omits
        // total_results and has_next.
        Boolean useHasNext = viewParams.getUse_has_next() == null ? false : viewParams.getUse_has_next();
        // Read from the request before view_info may be replaced below, so a returnSql request
        // still applies on the non-sql path even when the definition is loaded from storage.
        String executeTypeParamOfInput = viewInfoOfInput.getExecuteType(); // ex: returnSql

        String actionType = viewInfoOfInput.getActionType();
        // A non-blank actionType means the request carries a full definition and the stored one is
        // not looked up.
        boolean hasActionTypeOfInput  = StringUtils.isNotBlank(actionType);

        // 透過請求參數viewinfo只傳需要找view的code，就表示要去dw_lcdp_data_view這張表取view設定(dataview)
        // effectViewInfo : 作為實際使用的view資訊
		// effectMainTables : 單標
        if (!hasActionTypeOfInput && CollectionUtils.isEmpty(viewInfoOfInput.getTables()) && dataViewCode != null) {
            // Reached only when the request gives no actionType, no tables and a non-null code,
            // e.g. {code:"V1"}. The lookup disables tenant and management-field handling so the
            // row is found by code alone.
            DWDataSetOperationOption option = new DWDataSetOperationOption();
            option.setTenantEnabled(false);
            option.setManagementFieldEnabled(false);
            DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_data_view");
            queryInfo.addEqualInfo("code", dataViewCode);
            // Expects at most one row per code; updateViewInfos deletes by code before inserting
            // in single mode to keep it so.
            DWDataRow dataRow = this.modelDrivenDaoProvider.getTargetDao().selectOne(queryInfo, option);
            DataViewInfoParameterDTO dataViewInfo = null;
            if (dataRow == null || dataRow.getData() == null) {
                throw new RuntimeException(String.format(ResourceBundleUtils.getString("lcdp.modeldriven.dataview.notExist"), dataViewCode));
            }

            // The dataView column holds the JSON written by updateViewInfos, so this parse must
            // stay in step with that serialization.
            dataViewInfo = DWGsonProvider.getGson().fromJson(dataRow.getData().get("dataView").toString(),
                    DataViewInfoParameterDTO.class);

            if (dataViewInfo == null) {
                throw new RuntimeException(String.format(ResourceBundleUtils.getString("lcdp.modeldriven.dataview.info.notExist"), dataViewCode));
            }
            // From here on viewParams.getView_info() returns the stored definition, including its
            // actionType and executeType, and executeSqlDataView reads executeType from it.
            viewParams.setView_info(dataViewInfo);
        }

        // returnvalue
        Map<String, Object> returnValue = new HashMap<>();
        DataViewInfoParameterDTO viewInfo =  viewParams.getView_info();
        // Re-read because the stored definition may carry a different actionType than the request.
        actionType = viewInfo.getActionType();

        // "sql" definitions skip the whole query-object build and return executeSqlDataView's map
        // directly.
        if (StringUtils.equals("sql",actionType)) {
           returnValue = executeSqlDataView(viewParams, viewInfo);
        } else {
            // 二次查詢條件
            List<QueryConditionDTO> secondlyQueryParams = viewParams.getSearch_info();
            // Request-time sort entries; they are rewritten to table aliases and added after the
            // stored order list.
            List<DataViewInfoSecondlySortConditionDTO> secondlySortParams = viewParams.getSort_info();

            // queryInfo
            DWSubQueryInfo dwSubQueryInfo = new DWSubQueryInfo("", "dataviewAlias");

            // Default operation options, unlike the tenant-disabled options used for the metadata
            // lookups, are applied to the rendered and executed data query.
            DWDataSetOperationOption option = new DWDataSetOperationOption();
            // ex:" SELECT * FROM (SELECT ) AS dataviewAlias"
            // get dateView and spliced the queryInfo

            DataViewInfoParameterDTO effectViewInfo = viewParams.getView_info();
            // When the definition came from the request, it is the same object as viewInfo; the
            // asserts here guard the main-table search below.
            Assert.notNull(effectViewInfo, "effectViewInfo must not be null");
            List<DataViewInfoTableDTO> effectMainTables = effectViewInfo.getTables();
            Assert.notNull(effectMainTables, "effectMainTables must not be null");

            // The first table flagged main drives model lookup; a definition without one fails
            // here before any SQL is built.
            DataViewInfoTableDTO mainTable = effectMainTables.stream().filter(table -> table.getMain()).findFirst().orElseThrow(() -> new RuntimeException("main table of module is missing"));

            // 取出該物件的model相關定義參數
            ModelDTO model = getModel(mainTable.getTable());
            // getModel returns null when no dw_lcdp_model row has the main table's name as its
            // code, which this assert turns into an error.
            Assert.notNull(model, String.format(ResourceBundleUtils.getString("lcdp.modeldriven.model.notExist"), mainTable.getTable()));
            ModelSchemaDTO modelSchema = model.getSchema();

            // 取出自定義變數參數
            List<Map<String, Object>> customizedConditionValues = viewParams.getQueryConditionValues();

            // Page number and size are copied into the pageable query; DWPaginationQueryResult
            // later reports rows and pages for the has_next test.
            DWQueryInfo queryInfo = null;
            if(useHasNext){
                int pageSize = viewParams.getPage_size();
                int pageNumber = viewParams.getPage_no();
                queryInfo = new DWPagableQueryInfo();
                ((DWPagableQueryInfo)queryInfo).setPageSize(pageSize);
                ((DWPagableQueryInfo)queryInfo).setPageNumber(pageNumber);
            } else {
                queryInfo = new DWQueryInfo();
            }

            // deal view info table
            if (!ObjectUtils.isEmpty(viewInfo) && CollectionUtils.isNotEmpty(viewInfo.getTables())) {
                // Runs first because the main table sets the subquery's table name, which the
                // result lookup later uses as the dataset table key.
                viewInfo.getTables().forEach(table -> dealDataViewTables(dwSubQueryInfo, table));
            }

            // deal view info return fields
            if (!ObjectUtils.isEmpty(viewInfo.getReturnFields())) {
                // Select fields must be registered before conditions and order only by convention;
                // none of the later steps read them.
                dealDataViewReturnFields(dwSubQueryInfo, viewInfo.getReturnFields());
            }

            // deal with main query information(一次查詢條件)
            if (CollectionUtils.isNotEmpty(viewInfo.getQueryConditions())) {
                // Sets the subquery's condition; it must precede the request conditions, which
                // append to whatever condition exists at that point.
                dealDataViewSearchInfo(dwSubQueryInfo, viewInfo.getQueryConditions(), customizedConditionValues);
            }

            // deal with secondly query information(二次查詢條件)
            if (CollectionUtils.isNotEmpty(secondlyQueryParams)) {
                // Rewrites request field names to table aliases using the view's table tree, then
                // appends them to the condition set above.
                dealDataViewSecondSearchInfo(dwSubQueryInfo, secondlyQueryParams, viewInfo, customizedConditionValues);
            }

            // deal order info
            if (CollectionUtils.isNotEmpty(viewInfo.getOrderList())) {
                // Stored order entries are added before request sort entries, so they come first
                // in the resulting ORDER BY list.
                dealDataViewOrderInfo(dwSubQueryInfo, viewInfo.getOrderList());
            }

            // deal secondly sort info (二次排序)
            if (CollectionUtils.isNotEmpty(secondlySortParams)) {
                // Request-supplied sort entries, applied after the stored order.
                dealDataViewSecondlySortInfo(dwSubQueryInfo, secondlySortParams, viewInfo);
            }

            // 權限設定(僅部分模組)
            if (!ObjectUtils.isEmpty(modelSchema) && enablePermission(modelSchema)) {
                // activityId is required only when the model turns data permission on; otherwise
                // it may be null.
                String actionId = Optional.ofNullable(viewParams.getActivityId()).orElseThrow(() -> new RuntimeException("actionId of view_info can not be null"));
                String moduleId = "basicDataEntry";
                // The model is placed on the shared context before the permission lookups that
                // follow.
                ModelDrivenContext.getContext().setPublishedModel(model);
                String dataPermissionSysId = ModelDataPermissionUtil.getSysId();
                //get the data permissions
                DWUserPermission dataPermData = ModelDrivenDataPermission.getDataPermission(moduleId, actionId,
                        dataPermissionSysId);
                if(dataPermData != null){
                    DWUserPermission userPermission = dataPermData;
                    // Reads the private rowPermission field by reflection; a class without that
                    // field throws NoSuchFieldException and aborts the request.
                    Field rowPermissionField = DWUserPermission.class.getDeclaredField("rowPermission");
                    rowPermissionField.setAccessible(true);
                    DWRowPermissionElement rowPermission = (DWRowPermissionElement) rowPermissionField.get(userPermission);

                    // Non-superadmins with no row rule or an empty one get an empty list under the
                    // view code, and the data query is skipped. Superadmins continue even with an
                    // empty rule.
                    if(!userPermission.isSuperadmin() &&  (rowPermission instanceof DWRowPermissionEmpty || rowPermission == null )){
                        // add null list
                        returnValue.put(dataViewCode, new ArrayList<>());
                        return returnValue;
                    }
                    // 權限塞入上下文
                    log.debug(String.format("[dataview permission] %s permission : {}", dataViewCode), rowPermissionField.get(userPermission));
                    // The permission is stored in the context's permission map before the data
                    // query runs.
                    Map<String, Object> dataPermDataMap = ModelDrivenContextExtraUtil.getDataPermissionData();
                    // Key format module-action-app, e.g. moduleId "basicDataEntry", actionId
                    // "A01", appId "app1" gives "basicDataEntry-A01-app1".
                    String dataPermKey = String.join("-", moduleId, actionId, model.getAppId());
                    dataPermDataMap.put(dataPermKey, dataPermData);
                    ModelDrivenContextExtraUtil.setDataPermissionData(dataPermDataMap);

                    // 取數據權限的查詢條件、並組裝到 queryInfo 去
                    DWRowPermissionMatchOption rowPermissionOption = new DWRowPermissionDefaultMatchOption();
                    // Builds the row-permission filter with the default match option.
                    DWQueryCondition queryCondition = dataPermData.getRowPermission().getQueryCondition(rowPermissionOption);
                    DWQueryCondition existingCondition = dwSubQueryInfo.getCondition();
                    // With existing stored or request conditions, both they and the permission
                    // filter are nested into a new DWQueryCondition so neither replaces the other.
                    if (existingCondition != null && existingCondition.size() > 0) {
                        DWQueryCondition combinedCondition = new DWQueryCondition();
                        combinedCondition.addCondition(existingCondition);
                        combinedCondition.addCondition(queryCondition);
                        dwSubQueryInfo.setCondition(combinedCondition);
                    } else {
                        // No earlier condition (none set or size 0), so the permission filter
                        // becomes the subquery's only condition.
                        dwSubQueryInfo.setCondition(queryCondition);
                    }
                }
            }

            // The outer query selects from the built subquery, giving the SELECT * FROM (...) AS
            // dataviewAlias shape.
            queryInfo.from(dwSubQueryInfo);
            // Copying the main table name lets the dataset table be found by
            // dwSubQueryInfo.getTableName() after the query.
            queryInfo.setTableName(dwSubQueryInfo.getTableName());

            // With returnSql the SQL is rendered for the caller, but the data query below still
            // runs, so the map holds both the SQL and the rows.
            if (StringUtils.equals("returnSql", executeTypeParamOfInput)){
                String sql = null;
                DWSqlInfo sqlInfo = dwsqlDialect.parse(option, queryInfo, sql);
                // getSql unwraps the outer select and inlines the parameters, so the stored and
                // returned text is the inner query with literal values.
                sql = getSql(sqlInfo);
                // 將完整SQL塞入context
                ModelDrivenContext.getContext().getExtraMap().put("querySQL", sql);

                if("returnSql".equals(executeTypeParamOfInput)){
                    //如果是請求參數有傳executeType且值為returnSql的話，則給出組合完的sql
                    returnValue.put("returnSql", sql);
                }
            }

            // query data set
            if(useHasNext){
                // Paged path: the DAO returns one page of rows plus total row and page counts.
                DWPaginationQueryResult queryResult = this.modelDrivenDaoProvider.getTargetDao().selectWithPage((DWPagableQueryInfo) queryInfo,
                        option);
                DWDataSet dataset = queryResult.getDataSet();
                long totalRowCount = queryResult.getRowCount();
                long totalPageCount = queryResult.getPageCount();
                returnValue.put("total_results", totalRowCount);  //總查詢結果的數字
                // has_next compares the requested page with the page count, e.g. 45 rows at size
                // 20 is 3 pages: page 2 gives true, page 3 false.
                returnValue.put("has_next", ((DWPagableQueryInfo) queryInfo).getPageNumber() < totalPageCount);
                // get dataset table:dataViewAlias
                List<Map<String, Object>> datas = DataEntryDataUtil.convertFromJson(dataset.getTable(dwSubQueryInfo.getTableName()));
                // Keyed by the code of the effective view info, which is the stored definition's
                // code when one was loaded.
                returnValue.put(viewParams.getView_info().getCode(), datas);
            } else {
                // query
                DWDataSet dataset = this.modelDrivenDaoProvider.getTargetDao().select(queryInfo, option);             // 組回傳的list
                // Unpaged path: same result key and table lookup as the paged branch, without
                // total_results or has_next.
                List<Map<String, Object>> datas = DataEntryDataUtil.convertFromJson(dataset.getTable(dwSubQueryInfo.getTableName()));
                returnValue.put(viewParams.getView_info().getCode(), datas);
            }
        }
        // On the sql path this is the map built by executeSqlDataView.
        return returnValue;
    }

    /**
     * 处理dataView tables 模块
     * @param queryInfo
     * @param table
     */
    private void dealDataViewTables(DWQueryInfo queryInfo, DataViewInfoTableDTO table) {
        // Adds join clauses for one table node and recurses through nested join lists; it mutates
        // the given query info and returns nothing.
        if (!ObjectUtils.isEmpty(table)) {
            // Only a node flagged main sets the table name and gets primary-key join conditions; a
            // nested node takes the non-main branch unless its own main flag is set.
            if (table.getMain()) {
                queryInfo.setTableName(table.getTable());
                // Both path and table must be present on the main table; a null value throws
                // before any join is added.
                String tablePath = Optional.ofNullable(table.getPath()).orElseThrow(() -> new RuntimeException("'path' of table '%s' can not be null"));
                String tableName = Optional.ofNullable(table.getTable()).orElseThrow(() -> new RuntimeException("'table' of table '%s' can not be null"));
                // 主表关联，每个主表字段自动与子表建立关联条件
                try {
                    // One ON condition per primary key column, comparing the table name column
                    // with the same column under the path alias.
                    List<String> primaryKeys = getPrimaryKeys(this.modelDrivenDaoProvider.getTargetDao(), table.getTable());
                    if (CollectionUtils.isNotEmpty(primaryKeys)) {
                        List<DWOnColumn> conditions = new ArrayList<>();
                        primaryKeys.forEach(primaryKey -> {
                            // Example: table "user", path "u", key "id" gives user.id = u.id; a
                            // composite key yields several ANDed ON columns in one join.
                            DWOnColumn onColumn = new DWOnColumn(tableName + "." + primaryKey, DWQueryValueOperator.Equals, tablePath + "." + primaryKey);
                            conditions.add(onColumn);
                        });
                        // Registered as an inner join from the table name to its path alias, so
                        // rows must match on every key column.
                        queryInfo.setJoinOnColumn(DWQueryJoinRelation.InnerJoin, new DWQueryJoinTable(tableName, tablePath), conditions.toArray(new DWOnColumn[conditions.size()]));
                    }
                } catch (Exception e) {
                    // A failing key lookup is only logged; the query is built without this join
                    // and later steps continue.
                    log.error(String.format("get primary key of table '%s' error", tableName), e);
                }
                // 处理子表
                if (CollectionUtils.isNotEmpty(table.getJoin())) {
                    // Each child is a left join, so main rows stay in the result even without
                    // matching child rows.
                    table.getJoin().forEach(joinTable -> {
                        List<DWOnColumn> conditions = new ArrayList<>();
                        // A child without associated fields gets no join at all, though its own
                        // nested joins are still processed.
                        if (CollectionUtils.isNotEmpty(joinTable.getAssociatedFields())) {
                            joinTable.getAssociatedFields().forEach(associatedFields -> {
                                // Each associated pair becomes right = left; the pair values are
                                // used as given, so they must already be qualified column paths.
                                DWOnColumn onColumn = new DWOnColumn(associatedFields.getRight(), DWQueryValueOperator.Equals, associatedFields.getLeft());
                                conditions.add(onColumn);
                            });
                            // Joined under its path, which is the alias later resolved by
                            // getTableAlias for request fields.
                            queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin,
                                    new DWQueryJoinTable(joinTable.getTable(), joinTable.getPath()),
                                    conditions.toArray(new DWOnColumn[conditions.size()]));
                        }
                        // 处理更多子表
                        if (CollectionUtils.isNotEmpty(joinTable.getJoin())) {
                            // Depth-first recursion; a child with nested joins is handled as its
                            // own node.
                            dealDataViewTables(queryInfo, joinTable);
                        }
                    });
                }
            } else {
                // Non-main nodes only contribute their children's left joins, in the same way as
                // the main branch.
                if (CollectionUtils.isNotEmpty(table.getJoin())) {
                    table.getJoin().forEach(joinTable -> {
                        List<DWOnColumn> conditions = new ArrayList<>();
                        if (CollectionUtils.isNotEmpty(joinTable.getAssociatedFields())) {
                            joinTable.getAssociatedFields().forEach(associatedFields -> {
                                DWOnColumn onColumn = new DWOnColumn(associatedFields.getRight(), DWQueryValueOperator.Equals, associatedFields.getLeft());
                                conditions.add(onColumn);
                            });
                            queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin,
                                    new DWQueryJoinTable(joinTable.getTable(), joinTable.getPath()),
                                    conditions.toArray(new DWOnColumn[conditions.size()]));
                        }
                        // 处理更多子表
                        if (CollectionUtils.isNotEmpty(joinTable.getJoin())) {
                            // Same recursion as the main branch, so join trees of any depth are
                            // walked.
                            dealDataViewTables(queryInfo, joinTable);
                        }
                    });
                }
            }
        }
    }

    /**
     * 处理dataView returnFields模块
     * @param queryInfo
     * @param returnFields
     */
    private void dealDataViewReturnFields(DWQueryInfo queryInfo, DataViewInfoReturnFieldsDTO returnFields) {
        // Turns return-field definitions into select expressions on the subquery; table is read
        // but not used.
        if (!ObjectUtils.isEmpty(returnFields)) {
            String table = returnFields.getTable();
            List<DataViewInfoReturnFieldDTO> fields = returnFields.getFields();
            // Fields are grouped by type, so select order is all SIMPLE, then QUOTE_QUERY,
            // COLLECTION and OPERATE, not list order. A null type throws during the first filter;
            // unknown types are dropped. Each expression is aliased in backticks, e.g. shortPath
            // "t.name" and fullPath "user.t.name" gives t.name as `user.t.name`, while OPERATE
            // uses its expression aliased by fieldId.
            if (CollectionUtils.isNotEmpty(fields)) {
                // SIMPLE 模式
                List<DataViewInfoReturnFieldDTO> simpleFields = fields
                        .stream()
                        .filter(field -> "SIMPLE".equals(Optional.ofNullable(field.getType()).orElseThrow(() -> new RuntimeException(String.format("the type of field '%s' can not be null", field.getFieldId())))))
                        .collect(Collectors.toList());

                // quoteQuery 模式
                List<DataViewInfoReturnFieldDTO> quoteQueryFields = fields
                        .stream()
                        .filter(field -> "QUOTE_QUERY".equals(Optional.ofNullable(field.getType()).orElseThrow(() -> new RuntimeException(String.format("the type of field '%s' can not be null", field.getFieldId())))))
                        .collect(Collectors.toList());

                // collection 模式
                List<DataViewInfoReturnFieldDTO> collectionFields = fields
                        .stream()
                        .filter(field -> "COLLECTION".equals(Optional.ofNullable(field.getType()).orElseThrow(() -> new RuntimeException(String.format("the type of field '%s' can not be null", field.getFieldId())))))
                        .collect(Collectors.toList());

                // operate 模式
                List<DataViewInfoReturnFieldDTO> operateFields = fields
                        .stream()
                        .filter(field -> "OPERATE".equals(Optional.ofNullable(field.getType()).orElseThrow(() -> new RuntimeException(String.format("the type of field '%s' can not be null", field.getFieldId())))))
                        .collect(Collectors.toList());

                // 处理 simple 模式
                simpleFields
                        .stream()
                        .forEach(field -> queryInfo.addSelectField(new String[] {field.getShortPath() + " as `" + field.getFullPath() + "`"}));

                // quoteQuery 模式   【 user.title_id.name: title_id.name 】 & 【co_user.title_id.name: co_user.title_id.name】
                quoteQueryFields.stream()
                        .forEach(field -> {
                            // For QUOTE_QUERY only the nested fields become columns; the parent
                            // field itself is not selected.
                            List<DataViewInfoReturnFieldDTO> quoteFields = field.getFields();
                            if (CollectionUtils.isNotEmpty(quoteFields)) {
                                quoteFields.forEach(quoteField -> queryInfo.addSelectField(new String[] {quoteField.getShortPath() + " as `" + quoteField.getFullPath() + "`"}));
                            }
                        });

                // collection 模式   【 user.user_code: user_code 】 & 【co_user.co_user_code: co_user_code 】
                collectionFields.stream()
                        .forEach(field -> {
                            // COLLECTION fields follow the same rule: only their nested fields are
                            // selected, each aliased by its full path.
                            List<DataViewInfoReturnFieldDTO> quoteFields = field.getFields();
                            if (CollectionUtils.isNotEmpty(quoteFields)) {
                                quoteFields.forEach(quoteField -> queryInfo.addSelectField(new String[] {quoteField.getShortPath() + " as `" + quoteField.getFullPath() + "`"}));
                            }
                        });

                // 处理 operate 模式
                operateFields.stream()
                        .forEach(operatefield -> queryInfo.addSelectField(new String[] {operatefield.getExpression() + " as `" + operatefield.getFieldId() + "`"}));
            }
        }
    }

    /**
     * 处理dataView main search info 模块 (for API, with DTO)
     * @param queryInfo
     * @param searchInfos
     * @param customizedConditionValues
     */
    private void dealDataViewSearchInfo(DWQueryInfo queryInfo, List<QueryConditionDTO> searchInfos, List<Map<String, Object>> customizedConditionValues) {
        // An empty or null list leaves the condition unset; otherwise any earlier condition on the
        // query is replaced.
        if (CollectionUtils.isNotEmpty(searchInfos)) {
            // Sorts the caller's list in place by order parsed as a double, so "2" and 2.0 compare
            // alike; a null order throws NullPointerException.
            Collections.sort(searchInfos, Comparator.comparingDouble(item ->  {
                return Double.parseDouble(item.getOrder().toString());
            }));
            // where part
            DWQueryCondition condition = new DWQueryCondition();
            // The sorted order matters because the iterator feeds generateCondition in sequence.
            queryConditionUtils.generateCondition(searchInfos.iterator(), condition, customizedConditionValues);
            // Replaces rather than appends, which is why this runs before the request conditions
            // and the permission filter.
            queryInfo.setCondition(condition);
        }
    }

    /**
     * 处理dataView main search info 模块  (for explain SQL)
     * @param sql
     * @param searchInfoOfViewInfo
     * @param customizedConditionValues
     */
    public void dealDataViewSearchInfo(StringBuilder sql, List<QueryConditionDTO> searchInfoOfViewInfo, List<Map<String, Object>> customizedConditionValues) {
        //替换系统变量
        systemVariableUtil.replaceSystemVariable(sql);

        // 替查询条件的自定义变量
        if(CollectionUtils.isNotEmpty(customizedConditionValues)){
            // Works on raw SQL text in place: system variables are replaced first, then customized
            // values, then the query-condition placeholder. Each entry of each customized map is
            // looked up literally in the current text.
            for(Map<String, Object> conditionValue : customizedConditionValues){
                for (Map.Entry<String, Object> valueMap : conditionValue.entrySet()) {
                    String key = valueMap.getKey();
                    // Re-read on each entry so a later key sees the text already changed by
                    // earlier replacements.
                    String shouldModifySql = sql.toString();
                    if (shouldModifySql.contains(key)) {
                        // replaceAll treats the key as a regex, so braces are escaped; other
                        // characters in a key keep their regex meaning.
                        key = key.replace("{", "\\{");
                        key = key.replace("}", "\\}");
                        // quoteReplacement keeps $ and \ in values literal, and every occurrence
                        // of the key is replaced by the value passed through addApostropheSymbol.
                        String modified = shouldModifySql.replaceAll(key, Matcher.quoteReplacement(DBTableUtil.addApostropheSymbol(valueMap.getValue().toString())));
                        // The builder is cleared and refilled so the caller's StringBuilder
                        // carries the result.
                        sql.setLength(0);
                        sql.append(modified);
                    }
                }
            }
        }

        //[此處應該是where 查詢條件] 替換查詢条件變量
        //{@ %查询条件对应变量%}
        String shouldModifySql = sql.toString();
        // If no condition placeholder is found, the condition list is never read and the text
        // stays as replaced so far.
        Matcher searchInfoMatcher = DataViewConstant.SQL_QUERY_SEARCH_INFO_PATTERN.matcher(shouldModifySql);
        if (searchInfoMatcher.find()) {
            // The condition list must be non-null when the placeholder exists, or the loop below
            // throws NullPointerException.
            List<DWQueryField> searchInfoCondition = new ArrayList<>();

            // 處理每個查詢條件
            for (QueryConditionDTO searchInfo : searchInfoOfViewInfo) {

                // 運算子為"等於"或"不等於"時，才另外處理系統變數
                if ("equal".equals(searchInfo.getSearch_operator()) || "not_equal".equals(searchInfo.getSearch_operator())) {
                    // For equal and not_equal, an empty search_value adds nothing; otherwise both
                    // system and custom variables are resolved.
                    if (CollectionUtils.isNotEmpty(searchInfo.getSearch_value())) {
                        // 需判斷系統變數並取代值 (ex:@tenant, @user)
                        List<DWQueryField> systemVariableData = systemVariableUtil.getSystemVariableValue(searchInfo);
                        // System variable fields such as tenant or user values come first, before
                        // custom ones for the same condition.
                        searchInfoCondition.addAll(systemVariableData);

                        // 需判斷取代自定義變數值 (ex:title, custom1)
                        List<DWQueryField> customVariableData = customizeVariableUtil.generateQueryFieldsByCustomVariables(searchInfo, customizedConditionValues);
                        searchInfoCondition.addAll(customVariableData);
                    }
                }else{
                    // Any other operator only goes through custom variable resolution.
                    List<DWQueryField> customVariableData = customizeVariableUtil.generateQueryFieldsByCustomVariables(searchInfo, customizedConditionValues);
                    searchInfoCondition.addAll(customVariableData);
                }

            }
            // One rendered SQL fragment per DWQueryField, joined with AND later.
            LinkedList<String> searchConditionCondition = new LinkedList<>();//用來給REPLACE參數1
            LinkedList<Object> searchConditionParams = new LinkedList<>();//用來給REPLACE參數2
            // Common data-set options are disabled so only the condition text is rendered, without
            // extra tenant or management clauses.
            DWDataSetOperationOption option = ModelDataUtil.getDisabledCommonDataSetOperationOption();
            if (CollectionUtils.isNotEmpty(searchInfoCondition)) {
                searchInfoCondition
                        .stream()
                        .forEach(searchInfo -> {
                            // The dialect renders the field as SQL with ? placeholders and a
                            // separate parameter array.
                            DWSqlInfo sqlInfo = this.dwsqlDialect.parse(searchInfo, option);
                            String sqlConditionPartial = sqlInfo.getSql();
                            searchConditionParams.add(sqlInfo.getParameters());

                            // 依序以參數值取代 "?"，List 參數(如 IN)逐一取代
                            Object[] params = sqlInfo.getParameters();
                            // Parameters are flattened, so a List parameter (as for IN) fills one
                            // ? per element.
                            List<Object> values = new ArrayList<>();
                            for (Object param : params) {
                                if (param instanceof List<?>) {
                                    values.addAll((List<?>) param);
                                } else {
                                    values.add(param);
                                }
                            }
                            // Fills placeholders left to right, e.g. "status IN (?,?)" with
                            // [["11","12"]] becomes status IN (11-value, 12-value) as formatted by
                            // convertValueStringAndDate.
                            StringBuilder filled = new StringBuilder();
                            int from = 0;
                            for (Object value : values) {
                                int idx = sqlConditionPartial.indexOf('?', from);
                                // Extra values beyond the available ? marks are ignored.
                                if (idx < 0) {
                                    break;
                                }
                                // The text before each ? is copied unchanged, then the formatted
                                // value takes the ? position.
                                filled.append(sqlConditionPartial, from, idx).append(ModelStringUtil.convertValueStringAndDate(value));
                                from = idx + 1;
                            }
                            // Any text after the last filled ? is appended, including unfilled ?
                            // marks when values ran short.
                            searchConditionCondition.add(filled.append(sqlConditionPartial.substring(from)).toString());
                        });
            }

            // With no conditions this is the empty string, so the placeholder is removed and
            // nothing replaces it.
            String targetSearchInfo = String.join(" AND ", searchConditionCondition);

            // Every placeholder match gets the same joined condition text; quoteReplacement keeps
            // values with $ or \ literal.
            String modified = searchInfoMatcher.replaceAll(Matcher.quoteReplacement(targetSearchInfo));
            sql.setLength(0);
            sql.append(modified);
        }
    }

    /**
     * 处理dataView 二次查询条件
     * @param queryInfo
     * @param mainQueryInfoParams
     */
    private void dealDataViewSecondSearchInfo(DWQueryInfo queryInfo, List<QueryConditionDTO> mainQueryInfoParams, DataViewInfoParameterDTO viewInfo, List<Map<String, Object>> customizedConditionValues) {
        // Request conditions name fields as path segments joined by "__"; the last segment is the
        // column and the one before it names the table.
        if (CollectionUtils.isNotEmpty(mainQueryInfoParams)) {
            for (QueryConditionDTO mainQueryInfoParam : mainQueryInfoParams) {
                String searchField = mainQueryInfoParam.getSearch_field();
                // Example: "name" resolves against the main table, "dept__name" against the table
                // "dept", giving its path alias plus ".name".
                String[] fieldPathParts = searchField.split("__");
                Map<String, String> tableAliasMap = null;
                // 先获取表名
                if (fieldPathParts.length == 1) {
                    // main table
                    tableAliasMap = getTableAlias(viewInfo.getTables(), "", true);
                } else {
                    // Looks up the second-to-last segment as a table name; an unknown table throws
                    // from getTableAlias and ends the request.
                    tableAliasMap = getTableAlias(viewInfo.getTables(), fieldPathParts[fieldPathParts.length - 2], false);
                }
                if (MapUtils.isNotEmpty(tableAliasMap)) {
                    // The alias map holds exactly one entry, so the first entry is the resolved
                    // table.
                    Map.Entry<String, String> entry = tableAliasMap.entrySet().iterator().next();
                    String tableName = entry.getKey();
                    String tableAlias = entry.getValue();
                    // Mutates the caller's DTO: search_field becomes alias.column and table_name
                    // is set, which generateCondition then uses.
                    mainQueryInfoParam.setSearch_field(tableAlias + "." + fieldPathParts[fieldPathParts.length - 1]);
                    mainQueryInfoParam.setTable_name(tableName);
                }
            }
            // Sorted in place by numeric order, as for the stored conditions; a null order throws.
            Collections.sort(mainQueryInfoParams, Comparator.comparingDouble(item -> {
                return Double.parseDouble(item.getOrder().toString());
            }));

            // where part
            DWQueryCondition condition = new DWQueryCondition();
            // Conditions are built separately and then appended, so they combine with the stored
            // conditions instead of replacing them.
            queryConditionUtils.generateCondition(mainQueryInfoParams.iterator(), condition, customizedConditionValues);
            // 将已知条件设置到condition 上
            queryInfo.getCondition().addCondition(condition);
        }
    }

    /**
     * 处理dataView order info 模块
     * @param queryInfo
     * @param orderInfos
     */
    private void dealDataViewOrderInfo(DWQueryInfo queryInfo, List<DataViewInfoOrderConditionDTO> orderInfos) {
        // Applies the stored ORDER BY entries sorted by their numeric order string.
        if (CollectionUtils.isNotEmpty(orderInfos)) {
            // Order is a string parsed as a double; a non-numeric value throws
            // NumberFormatException.
            Collections.sort(orderInfos, Comparator.comparingDouble(item -> Double.parseDouble(item.getOrder())));
            orderInfos.forEach(orderInfo -> {
                // The column expression comes from DataViewFieldUtil for each entry.
                String orderField = DataViewFieldUtil.getOrderField(orderInfo);
                // Matching is case-sensitive on "asc" and "desc"; a null orderType throws
                // NullPointerException in the switch.
                switch (orderInfo.getOrderType()) {
                case "asc":
                    queryInfo.addOrderBy(orderField, true);
                    break;
                case "desc":
                    queryInfo.addOrderBy(orderField, false);
                    break;
                // Any other value adds no order entry and raises no error.
                default:
                    break;
                }
            });
        }
    }

    /**
     * 处理二次排序条件
     * @param queryInfo
     * @param orderInfos
     */
    private void dealDataViewSecondlySortInfo(DWQueryInfo queryInfo, List<DataViewInfoSecondlySortConditionDTO> orderInfos, DataViewInfoParameterDTO viewInfo) {
        // Rewrites each sort field to its table alias like the request conditions do, then adds
        // order entries in list order without sorting by any order field.
        if (CollectionUtils.isNotEmpty(orderInfos)) {
            for (DataViewInfoSecondlySortConditionDTO mainSortInfoParam : orderInfos) {
                String sortField = mainSortInfoParam.getSort_field();
                // Same "__" path convention as request conditions: the last segment is the column,
                // the one before names the table.
                String[] fieldPathParts = sortField.split("__");
                Map<String, String> tableAliasMap = null;
                // 先获取表名
                if (fieldPathParts.length == 1) {
                    // main table
                    tableAliasMap = getTableAlias(viewInfo.getTables(), "", true);
                } else {
                    tableAliasMap = getTableAlias(viewInfo.getTables(), fieldPathParts[fieldPathParts.length - 2], false);
                }
                if (MapUtils.isNotEmpty(tableAliasMap)) {

                    // Only the alias is used here; the table name from the map is ignored for
                    // sorting.
                    String tableAlias = tableAliasMap.values().iterator().next();
                    // Mutates the caller's sort DTO so the loop below reads the alias-qualified
                    // field.
                    mainSortInfoParam.setSort_field(tableAlias + "." + fieldPathParts[fieldPathParts.length - 1]);
                }
            }
            orderInfos.forEach(orderInfo -> {
                // When table_path is set it is prefixed to the already rewritten sort_field.
                String orderField = StringUtils.isNotEmpty(orderInfo.getTable_path()) ? orderInfo.getTable_path() + "." + orderInfo.getSort_field() : orderInfo.getSort_field();
                // Case-sensitive "asc"/"desc"; other values are skipped, and a null sort_type
                // throws NullPointerException.
                switch (orderInfo.getSort_type()) {
                    case "asc":
                        queryInfo.addOrderBy(orderField, true);
                        break;
                    case "desc":
                        queryInfo.addOrderBy(orderField, false);
                        break;
                    default:
                        break;
                }
            });
        }
    }

    /**
     * 取得表名對應的別名(path)
     * @param tables
     * @param tableName
     * @param isMain
     * @return
     */
    private Map<String, String> getTableAlias(List<DataViewInfoTableDTO> tables, String tableName, boolean isMain) {
        // Returns a one-entry map from table name to path, or throws when nothing matches.
        Map<String, String> result= new HashMap<>();
        if (isMain) {
            // Main lookup returns the first main-flagged table; the tableName argument is ignored
            // in this mode.
            DataViewInfoTableDTO mainTable = tables.stream().filter(table -> table.getMain()).findFirst().orElseThrow(() -> new RuntimeException("there is no main table exists"));
            result.put(mainTable.getTable(), mainTable.getPath());
            return result;
        }
        // Depth-first search by exact table name; the first match in tree order wins if a table
        // appears under several paths.
        for (DataViewInfoTableDTO table: tables) {
            if (table.getTable().equals(tableName)) {
                result.put(tableName, table.getPath());
                return result;
            } else {
                if (CollectionUtils.isNotEmpty(table.getJoin())) {
                    try {
                        // A throw from the subtree means not found there; it is swallowed so the
                        // search continues with the next sibling.
                        return getTableAlias(table.getJoin(), tableName, false);
                    } catch (RuntimeException e) {
                        // 該子樹中無此表，繼續查找下一個表
                    }
                }
            }
        }
        // Reached when no node at this level or below matches; callers at upper levels catch it
        // and keep searching.
        throw new RuntimeException("there is no table alias for "+tableName);
    }

    /**
     * 获取表的主键
     * @param dao
     * @param tableName
     * @return
     * @throws Exception
     */
    List<String> getPrimaryKeys(DWDao dao, String tableName) throws Exception{
        // Runs metadata SQL for the table's primary key on the provider's target DAO, with tenant
        // filtering off.
        String sql = MetadataSqlGenerator.getPrimaryKey(tableName);
        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        List<String> pks = new ArrayList<>();
        // result
        List<Map<String, Object>> result = this.modelDrivenDaoProvider.getTargetDao().select(option, sql, new Object[0]);
        // Each row contributes its "pk" column; null values are skipped, so a table without a key
        // yields an empty list.
        for (Map<String, Object> map : result) {
            Object pk = map.get("pk");
            if (Objects.nonNull(pk)) {
                pks.add(Objects.toString(pk));
            }
        }
        // An empty list makes dealDataViewTables skip the main-table join.
        return pks;
    }

    /**
     * 获取模型參數
     * @param mainTableName
     * @return
     */
    public ModelDTO getModel(String mainTableName) {
        // The table name doubles as the model code in dw_lcdp_model; an empty name throws.
        if (StringUtils.isNotEmpty(mainTableName)) {
            String modelCode = mainTableName;
            DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_model");
            queryInfo.addEqualInfo("code", modelCode);
            DWDataSetOperationOption option =  new DWDataSetOperationOption();
            // Tenant and management fields are disabled so the model is found by code alone.
            option.setTenantEnabled(false);
            option.setManagementFieldEnabled(false);
            DWDataSet modelTables = this.modelDrivenDaoProvider.getTargetDao().select(queryInfo,option);
            DWDataTable table = modelTables.getTable("dw_lcdp_model");
            // Only the first matching row is used; with no row the method returns null, which
            // dataviewGet asserts against.
            if (table.getRows().size() > 0) {
                DWDataRow row = table.getRow(0);
                return ModelSchemaUtil.getModel(row);
            }
            return null;
        }
        throw new RuntimeException(String.format("tableName '%s' is missing",mainTableName));
    }

    /**
     * Row permission is enabled only when the model's switch config has data permission exactly
     * "Y"; a missing config is replaced by a fresh ModelSwitchCfg instead of throwing.
     */
    private boolean enablePermission(ModelSchemaDTO model) {
        return "Y".equals(Optional.ofNullable(model.getSwitchCfg()).orElse(new ModelSwitchCfg()).getDataPermission());
    }


    /**
     * @Description 將視圖保存到DW_LCDP_DATA_VIEW數據表中。
     * @param dataView 數據表信息
     * @return 操作結果
     */
    public DWEAIResult updateViewInfos(DataViewDTO dataView) {
        // "single" replaces the row for one code, taken from the first entry; all entries in the
        // list are still inserted.
        if ("single".equals(dataView.getPublishFlag())) {
            if (CollectionUtils.isNotEmpty(dataView.getViewInfos())) {
                // A missing first-entry code is passed to the delete as is, and the insert still
                // follows.
                Map<String, Object> viewInfo = dataView.getViewInfos().get(0);
                DWDataSetOperationOption option = new DWDataSetOperationOption();
                option.setTenantEnabled(false);
                option.setManagementFieldEnabled(false);
                // delete
                String deleteSql = "delete from dw_lcdp_data_view where code = ?";
                // The delete runs before the insert so a code does not end up with two rows for
                // dataviewGet's selectOne.
                this.modelDrivenDaoProvider.getTargetDao()
                        .update(option, deleteSql, new Object[] {viewInfo.get("code")});
                // 插入記錄
                DWDataSet dataset = new DWDataSet();
                DWDataTable dataTable = dataset.newTable("dw_lcdp_data_view");
                dataView.getViewInfos().forEach(viewInfoMap -> {
                    // The dataView object is stored as a JSON string, which dataviewGet parses
                    // back with the same Gson provider. The input maps are modified in place.
                    viewInfoMap.put("dataView",DWGsonProvider.getGson().toJson(viewInfoMap.get("dataView")));
                    ModelDataUtil.dealInsertMgmtFields(viewInfoMap);
                    // State "C" marks each row for creation when the dataset is executed.
                    dataTable.newRow(viewInfoMap).setState("C");
                });
                this.modelDrivenDaoProvider.getTargetDao().execute(dataset, option);
                // Success result; a flag other than "single" or "batch", or an empty list, falls
                // through to the false result.
                return EaiResultUtil.getDWEAIResult(null);
            }
        } else if ("batch".equals(dataView.getPublishFlag())) {
            // batch
            if (CollectionUtils.isNotEmpty(dataView.getViewInfos())) {
                DWDataSetOperationOption option = new DWDataSetOperationOption();
                option.setTenantEnabled(false);
                option.setManagementFieldEnabled(false);
                // delete
                String deleteSql = "delete from dw_lcdp_data_view where application= ?";
                this.modelDrivenDaoProvider.getTargetDao()
                        .update(option, deleteSql, new Object[] {dataView.getApplication()});
                // 插入記錄
                DWDataSet dataset = new DWDataSet();
                DWDataTable dataTable = dataset.newTable("dw_lcdp_data_view");
                // Same serialization and management fields as the single branch, applied to every
                // entry.
                dataView.getViewInfos().forEach(viewInfo -> {
                    viewInfo.put("dataView",DWGsonProvider.getGson().toJson(viewInfo.get("dataView")));
                    ModelDataUtil.dealInsertMgmtFields(viewInfo);
                    dataTable.newRow(viewInfo).setState("C");
                });
                this.modelDrivenDaoProvider.getTargetDao().execute(dataset, option);
                return EaiResultUtil.getDWEAIResult(null);
            }
        }
        // Reached for an unknown publish flag or an empty view list; nothing is deleted or
        // inserted then.
        return EaiResultUtil.getDWEAIFalseResult(null);

    }

    /**
     * execute sql & returnSql
     */
    public Map<String, Object> executeSqlDataView(DataViewParameterDTO viewParams, DataViewInfoParameterDTO viewInfo) {
        // Runs a stored raw SQL view and returns its rows keyed by executeTableName, plus
        // returnSql when asked.
        Map<String, Object> returnValue = new HashMap<>();
        DataViewInfoParameterDTO viewInfoOfInput = viewParams.getView_info();
        // Read from the current view_info, which is the stored definition when dataviewGet loaded
        // one.
        String executeTypeParamOfInput = viewInfoOfInput.getExecuteType(); // ex: returnSql
        StringBuilder executeSqlSB = new StringBuilder(viewInfo.getExecuteSql());
        String executeTableName = viewInfo.getExecuteTableName();

        // 取出自定義變數參數
        List<Map<String, Object>> customizedConditionValues = viewParams.getQueryConditionValues();

        // Placeholder handling, including system and custom variable replacement, runs only when
        // the SQL contains "{@".
        if(executeSqlSB.toString().contains("{@")){
            // 二次查詢條件 query
            List<QueryConditionDTO> secondlyQueryParams = viewParams.getSearch_info();
            // 處理共用的查詢
            // 將查詢條件變更
            // ex原始SQL：   select * from wd01 where status in ({@querybody11111111}) limit 500
            // ex要取代的：  {"field":"status","order":1,"operator":"IN","value":"['11']#string","options":null,"level":"","userValue":["11"],"expressValue":[],"conditionSpace":""}
            dealDataViewSearchInfo(executeSqlSB, secondlyQueryParams, customizedConditionValues);
        }

        // From here the text is final apart from optional paging.
        String executeSql = executeSqlSB.toString();

        // useHasNext & pageNo & pageSize
        Boolean useHasNext = viewParams.getUse_has_next() == null ? false : viewParams.getUse_has_next();
        // Paging wraps the SQL instead of editing it; no row count or has_next is produced on this
        // path.
        if(useHasNext){
            int pageSize = viewParams.getPage_size();
            int pageNumber = viewParams.getPage_no();
            // Pages are 1-based: page 3 of size 20 gives offset 40.
            int offset = (pageNumber - 1) * pageSize;
            String limitStr = " LIMIT " + pageSize + " OFFSET " + offset;
            // Example: "SELECT * FROM (select * from wd01) wd01  LIMIT 20 OFFSET 40 ", using
            // executeTableName as the subquery alias.
            executeSql = String.format("SELECT * FROM (%s) %s %s ", executeSql, executeTableName , limitStr);
        }

        // 將完整SQL塞入context
        ModelDrivenContext.getContext().getExtraMap().put("querySQL", executeSql);

        // The SQL is returned alongside the rows, not instead of them, since execution continues
        // below.
        if (StringUtils.equals("returnSql", executeTypeParamOfInput)) {
            //如果是請求參數有傳executeType且值為returnSql的話，則給出組合完的sql
            returnValue.put("returnSql", executeSql);
        }

        // 與報表相同，只執行 SELECT
        SqlValueFields sqlValueFields = new SqlValueFields();
        // The same statement-type check as reports is applied to the final text, after placeholder
        // filling and paging.
        sqlValueFields.setSql(executeSql);
        SqlTypeCheck typeCheck = new SqlTypeCheck(sqlValueFields);
        // A failed check throws IllegalArgumentException with the joined messages, built only on
        // failure, before any query runs.
        Assert.isTrue(typeCheck.getStatus(), () -> String.join(",", typeCheck.getMessages()));

        // Common data-set options are disabled, so the statement runs as written without added
        // tenant or management filters.
        DWDataSetOperationOption daoOption = ModelDataUtil.getDisabledCommonDataSetOperationOption();
        // No bind parameters: all values were inlined into the text earlier.
        List<Map<String, Object>> queryData = this.modelDrivenDaoProvider.getTargetDao().select(daoOption, executeSql, new Object[0]);
        // Rows go under executeTableName, not the view code used by the non-sql path.
        returnValue.put(executeTableName, queryData);
        return returnValue;
    }

    /**
     * Produces readable SQL for returnSql: unwraps the outer subquery select and inlines the
     * parameters.
     */
    public String getSql(DWSqlInfo sqlInfo) throws JSQLParserException {
        String sql = sqlInfo.getSql();

        if (StringUtils.isNotEmpty(sql)) {
            // JSqlParser parses the dialect's rendered SQL; a parse failure throws
            // JSQLParserException to the caller.
            Statement selectSql = CCJSqlParserUtil.parse(sql, null);
            if (selectSql instanceof Select) {
                // Assumes the outer statement is a plain select whose FROM item is a subselect,
                // matching the wrapper built in dataviewGet.
                PlainSelect selectBody = (PlainSelect)((Select)selectSql).getSelectBody();
                if (selectBody.getFromItem() != null) {
                    // Keeps only the inner select body, dropping the outer SELECT * FROM (...)
                    // dataviewAlias layer.
                    sql = ((SubSelect)selectBody.getFromItem()).getSelectBody().toString();
                }
            }
        }

        if (sql != null) {
            SqlParam sqlparam = new SqlParam();
            sqlparam.setSql(sql);
            sqlparam.setParams(sqlInfo.getParameters());
            // Parameters from the full statement are combined into the inner text, so the returned
            // SQL has literal values in place of ?.
            sql = ModelSqlGenerator.getCombinedSql(sqlparam);
        }
        // Returns null only when the dialect rendered no SQL.
        return sql;
    }
}
