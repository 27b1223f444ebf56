/*
 * Names the registration-centre mechanisms that can be chosen, each tied to the lowercase
 * identifier returned by getTechType.
 */
package com.drarenor.lcdp.modeldriven.enums;

/**
 * Multiple registration center methods.
 */
public enum RegisterServiceTechTypeEnum {

	/**
	 * esp method
	 */
	ESP("esp"),

	/**
	 * nacos method
	 */
	NACOS("nacos");

	private final String techType;

	private RegisterServiceTechTypeEnum(String techType) {
		this.techType = techType;
	}

	public String getTechType() {
		return this.techType;
	}
}
