/*
 * Spring condition that is the exact negation of ModelDrivenEnabledLoadBalanceCondition, so for
 * one setting value exactly one of the two matches. Its static check reads the same
 * dwloadBalanceEnable setting through the other class and can be called outside a condition
 * context.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * ModelDriven condition: 'load balance' disabled.
 */
public class ModelDrivenDisabledLoadBalanceCondition implements Condition {

  private static final Logger log = LoggerFactory.getLogger(ModelDrivenDisabledLoadBalanceCondition.class);

  /**
   * Matches when {@link ModelDrivenEnabledLoadBalanceCondition} does not.
   */
  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    return isDisabledLoadBalance();
  }

  /**
   * Check whether 'load balance' is disabled.
   * @return boolean
   */
  public static boolean isDisabledLoadBalance() {
    // Delegates to the enabled check so both conditions parse one setting the same way and can
    // never both match.
    boolean isEnabledLoadBalance = ModelDrivenEnabledLoadBalanceCondition.isEnabledLoadBalance();
    boolean isDisabledLoadBalanceEnabled = !isEnabledLoadBalance;

    // The key is a fixed label here; the logged value is the parsed boolean, not the raw property
    // text.
    log.debug("[ModelDriven'Disabled'LoadBalanceCondition] condition={} ({}={})",
              isDisabledLoadBalanceEnabled, "dwloadBalanceEnable", isEnabledLoadBalance);

    return isDisabledLoadBalanceEnabled;
  }
}
