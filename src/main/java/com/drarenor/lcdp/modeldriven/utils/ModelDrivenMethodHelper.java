/*
 * Looks up two non-public methods by reflection and makes them callable: registerHeader(String,
 * List), declared on the direct superclass of DWEAIServiceDefinitionParser, and
 * DWEAIHeader.setMappingMethod(Method, boolean). Each call does a fresh lookup and throws
 * NoSuchMethodException if the signature is absent.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;

import java.lang.reflect.Method;
import java.util.List;

public class ModelDrivenMethodHelper {

    private ModelDrivenMethodHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static Method getRegisterHeaderAccessibleOfDWEAIServiceDefinitionParser() throws NoSuchMethodException {
        // getSuperclass is needed because getDeclaredMethod only finds methods declared by that
        // exact class, not inherited ones.
        Method registerHeaderMethod = DWEAIServiceDefinitionParser.class.getSuperclass()
            .getDeclaredMethod("registerHeader", String.class, List.class);
        registerHeaderMethod.setAccessible(true);
        return registerHeaderMethod;
    }

    public static Method getSetMappingMethodAccessibleOfDWEAIHeader() throws NoSuchMethodException {
        Method setMappingMethod = DWEAIHeader.class.getDeclaredMethod("setMappingMethod", Method.class, boolean.class);
        setMappingMethod.setAccessible(true);
        return setMappingMethod;
    }

}
