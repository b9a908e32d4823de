/*
 * Stamps each billing request bundle with API version 1 and the app's package name, sends it
 * through an invoker bound to the Market billing service, and screens the reply's response code. A
 * request must carry a BILLING_REQUEST string. An optional expected code is checked first, then a
 * fixed set of error codes. Call shutdown to release the invoker when finished.
 */
package com.evsavio.android.purchasing.providers.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.evsavio.android.app.RemoteServiceInvoker;

/**
 * Sends In-app Billing request bundles to the Android Market billing service
 * and checks the response codes it returns.
 */
public class MarketBillingRequestExecutor {
	
	private final String packageName;
	private final BillingServiceInvoker serviceInvoker;
	private final boolean debugEnabled;
	
	public MarketBillingRequestExecutor(Context context) {
		this(context, false);
	}
	
	public MarketBillingRequestExecutor(Context context, boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
		this.packageName = context.getPackageName();
		this.serviceInvoker = new BillingServiceInvoker(context);
	}
	
	public Bundle execute(final Bundle request) throws RemoteException {
		return execute(request, null);
	}
	
	/**
	 * The caller's bundle is changed in place. For example, with expected 0 and a reply of 5, the
	 * mismatch exception fires before the switch. With expected null and a reply of 5, the
	 * error-code exception fires instead.
	 */
	public Bundle execute(final Bundle request, Integer expectedResponseCode) throws RemoteException {
		if (request.getString("BILLING_REQUEST") == null) {
			throw new IllegalArgumentException("Request bundle missing required key [BILLING_REQUEST]");
		}
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", packageName);
		
		if (debugEnabled) {
			Log.d("MarketBillingRequestExecutor", "Executing request [" + request + "]");
		}
		
		try {
			Bundle bundle = serviceInvoker.invoke(new RemoteServiceInvoker.ServiceCaller<IMarketBillingService, Bundle>() {
				@Override
				public Bundle withService(IMarketBillingService service) throws RemoteException {
					return service.sendBillingRequest(request);
				}
			}, 1);
			// Bundle.getInt returns 0 when the key is absent, so a reply without RESPONSE_CODE is
			// treated as code 0.
			int responseCode = bundle.getInt("RESPONSE_CODE");
			if (expectedResponseCode != null && responseCode != expectedResponseCode) {
				throw new RuntimeException("Request [" + request + "] returned incorrect response code (expected [" + expectedResponseCode + "], got [" + responseCode + "])");
			}
			// Error response codes from the billing service
			switch (responseCode) {
				case 6:
				case 5:
				case 2:
					throw new RuntimeException("Request [" + request + "] returned error response code [" + responseCode + "]");
			}
			return bundle;
		} finally {
			if (debugEnabled) {
				Log.d("MarketBillingRequestExecutor", "Finished executing request [" + request + "]");			
			}				
		}
	}
	
	public void shutdown() {
		serviceInvoker.shutdown();
	}
	
	private static class BillingServiceInvoker extends RemoteServiceInvoker<IMarketBillingService> {
		private BillingServiceInvoker(Context context) {
			// Setting the package restricts the bind intent to the com.android.vending app.
			super(context, new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"));
		}
	}
}
