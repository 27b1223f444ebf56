/*
 * Serializable holder of one model-to-API binding, with getters and setters and no logic of its
 * own.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import com.drarenor.lcdp.modeldriven.model.ModelApiConfig;
import java.io.Serializable;

/**
 * An API bound to a model: the EAI service id, the API type and its configuration.
 */
public class BindApi implements Serializable {

    /**
     * Fixed serial version id; changing it makes BindApi instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1546052871322779347L;

    private String apiName;

    private String apiType;

    /**
     * ModelApiConfig must also be serializable for a BindApi that holds one to serialize, because
     * this field is not transient.
     */
    private ModelApiConfig apiConfig;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public ModelApiConfig getApiConfig() {
        return apiConfig;
    }

    public void setApiConfig(ModelApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }
}
