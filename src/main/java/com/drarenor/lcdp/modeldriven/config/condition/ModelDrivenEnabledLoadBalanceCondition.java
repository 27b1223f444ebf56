/*
 * Spring condition that matches when dwloadBalanceEnable is true, read through
 * DWApplicationConfigUtils instead of the Spring Environment.
 * ModelDrivenDisabledLoadBalanceCondition calls the static isEnabledLoadBalance and negates it, so
 * changing the parsing here changes both conditions.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * ModelDriven condition: 'load balance' enabled.
 */
public class ModelDrivenEnabledLoadBalanceCondition implements Condition {

  private static final Logger log = LoggerFactory.getLogger(ModelDrivenEnabledLoadBalanceCondition.class);

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    return isEnabledLoadBalance();
  }


  /**
   * Check the enable 'load balance' by {@link DWApplicationConfigUtils}.
   * @return boolean
   */
  public static boolean isEnabledLoadBalance() {
    String appPropertiesKey = "dwloadBalanceEnable";

    /* Check 'load balance' from application properties. */
    String appPropertiesValue = DWApplicationConfigUtils.getProperty(appPropertiesKey, "false");
    // parseBoolean is strict: only "true" in any case enables; "yes", "1" or the default "false"
    // all give false.
    boolean isAppPropertiesLoadBalanceEnabled = Boolean.parseBoolean(appPropertiesValue);

    // Final result.
    boolean isLoadBalanceEnabled = isAppPropertiesLoadBalanceEnabled;

    // The debug line records the raw text beside the result, which shows why a value like "yes"
    // did not enable it.
    log.debug("[ModelDrivenLoadBalanceEnabledCondition] condition={} ({}={})",
              isLoadBalanceEnabled, appPropertiesKey, appPropertiesValue);

    return isLoadBalanceEnabled;
  }
}
