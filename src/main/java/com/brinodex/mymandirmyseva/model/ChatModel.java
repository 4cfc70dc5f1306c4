/*
 * Holds one chat entry as a JSONObject together with an int isYou flag and a date string, exposed
 * through plain getters and setters with no checks.
 */
package com.brinodex.mymandirmyseva.model;

import org.json.JSONObject;

public class ChatModel {
JSONObject jsonObject;
/**
 * An int rather than a boolean; nothing here limits its values.
 */
int isYou;
String date;

    public ChatModel(JSONObject jsonObject, int isYou, String date) {
        this.jsonObject = jsonObject;
        this.isYou = isYou;
        this.date = date;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public int getIsYou() {
        return isYou;
    }

    public void setIsYou(int isYou) {
        this.isYou = isYou;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
