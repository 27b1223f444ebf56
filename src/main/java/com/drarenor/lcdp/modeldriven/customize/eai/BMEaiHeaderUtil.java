/*
 * Empty class marked deprecated; it declares no members.
 */
package com.drarenor.lcdp.modeldriven.customize.eai;

@Deprecated
public class BMEaiHeaderUtil {
}
