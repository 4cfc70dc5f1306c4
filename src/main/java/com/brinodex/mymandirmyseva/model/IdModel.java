/*
 * Wraps a JSONObject with either a list name or a selection flag, depending on which constructor
 * built it, and lets the selection be toggled afterwards through setSelect.
 */
package com.brinodex.mymandirmyseva.model;

import org.json.JSONObject;

public class IdModel {
    JSONObject jsonObject;
    String listName;
    boolean isSelect;

    public IdModel(JSONObject jsonObject, String listName) {
        this.jsonObject = jsonObject;
        this.listName = listName;
    }

    /**
     * This constructor leaves listName null, and the other leaves isSelect false.
     */
    public IdModel(JSONObject jsonObject,boolean isSelect) {
        this.jsonObject = jsonObject;
        this.isSelect = isSelect;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
