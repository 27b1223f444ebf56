/*
 * Reads the appId of the published model in the current ModelDrivenContext and returns it as the
 * sys id. getSysId throws DWArgumentException with a localized message when no published model is
 * present.
 */
package com.drarenor.lcdp.modeldriven.permission.utils;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.utils.ResourceBundleUtils;

import java.util.Objects;

/**
 * 获取参数的工具类
 *
 */
public class ModelDataPermissionUtil {
    /**
     * Throwing blocks instantiation, even by reflection.
     */
    private ModelDataPermissionUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取模型id（sysId）
     * @throws DWArgumentException
     */
    public static String getSysId() throws DWArgumentException {
        ModelDTO publishedModel = ModelDrivenContext.getContext().getPublishedModel();
        if (Objects.isNull(publishedModel)) {
            throw new DWArgumentException("modelContext", ResourceBundleUtils.getString("lcdp.modeldriven.context.pmodel.notExist"));
        }
        return publishedModel.getAppId();
    }
}
