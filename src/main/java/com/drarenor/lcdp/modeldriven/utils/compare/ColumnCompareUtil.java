/*
 * Compares a draft column list against the live table's columns, and the last published columns,
 * to work out which columns must be added, altered or dropped and how the auto-increment column
 * changes. Columns are always matched by column name, and DBColumnUtil.checkValidType filters out
 * columns before comparison. The remaining methods render pieces of column DDL: the type with size
 * and scale, NULL/NOT NULL, UNIQUE, Y/N flags, and an AUTO_INCREMENT or DEFAULT clause chosen from
 * the column's settings. Everything is static and stateless apart from logging.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import com.drarenor.app.ddl.enums.DataTypeEnum;
import com.drarenor.app.ddl.model.Field;
import com.drarenor.lcdp.modeldriven.constants.ModelDBConstants;
import com.drarenor.lcdp.modeldriven.enums.AlterAutoIncrementEnum;
import com.drarenor.lcdp.modeldriven.enums.ColumnNullableEnum;
import com.drarenor.lcdp.modeldriven.model.TableColumn;
import com.drarenor.lcdp.modeldriven.utils.DBColumnUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * column差異處理工具
 */
public class ColumnCompareUtil {

	private ColumnCompareUtil() {
		throw new IllegalStateException("Utility class");
	}

	private static final Logger log = LoggerFactory.getLogger(ColumnCompareUtil.class);
	private static final String CLASS_LOG_TAG = "[" + ColumnCompareUtil.class.getSimpleName() + "]";

	/**
	 * 需要新增的欄位
	 * @param draftTableColumns 草稿欄位
	 * @param actualTableColumns 正式欄位
	 * @return List<TableColumn> 新增的欄位
	 */
	public static List<TableColumn> getAddColumns(List<TableColumn> draftTableColumns, List<TableColumn> actualTableColumns) {
		// 需要新增的欄位
		return draftTableColumns.stream()
				.filter(draftTableColumn -> {
					// Draft columns whose type fails checkValidType are never proposed for adding,
					// even if absent from the table.
					if (!DBColumnUtil.checkValidType(draftTableColumn)) {
						return false;
					}
					// A draft column is new when no live column has the same name; draft {a,b}
					// against live {a} yields [b].
					return actualTableColumns.stream().noneMatch(actualColumn -> Objects.equals(draftTableColumn.getColumnName(), actualColumn.getColumnName()));
				})
				.collect(Collectors.toList());
	}

	/**
	 * 需要修改的欄位
	 * @param draftTableColumns 草稿欄位
	 * @param actualTableColumns 正式欄位
	 * @return List<TableColumn> 需要修改的欄位
	 */
	public static List<TableColumn> getModifyColumns(List<TableColumn> draftTableColumns, List<TableColumn> actualTableColumns) {
		// 需要修改(alter)的欄位
		return draftTableColumns.stream()
				.filter(draftTableColumn -> {
					if (!DBColumnUtil.checkValidType(draftTableColumn)) {
						return false;
					}
					// Only names present on both sides qualify, and they count as modified only
					// when equalsIgnoredUnique reports a difference.
					return actualTableColumns.stream().anyMatch(actualColumn -> (draftTableColumn.getColumnName().equals(actualColumn.getColumnName())) //columnName相同
							&& !draftTableColumn.equalsIgnoredUnique(actualColumn));
				})
				.collect(Collectors.toList());
	}

