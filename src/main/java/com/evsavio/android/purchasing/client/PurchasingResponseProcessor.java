package com.evsavio.android.purchasing.client;

import android.os.Bundle;

import com.evsavio.android.purchasing.PurchasingServiceConstants;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches the asynchronous responses sent by the PurchasingService to the
 * listeners registered for their request IDs.
 * <p>
 * Each response carries:
 * <ul>
 *     <li>Request ID, which identifies the request the response belongs
 *     to.</li>
 *     <li>Response Code, which informs the application about the result of
 *     the request.</li>
 * </ul>
 * 
 */
public class PurchasingResponseProcessor {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private static volatile PurchasingResponseProcessor instance;
	private final ConcurrentHashMap<Long, ResponseListener> listeners;
	private final ConcurrentHashMap<Long, Bundle> unclaimedResponses;
	
	/*
	 * Private because getInstance() should be used to obtain the singleton.
	 */
	private PurchasingResponseProcessor() {
		listeners = new ConcurrentHashMap<Long, ResponseListener>();
		unclaimedResponses = new ConcurrentHashMap<Long, Bundle>();
	}
	
	/**
	 * Getter for the PurchasingResponseProcessor instance which enforces the
	 * singleton pattern.
	 * 
	 * @return The one and only PurchasingResponseProcessor instance.
	 */
	public static PurchasingResponseProcessor getInstance() {
		if(instance == null) {
			synchronized(PurchasingResponseProcessor.class) {
				if(instance == null) {
					instance = new PurchasingResponseProcessor();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Synchronized with processResponse, so a response cannot be parked as unclaimed between the
	 * listener put and the unclaimed check.
	 */
	public synchronized void setResponseListener(long requestId, ResponseListener listener) {
		listeners.put(requestId, listener);
		
		// The response may have come before its listener was set
		Bundle response = unclaimedResponses.remove(requestId);
		
		if(response != null) {
			// The listener was just put, so this dispatch removes it and calls it on the
			// registering thread.
			processResponse(response);
		}
	}

	public void removeResponseListener(long requestId) {
		listeners.remove(requestId);
	}
	
	public synchronized void processResponse(Bundle wrappedResponse) {
		long requestId = wrappedResponse.getLong(PurchasingServiceConstants
				.REQUEST_ID_KEY);
		
		// Removing the listener on lookup makes delivery one-shot: each listener gets at most one
		// response.
		ResponseListener listener = listeners.remove(requestId);
		
		if(listener != null) {
			listener.onResponse(wrappedResponse
					.getInt(PurchasingServiceConstants.RESPONSE_CODE_KEY),
					wrappedResponse
							.getBundle(PurchasingServiceConstants.RESPONSE_KEY));
		}
		else {
			// Kept until a listener for this ID is set. A response no listener ever claims stays
			// in the map.
			unclaimedResponses.put(requestId, wrappedResponse);
		}
	}
	
	public static interface ResponseListener {
		public void onResponse(int responseCode, Bundle result);
	}
}
