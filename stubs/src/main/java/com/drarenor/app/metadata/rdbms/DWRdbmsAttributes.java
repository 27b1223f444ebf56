// Stand-in for the host framework's attribute keys of RDBMS field metadata (columns of dw_rdbms_fields).
package com.drarenor.app.metadata.rdbms;

public class DWRdbmsAttributes {

    public static final String RDBMS_VALUE_TYPE = "field_type";
}
