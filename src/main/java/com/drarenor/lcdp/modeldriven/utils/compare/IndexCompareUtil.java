/*
 * Works out how a draft table model's indexes and column unique flags differ from the actual
 * database, and optionally from the last published model, then renders index clauses as SQL text.
 * The add, modify and drop lists match indexes by name. The modify list also uses
 * TableIndex.equals to spot content changes. Unique-flag and primary-key changes come back as maps
 * keyed by AlterIndexEnum. The methods share no state besides the logger, and none needs to be
 * called before another.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.enums.AlterIndexEnum;
import com.drarenor.lcdp.modeldriven.enums.IndexTypeEnum;
import com.drarenor.lcdp.modeldriven.model.ModelTable;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.model.TableIndex;
import com.drarenor.lcdp.modeldriven.utils.DBColumnUtil;
import com.drarenor.lcdp.modeldriven.utils.DBTableUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelSchemaUtil;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexCompareUtil {

	private static final Logger log = LoggerFactory.getLogger(IndexCompareUtil.class);
	/**
	 * Tag prefixed to every log line, e.g. "[IndexCompareUtil]".
	 */
	private static final String CLASS_LOG_TAG = "[" + IndexCompareUtil.class.getSimpleName() + "]";
	private IndexCompareUtil() {
		// Throwing here stops the class being instantiated, even by reflection.
		throw new IllegalStateException("Utility class");
	}
	/**
	 * 取得新增的Index
	 * 在draftTableIndexes存在、在actualTableIndexes不存在的(依名稱比對)
	 * 
	 * @param draftTableIndexes
	 * @param actualTableIndexes
	 * @return
	 */
	public static List<TableIndex> getAddIndexes(List<TableIndex> draftTableIndexes, List<TableIndex> actualTableIndexes) {
		// Keeps each draft index whose name matches no actual index. For example, draft [a,b] and
		// actual [b,c] give [a]. Objects.equals treats two null names as a match.
		return draftTableIndexes
				.stream()
				.filter(draftTableIndex -> actualTableIndexes.stream().noneMatch(actulTableIndex -> Objects.equals(draftTableIndex.getName(), actulTableIndex.getName())))
				.collect(Collectors.toList());
	}
	
	/**
	 * 取得修改的Index
	 * 判斷Index名稱相同內容不同
	 * 
	 * @param draftTableIndexes
	 * @param actualTableIndexes
	 * @return
	 */
	public static List<TableIndex> getModifyIndexes(
		List<TableIndex> draftTableIndexes, 
		List<TableIndex> actualTableIndexes
	) {
		// Keeps draft indexes that share a name with an actual index but are not equal to it. The
		// returned objects are the draft versions, so callers get the wanted definition. For
		// example, draft a(x,y) against actual a(x) gives [a(x,y)].
		return draftTableIndexes.stream()
				.filter(draftIndex -> 
					actualTableIndexes.stream()
							.anyMatch(actualIndex -> 
								Objects.equals(draftIndex.getName(), actualIndex.getName()) && !draftIndex.equals(actualIndex)
				)).collect(Collectors.toList());
	}


	/**
	 * 取得要移除的Index
	 * 1. 無publishedTableIndexes時: actualTableIndexes 在 draftTableIndexes 不存在要被移除
	 * 2. 有publishedTableIndexes時: publishedTableIndexes 在 draftTableIndexes 不存在、且在 actualTableIndexes 存在的才移除
	 * 
	 * @param draftTableIndexes 
	 * @param actualTableIndexes
	 * @param publishedTableIndexes
	 * @return
	 */
	public static List<TableIndex> getDropIndexes(List<TableIndex> draftTableIndexes, List<TableIndex> actualTableIndexes,List<TableIndex> publishedTableIndexes) {
		List<TableIndex> validDropIndexes;
		// A null or empty published list falls through to the plain draft-versus-actual comparison
		// below.
		if(CollectionUtils.isNotEmpty(publishedTableIndexes)) {
			//先過濾published中draft已不存在的
			List<TableIndex> dropIndexesByComparedModel = publishedTableIndexes
			.stream()
			.filter(publishedIndex -> draftTableIndexes.stream().noneMatch(draftIndex -> Objects.equals(publishedIndex.getName(), draftIndex.getName())))
			.collect(Collectors.toList());
			//判斷 dropIndexes 在 actualTableIndexes 中是否有對應到的
			validDropIndexes = dropIndexesByComparedModel
			.stream()
			.filter(dropColumn -> actualTableIndexes.stream().anyMatch(actualIndex -> Objects.equals(dropColumn.getName(), actualIndex.getName())))
			.collect(Collectors.toList());
			log.info("{} validDropIndexes({}) = dropIndexesByComparedModel({}) anyMatch in actualTableIndexes:({})"
			,CLASS_LOG_TAG
			,validDropIndexes.stream().map(TableIndex::getName).collect(Collectors.toList())
			,dropIndexesByComparedModel.stream().map(TableIndex::getName).collect(Collectors.toList())
			,actualTableIndexes.stream().map(TableIndex::getName).collect(Collectors.toList()));

		}else {
			// Without a published baseline, every actual index not named in the draft is dropped.
			// For example, actual [a,c] and draft [a] give [c].
			validDropIndexes = actualTableIndexes
			.stream()
			.filter(actualIndex -> draftTableIndexes.stream().noneMatch(draftIndex -> Objects.equals(actualIndex.getName(), draftIndex.getName())))
			.collect(Collectors.toList());
		}
		return validDropIndexes;

	}
	/**
	 * 取的要改變的唯一欄位 ex unique:false -> unique:true
	 * 
	 * @param draftTableColumns
	 * @param actualTableColumns
	 * @return
	 */
	public static Map<AlterIndexEnum,List<TableIndex>> getAlterColumnUniqueIndexes(
		List<TableColumn> draftTableColumns, 
		List<TableColumn> actualTableColumns
	) {

		// Columns that only exist in the draft never match here. Auto-increment columns, invalid
		// types and excluded data types are skipped before the unique flags are compared by column
		// name.
		List<TableColumn> diffUniqueTableColumns = draftTableColumns
				.stream()
				.filter(drfColumn -> DBColumnUtil.checkValidType(drfColumn) && !drfColumn.getAutoIncrement())
				.filter(drfColumn -> !ModelDBConstants.UNIQUE_INDEX_EXCLUDED_DATATYPE.contains(drfColumn.getDataType().getName()))
				.filter(drfColumn -> actualTableColumns
						.stream()
						.anyMatch(actColumn -> 
							Objects.equals(drfColumn.getColumnName(), actColumn.getColumnName()) &&
							!Objects.equals(drfColumn.getUnique(), actColumn.getUnique())
						))
				.collect(Collectors.toList());
		log.info("{}[getAlterColumnUniqueIndexes] compared column-unique -> diffUniqueTableColumns({})",CLASS_LOG_TAG,diffUniqueTableColumns);

		// Columns whose draft flag is now true need a unique index added. The next list takes
		// those now false, whose index must be dropped. Both lists convert the draft column into
		// its unique-index form.
		List<TableIndex> validAddColumnUniqueIndexes = diffUniqueTableColumns
		.stream()
		.filter(TableColumn::getUnique)
		.map(ModelSchemaUtil::convertTableColumnToTableUniqueIndex)
		.collect(Collectors.toList());

		List<TableIndex> validDropColumnUniqueIndexes = diffUniqueTableColumns
		.stream()
		.filter(diffUnqTableColumn -> !diffUnqTableColumn.getUnique())
		.map(ModelSchemaUtil::convertTableColumnToTableUniqueIndex)
		.collect(Collectors.toList());

		// A key is only put in when its list is non-empty, so an empty map means there is no
		// unique change.
		Map<AlterIndexEnum,List<TableIndex>> alterColumnUniqueIndexes = 
		new EnumMap<>(AlterIndexEnum.class);

		if(CollectionUtils.isNotEmpty(validAddColumnUniqueIndexes)){
			alterColumnUniqueIndexes.put(AlterIndexEnum.ADD, validAddColumnUniqueIndexes);
		}

		if(CollectionUtils.isNotEmpty(validDropColumnUniqueIndexes)){
			alterColumnUniqueIndexes.put(AlterIndexEnum.DROP, validDropColumnUniqueIndexes);
		}
		log.info("{}[getAlterColumnUniqueIndexes] compared column-unique -> alterColumnUniqueIndexes({})",CLASS_LOG_TAG,alterColumnUniqueIndexes);

		return alterColumnUniqueIndexes;

	}

	/**
	 * 取異變的PK建立map
	 * LinkedHashMap - AlterIndexEnum.DROP
	 * =>old pk 
	 * LinkedHashMap - AlterIndexEnum.ADD
	 * =>new pk 
	 * @param draftModelTable
	 * @param actualModelTable
	 * @return
	 */
	public static LinkedHashMap<AlterIndexEnum,TableIndex> getChangePkIndex(ModelTable draftModelTable,ModelTable actualModelTable) {
		// Insertion order puts DROP ahead of ADD when both are set, so iterating removes the old
		// key before the new one is added.
		LinkedHashMap<AlterIndexEnum,TableIndex> changeMap = new LinkedHashMap<>();
		// Only the first PRIMARY_KEY index of each table counts. Null means the table has none.
		TableIndex draftPk = draftModelTable
		.getIndexes()
		.stream()
		.filter(index -> index.getType() == IndexTypeEnum.PRIMARY_KEY)
		.findFirst()
		.orElse(null);

		TableIndex actualPk = actualModelTable
		.getIndexes()
		.stream()
		.filter(index -> index.getType() == IndexTypeEnum.PRIMARY_KEY)
		.findFirst()
		.orElse(null);
		updatePKChangeMap(draftPk, actualPk, changeMap);
		log.debug("{}[isPkChange] {} = compare actualPks({}) ({})"
		,CLASS_LOG_TAG
		,changeMap,
		actualPk,
		draftPk);
		return changeMap;
		
	}
	/**
	 * Fills changeMap as follows: both keys present and unequal gives DROP actual then ADD draft.
	 * Equal keys change nothing. Only a draft key gives ADD. Only an actual key gives DROP.
	 * Neither leaves the map empty.
	 */
	private static void updatePKChangeMap(TableIndex draftPk,TableIndex actualPk,LinkedHashMap<AlterIndexEnum,TableIndex> changeMap) {
		//建立條件
		boolean hasDraftPk = !(draftPk == null);
		boolean hasActualPk =!(actualPk == null);
		boolean shouldChangePk = hasActualPk && hasDraftPk;
		boolean addPk = actualPk == null && hasDraftPk;
		boolean deletePk = hasActualPk && draftPk == null;
		log.debug("{} pk status, draft({}), actual({})", CLASS_LOG_TAG,draftPk,actualPk);
		if(shouldChangePk){
			if(!actualPk.equals(draftPk)){
				changeMap.put(AlterIndexEnum.DROP, actualPk);
				changeMap.put(AlterIndexEnum.ADD, draftPk);
				log.info("{} autoIncrement drop actual({}),add draft({})", CLASS_LOG_TAG,actualPk,draftPk);
			}else{
				log.info("{} autoIncrement ignore change(same pk)", CLASS_LOG_TAG);
			}

		}else if(addPk){
			changeMap.put(AlterIndexEnum.ADD, draftPk);
		}else if(deletePk){
			changeMap.put(AlterIndexEnum.DROP, actualPk);
			log.warn("{} autoIncrement drop actual({})", CLASS_LOG_TAG,actualPk);
		}
	}
	
	public static String generatePrimaryKeys(List<TableColumn> customColumns) {
        // Primary-key column names are taken from the columns, then formatted by
        // generatePrimaryKeySql.
        List<String> pks = ModelSchemaUtil.getPrimaryKeys(customColumns);
        return generatePrimaryKeySql(pks);
    }
    /**
     * Each member goes through DBTableUtil.addBackQuoteSymbol and the results are joined with
     * commas and no spaces. An empty list yields "PRIMARY KEY ()".
     */
    public static String generatePrimaryKeySql(List<String> pkMembers) {
		String sql = "PRIMARY KEY (%s)";
		return String.format(sql, 
				pkMembers.stream().map(DBTableUtil::addBackQuoteSymbol).collect(Collectors.joining(",")));
	}
	public static String generateIndexes(TableIndex tableIndex) {
        String indexCommand = tableIndex.getType().getIndexCommandChar();
        String indexName = tableIndex.getName();
        String memberStr = tableIndex
                .getMember()
                .stream()
                .map(member -> "`" + member + "`")
                .collect(Collectors.joining(","));

        // For example, command C, name idx and members [a,b] give " C `idx` ( `a`,`b` ) ". The
        // leading and trailing spaces let the result be concatenated directly.
        return String.format(" %s `%s` ( %s ) ", indexCommand, indexName,memberStr);
    }

    /**
     * Primary keys are skipped because generatePrimaryKeySql renders them. An empty list, or one
     * holding only primary keys, returns "".
     */
    public static String generateIndexes(List<TableIndex> indexes) {
        return indexes.stream()
                .filter(index -> index.getType() != IndexTypeEnum.PRIMARY_KEY)
                .map(IndexCompareUtil::generateIndexes)
                .collect(Collectors.joining(","));
    }
}
