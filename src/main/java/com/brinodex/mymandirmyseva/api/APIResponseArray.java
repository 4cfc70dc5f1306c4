/*
 * Callback pair delivering either a JSON array result or an error message.
 */
package com.brinodex.mymandirmyseva.api;

import org.json.JSONArray;

public interface APIResponseArray {
    public void onSuccessArray(JSONArray result);
    public void onFailureArray(String error);
}
