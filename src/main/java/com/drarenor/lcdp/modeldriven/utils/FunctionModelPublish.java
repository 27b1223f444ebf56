package com.drarenor.lcdp.modeldriven.utils;

@FunctionalInterface
public interface FunctionModelPublish <D,F,R>{
	/**
	 * 
	 * @param <D> 原请求的参数
	 * @param <F> 新请求的参数,如果不适用,一般给null最合适
	 * @param <R> 返回结果
	 * @param DefaultParames 原请求的参数
	 * @param newParames 新请求所需的参数
	 * @return
	 */
	
	R apply(D DefaultParames,F newParames);
}
