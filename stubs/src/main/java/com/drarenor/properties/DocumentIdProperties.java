// Stand-in for the document-id library's settings bean: exact rule matching and the serial-length check.
package com.drarenor.properties;

public class DocumentIdProperties {

    private boolean accurateRuleMatchEnable;
    private boolean serialLengthOutOfBoundsExceptionEnable;

    public boolean isAccurateRuleMatchEnable() {
        return accurateRuleMatchEnable;
    }

    public void setAccurateRuleMatchEnable(boolean accurateRuleMatchEnable) {
        this.accurateRuleMatchEnable = accurateRuleMatchEnable;
    }

    public boolean isSerialLengthOutOfBoundsExceptionEnable() {
        return serialLengthOutOfBoundsExceptionEnable;
    }

    public void setSerialLengthOutOfBoundsExceptionEnable(boolean serialLengthOutOfBoundsExceptionEnable) {
        this.serialLengthOutOfBoundsExceptionEnable = serialLengthOutOfBoundsExceptionEnable;
    }
}
