/*
 * Spring condition that switches the whole ModelDriven module on or off. It reads
 * dap.service.commons.enabled through DWApplicationConfigUtils rather than the Spring Environment,
 * so the static isEnabled can be called outside a condition context.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * ModelDriven enable/disable
 */
public class ModelDrivenEnabledCondition implements Condition {

  private static final Logger log = LoggerFactory.getLogger(ModelDrivenEnabledCondition.class);
  
  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    return isEnabled();
  }

  /**
   * Check whether ModelDriven is enabled by {@link DWApplicationConfigUtils}.
   * @return boolean
   */
  public static boolean isEnabled() {
    // Default "true": the module stays on unless the key holds a false-like value.
    String enableStr = DWApplicationConfigUtils.getProperty("dap.service.commons.enabled", "true");
    log.info("[ModelDrivenEnabledCondition] {}={}", "dap.service.commons.enabled", enableStr);
    // BooleanUtils accepts yes, on, y and t as well as true; anything else, including "1", returns
    // false.
    if (BooleanUtils.toBoolean(enableStr)) return true;
    return false;
  }
}
