/*
 * Collects the string names that data-entry code shares for storage and queries. These are the
 * form-info table and its columns, the tenant and app columns, the keys that describe one search
 * condition (field, operator, value, bracket, order, logic) and the operator tokens such a
 * condition may carry. They also include the keys and directions of a sort entry and the node and
 * parent-node columns of a tree. Every member is a static final String set from a literal, so the
 * class holds no state and needs no call order.
 */
package com.drarenor.lcdp.modeldriven.constants;

/**
 * DataEntryDBConstants
 */
public final class DataEntryDBConstants {

    /**
     * Private and empty, so no instance can be made from outside, and with the class final nothing
     * can extend it either. Unlike the sibling constant classes it does not throw, so an instance
     * made through reflection would succeed.
     */
    private DataEntryDBConstants() {
    }

    /**
     * Each field here is a compile-time constant, so the compiler copies its value into every
     * class that reads it; after changing a value, every such class must be recompiled or it keeps
     * the old string. The same "app_id" text is also held by ModelDBConstants.APP_ID_FIELD_NAME as
     * a separate field, so changing one leaves the other as it is.
     */
    public static final String APP_ID_FIELD_NAME = "app_id";

    //固定属性：数据管理状态
    public static final String DATA_TABLE_MANAGE_STATUS_FIELD_NAME = "manage_status";
    /**
     * 表单相关信息表
     */
    public static final String FORM_INFO_TABLE_NAME = "dw_lcdp_form_info";
    /**
     * 表单信息表－表单表名称
     */
    public static final String FORM_INFO_TABLE_NAME_FIELD_NAME = "table_name";
    /**
     * 表单信息表－表单表HASH版本
     */
    public static final String FORM_INFO_HASH_VERSION_FIELD_NAME = "hash_version";
    /**
     * 租户ID
     */
    public static final String TENANT_ID_FIELD_NAME = "tenant_id";
    /**
     * 用户表名称
     */
    public static final String USER_TABLE_NAME_FIELD_NAME = "user_table_name";
    /**
     * 查询信息－查询字段
     */
    public static final String SEARCH_INFO_FIELD = "search_field";
    /**
     * 查询信息－查询算符
     */
    public static final String SEARCH_INFO_OPERATOR = "search_operator";
    /**
     * 查询信息－查询值
     */
    public static final String SEARCH_INFO_VALUE = "search_value";
    /**
     * 查询信息－查询括号
     */
    public static final String SEARCH_INFO_BRACKET = "bracket";
    /**
     * 查询信息－查询顺序
     */
    public static final String SEARCH_INFO_ORDER = "order";
    /**
     * 查询信息－查询逻辑
     */
    public static final String SEARCH_INFO_LOGIC = "logic";
    /**
     * 查询操作－等于
     */
    public static final String SEARCH_OPERATION_EUQAL = "equal";
    /**
     * 查询操作－大于等于
     */
    public static final String SEARCH_OPERATION_GREATER_EQUAL = "greater_equal";
    /**
     * 查询操作－小于等于
     */
    public static final String SEARCH_OPERATION_LESS_EQUAL = "less_equal";
    /**
     * 查询操作－大于
     */
    public static final String SEARCH_OPERATION_GREATER = "greater";
    /**
     * 查询操作－小于
     */
    public static final String SEARCH_OPERATION_LESS = "less";
    /**
     * 查询操作－不等于
     */
    public static final String SEARCH_OPERATION_NOT_EQUAL = "not_equal";
    /**
     * 查询操作－后者相似
     */
    public static final String SEARCH_OPERATION_LIKE_R = "like_r";
    /**
     * 查询操作－包含
     */
    public static final String SEARCH_OPERATION_LIKE = "like";
    /**
     * 查询操作－前者相似
     */
    public static final String SEARCH_OPERATION_L_LIKE = "l_like";
    /**
     * 查询操作－不包含
     */
    public static final String SEARCH_OPERATION_NOT_LIKE = "not_like";
    /**
     * 查询操作－存在
     */
    public static final String SEARCH_OPERATION_EXIST = "exist";
    /**
     * 查询操作－不存在
     */
    public static final String SEARCH_OPERATION_NOT_EXISTS = "not exist";
    /**
     * 查询操作－介于
     */
    public static final String SEARCH_OPERATION_BETWEEN = "between";
    /**
     * 排序信息－排序字段
     */
    public static final String SORT_INFO_FIELD = "sort_field";
    /**
     * 排序信息－排序类型
     */
    public static final String SORT_INFO_TYPE = "sort_type";
    /**
     * 排序信息－排序顺序
     */
    public static final String SORT_INFO_SEQ = "sort_seq";
    /**
     * 排序类型－递减
     */
    public static final String SORT_TYPE_DESC = "desc";
    /**
     * 排序类型－递增
     */
    public static final String SORT_TYPE_ASC = "asc";
    /**
     * 树结构节点ID.
     */
    public static final String NODE_ID = "node_id";
    /**
     * 树结构父节点ID.
     */
    public static final String PARENT_NODE_ID = "parent_node_id";

}