	/**
	 * 需要刪除的欄位
	 * @param draftTableColumns 草稿欄位
	 * @param actualTableColumns 正式欄位
	 * @param publishTableColumns 上一次發行的正式欄位
	 * @param draftCollectionColumns 草稿collection欄位
	 * @return List<TableColumn> 需要刪除的欄位
	 */
	public static List<TableColumn> getDropColumns(List<TableColumn> draftTableColumns, List<TableColumn> actualTableColumns, List<TableColumn> publishTableColumns, List<TableColumn> draftCollectionColumns) {
		// 模型有比較到的column被刪除, 正式table對應到的才處理, 取得合法的dropColumns
		List<TableColumn> dropColumnsByComparedModel = publishTableColumns.stream()
				.filter(publishedColumn -> {
					// Invalid-type published columns are never dropped.
					if (!DBColumnUtil.checkValidType(publishedColumn)) {
						return false;
					}
					// A published column is a drop candidate once its name is gone from the draft.
					return draftTableColumns.stream().noneMatch(draftModelField -> Objects.equals(publishedColumn.getColumnName(), draftModelField.getColumnName()));
				})
				.collect(Collectors.toList());

		// Candidates must still exist in the live table; published {a,b,c}, draft {a}, live {a,b}
		// gives candidates [b,c] and valid drops [b].
		List<TableColumn> validDropColumns = dropColumnsByComparedModel.stream()
				.filter(dropColumn -> actualTableColumns.stream().anyMatch(actualTableColumn -> Objects.equals(dropColumn.getColumnName(), actualTableColumn.getColumnName())))
				.collect(Collectors.toList());

		// 補上collection columns
		if (CollectionUtils.isNotEmpty(draftCollectionColumns)) {
			// 取得存在正式表的collection columns, 即需要刪除的collection columns
			List<TableColumn> candidateDropCollectionColumns = getDropCollectionColumns(actualTableColumns,  draftCollectionColumns);
			// Names already chosen for dropping are collected so a collection column with the same
			// name is not added twice.
			List<String> validDropColumnNames = validDropColumns.stream().map(Field::getColumnName).collect(Collectors.toList());
			candidateDropCollectionColumns.stream().forEach(candidateDraftCollectionColumns -> {
				String candidateDraftCollectionColumnName = candidateDraftCollectionColumns.getColumnName();
				if (!validDropColumnNames.contains(candidateDraftCollectionColumnName)) {
					// Every draft collection column that still exists in the live table is dropped
					// as well, independent of the published list.
					validDropColumns.add(candidateDraftCollectionColumns);
					log.info("{} validDropColumns, drop ({}) COLLECTION column, cause exists column in table", CLASS_LOG_TAG, candidateDraftCollectionColumnName);
				}
			});
		}

		log.info("{} validDropColumns({}) = dropColumnsByComparedModel({}) anyMatch in actualTableColumns:({})", CLASS_LOG_TAG,
				validDropColumns.stream().map(Field::getColumnName).collect(Collectors.toList()),
				dropColumnsByComparedModel.stream().map(Field::getColumnName).collect(Collectors.toList()),
				actualTableColumns.stream().map(Field::getColumnName).collect(Collectors.toList())
				);

		return validDropColumns;
	}

  /**
   * 需要刪除的collection欄位
   * @param actualTableColumns 正式欄位
   * @param draftCollectionColumns 草稿collection欄位
   * @return List<TableColumn> 需要刪除的collection欄位
   */
	public static List<TableColumn> getDropCollectionColumns(final List<TableColumn> actualTableColumns, List<TableColumn> draftCollectionColumns) {
		// 取得存在正式表的collection columns, 即需要刪除的collection columns
		List<TableColumn> candidateDropCollectionColumns = new ArrayList<>();
		// A null or empty collection list yields an empty result without touching
		// actualTableColumns.
		if (CollectionUtils.isNotEmpty(draftCollectionColumns)) {
			// Keeps the collection columns whose name matches a live column; collection {x,y}
			// against live {a,x} yields [x].
			candidateDropCollectionColumns = draftCollectionColumns.stream().filter(candidateDraftCollectionColumns -> actualTableColumns.stream()
					.anyMatch(actualTableColumn -> Objects.equals(candidateDraftCollectionColumns.getColumnName(), actualTableColumn.getColumnName())))  // columnName 與 正式表有相同名稱
					.collect(Collectors.toList());
		}
		log.debug("{}[getDropCollectionColumns] candidateDropCollectionColumns({})", CLASS_LOG_TAG,
				candidateDropCollectionColumns.stream().map(Field::getColumnName).collect(Collectors.toList()));
		return candidateDropCollectionColumns;
	}

