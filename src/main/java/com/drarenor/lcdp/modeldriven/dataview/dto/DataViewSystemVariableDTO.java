/*
 * Stores a system variable string, a quote string and a compiled java.util.regex.Pattern; it
 * neither builds nor checks the pattern, which stays null until setCompilePattern is called.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import java.util.regex.Pattern;

public class DataViewSystemVariableDTO {
	private String variable;
	private String quote;
	// 正则表达式
	private Pattern compilePattern;
	
	public String getVariable() {
		return variable;
	}
	public void setVariable(String variable) {
		this.variable = variable;
	}
	public String getQuote() {
		return quote;
	}
	public void setQuote(String quote) {
		this.quote = quote;
	}
	public Pattern getCompilePattern() {
		return compilePattern;
	}
	public void setCompilePattern(Pattern compilePattern) {
		this.compilePattern = compilePattern;
	}
	
}
