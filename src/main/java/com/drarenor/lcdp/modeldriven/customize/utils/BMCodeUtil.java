/*
 * Finds a BMCode by scanning the map's values for a matching code, ignoring the map keys.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.lcdp.modeldriven.customize.pojo.BMCode;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BMCodeUtil {

	public static BMCode getBMCode(String modelCode, Map<String, BMCode> bmCodeMap) {		
		Collection<BMCode> bmCodes = bmCodeMap.values();
		// Null-safe match: a null modelCode matches a null code; any duplicate may be returned,
		// and no match gives null.
		BMCode returnValue = bmCodes.stream().filter(bmCode -> StringUtils.equals(bmCode.getCode(), modelCode))
				.findAny().orElse(null);
		return returnValue;
	}

}
