/*
 * Pairs a complaint's JSONObject with a complaintType string; the constructor sets both, and the
 * getters and setters read and replace them with no validation or copying.
 */
package com.brinodex.mymandirmyseva.model;

import org.json.JSONObject;

public class ComplaintModel {
JSONObject jsonObject;
String complaintType;

    public ComplaintModel(JSONObject jsonObject, String complaintType) {
        this.jsonObject = jsonObject;
        this.complaintType = complaintType;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getComplaintType() {
        return complaintType;
    }

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }
}
