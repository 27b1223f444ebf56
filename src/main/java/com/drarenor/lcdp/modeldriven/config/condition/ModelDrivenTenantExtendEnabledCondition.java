/*
 * Spring condition guarding ModelDriven's multi-tenant setup; both the DAO and tenant
 * auto-configurations in this package use it. The public key constant lets other code read the
 * same setting, and the static isEnabled works without a condition context.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * ModelDriven的多租户功能启动检查。
 */
public class ModelDrivenTenantExtendEnabledCondition implements Condition {
  
  private static final Logger log = LoggerFactory.getLogger(ModelDrivenTenantExtendEnabledCondition.class);
  private static final String CLASS_LOG_TAG = "[ModelDrivenTenantExtendEnabledCondition]";

  public static final String TENANT_EXTEND_ENABLE_KEY = "lcdp.modeldriven.tenantExtend.enabled";
  
  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    return isEnabled();
  }

  public static boolean isEnabled() {
    // Off by default: the key must be present and set to "true" (any case), since parseBoolean
    // rejects "yes" or "1".
    String enableStr = DWApplicationConfigUtils.getProperty(TENANT_EXTEND_ENABLE_KEY, "false");
    
    // Logs the raw text rather than the parsed result.
    log.info("{} {}={}",CLASS_LOG_TAG, TENANT_EXTEND_ENABLE_KEY, enableStr);
    return Boolean.parseBoolean(enableStr);
  }

}
