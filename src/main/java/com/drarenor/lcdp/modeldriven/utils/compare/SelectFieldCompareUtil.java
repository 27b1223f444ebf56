/*
 * Compares two SQL select fragments after removing spaces and back quotes, so "`a`, `b`" and "a,b"
 * count as equal.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import org.apache.commons.lang3.StringUtils;

public class SelectFieldCompareUtil {
    private SelectFieldCompareUtil() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 判断sql语句中的select比較 （移除``和空格）
	 * @param target
	 * @param source
	 * @return
	 */
    public static boolean checkEqualCondition(String target, String source) {
		boolean returnValue = false;
		
		String targetPure = getRemoveSpecialCharacter(target);
		String sourcePure = getRemoveSpecialCharacter(source);

		// Both sides have already been normalised, so only content differences beyond spaces and
		// back quotes matter.
		if (StringUtils.equals(targetPure, sourcePure)) {
			returnValue = true;
		}

		return returnValue;
	}

	public static String getRemoveSpecialCharacter(String selectString) {
		// Only the ASCII space is removed; tabs and line breaks remain and still affect equality.
		selectString = selectString.replace(" ", "");
		selectString = selectString.replace("`", "");
		return selectString;
	}
}
