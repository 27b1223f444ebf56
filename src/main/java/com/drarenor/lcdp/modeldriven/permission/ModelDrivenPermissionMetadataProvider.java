/*
 * Answers the permission service's metadata requests for model-driven tables, reading through the
 * injected DAO provider with tenant and management-field handling switched off. getSchema first
 * works out a model code from the action id, either by parsing its prefix or by looking it up in
 * the activity table. It then loads that model record and returns its name, comment and field list
 * as a one-element JSON array. getValues returns JSON with total and items keys listing the
 * selectable values for a field: fixed placeholder entries for person and department fields, or a
 * paged distinct query over the column otherwise.
 */
package com.drarenor.lcdp.modeldriven.permission;

import com.drarenor.app.dao.DWPagableQueryInfo;
import com.drarenor.app.dao.DWPaginationQueryResult;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataRowCollection;
import com.drarenor.app.data.DWDataSet;
import com.drarenor.app.data.DWDataSetOperationOption;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.data.permission.controller.DWDataPermissionSchemasParameters;
import com.drarenor.data.permission.controller.DWDataPermissionValuesParameters;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 将按活动流程配置的权限元数据，实时映射成 Iam 需要的权限数据
 */
public class ModelDrivenPermissionMetadataProvider {

    @Autowired(required = false)
    private ModelDrivenDaoProvider modelDrivenDaoProvider;

    /**
     * 前端包装 总记录条数的key
     */
    public final static String KEY_TOTAL = "total";

    /**
     * 前端包装 记录的key
     */
    public final static String KEY_ITEMS = "items";

    /**
     * Prefix that the model part of a two-part action id must contain; its length (ten characters)
     * is what gets cut from the front to leave the model code.
     */
    private final static String DATAENTRY = "DataEntry_";

    /**
     * 获取权限action字段，即模型表的字段列表信息
     * @param parameters 权限查询请求参数
     * @return String
     */
    public String getSchema(DWDataPermissionSchemasParameters parameters) {
        // Choosing the branch on the part count: "DataEntry_order__edit" splits into two parts and
        // is parsed, while "act01" stays one part and is looked up; "DataEntry_order__" also
        // yields one part, because split drops trailing empty strings.
        String[] paths = parameters.getActionId().split("__");
        String modelCode = "";
        if (paths.length > 1) {
            modelCode = parameters.getActionId().split("__")[0];
            // Only the presence of the prefix is tested; the next step cuts off a fixed length
            // from the start of the first part.
            int dataEntryIndex = modelCode.indexOf(DATAENTRY);
            if(dataEntryIndex  == -1) {
                throw new IllegalArgumentException(
                        String.format("actionId format error: correct format is 'DataEntry_模型code__xxx', current actionId is '%s'", modelCode)
                );
            }

            // Example: "DataEntry_order" becomes "order".
            modelCode = modelCode.substring(DATAENTRY.length());
        } else {

            String actionId = parameters.getActionId();

            // The same two switches are set on each query in this class.
            DWDataSetOperationOption option = new DWDataSetOperationOption();
            option.setTenantEnabled(false);
            option.setManagementFieldEnabled(false);

            DWQueryInfo info = new DWQueryInfo("dw_lcdp_model_activity");
            info.addEqualInfo("activity_id", actionId);

            // The query is made by activity_id; the model code sits in the "code" column of the
            // matching activity row.
            DWDataSet dwDataSet = this.modelDrivenDaoProvider.getTargetDao().select(info, option);
            DWDataTable table = dwDataSet.getTable("dw_lcdp_model_activity");

            DWDataRowCollection rows = table.getRows();
            // No matching activity is rejected as a bad argument; when several rows match, only
            // the first one's code is used.
            if(rows.size() <= 0) {
                throw new IllegalArgumentException(String.format("can't find modelCode by actionId: '%s'", actionId));
            }

            modelCode = (String)rows.get(0).get("code");
        }

        List<Map<String, Object>> result = new ArrayList<>();

        DWQueryInfo queryInfo = new DWQueryInfo("dw_lcdp_model");
        queryInfo.addEqualInfo("code", modelCode);

        DWDataSetOperationOption option = new DWDataSetOperationOption();
        option.setTenantEnabled(false);
        option.setManagementFieldEnabled(false);

        DWDataSet modelTables = this.modelDrivenDaoProvider.getTargetDao().select(queryInfo, option);
        DWDataRowCollection rows = modelTables.getTable("dw_lcdp_model").getRows();

        DWDataRow row = null;
        // A null or empty result for the model code raises IllegalStateException instead of
        // returning an empty schema.
        if (rows != null && rows.size() > 0) {
            // 取查询结果的第一条模型记录
            row = rows.get(0);
        } else {
            throw new IllegalStateException(String.format("model '%s' is not existed", modelCode));
        }

        // 1、解析数据模型字段列表
        ModelSchemaDTO model = ModelSchemaUtil.parseModelSchema(row);

        // 2、转换成Iam字段列表视图，
        List<Map<String, Object>> iamTableFields = model.getFields().stream().map(meta -> {
            // Each field becomes an id/name/dataType map, keeping the order that getFields
            // returns.
            Map<String, Object> tmp = new HashMap<>();
            tmp.put("id", meta.getFieldId());
            tmp.put("name", meta.getFieldName());
            tmp.put("dataType", meta.getFieldType());
            return tmp;
        }).collect(Collectors.toList());

        // 3、包装成模型，tablename，表字段列表
        Map<String, Object> schema = new HashMap<>();
        // The table entry uses the model name as its id and the model comment as its display name.
        schema.put("id", model.getName());
        schema.put("name", model.getComment());
        schema.put("fields", iamTableFields);

        result.add(schema);

        // The result list always holds exactly one entry, so the JSON is a single-element array.
        return DWGsonProvider.getGson().toJson(result);
    }

