/*
 * Callback contract that consumes a JSONObject; implementations may throw JSONException.
 */
package com.evsavio.android;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONResponseHandler {
	public void handleResponse(JSONObject response) throws JSONException;
}
