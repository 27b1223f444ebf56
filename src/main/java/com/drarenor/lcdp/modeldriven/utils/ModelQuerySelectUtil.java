/*
 * Turns a dotted field path such as table.column into a select fragment aliased with the
 * backtick-escaped data_name, and into the name of the owning table.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.lcdp.modeldriven.model.ModelApiField;

import java.util.Arrays;

public class ModelQuerySelectUtil {

	private ModelQuerySelectUtil() {
		throw new IllegalStateException("Utility class");
	}

	public static String getSelectField(ModelApiField modelApiField) {
		String returnValue = "";
		String[] split = modelApiField.getFullPath().split("\\.");
		int length = split.length;

		// deeper paths keep only the last segment
		if (length > 2) {
			// For example, path a.b.c with data_name x gives c AS `x`, while t.col stays t.col AS
			// `x`.
			returnValue = String.join(".", Arrays.copyOfRange(split, length - 1, length)) + " AS `"
					+ escapeIdentifier(modelApiField.getData_name()) + "`";
		} else {
			returnValue = modelApiField.getFullPath() + " AS `" + escapeIdentifier(modelApiField.getData_name()) + "`";
		}

		return returnValue;
	}

	private static String escapeIdentifier(String name) {
		return name == null ? null : name.replace("`", "``");
	}

	public static String getTableName(ModelApiField modelApiField) {
		String returnValue = "";
		String fullPath = modelApiField.getFullPath();
		String[] split = fullPath.split("\\.");
		int length = split.length;

		// The table is the second-to-last segment, so a.b.c gives b; a path with no dot throws.
		if (length >= 2) {
			returnValue = split[length - 2];
		} else {
			throw new IllegalArgumentException(
					String.format("modelApi(%s) fullPath(%s) size<2", modelApiField.getField(), modelApiField.getFullPath()));
		}
		return returnValue;
	}
}
