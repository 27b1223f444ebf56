/*
 * Contract for custom work run before and after each EAI CRUD service call.
 */
package com.drarenor.lcdp.modeldriven.config;

/**
 * EAI 服務執行前後的客製處理
 */
public interface DWEAICustomizeProcess {

    void preProcess();

    void postProcess();
}
