/*
 * Gathers bean name strings, a database column name, the fully qualified names of the BM and BMD
 * CRUD service interfaces, and the method-name suffixes for each kind.
 */
package com.drarenor.lcdp.modeldriven.customize;

import com.drarenor.lcdp.modeldriven.customize.service.IBMEAICrudService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * customize 模組的常量類別。
 */
public class CustomizeConstants {

    public final static String BEAN_BM_PROPERTIES = "modeldriven-bm-properties";

    public final static String BEAN_MD_CODES = "modeldriven-customize-codes";

    public final static String BEAN_MD_CUSTOMIZE_BM_EAI_ADVISOR = "modeldriven-customize-bm-crud-advisor";
    public final static String BEAN_MD_CUSTOMIZE_REGISTRY = "dw-modeldriven-customize-crud-eai-registry";
    public final static String BEAN_MD_CUSTOMIZE_BM_INTERCEPTOR = "dw-modeldriven-customize-bm-crud-eai-interceptor";

    public final static String BEAN_MD_CUSTOMIZE_BMD_EAI_ADVISOR = "modeldriven-customize-bmd-crud-advisor";

    public final static String BEAN_MD_CUSTOMIZE_BM_EAI_METHOD_PROVIDER = "modeldriven-customize-bm-crud-eai-headers";
    public final static String BEAN_MD_CUSTOMIZE_BM_EAI_HEADERS_HELPER  = "modeldriven-customize-bm-crud-eai-headers-helper";
    public final static String BEAN_MD_CUSTOMIZE_BMD_EAI_HEADERS = "modeldriven-customize-bmd-crud-eai-headers";
    public final static String BEAN_MD_CUSTOMIZE_BM_CRUD_HANDLER = "modeldriven-customize-bm-crud-handler";

    /**
     * Same column as target_prod in the upsert statement held by BMConstants.
     */
    public final static String DB_FIELD_NAME_TARTER_PROD = "target_prod";

    /**
     * Derived from the imported interface's Class object, so it always equals that interface's
     * fully qualified name.
     */
    public final static String CUSTOMIZE_COMMON_BM_CRUD_INTERFACE_NAME = IBMEAICrudService.class.getName();
    /**
     * A plain literal, so nothing at compile time ties it to an existing class.
     */
    public final static String CUSTOMIZE_COMMON_BMD_CRUD_INTERFACE_NAME = "com.drarenor.lcdp.modeldriven.customize.service.IBMDataEAICrudService";

    public final static String BEAN_CUSTOMIZE_BM_EAI_METHOD_REPO = "lcdp-bm-eai-method-repo";
    public final static String BEAN_CUSTOMIZE_BMD_EAI_METHOD_REPO = "lcdp-bmd-eai-method-repo";
    /**
     * Seven suffixes for BM methods; Collectors.toList() gives no mutability guarantee, so final
     * fixes only the reference, not the contents.
     */
    public final static List<String> CUSTOMIZE_BM_METHOD_POSTFIX = Stream.of(".eai.create", ".eai.delete", ".eai.update", "eai.valid", "eai.invalid", ".eai.detail.get", ".eai.list.get").collect(Collectors.toList());

    public final static String BEAN_CUSTOMIZE_BMD_EAI_COMMON_SERVICES = "lcdp-bmd-eai-common-services";
    /**
     * Four suffixes for BMD methods, with a single .eai.get in place of the BM detail and list
     * getters.
     */
    public final static List<String> CUSTOMIZE_BMD_METHOD_POSTFIX = Stream.of(".eai.create", ".eai.delete", ".eai.update", ".eai.get").collect(Collectors.toList());
}
