/*
 * Two handlers for data-permission schema and value queries, each delegating to
 * ModelDrivenPermissionMetadataProvider. Parameters are checked with @Valid, and the class is
 * marked @Validated.
 */
package com.drarenor.lcdp.modeldriven.permission;

import com.drarenor.data.permission.controller.DWDataPermissionSchemasParameters;
import com.drarenor.data.permission.controller.DWDataPermissionValuesParameters;

import jakarta.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限的模型 schema 与取值查询
 */
@RestController
@Validated
public class ModelDrivenDataPermissionController {


    /**
     * Not required, so the field stays null when no provider bean exists in the context.
     */
    @Autowired(required = false)
    private ModelDrivenPermissionMetadataProvider schemasProvider;

    public String getSchemas(@Valid @ModelAttribute DWDataPermissionSchemasParameters parameters) {
        return schemasProvider.getSchema(parameters);
    }

    public String getValues(@Valid @RequestBody DWDataPermissionValuesParameters parameters) {
        return schemasProvider.getValues(parameters);
    }
}
