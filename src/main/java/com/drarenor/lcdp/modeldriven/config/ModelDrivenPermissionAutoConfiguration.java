/*
 * Exposes two data-permission HTTP routes backed by ModelDrivenDataPermissionController, plus a
 * metadata provider bean, and applies only when DWDataPermissionController is on the classpath.
 * The routes are not found by annotation scanning; they are added to Spring MVC's
 * RequestMappingHandlerMapping by hand while the controller bean is being created. A separate bean
 * lists the same two paths as a DWCrossDomainProperties.UrlPatterns entry, so the path constants
 * must stay in step with the registered routes.
 */
package com.drarenor.lcdp.modeldriven.config;

import com.drarenor.data.permission.controller.DWDataPermissionController;
import com.drarenor.data.permission.controller.DWDataPermissionSchemasParameters;
import com.drarenor.data.permission.controller.DWDataPermissionValuesParameters;
import com.drarenor.gateway.filter.DWCrossDomainProperties;
import com.drarenor.lcdp.modeldriven.permission.ModelDrivenDataPermissionController;
import com.drarenor.lcdp.modeldriven.permission.ModelDrivenPermissionMetadataProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@ConditionalOnClass(DWDataPermissionController.class)
public class ModelDrivenPermissionAutoConfiguration {

    public static final String PATH_BASE = "/lcdp/api/permission/data/";
    public static final String PATH_SCHEMAS = "/lcdp/api/permission/data/schemas";
    public static final String PATH_VALUES = "/lcdp/api/permission/data/values";

    @Bean
    public DWCrossDomainProperties.UrlPatterns modelDrivenDataPermissionControllerUrlPatterns() {
        // Only the schemas and values paths are listed; any new route added below needs adding
        // here too to be covered by these patterns.
        return new DWCrossDomainProperties.UrlPatterns(new String[] {PATH_SCHEMAS, PATH_VALUES});
    }


    /***************Controller*****************/

    /**
     * 手工注册 ModelDrivenDataPermissionController 的 schemas 与 values 路由
     */
    @Bean("model-driven-permission-controller")
    public ModelDrivenDataPermissionController createDWIAMDataPermissionController(RequestMappingHandlerMapping requestMappingHandlerMapping) throws NoSuchMethodException {
        // The controller is built with new, so the handler mapping routes requests to this very
        // instance, which is also what the bean returns.
        ModelDrivenDataPermissionController controller = new ModelDrivenDataPermissionController();

        //getSchemas
        RequestMappingInfo eaiRestfulMappingInfoByMode = RequestMappingInfo.paths(PATH_SCHEMAS)
                .methods(RequestMethod.GET)
                .produces(MediaType.APPLICATION_JSON_VALUE)
                .build();
        // getDeclaredMethod looks up getSchemas by its exact parameter type; renaming the method
        // or changing its parameter makes it throw NoSuchMethodException, which fails bean
        // creation and so startup.
        requestMappingHandlerMapping.registerMapping(
                eaiRestfulMappingInfoByMode,
                controller,
                ModelDrivenDataPermissionController.class.getDeclaredMethod("getSchemas", DWDataPermissionSchemasParameters.class));

        //getValues
        RequestMappingInfo eaiCallbackMappingInfoByMode = RequestMappingInfo.paths(PATH_VALUES)
                .methods(RequestMethod.POST)
                .produces(MediaType.APPLICATION_JSON_VALUE)
                .build();
        requestMappingHandlerMapping.registerMapping(
                eaiCallbackMappingInfoByMode,
                controller,
                ModelDrivenDataPermissionController.class.getDeclaredMethod("getValues", DWDataPermissionValuesParameters.class));

        return controller;
    }

    /***************Provider*****************/

    @Bean
    public ModelDrivenPermissionMetadataProvider createModelDrivenMetadataProvider(){
        return new ModelDrivenPermissionMetadataProvider();
    }
}
