// Stand-in for the document-id library's generator (bean "documentIdGenerator"): next id of a rule, counted in memory from the highest stored id.
package com.drarenor.util;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.exception.DWSerialLengthOutOfBoundsException;
import com.drarenor.utils.DWTenantUtils;

import java.util.HashMap;
import java.util.Map;

public class DocumentIdGenerator {

    private final DocumentIdFinder finder;
    private final DocumentIdFormatter formatter = new DocumentIdFormatter();
    private final Map<String, Long> lastSerials = new HashMap<>();

    public DocumentIdGenerator(DocumentIdFinder finder) {
        this.finder = finder;
    }

    /** One new id; the counter of table:column[:tenant]:group+suffix starts after the highest id the table holds. */
    public synchronized String getId(DocumentIdSetting setting) {
        String group = setting.getGroup();
        String key = setting.getTableName() + ":" + setting.getColumnName() + ":"
            + (setting.isTenant() ? DWServiceContext.getContext().getProfile().get(DWTenantUtils.getIAMTenantSidKey()) + ":" : "")
            + group + setting.getSuffix();
        Long last = lastSerials.get(key);
        if (last == null) {
            String maxId = finder.getMaxSerialNo(group, setting);
            last = maxId == null || maxId.isEmpty() ? 0L : formatter.fetchSerialNo(maxId, setting);
        }
        long next = last + 1;
        if (setting.isSerialLengthOutOfBoundsExceptionEnable() && String.valueOf(next).length() > setting.getSerialIdLength()) {
            throw new DWSerialLengthOutOfBoundsException("serial " + next + " is longer than " + setting.getSerialIdLength() + " digits");
        }
        lastSerials.put(key, next);
        return formatter.format(next, setting);
    }
}
