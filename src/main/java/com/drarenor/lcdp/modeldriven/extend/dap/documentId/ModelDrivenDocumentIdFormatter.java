/*
 * Turns a numeric serial into a document id by zero-padding it and joining group, serial prefix,
 * padded serial and suffix. For example, group "PO", an empty prefix and suffix, length 4 and
 * serial 7 give "PO0007".
 */
package com.drarenor.lcdp.modeldriven.extend.dap.documentId;

import com.drarenor.util.DocumentIdFormatter;

public class ModelDrivenDocumentIdFormatter extends DocumentIdFormatter {

  public String localFormatSerialId(int serialIdLength, long serialId) {
    // The width goes into the pattern, so length 4 builds "%04d". A serial with more digits than
    // the width is printed in full, not cut.
    String serialIdFormat = "%0" + serialIdLength + "d";
    return String.format(serialIdFormat, serialId);
  }

  public String format(long serialId, ModelDrivenDocumentIdSetting setting) throws Exception {
    String group = setting.getGroup();
    StringBuilder result = new StringBuilder();
    String strSerialId = localFormatSerialId(setting.getSerialIdLength(), serialId);
    result.append(group).append(setting.getSerialPrefix()).append(strSerialId)
        .append(setting.getSuffix());
    return result.toString();
  }
}
