package com.evsavio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.MarketBillingService;
import com.evsavio.android.purchasing.PurchasingService;
import com.evsavio.android.purchasing.PurchasingServiceConstants;
import com.evsavio.android.purchasing.client.PurchasingReceiverService;
import com.evsavio.api.ApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests: the stand-in API server and services, a device id, and a fresh SDK.
 */
public class TestHost {
	public static final String APP_ID = "test-app";
	public static final String DEVICE_ID = "device-1";

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server listens at the SDK's own API URL, so the SDK's requests reach it.
	 */
	public final String apiUrl = PCSettings.createInstance(app).getAPIURL();
	public ApiServer server;
	public final MarketBillingService billingService = new MarketBillingService();
	public final PurchasingService purchasingService = new PurchasingService(app);

	public TestHost(int giftedTokens) throws Exception {
		// Cleared before anything else, so no test sees a singleton left by another.
		resetSdk();
		// ANDROID_ID is the device id the SDK sends to the server.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		server = new ApiServer(apiUrl, giftedTokens);

		// Binding these intents yields these in-process services.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), billingService);
		ComponentName storefront = new ComponentName(PurchasingServiceConstants.SERVICE_PACKAGE_NAME,
				PurchasingServiceConstants.SERVICE_CLASS_NAME);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(storefront), storefront, purchasingService);
	}

	/** Forgets the SDK's state, as when the process was killed. */
	public static void resetSdk() throws Exception {
		Field instance = PCSingleton.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulls the static "instance" field, so the next use builds the SDK again.
		instance.set(null, null);
	}

	/**
	 * Runs the main looper, and the services that were started, until the condition holds (10 s at most).
	 * Robolectric only records started services (binding counts too): Android would run them.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			// Drains every started service. Only PurchasingReceiverService is run; the others are
			// dropped.
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (new ComponentName(RuntimeEnvironment.getApplication(), PurchasingReceiverService.class).equals(started.getComponent())) {
					// A fresh instance handles each start.
					Robolectric.buildIntentService(PurchasingReceiverService.class).create().get()
							.onStartCommand(started, 0, 1);
				}
			}
			// Checked after idling, so callbacks posted meanwhile have already run.
			if (condition.call()) return;
			// Fails after 10 s rather than hanging.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}
}
