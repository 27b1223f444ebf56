/*
 * Loads child-table rows for parent rows by following a nested relation map, and stores them in
 * each parent row under a key named after the child table. Each relation map sends a child table
 * name to a map from parent field names to associated field lists, and may add a "#subRelation"
 * entry holding a map of the same shape for the next level down. The batched path sends one IN
 * query per child table and matches the results back to parents using buildSearchIndex. The
 * per-row path sends one equality query for each parent row. Both paths skip child tables that the
 * API config hides, left-join back to the parent table, call dealQuoteRelation to add joins for
 * QUOTE_QUERY fields, and recurse into "#subRelation". Rows are changed in place and also
 * returned.
 */
package com.drarenor.lcdp.modeldriven.utils.runtime;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.dao.DWOnColumn;
import com.drarenor.app.dao.DWQueryCondition;
import com.drarenor.app.dao.DWQueryInfo;
import com.drarenor.app.dao.DWQueryJoinRelation;
import com.drarenor.app.dao.DWQueryJoinTable;
import com.drarenor.app.dao.DWQueryValueOperator;
import com.drarenor.app.data.DWDataTable;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.enums.ModelFieldRelationTypeEnum;
import com.drarenor.lcdp.modeldriven.extend.ModelDrivenDaoProvider;
import com.drarenor.lcdp.modeldriven.model.ModelApiField;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.utils.DataEntryDataUtil;
import com.drarenor.lcdp.modeldriven.utils.ParamValidateUtil;
import com.drarenor.lcdp.modeldriven.utils.QueryConditionUtils;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModelSubDataQueryUtil {
    private static final Logger logger = LoggerFactory.getLogger(ModelSubDataQueryUtil.class);
    private static final String CLASS_LOG_TAG = "[" + ModelSubDataQueryUtil.class.getSimpleName() + "]";

    /**
     * A target DAO is fetched from this provider for each child query.
     */
    @Autowired
    private ModelDrivenDaoProvider modelDrivenDaoProvider;

    /**
     * Used only to render query conditions for debug logging.
     */
    @Autowired
    QueryConditionUtils queryConditionUtils;

    /**
     * 根据多表级联信息配置，逐层查询所有SubTable(多表) Collection Quote 查询结果
     * 1.通过精确关联子表关联规则key值(Master表字段值)获取in(key)查询结果记录
     * 2.根据查询子表结果记录，分组通过子表Quote表字段(Master表字段)记录数据Value值，append到Master表记录数组中
     * 3.递归处理孙子表，依次类推
     *
     * @param parentRows              Parent表(Master表)Row数据，可能为单行或多行
     * @param collectionQuoteRelations SubTable Quote表字段(Master表字段),比对规则映射 <Sub表Quote表字段(Master表字段),[关联Sub表字段]>
     * @param modelSchemaDTO
     * @param tileApiConfig
     * @return
     */
    public List<Map<String, Object>> getFastChildrenQueryByCollectionQuoteRelation(String parentTableName, List<Map<String, Object>> parentRows, Map<String, Object> collectionQuoteRelations, ModelSchemaDTO modelSchemaDTO, Map<String, List<ModelApiField>> tileApiConfig) {
        // A null or empty parent list is returned as it is, and no query runs. The method then
        // checks the first row only for fields that share a child table's name, because such a
        // field would otherwise be overwritten by that child table's list.
        if (CollectionUtils.isEmpty(parentRows)) {
            return parentRows;
        }
        // 判断对应的子表名不能和实体名字段重名
        Set<String> subTables = collectionQuoteRelations.keySet();
        Map<String, Object> firstRow = parentRows.get(0);
        List<String> existsFieldsInMasterRow = subTables.stream().filter(firstRow::containsKey).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(existsFieldsInMasterRow)) {
            String errorMessage = String.format(ResourceBundleUtils.getString("paramValidate.subDataMerge.parentDataHaveSubTableName"), StringUtils.join(existsFieldsInMasterRow, ","));
            throw new DWRuntimeException(errorMessage);
        }

        Iterator<Map.Entry<String, Object>> iterator = collectionQuoteRelations.entrySet().iterator();
        // 逐层处理表(Master/Sub表)Quote关联查询，再补充关联子表返回结果
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String subTableName = next.getKey();
            logger.debug("{} query subTables({})", CLASS_LOG_TAG, subTableName);
            // A child table is hidden when the parent table's API config has a field whose full
            // path ends in the child table's name (for example "order.items" ends in "items") and
            // that field's show flag is false. Hidden child tables get no key at all in the parent
            // rows. Only the first matching field is consulted.
            if (MapUtils.isNotEmpty(tileApiConfig) && CollectionUtils.isNotEmpty(tileApiConfig.get(parentTableName))) {
                Optional<ModelApiField> subTableApiFieldConfig = tileApiConfig.get(parentTableName).stream().filter(modelApiField -> {
                    String[] split = modelApiField.getFullPath().split("\\.");
                    int length = split.length;
                    String field = split[length - 1];
                    return field.equals(subTableName);
                }).findFirst();
                if (subTableApiFieldConfig.isPresent()) {
                    ModelApiField subTableApiField = subTableApiFieldConfig.get();
                    if (subTableApiField.getShow() == false) {
                        logger.warn("{}[getFastChildrenQueryByCollectionQuoteRelation] table:{} ApiField's show is {}, ignored to return data",
                                CLASS_LOG_TAG, subTableName, subTableApiField.getShow()
                        );
                        continue;
                    }
                }
            }
            // A relation entry with no matching child schema is skipped without any query, so the
            // parent rows get no key for it.
            Optional<ModelSchemaDTO> optionalSubModelSchema = modelSchemaDTO.getChildren().stream().filter(schema -> schema.getName().equals(subTableName)).findFirst();
            if (optionalSubModelSchema.isPresent()) {
                ModelSchemaDTO subModelSchemaDTO = optionalSubModelSchema.get();
                DWQueryInfo queryinfo = new DWQueryInfo();
                queryinfo.setTableName(subTableName);
                // 通过子表关联IN条件查询
                DWQueryCondition subTableQueryCondition = new DWQueryCondition();
                List<String> tableAssociatedFields = new ArrayList<>();
                List<DWOnColumn> conditions = new ArrayList<>();
                // IN查询时，多个Master表字段映射的Sub表多字段，以上一层的查询结果返回值决定
                AtomicReference<List<String>> parentColOrQutFieldNamesOfChildTable = new AtomicReference<>();
                List<String> initFieldNames = new ArrayList<>();
                parentColOrQutFieldNamesOfChildTable.set(initFieldNames);
                // 针对每一个子表字段名，获取对应Master表字段值
                ((Map) collectionQuoteRelations.get(subTableName)).forEach((BiConsumer<String, Object>) (masterField, associatedFields) -> {
                    if (!"#subRelation".equals(masterField)) {
                        parentColOrQutFieldNamesOfChildTable.get().add(masterField);
                        // Values are taken from every parent row, with duplicates and nulls kept.
                        // For example, parent ids 1, 1 and 2 produce IN (1, 1, 2).
                        List<?> rowValues = parentRows.stream().map(masterRow -> masterRow.get(masterField)).collect(Collectors.toList());
                        Object[] inValues = rowValues.toArray(new Object[1]);
                        // The same field name is used for the child-side condition and for the
                        // parent column in the join, so the child table must have a column with
                        // the parent field's name.
                        subTableQueryCondition.addFieldInfo(masterField, DWQueryValueOperator.In, inValues);
                        tableAssociatedFields.addAll((List) associatedFields);
                        conditions.add(new DWOnColumn(masterField, DWQueryValueOperator.Equals, masterField));
                    }
                });
                //增加子表关联父表字段的展示字段
                if (CollectionUtils.isNotEmpty(tableAssociatedFields)) {
                    // Pulls the associated parent-table fields into the child result through the
                    // join, so each child row carries them.
                    queryinfo.addJoinTableSelectField(parentTableName, tableAssociatedFields.toArray(new String[1]));
                }
                // 子表对应SubTable级联表(Quote表/Collection表)关联查询
                dealQuoteRelation(queryinfo, subModelSchemaDTO);
                // 增加关联条件
                queryinfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(parentTableName), conditions.toArray(new DWOnColumn[1]));
                queryinfo.setCondition(subTableQueryCondition);
                // API Config接口，按照Config对象配置字段设置查询字段
                if (MapUtils.isNotEmpty(tileApiConfig) && CollectionUtils.isNotEmpty(tileApiConfig.get(subTableName))) {
                    // When the API config lists fields for this child table, only those fields are
                    // selected; otherwise every child column is selected.
                    List selectFieldsByApiConfig = ParamValidateUtil.getSelectFieldsByApiConfig(tileApiConfig, subTableName, subModelSchemaDTO, queryinfo);
                    selectFieldsByApiConfig.forEach((Consumer<String>) path -> queryinfo.addSelectField(path));
                } else {
                    queryinfo.addSelectField(subTableName + ".*");
                }
                // The DAO result can hold several tables, so the child table's data is picked out
                // by its name.
                DWDataTable childrenResult = modelDrivenDaoProvider.getTargetDao().select(queryinfo).getTable(subTableName);
                List<Map<String, Object>> subTableData = DataEntryDataUtil.convertFromJson(childrenResult);
                // step 2 :将子表查询结果压入Master表对应记录集合中
                // 对当前表(Master/Subtable表)的查询结果按子表级联表Quote查询字段进行分组
                if (CollectionUtils.isNotEmpty(subTableData)) {
                    List<String> relationNames = parentColOrQutFieldNamesOfChildTable.get();
                    // Both sides are grouped by the joined relation values. For example, with
                    // relation names [orderId, lineNo], the child row {orderId:5, lineNo:2} and
                    // every parent row with the same values share the key "5_2".
                    Map<String, List<Map<String, Object>>> childrenIndexAndData = subTableData.stream().collect(Collectors.groupingBy(childrenRow -> buildSearchIndex(childrenRow, relationNames)));
                    Map<String, List<Map<String, Object>>> masterIndexAndData = parentRows.stream().collect(Collectors.groupingBy(masterRow -> buildSearchIndex(masterRow, relationNames)));

                    childrenIndexAndData.forEach((searchIndex, childrenMatchedRows) -> {
                        // 将查询结果logicdata，包装在Master表记录中
                        List<Map<String, Object>> matchedMasterRows = masterIndexAndData.get(searchIndex);
                        if (CollectionUtils.isNotEmpty(matchedMasterRows)) {
                            matchedMasterRows.forEach(matchedMasterRow -> {
                                // Appends to a list already stored under the child table's key, or
                                // starts a new list, and then stores it back on the row.
                                List<Map<String, Object>> subDataOfMaster = (List) matchedMasterRow.getOrDefault(subTableName, new ArrayList<>());
                                subDataOfMaster.addAll(childrenMatchedRows);
                                matchedMasterRow.put(subTableName, subDataOfMaster);
                            });
                            // Removing a matched key leaves in the map only the parents that found
                            // no children.
                            masterIndexAndData.remove(searchIndex);
                        }
                    });

                    // 针对无查询结果的父表设置Empty子表所在字段
                    masterIndexAndData.values().stream().flatMap(List::stream).forEach(retainParentRow -> retainParentRow.put(subTableName, new ArrayList<>()));
                } else {
                    // 查询子表Empty结果，并无关联Master表
                    // 获取查询条件日志字段
                    if (logger.isDebugEnabled()) {
                        // The condition text is built only when debug logging is on, which avoids
                        // the extra work otherwise.
                        List<String> whereCondition = queryConditionUtils.getPrintConditionData(subTableQueryCondition);
                        logger.debug("{} {} add empty subTable({}) to parent by condition({})", CLASS_LOG_TAG, parentTableName, subTableName, whereCondition);
                    }
                    // 针对Master表设置Empty子表所在字段
                    parentRows.stream().forEach(parentRow -> parentRow.put(subTableName, new ArrayList<>()));
                }

                // step 3: 是否存在更深的子表，有的话，递归继续查询
                Map<String, Object> subRelation = (Map<String, Object>) ((Map) collectionQuoteRelations.get(subTableName)).get("#subRelation");
                if (subRelation != null) {
                    getFastChildrenQueryByCollectionQuoteRelation(subTableName, subTableData, subRelation, subModelSchemaDTO, tileApiConfig);
                }
            }
        }
        // Returns the same list it was given; its rows have been changed in place.
        return parentRows;
    }

    /**
     * 获取子表级联表(Quote表/Collection表)关联结果
     * 1. 获取关联子表记录存在，压入对应级联表字段的结果集
     * 2. 获取关联子表记录不存在，相应级联表字段压入Empty集合
     *
     * @param masterTableName          Master表名
     * @param masterTableRow           单条Mater表查询结果记录数组
     * @param collectionQuoteRelations 精确的级联表关联条件( <Level表,  <Level表字段,Master表字段>>
     * @param modelSchemaDTO           当前表(Master/Subtable表)模型定义
     * @param tileApiConfig            API接口字段配置：过滤限定反参
     * @return
     */
    public Map<String, Object> generateChildernQueryByCollectionQuoteRelation(String masterTableName, Map<String, Object> masterTableRow,
                                                                              Map<String, Object> collectionQuoteRelations, ModelSchemaDTO modelSchemaDTO, Map<String, List<ModelApiField>> tileApiConfig) {
        // Works on a single parent row and sends one equality query per child table. Recursion
        // then runs once per child row, so 10 child rows that each have a grandchild table cost 1
        // + 10 queries. Unlike the batched path, it does not check whether a parent field already
        // has the child table's name.
        Iterator<Map.Entry<String, Object>> iterator = collectionQuoteRelations.entrySet().iterator();
        // 逐层处理表(Master/Subtable表)Quote关联关系，再补充关联子表返回结果
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String subTableName = next.getKey();
            logger.debug("{} query subTables({}) data", CLASS_LOG_TAG, subTableName);
            // Applies the same rule as the batched path: a child table whose config field has show
            // set to false is skipped, and the row gets no key for it.
            if (MapUtils.isNotEmpty(tileApiConfig) && CollectionUtils.isNotEmpty(tileApiConfig.get(masterTableName))) {
                Optional<ModelApiField> subTableApiFieldConfig = tileApiConfig.get(masterTableName).stream().filter(modelApiField -> {
                    String[] split = modelApiField.getFullPath().split("\\.");
                    int length = split.length;
                    String field = split[length - 1];
                    return field.equals(subTableName);
                }).findFirst();
                if (subTableApiFieldConfig.isPresent()) {
                    ModelApiField subTableApiField = subTableApiFieldConfig.get();
                    if (subTableApiField.getShow() == false) {
                        logger.warn("{}[generateChildernQueryByCollectionQuoteRelation] table:{} ApiField's show is {}, ignored to return data",
                                CLASS_LOG_TAG, subTableName, subTableApiField.getShow()
                        );
                        continue;
                    }
                }
            }
            Optional<ModelSchemaDTO> optionalSubModelSchema = modelSchemaDTO.getChildren().stream().filter(schema -> schema.getName().equals(subTableName)).findFirst();
            if (optionalSubModelSchema.isPresent()) {
                ModelSchemaDTO subModelSchemaDTO = optionalSubModelSchema.get();
                DWQueryInfo queryinfo = new DWQueryInfo();
                queryinfo.setTableName(subTableName);
                // 通过子表关联等值条件查询
                DWQueryCondition subTableQueryCondition = new DWQueryCondition();
                List<String> tableAssociatedFields = new ArrayList<>();
                List<DWOnColumn> conditions = new ArrayList<>();
                ((Map) collectionQuoteRelations.get(subTableName)).forEach((BiConsumer<String, Object>) (masterField, associatedFields) -> {
                    if (!"#subRelation".equals(masterField)) {
                        // Filters the child table on this row's value of each relation field.
                        subTableQueryCondition.addEqualInfo(masterField, masterTableRow.get(masterField));
                        tableAssociatedFields.addAll((List) associatedFields);
                        conditions.add(new DWOnColumn(masterField, DWQueryValueOperator.Equals, masterField));
                    }
                });
                //增加子表关联父表字段的展示字段
                if (CollectionUtils.isNotEmpty(tableAssociatedFields)) {
                    queryinfo.addJoinTableSelectField(masterTableName, tableAssociatedFields.toArray(new String[1]));
                }
                // 子表对应SubTable级联表(Quote表/Collection表)关联查询
                dealQuoteRelation(queryinfo, subModelSchemaDTO);
                // 增加关联条件
                queryinfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(masterTableName), conditions.toArray(new DWOnColumn[1]));
                queryinfo.setCondition(subTableQueryCondition);
                // API Config接口，按照Config对象配置字段设置查询字段
                if (MapUtils.isNotEmpty(tileApiConfig) && CollectionUtils.isNotEmpty(tileApiConfig.get(subTableName))) {
                    List selectFieldsByApiConfig = ParamValidateUtil.getSelectFieldsByApiConfig(tileApiConfig, subTableName, subModelSchemaDTO, queryinfo);
                    selectFieldsByApiConfig.forEach((Consumer<String>) path -> queryinfo.addSelectField(path));
                } else {
                    queryinfo.addSelectField(subTableName + ".*");
                }
                DWDataTable childrenResult = modelDrivenDaoProvider.getTargetDao().select(queryinfo).getTable(subTableName);
                List<Map<String, Object>> dataList = DataEntryDataUtil.convertFromJson(childrenResult);
                // Whatever list the query returns replaces any existing value under the child
                // table's key. Nothing is appended, and no empty-list fallback is added.
                masterTableRow.put(subTableName, dataList);
                // step 3: 是否存在更深的子表，有的话，递归继续查询
                Map<String, Object> subRelation = (Map<String, Object>) ((Map) collectionQuoteRelations.get(subTableName)).get("#subRelation");
                if (subRelation != null) {
                    dataList.forEach(data -> {
                        // Each child row map is already inside masterTableRow, so the recursive
                        // call fills in the grandchildren in place.
                        generateChildernQueryByCollectionQuoteRelation(subTableName, data, subRelation, subModelSchemaDTO, tileApiConfig);
                    });
                }
            }
        }
        return masterTableRow;
    }

    // 处理正常的Quote关联表，生成关联的leftJoin语句
    public void dealQuoteRelation(DWQueryInfo queryInfo, ModelSchemaDTO modelSchemaDTO) {
        // Adds a left join and its select fields for each table that this model's QUOTE_QUERY
        // fields reference.
        List<ModelFieldDTO> modelFieldDTOs = modelSchemaDTO.getFields();
        // 对应子表存在属性字段
        if (CollectionUtils.isNotEmpty(modelFieldDTOs)) {
            List<ModelFieldDTO> quoteQueryFields = modelFieldDTOs.stream().filter(modelField -> {
                // Enum valueOf throws if a field's type string is not exactly the name of a
                // ModelFieldRelationTypeEnum constant, so every field type must be one of those
                // names.
                ModelFieldRelationTypeEnum type = ModelFieldRelationTypeEnum.valueOf(modelField.getType());
                return type == ModelFieldRelationTypeEnum.QUOTE_QUERY;
            }).collect(Collectors.toList());
            logger.debug("[dealQuoteRelation] quoteQueryFields size({}) in table({})", quoteQueryFields.size(), modelSchemaDTO.getName());
            if (CollectionUtils.isNotEmpty(quoteQueryFields)) {
                Map<String, String> tableAliasMap = ParamValidateUtil.generateJoinTableAlias(modelSchemaDTO);
                // Grouping by referenced table gives one join per table, carrying one on-column
                // for each quote field that points to it.
                Map<String, List<ModelFieldDTO>> map = quoteQueryFields.stream().collect(Collectors.groupingBy(modelField -> modelField.getAssociatedInfo().getTableName()));
                Iterator<Map.Entry<String, List<ModelFieldDTO>>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<ModelFieldDTO>> next = iterator.next();
                    String quoteTableName = next.getKey();
                    List<ModelFieldDTO> quoteFields = next.getValue();
                    List<DWOnColumn> conditions = new ArrayList<>();
                    String quoteTableAlias = tableAliasMap.get(quoteTableName);
                    for (int i = 0; i < quoteFields.size(); i++) {
                        ModelFieldDTO quoteQueryField = quoteFields.get(i);
                        String fieldId = quoteQueryField.getFieldId();
                        String quoteFieldId = quoteQueryField.getAssociatedInfo().getJoinField().getFieldId();
                        // The referenced table's join field equals this table's field. For
                        // example, join field id and field customerId give id = customerId.
                        conditions.add(new DWOnColumn(quoteFieldId, DWQueryValueOperator.Equals, fieldId));
                        // 已经通过API限定查询结构字段，不再设置otherAssociateFields结果
                        Map<String, Object> modelContextExtra = ModelDrivenContext.getContext().getExtraMap();
                        // When the context flag hasApiConfigResponse is true, the API config has
                        // already chosen the columns, so associated fields are not added. The
                        // stored flag must be a Boolean for this cast to work.
                        if (!(Boolean) modelContextExtra.getOrDefault("hasApiConfigResponse", false)) {
                            List<String> selectFields = new ArrayList<>();
                            List<ModelFieldDTO> otherAssociatedFields = quoteQueryField.getAssociatedInfo().getAssociatedFields();
                            otherAssociatedFields.stream()
                                    .filter(associatedField -> associatedField.isSelectedField())
                                    .forEach(associatedField -> selectFields.add(
                                            quoteTableAlias + "." + associatedField.getFieldId() + " AS " + associatedField.getAlias().getFieldId()
                                    ));
                            queryInfo.addSelectField(selectFields.toArray(new String[selectFields.size()]));
                        }
                    }
                    // The join is added once per referenced table, after all of that table's
                    // on-columns have been collected.
                    queryInfo.setJoinOnColumn(DWQueryJoinRelation.LeftJoin, new DWQueryJoinTable(quoteTableName, quoteTableAlias), conditions.toArray(new DWOnColumn[conditions.size()]));
                }
            }
        }
    }


    /**
     * Joins the row's values for the relation names with "_". A missing key contributes "" and a
     * key mapped to null contributes "null", so {a:1} with names [a, b] gives "1_". An empty name
     * list gives "", which puts every row in one group.
     */
    public String buildSearchIndex(Map<String, Object> row, List<String> relationNames) {
        return relationNames.stream().map(name -> String.valueOf(row.getOrDefault(name, ""))).collect(Collectors.joining("_"));
    }
}
