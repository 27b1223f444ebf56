package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAICallback;
import com.drarenor.app.service.eai.EAIService;

import java.sql.SQLException;
import java.util.Map;

/**
 * 建模数据操作服务
 *
 */
public interface IEAIModelDrivenCrudService extends DWService {
    /**
     * api get
     * 兼容老建模界面的两套API暴露
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "dap.commons.eai.get")
    Object get(Map<String, Object> headers,
               Map<String, Object> messageBody);

    /**
     * api get_list
     * 兼容老建模界面的两套API暴露
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "dap.commons.eai.getlist")
    Object getList(Map<String, Object> headers,
                   Map<String, Object> messageBody);

    /**
     * api create
     * 兼容老建模界面的两套API暴露
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "dap.commons.eai.create")
    Object post(Map<String, Object> headers,
                Map<String, Object> messageBody);

    /**
     * api update
     * 兼容老建模界面的两套API暴露
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "dap.commons.eai.update")
    Object put(Map<String, Object> headers,
               Map<String, Object> messageBody);

    /**
     * api delete
     * 兼容老建模界面的两套API暴露
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "dap.commons.eai.delete")
    Object delete(Map<String, Object> headers,
                  Map<String, Object> messageBody);

    /**
     * api get的回调方法
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAICallback(id = "dap.commons.eai.callback.get")
    Object getCallback(Map<String, Object> headers,
                       Map<String, Object> messageBody);

    /**
     * api get_list的回调方法
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAICallback(id = "dap.commons.eai.callback.getlist")
    Object getListCallback(Map<String, Object> headers,
                           Map<String, Object> messageBody);

    /**
     * api create的回调方法
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAICallback(id = "dap.commons.eai.callback.create")
    Object postCallback(Map<String, Object> headers,
                        Map<String, Object> messageBody);

    /**
     * api update的回调方法
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAICallback(id = "dap.commons.eai.callback.update")
    Object putCallback(Map<String, Object> headers,
                       Map<String, Object> messageBody);

    /**
     * api delete的回调方法
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAICallback(id = "dap.commons.eai.callback.delete")
    Object deleteCallback(Map<String, Object> headers,
                          Map<String, Object> messageBody);

    /**
     * 取得存放数据操作参数的对象(数据集)
     *
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "dap.commons.eai.table.schema.get")
    Object getTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws SQLException;

    @EAIService(id = "dap.commons.eai.table.schema.create")
    Object postTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception;

    @EAIService(id = "dap.commons.eai.table.schema.update")
    Object putTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception;

    @EAIService(id = "dap.commons.eai.table.schema.delete")
    Object deleteTableSchema(Map<String, Object> headers, Map<String, Object> messageBody) throws Exception;

    @Deprecated
    @EAIService(id = "dap.commons.eai.metadata.get")
    Object getMetadata(Map<String, Object> headers,
               Map<String, Object> messageBody);

    /**
     * 获取表对应的SQL语句
     * @param headers
     * @param messageBody
     * @return
     */
    @EAIService(id = "modeldriven.table.sql.get")
    Object getModelSql(Map<String, Object> headers,
                   Map<String, Object> messageBody) throws Exception;

}
