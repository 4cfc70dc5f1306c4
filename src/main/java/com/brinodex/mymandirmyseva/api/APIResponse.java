/*
 * Callback pair delivering either a JSON object result or an error message.
 */
package com.brinodex.mymandirmyseva.api;

import org.json.JSONObject;

public interface APIResponse {
    public void onSuccess(JSONObject result);
    public void onFailure(String error);
}
