/*
 * Supported message languages, each holding the locale code string, such as "zh_CN", that selects
 * a message translation.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

/**
 * 可支援的语种
 */
public enum ModelDrivenExtendMessageLang {
    /**
     * 中文
     */
    ZH_CN("zh_CN"),
    /**
     * 英文
     */
    EN_US("en_US"),
    /**
     * 繁体
     */
    ZH_TW("zh_TW");

    ModelDrivenExtendMessageLang(String code) {
        this.code = code;
    }

    String code;

    public String getCode() {
        return code;
    }
}
