/*
 * Spring condition that enables annotated configuration only when the eventCenterUrl property
 * holds a non-blank value not wrapped in @ signs. matches delegates to the static isEnabled, so
 * other code can run the same check directly, and every call logs the value read.
 */
package com.drarenor.lcdp.modeldriven.config.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ModelDrivenEventCenterCondition implements Condition {

	private static final Logger log = LoggerFactory.getLogger(ModelDrivenEventCenterCondition.class);
	
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		boolean isEnabled = isEnabled();
		return isEnabled;
	}

	public static boolean isEnabled() {
		String eventCenterUrl = DWApplicationConfigUtils.getProperty("eventCenterUrl", "");
		log.info("[ModelDrivenEventCenterCondition] {}={}", "eventCenterUrl",eventCenterUrl);
		// A missing property falls back to the empty default and gives false; a value such as
		// "@x@" also gives false.
		return StringUtils.isNotBlank(eventCenterUrl) && !eventCenterUrl.matches("^@.*@$");

	}

}
