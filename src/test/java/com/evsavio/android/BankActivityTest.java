package com.evsavio.android;

import static com.evsavio.android.TestHost.APP_ID;
import static com.evsavio.android.TestHost.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsavio.android.installer.AppInstallActivity;
import com.evsavio.android.purchasing.PurchasingService;
import com.evsavio.android.purchasing.PurchasingServiceConstants;
import com.evsavio.android.purchasing.client.PurchasingActivity;
import com.evsavio.android.purchasing.client.PurchasingRequestExecutor;
import com.evsavio.android.purchasing.client.PurchasingResponseProcessor;
import com.evsavio.android.purchasing.providers.google.MarketBillingRequestExecutor;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {
	/**
	 * The URL BankActivity loads into the page when an offer or purchase comes back canceled or
	 * refused; tests compare the WebView's last loaded URL to it.
	 */
	private static final String OFFER_CANCELED = "javascript: PC.Nav.offerCanceled()";

	private TestHost host;
	private String bankUrl;
	private ActivityController<BankActivity> controller;
	private BankActivity bank;
	private WebView webView;
	private WebViewClient page;

	@Before
	public void setUp() throws Exception {
		host = new TestHost(2);
		// The bank URL with no check results; app_id and device_id are TestHost's constants, and
		// tests append the has_* parameters the checks produce.
		bankUrl = host.apiUrl + "/bank?app_id=test-app&device_id=device-1&sdk_version=4.0.0&tokens_ordered=0";
		// Runs before any test opens the bank; bankComesBackAfterTheProcessWasKilled later clears
		// this state and checks that the app id comes back.
		EvsaVio.initialize(host.app, APP_ID);
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	/**
	 * setup() takes the activity through create, start and resume, and passing savedState
	 * recreates it as after process death. Because the loaded URL carries the results of the
	 * billing and purchasing checks, the test waits for it with waitFor, which also pumps the main
	 * looper. The client is read only afterwards, so every later call goes to the client that
	 * loaded the page.
	 */
	private void openBank(Intent intent, Bundle savedState) throws Exception {
		controller = Robolectric.buildActivity(BankActivity.class, intent);
		controller = savedState == null ? controller.setup() : controller.setup(savedState);
		bank = controller.get();
		webView = bank.findViewById(R.id.pcBank);
		TestHost.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		page = shadowOf(webView).getWebViewClient();
	}

	/**
	 * Registers a bare package with the shadow package manager: enough for an is-installed check,
	 * but with no launchable activity.
	 */
	private void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	// The offered app, installed with its launcher activity
	private ComponentName installOffer() {
		// Unlike installPackage, this adds an activity with a MAIN/LAUNCHER filter, so a launch
		// intent for the package resolves to the returned component.
		installPackage("com.example.offer");
		ComponentName game = new ComponentName("com.example.offer", "com.example.offer.Main");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(game, launcher);
		return game;
	}

	private Intent nextStartedForResult() {
		// Consumes the entry, so the next call returns the following one; if nothing was started
		// for result, reading .intent throws NullPointerException.
		return shadowOf(bank).getNextStartedActivityForResult().intent;
	}

	private String serverBalance() {
		// JSON such as {"token_count":1,"gifted_token_count":1,"unlocked":false}, as EvsaVioTest
		// compares it.
		return host.server.balance(APP_ID, DEVICE_ID);
	}

	@Test
	public void bankUrlSaysWhatTheChecksAnswered() throws Exception {
		// Both services answer that they are supported and the storefront package is installed, so
		// all three flags come out as 1.
		host.billingService.setBillingSupported(true);
		host.purchasingService.setPurchasingSupported(true);
		installPackage("com.evsavio.android.storefront");
		openBank(null, null);
		assertEquals(bankUrl + "&has_inapp_billing=1&has_purchasing_app=1&has_purchasing=1",
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void bankUrlLeavesOutWhatCouldNotBeChecked() throws Exception {
		// The billing service answers with no binder: the check fails instead of waiting
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				null, null);
		openBank(null, null);
		// has_inapp_billing is missing because the bind gave no binder, and has_purchasing_app is
		// 0 because no storefront package was installed in this test. has_purchasing is missing as
		// well.
		assertEquals(bankUrl + "&has_purchasing_app=0", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void marketBillingErrorCodesFail() throws Exception {
		// Used directly, with no bank. A bundle without a BILLING_REQUEST is rejected at once with
		// IllegalArgumentException.
		final MarketBillingRequestExecutor executor = new MarketBillingRequestExecutor(host.app);
		assertThrows(IllegalArgumentException.class, () -> executor.execute(new Bundle()));
		for (final String request : new String[] { "REQUEST_PURCHASE", "CHECK_BILLING_SUPPORTED" }) {
			// Each request runs on its own thread because execute blocks until the service
			// answers, while waitFor pumps the looper that delivers the bind.
			FutureTask<Bundle> answer = new FutureTask<Bundle>(() -> {
				Bundle bundle = new Bundle();
				bundle.putString("BILLING_REQUEST", request);
				return executor.execute(bundle, 0);
			});
			new Thread(answer).start();
			TestHost.waitFor(answer::isDone);
			// 5: developer error; 3: billing unavailable where 0 was expected
			ExecutionException e = assertThrows(ExecutionException.class, answer::get);
			// REQUEST_PURCHASE must report code [5], and CHECK_BILLING_SUPPORTED must report "got
			// [3]". The message doubles as the failure text, so a mismatch shows what was actually
			// received.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(request.startsWith("R") ? "[5]" : "got [3]"));
		}
		executor.shutdown();
	}

	/**
	 * Forces the answer's broadcast to be processed while the service call is still blocked,
	 * before execute can have seen the reply. The executor must still return true, so an answer
	 * that comes before its listener has to be kept.
	 */
	@Test
	public void purchasingSupportedAnswerComingBeforeItsListenerIsKept() throws Exception {
		final AtomicBoolean sent = new AtomicBoolean();
		final CountDownLatch handled = new CountDownLatch(1);
		PurchasingService storefront = new PurchasingService(host.app) {
			@Override
			public Bundle purchasingSupported(String appId) {
				Bundle answer = super.purchasingSupported(appId);
				sent.set(true);
				try {
					handled.await(); // the answer's broadcast is handled before this call returns
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return answer;
			}
		};
		storefront.setPurchasingSupported(true);
		ComponentName name = new ComponentName(PurchasingServiceConstants.SERVICE_PACKAGE_NAME, PurchasingServiceConstants.SERVICE_CLASS_NAME);
		// Replaces the binding TestHost made for the same component with this overriding service.
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, storefront);
		FutureTask<Boolean> answer = new FutureTask<Boolean>(() -> new PurchasingRequestExecutor(host.app)
				.execute(new PurchasingRequestExecutor.PurchasingSupportedRequest(APP_ID)));
		new Thread(answer).start();
		// Pumps the main looper so the bind connects, until the service has produced its answer.
		// The loop also stops if the task ends first, so a failing execute cannot hang the test.
		while (!sent.get() && !answer.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// What PurchasingReceiverService does with the answer's broadcast
		PurchasingResponseProcessor.getInstance().processResponse(shadowOf(host.app).getBroadcastIntents().get(0).getExtras());
		// Only now does the service call return; execute has to find the answer that was already
		// handled.
		handled.countDown();
		assertTrue(answer.get(10, TimeUnit.SECONDS));
	}

	/**
	 * Unlike waitFor, this loop only idles the looper and never runs PurchasingReceiverService, so
	 * the answer is never delivered and execute keeps waiting.
	 */
	@Test
	public void shutdownEndsAPurchasingCheckThatAwaitsItsAnswer() throws Exception {
		final PurchasingRequestExecutor executor = new PurchasingRequestExecutor(host.app);
		FutureTask<Boolean> answer = new FutureTask<Boolean>(() -> executor.execute(new PurchasingRequestExecutor.PurchasingSupportedRequest(APP_ID)));
		Thread check = new Thread(answer);
		check.start();
		// The answer's broadcast reaches the receiver, which never runs here
		long deadline = System.currentTimeMillis() + 10000;
		// WAITING means the check thread is parked for its answer. The 10 s deadline turns a check
		// that never parks into a failure.
		while (check.getState() != Thread.State.WAITING) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("not waiting", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
		executor.shutdown();
		// The bounded join lets a thread that shutdown did not wake fail the assertion below
		// instead of hanging the run.
		check.join(10000);
		assertTrue("still waiting", answer.isDone());
		assertThrows(ExecutionException.class, answer::get);
	}

	@Test
	public void successLinkSetsTheBalanceAndCloses() throws Exception {
		openBank(null, null);
		// Returning true means the WebView does not load the link itself. The link's values go
		// into PCSingleton: tokenCount 12 and unlocked false.
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://success?token_count=12&unlocked=false"));
		assertTrue(bank.isFinishing());
		Bundle state = PCSingleton.getInstance().saveState();
		assertEquals(12, state.getInt("tokenCount"));
		assertFalse(state.getBoolean("unlocked"));
	}

	@Test
	public void cancelAndLaunchBrowserLinks() throws Exception {
		openBank(null, null);
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://launch-browser?url=http%3A%2F%2Fexample.com%2Fhelp%3Fa%3D1"));
		ShadowActivity.IntentForResult browser = shadowOf(bank).getNextStartedActivityForResult();
		assertEquals(Uri.parse("http://example.com/help?a=1"), browser.intent.getData());
		assertEquals(2, browser.requestCode);
		// The bank stays open while the browser is up and finishes only when its result arrives.
		assertFalse(bank.isFinishing());
		shadowOf(bank).receiveResult(browser.intent, Activity.RESULT_OK, null);
		assertTrue(bank.isFinishing());

		// Reopening replaces the controller, bank, webView and page fields with a new activity's.
		openBank(null, null);
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://cancel"));
		assertTrue(bank.isFinishing());
	}

	@Test
	public void networkErrorShowsADialogThatCloses() throws Exception {
		openBank(null, null);
		page.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", bankUrl);
		// Idled so that work posted to the main thread, such as showing the dialog, runs before
		// the dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bank.getString(R.string.pc_bank_network_error_dialog_message),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bank.isFinishing());
	}

	@Test
	public void pageReloadsWhenDueAndNotBefore() throws Exception {
		openBank(null, null);
		// Four minutes of SystemClock time are not enough for the resume to reload, but five are.
		// The reload is therefore due after more than 4 and at most 5 minutes since the bank
		// opened.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		controller.pause().resume();
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		controller.pause().resume();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void bankComesBackAfterTheProcessWasKilled() throws Exception {
		// The extra makes the bank show the insufficient-tokens dialog, checked through its
		// message text.
		openBank(new Intent().putExtra(BankActivity.EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG, true), null);
		assertEquals(bank.getString(R.string.pc_bank_insufficient_tokens_dialog_message),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		controller.pause().stop().destroy();
		// Clears PCSingleton as a killed process would. The dialog reset makes the next
		// getLatestAlertDialog see only the recreated activity's dialogs.
		TestHost.resetSdk();
		ShadowAlertDialog.reset();

		openBank(new Intent().putExtra(BankActivity.EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG, true), saved);
		// With saved state the recreated bank shows a ProgressDialog, even though the intent again
		// asks for the insufficient-tokens dialog. The SDK again has the test app id and the 2
		// gifted tokens.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(APP_ID, PCSingleton.getInstance().getAppId());
		assertEquals(2, PCSingleton.getInstance().saveState().getInt("giftedTokenCount"));
	}

	@Test
	public void purchasedItemSyncsAndReloads() throws Exception {
		openBank(null, null);
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://purchase-item?sku=gem"));
		// The bank starts PurchasingActivity for result. The test builds that activity by hand
		// from the intent, since Robolectric only records it.
		Intent purchase = nextStartedForResult();
		PurchasingActivity purchasing = Robolectric.buildActivity(PurchasingActivity.class, purchase).setup().get();
		TestHost.waitFor(() -> shadowOf(purchasing).getLastIntentSenderRequest() != null);
		RoboIntentSender sender = (RoboIntentSender) shadowOf(purchasing).getLastIntentSenderRequest().intentSender;
		// The IntentSender wraps a PendingIntent. Its saved intent is the purchase screen,
		// carrying the app id and the sku as itemId.
		Intent screen = shadowOf(sender.getPendingIntent()).getSavedIntent();
		assertEquals(PurchasingService.ACTION_PURCHASE, screen.getAction());
		assertEquals(APP_ID, screen.getStringExtra("appId"));
		assertEquals("gem", screen.getStringExtra("itemId"));

		purchasing.onActivityResult(0, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(purchasing).getResultCode());
		// Credited before the bank gets its result, so the sync that result triggers reads 7
		// tokens.
		host.server.credit(APP_ID, DEVICE_ID, 7); // the sale
		shadowOf(bank).receiveResult(purchase, Activity.RESULT_OK, null);
		// The page reloads at once, while the token count reaches 7 only after the sync finishes,
		// hence the wait.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		TestHost.waitFor(() -> PCSingleton.getInstance().saveState().getInt("tokenCount") == 7);
	}

	@Test
	public void canceledOrMalformedPurchases() throws Exception {
		openBank(null, null);
		// A purchase link with no sku is consumed but starts nothing.
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://purchase-item"));
		assertNull(shadowOf(bank).peekNextStartedActivityForResult());
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://purchase-item?sku=gem"));
		shadowOf(bank).receiveResult(nextStartedForResult(), Activity.RESULT_CANCELED, null);
		// A canceled purchase is reported to the page through the OFFER_CANCELED script URL.
		assertEquals(OFFER_CANCELED, shadowOf(webView).getLastLoadedUrl());
	}

	// The offer's link as the Bank page makes it
	private Intent openInstallOffer(String redemptionUrl) throws Exception {
		// The redemption URL is percent-encoded into the link. The intent returned is the one
		// started for AppInstallActivity.
		openBank(null, null);
		assertTrue(page.shouldOverrideUrlLoading(webView, "evsavio://install-app?package=com.example.offer&auto=1&redemption_url="
				+ URLEncoder.encode(redemptionUrl, "UTF-8")));
		return nextStartedForResult();
	}

	@Test
	public void installedOfferLaunchesTheAppAndCreditsItsTokens() throws Exception {
		// The server's redemption URL for this device is worth 4 tokens.
		Intent install = openInstallOffer(host.server.offerRedemptionUrl(APP_ID, DEVICE_ID, 4));
		ActivityController<AppInstallActivity> installing = Robolectric.buildActivity(AppInstallActivity.class, install).setup();
		// Cleared after the first screen's dialog, so the dialog read below is the one the
		// recreated screen shows.
		ShadowAlertDialog.reset();
		// The device turns while the user is asked: the new screen asks again
		AppInstallActivity installer = installing.recreate().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming sends the user to the Market details page of the offered package.
		Intent market = shadowOf(installer).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse("market://details?id=com.example.offer"), market.getData());

		// The package is installed before the Market screen returns. The installer then answers
		// RESULT_OK, although Market itself returned RESULT_CANCELED.
		ComponentName game = installOffer();
		shadowOf(installer).receiveResult(market, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_OK, shadowOf(installer).getResultCode());

		// The installer's result intent goes back to the bank. The bank launches the game with the
		// offer-launch flag, redeems the offer so the server holds 4 tokens, reloads the page, and
		// syncs the count to 4.
		shadowOf(bank).receiveResult(install, Activity.RESULT_OK, shadowOf(installer).getResultIntent());
		Intent launched = shadowOf(bank).getNextStartedActivity();
		assertEquals(game, launched.getComponent());
		assertTrue(launched.getBooleanExtra("com.evsavio.android.IsOfferLaunch", false));
		TestHost.waitFor(() -> shadowOf(webView).getReloadInvocations() == 1);
		assertTrue(serverBalance(), serverBalance().startsWith("{\"token_count\":4,"));
		TestHost.waitFor(() -> PCSingleton.getInstance().saveState().getInt("tokenCount") == 4);
	}

	@Test
	public void declinedOrUnredeemedOffersAreCanceled() throws Exception {
		// The bank URL serves as a redemption URL the server refuses.
		Intent install = openInstallOffer(bankUrl);
		Robolectric.buildActivity(AppInstallActivity.class, install).setup();
		// Declining sends RESULT_CANCELED back, which the bank reports to the page as canceled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(bank).receiveResult(install, Activity.RESULT_CANCELED, null);
		assertEquals(OFFER_CANCELED, shadowOf(webView).getLastLoadedUrl());

		// Installed, but the server refuses the redemption
		installOffer();
		// Builds by hand the installer's result: a package: URI and the payload bundle copied from
		// the install intent.
		Intent result = new Intent().setData(Uri.parse("package:com.example.offer"))
				.putExtra("com.evsavio.android.installer.ResultPayload", install.getBundleExtra("com.evsavio.android.installer.ResultPayload"));
		shadowOf(bank).receiveResult(install, Activity.RESULT_OK, result);
		// The refused redemption still launches the app, and it also reports the offer as
		// canceled.
		TestHost.waitFor(() -> OFFER_CANCELED.equals(shadowOf(webView).getLastLoadedUrl()) && shadowOf(bank).getNextStartedActivity() != null);
	}
}
