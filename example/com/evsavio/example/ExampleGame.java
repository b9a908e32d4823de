package com.evsavio.example;

import static com.evsavio.android.TestHost.APP_ID;
import static com.evsavio.android.TestHost.DEVICE_ID;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsavio.android.BankActivity;
import com.evsavio.android.R;
import com.evsavio.android.TestHost;
import com.evsavio.android.unity.Plugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a Unity game on Android (Robolectric), with the stand-in API server and services as its
 * hosts (TestHost), playing through the plug-in until its tokens run out, buying tokens in the Bank and
 * playing on. It prints what the SDK did and asserts nothing. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	private Activity game;

	@Test
	public void play() throws Exception {
		TestHost host = new TestHost(2); // new installs get 2 gifted tokens
		host.server.credit(APP_ID, DEVICE_ID, 1);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;

		Plugin plugin = Plugin.instance();
		plugin.init(APP_ID, false);
		plugin.displayTokenCounter(10, 10);
		TestHost.waitFor(() -> game.findViewById(R.id.pcTokenCountText) != null);
		printCounter();

		boolean allowed;
		do {
			allowed = plugin.takeTurn();
			System.out.println("takeTurn() -> " + allowed);
			shadowOf(Looper.getMainLooper()).idle();
			printCounter();
		} while (allowed);

		// Out of tokens: takeTurn opened the Bank with the insufficient tokens dialog; the player then buys
		System.out.println("Bank opened by takeTurn, insufficient tokens dialog: " + shadowOf(host.app)
				.getNextStartedActivity().getBooleanExtra(BankActivity.EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG, false));
		plugin.purchaseTokens();
		shadowOf(Looper.getMainLooper()).idle();
		Intent bankIntent = shadowOf(host.app).getNextStartedActivity();
		System.out.println("Bank opened by purchaseTokens: " + bankIntent.getComponent().getClassName());
		BankActivity bank = Robolectric.buildActivity(BankActivity.class, bankIntent).setup().get();
		WebView page = bank.findViewById(R.id.pcBank);
		TestHost.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		System.out.println("Bank URL: " + shadowOf(page).getLastLoadedUrl());

		// The page's part: a sale of 5 tokens on the server, then its success link
		host.server.credit(APP_ID, DEVICE_ID, 5);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "evsavio://success?token_count=5");
		System.out.println("Bank closed: " + bank.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		printCounter();

		System.out.println("takeTurn() -> " + plugin.takeTurn());
		TestHost.waitFor(() -> host.server.balance(APP_ID, DEVICE_ID).startsWith("{\"token_count\":4,"));
		shadowOf(Looper.getMainLooper()).idle();
		printCounter();
		System.out.println("Server balance: " + host.server.balance(APP_ID, DEVICE_ID));
		host.server.stop();
	}

	private void printCounter() {
		TextView gifted = game.findViewById(R.id.pcGiftedTokenCountText);
		System.out.println("Token counter: " + ((TextView) game.findViewById(R.id.pcTokenCountText)).getText()
				+ (gifted != null ? ", gifted " + gifted.getText() : ""));
	}
}
