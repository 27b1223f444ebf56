/*
 * A Spring condition that matches only when the BM role read from the condition's Environment is
 * mix. BMMixAutoConfiguration is gated on it.
 */
package com.drarenor.lcdp.modeldriven.customize.config.condition;

import com.drarenor.lcdp.modeldriven.customize.BMRole;
import com.drarenor.lcdp.modeldriven.customize.utils.BMRoleUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class BMMixRoleCondition implements Condition {

    private static final Logger log = LoggerFactory.getLogger(BMMixRoleCondition.class);
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        boolean roleResult = false;
        String bmRoleValue = BMRoleUtil.getBMRole(context.getEnvironment());

        // The && short-circuits, so a blank role never reaches valueOf. A non-blank value that
        // matches no BMRole constant throws IllegalArgumentException.
        if(StringUtils.isNotBlank(bmRoleValue) &&
                BMRole.valueOf(bmRoleValue) == BMRole.mix){
            roleResult = true;
        }
        // Logs on every evaluation, including the false case with a null or blank role.
        log.info("[" + BMMixRoleCondition.class.getSimpleName() + "] condition={} ({}={})",roleResult,"lcdp.bm.role", bmRoleValue);
        return roleResult;
    }
}
