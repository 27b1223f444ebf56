// Stand-in for the application's four data-layer CRUD services that the settings lcdp.bmd.crud.* name (role bmd or
// mix): each runs the module's standard CRUD service on the model's rows.
package com.drarenor.app.host;

import com.drarenor.lcdp.modeldriven.customize.service.crud.IBMDataEAICreateService;
import com.drarenor.lcdp.modeldriven.customize.service.crud.IBMDataEAIDeleteService;
import com.drarenor.lcdp.modeldriven.customize.service.crud.IBMDataEAIGetService;
import com.drarenor.lcdp.modeldriven.customize.service.crud.IBMDataEAIUpdateService;
import com.drarenor.lcdp.modeldriven.service.IModelDrivenEAICrudService;

import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BMDataCrudServices implements IBMDataEAICreateService, IBMDataEAIUpdateService, IBMDataEAIDeleteService,
        IBMDataEAIGetService {

    @Autowired
    private ObjectProvider<IModelDrivenEAICrudService> crudService;

    @Override
    public Object create(Map<String, Object> header, Map<String, Object> message) throws Exception {
        return crudService.getObject().post(header, message);
    }

    @Override
    public Object update(Map<String, Object> header, Map<String, Object> body) throws Exception {
        return crudService.getObject().put(header, body);
    }

    @Override
    public Object delete(Map<String, Object> header, Map<String, Object> body) throws Exception {
        return crudService.getObject().delete(header, body);
    }

    /**
     * One row when the parameter holds a row's keys (an object), else the list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object get(Map<String, Object> header, Map<String, Object> message) throws Exception {
        Map<String, Object> parameter = (Map<String, Object>) ((Map<String, Object>) message.get("std_data")).get("parameter");
        if (parameter.values().stream().anyMatch(Map.class::isInstance)) {
            return crudService.getObject().get(header, message);
        }
        return crudService.getObject().getList(header, message);
    }
}
