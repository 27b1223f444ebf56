/*
 * Rewrites the "name" inside the JSON "digi-service" header before the intercepted CRUD call
 * continues, so that the call runs under a model-driven service name. The name may first be
 * swapped for the one in the "digi-modeldriven" header. It is then split on dots and rebuilt from
 * a product prefix, the tokens from index 2 onward, and a suffix chosen by the intercepted
 * method's name. The headers map is changed in place, so the method that proceeds sees the new
 * header.
 */
package com.drarenor.lcdp.modeldriven.customize.aop;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.lcdp.modeldriven.customize.constants.BMConstants;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;

import java.util.Arrays;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 接收處理變更企業服務編號
 */
@Component
public class BMCRUDDigiServiceNameInterceptor implements MethodInterceptor {

    private final static String CLASS_LOG_TAG = "[" + BMCRUDDigiServiceNameInterceptor.class.getSimpleName() +"]";
    private static Logger logger = LoggerFactory.getLogger(BMCRUDDigiServiceNameInterceptor.class);

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        Object[] objects = invocation.getArguments();
        Map<String, Object> headers = (Map<String, Object>) objects[0];

        // The header must hold a JSON object with a "name" entry; a missing header or name makes
        // the parsing or the split below fail.
        String digiService = (String) headers.get("digi-service");
        Map<String, Object> digiServiceMap = DWGsonProvider.getGson().fromJson(digiService, Map.class);
        String name = (String) digiServiceMap.get("name");

        String[] serviceNameToken = name.split("\\.");
        // serviceType comes from the original name and is kept even after name is replaced below;
        // putValid and putInvalid append it to the rebuilt name.
        String serviceType = serviceNameToken[serviceNameToken.length - 1];
        if(BMConstants.SERVICE_VALID_TYPE_POSTFIX.contains(serviceType)) {
            if(headers.containsKey("digi-modeldriven")) {
                String orgDigiService = (String)headers.get("digi-modeldriven");
                Map<String, Object> orgDigiServiceMap = DWGsonProvider.getGson().fromJson(orgDigiService, Map.class);
                name = (String) orgDigiServiceMap.get("name");
                digiServiceMap.put("name", name);
            }
        }

        String prod = (String) digiServiceMap.get("prod");
        String modelDrivenProdPrefix = EaiRegisterUtil.getEaiServicePrefixOfProd(prod) + ".";
        // Names in the old-model list leave the headers untouched, including any name swapped in
        // from "digi-modeldriven".
        if(BMConstants.getBmdOldModelServiceName().contains(name)) {
            logger.debug("{} service({}) ignored to change digi-service:name ",CLASS_LOG_TAG, name);
            return invocation.proceed();
        }
        String digiServiceName = DWServiceContext.getContext().getDigiServiceName();
        String invokeMethodName = invocation.getMethod().getName();

        String[] split = name.split("\\.");
        // This needs at least two tokens; it is true when the token before the last is "std".
        boolean hasStdToken = StringUtils.equals("std", split[split.length -2]);
        // get, put, post and delete drop a "std" token before the last one too (getList keeps it)
        int modelEnd = hasStdToken ? split.length - 2 : split.length - 1;

        // rebuild digi-service:name from the model-driven prefix, the tokens from index 2 and the CRUD operation suffix
        switch (invokeMethodName){
            // With prefix P and name "a.b.item.order.x", getList gives "P.item.order.list.get" and
            // get gives "P.item.order.detail.get"; put, post and delete end in ".update",
            // ".create" and ".delete". The first two tokens and the last are always dropped.
            case "getList":
            {
                String getListName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split,2,split.length - 1)) + ".list.get";
                digiServiceMap.put("name",getListName);
                break;
            }
            case "get":
            {
                String getName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split,2,modelEnd)) + ".detail.get";
                digiServiceMap.put("name",getName);
                break;
            }
            case "putValid":
            case "putInvalid":
            {
                String putValidInvalidName;
                // With std, "a.b.item.std.x" and serviceType T give "P.item.T", dropping "std" as
                // well; without it, "a.b.item.order.x" gives "P.item.order.T".
                if(hasStdToken) {
                    putValidInvalidName = modelDrivenProdPrefix + String.join(".", ArrayUtils.add(Arrays.copyOfRange(split, 2, split.length - 2),serviceType));
                } else {
                    putValidInvalidName = modelDrivenProdPrefix + String.join(".", ArrayUtils.add(Arrays.copyOfRange(split, 2, split.length - 1),serviceType));
                }
                digiServiceMap.put("name",putValidInvalidName);
                break;
            }
            case "put":
            {
                String putName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split,2,modelEnd)) + ".update";
                digiServiceMap.put("name",putName);
                break;
            }
            case "post":
            {
                String postName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split,2,modelEnd)) + ".create";
                digiServiceMap.put("name",postName);
                break;
            }
            case "delete":
            {
                String deleteName = modelDrivenProdPrefix + String.join(".", Arrays.copyOfRange(split,2,modelEnd)) + ".delete";
                digiServiceMap.put("name",deleteName);
                break;
            }
        }
        // For any other method name, the name stays as it was after the "digi-modeldriven" swap,
        // yet the header is still re-serialised from the map.
        headers.put("digi-service", DWGsonProvider.getGson().toJson(digiServiceMap));
        logger.debug("{} origin eaiId({}) change to new eaiId({})",CLASS_LOG_TAG, digiServiceName, digiServiceMap.get("name"));

        return invocation.proceed();
    }

}
