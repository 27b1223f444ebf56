package com.drarenor.lcdp.modeldriven.event;

import java.util.Objects;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EaiRegisterEventCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isEnabled(context.getEnvironment());
    }
    public static boolean isEnabled(Environment environment) {
        Objects.requireNonNull(environment);
        String eventEnabled = environment.getProperty("lcdp.eai.reg.event.enabled", "true");
        if (BooleanUtils.toBoolean(eventEnabled)) {
            return BooleanUtils.toBooleanObject(eventEnabled);
        }else{
            return false;
        }
    }
}
