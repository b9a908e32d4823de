/*
 * Listener contract with two no-argument notifications, for a currency update and a connection
 * failure.
 */
package com.evsavio.android;

public interface PCListener {
	void onCurrencyUpdate();
	void onConnectionFailure();
}
