/*
 * Passes the four customization CRUD EAI calls to one ICustomizeCRUDHandler. Each method runs
 * before, invoke and after on the same header and body, then returns the invoke result. So get,
 * post, put and delete differ only in the EAI id they are published under.
 */
package com.drarenor.lcdp.modeldriven.customize.service.impl;

import com.drarenor.lcdp.modeldriven.customize.handler.ICustomizeCRUDHandler;
import com.drarenor.lcdp.modeldriven.customize.service.IBMEAICrudService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 客开重定向调用
 */
@Service
public class BMEAICrudService implements IBMEAICrudService {
    /**
     * 客开重定向
     */
    @Autowired(required = false)
    ICustomizeCRUDHandler customizeRuntimeHandler;

    /*获取类表服务*/
    @Override
    public Object get(Map<String, Object> header, Map<String, Object> body) throws Exception {
        // An exception thrown by before stops the call, so invoke and after do not run.
        customizeRuntimeHandler.before(header, body);

        Object  returnValue = customizeRuntimeHandler.invoke(header, body);

        // after receives the invoke result, and the reference returned below is still the one that
        // invoke produced.
        customizeRuntimeHandler.after(header, body, returnValue);
        return returnValue;
    }
    /*新增类服务*/
    @Override
    public Object post(Map<String, Object> header, Map<String, Object> body) throws Exception {
        // Same sequence as get. The handler learns nothing about which operation was called apart
        // from what header and body carry.
        customizeRuntimeHandler.before(header, body);

        Object  returnValue = customizeRuntimeHandler.invoke(header, body);

        customizeRuntimeHandler.after(header, body, returnValue);
        return returnValue;
    }
/*修改类服务*/
    @Override
    public Object put(Map<String, Object> header, Map<String, Object> body) throws Exception {
        customizeRuntimeHandler.before(header, body);

        Object  returnValue = customizeRuntimeHandler.invoke(header, body);

        customizeRuntimeHandler.after(header, body, returnValue);
        return returnValue;
    }
/*删除类服务*/
    @Override
    public Object delete(Map<String, Object> header, Map<String, Object> body) throws Exception {
        customizeRuntimeHandler.before(header, body);

        Object  returnValue = customizeRuntimeHandler.invoke(header, body);

        customizeRuntimeHandler.after(header, body, returnValue);
        return returnValue;
    }
}
