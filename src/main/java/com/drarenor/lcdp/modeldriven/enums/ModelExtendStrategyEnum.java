/*
 * Lists the levels at which model settings can be defined: standard, per application, and per
 * tenant.
 */
package com.drarenor.lcdp.modeldriven.enums;

public enum ModelExtendStrategyEnum {

    /** model general setting. */
    STD,
    /** model application custom setting. */
    APPLICATION,
    /** tenant private setting.  */
    TENANT
}
