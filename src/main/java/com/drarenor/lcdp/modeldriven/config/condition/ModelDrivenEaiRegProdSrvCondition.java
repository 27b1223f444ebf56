/*
 * Spring condition that matches only when lcdp.modeldriven.eai.reg.prod.srv.enabled is set to
 * true; when absent it defaults to false, so the guarded beans stay off.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 启动条件: 是否要注册ESP服务
 */
public class ModelDrivenEaiRegProdSrvCondition implements Condition {

  private static final Logger log = LoggerFactory.getLogger(ModelDrivenEaiRegProdSrvCondition.class);
  
  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    // Boolean.parseBoolean accepts only "true", ignoring case, so "yes" or "1" leave this off,
    // unlike the BooleanUtils-based conditions.
    boolean espAutoRegProdSrv = Boolean.parseBoolean(
        context.getEnvironment().getProperty("lcdp.modeldriven.eai.reg.prod.srv.enabled", "false"));
    // Logged at info level each time Spring evaluates the condition.
    log.info("[ModelDrivenEaiRegProdSrvCondition] {}={}",
        "lcdp.modeldriven.eai.reg.prod.srv.enabled",
        espAutoRegProdSrv);
    return espAutoRegProdSrv;
  }

}
