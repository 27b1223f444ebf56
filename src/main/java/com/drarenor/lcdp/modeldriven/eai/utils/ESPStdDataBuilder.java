/*
 * Static factories for ESPStdData carrying a code, a description and stack trace text.
 */
package com.drarenor.lcdp.modeldriven.eai.utils;

import com.drarenor.lcdp.modeldriven.pojo.ESPStdData;

public class ESPStdDataBuilder {
  private ESPStdDataBuilder() {
    throw new IllegalStateException("Utility class");
  }

  public static ESPStdData build() {
    return new ESPStdData();
  }

  public static ESPStdData build(String code, String description) {
    // The two-argument form sets the stack trace to an empty string rather than leaving it unset.
    return build(code, description, "");
  }

  public static ESPStdData build(String code, String description, String stackTrack) {
    ESPStdData data = new ESPStdData();
    data.setCode(code);
    data.setDescription(description);
    data.setStackTrack(stackTrack);
    return data;
  }
}
