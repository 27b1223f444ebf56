/*
 * Spring condition that passes only when the eaiAutoRegistrationEnable property parses as true,
 * ignoring case; a missing property parses as false.
 */
package com.drarenor.lcdp.modeldriven.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWEAIAutoRegistrationCondition implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return Boolean.parseBoolean(conditionContext.getEnvironment().getProperty("eaiAutoRegistrationEnable"));
    }
}
