/*
 * Holds the bean names and interface names that the customize module uses to register and look up
 * its Spring beans. Most values are literal strings that act as qualifiers. For example,
 * BEAN_MD_BMMIX_BM_EAI_BUILDER and BEAN_MD_BMMIX_BMD_EAI_BUILDER select the bm and bmd builders
 * injected into BMMixEaiHeaderBuilder. Renaming a value breaks every injection point that uses it.
 */
package com.drarenor.lcdp.modeldriven.customize.constants;

import com.drarenor.lcdp.modeldriven.customize.service.IBMEAICrudService;

public class CustomizeConstants {

    /**
     * Blocks instantiation, including through reflection.
     */
    private CustomizeConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String BEAN_BM_PROPERTIES = "modeldriven-bm-properties";

    /**
     * Taken from the class literal, so it always follows the real name of IBMEAICrudService.
     */
    public static final String CUSTOMIZE_COMMON_BM_CRUD_INTERFACE_NAME = IBMEAICrudService.class.getName();

    /**
     * Hard-coded string, unlike the bm name above, so nothing updates it if that interface moves
     * or is renamed.
     */
    public static final String CUSTOMIZE_COMMON_BMD_CRUD_INTERFACE_NAME = "com.drarenor.lcdp.modeldriven.customize.service.IBMDataEAICrudService";

    public static final String BEAN_MD_CUSTOMIZE_REGISTRY = "dw-modeldriven-customize-crud-eai-registry";

    public static final String BEAN_MD_CUSTOMIZE_BM_INTERCEPTOR = "dw-modeldriven-customize-bm-crud-eai-interceptor";

    public static final String BEAN_MD_CUSTOMIZE_BMD_EAI_ADVISOR = "modeldriven-customize-bmd-crud-advisor";

    public static final String BEAN_MD_CUSTOMIZE_BM_EAI_METHOD_PROVIDER = "modeldriven-customize-bm-crud-eai-headers";

    public static final String BEAN_MD_CUSTOMIZE_BM_EAI_HEADERS_HELPER = "modeldriven-customize-bm-crud-eai-headers-helper";

    public static final String BEAN_MD_CUSTOMIZE_BMD_EAI_HEADERS = "modeldriven-customize-bmd-crud-eai-headers";

    public static final String BEAN_MD_CUSTOMIZE_BM_CRUD_HANDLER = "modeldriven-customize-bm-crud-handler";

    public static final String BEAN_MD_CUSTOMIZE_BM_ADAPTER_HANDLER = "modeldriven-customize-bm-adapter-handler";

    public static final String BEAN_CUSTOMIZE_BM_EAI_METHOD_REPO = "lcdp-bm-eai-method-repo";

    public static final String BEAN_CUSTOMIZE_BMD_EAI_METHOD_REPO = "lcdp-bmd-eai-method-repo";

    public static final String BEAN_MD_CODES = "modeldriven-customize-codes";

    public static final String BEAN_CUSTOMIZE_BMD_EAI_CRUD_SERVICE_REPO = "lcdp-bmd-eai-crud-service-repo";

    public static final String BEAN_MD_CUSTOMIZE_BM_EAI_ADVISOR = "modeldriven-customize-bm-crud-advisor";

    public static final String BEAN_MD_CUSTOMIZE_EAI_BUILDER = "modeldriven-customize-crud-eai-builder";

    public static final String BEAN_MD_CUSTOMIZE_EAI_HEADERS_GEN = "modeldriven-customize-genEaiHeaders";

    public static final String BEAN_MD_BMMIX_BM_EAI_BUILDER = "modeldriven-customize-bmmix-bm-builder";

    public static final String BEAN_MD_BMMIX_BMD_EAI_BUILDER = "modeldriven-customize-bmmix-bmd-builder";

    public static final String BEAN_MD_BMMIX_EAI_BUILDER = "modeldriven-customize-bmmix-builder";
}
