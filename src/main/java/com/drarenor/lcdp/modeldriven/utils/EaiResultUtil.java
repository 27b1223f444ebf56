/*
 * Builds DWEAIResult objects around returnData, with codes "0"/"0"/"ok" for success and
 * "-1"/"0"/"error" for failure; the private constructor throws to block instantiation.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.service.DWEAIResult;

import java.util.Map;

public class EaiResultUtil {
	private EaiResultUtil() {
		throw new IllegalStateException("Utility class");
	}
	
	public static DWEAIResult getDWEAIResult(Map<String, Object> returnData) {
		return new DWEAIResult("0", "0", "ok", returnData);
	}

	public static DWEAIResult getDWEAIFalseResult(Map<String, Object> returnData) {
		return new DWEAIResult("-1", "0", "error", returnData);
	}
}
