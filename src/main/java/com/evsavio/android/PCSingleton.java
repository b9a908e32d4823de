package com.evsavio.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's state in this process: the app id, the settings, the install's balance as the server last
 * answered it (less the turns taken since), the listeners and the token counters. Token counters and
 * listeners are only called on the main thread.
 */
public class PCSingleton {
	private static PCSingleton instance;

	private final Context context;
	private final String appId;
	private final PCSettings settings;
	private final APIRequestExecutor requestExecutor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<PCListener> listeners = new CopyOnWriteArrayList<PCListener>();
	// Main thread only
	private final Map<Activity, TokenCounter> tokenCounters = new HashMap<Activity, TokenCounter>();
	private boolean tokenCountersShowing;
	private boolean testMode;

	// Unknown (-1) until the server first answers
	private int tokenCount = -1;
	private int giftedTokenCount = -1;
	private boolean unlocked;
	// Turns taken and not yet sent to the server, and turns sent that it has not answered yet
	private int unsyncedTurns;
	private int turnsInFlight;

	private PCSingleton(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
		settings = PCSettings.createInstance(this.context);
		requestExecutor = new APIRequestExecutor(settings.isDebugEnabled());
	}

	/**
	 * Creates the instance for the app id; a live instance stays as it is.
	 */
	static synchronized PCSingleton initialize(Context context, String appId) {
		if (instance == null) {
			instance = new PCSingleton(context, appId);
		}
		return instance;
	}

	/**
	 * Restores the instance from the state {@link #saveState()} made, after the process was killed.
	 * A live instance stays as it is.
	 */
	public static synchronized void initialize(Context context, Bundle state) {
		if (instance != null || state == null) {
			return;
		}
		PCSingleton singleton = new PCSingleton(context, state.getString("appId"));
		if (state.getBoolean("testMode")) {
			singleton.setTestMode();
		}
		singleton.settings.setDebugEnabled(state.getBoolean("debug"));
		singleton.tokenCount = state.getInt("tokenCount", -1);
		singleton.giftedTokenCount = state.getInt("giftedTokenCount", -1);
		singleton.unlocked = state.getBoolean("unlocked");
		singleton.unsyncedTurns = state.getInt("unsyncedTurns");
		instance = singleton;
	}

	public static synchronized PCSingleton getInstance() {
		return instance;
	}

	public synchronized Bundle saveState() {
		Bundle state = new Bundle();
		state.putString("appId", appId);
		state.putBoolean("testMode", testMode);
		state.putBoolean("debug", settings.isDebugEnabled());
		state.putInt("tokenCount", tokenCount);
		state.putInt("giftedTokenCount", giftedTokenCount);
		state.putBoolean("unlocked", unlocked);
		state.putInt("unsyncedTurns", unsyncedTurns + turnsInFlight);
		return state;
	}

	void setTestMode() {
		testMode = true;
		settings.setTestMode();
	}

	void addListener(PCListener listener) {
		listeners.add(listener);
	}

	public String getAppId() {
		return appId;
	}

	public PCSettings getSettings() {
		return settings;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return The name of the first Google account, or the settings' null e-mail value.
	 */
	public String getPrimaryEmail() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		return accounts.length > 0 ? accounts[0].name : settings.getNullEmailValue();
	}

