/*
 * Derives EAI service-name parts. The prefix prod is read from the draft model in
 * ModelDrivenContext, an app prod is recovered from a service-mapping EAI id, and action-type
 * lookup is delegated to ApiNameUtil.
 */
package com.drarenor.lcdp.modeldriven.customize.utils;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.utils.ApiNameUtil;
import com.drarenor.lcdp.modeldriven.utils.EaiRegisterUtil;
import com.drarenor.lcdp.modeldriven.utils.ModelStringUtil;

import org.apache.commons.lang3.StringUtils;

public class BMEaiServiceNameUtil {

    private BMEaiServiceNameUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 取得 eai service mapping 中的 prod
     */
    public static String getBMEaiPrefixProdOfServiceMapping() {
        final String appProd = ModelDrivenContext.getContext().getDraftModel().getAppInfo().getProd();
        return EaiRegisterUtil.getEaiServicePrefixOfProd(appProd);
    }

    public static String getAppProd(String eaiIdOfServiceMapping, String tableName) {
        String eaiIdTableName = ModelStringUtil.replaceUnderScoreToDot(tableName.toLowerCase());
        // The lowercased, converted table name is stripped from the end of the id; if that suffix
        // is absent, substringBeforeLast returns the whole id, which is then uppercased and
        // converted as the prod.
        String eaiIdProd = StringUtils.substringBeforeLast(eaiIdOfServiceMapping, "." + eaiIdTableName);
        return ModelStringUtil.replaceDotToDash(eaiIdProd.toUpperCase());
    }

    public static String getServiceActionType(String serviceName) {
        return ApiNameUtil.getServiceNameType(serviceName);
    }
}
