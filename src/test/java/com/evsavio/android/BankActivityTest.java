package com.evsavio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.evsavio.android.purchasing.client.PurchasingReceiverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {
	private TestHost host;

	@Before
	public void setUp() throws Exception {
		host = new TestHost(2);
		EvsaVio.initialize(host.app, TestHost.APP_ID);
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	@Test
	public void bankUrlSaysWhatTheChecksAnswered() throws Exception {
		host.billingService.setBillingSupported(true);
		host.purchasingService.setPurchasingSupported(true);
		PackageInfo storefront = new PackageInfo();
		storefront.packageName = "com.evsavio.android.storefront";
		shadowOf(host.app.getPackageManager()).installPackage(storefront);

		BankActivity bank = Robolectric.buildActivity(BankActivity.class).setup().get();
		final WebView webView = bank.findViewById(R.id.pcBank);
		TestHost.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		assertEquals("http://127.0.0.1:18080/bank?app_id=test-app&device_id=device-1&sdk_version=4.0.0&tokens_ordered=0"
				+ "&has_inapp_billing=1&has_purchasing_app=1&has_purchasing=1", shadowOf(webView).getLastLoadedUrl());
	}
}
