package com.drarenor.lcdp.modeldriven.customize.handler;

import com.drarenor.app.eai.exception.DWEaiException;

/**
 * 客製化 BMAdapter 的處理方式
 */
public interface BMAdapterCustomizeHandler {

    /**
     * 處理 messageBody 的轉換
     * @param messageBody 可能是 String 或是 Map{}
     * @return 轉換後的物件
     */
    Object processMessageBody(Object messageBody);

    /**
     * 處理 Json result to DwResult
     * @param responseString 接收DwService 的返回值
     * @return Result Object
     * @throws DWEaiException 執行結果代碼非 0
     */
    Object processBMDataResult(final String responseString) throws DWEaiException;
}
