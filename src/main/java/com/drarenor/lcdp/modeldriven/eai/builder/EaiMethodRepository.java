/*
 * Contract for a store of EAI service ids mapped to method descriptors, plus the list-get Method
 * and the optional EAI class they came from.
 */
package com.drarenor.lcdp.modeldriven.eai.builder;

import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

public interface EaiMethodRepository {

  Map<String, ModelDrivenEaiMethodDTO> getEaiMethodRepo();

  Method getListGetMethod();

  void setListGetMethod(Method method);

  Optional<Class<?>> getEaiClazz();

  void setEaiClazz(Optional<Class<?>> eaiClazz);

  void add(String eaiId, ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO);
}
