/*
 * A Spring condition that matches when the BM role read from the condition's Environment is bmd or
 * mix. Each evaluation logs the outcome.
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

public class BMDataRoleCondition implements Condition {

    private static final Logger log = LoggerFactory.getLogger(BMDataRoleCondition.class);
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        boolean roleResult = false;
        String bmdRole = BMRoleUtil.getBMRole(context.getEnvironment());

        // A blank role never reaches valueOf and gives false.
        if(StringUtils.isNotBlank(bmdRole)){
            // An unknown role string makes valueOf throw IllegalArgumentException, which stops
            // condition evaluation instead of returning false.
            if(BMRole.valueOf(bmdRole) == BMRole.bmd ||
                    BMRole.valueOf(bmdRole) == BMRole.mix){
                roleResult = true;
            }
        }
        // Logs the outcome together with the raw role value, e.g. "condition=true
        // (lcdp.bm.role=mix)".
        log.info("[" + BMDataRoleCondition.class.getSimpleName() + "] condition={} ({}={})",roleResult,"lcdp.bm.role", bmdRole);
        return roleResult;
    }
}
