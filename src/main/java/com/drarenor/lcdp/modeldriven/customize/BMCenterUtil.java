/*
 * Helpers that derive product identifiers from the application's configured app id or from a
 * target product name, and that write a target product onto service mappings, the last only when
 * BMProperties is present and enabled.
 */
package com.drarenor.lcdp.modeldriven.customize;

import com.drarenor.lcdp.modeldriven.context.ModelDrivenContext;
import com.drarenor.lcdp.modeldriven.model.ModelAppInfoDTO;
import com.drarenor.lcdp.modeldriven.model.ModelDTO;
import com.drarenor.lcdp.modeldriven.pojo.DWServiceMapping;
import com.drarenor.lcdp.modeldriven.utils.ApTokenUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务模型自定义化常用方法
 */
public class BMCenterUtil {

    public static String getProdOfSite() {
        String appIdOfProperties = ApTokenUtil.getAppIdByApplicationConfig();
        return appIdOfProperties;
    }

    /**
     * Lowercases the name, splits it on "-", drops the last segment when there are at least two,
     * and joins the rest with dots. For example, "Abc-Def-V1" gives "abc.def", while "Abc" stays
     * "abc". A null argument throws NullPointerException.
     */
    public static String getEaiServicePrefix(String targetProdOfDWServiceMapping) {
        String[] appIdToken = targetProdOfDWServiceMapping
                .toLowerCase()
                .split("-");
        List<String> appIdTokens = Stream.of(appIdToken).collect(Collectors.toList());
        if (appIdTokens.size() >= 2) {
            appIdTokens.remove(appIdTokens.size() - 1);
        }
        String validStr = StringUtils.join(appIdTokens, ".");
        return validStr;
    }

    /**
     * Lowercases the name and turns every hyphen into an underscore, so "Abc-Def" becomes
     * "abc_def".
     */
    public static String getTargetProdForServiceMapping(String targetProd) {
        targetProd = targetProd.toLowerCase().replaceAll("-", "_");
        return targetProd;
    }

    public static void modifyServiceMapping(DWServiceMapping serviceMapping, String targetProd) {
        serviceMapping.setTargetProd(targetProd);
    }

    /**
     * Takes the target product from the app info of the draft model held in ModelDrivenContext and
     * passes it to the two-argument overload.
     */
    public static void modifyServiceMapping(List<DWServiceMapping> serviceMappings) {
        ModelDTO modelDTO = ModelDrivenContext.getContext().getDraftModel();
        ModelAppInfoDTO modelAppInfo = modelDTO.getAppInfo();
        String targetProd = modelAppInfo.getTargetProd();
        modifyServiceMapping(serviceMappings, targetProd);
    }

    public static void modifyServiceMapping(List<DWServiceMapping> serviceMappings, String targetProd) {
        BMProperties bmProperties = BMProperties.getProperties();
        // The mappings are left untouched when BMProperties is absent or not enabled.
        if (bmProperties == null || !bmProperties.isEnabled()) {
            return;
        }
        ModelDTO modelDTO = ModelDrivenContext.getContext().getDraftModel();
        ModelAppInfoDTO modelAppInfo = modelDTO.getAppInfo();
        serviceMappings.stream().forEach(dwServiceMapping -> {
            modifyServiceMapping(dwServiceMapping, targetProd);
        });
    }

}
