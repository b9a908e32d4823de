/*
 * Shows a token bank web page in a WebView and acts on the custom-scheme links the page navigates
 * to. A background thread first syncs the singleton and checks billing and purchasing support, and
 * the result is folded into the page URL. Page links start child activities: request 0 for app
 * installs, 1 for item purchases and 2 for external browsing. onActivityResult then resyncs,
 * reloads the page, or tells the page's script the offer was canceled. A loading flag coordinates
 * the progress dialog with an optional insufficient-tokens dialog. A destroyed flag, checked
 * through runIfAlive, keeps late callbacks from touching views after onDestroy.
 */
package com.evsavio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.android.installer.AppInstallActivity;
import com.evsavio.android.purchasing.client.PurchasingActivity;
import com.evsavio.android.purchasing.client.PurchasingRequestExecutor;
import com.evsavio.android.purchasing.providers.google.MarketBillingRequestExecutor;
import com.evsavio.android.util.AsyncTask;
import com.evsavio.android.util.PackageManagementUtils;
import com.evsavio.android.util.PeriodicTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class BankActivity extends Activity {
	/**
	 * Boolean intent extra. When it is true on a fresh start (no saved state), the
	 * insufficient-tokens dialog is shown and the loading spinner waits until its OK button is
	 * pressed.
	 */
	public static final String EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG = "com.evsavio.android.ShowInsufficientTokensDialog";
	
	/**
	 * True from onCreate until a page finishes. onPageStarted sets it again and onPageFinished
	 * clears it. It is read and written on the UI thread, through runIfAlive and the dialog
	 * button.
	 */
	private boolean loading;
	private ProgressDialog loadingDialog;
	private Dialog insufficientTokensDialog;
	
	private ResourceIdentifierResolver resourceResolver;
	private WebView webView;
	private PeriodicTask reloadTask;
	/**
	 * Set when a page load begins, only in debug mode, and read in onPageFinished to log the
	 * elapsed time. It is volatile because the write and the read may happen on different threads.
	 */
	private volatile long pageStartTime;
	private MarketBillingRequestExecutor marketBillingExecutor;
	private PurchasingRequestExecutor purchasingExecutor;
	/**
	 * Set first thing after super.onDestroy. runIfAlive and loadPage check it, so work queued
	 * before destruction never touches the destroyed WebView or dialogs.
	 */
	private boolean destroyed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// After recreation, the singleton is re-initialized from the bundle that
		// onSaveInstanceState stored. This happens before any getSingleton call below.
		if (savedInstanceState != null) {
			Bundle singletonState = savedInstanceState.getBundle("PCSingletonState");
			PCSingleton.initialize(this, singletonState);
		}
		
		marketBillingExecutor = new MarketBillingRequestExecutor(this);
		purchasingExecutor = new PurchasingRequestExecutor(this);
		resourceResolver = ResourceIdentifierResolverFactory.getResolver(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Each resolver call takes a resource name plus a fallback R id. Strings and ids below
		// follow the same pattern.
		setContentView(resourceResolver.resolveLayout("pc_bank", R.layout.pc_bank));
		
		// Create the progress dialog
		loading = true;
		loadingDialog = new ProgressDialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage(
				getString(resourceResolver.resolveString("pc_bank_loading_dialog_message", R.string.pc_bank_loading_dialog_message)));
		
		// The dialog appears only on a fresh start. On recreation savedInstanceState is non-null,
		// so it is not shown again and the spinner appears straight away.
		if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG, false)) {
			// Create the insufficient tokens dialog
			insufficientTokensDialog = new AlertDialog.Builder(this)
				.setMessage(getString(resourceResolver.resolveString("pc_bank_insufficient_tokens_dialog_message",
						R.string.pc_bank_insufficient_tokens_dialog_message)))
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// If we're still loading, show the progress dialog. Otherwise, do nothing.
						if (loading) loadingDialog.show();
					}
				}).create();
			insufficientTokensDialog.show();
		} else {
			// Show the progress spinner
			loadingDialog.show();
		}
		
		// Starts the background URL computation. The first page loads only once that computation
		// finishes.
		initWebView();
		
		// Period of 300000 ms, which is five minutes, measured on a boot clock. onResume asks the
		// task to run reloadWebView when it is due.
		reloadTask = new PeriodicTask("WebView Reload Task",
				new Runnable() { public void run() { reloadWebView(); } },
				new PeriodicTask.SystemBootClock(),
				300000L);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the singleton state under the key that onCreate reads back.
		outState.putBundle("PCSingletonState", getSingleton().saveState());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reload the web view if a reload is due
		reloadTask.runIfDue(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before any teardown, so any action still queued through runIfAlive is skipped.
		destroyed = true;
		
		if (insufficientTokensDialog != null && insufficientTokensDialog.isShowing()) insufficientTokensDialog.dismiss();
		if (loadingDialog.isShowing()) loadingDialog.dismiss();
		
		ViewGroup contentContainer = (ViewGroup)findViewById(android.R.id.content);
		// Detaches the WebView from the content container before destroying it. It then shuts down
		// both executors that onCreate created.
		contentContainer.removeView(webView);
		webView.destroy();
		
		marketBillingExecutor.shutdown();
		purchasingExecutor.shutdown();
	}
	
	/**
	 * Posts the action to the UI thread. The destroyed check happens when the action runs, not
	 * when it is posted, so an action queued just before onDestroy is dropped.
	 */
	void runIfAlive(final Runnable action) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!destroyed) action.run();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getSettings().isDebugEnabled()) {
			Log.d("PCBank", "Got result [" + resultCode + "] for activity request [" + requestCode + "]");
		}
		
		switch (requestCode) {
			// App install result. On success, data holds a package: URI. The installed app is
			// launched with an offer-launch flag, then the redemption URL is PUT on a new thread.
			// Only that redemption path returns early; every other path falls through to
			// enableWebView.
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					Uri packageUri = data.getData();
					if (!packageUri.getScheme().equals("package")) {
						Log.e("PCBank", "Unexpected scheme for app install result data ["+packageUri.getScheme()+"]");
						break;
					}
					String packageName = packageUri.getSchemeSpecificPart();
					
					// Launch the application immediately
					try {
						PackageManager pckManager = getPackageManager();
						// If the package has no launch intent, putExtra throws
						// NullPointerException. The catch below logs it and the page is
						// re-enabled.
						Intent launch = pckManager.getLaunchIntentForPackage(packageName);
						launch.putExtra("com.evsavio.android.IsOfferLaunch", true);
						startActivity(launch);
						
						Bundle resultPayload = data.getBundleExtra("com.evsavio.android.installer.ResultPayload");
						String redemptionUrl = null;
						if (resultPayload != null) {
							redemptionUrl = resultPayload.getString("redemptionUrl");
						}
						
						if (redemptionUrl != null) {
							final String redemption = redemptionUrl;
							// The network call stays off the UI thread. Any page update after it
							// goes back through runIfAlive.
							new Thread() {
								public void run() {
									try {
										// Create an httpclient, setup some params
										HttpParams httpParams = new BasicHttpParams();
										// 30 s to connect and 60 s of socket inactivity before the
										// request fails.
										HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
										HttpConnectionParams.setSoTimeout(httpParams, 60000);
										HttpClient httpClient = new DefaultHttpClient(httpParams);

										// Build the Web Service Request
										HttpPut httpPut = new HttpPut(redemption);

										// Issue the Web Service Request
										ResponseHandler<Integer> responseHandler = new StatusResponseHandler();
										// The handler throws for status 300 and above. A rejected
										// redemption therefore lands in the catch and cancels the
										// offer on the page instead of reloading it.
										httpClient.execute(httpPut, responseHandler);
										
										getSingleton().syncWithServer();

										// Update the web view
										runIfAlive(new Runnable() { public void run() { reloadWebView(); } });
									} catch (Throwable t) {
										Log.e("PCBank", "Error redeeming offer using URL [" + redemption + "]", t);
										
										// Tell the page that the offer was canceled
										runIfAlive(new Runnable() { public void run() { enableWebView(); } });
									}
								}
							}.start();
							// Returns so enableWebView is not called here. The thread decides
							// between reload and cancel.
							return;
						} else {
							Log.w("PCBank", "Offer to install package [" + packageName + "] missing redemption URL");
						}
					} catch (Throwable t) {
						Log.e("PCBank", "Error launching installed application with package [" + packageName +"]", t);
					}
				}
				break;
			case 1:
				// Purchase result. Both RESULT_OK and RESULT_FIRST_USER count as completed: the
				// singleton is synced and the page reloaded. Any other result cancels the offer on
				// the page.
				if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
					getSingleton().syncWithServer();
					reloadWebView();
					return;
				}
				break;
			// Browser result. Whatever the result code, the singleton is synced and the bank
			// closes.
			case 2:
				getSingleton().syncWithServer();
				finish();
				return;
		}
		
		// Enable the web view
		enableWebView();
	}
	
	private void initWebView() {		
		webView = (WebView) findViewById(resourceResolver.resolveId("pcBank", R.id.pcBank));
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new BankWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			    return super.onJsAlert(view, url, message, result);
			}
		});
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(false);

		// computeBankUrl runs on a new thread supplied by the Executor below. Its result is handed
		// to onSuccess, which loads the page.
		new AsyncTask<String>(new AsyncTask.Delegate(false) {
			public Object invoke() throws Throwable {
				return computeBankUrl();
			}
			public void onSuccess(Object result) {
				loadPage((String)result);
			}
			/**
			 * @return A URL to load into the Bank web view.
			 */
			public String computeBankUrl() {
				// Sync with the server
				try {
					PCSingleton singleton = getSingleton();
					// A sync failure is only logged; the URL is still built and loaded.
					singleton.syncWithServer();
					singleton.syncAdditionalState();
				} catch (Throwable t) {
					Log.e("PCBank", "Error syncing with server", t);
				}
				
				// Whether or not the app supports in-app billing.
				Boolean hasInAppBilling = null;
				try {
					Bundle request = new Bundle();
					request.putString("BILLING_REQUEST", "CHECK_BILLING_SUPPORTED");
					Bundle response = marketBillingExecutor.execute(request);
					// RESPONSE_CODE 0 means billing is supported. If the request throws,
					// hasInAppBilling stays null and buildBankUrl leaves that parameter out.
					hasInAppBilling = response.getInt("RESPONSE_CODE") == 0;
				} catch (Throwable t) {
					Log.e("PCBank", "Error checking for market billing support", t);
				}
				
				// Whether or not the purchasing app is installed.
				Boolean hasPurchasingApp = null;
				// Whether or not in-app purchase can be done within the purchasing app. If the
				// purchasing app is not installed, this will be null.
				Boolean hasPurchasing = null;
				try {
					hasPurchasingApp = PackageManagementUtils.appIsInstalled
							(BankActivity.this, "com.evsavio.android.storefront");
					// Purchasing support is queried only when the purchasing app is installed.
					// Otherwise hasPurchasing stays null and its parameter is omitted.
					if (hasPurchasingApp) {
						hasPurchasing = purchasingExecutor.execute(
								new PurchasingRequestExecutor.PurchasingSupportedRequest(getSingleton().getAppId()));
					}
				} catch (Throwable t) {
					Log.e("PCBank", "Error querying purchasing app info", t);
				}
				
				// Build the Bank URL.
				return buildBankUrl(hasInAppBilling, hasPurchasingApp, hasPurchasing);
			}
			public void loadPage(String url) {
				// A null URL or a destroyed activity loads nothing, so the spinner stays up until
				// the activity ends.
				if (url != null && !destroyed) {
					if (getSettings().isDebugEnabled()) pageStartTime = System.currentTimeMillis();
					webView.loadUrl(url);
				}
			}
		}).execute(new Executor() {
			public void execute(Runnable pCommand) {
				new Thread(pCommand).start();
			}
		});
	}
	
	/**
	 * Reloads the web view.
	 */
	protected void reloadWebView() {
		webView.reload();
	}
	
	/**
	 * Enables the web view by telling the page's JavaScript that the pending offer was canceled.
	 */
	protected void enableWebView() {
		// Runs the page's own PC.Nav.offerCanceled function through a javascript: URL.
		webView.loadUrl("javascript: PC.Nav.offerCanceled()");
	}
	
	private PCSingleton getSingleton() {
		return PCSingleton.getInstance();
	}
	
	private PCSettings getSettings() {
		return getSingleton().getSettings();
	}
	
	// Builds the bank URL, including which purchasing features the device supports
	private String buildBankUrl(Boolean inAppBilling, Boolean purchasingApp, Boolean purchasing) {
		StringBuilder url = new StringBuilder();
		url.append(getSettings().getBankURL());

		// Example: with inAppBilling TRUE, purchasingApp FALSE and purchasing null, the query ends
		// with "&tokens_ordered=0&has_inapp_billing=1&has_purchasing_app=0". Null flags add
		// nothing to the query.
		url.append("?app_id=" + getSingleton().getAppId());
		url.append("&device_id=" + getSingleton().getDeviceId());
		url.append("&sdk_version=4.0.0");
		
		url.append("&tokens_ordered=0");
		
		if (inAppBilling != null) {
			url.append("&has_inapp_billing=" + (inAppBilling ? "1" : "0"));
		}
		if (purchasingApp != null) {
			url.append("&has_purchasing_app=" + (purchasingApp ? "1" : "0"));
		}
		if (purchasing != null) {
			url.append("&has_purchasing=" + (purchasing ? "1" : "0"));
		}
		
		return url.toString();
	}
	
	/**
	 * Closes the response entity's content stream and returns the status code. It throws
	 * HttpResponseException for any status of 300 or more. For example, 204 returns 204 while 302
	 * or 500 throws.
	 */
	private static class StatusResponseHandler implements ResponseHandler<Integer> {
		public Integer handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		    return handleStatus(response);
		}
		
		public Integer handleStatus(HttpResponse response) throws HttpResponseException, IOException {
	        HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream instream = entity.getContent();
	            if (instream != null) { instream.close(); }
	        }

	        StatusLine statusLine = response.getStatusLine();
	        int statusCode = statusLine.getStatusCode();
	        if (statusCode >= 300) {
	            throw new HttpResponseException(statusCode, statusLine.getReasonPhrase());
	        }

	        return statusCode;
	    }
	}

	/**
	 * Intercepts navigations to the custom scheme. Returning true stops the WebView from loading
	 * them. Other URLs return false and load normally.
	 */
	private class BankWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			if (getSettings().isDebugEnabled()) {
				Log.d("PCBank", "Loading url: " + url);
			}

			boolean overridden = false;
			
			// Success link. token_count defaults to -1 and unlocked to null when absent. For
			// example, "?token_count=5&unlocked=true" passes 5 and TRUE to the singleton before
			// the activity closes.
			if (url.startsWith("evsavio://success")) {
				Bundle queryArgs = Util.parseUrl(url);
				
				int tokenCount = -1;
				if (queryArgs.containsKey("token_count")) {
					tokenCount = Integer.parseInt(queryArgs.getString("token_count"));
				}
				
				Boolean unlocked = null;
				if (queryArgs.containsKey("unlocked")) {
					unlocked = Boolean.parseBoolean(queryArgs.getString("unlocked"));
				}
				
				getSingleton().handleBankSuccess(tokenCount, unlocked);
				
				// Close this activity
				finish();
				
				overridden = true;
			} else if (url.startsWith("evsavio://launch-browser")) {
				Bundle queryArgs = Util.parseUrl(url);
				if (queryArgs.containsKey("url")) {
					Uri urlUri = Uri.parse(queryArgs.getString("url"));
					Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
					
					try {
						startActivityForResult(intent, 2);
					} catch (Throwable t) {
						Log.e("PCBank", "Error opening uri [" + urlUri +"]", t);
						// Close this activity
						finish();
					}
					
					overridden = true;
				}
			} else if (url.startsWith("evsavio://install-app")) {
				Intent intent = new Intent(BankActivity.this, AppInstallActivity.class);
				
				Bundle queryArgs = Util.parseUrl(url);
				
				String packageName = queryArgs.getString("package");
				if (packageName != null) {
					try {
						Uri packageUri = Uri.fromParts("package", packageName, null);
						intent.setData(packageUri);
					} catch (Throwable t) {
						Log.e("PCBank", "Error constructing URI for package [" + packageName + "]", t);
						// Returns true so the WebView does not load the custom link, even though
						// no install is started.
						return true;
					}
				}
				
				String auto = queryArgs.getString("auto");
				// Automatic install is flagged only when auto is exactly "1" and either no package
				// or the storefront package is named.
				if (auto != null && auto.equals("1")) {
					// Automatic install only applies when no package is given or for the storefront app.
					
					if (packageName == null || packageName.equals("com.evsavio.android.storefront")) {
						intent.putExtra("com.evsavio.android.installer.InstallAutomically", true);
					}
				}
				
				String redemptionUrl = queryArgs.getString("redemption_url");
				if (redemptionUrl != null) {
					Bundle resultPayload = new Bundle();
					resultPayload.putString("redemptionUrl", redemptionUrl);
					intent.putExtra("com.evsavio.android.installer.ResultPayload", resultPayload);
				}
				
				startActivityForResult(intent, 0);
				
				overridden = true;
			} else if (url.startsWith("evsavio://purchase-item")) {
				Bundle queryArgs = Util.parseUrl(url);
				String sku = queryArgs.getString("sku");
				
				// A link without a SKU is still reported as handled, so nothing is loaded and
				// nothing is started.
				if (sku == null) {
					Log.e("PCBank", "Purchasing URL [" + url + "] missing SKU");
				} else {
					Intent intent = new Intent(BankActivity.this, PurchasingActivity.class);
					intent.putExtra(PurchasingActivity.INTENT_EXTRA_APP_ID, getSingleton().getAppId());
					intent.putExtra(PurchasingActivity.INTENT_EXTRA_ITEM_ID, sku);
					startActivityForResult(intent, 1);
				}
				overridden = true;
			} else if (url.startsWith("evsavio://failure") || url.startsWith("evsavio://cancel")) {
				// Close this activity
				finish();
				
				overridden = true;
			}
			return overridden;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, String pMessage, String pUrl) {
			if (getSettings().isDebugEnabled()) {
				Log.d("PCBank", "Webview failed url: " + pUrl + " ERROR CODE: " + errorCode + " DESC: " + pMessage);
			}
			super.onReceivedError(view, errorCode, pMessage, pUrl);
			
			// Covers the screen with a white layout, then shows an error dialog whose OK button
			// closes the activity.
			runIfAlive(new Runnable() { public void run() {
				RelativeLayout rl = new RelativeLayout(BankActivity.this);
				rl.setBackgroundColor(Color.WHITE);
				addContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));

				new AlertDialog.Builder(BankActivity.this)
				.setMessage(getString(resourceResolver.resolveString("pc_bank_network_error_dialog_message",
									R.string.pc_bank_network_error_dialog_message)))
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Close this activity
						finish();
					}
				}).show();
			}});
		}

		@Override
		public void onPageStarted(final WebView pView, final String pUrl, Bitmap pFavicon) {
			if (getSettings().isDebugEnabled()) {
				Log.d("PCBank", "Webview URL: " + pUrl);
			}
			super.onPageStarted(pView, pUrl, pFavicon);
			
			// Acts only when moving from idle to loading. The first load already has loading set
			// to true and its dialog handled in onCreate, so the spinner is not shown twice. If
			// the insufficient-tokens dialog is up, that dialog's OK button shows the spinner
			// later.
			runIfAlive(new Runnable() { public void run() {
				if (!loading) {
					loading = true;
					
					// Only show the loading dialog if the insufficient token dialog is not showing.
					if (insufficientTokensDialog == null || !insufficientTokensDialog.isShowing()) loadingDialog.show();
				}
			}});
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);

			if (getSettings().isDebugEnabled()) {
				Log.d("PCBank", "Page finished in: " + Long.toString(System.currentTimeMillis() - pageStartTime) + " ms");
			}

			// Prefill the user's e-mail on known login pages
			final String email = getSingleton().getPrimaryEmail();
			// Clears the loading state and spinner and makes the WebView visible. On three known
			// login pages it then fills the email field through a javascript: URL; an empty email
			// is skipped. JSONObject.quote turns the email into a quoted, escaped JavaScript
			// string literal.
			runIfAlive(new Runnable() { public void run() {
				loading = false;
				if (loadingDialog.isShowing()) loadingDialog.dismiss();
				
				webView.setVisibility(View.VISIBLE);
	
				if (url.startsWith("https://accounts.google.com")) {
					webView.loadUrl("javascript:document.body.style.backgroundColor='white';");
					if (!email.equals("")) {
						webView.loadUrl("javascript:document.getElementsByName('Email')[0].value=" + JSONObject.quote(email) + ";");
					}
				} else if (url.startsWith("http://m.facebook.com/login.php")) {
					if (!email.equals("")) {
						webView.loadUrl("javascript:document.getElementsByName('email')[0].value=" + JSONObject.quote(email) + ";");
					}
				} else if (url.startsWith("https://api.twitter.com")) {
					if (!email.equals("")) {
						webView.loadUrl("javascript:document.getElementById('username_or_email').value=" + JSONObject.quote(email) + ";");
					}
				}
			}});
		}
	}
}
