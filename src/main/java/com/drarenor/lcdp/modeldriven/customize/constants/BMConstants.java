/*
 * Holds shared string and list constants for the bm and bmd customization code: property keys,
 * bean names, an upsert SQL statement, service-name lists and method-name postfix lists. All
 * fields are static. Every list except one is wrapped as unmodifiable, so any attempt to change it
 * throws UnsupportedOperationException.
 */
package com.drarenor.lcdp.modeldriven.customize.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BMConstants {

    /**
     * Throws so the class can never be instantiated, not even through reflection.
     */
    private BMConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String BM_ROLE = "lcdp.bm.role";

    public static final String BM_TARGET_PROD = "lcdp.bm.target.prod";
    public static final String BM_CODES = "bmCodes";
    public static final String BMD_REG_NACOS_TO_ESP = "lcdp.bmd.registry.nacos.to.esp";
    public static final String BM_CRUD_ADAPTER = "lcdp.bm.crud.adapter";
    public static final String BEAN_BM_CRUD_ADAPTER = "modeldriven-customize-bm-crud-adapter";
    /**
     * String.format fills only the table name, dw_service_mapping. The statement has six
     * placeholders. The first three are the inserted table_name, expose_eai_id and target_prod,
     * and the last three repeat them for the ON DUPLICATE KEY UPDATE branch, so callers bind the
     * same three values twice.
     */
    public static final String BM_INSERT_SERVICE_MAPPING_ON_DUPLICATE_KEY = String.format("insert into %s (table_name, expose_eai_id, target_prod) values(?, ?, ?) " +
            "ON DUPLICATE KEY UPDATE table_name=? , expose_eai_id=? , target_prod=?", "dw_service_mapping");
    public static final String BMD_SERVICE_NAME_CODE_GET = "lcdp.bmd.crud.code.get";
    public static final String BM_SERVICE_MAPPING = "serviceMapping";
    public static final String BM_SERVICE_MAPPING_MODEL_INFO = "mappingModelInfos";

    /**
     * Holds both schema service names; it equals SERVICE_MODEL_UPDATE plus SERVICE_MODEL_DELETE,
     * so a change to either of those must be mirrored here.
     */
    public static final List<String> SERVICE_MODEL_PUBLISH = Collections.unmodifiableList(Arrays.asList(
            "modeldriven.schema.update",
            "modeldriven.schema.delete"));

    public static final List<String> SERVICE_MODEL_UPDATE = Collections.unmodifiableList(Arrays.asList("modeldriven.schema.update"));
    public static final List<String> SERVICE_MODEL_DELETE = Collections.unmodifiableList(Arrays.asList("modeldriven.schema.delete"));
    public static final List<String> SERVICE_QUERY_DATA_WITH_APPINFO = Collections.unmodifiableList(Arrays.asList(
            "dap.commons.eai.metadata.get",
            "modeldriven.commons.eai.report.get",
            "modeldriven.commons.eai.dataview.get",
            "modeldriven.table.sql.get",
        "modeldriven.commons.eai.invoke"));

    public static final List<String> SERVICE_VALID_TYPE_POSTFIX = Collections.unmodifiableList(Arrays.asList(
        "valid",
        "invalid"));

    public static final List<String> SERVICE_GET_TYPE_POSTFIX = Collections.unmodifiableList(Arrays.asList(
        "detail.get",
        "list.get"));

    public static final String BM_STANDARD_PATH = "std";
    public static final String BM_LIFECYCLE_PATH = "lc";

    /**
     * Header names listed here in lowercase, so a case-sensitive lookup only matches lowercase
     * names.
     */
    public static final List<String> BM_EXCLUDE_HEADER_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(
            "digi-host",
            "digi-service",
            "digi-key",
            "content-length",
            "transfer-encoding"));

    public static final String BMD_ORG_SERVICE_NAME = "digi-modeldriven";

    /**
     * This is the only list here that is neither final nor unmodifiable. It starts empty.
     */
    private static List<String> bmdOldModelServiceName = new ArrayList<>();

    public static final String BEAN_MD_BMD_EAI_REPO_UPDATE = "modeldriven-customize-bmd-updateEaiRepo";

    /**
     * Returns the live shared list itself, not a copy. Any caller's additions are seen by every
     * other caller in the JVM.
     */
    public static List<String> getBmdOldModelServiceName() {
        return bmdOldModelServiceName;
    }

    public static final List<String> BM_METHOD_POSTFIX_ALL = Collections.unmodifiableList(Arrays.asList(
        ".eai.create",
        ".eai.delete",
        ".eai.update",
        "eai.valid",
        "eai.invalid",
        ".eai.detail.get",
        ".eai.list.get"));

    public static final List<String> BM_POSTFIX_GET_VALID_TYPES = Collections.unmodifiableList(Arrays.asList(
        ".detail.get",
        ".list.get",
        ".valid",
        ".invalid"));

    /**
     * Unlike BM_METHOD_POSTFIX_ALL, the bmd postfixes use a single ".eai.get" instead of separate
     * detail and list gets, and have no valid or invalid entries.
     */
    public static final List<String> BMD_METHOD_POSTFIX = Collections.unmodifiableList(Arrays.asList(
        ".eai.create",
        ".eai.delete",
        ".eai.update",
        ".eai.get"));

    /**
     * Plain simple class name. CustomizeConstants holds the fully qualified name of the same
     * interface.
     */
    public static final String SIMPLE_BM_SERVICE_INTERFACE_NAME = "IBMEAICrudService";

}
