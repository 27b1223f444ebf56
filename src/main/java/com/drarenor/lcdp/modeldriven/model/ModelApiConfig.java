/*
 * Describes an API by two lists of ModelApiField, one for request parameters and one for the
 * response object. Both stay null until set.
 */
package com.drarenor.lcdp.modeldriven.model;

import java.io.Serializable;
import java.util.List;

public class ModelApiConfig implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2405172041950251807L;

    /**
     * The underscores carry into the JavaBean property names, so bean-based mappers see
     * request_parameters and response_object.
     */
    private List<ModelApiField> response_object;
    private List<ModelApiField> request_parameters;

    public List<ModelApiField> getRequest_parameters() {
        return request_parameters;
    }

    public void setRequest_parameters(List<ModelApiField> request_parameters) {
        this.request_parameters = request_parameters;
    }

    public List<ModelApiField> getResponse_object() {
        return response_object;
    }

    public void setResponse_object(List<ModelApiField> response_object) {
        this.response_object = response_object;
    }

    @Override
    public String toString() {
        return "ModelApiConfig{" +
                "response_object=" + response_object +
                ", request_parameters=" + request_parameters +
                '}';
    }
}
