/*
 * Names where a version is read from, jar or properties, and resolves a source name string back to
 * its constant.
 */
package com.drarenor.lcdp.modeldriven.environment.version;

/**
 * Version sources
 */
public enum VersionSourceEnum {
	/** jar */
	JAR("jar"),

	/** properties */
	PROPERTIES("properties");

	private final String sourceName;

	private VersionSourceEnum(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * This static lookup shares its name with the instance getter below. It needs an exact match,
	 * so "JAR" or null throws IllegalArgumentException.
	 */
	public static VersionSourceEnum getSourceName(String value) {
		VersionSourceEnum[] temps = VersionSourceEnum.values();
		for (VersionSourceEnum temp : temps) {
			if (temp.sourceName.equals(value)) {
				return temp;
			}
		}
		throw new IllegalArgumentException("Unknown enum value: " + value);
	}

    public String getSourceName() {
        return this.sourceName;
    }
}
