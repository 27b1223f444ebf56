/*
 * Contract for turning service mappings and mapping model info into DWEAIHeader lists in several
 * shapes. These are a flat list, lists grouped under string keys for technical modeling,
 * TechEaiData wrappers, and per-environment maps nested two levels deep, built either from
 * per-environment inputs or from one service's inputs. Sub-list headers are built from a single
 * list-get Method checked against one model schema. clearEaiHeaders shows that implementations
 * keep built headers cached between calls.
 */
package com.drarenor.lcdp.modeldriven.eai.builder;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.pojo.MappingModelInfo;
import com.drarenor.lcdp.modeldriven.pojo.TechEaiData;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public interface EaiHeaderBuilder {
  /**
   * 取得 DWEAIHeader 列表
   *
   * @param serviceMappings model driven mapping info
   * @param mappingModelInfos mapping model info
   * @return DWEAIHeader 列表
   * @throws Exception e
   */
  List<DWEAIHeader> getEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception;

  /**
   * 取得技術建模使用的 DWEAIHeader 列表
   */
  Map<String, List<DWEAIHeader>> getTechEaiHeaders(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception;

  /**
   * 取得技術建模使用的 TechEaiData 列表
   */
  List<TechEaiData<DWEAIHeader>> getTechEaiData(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception;

  /**
   * 取得各環境一般建模使用的 DWEAIHeader 列表
   */
  Map<String, Map<String, List<DWEAIHeader>>> getProdTechEaiHeaders(Map<String, List<DWServiceMapping>> prodServiceMappings, Map<String, List<MappingModelInfo>> prodMappingModelInfos) throws Exception;

  /**
   * 取得各環境依據服務取得一般建模使用的 DWEAIHeader 列表
   */
  Map<String, Map<String, List<DWEAIHeader>>> getProdEaiHeadersByService(List<DWServiceMapping> serviceMappings, List<MappingModelInfo> mappingModelInfos) throws Exception;

  /**
   * 取得子 list 的 DWEAIHeader 列表
   * @param listGetMethod list get 方法
   * @param mappingModelInfos mapping model info
   * @param modelSchemaDTO model schema
   */
  List<DWEAIHeader> getSubListGetHeaders(Method listGetMethod, List<MappingModelInfo> mappingModelInfos, ModelSchemaDTO modelSchemaDTO) throws Exception;

  /**
   * 刪除緩存的 DWEAIHeader
   */
  void clearEaiHeaders();
}
