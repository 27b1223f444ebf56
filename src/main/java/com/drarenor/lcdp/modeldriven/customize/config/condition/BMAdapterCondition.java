/*
 * A Spring condition that matches when lcdp.bm.crud.adapter has a non-blank value. The static
 * check can also be called directly, outside condition evaluation.
 */
package com.drarenor.lcdp.modeldriven.customize.config.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 *    針對BMD, BMMix的Adapter調整的限制條件
 */

public class BMAdapterCondition implements Condition {

    private static final Logger log = LoggerFactory.getLogger(BMAdapterCondition.class);

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // Ignores the context and reads the value through DWApplicationConfigUtils instead of the
        // condition's Environment.
        return isBMAdapterEnabled();
    }

    public static boolean isBMAdapterEnabled() {
        boolean bmAdapterExisted = false;
        //設置Adapter
        String adapterInterceptorName = DWApplicationConfigUtils.getProperty("lcdp.bm.crud.adapter");
        // A value that is only whitespace counts as absent.
        if(StringUtils.isNotBlank(adapterInterceptorName)){
            bmAdapterExisted = true;
        }
        log.info("[BMAdapterCondition] {}({}={})",bmAdapterExisted, "lcdp.bm.crud.adapter", adapterInterceptorName);
        return bmAdapterExisted;
    }
}
