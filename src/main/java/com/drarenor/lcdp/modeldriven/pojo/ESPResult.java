/*
 * Holds an EAI reply as a header map and a message body map.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import java.util.Map;

/**
 * ESP EAI模型返回对象
 *
 */
public class ESPResult {
    Map<String,Object> header;
    Map<String, Object> messageBody;

}
