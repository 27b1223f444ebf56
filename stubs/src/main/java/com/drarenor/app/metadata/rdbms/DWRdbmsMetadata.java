// Stand-in for the host framework's RDBMS table metadata: the fields registered for a table in dw_rdbms_fields.
package com.drarenor.app.metadata.rdbms;

import com.drarenor.app.metadata.DWMetadata;

public class DWRdbmsMetadata extends DWMetadata<DWRdbmsField> {

    public DWRdbmsField getField(String name) {
        for (DWRdbmsField field : getFields()) {
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    public boolean hasField(String name) {
        return getField(name) != null;
    }
}
