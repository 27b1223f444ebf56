/*
 * EAI method repository that stores ModelDrivenEaiMethodDTO entries by eaiId in the map inherited
 * from AbstractEaiMethodRepository, and collects DWEAIHeader entries in its own list.
 */
package com.drarenor.lcdp.modeldriven.customize.model;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.lcdp.modeldriven.eai.builder.AbstractEaiMethodRepository;
import com.drarenor.lcdp.modeldriven.pojo.ModelDrivenEaiMethodDTO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BMDataEaiMethodRepository extends AbstractEaiMethodRepository {

    private static final Logger logger = LoggerFactory.getLogger(BMDataEaiMethodRepository.class);
    private static final String CLASS_LOG_TAG = "[" + BMDataEaiMethodRepository.class.getSimpleName() + "]";
    private List<DWEAIHeader> eaiHeaders = new ArrayList<>();

    /**
     * Adding an existing eaiId replaces the earlier DTO; each add is logged at info level using
     * the DTO's toString.
     */
    @Override
    public void add(String eaiId, ModelDrivenEaiMethodDTO modelDrivenEaiMethodDTO) {
        this.getEaiMethodRepo().put(eaiId, modelDrivenEaiMethodDTO);

        logger.info("{} add eaiId({}), modelDrivenEaiMethodDTO({})", CLASS_LOG_TAG, eaiId, modelDrivenEaiMethodDTO);
    }

    public List<DWEAIHeader> getEaiHeaders() {
        return eaiHeaders;
    }
    /**
     * Headers are appended without deduplication; passing a null list throws from addAll.
     */
    public void addEaiHeaders(final List<DWEAIHeader> newEaiHeaders) {
        this.eaiHeaders.addAll(newEaiHeaders);
    }
}
