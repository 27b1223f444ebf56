/*
 * Holds a message code with two localized texts, set through setters and read either directly or
 * through getMessage, which chooses the text by language.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

public class MessageInfo {

    private String code;

    private String contentCN;

    private String contentTW;

    public String getMessageNo(){
        return code;
    }

    public String getMessage( ModelDrivenExtendMessageLang lang){

        // ZH_TW picks contentTW and any other value picks contentCN; a null lang throws
        // NullPointerException because equals is invoked on it.
        return lang.equals(ModelDrivenExtendMessageLang.ZH_TW) ? contentTW : contentCN;

    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "code=\'" + code + "\'" +
                "contentCN='" + contentCN + '\'' +
                ", contentTW='" + contentTW + '\'' +
                '}';
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContentCN(String contentCN) {
        this.contentCN = contentCN;
    }

    public void setContentTW(String contentTW) {
        this.contentTW = contentTW;
    }

    public String getCode() {
        return code;
    }

    public String getContentCN() {
        return contentCN;
    }

    public String getContentTW() {
        return contentTW;
    }
}
