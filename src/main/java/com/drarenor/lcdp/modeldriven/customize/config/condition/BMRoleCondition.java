/*
 * Reads the role from the condition's Environment through BMRoleUtil, compares it with the BMRole
 * constants and logs the result.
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

/**
 *    BM服务器角色的判定类,
 *    1. 符合角色为 => bm, mix
 */
public class BMRoleCondition implements Condition {
    private static final Logger log = LoggerFactory.getLogger(BMRoleCondition.class);
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        boolean roleResult = false;
        String bmRole = BMRoleUtil.getBMRole(context.getEnvironment());

        // Without this blank check, valueOf would throw for a null or empty role.
        if(StringUtils.isNotBlank(bmRole)){
            // valueOf is called up to twice, and any unknown role throws on the first call, before
            // either comparison.
            if(BMRole.valueOf(bmRole) == BMRole.bm ||
                    BMRole.valueOf(bmRole) == BMRole.mix){
                roleResult = true;
            }
        }
        // The log records the raw role string, so a false result can be traced to the configured
        // value.
        log.info("[" + BMRoleCondition.class.getSimpleName() + "] condition={} ({}={})",roleResult, "lcdp.bm.role", bmRole);
        return roleResult;
    }
}
