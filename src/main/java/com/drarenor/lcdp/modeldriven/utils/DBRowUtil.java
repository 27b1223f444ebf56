/*
 * Writes an application id into the "appid" column of every row of a data table, changing the rows
 * in place.
 */
package com.drarenor.lcdp.modeldriven.utils;

import com.drarenor.app.data.DWDataRow;
import com.drarenor.app.data.DWDataTable;

import java.util.Iterator;

public class DBRowUtil {

    private DBRowUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static void addAppId(DWDataTable dwTargetTable, String appId) {
        for (DWDataRow tempRow : dwTargetTable.getRows()) {
            tempRow.set("appid", appId);
        }
    }

    public static void addAppIdForRemovedRow(DWDataTable dwTargetTable, String appId) {

        // Removed rows are reached through their own iterator, so this is a separate pass from
        // addAppId when deleted rows must also carry the appid.
        Iterator<DWDataRow> deletingParamRowIt = dwTargetTable.getRows().getIteratorOfRemovedRows();

        while (deletingParamRowIt.hasNext()) {
            DWDataRow deleteRow = deletingParamRowIt.next();
            deleteRow.set("appid", appId);
        }
    }
}
