package com.drarenor.lcdp.modeldriven.dataview.utils;

import com.drarenor.app.service.DWEAIResult;
import com.drarenor.lcdp.modeldriven.eoc.ModelDrivenEocService;
import com.drarenor.lcdp.modeldriven.eoc.pojo.EmpInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrganizationUtil {

    // Logger
    private static final Logger logger = LoggerFactory.getLogger(OrganizationUtil.class);
    private static final String CLASS_LOG_TAG = "[" + OrganizationUtil.class.getSimpleName() + "]";
    // Log error message format
    private static final String LOG_ERROR_MESSAGE_FORMAT = "eoc error code({}), message({})";
    // The instance of EOC service
    private final ModelDrivenEocService modelDrivenEocService;

    /**
     * Constructor
     */
    @Autowired
    public OrganizationUtil(
            Optional<ModelDrivenEocService> optionalModelDrivenEocService) {
        this.modelDrivenEocService = optionalModelDrivenEocService.orElse(null);
    }

    /**
     * to get employee id from EOC
     *
     * @return employee id
     */
    public List<String> getEmpId() {
        String eocEmpId = null;
        try {
            // get employee info from EOC
            Object empInfoDataObject = this.modelDrivenEocService.getEmpInfo();
            // the 'empInfoDataObject' is EmpInfoData object
            if (empInfoDataObject instanceof EmpInfoData empInfoData) {
                eocEmpId = empInfoData.getId();
            } else {
                // the 'empInfoDataObject' is DWEAIResult object
                DWEAIResult dweaiResult = (DWEAIResult) empInfoDataObject;
                logger.debug(OrganizationUtil.LOG_ERROR_MESSAGE_FORMAT, dweaiResult.getCode(),
                        dweaiResult.getParameter());
            }
        } catch (final Exception e) {
            logger.error("{}[getEmpId] {}", OrganizationUtil.CLASS_LOG_TAG, ExceptionUtils.getRootCause(e));
        }
        List<String> result = new ArrayList<>();
        result.add(eocEmpId);
        return result;
    }

    /**
     * to get employee dept id from EOC
     *
     * @return employee dept id
     */
    public List<String> getDeptId() {
        String eocEmpDeptId = null;
        try {
            // get employee info from EOC
            Object empInfoDataObject = this.modelDrivenEocService.getEmpInfo();
            // the 'empInfoDataObject' is EmpInfoData object
            if (empInfoDataObject instanceof EmpInfoData empInfoData) {
                // the first dept of the employee
                eocEmpDeptId = empInfoData.getDepts().get(0).getId();
            } else {
                // the 'empInfoDataObject' is DWEAIResult object
                DWEAIResult dweaiResult = (DWEAIResult) empInfoDataObject;
                logger.debug(OrganizationUtil.LOG_ERROR_MESSAGE_FORMAT, dweaiResult.getCode(),
                        dweaiResult.getParameter());
            }
        } catch (final Exception e) {
            logger.error("{}[getDeptId] {}", OrganizationUtil.CLASS_LOG_TAG, ExceptionUtils.getRootCause(e));
        }
        List<String> result = new ArrayList<>();
        result.add(eocEmpDeptId);
        return result;
    }

    /**
     * to get employee all dept ids from EOC
     *
     * @return employee dept ids
     */
    public List<Object> getDeptIdAll() {
        Object deptIdsAllObject = null;
        try {
            // get all dept ids from EOC
            deptIdsAllObject = this.modelDrivenEocService.getDeptIdAll();
            if (deptIdsAllObject instanceof List) {
                logger.debug("eoc deptIds({}))", deptIdsAllObject);
            } else {
                // the 'deptIdsAllObject' is DWEAIResult object
                DWEAIResult dweaiResult = (DWEAIResult) deptIdsAllObject;
                logger.debug(OrganizationUtil.LOG_ERROR_MESSAGE_FORMAT, dweaiResult.getCode(),
                        dweaiResult.getParameter());
            }
        } catch (final Exception e) {
            logger.error("{}[getDeptIdAll] {}", OrganizationUtil.CLASS_LOG_TAG, ExceptionUtils.getRootCause(e));
        }
        List<Object> result = new ArrayList<>();
        if (deptIdsAllObject instanceof List) {
            result.addAll((List) deptIdsAllObject);
        }
        return result;
    }
}
