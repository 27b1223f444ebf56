/*
 * Turns an ordered list of QueryConditionDTO items into a nested DWQueryCondition tree, and builds
 * each DWQueryField from an item's operator and values. The generateCondition overloads walk one
 * shared iterator recursively: an item marked "(" opens a child condition, and ")" sends the items
 * after it back up one level. Each item is added through dealQueryConditions or dealVariables,
 * which call generateQueryFields and then join the level using the logic of the item before it.
 * The variable-aware path also puts custom variable values into the item and asks
 * SystemVariableUtil for system-variable fields. Two helpers render a condition as text and add
 * the fixed 1 = 2 check.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryField;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.lcdp.modeldriven.dataview.utils.DataViewFieldUtil;
import com.drarenor.lcdp.modeldriven.dataview.utils.SystemVariableUtil;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QueryConditionUtils {
    /**系统变量机制查询,找不到变量时设置为null即可*/
    private final SystemVariableUtil systemVariableUtil;

    /**
     * Takes an Optional so the component can be created when no SystemVariableUtil bean exists;
     * the field then holds null. Only the equal/not_equal branch of dealVariables reads it.
     */
    @Autowired
    public QueryConditionUtils(Optional<SystemVariableUtil> optionalSystemVariableUtil){
      this.systemVariableUtil = optionalSystemVariableUtil.orElse(null);
    }

    /**
     * 条件查询器迭代
     * @param logic 第一个参数之逻辑
     */
    public DWQueryCondition generateCondition(Iterator<?> it, DWQueryCondition condition, String logic){
                /* 采用递归处理嵌套的条件查询数据 */
        while (it.hasNext()){
            // Each item is taken once from the shared iterator. The logic applied to it is the one
            // passed in, which is the previous item's logic, or the caller's argument for the
            // first item. Its own getLogic() is handed on to the next item.
            QueryConditionDTO current =(QueryConditionDTO) it.next();
            if("(".equals(current.getBracket())){//先处理 ( 括号
                // The child is attached to the current level before the item is added, so the
                // bracketed item becomes the child's first entry.
                DWQueryCondition innerCondition = new DWQueryCondition();
                condition.addCondition(innerCondition);

                // Recursion then continues inside the child on the same iterator, so every item up
                // to the matching ")" is added at that level.
                this.dealQueryConditions(innerCondition,current,logic);

                //获取的condition参数，必须与generateCondition中的第一个参数类型一致
                this.generateCondition(it,innerCondition,current.getLogic());
            }else if(")".equals(current.getBracket())){ //再处理 ) 括号
                // The closing item still belongs to the inner level; only the items after it
                // continue one level up, through getParentCondition().
                this.dealQueryConditions(condition,current,logic);
                this.generateCondition(it,condition.getParentCondition(),current.getLogic());
            }else {
                // 当前那层condition, 及目前往上返回的那一层condition
                this.dealQueryConditions(condition,current,logic);
                // Plain items stay at the current level.
                this.generateCondition(it,condition,current.getLogic());
            }
        }

        // Each recursive call drains the iterator, so recursion depth grows with the item count
        // and the while loop normally ends after its first pass. The results of inner calls are
        // discarded, and the outermost caller gets back the condition it passed in. Example: A
        // (logic OR), B "(" (logic AND), C ")" puts A at the top joined with the caller's logic, B
        // into a new child joined with OR, C into that child joined with AND, and later items back
        // at the top.
        return condition;
    }

    /**
     * 条件查询器迭代
     * @param variables  第三參數，自定義查詢參數，用於產生自定義條件查詢
     */
    public DWQueryCondition generateCondition(Iterator<?> it, DWQueryCondition condition, List<Map<String, Object>> variables){
        // Starts with null logic, so the first item is joined with ANDJoin, because only "OR"
        // selects ORJoin.
        return this.generateCondition(it,condition,null,variables);
    }

    /**
     * 条件查询器迭代
     * @param logic 第一個參數之邏輯
     * @param variables 第四參數，自定義查詢參數，用於產生自定義條件查詢
     */
    public DWQueryCondition generateCondition(Iterator<?> it, DWQueryCondition condition, String logic, List<Map<String, Object>> variables){
        /* 采用递归处理嵌套的条件查询数据 */
        while (it.hasNext()){
            // Same bracket handling as the logic-only overload, but each item goes through
            // dealVariables, so variables in its values are resolved before the field is built.
            // The variables list is passed unchanged to every level.
            QueryConditionDTO current =(QueryConditionDTO) it.next();
            if("(".equals(current.getBracket())){//先处理 ( 括号
                DWQueryCondition innerCondition = new DWQueryCondition();
                condition.addCondition(innerCondition);

                // 处理系统变量及自定义变量
                this.dealVariables(innerCondition, current, logic, variables);

                //获取的condition参数，必须与generateCondition中的第一个参数类型一致
                this.generateCondition(it,innerCondition,current.getLogic(),variables);
            }else if(")".equals(current.getBracket())){ //再处理 ) 括号
                // 处理系统变量及自定义变量
                this.dealVariables(condition, current, logic, variables);
                this.generateCondition(it,condition.getParentCondition(),current.getLogic(),variables);
            }else {
                // 当前那层condition, 及目前往上返回的那一层condition
                // 处理系统变量及自定义变量
                this.dealVariables(condition, current, logic, variables);
                this.generateCondition(it,condition,current.getLogic(),variables);
            }
        }

        // Returns this call's level; for the outermost call that is the root the caller supplied.
        return condition;
    }

    /**
     * 处理条件查询语句
     * @param logic 第三參數之邏輯
     */
    public void dealQueryConditions(DWQueryCondition condition, QueryConditionDTO current, String logic){
        // Adds the one field built from the item to the given level. An unsupported operator makes
        // generateQueryFields throw before anything is added.
        List<DWQueryField> queryFieldList = new ArrayList<>();

        queryFieldList.add(this.generateQueryFields(current));

        queryFieldList.forEach(queryField -> {
            condition.addFieldInfo(queryField.getName(),queryField.getOperator(),queryField.getValues());
        });

        // 处理该层的查询逻辑
        if("OR".equals(logic)){
            condition.ORJoin();
        }else{
            // Any logic other than exactly "OR", including null or lowercase "or", joins with
            // ANDJoin.
            condition.ANDJoin();
        }
    }

    /**
     * 系统变量，自定义变量的处理
     * 处理条件查询语句
     * @param logic 第三參數之邏輯
     * @param variables 無效則不處理
     */
    public void dealVariables(DWQueryCondition condition, QueryConditionDTO current, String logic,List<Map<String, Object>> variables){
        // For equal and not_equal, fields from SystemVariableUtil come first and custom-variable
        // fields follow. An empty search_value adds no field, but the level is still joined below.
        List<DWQueryField> queryFieldList = new ArrayList<>();

        // equal 跟 not_equal 可以去判断系统变量跟自定义变量
        if("equal".equals(current.getSearch_operator()) ||
                "not_equal".equals(current.getSearch_operator())){
            if(CollectionUtils.isNotEmpty(current.getSearch_value())){
                // System variables are read only when systemVariableUtil is present; this runs
                // only for equal or not_equal with a non-empty value list.
                if(systemVariableUtil != null){
                    queryFieldList.addAll(systemVariableUtil.getSystemVariableValue(current));  // 处理系统变量
                }
                queryFieldList.addAll(this.generateQueryFieldsByCustomVariables(current, variables));  // 处理自定义变量
            }
        }else {
            // Other operators skip system variables and use only the custom-variable result. That
            // result may be a fixed-size list, which is fine because it is only iterated.
            queryFieldList = this.generateQueryFieldsByCustomVariables(current, variables);
        }

        queryFieldList.forEach(queryField -> {
            condition.addFieldInfo(queryField.getName(),queryField.getOperator(),queryField.getValues());
        });

        // 处理该层的查询逻辑
        if("OR".equals(logic)){
            condition.ORJoin();
        }else{
            condition.ANDJoin();
        }
    }

    /**
     * 自定義變量的處理
     */
    public List<DWQueryField> generateQueryFieldsByCustomVariables(QueryConditionDTO current, List<Map<String, Object>> variables){
        // Returns an empty list when search_value is empty; otherwise it returns exactly one
        // field.
        List<DWQueryField> result = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(current.getSearch_value())){ //查詢條件不為空
            List<?> valueList = current.getSearch_value();
            if(CollectionUtils.isNotEmpty(variables)){  //处理自定义变量
                // Only the first map in variables is read. Each key that appears among the item's
                // original values replaces search_value on the DTO itself, so the caller's item is
                // changed; if several keys match, the last one visited wins. Example: values
                // ["deptVar"] with variables [{deptVar: ["D1","D2"]}] become ["D1","D2"], and an
                // equal operator then uses only "D1".
                variables.get(0).forEach((propertyName,propertyValue)->{
                    if(valueList.contains(propertyName)){ //如果value为变量替换value即可
                        if(propertyValue instanceof List){
                            current.setSearch_value((List<Object>)propertyValue);
                        }else {
                            // A value that is not a list is wrapped as a one-element list, so
                            // generateQueryFields can read index 0.
                            current.setSearch_value(Arrays.asList(propertyValue));
                        }
                    }
                });
            }

            result = Arrays.asList(this.generateQueryFields(current));
        }
        return result;
    }

    /**
     * 根据条件(当前那一项查询条件)，来获取查询信息存入DWQueryField
     * @param current 为当前那一项QueryconditionDTO结构
     */
    public DWQueryField generateQueryFields(QueryConditionDTO current){
        DWQueryField result = null;
        // current.getSearch_operator() 就是查询条件的判断
        // 查询条件的种类就决定要去写那些栏位的判断

        // 解析栏位名称
        String currentSearchItem = DataViewFieldUtil.getQueryField(current);
        DWQueryField currentQueryField = null;
        // A null operator makes this switch throw NullPointerException instead of reaching
        // default.
        switch (current.getSearch_operator()){
            // The comparison cases use only element 0 of search_value; any further values are
            // ignored.
            case "equal":
                // DWQueryField判断语句
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.Equals,                            //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0) });    //查询的值
                break;
            case "not_equal":
                // DWQueryField判断语句
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.NotEquals,                         //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0) });    //查询的值
                break;
            case "greater_equal":
                // DWQueryField判断语句
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.GreaterThanOrEqualTo,              //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0) });    //查询的值
                break;
            case "less_equal":
                // DWQueryField判断语句
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.LessThanOrEqualTo,                 //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0) });    //查询的值
                break;
            case "greater":
                // DWQueryField判断语句
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.GreaterThan,                       //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0) });    //查询的值
                break;
            case "less":
                // DWQueryField判断语句
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.LessThan,                          //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0) });    //查询的值
                break;
            case "like_r":
                // DWQueryField判断语句，左匹配
                currentQueryField = new DWQueryField(currentSearchItem,                         //栏位
                        DWQueryValueOperator.Like,        //运算符号
                        new Object[]{ CollectionUtils.get(current.getSearch_value(),0).toString().replace("%","\\\\%") + "%" });    //查询的值
                break;
            case "like":
                // DWQueryField判断语句，左右匹配,  ex: ADD20050331009S内有2005
                currentQueryField = new DWQueryField(currentSearchItem,
                        DWQueryValueOperator.Like,
                        new Object[]{ "%" + CollectionUtils.get(current.getSearch_value(),0).toString().replace("%","\\\\%") + "%" });
                break;
            case "l_like":
                // DWQueryField判断语句，右匹配
                currentQueryField = new DWQueryField(currentSearchItem,                     //栏位
                        DWQueryValueOperator.Like,  //运算符号
                        new Object[]{ "%" + CollectionUtils.get(current.getSearch_value(),0).toString().replace("%","\\\\%") });    //查询的值
                break;
            case "not_like":
                //  DWQueryField判断语句，检验不等于
                currentQueryField = new DWQueryField(currentSearchItem,         //栏位
                        DWQueryValueOperator.NotLike,                           //运算符号
                        new Object[]{ "%" + CollectionUtils.get(current.getSearch_value(),0).toString().replace("%","\\\\%") + "%" });    //查询的值
                break;
            case "exist":
                // 因为前端的值可能不只一个值(多选时), 因此添加时要使用In
                currentQueryField = new DWQueryField(currentSearchItem,
                        DWQueryValueOperator.In,
                        current.getSearch_value().toArray(new Object[1]));
                break;
            case "not exist":
                // 因为前端的值可能不只一个值(多选时), 因此添加时要使用NotIn
                String[] fieldStr = currentSearchItem.split("\\.");      //只取字段名，去掉表名前缀

                // Only the text after the last dot is kept, so t.status becomes status; a name
                // with no dot is used as is.
                currentQueryField = new DWQueryField(
                        fieldStr[fieldStr.length - 1],
                        DWQueryValueOperator.NotIn,
                        current.getSearch_value().toArray(new Object[1]));
                break;
            case "between":
                // 查询值为区间的起止值
                currentQueryField = new DWQueryField(currentSearchItem,
                        DWQueryValueOperator.Between,
                        current.getSearch_value().toArray(new Object[1]));
                break;
            default:
                String msg = String.format(
                        "operator '%s' is not supported",
                        current.getSearch_operator()
                );
                // Unknown operators stop here, with the operator text in the message.
                throw new IllegalArgumentException(msg);
        }

        result = currentQueryField;

        return result;
    }

    /**
     * 專案DWQueryField取出後的條件印出"條件"
     */
    public <T> List<T> getPrintConditionData(DWQueryCondition queryCondition){
        List<T> whereCondition = new ArrayList<>();
        // Casts each item of the condition to DWQueryField and renders it as its name, the
        // operator's value and the values list, separated by spaces; a field amount with values
        // {100} gives "amount <operator value> [100]".
        queryCondition.getItems().stream().forEach(whereRowCondition ->{
            DWQueryField queryField = (DWQueryField) (Object) whereRowCondition;
            StringBuilder whereString = new StringBuilder()
                                                .append(queryField.getName())
                                                .append(" ").append(queryField.getOperator().getValue())
                                                .append(" ").append(Arrays.asList(queryField.getValues()));
            // The unchecked cast means the list holds Strings whatever T the caller names.
            whereCondition.add((T)whereString.toString());
        });

        return whereCondition;
    }

    /**
     * <h3>加入永不成立的條件 1 = 2</h3>
     */
    public DWQueryCondition addAlwaysNotEqual(DWQueryCondition queryCondition){
        // Returns whatever addEqualInfo returns for the constant pair 1 and 2.
        return queryCondition.addEqualInfo("1","2");
    }
}
