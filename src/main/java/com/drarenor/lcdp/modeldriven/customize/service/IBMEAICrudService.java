package com.drarenor.lcdp.modeldriven.customize.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

/**
 * 客开服务类接口
 */
public interface IBMEAICrudService extends DWService{
    /**
     * 客开查找类
     * @param header
     * @param body
     * @return
     */
    @EAIService(id = "lcdp.bm.crud.eai.get")
    Object get(Map<String, Object> header, Map<String, Object> body) throws Exception;
    /**
     * 客开新增类
     * @param header
     * @param body
     * @return
     */
    @EAIService(id = "lcdp.bm.crud.eai.create")
    Object post(Map<String, Object> header, Map<String, Object> body) throws Exception;
    /**
     * 客开修改类
     * @param header
     * @param body
     * @return
     */
    @EAIService(id = "lcdp.bm.crud.eai.update")
    Object put(Map<String, Object> header, Map<String, Object> body) throws Exception;
    /**
     * 客开删除类
     * @param header
     * @param body
     * @return
     */
    @EAIService(id = "lcdp.bm.crud.eai.delete")
    Object delete(Map<String, Object> header, Map<String, Object> body) throws Exception;


}
