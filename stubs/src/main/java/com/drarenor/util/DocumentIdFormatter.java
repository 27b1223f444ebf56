// Stand-in for the document-id library's formatter: builds an id from a serial number and reads the serial number back.
package com.drarenor.util;

public class DocumentIdFormatter {

    /** group + serial prefix + serial zero-padded to the serial length + suffix. */
    public String format(long serialId, DocumentIdSetting setting) {
        return setting.getGroup() + setting.getSerialPrefix()
            + String.format("%0" + setting.getSerialIdLength() + "d", serialId) + setting.getSuffix();
    }

    /** The serial number inside an id made by the setting: what lies between group + serial prefix and the suffix. */
    public int fetchSerialNo(String documentId, DocumentIdSetting setting) {
        String head = setting.getGroup() + setting.getSerialPrefix();
        String suffix = setting.getSuffix();
        if (!documentId.startsWith(head) || !documentId.endsWith(suffix) || documentId.length() <= head.length() + suffix.length()) {
            throw new IllegalArgumentException("document id " + documentId + " does not match " + head + "{serial}" + suffix);
        }
        return Integer.parseInt(documentId.substring(head.length(), documentId.length() - suffix.length()));
    }
}