	/**
	 * 變更auto_increment 欄位 <br>
	 * 透過草稿與正式autoIncrement 判斷是否需要新增/删除<br>
	 *            - key:add
	 *            value:TableColumn <br>
	 *            - key:drop
	 *            value:TableColumn <br>
	 * @param draftTableColumns 草稿欄位
	 * @param actualTableColumns 正式欄位
	 * @return Map<AlterAutoIncrementEnum, TableColumn> 變更auto_increment 欄位
	 */
	public static LinkedHashMap<AlterAutoIncrementEnum, TableColumn> getChangeAutoIncrementColumn(List<TableColumn> draftTableColumns,
			List<TableColumn> actualTableColumns) {
		// A LinkedHashMap keeps insertion order, so when both entries are put DROP comes before
		// ADD and the old auto-increment is removed before the new one is set.
		LinkedHashMap<AlterAutoIncrementEnum, TableColumn> changeMap = new LinkedHashMap<>();
		/*
		 * isActualHasAutoIncrementColumn、isDraftHasAutoIncrementColumn <br>
		 * true-有自動增量 false-沒有自動增量 <br>
		 */
		boolean isActualHasAutoIncrementColumn = true;
		// A null result from getAutoIncrementColumn is treated as the live table having no
		// auto-increment column.
		TableColumn actualColumnWithAutoIncrement = DBColumnUtil.getAutoIncrementColumn(actualTableColumns);
		if (null == actualColumnWithAutoIncrement) {
			isActualHasAutoIncrementColumn = false;
		}
		boolean isDraftHasAutoIncrementColumn = true;
		TableColumn draftColumnWithAutoIncrement = DBColumnUtil.getAutoIncrementColumn(draftTableColumns);
		if (null == draftColumnWithAutoIncrement) {
			isDraftHasAutoIncrementColumn = false;
		}
		log.debug("{} autoIncrement status, draft({}),actual({})", CLASS_LOG_TAG, draftColumnWithAutoIncrement,
				actualColumnWithAutoIncrement);

		// 判斷自動增量欄位是否需要改變
		if (isActualHasAutoIncrementColumn) {
			if (isDraftHasAutoIncrementColumn) {
				// 正式、草稿都有自動增量欄位
				if (!StringUtils.equals(actualColumnWithAutoIncrement.getColumnName(),
						draftColumnWithAutoIncrement.getColumnName())) {
					// 名稱不同要變更 (刪掉正式的, 加上草稿的)
					changeMap.put(AlterAutoIncrementEnum.DROP, actualColumnWithAutoIncrement);
					// Live auto-increment on id with draft on seq gives {DROP=id, ADD=seq};
					// matching names give an empty map.
					changeMap.put(AlterAutoIncrementEnum.ADD, draftColumnWithAutoIncrement);
					log.info("{} autoIncrement drop actual({}),add draft({})", CLASS_LOG_TAG,
							actualColumnWithAutoIncrement.getColumnName(), draftColumnWithAutoIncrement.getColumnName());
				} else {
					// 名稱相同不用做改變
					log.info("{} autoIncrement ignore change(same columnName)", CLASS_LOG_TAG);
				}
			} else {
				// 正式有/草稿無 刪除
				changeMap.put(AlterAutoIncrementEnum.DROP, actualColumnWithAutoIncrement);
			}
		} else {
			// 正式無/草稿有 新增
			if (isDraftHasAutoIncrementColumn) {
				// Live without and draft with auto-increment gives only ADD; neither side having
				// one gives an empty map.
				changeMap.put(AlterAutoIncrementEnum.ADD, draftColumnWithAutoIncrement);
			}
		}
		log.debug("{}[getChangeAutoIncrementColumn] changeMap ({})", CLASS_LOG_TAG, changeMap);
		return changeMap;
	}

