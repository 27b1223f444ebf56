/*
 * Packs a reflected method, its EAI id, its service postfix and an optional custom class into a
 * new ModelDrivenEaiMethodDTO, copying each argument unchanged.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;

import java.lang.reflect.Method;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EaiServiceUtil {

    private static final Logger log = LoggerFactory.getLogger(EaiServiceUtil.class);

    /**
     * 取得動態生成的eai描述相關參數
     * @param method 所對應的method
     * @param eaiId 暴露到eai的id
     * @param eaiServicePostfix 暴露到eai的服務後綴
     * @param eaiClazz 配置暴露到eai的自定义类
     */
    public static ModelDrivenEaiMethodDTO getModelDrivenEaiMethodDTO(Method method, String eaiId, String eaiServicePostfix, Optional<Class<?>> eaiClazz) {
        // A fresh DTO is built on every call; no argument is validated, so a null is stored
        // exactly as it was passed.
        ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO = new ModelDrivenEaiMethodDTO();
        modelDrivenEaiMethodDTO.setEaiId(eaiId);
        modelDrivenEaiMethodDTO.setEaiServicePostfix(eaiServicePostfix);
        modelDrivenEaiMethodDTO.setMethod(method);
        modelDrivenEaiMethodDTO.setEaiClazz(eaiClazz);
        return modelDrivenEaiMethodDTO;
    }


}
