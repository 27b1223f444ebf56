/*
 * Base in-memory EaiMethodRepository. It keeps a per-instance map from EAI service id to method
 * descriptor, along with the list-get Method and the EAI class the entries were read from.
 */
package com.drarenor.lcdp.modeldriven.eai.builder;

import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEaiMethodRepository implements EaiMethodRepository {
    private static final Logger logger = LoggerFactory.getLogger(AbstractEaiMethodRepository.class);
    private static final String CLASS_LOG_TAG = "[" + AbstractEaiMethodRepository.class.getSimpleName() + "]";

    /**
     * Keyed by eaiId; getEaiMethodRepo returns this map itself, so callers can change its
     * contents.
     */
    private Map<String, ModelDrivenEaiMethodDTO> eaiMethodRepo = new HashMap<>();
    private Method listGetMethod;

    /**
     * Stays null, not Optional.empty(), until setEaiClazz is called.
     */
    private Optional<Class<?>> eaiClazz;

    @Override
    public Map<String, ModelDrivenEaiMethodDTO> getEaiMethodRepo() {
        return eaiMethodRepo;
    }

    @Override
    public Method getListGetMethod() {
        return listGetMethod;
    }

    @Override
    public void setListGetMethod(Method listGetMethod) {
        this.listGetMethod = listGetMethod;
    }

    @Override
    public Optional<Class<?>> getEaiClazz() {
        return eaiClazz;
    }

    @Override
    public void setEaiClazz(Optional<Class<?>> eaiClazz) {
        this.eaiClazz = eaiClazz;
    }

    /**
     * A second add with the same eaiId replaces the earlier descriptor.
     */
    @Override
    public void add(String eaiId, ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO) {
        this.getEaiMethodRepo().put(eaiId, modelDrivenEaiMethodDTO);
        logger.info("{} add eaiId({}), modelDrivenEaiMethodDTO({})", CLASS_LOG_TAG, eaiId, modelDrivenEaiMethodDTO);
    }
}
