// Stand-in for the host framework's EAI gateway endpoint: POST /eai finds the service method by the name in the
// digi-service header and calls it with (headers, body) inside a DWServiceContext.
package com.drarenor.app.host;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.EAIService;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EaiController {

    private final ApplicationContext context;
    private final DWEAIHeaderRepository repository;
    private final ObjectProvider<DWServiceCommonsProvider> commonsProvider;
    private final HostProfile profile;

    public EaiController(ApplicationContext context, DWEAIHeaderRepository repository,
                         @Qualifier("dw-service-commons-provider") ObjectProvider<DWServiceCommonsProvider> commonsProvider,
                         HostProfile profile) {
        this.context = context;
        this.repository = repository;
        this.commonsProvider = commonsProvider;
        this.profile = profile;
    }

    @PostMapping(value = "/eai", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<String> eai(@RequestHeader Map<String, String> requestHeaders,
                                      @RequestBody(required = false) Map<String, Object> body) {
        // Header names as sent, looked up without regard to case (as HTTP has them).
        Map<String, Object> headers = new LinkedCaseInsensitiveMap<>();
        headers.putAll(requestHeaders);
        if ("reg".equals(headers.get("digi-action"))) {
            return ResponseEntity.ok("{}");
        }
        Map<String, Object> messageBody = body == null ? new HashMap<>() : body;
        DWServiceContext serviceContext = DWServiceContext.getContext();
        try {
            serviceContext.setRequestHeader(headers);
            serviceContext.setProfile(profile.newProfile());
            serviceContext.setRequestURI("/eai");
            String serviceName = serviceContext.getDigiServiceName();
            Invocation invocation = find(serviceName);
            if (invocation == null) {
                return answer("-1", "no EAI service " + serviceName, null);
            }
            Object result = invocation.method.invoke(invocation.bean, headers, messageBody);
            if (result instanceof DWEAIResult) {
                DWEAIResult eaiResult = (DWEAIResult) result;
                return answer(eaiResult.getCode(), eaiResult.getSqlCode(), eaiResult.getDescription(), eaiResult.getParameter());
            }
            return answer("0", "", result);
        } catch (InvocationTargetException e) {
            return answer("-1", String.valueOf(e.getTargetException().getMessage()), null);
        } catch (Exception e) {
            return answer("-1", String.valueOf(e.getMessage()), null);
        } finally {
            DWServiceContext.clear();
            ModelDrivenContext.getCurrentLogContextOfThread().remove();
        }
    }

    private Invocation find(String serviceName) {
        if (serviceName == null) {
            return null;
        }
        DWEAIHeader header = repository.getEaiServiceHeader(serviceName);
        if (header != null && header.getMappingMethod() != null) {
            return new Invocation(context.getBean(header.getServiceType()), header.getMappingMethod().getMethod());
        }
        DWServiceCommonsProvider provider = commonsProvider.getIfAvailable();
        if (provider == null) {
            return null;
        }
        for (List<Class<?>> interfaces : provider.getInterfaceServices().values()) {
            for (Class<?> serviceInterface : interfaces) {
                for (Method method : serviceInterface.getMethods()) {
                    EAIService eaiService = method.getAnnotation(EAIService.class);
                    if (eaiService != null && serviceName.equals(eaiService.id())) {
                        return new Invocation(context.getBean(serviceInterface), method);
                    }
                }
            }
        }
        return null;
    }

    private ResponseEntity<String> answer(String code, String description, Object parameter) {
        return answer(code, "0".equals(code) ? "0" : "-1", description, parameter);
    }

    private ResponseEntity<String> answer(String code, String sqlCode, String description, Object parameter) {
        Map<String, Object> execution = new LinkedHashMap<>();
        execution.put("code", code);
        execution.put("sql_code", sqlCode);
        execution.put("description", description);
        if (!"0".equals(code)) {
            // An error answer also carries its message and a stack trace (none is sent out here).
            execution.put("message", description);
            execution.put("stacktrace", "");
        }
        JsonObject stdData = new JsonObject();
        stdData.add("execution", DWGsonProvider.getGson().toJsonTree(execution));
        // Nulls stay in the answer (a detail.get that finds nothing answers {"<table>": null}).
        Gson gson = DWGsonProvider.getGson().newBuilder().serializeNulls().create();
        stdData.add("parameter", parameter == null ? new JsonObject() : gson.toJsonTree(parameter));
        JsonObject answer = new JsonObject();
        answer.add("std_data", stdData);
        return ResponseEntity.ok(answer.toString());
    }

    private static final class Invocation {
        private final Object bean;
        private final Method method;

        private Invocation(Object bean, Method method) {
            this.bean = bean;
            this.method = method;
        }
    }
}
