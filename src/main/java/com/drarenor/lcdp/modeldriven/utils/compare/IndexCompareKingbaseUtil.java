/*
 * Works out which indexes to create, change or drop by comparing a draft model with the live table
 * and, where one exists, the published version. Plain index lists are matched only by name, and
 * TableIndex.equals is used only to spot changed indexes. A column or field whose unique flag
 * changed becomes a unique index through ModelSchemaUtil converters, grouped under AlterIndexEnum
 * keys. Primary-key changes come back as an ordered map. Every method is static, and the class
 * holds no state apart from its logger.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelFieldDTO;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexCompareKingbaseUtil {
    private static final Logger log = LoggerFactory.getLogger(IndexCompareKingbaseUtil.class);
    // 定义类常量
    private static final String _CLASSTAG = "[" + IndexCompareKingbaseUtil.class.getSimpleName() + "]";

    //草稿版、实体表 比较出新增的索引
    public static List<TableIndex> getAddIndexes(List<TableIndex> draftTableIndexes, List<TableIndex> actualTableIndexes) {
        //草稿版、实体表 比较出新增的索引
        List<TableIndex> addIndexes = draftTableIndexes.stream().filter(
                draftTableIndex -> actualTableIndexes.stream().noneMatch(
                        actulTableIndex -> Objects.equals(draftTableIndex.getName(), actulTableIndex.getName())))
                .collect(Collectors.toList());
        // Keeps each draft index whose name matches no live index; for example, draft {a, b} and
        // actual {b} give [a]. Because Objects.equals counts two null names as equal, a nameless
        // draft index is not added when the table also has a nameless one.
        return addIndexes;
    }

    //草稿版、实体表 比较出修改的索引
    public static List<TableIndex> getModifyIndexes(List<TableIndex> draftTableIndexes, List<TableIndex> actualTableIndexes) {
        //草稿版、实体表 比较出修改的索引
        List<TableIndex> modifyIndexes = draftTableIndexes.stream().filter(
                draftIndex -> actualTableIndexes.stream().anyMatch(
                        actualIndex -> Objects.equals(draftIndex.getName(), actualIndex.getName()) && !draftIndex.equals(actualIndex)))
                .collect(Collectors.toList());
        // An index counts as modified when a live index has the same name but equals() reports a
        // difference, so it depends entirely on what TableIndex.equals compares. For example,
        // draft a(x) against actual a(y) gives [a]. Each draft entry scans the whole actual list.
        return modifyIndexes;
    }

    //草稿版对比发布版删除的索引
    public static List<TableIndex> getDropIndexes(List<TableIndex> draftTableIndexes, List<TableIndex> actualTableIndexes, List<TableIndex> publishedTableIndexes) {
        /**
         * 单纯比较草稿版与发布版是不准确的，需要看一下实体表中是否已经存在该索引，否则已经删除不需要重复删除
         * 思路：
         * 1、按名称比较出发布版中存在而草稿版中不存在的TableIndex
         * 2、查看这些TableIndex是否存在于实体表中，如果存在则加入返回列表
         * 没有发布版时，直接比较实体表与草稿版
         **/
        List<TableIndex> validDropIndexes = new ArrayList<>();
        // CollectionUtils.isNotEmpty is also false for null, so a null or empty published list
        // falls through to the direct actual-versus-draft comparison.
        if (CollectionUtils.isNotEmpty(publishedTableIndexes)) {
            // Step one: published indexes whose name no longer appears in the draft.
            List<TableIndex> dropIndexesByComparedModel = publishedTableIndexes.stream().filter(
                    publishedIndex -> draftTableIndexes.stream().noneMatch(
                            draftIndex -> Objects.equals(publishedIndex.getName(), draftIndex.getName())))
                    .collect(Collectors.toList());
            // Step two: keep only candidates still present in the table, so an index that is
            // already gone is not dropped a second time. For example, published {a, b, c}, draft
            // {a} and actual {a, b} give candidates {b, c}, and only {b} remains.
            validDropIndexes = dropIndexesByComparedModel.stream().filter(
                    dropColumn -> actualTableIndexes.stream().anyMatch(
                            actualIndex -> Objects.equals(dropColumn.getName(), actualIndex.getName())))
                    .collect(Collectors.toList());
            log.info(_CLASSTAG + " validDropIndexes({}) = dropIndexesByComparedModel({}) anyMatch in actualTableIndexes:({})",
                    validDropIndexes.stream().map(vCol -> vCol.getName()).collect(Collectors.toList()),
                    dropIndexesByComparedModel.stream().map(dropCol -> dropCol.getName()).collect(Collectors.toList()),
                    actualTableIndexes.stream().map(eCol -> eCol.getName()).collect(Collectors.toList()));
        } else {
            // 外层循环遍历旧列表中的每个元素
            // 使用filter函数只保留不在新列表中的元素
            // 将结果收集到一个新的列表中
            validDropIndexes = actualTableIndexes.stream().filter(
                    actualIndex -> draftTableIndexes.stream().noneMatch(
                            draftIndex -> Objects.equals(actualIndex.getName(), draftIndex.getName())))
                    .collect(Collectors.toList());
        }
        // The returned objects are published-version TableIndex instances in the first branch and
        // live-table instances in the else branch.
        return validDropIndexes;
    }

    /**
     * 草稿版中 添加 unique 则需要添加unique索引
     * 草稿版中 删除 unique 则需要删除unique索引
     *
     * @param draftTableColumns
     * @param actualTableColumns
     * @param publishedTableColumns
     * @return
     */
    public static Map<AlterIndexEnum, List<TableIndex>> getAlterColumnUniqueIndexesWhenCompareExistedTable(List<TableColumn> draftTableColumns, List<TableColumn> actualTableColumns, List<TableColumn> publishedTableColumns) {
        //添加和删除的Column防止重复  需要对比出修改的属性是unique 改变的即认为是正确的 要删除还是添加
        List<TableColumn> diffUniqueTableColumns = draftTableColumns.stream().filter(drfColumn -> ModelSchemaUtil.checkRelatedType(drfColumn) && !drfColumn.getAutoIncrement() && !ModelDBConstants.UNIQUE_INDEX_EXCLUDED_DATATYPE.contains(drfColumn.getDataType().getName()) &&
                actualTableColumns.stream().anyMatch(actColumn -> Objects.equals(drfColumn.getColumnName(), actColumn.getColumnName()) && !Objects.equals(drfColumn.getUnique(), actColumn.getUnique()))).collect(Collectors.toList());
        // Selected columns are related-type, not auto-increment and of an allowed data type, and
        // have a same-named live column whose unique flag differs. Draft columns with no
        // same-named live column are never selected here.
        log.info(_CLASSTAG + "[getAlterColumnUniqueIndexesWhenCompareExistedTable] compared column-unique -> diffUniqueTableColumns({}) of draftTableColumns", diffUniqueTableColumns);
        //草稿版中 添加 unique 则需要添加unique索引
        List<TableIndex> validAddColumnUniqueIndexes = diffUniqueTableColumns.stream().filter(diffUnqTableColumn -> diffUnqTableColumn.getUnique())
                .map(ModelSchemaUtil::convertTableColumnToTableUniqueIndex).collect(Collectors.toList());
        // A column that is unique in the draft but not in the table becomes an ADD entry. For
        // example, email with draft unique=true and actual unique=false yields a unique index
        // built by convertTableColumnToTableUniqueIndex.
        log.info(_CLASSTAG + "[getAlterColumnUniqueIndexesWhenCompareExistedTable] compared column-unique -> validAddColumnUniqueIndexes({})", validAddColumnUniqueIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));
        //草稿版中 删除 unique 则需要删除unique索引
        List<TableIndex> validDropColumnUniqueIndexes = diffUniqueTableColumns.stream().filter(diffUnqTableColumn -> !diffUnqTableColumn.getUnique())
                .map(ModelSchemaUtil::convertTableColumnToTableUniqueIndex).collect(Collectors.toList());
        // The DROP index is built from the draft column by the same converter as the ADD path, not
        // taken from the table's own index list.
        log.info(_CLASSTAG + "[getAlterColumnUniqueIndexesWhenCompareExistedTable] compared column-unique -> validDropColumnUniqueIndexes({})", validDropColumnUniqueIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));
        //草稿版中 添加 unique 则需要添加unique索引 草稿版中 删除 unique 则需要删除unique索引
        Map<AlterIndexEnum, List<TableIndex>> alterColumnUniqueIndexes = new HashMap<>();
        // A key is put in the map only when its list is non-empty, so callers get an empty map
        // when nothing changed. This differs from the modify-model variant, which always puts both
        // keys.
        if (CollectionUtils.isNotEmpty(validAddColumnUniqueIndexes)) {
            alterColumnUniqueIndexes.put(AlterIndexEnum.ADD, validAddColumnUniqueIndexes);
        }
        if (CollectionUtils.isNotEmpty(validDropColumnUniqueIndexes)) {
            alterColumnUniqueIndexes.put(AlterIndexEnum.DROP, validDropColumnUniqueIndexes);
        }
        log.info(_CLASSTAG + "[getAlterColumnUniqueIndexesWhenCompareExistedTable] compared column-unique -> alterColumnUniqueIndexes({})", alterColumnUniqueIndexes);
        return alterColumnUniqueIndexes;
    }


    /**
     * when model has modify
     * 0、添加和删除的field防止重复
     * 1、草稿版中 添加 unique 则需要添加unique索引
     * 2、草稿版中 删除 unique 则需要删除unique索引
     *
     * @param draftModelFields
     * @param publishedModelFields
     * @param actualTableIndexes
     * @return
     */
    public static Map<AlterIndexEnum, List<TableIndex>> getAlterColumnUniqueIndexesWhenModifyModel(List<ModelFieldDTO> draftModelFields, List<ModelFieldDTO> publishedModelFields, List<TableIndex> actualTableIndexes) {
        // Unlike the column variant, fields are matched to the published version by fieldId rather
        // than by column name, and the data-type exclusion check uses getFieldType.
        log.debug("[ModelSqlGenerator][getAlterColumnUniqueIndexes]");
        //添加和删除的Column防止重复  需要对比出修改的属性是unique 改变的即认为是正确的 要删除还是添加
        List<ModelFieldDTO> modifyColumnsOfDraft = draftModelFields.stream().filter(draftModelField ->
                ModelSchemaUtil.checkRelatedType(draftModelField) && !draftModelField.getAutoIncrement() && !ModelDBConstants.UNIQUE_INDEX_EXCLUDED_DATATYPE.contains(draftModelField.getFieldType()) &&
                        publishedModelFields.stream().anyMatch(publishedModelField ->
                                Objects.equals(draftModelField.getFieldId(), publishedModelField.getFieldId())
                                        && !Objects.equals(draftModelField.getUnique(), publishedModelField.getUnique())
                        )).collect(Collectors.toList());
        // Only the unique flag is compared here; fields without a matching published fieldId, such
        // as newly added ones, are never selected.
        log.info("[ModelSqlGenerator]comparing column-unique -> compare modify({}), actual({})", modifyColumnsOfDraft.stream().map(idx -> idx.getFieldId()).collect(Collectors.toList()), actualTableIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));
        //草稿版中 添加 unique 则需要添加unique索引
        List<TableIndex> validAddColumnUniqueIndexes = modifyColumnsOfDraft.stream().filter(modelField -> modelField.getUnique() && actualTableIndexes.stream().noneMatch(actualTableIndex -> Objects.equals(actualTableIndex.getName(), modelField.getFieldId())))
                .map(ModelSchemaUtil::convertModelFieldToTableUniqueIndex).collect(Collectors.toList());
        // An ADD is kept only when no live index is named after the fieldId, so an existing index
        // is not created again. For example, f1 unique in the draft, not unique in the published
        // version and absent from the table's indexes is added.
        log.info("[ModelSqlGenerator]comparing column-unique -> validAddColumnUniqueIndexes({})", validAddColumnUniqueIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));
        //草稿版中 删除 unique 则需要删除unique索引
        List<TableIndex> validDropColumnUniqueIndexes = modifyColumnsOfDraft.stream().filter(modelField -> !modelField.getUnique() && actualTableIndexes.stream().anyMatch(actualTableIndex -> Objects.equals(actualTableIndex.getName(), modelField.getFieldId())))
                .map(ModelSchemaUtil::convertModelFieldToTableUniqueIndex).collect(Collectors.toList());
        // A DROP is kept only when the table has an index whose name equals the fieldId, so
        // dropping never targets an index the table lacks.
        log.info("[ModelSqlGenerator]comparing column-unique -> validDropColumnUniqueIndexes({})", validDropColumnUniqueIndexes.stream().map(idx -> idx.getName()).collect(Collectors.toList()));

        //草稿版中 添加 unique 则需要添加unique索引 草稿版中 删除 unique 则需要删除unique索引
        Map<AlterIndexEnum, List<TableIndex>> alterColumnUniqueIndexes = new HashMap<>();
        // Both keys are always present, possibly with empty lists, so callers can read either key
        // without a null check.
        alterColumnUniqueIndexes.put(AlterIndexEnum.ADD, validAddColumnUniqueIndexes);
        alterColumnUniqueIndexes.put(AlterIndexEnum.DROP, validDropColumnUniqueIndexes);
        return alterColumnUniqueIndexes;
    }

    /**
     * 获取主键索引的变化，变化的key：
     * 1.从无 到 有：key为add
     * 2.从有 到 无：key为drop
     * 3.从有 到 有，但是主键不一致：先drop实体表主键，再add草稿版主键
     * @return
     */
    public static LinkedHashMap<AlterIndexEnum, TableIndex> getChangePkIndex(ModelTable draftModelTable,ModelTable actualModelTable) {
        // LinkedHashMap keeps insertion order, so a caller iterating the map meets DROP before ADD
        // and removes the old key before creating the new one.
        LinkedHashMap<AlterIndexEnum, TableIndex> changeMap = new LinkedHashMap<>();
        // Takes the first PRIMARY_KEY index and ignores any further ones; the result is null when
        // there is none. getIndexes() must be non-null on both tables.
        TableIndex draftPk = draftModelTable.getIndexes().stream().filter(i -> i.getType() == IndexTypeEnum.PRIMARY_KEY).findFirst().orElse(null);
        TableIndex actualPk = actualModelTable.getIndexes().stream().filter(i -> i.getType() == IndexTypeEnum.PRIMARY_KEY).findFirst().orElse(null);
        // This debug line runs before any comparison, whatever the outcome.
        log.debug(_CLASSTAG + " pk ignore change, draft({}),actual({})",draftPk,actualPk);
        // Both sides have a key: the map is filled only when equals() reports a difference.
        if (actualPk != null && draftPk != null) {
            if (!actualPk.equals(draftPk)){
                changeMap.put(AlterIndexEnum.DROP, actualPk);
                changeMap.put(AlterIndexEnum.ADD, draftPk);
                log.info(_CLASSTAG + " autoIncrement drop actual({}),add draft({})", actualPk, draftPk);
            } else {
                log.info(_CLASSTAG + " autoIncrement ignore change(same pk)");
            }
        } else if (actualPk == null && draftPk != null) {
            // The table has no primary key and the draft defines one, so it is only added.
            changeMap.put(AlterIndexEnum.ADD, draftPk);
        } else if (actualPk != null && draftPk == null) {
            // The draft removed the key, so only the table's key is dropped; when both sides are
            // null the map stays empty.
            changeMap.put(AlterIndexEnum.DROP, actualPk);
        }
        log.debug(_CLASSTAG + "[isPkChange] {} = compare actualPks({}) ({})", changeMap, actualPk, draftPk);
        // The result is empty, holds one entry, or holds DROP then ADD for a replaced key.
        return changeMap;
    }


}
