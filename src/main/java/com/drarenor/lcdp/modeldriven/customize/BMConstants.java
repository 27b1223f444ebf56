/*
 * Holds role and adapter key strings plus one MySQL upsert statement for the dw_service_mapping
 * table.
 */
package com.drarenor.lcdp.modeldriven.customize;

public class BMConstants {

    public static final String BM_ROLE = "lcdp.bm.role";
    public static final String BM_ADAPTER = "lcdp.bm.crud.adapter";
    /**
     * Binds six parameters: the three insert values, then the same three again for the update
     * branch.
     */
    public static final String BM_INSERT_SERVICE_MAPPING_ON_DUPLICATE_KEY =
            "insert into dw_service_mapping(table_name, expose_eai_id, target_prod) values(?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE table_name=? , expose_eai_id=? , target_prod=?";
}
