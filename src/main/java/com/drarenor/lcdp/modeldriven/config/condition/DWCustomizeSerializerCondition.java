/*
 * Spring condition that passes unless lcdp.modeldriven.serializer.enabled holds a false-like
 * value; when the property is missing, the default "true" makes it match.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 自定义序列化转换器的环境判断
 */
public class DWCustomizeSerializerCondition implements Condition{
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {

    String customizeSerializerEnabled = context.getEnvironment()
        .getProperty("lcdp.modeldriven.serializer.enabled", "true");
    // BooleanUtils treats true, yes, on, y and t in any case as true, so "Yes" matches while
    // "false", "1" or unknown text take the else branch.
    if (BooleanUtils.toBoolean(customizeSerializerEnabled)) {
      return BooleanUtils.toBooleanObject(customizeSerializerEnabled);
    }
    else {
      return false;
    }
  }

}