	/**
	 * Sends the turns taken since the last answered sync and takes the server's balance, asynchronously.
	 * Listeners hear onCurrencyUpdate, or onConnectionFailure when the server can't be reached; turns
	 * the server did not take stay counted for the next sync.
	 */
	public void syncWithServer() {
		final int turns;
		synchronized (this) {
			turns = unsyncedTurns;
			unsyncedTurns = 0;
			turnsInFlight += turns;
		}
		final boolean[] answered = new boolean[1];
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", getDeviceId()));
		params.add(new BasicNameValuePair("turns", Integer.toString(turns)));
		requestExecutor.submitAPIRequest(appId, settings.getSyncCurrencyURL(), params,
				new ErrorHandler() {
					public void handleError(Throwable t) {
						mainHandler.post(new Runnable() {
							public void run() {
								for (PCListener listener : listeners) listener.onConnectionFailure();
							}
						});
					}
				},
				new JSONResponseHandler() {
					public void handleResponse(JSONObject response) throws JSONException {
						int tokens = response.getInt("token_count");
						int giftedTokens = response.getInt("gifted_token_count");
						boolean isUnlocked = response.getBoolean("unlocked");
						synchronized (PCSingleton.this) {
							answered[0] = true;
							turnsInFlight -= turns;
							tokenCount = tokens;
							giftedTokenCount = giftedTokens;
							unlocked = isUnlocked;
							// Turns the server has not counted yet stay spent
							for (int i = unsyncedTurns + turnsInFlight; i > 0 && !unlocked; i--) spendToken();
						}
						currencyUpdated();
					}
				},
				new Runnable() {
					public void run() {
						synchronized (PCSingleton.this) {
							if (!answered[0]) {
								turnsInFlight -= turns;
								unsyncedTurns += turns;
							}
						}
					}
				});
	}

	/**
	 * Sends the rest of the install's state that the Bank uses (the e-mail), asynchronously.
	 */
	public void syncAdditionalState() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_id", getDeviceId()));
		params.add(new BasicNameValuePair("email", getPrimaryEmail()));
		requestExecutor.submitAPIRequest(appId, settings.getSessionsURL(), params, null, null, null);
	}

	/**
	 * @param tokenCount The new token count, or -1 when not given.
	 * @param unlocked Whether the game is unlocked, or null when not given.
	 */
	public void handleBankSuccess(int tokenCount, Boolean unlocked) {
		synchronized (this) {
			if (tokenCount != -1) this.tokenCount = tokenCount;
			if (unlocked != null) this.unlocked = unlocked;
		}
		currencyUpdated();
	}

	public void handleTokenCounterClick() {
		purchaseTokens();
	}

	void purchaseTokens() {
		context.startActivity(createBankIntent());
	}

	/**
	 * @return Whether the turn may be taken: the game is unlocked, or a (gifted) token was spent. Else
	 *     the Bank is opened with the insufficient tokens dialog.
	 */
	boolean takeTurn() {
		boolean spent;
		synchronized (this) {
			if (unlocked) return true;
			spent = spendToken();
			if (spent) unsyncedTurns++;
		}
		if (!spent) {
			Intent intent = createBankIntent();
			intent.putExtra(BankActivity.EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG, true);
			context.startActivity(intent);
			return false;
		}
		currencyUpdated();
		syncWithServer();
		return true;
	}

	// Gifted tokens are spent first
	private boolean spendToken() {
		if (giftedTokenCount > 0) {
			giftedTokenCount--;
		} else if (tokenCount > 0) {
			tokenCount--;
		} else {
			return false;
		}
		return true;
	}

	private Intent createBankIntent() {
		Intent intent = new Intent(context, BankActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/*
	 * Token counters: main thread only
	 */

	void displayTokenCounter(Activity activity, int leftMargin, int topMargin) {
		TokenCounter counter = tokenCounters.get(activity);
		if (counter == null) {
			counter = new TokenCounter(activity);
			tokenCounters.put(activity, counter);
		}
		counter.setMargins(leftMargin, topMargin);
		updateTokenCounters();
	}

	void removeTokenCounter(Activity activity) {
		TokenCounter counter = tokenCounters.remove(activity);
		if (counter != null && tokenCountersShowing) {
			counter.remove();
		}
	}

	// Counters are shown once the balance is known
	private void updateTokenCounters() {
		int tokens, giftedTokens;
		boolean isUnlocked;
		synchronized (this) {
			tokens = tokenCount;
			giftedTokens = giftedTokenCount;
			isUnlocked = unlocked;
		}
		if (!isUnlocked && (tokens < 0 || giftedTokens < 0)) {
			return;
		}
		tokenCountersShowing = true;
		for (TokenCounter counter : tokenCounters.values()) {
			counter.setValues(tokens, giftedTokens, isUnlocked);
			counter.show();
		}
	}

	private void currencyUpdated() {
		mainHandler.post(new Runnable() {
			public void run() {
				updateTokenCounters();
				for (PCListener listener : listeners) listener.onCurrencyUpdate();
			}
		});
	}
}
