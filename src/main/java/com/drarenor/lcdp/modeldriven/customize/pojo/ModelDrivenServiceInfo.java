/*
 * Holds the routing details for one service produced when a model is published: the service id, a
 * BMCode object and the EAI header. It is a plain mutable bean with a no-argument constructor and
 * a getter and setter per field, and it does no validation.
 */
package com.drarenor.lcdp.modeldriven.customize.pojo;

import com.drarenor.app.service.eai.DWEAIHeader;

/*
* 存储模型建模发布后服务路由信息
* bmCode object不暴露，路由使用，客开使用
* eaiHeader
* @see com.drarenor.app.service.eai.DWEAIHeader
* 给bsh使用DWRequestHeader
* @see com.drarenor.app.service.DWRequestHeader
* */
public class ModelDrivenServiceInfo {
    private String serviceId;
    private BMCode bmCode;
    private DWEAIHeader eaiHeader;

    public ModelDrivenServiceInfo() {
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public BMCode getBmCode() {
        return bmCode;
    }

    public void setBmCode(BMCode bmCode) {
        this.bmCode = bmCode;
    }

	public DWEAIHeader getEaiHeader() {
		return eaiHeader;
	}

	public void setEaiHeader(DWEAIHeader eaiHeader) {
		this.eaiHeader = eaiHeader;
	}
    
}
