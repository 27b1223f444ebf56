/*
 * Carries app, action, module, tenant and user identifiers as public mutable fields, all set by
 * the single constructor without checks, so any may be null.
 */
package com.drarenor.lcdp.modeldriven.pojo;

public class ModelDrivenDataPermissionIdData {
	
	public String appId;
	
	public String actionId;
	
	public String moduleId;
	
	public String tenantId;
	
	public String userId;
	
	public ModelDrivenDataPermissionIdData(String appId, String actionId, String moduleId, String tenantId, String userId) {
		this.appId = appId;
		this.actionId = actionId;
		this.moduleId = moduleId;
		this.tenantId = tenantId;
		this.userId = userId;
	}
}
