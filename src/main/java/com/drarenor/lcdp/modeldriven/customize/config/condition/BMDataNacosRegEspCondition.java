/*
 * A Spring condition, also callable statically, that reports whether
 * lcdp.bmd.registry.nacos.to.esp is set to a true value. CustomizeAutoConfiguration uses it to
 * fill BMProperties.
 */
package com.drarenor.lcdp.modeldriven.customize.config.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class BMDataNacosRegEspCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isEnabled();
    }

    public static boolean isEnabled(){
        // check BMD Registry Nacos To ESP property
        String bmdRegNacosToEsp = DWApplicationConfigUtils.getProperty("lcdp.bmd.registry.nacos.to.esp", "false");
        return getResult(bmdRegNacosToEsp);
    }

    private static boolean getResult(String bmdRegNacosToEsp) {
        // BooleanUtils.toBoolean ignores case and accepts values such as "true", "yes" and "on".
        // Anything else, including null, returns false.
        if(BooleanUtils.toBoolean(bmdRegNacosToEsp)){
            // Reached only for values that toBoolean accepts, for which toBooleanObject gives
            // Boolean.TRUE. It is auto-unboxed to true.
            return BooleanUtils.toBooleanObject(bmdRegNacosToEsp);
        }
        return false;
    }
}