    /**
     * 获取字段的可选取值
     * @param parameters 权限查询请求参数
     * @return String
     */
    public String getValues(DWDataPermissionValuesParameters parameters) {

        // Paging values only reach the database in the final branch; the two fixed lists ignore
        // them.
        int pageNum = parameters.getPageNum();
        int pageSize = parameters.getPageSize();
        String tableName = parameters.getTableName();
        String fieldName = parameters.getFieldName();

        DWPagableQueryInfo pageQueryInfo = new DWPagableQueryInfo();
        pageQueryInfo.setPageNumber(pageNum);
        pageQueryInfo.setPageSize(pageSize);
        pageQueryInfo.setTableName(tableName);

        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> items = new ArrayList<>();

        // Person fields get placeholder ids starting with "@" instead of stored values.
        if (fieldName.equals("owner_emp_id") || fieldName.equals("create_by") ) {
            // 人员动态服务SpEL表达式
            Map<String, Object> currentUserId = new HashMap<>();
            currentUserId.put("id", "@currentUserId");
            currentUserId.put("name", "当前用户");

            Map<String, Object> currentEmpId = new HashMap<>();
            currentEmpId.put("id", "@currentEmpId");
            currentEmpId.put("name", "当前用户绑定员工id");

            Map<String, Object> subordinateUserId = new HashMap<>();
            subordinateUserId.put("id", "@subordinateUserId");
            subordinateUserId.put("name", "当前用户绑定员工的下属用户id");

            Map<String, Object> subordinateEmpId = new HashMap<>();
            subordinateEmpId.put("id", "@subordinateEmpId");
            subordinateEmpId.put("name", "当前用户绑定员工的下属员工id");

            Map<String, Object> subordinateSubUserId = new HashMap<>();
            subordinateSubUserId.put("id", "@subordinateSubUserId");
            subordinateSubUserId.put("name", "当前用户绑定员工的下属用户id,包括子下属");

            Map<String, Object> subordinateSubEmpId = new HashMap<>();
            subordinateSubEmpId.put("id", "@subordinateSubEmpId");
            subordinateSubEmpId.put("name", "当前用户绑定员工的下属员工id,包括子下属");

            items.add(currentUserId);
            items.add(currentEmpId);
            items.add(subordinateUserId);
            items.add(subordinateEmpId);
            items.add(subordinateSubUserId);
            items.add(subordinateSubEmpId);

            // Total is the list size, 6 here, regardless of page number or size.
            result.put(KEY_TOTAL, items.size());
            result.put(KEY_ITEMS, items);
        } else if(fieldName.equals("owner_dept_id") ) {
            // 部门动态服务SpEL表达式
            Map<String, Object> currentDeptIds = new HashMap<>();
            currentDeptIds.put("id", "@currentDeptIds");
            currentDeptIds.put("name", "当前用户绑定员工所属部门");

            Map<String, Object> currentDeptSubIds = new HashMap<>();
            currentDeptSubIds.put("id", "@currentDeptSubIds");
            currentDeptSubIds.put("name", "当前用户绑定员工所属部门及其所有子部门");

            items.add(currentDeptIds);
            items.add(currentDeptSubIds);

            // Total is 2 for the department placeholders.
            result.put(KEY_TOTAL, items.size());
            result.put(KEY_ITEMS, items);
        } else {
            // 其他字段，分页查询该字段的去重取值
            // 字段名直接拼入sql，只允许标识符字符
            if (!fieldName.matches("[A-Za-z0-9_]*")) {
                throw new IllegalArgumentException(String.format("invalid fieldName: '%s'", fieldName));
            }
            // For fieldName "status" this selects " DISTINCT status as id ,status as name", so
            // database rows carry the same id/name keys as the fixed entries.
            pageQueryInfo.addSelectField(new String[]{ String.format(" DISTINCT %s as id ,%s as name", fieldName, fieldName) });

            DWDataSetOperationOption option = new DWDataSetOperationOption();
            option.setTenantEnabled(false);
            option.setManagementFieldEnabled(false);

            // The result holds both the overall row count and one page of rows.
            DWPaginationQueryResult queryResult = modelDrivenDaoProvider.getTargetDao().selectWithPage(pageQueryInfo, option);

            // Total comes from the paged result's row count, not from the size of the returned
            // page.
            result.put(KEY_TOTAL, queryResult.getRowCount());
            // Items are the rows stored in the data set's source map under the queried table name.
            result.put(KEY_ITEMS, queryResult.getDataSet().getTable(tableName).getDataSet().getSourceMap().get(tableName));
        }

        // Every branch serialises the same two-key shape.
        return DWGsonProvider.getGson().toJson(result);
    }

}
