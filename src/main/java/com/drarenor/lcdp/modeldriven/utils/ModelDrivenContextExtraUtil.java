/*
 * Reads and writes entries in the extra map of the current ModelDrivenContext. Under
 * executeType=returnSql it stores generated SQL under "returnSql" and reads it back later. It also
 * stores the schema being published under "pModelSchema". Data-permission values sit in a nested
 * map under "dataPermission", keyed by a lower-cased action-module string.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.model.SqlParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 針對 ModelDrivenContext 裡面的 extra 物件進行輔助轉換
 *
 */
public class ModelDrivenContextExtraUtil {

  /**
   * Throws even when the constructor is reached through reflection, so no instance can ever exist.
   */
  private ModelDrivenContextExtraUtil() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * 若 ModelDrivenContext 物件內設定了 executeType = {@code returnSql}, <br>
   * 則將傳入的兩個 list 交由 ModelSqlGenerator 產生可執行的 sql, 放入 extra map 的 {@code returnSql} 欄位
   * @param ddlSqlParams
   * @param dmlSqlParams
   * @param extraMapOfModelContext <code>ModelDrivenContext.getContext().getExtraMap()</code><br>
   *                               以傳值方式帶入, method 內會更新其 map 內容
   */
  public static void updatePublishReturnSql( List<SqlParam> ddlSqlParams,
                                                   List<SqlParam> dmlSqlParams,
                                                   Map<String, Object> extraMapOfModelContext){
    Optional<String> optionalReturnSql = getExecuteTypeAndReturnSql(extraMapOfModelContext);
    // When executeType is missing or has any other value, the map is left unchanged.
    if (optionalReturnSql.isPresent()){
      Map<String, Object> executeSqls = ModelSqlGenerator.getExecutableSql(ddlSqlParams, dmlSqlParams);
      extraMapOfModelContext.put("returnSql", executeSqls);
    }
  }

  public static Optional<String> getExecuteTypeAndReturnSql(Map<String, Object> extraMapOfModelContext) {
    // At most one key can pass the filter. For example, {executeType=returnSql} gives
    // Optional.of("executeType"), while {executeType=run} gives an empty Optional. The value is
    // cast to String, so a non-String value throws.
    return extraMapOfModelContext.keySet().stream()
        .filter(key -> StringUtils.equals(key, "executeType") && StringUtils.equals("returnSql", (
            String) extraMapOfModelContext.getOrDefault("executeType", "")))
        .findFirst();
  }


  /**
   * 若 extra map 內設定了 {@code executeType=returnSql}, 則回傳 extra map 中 {@code returnSql} 的內容, 否則回傳 null
   * @return executeSQL
   */
  public static Object getPublishReturnSql(Map<String, Object> extraMapOfModelContext) {
    Optional<String> optionalReturnSql = getExecuteTypeAndReturnSql(extraMapOfModelContext);
    if (optionalReturnSql.isPresent()){
      // Returns null if no returnSql entry was stored, even when the mode is set.
      return extraMapOfModelContext.get("returnSql");
    }
    return null;
  }

  /**
   * 放入發佈中的 Schema (ModelSchemaDTO), key 為 pModelSchema
   * @param publishedModelSchema
   */
  public static void putPublishedModelSchema(ModelSchemaDTO publishedModelSchema) {
    Map<String, Object> extraMapModelContext = getExtraMap();
    extraMapModelContext.put("pModelSchema", publishedModelSchema);
  }

  /**
   * 取得放在 context 暫存的資料權限資訊時需要的唯一KEY
   * @param actionId action id
   * @param moduleId module id
   * @return dp key
   */
  public static String getDataPermissionKey(String actionId, String moduleId) {
    // For example, ("ACT01", "Sales") gives "act01-sales"; String.join writes a null argument as
    // "null".
    return String.join("-", actionId, moduleId).toLowerCase();
  }

  /**
   * 從 ModelDrivenContext 取得拼裝好的 手動 Cache
   * @param dataPermissionKey key by action id & module id
   * @return cached value
   */
  public static Object getCachedDataPermissionCache(String dataPermissionKey) {
    Map<String, Object> dataPermDataMap = getDataPermissionData();
    return dataPermDataMap.get(dataPermissionKey);
  }

  public static Map<String, Object> getDataPermissionData() {
    Map<String, Object> modelDrivenContextExtraMap = getExtraMap();
    // If the entry is absent, the fresh default map is never stored, so later changes to it are
    // lost unless they are passed to setDataPermissionData.
    Map<String, Object> dataPermDataMap = (Map<String, Object>) modelDrivenContextExtraMap.getOrDefault("dataPermission", new HashMap<>());
    return dataPermDataMap;
  }

  public static void setDataPermissionData(Map<String, Object> dataPermDataMap){
    Map<String, Object> modelDrivenContextExtraMap = getExtraMap();
    // Replaces the whole nested map, not single keys inside it.
    modelDrivenContextExtraMap.put("dataPermission", dataPermDataMap);
  }

  public static Map<String, Object> getExtraMap() {
    // Every accessor goes through this call, so a ModelDrivenContext must already be set for the
    // current execution.
    return ModelDrivenContext.getContext().getExtraMap();
  }


}
