/*
 * Rewrites the EAI service name carried in the JSON digi-service header before the intercepted
 * call proceeds, choosing a suffix from the intercepted method's name. It parses the header with
 * Gson and passes prod to EaiRegisterUtil to get a service prefix. It rebuilds name from the
 * middle segments of the old name, writes the re-serialized JSON back into the same header map,
 * then calls invocation.proceed so the target sees the new name.
 */
package com.drarenor.lcdp.modeldriven.customize.config;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BMCRUDDigiServiceNameInterceptor implements MethodInterceptor {

    private static final String _CLASSTAG = "[" + BMCRUDDigiServiceNameInterceptor.class.getSimpleName() + "]";
    private static Logger logger = LoggerFactory.getLogger(BMCRUDDigiServiceNameInterceptor.class);
    private final static List<String> methodName = Stream.of("getList", "get", "put", "putValid", "putInvalid", "delete", "post")
            .collect(Collectors.toList());

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        // 取digi-service
        final Object[] objects = invocation.getArguments();
        final Map<String, Object> headers = (Map) objects[0];
        // The header value is a JSON object string whose prod and name fields drive the rewrite,
        // so name must be present for the split below to work.
        final String digiService = (String) headers.get("digi-service");
        final Map digiServiceMap = DWGsonProvider.getGson().fromJson(digiService, Map.class);
        final String prod = (String) digiServiceMap.get("prod");
        // 取以prod為主的BMService前綴
        final String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";

        // 取原始EAI ID
        final String name = (String) digiServiceMap.get("name");
        // Read only for the debug log, to show the ID as it was before the change.
        final String digiServiceName = DWServiceContext.getContext().getDigiServiceName();
        // 取原始method name
        final String methodName = invocation.getMethod().getName();

        // 去掉原始名稱的前兩段與最後一段，接上prod前綴與對應操作的後綴
        final String[] split = name.split("\\.");
        // Methods outside these seven cases leave name unchanged, though the header is still
        // re-serialized and written back below.
        switch (methodName) {
            case "getList": {
                // Example: name a.b.c.d.e with prefix P splits into five parts, and
                // copyOfRange(split, 2, 4) keeps c and d, so the result is P.c.d.list.get. A name
                // of exactly three parts keeps nothing and yields P..list.get, while fewer than
                // three parts make copyOfRange throw because from exceeds to.
                final String getListName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".list.get";
                digiServiceMap.put("name", getListName);
                break;
            }
            case "get": {
                final String getName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".detail.get";
                digiServiceMap.put("name", getName);
                break;
            }

            case "putValid": {
                final String putValidName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".valid";
                digiServiceMap.put("name", putValidName);
                break;
            }

            case "putInvalid": {
                final String putInvalidName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".invalid";
                digiServiceMap.put("name", putInvalidName);
                break;
            }

            case "put": {
                final String putName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".update";
                digiServiceMap.put("name", putName);
                break;
            }

            case "post": {
                final String postName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".create";
                digiServiceMap.put("name", postName);
                break;
            }

            case "delete": {
                final String deleteName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split, 2, split.length - 1)) + ".delete";
                digiServiceMap.put("name", deleteName);
                break;
            }
        }

        // 塞回HTTP request Header digi-service
        headers.put("digi-service", DWGsonProvider.getGson().toJson(digiServiceMap));
        logger.debug(_CLASSTAG + " origin eaiId({}) change to new eaiId({})", digiServiceName, digiServiceMap.get("name"));

        //執行真正的EAI function call
        return invocation.proceed();
    }
}
