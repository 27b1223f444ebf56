/*
 * Declares an empty class that has no fields or methods.
 */
package com.drarenor.lcdp.modeldriven.utils.extend;

public class ModelExtendUtil {
}
