/*
 * Lists the three message languages, each holding a locale code in the form zh_CN.
 */
package com.drarenor.lcdp.modeldriven.eai;

public enum ModelDrivenMessageLang {
    ZH_CN("zh_CN"),
    EN_US("en_US"),
    ZH_TW("zh_TW");


    String code;

    ModelDrivenMessageLang(String code) {
        this.code = code;
    }


    public String getCode() {
        return code;
    }
}
