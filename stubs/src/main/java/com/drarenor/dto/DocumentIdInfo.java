// Stand-in for the document-id library's request item: ids handed back together with the setting they were made by.
package com.drarenor.dto;

import com.drarenor.util.DocumentIdSetting;

import java.util.ArrayList;
import java.util.List;

public class DocumentIdInfo {

    private List<String> ids = new ArrayList<>();
    private DocumentIdSetting setting;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public DocumentIdSetting getSetting() {
        return setting;
    }

    public void setSetting(DocumentIdSetting setting) {
        this.setting = setting;
    }
}