	/**
	 * 取得欄位類型的DDL 片段, 不含column name, 結尾留有一個空白
	 * 
	 * @param field
	 * @return 欄位類型的DDL 片段
	 */
	public static String getTypeDDL(TableColumn field) {
		// 有些column的DataType需要dataType.getDefaultSize(), 當size為null時取dataType提供的DefaultSize帶入
		DataTypeEnum dataType = field.getDataType();
		// The category (TEXT, TIME, REAL, ...) picks the rendering branch, while the name is what
		// appears in the DDL.
		String type = dataType.getType();
		String name = dataType.getName();
		Integer size = field.getSize();
		if (Objects.isNull(size)) {
			// An unset size falls back to the data type's default size, which the sized branches
			// below then print.
			size = dataType.getDefaultSize();
		}

		// Text types listed as sizeless are emitted as just the name, ignoring any size.
		if ("TEXT".equals(type) && ModelDBConstants.SQL_DATATYPE_NAME_WITHOUT_SIZE.contains(name)) {
			// 不需要size的文字類型
			return name + " ";
		}
		String[] timeTypeNameWithSize = new String[] { "DATETIME", "TIME", "TIMESTAMP" };
		// This test reads field.getSize() rather than the defaulted size, so only an explicitly
		// set size is kept: DATETIME with size 3 gives "DATETIME(3) ", with no size it falls
		// through to "DATETIME ".
		if ("TIME".equals(type) && Arrays.stream(timeTypeNameWithSize)
				.anyMatch(timeType -> name.equals(timeType) && field.getSize() != null)) {
			// 當時間類型為DATETIME、TIME、TIMESTAMP且size不為null時需保留size, 例如datetime(1)
			return String.format("%s(%s) ", name, size);
		}
		// Any other time type, or a DATETIME/TIME/TIMESTAMP without an explicit size, is emitted
		// without precision.
		if ("TIME".equals(type)) {
			// 剩下的時間類型都不留size, 例如date
			return name + " ";
		}
		// 小數點在REAL的類型下需要將size套入到DDL
		if ("REAL".equals(type)) {
			Integer scale = field.getScale();
			if (Objects.isNull(scale)) {
				scale = dataType.getDefaultScale();
			}
			// Size 10 with scale 2 renders as "NAME(10,2) "; a missing scale takes the type's
			// default scale.
			return String.format("%s(%s,%s) ", name, size, scale);
		}
		// Every remaining type prints its size, e.g. size 50 gives "NAME(50) ".
		return String.format("%s(%s) ", name, size);
	}

	/**
	 * true->NULL , false->NOT NULL
	 * 
	 * @param bool true-NULL false-NOT NULL
	 * @return NULL,NOT NULL
	 */
	public static ColumnNullableEnum getNullableEnum(boolean bool) {
		// Maps the boolean onto the nullability enum used when building column DDL.
		return bool ? ColumnNullableEnum.NULL : ColumnNullableEnum.NOT_NULL;
	}

	/**
	 * true->Y , false->N
	 * 
	 * @param bool true-Y false-N
	 * @return Y,N
	 */
	public static String booleanToYN(boolean bool) {
		return bool ? "Y" : "N";
	}

	/**
	 * true->UNIQUE , false->空字串
	 * 
	 * @param bool true-UNIQUE false-空字串
	 * @return UNIQUE 或空字串
	 */
	public static String columnUniqueValue(boolean bool) {
		// Yields an empty string when not unique, so the caller can concatenate it without a
		// branch.
		return bool ? "UNIQUE" : "";
	}

	/**
	 * 自動增量或是預設值
	 * 
	 * @param tableColumn
	 * @return 增量或預設值的sql 語法
	 */
	public static String getSqlByAutoIncrementOrDefaultValue(TableColumn tableColumn) {
		// Defaults combinePk to false, so AUTO_INCREMENT is emitted without PRIMARY KEY.
		return getSqlByAutoIncrementOrDefaultValue(tableColumn, false);
	}

	/**
	 * 自動增量或是預設值
	 * 
	 * @param tableColumn
	 * @param combinePk 自動增量是否與主鍵寫在同一句
	 * @return 增量或預設值的sql 語法
	 */
	public static String getSqlByAutoIncrementOrDefaultValue(TableColumn tableColumn, boolean combinePk) {
		// combinePk 時 autoIncrement和主鍵寫在同一句, 例如
		// ALTER TABLE TEST_0929 CHANGE COLUMN `id`
		// `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY;
		Boolean isAutoIncrement = tableColumn.getAutoIncrement();
		// BooleanUtils.isTrue treats a null flag as false, so a column with no auto-increment
		// setting gets its default-value clause instead.
		if (BooleanUtils.isTrue(isAutoIncrement)) {
			return getAutoIncrement(combinePk);
		}
		return getDefaultValue(tableColumn);
	}
	
	public static String getAutoIncrement(boolean combinePk) {
	    String autoIncrementCmd = "AUTO_INCREMENT";
        // With combinePk the result is "AUTO_INCREMENT PRIMARY KEY", for statements that declare
        // the key in the same column definition.
        if (combinePk) {
          autoIncrementCmd = autoIncrementCmd + " PRIMARY KEY";
        }
	    return autoIncrementCmd;
	}
	
