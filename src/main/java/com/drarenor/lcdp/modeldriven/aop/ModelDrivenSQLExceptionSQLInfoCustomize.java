package com.drarenor.lcdp.modeldriven.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 標記於方法上，於執行期作為識別用的Annotation。
 */
@Target(ElementType.METHOD)  //可在方法上使用
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelDrivenSQLExceptionSQLInfoCustomize {
}
