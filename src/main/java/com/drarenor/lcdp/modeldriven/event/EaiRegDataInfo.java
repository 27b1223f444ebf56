/*
 * Carries everything one registration run needs: the table name, the model code, the EAI headers
 * whose service ids get registered, and the EAI properties. It also holds a map of extra values,
 * such as the caller's token, trace id and profile, which the publisher adds before the event is
 * sent.
 */
package com.drarenor.lcdp.modeldriven.event;

import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.service.eai.DWEAIHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaiRegDataInfo {
    private String tableName;
    private List<DWEAIHeader> eaiHeaders;
    private DWEAIProperties eaiProperties;
    private String modelCodeName;
    /**
     * Starts as an empty map so the publisher can put keys without a null check, though a setter
     * call may replace it with null.
     */
    private Map<String , Object> extraInfo = new HashMap<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<DWEAIHeader> getEaiHeaders() {
        return eaiHeaders;
    }

    public void setEaiHeaders(List<DWEAIHeader> eaiHeaders) {
        this.eaiHeaders = eaiHeaders;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public DWEAIProperties getEaiProperties() {
        return eaiProperties;
    }

    public void setEaiProperties(DWEAIProperties eaiProperties) {
        this.eaiProperties = eaiProperties;
    }

    public String getModelCodeName() {
        return modelCodeName;
    }

    public void setModelCodeName(String modelCodeName) {
        this.modelCodeName = modelCodeName;
    }

    @Override
    public String toString() {
        // mask the user token so it never ends up in log output
        Map<String, Object> loggedExtraInfo = extraInfo;
        // Only a copy gets the mask, so the real token stays in the map itself; without the copy,
        // printing would overwrite the stored token.
        if (extraInfo != null && extraInfo.containsKey(EaiRegisterConstants.HEADER_TOKEN)) {
            loggedExtraInfo = new HashMap<>(extraInfo);
            loggedExtraInfo.put(EaiRegisterConstants.HEADER_TOKEN, "***");
        }
        return "EaiRegDataInfo{" +
                "tableName='" + tableName + '\'' +
                ", eaiHeaders=" + eaiHeaders +
                ", eaiProperties=" + eaiProperties +
                ", extraInfo=" + loggedExtraInfo +
                '}';
    }
}