	/**
	 * 取得default value
	 * @param tableColumn
	 * @return
	 */
    public static String getDefaultValue(TableColumn tableColumn) {
      String defaultValue = tableColumn.getDefaultValue();
      String defaultValueType = tableColumn.getDefaultValueType();
      boolean defaultValueIsExpr = tableColumn.getDefaultValueIsExpr();
      /*
       * 判斷邏輯是 defaultValueIsExpr 為TRUE 且 defaultValueType 為 Expression (不分大小寫)
       */
      if(defaultValueIsExpr && defaultValueType.equalsIgnoreCase("expression")) {
        // An expression default is emitted verbatim without quotes, e.g. value CURRENT_TIMESTAMP
        // gives "DEFAULT CURRENT_TIMESTAMP"; both the flag and the type "expression" are required.
        return "DEFAULT " + defaultValue;
      }
      
      String defaultValueSqlSyntax;
      DataTypeEnum dataType = tableColumn.getDataType();
      // BIT columns get boolean literals; all other types get a quoted string literal.
      if(dataType == DataTypeEnum.BIT) {
        defaultValueSqlSyntax = getBitDefaultValue(defaultValue);
      }else {
        defaultValueSqlSyntax = getNotBitDefaultValue(defaultValue);
      }
      return defaultValueSqlSyntax;
    }
    
    /**
     * 取得BIT 類型 default value 處理
     * @param defaultValue (1 or 0)
     * @return
     */
    public static String getBitDefaultValue(String defaultValue) {
      String defaultValueSqlSyntax;
      if(defaultValue != null) {
        // Only "1" yields "DEFAULT TRUE"; "0" and any other non-null text yield "DEFAULT FALSE".
        boolean isEqualNumberOne =  defaultValue.equalsIgnoreCase("1");
        defaultValueSqlSyntax = isEqualNumberOne ? "DEFAULT TRUE" : "DEFAULT FALSE";
      }else {
        // A null default produces an empty string, so no DEFAULT clause is written.
        defaultValueSqlSyntax ="";
      }
      return defaultValueSqlSyntax;
    }
    
    /**
     * 取得非BIT 類型 default value 處理
     * @param defaultValue
     * @return 空字串回傳DEFAULT '' ,有多執行異動表格資料的風險
     */
    public static String getNotBitDefaultValue(String defaultValue) {
      String defaultValueSqlSyntax;
      if(defaultValue != null) {
        // A value consisting of two double-quote characters stands for the empty string, so it
        // renders as "DEFAULT ''"; a value it's renders as "DEFAULT 'it''s'".
        boolean isEqualDoubleQuotes =  defaultValue.equals("\"\"");
        String subDefaultValue = isEqualDoubleQuotes ? "" : defaultValue;
        // 單引號需跳脫, 避免字串常值被提前結束
        defaultValueSqlSyntax = "DEFAULT '" + subDefaultValue.replace("\\", "\\\\").replace("'", "''") + "'";
      }else {
        // A null default produces no DEFAULT clause at all.
        defaultValueSqlSyntax ="";
      }
      return defaultValueSqlSyntax;
    }
	
    /**
     * 取得default value
     * @param tableColumn
     * @param existedTable
     * @return
     */
	public static String getDefaultValue(TableColumn tableColumn, boolean existedTable) {
	  boolean isColumnIncludeExistedTable = existedTable;
	  // The audit-column overrides apply only when the flag is true; otherwise the column's own
	  // default settings are used.
	  if(isColumnIncludeExistedTable) {   
	    String columnName = tableColumn.getColumnName();
	    String createDateColumeName = "create_date";
	    String modifiedDateColumeName = "modified_date";
	    // Names are compared exactly and case-sensitively, so "CREATE_DATE" takes the normal
	    // default path.
	    if(columnName.equals(createDateColumeName)) {
	      return "DEFAULT current_timestamp()";
	    }
	    if(columnName.equals(modifiedDateColumeName)) {
	      // modified_date starts as NULL and is refreshed to the current time on every row update,
	      // ignoring any stored default.
	      return "DEFAULT NULL ON UPDATE current_timestamp()";
	    }
	  }
	  return getDefaultValue(tableColumn);
	}
	
	/**
	 * Picks the updated value, else the default, else 0: (null, 255) gives 255, (null, null) gives
	 * 0, (10, 255) gives 10.
	 */
	public static Integer getUpdateSize(Integer updatedInteger, Integer defaultInteger) {
		if(Objects.isNull(updatedInteger)) {
            if(Objects.isNull(defaultInteger)) {
                return 0;
            }
            return defaultInteger;
        }       
        return updatedInteger;
	}	
}
