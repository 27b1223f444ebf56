// Stand-in for the host framework's JSON request entity: a String is sent as is, anything else as its JSON (UTF-8).
package com.drarenor.http.client.entity;

import com.drarenor.app.json.gson.DWGsonProvider;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class DWJsonEntity extends StringEntity {

    public DWJsonEntity(Object body) {
        super(body instanceof String ? (String) body : DWGsonProvider.getGson().toJson(body), ContentType.APPLICATION_JSON);
    }
}
