/*
 * Shared names, codes and extra keys that identify the purchasing service component and label the
 * data in its responses.
 */
package com.evsavio.android.purchasing;

public class PurchasingServiceConstants {

	/**
	 * Action of the intents the PurchasingService sends to clients.
	 */
	public static final String ACTION_PURCHASING_SUPPORTED = "com.evsavio.android.purchasing.PURCHASING_SUPPORTED";
	
	public static final String SERVICE_PACKAGE_NAME = "com.evsavio.android.storefront";
	
	public static final String SERVICE_CLASS_NAME = "com.evsavio.android.purchasing.PurchasingService";
	
	/**
	 * Distinct integer result codes, numbered from 0.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_DEVELOPER_ERROR = 2;
	
	public static final String RESPONSE_CODE_KEY = "RESPONSE_CODE";
	
	public static final String REQUEST_ID_KEY = "REQUEST_ID";
	
	public static final String RESPONSE_KEY = "RESPONSE";
}
