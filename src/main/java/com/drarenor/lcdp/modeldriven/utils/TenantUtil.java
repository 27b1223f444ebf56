package com.drarenor.lcdp.modeldriven.utils;

import org.apache.commons.lang3.StringUtils;

public class TenantUtil {
	/**
	 * target_tenant_id 為空時使用公共租戶
	 */
	public static String getActualTargetTenantId(String targetTenantId) {
		return StringUtils.isNotBlank(targetTenantId) ? targetTenantId : "public_tenant_v1";
	}
}
