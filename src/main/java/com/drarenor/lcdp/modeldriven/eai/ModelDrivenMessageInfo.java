/*
 * Holds one message's number with its Simplified Chinese, Traditional Chinese and English texts,
 * and picks the text for a requested language. It is built either empty for the setters or from a
 * map keyed by snake_case column names.
 */
package com.drarenor.lcdp.modeldriven.eai;

import java.util.Map;

public class ModelDrivenMessageInfo {
    private String messageNo;
    private String messageChs;
    private String messageCht;
    private String messageEn;

    public ModelDrivenMessageInfo() {
    }

    /**
     * Each of the four keys must be present with a non-null value, because calling toString() on a
     * missing entry throws NullPointerException.
     */
    public ModelDrivenMessageInfo(Map<String, Object> messageInfoMap) {
        this.messageNo = messageInfoMap.get("message_no").toString();
        this.messageChs = messageInfoMap.get("chs_message_content_name").toString();
        this.messageCht = messageInfoMap.get("cht_message_content_name").toString();
        this.messageEn = messageInfoMap.get("en_message_content_name").toString();
    }

    public String getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(String messageNo) {
        this.messageNo = messageNo;
    }

    public String getMessageChs() {
        return messageChs;
    }

    public void setMessageChs(String messageChs) {
        this.messageChs = messageChs;
    }

    public String getMessageCht() {
        return messageCht;
    }

    public void setMessageCht(String messageCht) {
        this.messageCht = messageCht;
    }

    public String getMessageEn() {
        return messageEn;
    }

    public void setMessageEn(String messageEn) {
        this.messageEn = messageEn;
    }

    /**
     * ZH_TW returns the Traditional text and EN_US the English one; any other value, ZH_CN
     * included, falls back to the Simplified text, and a null lang throws NullPointerException.
     */
    public String getMessage(ModelDrivenMessageLang lang) {
        if (lang.equals(ModelDrivenMessageLang.ZH_TW)) return this.messageCht;
        if (lang.equals(ModelDrivenMessageLang.EN_US)) return this.messageEn;
        return this.messageChs;
    }

    @Override
    public String toString() {
        // Only messageNo and messageChs appear in the output; the Traditional and English texts
        // are left out.
        return "ModelDrivenMessageInfo{" +
                "messageNo='" + messageNo + '\'' +
                ", messageChs='" + messageChs + '\'' +
                '}';
    }
}
