/*
 * Spring condition that passes unless lcdp.modeldriven.documentid.enabled holds a false-like
 * value; with the property absent, the default "true" makes it match.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 自定义documentId的环境判断
 */
public class ModelDrivenCustomizeDocumentIdCondition implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String customizeSerialzerEnabled = conditionContext.getEnvironment()
                .getProperty("lcdp.modeldriven.documentid.enabled", "true");
        // "ON" or "yes" match here, while "false", "0" or any unrecognised text fall to the else
        // branch.
        if (BooleanUtils.toBoolean(customizeSerialzerEnabled)){
            // For any value toBoolean accepted, toBooleanObject gives Boolean.TRUE, so this
            // unboxes to true.
            return BooleanUtils.toBooleanObject(customizeSerialzerEnabled);
        }
        else return false;
    }
}
