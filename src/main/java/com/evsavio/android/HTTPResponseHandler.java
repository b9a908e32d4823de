/*
 * Callback contract that consumes a raw Apache HttpResponse; implementations may throw
 * IOException.
 */
package com.evsavio.android;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface HTTPResponseHandler {
	public void handleResponse(HttpResponse response) throws IOException;
}
