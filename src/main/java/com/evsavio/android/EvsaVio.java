package com.evsavio.android;

import android.app.Activity;
import android.content.Context;

/**
 * The SDK's entry points for a game.
 */
public class EvsaVio {
	public static void initialize(Context context, String appId) {
		PCSingleton.initialize(context, appId).syncWithServer();
	}

	/**
	 * Initializes the SDK against the sandbox server.
	 */
	public static void initializeInTestMode(Context context, String appId) {
		PCSingleton singleton = PCSingleton.initialize(context, appId);
		singleton.setTestMode();
		singleton.syncWithServer();
	}

	public static void enableDebug() {
		PCSingleton.getInstance().getSettings().setDebugEnabled(true);
	}

	public static void addListener(PCListener listener) {
		PCSingleton.getInstance().addListener(listener);
	}

	public static void displayTokenCounter(Activity activity, int leftMargin, int topMargin) {
		PCSingleton.getInstance().displayTokenCounter(activity, leftMargin, topMargin);
	}

	public static void removeTokenCounter(Activity activity) {
		PCSingleton.getInstance().removeTokenCounter(activity);
	}

	/**
	 * @return Whether the player may take the turn; false when out of tokens (the Bank is opened).
	 */
	public static boolean takeTurn() {
		return PCSingleton.getInstance().takeTurn();
	}

	public static void purchaseTokens() {
		PCSingleton.getInstance().purchaseTokens();
	}
}
