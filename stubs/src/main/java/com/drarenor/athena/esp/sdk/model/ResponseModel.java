// Stand-in for the ESP SDK's response: the JSON body the gateway answered.
package com.drarenor.athena.esp.sdk.model;

public class ResponseModel {

    private final String bodyJsonString;

    public ResponseModel(String bodyJsonString) {
        this.bodyJsonString = bodyJsonString;
    }

    public String getBodyJsonString() {
        return bodyJsonString;
    }

    @Override
    public String toString() {
        return "ResponseModel{bodyJsonString=" + bodyJsonString + "}";
    }
}
