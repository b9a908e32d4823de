/*
 * Runs form-encoded POST requests against a JSON API on a single background worker thread.
 * submitAPIRequest queues a task that builds the request, an HttpClient with timeouts and a
 * wrapped completion callback, then queues a second task through submitHTTPRequest that executes
 * it. The response goes to APIHTTPResponseHandler, which parses the body as JSON and hands it to
 * the caller only on status 200. With one worker thread, tasks run one at a time in submission
 * order, so the HTTP task starts only after its building task has returned.
 */
package com.evsavio.android;

import android.text.TextUtils;
import android.util.Log;

import com.evsavio.android.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class APIRequestExecutor {

    /**
     * Field initializers run before the constructor body, so an overriding createExecutor in a
     * subclass runs before debug and the subclass's own fields are assigned.
     */
    private final ExecutorService executorService = createExecutor();
    protected final boolean debug;

    public APIRequestExecutor(boolean debug) {
        this.debug = debug;
    }

    protected ExecutorService createExecutor() {
        // A single thread keeps requests strictly sequential; a larger pool would let requests and
        // their callbacks run concurrently and out of order.
        return Executors.newFixedThreadPool(1 /* pool size */);
    }

    /*
     * API request methods
     */

    public void submitAPIRequest(final String appId, final String url, final List<NameValuePair> params,
                                 final ErrorHandler requestErrorHandler, final JSONResponseHandler jsonResponseHandler,
                                 final Runnable completionCallback) {
            // Building the request happens on the worker, so the caller returns at once; a submit
            // after shutdown throws to the caller here, since nothing catches it.
            submitTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (debug) {
                                    Log.d("PCAPIRequest", "Constructing request for URL [" + url + "]");
                                    if (appId != null) {
                                        Log.d("PCAPIRequest", "App ID: " + appId);
                                    }
                                    if (params != null) {
                                        Log.d("PCAPIRequest", "URL Params: " + TextUtils.join(", ", params));
                                    }
                                }

                                HttpPost request = new HttpPost(url);

                                request.setHeader("Accept", "application/json");
                                if (appId != null) {
                                    // The Authorization header carries appId encoded with
                                    // Base64Coder; it is omitted entirely when appId is null.
                                    request.setHeader("Authorization", "Basic " + Base64Coder.encodeString(appId));
                                }
                                if (params != null) {
                                    request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                                }

                                HTTPResponseHandler responseHandler = new APIHTTPResponseHandler(url,
                                        jsonResponseHandler, debug);

                                BasicHttpParams httpParams = new BasicHttpParams();
                                // Waits up to 30000 ms to connect and up to 60000 ms between reads
                                // of the response.
                                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                                HttpConnectionParams.setSoTimeout(httpParams, 60000);

                                final HttpClient client = new DefaultHttpClient(httpParams);

                                // runs the caller's callback and releases the client's connections
                                Runnable httpCompletionCallback = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (completionCallback != null) completionCallback.run();
                                        } finally {
                                            // In a finally block so the client's connections are
                                            // released even when the caller's callback throws.
                                            client.getConnectionManager().shutdown();
                                        }
                                    }
                                };

                                // From here on the wrapped callback owns running
                                // completionCallback; if anything earlier throws, the catch below
                                // runs it instead, so the caller's callback runs once either way.
                                submitHTTPRequest(client, request, requestErrorHandler, responseHandler,
                                        httpCompletionCallback);
                            } catch (Throwable t) {
                                try {
                                    Log.e("PCAPIRequest", "Error requesting URL [" + url + "]", t);
                                } finally {
                                    // The client, if already created, is not shut down on this
                                    // path, only the caller's callback runs.
                                    if (completionCallback != null) completionCallback.run();
                                }
                            }
                        }
                    });
    }

    /*
     * HTTP request methods
     */

    protected void submitHTTPRequest(final HttpClient client, final HttpUriRequest request,
                                     final ErrorHandler requestErrorHandler,
                                     final HTTPResponseHandler responseHandler,
                                     final Runnable completionCallback) {

        // Runs on the same single worker after the task that queued it has finished, so the
        // request executes behind any tasks queued earlier.
        submitTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String url = request.getURI().toString();
                            try {
                                if (debug) Log.d("PCHTTPRequest", "Making a request to: " + url);
                                HttpResponse response;
                                try {
                                    // Only failures from execute reach requestErrorHandler; a
                                    // non-200 status or invalid JSON is logged by the response
                                    // handler and never reported there.
                                    response = client.execute(request);
                                } catch (Exception e) {
                                    Log.i("PCHTTPRequest", "Failed to connect to URL [" + url + "]", e);
                                    if (requestErrorHandler != null) requestErrorHandler.handleError(e);
                                    // Returning still passes through the outer finally, so the
                                    // completion callback runs after the error handler.
                                    return;
                                }

                                if (responseHandler != null) responseHandler.handleResponse(response);
                            } catch (Throwable t) {
                                // Errors from the response handler, including IOException while
                                // reading the body, are logged here and not passed to the error
                                // handler.
                                Log.e("PCHTTPRequest", "Error requesting URL [" + url + "]", t);
                            }
                        } finally {
                            // Runs after success, a connection failure or a handler error; when
                            // used from submitAPIRequest this is the wrapped callback that also
                            // shuts down the client.
                            if (completionCallback != null) completionCallback.run();
                        }
                    }
                });
    }

    public void shutdown() {
        // shutdownNow interrupts the running task and drops queued ones, whose completion
        // callbacks then never run; the null check covers an overriding createExecutor that
        // returns null.
        if (executorService != null) executorService.shutdownNow();
    }

    protected Future<?> submitTask(Runnable r) {
        return executorService.submit(r);
    }

    /**
     * Turns a raw HttpResponse into a JSONObject for the caller's handler, logging rather than
     * throwing on bad status or bad JSON.
     */
    protected static class APIHTTPResponseHandler implements HTTPResponseHandler {

        private final String url;
        private final JSONResponseHandler jsonResponseHandler;
        private final boolean debug;

        protected APIHTTPResponseHandler(String url, JSONResponseHandler jsonResponseHandler,
                                         boolean debug) {
            this.url = url;
            this.jsonResponseHandler = jsonResponseHandler;
            this.debug = debug;
        }

        @Override
        public void handleResponse(HttpResponse response) throws IOException {
            try {
                // always process JSON first, then check the status
                HttpEntity responseEntity = response.getEntity();
                // A missing entity and an entity without content are both treated as an empty
                // response.
                InputStream jsonInput = (responseEntity == null) ? null : responseEntity.getContent();
                JSONObject jsonObject = null;
                if (jsonInput != null) {
                    try {
                        String jsonString = IOUtils.inputStreamToString(jsonInput);
                        JSONTokener tokener = new JSONTokener(jsonString);
                        // On invalid JSON jsonObject stays null, so a 200 response with a bad or
                        // empty body reaches the caller's handler as null.
                        jsonObject = new JSONObject(tokener);
                        if (debug) Log.d("PCAPIRequest", "JSON response for URL [" + url + "]: " + jsonObject);
                    } catch (JSONException e) {
                        Log.e("PCAPIRequest", "Server returned invalid JSON for URL [" + url + "]", e);
                    } finally {
                        // Closed in finally so the stream is released whether parsing succeeds or
                        // throws.
                        jsonInput.close();
                    }
                } else {
                    Log.i("PCAPIRequest", "Server returned empty response for URL [" + url + "]");
                }

                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    // For example, status 401 with body {"message":"x"} logs "REQUEST FOR URL [u]
                    // FAILED WITH STATUS: 401 (MISSING APP ID). SERVER MESSAGE: x"; other statuses
                    // get no parenthesised hint.
                    String statusError = "REQUEST FOR URL [" + url + "] FAILED WITH STATUS: " + status;
                    switch (status) {
                        case HttpStatus.SC_BAD_REQUEST:
                            statusError += " (MISSING REQUIRED PARAM)"; break;
                        case HttpStatus.SC_UNAUTHORIZED:
                            statusError += " (MISSING APP ID)"; break;
                    }
                    if (jsonObject != null && jsonObject.has("message")) {
                        statusError += ". SERVER MESSAGE: " + jsonObject.getString("message");
                    }
                    Log.i("PCAPIRequest", statusError);
                } else if (jsonResponseHandler != null) {
                    jsonResponseHandler.handleResponse(jsonObject);
                }
            } catch (JSONException e) {
                // Catches JSONExceptions that escape the status check or the caller's handler, so
                // they are logged instead of reaching submitHTTPRequest.
                Log.e("PCAPIRequest", "Unexpected error processing JSON for URL [" + url + "]", e);
            }
        }

        /**
         * These accessors expose the constructor values to subclasses that override
         * handleResponse.
         */
        protected String getURL() {
            return url;
        }

        protected JSONResponseHandler getJSONResponseHandler() {
            return jsonResponseHandler;
        }

        protected boolean getDebug() {
            return debug;
        }
    }
}
