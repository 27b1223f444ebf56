package com.drarenor.lcdp.modeldriven.customize.config;

/**
 * 實體模型啟動相關配置
 *
 */
@Deprecated
public class BMStartupHelper {
}
