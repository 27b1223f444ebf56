/*
 * Declares the model-driven services exposed through the EAI layer, each bound to a service id by
 * @EAIService. Every method takes request headers and body as maps and returns an untyped Object,
 * leaving the shape of the result to the implementation. The generic data operations share the
 * modeldriven.commons.eai id prefix, while schema, table SQL, data view, activity and version
 * services use their own ids.
 */
package com.drarenor.lcdp.modeldriven.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface IModelDrivenEAICrudService extends DWService {
    @EAIService(id = "modeldriven.commons.eai.detail.get")
    Object get(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.list.get")
    Object getList(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.create")
    Object post(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.update")
    Object put(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    /**
     * putValid and putInvalid have the same signature as put but are bound to separate ids.
     */
    @EAIService(id = "modeldriven.commons.eai.valid")
    Object putValid(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.invalid")
    Object putInvalid(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.delete")
    Object delete(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.dataview.get")
    Object dataViewGet(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    /**
     * The only method here that declares no checked exception, and the only id starting with dap
     * rather than modeldriven.
     */
    @EAIService(id = "dap.commons.eai.metadata.get")
    Object getMetadata(Map<String, Object> headers, Map<String, Object> body);

    /**
     * getModelSql, putModelDesign and deleteModelDesign use ids outside the
     * modeldriven.commons.eai prefix shared by the generic data operations above.
     */
    @EAIService(id = "modeldriven.table.sql.get")
    Object getModelSql(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.schema.update")
    Object putModelDesign(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.schema.delete")
    Object deleteModelDesign(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @AllowAnonymous
    @EAIService(id = "modeldriven.commons.eai.report.get")
    Object getSqlReport(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.commons.eai.invoke")
    Object invoke(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.dataview.update")
    Object updateView(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.activity.update")
    Object updateActivity(Map<String, Object> headers, Map<String, Object> body) throws Exception;

    @EAIService(id = "modeldriven.env.version.get")
    Object getVersion(Map<String, Object> headers, Map<String, Object> body) throws Exception;
}
