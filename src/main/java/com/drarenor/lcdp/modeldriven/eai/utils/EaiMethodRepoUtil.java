/*
 * Builds EAI method repositories by reflecting over an EAI class. Each public method annotated
 * with EAIService whose id ends with a known postfix is wrapped in a ModelDrivenEaiMethodDTO and
 * stored under its id. getMethodRepo covers the standard DAP postfixes for a whole class, while
 * processBMRepo handles one BM method at a time and also registers derived ids for get and update
 * methods. generatePostfixOfEaiServiceId and getPrefixInBusinessLayer split dotted ids to give the
 * postfix stored on each entry and the prefix used for derived ids.
 */
package com.drarenor.lcdp.modeldriven.eai.utils;

import com.drarenor.app.service.eai.EAIService;
import com.drarenor.lcdp.modeldriven.constants.ESPConstants;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.customize.model.BMEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.model.ModelDrivenEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EaiMethodRepoUtil {
  private static final Logger logger = LoggerFactory.getLogger(EaiMethodRepoUtil.class);
  private static final String CLASS_LOG_TAG = "[" + EaiMethodRepoUtil.class.getSimpleName() + "]";

  private EaiMethodRepoUtil() {
    throw new IllegalStateException("Utility class");
  }

  public static ModelDrivenEaiMethodDTO genModelDrivenEaiMethodDTO(Method method, String eaiId, String eaiServicePostfix, Optional<Class<?>> eaiClazz) {
    ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = EaiMethodRepoUtil.genModelDrivenEaiMethodDTO(method, eaiId, eaiServicePostfix);
    modelDrivenEaiMethodDTO.setEaiClazz(eaiClazz);
    return modelDrivenEaiMethodDTO;
  }

  public static ModelDrivenEaiMethodDTO genModelDrivenEaiMethodDTO(Method method, String eaiId, String eaiServicePostfix) {
    ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = new ModelDrivenEaiMethodDTO();
    modelDrivenEaiMethodDTO.setEaiId(eaiId);
    modelDrivenEaiMethodDTO.setEaiServicePostfix(eaiServicePostfix);
    modelDrivenEaiMethodDTO.setMethod(method);
    return modelDrivenEaiMethodDTO;
  }

  /**
   * An absent class yields an empty repository with no class, list-get method or entries set.
   */
  public static ModelDrivenEaiMethodRepository getMethodRepo(Optional<Class<?>> optionalEaiClazz) {
    ModelDrivenEaiMethodRepository mdEaiMethodRepo = new ModelDrivenEaiMethodRepository();

    if (!optionalEaiClazz.isPresent()) {
      logger.warn("{}[getBMListGetHeadersByProd] *** BM *** optionalEaiClazz is null", CLASS_LOG_TAG);
      return mdEaiMethodRepo;
    }

    Class<?> eaiClazz = optionalEaiClazz.get();
    // getMethods() returns public methods only, inherited ones included, in no fixed order.
    Method[] commonsCrudEaiClazzMethods = eaiClazz.getMethods();
    List<String> dapStandardEaiPostFixNames = ESPConstants.EAI_SERVICE_POSTFIX; // DAP標準EAI的Postfix
    mdEaiMethodRepo.setEaiClazz(optionalEaiClazz);
    for (Method method : commonsCrudEaiClazzMethods) {
      if (method.isAnnotationPresent(EAIService.class)) {
        EAIService methodAnnotation = method.getAnnotation(EAIService.class);
        String methodAnnotEaiId = methodAnnotation.id(); // 去尋找serviceId並比對Postfix是否存在於 dapStandardEaiPostFixNames
        // If several methods end with ".eai.list.get", the last one visited becomes the list-get
        // method.
        if (methodAnnotEaiId.endsWith(".eai.list.get")) {
          mdEaiMethodRepo.setListGetMethod(method);
        }
        // A method is not dropped after its first match: each matching postfix adds it again under
        // the same id, so the entry built for the last match is kept.
        for (String postFix : dapStandardEaiPostFixNames) {
          if (methodAnnotEaiId.endsWith(postFix)) {
            String eaiServicePostfix = generatePostfixOfEaiServiceId(postFix);
            ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = EaiMethodRepoUtil.genModelDrivenEaiMethodDTO(method, methodAnnotEaiId, eaiServicePostfix, optionalEaiClazz);
            mdEaiMethodRepo.add(methodAnnotEaiId, modelDrivenEaiMethodDTO);
            logger.debug("{}[getMethodRepo]: eaiMethodRepo add eaiId({}), eaiServicePostfix({})", CLASS_LOG_TAG, methodAnnotEaiId, eaiServicePostfix);
          }
        }
      }
    }
    return mdEaiMethodRepo;
  }

  /**
   * 拿掉 postFix 的前兩段, 長出 postfix
   * <p>
   * XXXX.XXXX.eai.list.get     服務service id
   * eaiServicePostfix 獲得eai.list.get部分
   *
   * @param postFix postFix
   */
  public static String generatePostfixOfEaiServiceId(String postFix) {
    // Tokens 0 and 1 are dropped and the rest rejoined with dots, so "a.b.eai.list.get" gives
    // "eai.list.get". A leading dot makes token 0 empty, so ".crud.eai.get" gives "eai.get". Fewer
    // than three tokens throws ArrayIndexOutOfBoundsException.
    String[] postFixToken = postFix.split("\\.");
    String eaiServicePostfix = postFixToken[2];
    if (postFixToken.length > 3) {
      for (int i = 3; i < postFixToken.length; i++) {
        eaiServicePostfix = String.join(".", eaiServicePostfix, postFixToken[i]);
      }
    }
    return eaiServicePostfix;
  }

  /**
   * 拿掉最後一段, 取得其前面的結構
   *
   * @param methodAnnotEaiId method eaiCode
   */
  public static String getPrefixInBusinessLayer(String methodAnnotEaiId) {
    // The last dot-separated segment is dropped and the rest rejoined, so "a.crud.eai.get" gives
    // "a.crud.eai"; an id with no dot gives "".
    String methodIdPrefix = "";
    String[] methodIdToken = methodAnnotEaiId.split("\\.");
    for (int i = 0; i < methodIdToken.length - 1; i++) {
      if (i != 0) {
        methodIdPrefix = String.join(".", methodIdPrefix, methodIdToken[i]);
      } else {
        methodIdPrefix = methodIdToken[i];
      }
    }
    return methodIdPrefix;
  }

  /**
   * 處理BM eaicode - postfix對應的映射表
   *
   * @param method
   * @param methodAnnotEaiId    method eaiCode
   * @param bmEaiMethodRepo     eaiCode - postfix的映射表
   * @param bmEaiClazz eai class
   */
  public static void processBMRepo(Method method, String methodAnnotEaiId, BMEaiMethodRepository bmEaiMethodRepo, Optional<Class<?>> bmEaiClazz) {
    // service id 結尾和 BM_METHOD_POSTFIX_ALL 相符
    for (String postFix : BMConstants.BM_METHOD_POSTFIX_ALL) {
      // As in getMethodRepo, every matching postfix adds an entry under the same id, and the last
      // match wins.
      if (methodAnnotEaiId.endsWith(postFix)) {
        String eaiServicePostfix = generatePostfixOfEaiServiceId(postFix);
        ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = EaiMethodRepoUtil.genModelDrivenEaiMethodDTO(method, methodAnnotEaiId, eaiServicePostfix, bmEaiClazz);
        logger.debug("{}[processOtherPostfix]: eaiMethodRepo add eaiId({}), eaiServicePostfix({})", CLASS_LOG_TAG, methodAnnotEaiId, eaiServicePostfix);
        bmEaiMethodRepo.add(methodAnnotEaiId, modelDrivenEaiMethodDTO);
      }
    }
    // 這邊處理補上後綴之外，亦需要補上額外非後綴的作業
    if (methodAnnotEaiId.endsWith(".crud.eai.get")) {
      // The get method also becomes the repository's list-get method. It is then registered again
      // under one derived id for each get-type postfix.
      bmEaiMethodRepo.setListGetMethod(method);
      addPostfixMethods(method, methodAnnotEaiId, BMConstants.SERVICE_GET_TYPE_POSTFIX, bmEaiClazz, bmEaiMethodRepo);
    }
    if (methodAnnotEaiId.endsWith(".crud.eai.update")) {
      // Update methods get a derived id for each validation-type postfix, and every one of them
      // points at the same update Method.
      addPostfixMethods(method, methodAnnotEaiId, BMConstants.SERVICE_VALID_TYPE_POSTFIX, bmEaiClazz, bmEaiMethodRepo);
    }
  }

  /**
   * Each derived id is the service id minus its last segment, joined with the postfix:
   * "a.crud.eai.get" with "x" becomes "a.crud.eai.x". The postfix is stored on the DTO as given,
   * not passed through generatePostfixOfEaiServiceId, and entries with the same derived id
   * overwrite each other.
   */
  private static void addPostfixMethods(Method method, String methodAnnotEaiId, List<String> servicePostfixes, Optional<Class<?>> bmEaiClazz, BMEaiMethodRepository bmEaiMethodRepo) {
    for (String eaiServicePostfix : servicePostfixes) {
      String methodIdPrefix = getPrefixInBusinessLayer(methodAnnotEaiId);
      String methodRepoId = String.join(".", methodIdPrefix, eaiServicePostfix);
      ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = EaiMethodRepoUtil.genModelDrivenEaiMethodDTO(method, methodRepoId, eaiServicePostfix, bmEaiClazz);
      logger.debug("{} serviceMapping: eaiMethodRepo add eaiId({}), eaiServicePostfix({})", CLASS_LOG_TAG, methodAnnotEaiId, eaiServicePostfix);
      bmEaiMethodRepo.add(methodRepoId, modelDrivenEaiMethodDTO);
    }
  }
}
