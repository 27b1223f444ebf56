// Stand-in for the host framework's local service container: runs a header's mapped method on the Spring bean of its service interface.
package com.drarenor.app.container;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWServiceContext;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DWContainerContext {

    private static final DWContainerContext INSTANCE = new DWContainerContext();

    public static DWContainerContext getInstance() {
        return INSTANCE;
    }

    /**
     * Calls the mapped method on the bean of the header's service type. Each method parameter gets the
     * value of the same name, else the value at its position. An exception of the method comes out as
     * the cause of an InvocationTargetException.
     */
    public Object invoke(DWTargetAPI api, DWDefaultParameters parameters, Map<String, Object> profile) throws Exception {
        if (profile != null) {
            DWServiceContext.getContext().setProfile(profile);
        }
        Object bean = SpringContextUtils.getBean(api.getHeader().getServiceType());
        Method method = api.getMethod().getMethod();
        Map<String, Object> values = parameters.getValues();
        List<Object> byPosition = new ArrayList<>(values.values());
        Parameter[] methodParameters = method.getParameters();
        Object[] args = new Object[methodParameters.length];
        for (int i = 0; i < args.length; i++) {
            String name = methodParameters[i].getName();
            if (values.containsKey(name)) {
                args[i] = values.get(name);
            } else if (i < byPosition.size()) {
                args[i] = byPosition.get(i);
            }
        }
        return method.invoke(bean, args);
    }
}
