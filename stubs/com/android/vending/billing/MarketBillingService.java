/*
 * STAND-IN: the Android Market app's billing service, which these machines lack. It answers
 * CHECK_BILLING_SUPPORTED with RESULT_BILLING_UNAVAILABLE (3) unless a test's own call to
 * setBillingSupported(true) says otherwise (RESULT_OK, 0); any other request, or one without
 * API_VERSION 1 and PACKAGE_NAME, gets RESULT_DEVELOPER_ERROR (5). It sells nothing.
 * A host registers it for binding to the intent "com.android.vending.billing.MarketBillingService.BIND".
 */
package com.android.vending.billing;

import android.os.Bundle;

public class MarketBillingService extends IMarketBillingService.Stub {
	private volatile boolean billingSupported;

	public void setBillingSupported(boolean billingSupported) {
		this.billingSupported = billingSupported;
	}

	public Bundle sendBillingRequest(Bundle request) {
		int responseCode = 5;
		if (request.getInt("API_VERSION") == 1 && request.getString("PACKAGE_NAME") != null
				&& "CHECK_BILLING_SUPPORTED".equals(request.getString("BILLING_REQUEST"))) {
			responseCode = billingSupported ? 0 : 3;
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", responseCode);
		return response;
	}
}
