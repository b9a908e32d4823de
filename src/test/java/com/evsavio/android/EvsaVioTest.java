/*
 * Tests EvsaVio's public calls against TestHost's ApiServer, which gives the device 2 gifted
 * tokens. The calls covered are initialize, takeTurn and the syncs they cause. A listener added
 * after each initialize records "update" and "failure" events in order. Tests wait on those
 * events, on PCSingleton.saveState and on the server's balance JSON.
 */
package com.evsavio.android;

import static com.evsavio.android.TestHost.APP_ID;
import static com.evsavio.android.TestHost.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evsavio.api.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvsaVioTest {
	private TestHost host;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		host = new TestHost(2);
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	/**
	 * The first sync's update still reaches a listener added after initialize, since
	 * initializeTakesTheServersBalance sees exactly one update.
	 */
	private void initialize(String appId) {
		EvsaVio.initialize(host.app, appId);
		EvsaVio.addListener(new PCListener() {
			public void onCurrencyUpdate() { events.add("update"); }
			public void onConnectionFailure() { events.add("failure"); }
		});
	}

	private String serverBalance() {
		return host.server.balance(APP_ID, DEVICE_ID);
	}

	@Test
	public void initializeTakesTheServersBalance() throws Exception {
		// 5 bought tokens plus the 2 gifted: one update, and both counts show up in the saved
		// state.
		host.server.credit(APP_ID, DEVICE_ID, 5);
		initialize(APP_ID);
		TestHost.waitFor(() -> !events.isEmpty());
		assertEquals("[update]", events.toString());
		Bundle state = PCSingleton.getInstance().saveState();
		assertEquals(5, state.getInt("tokenCount"));
		assertEquals(2, state.getInt("giftedTokenCount"));
	}

	@Test
	public void turnsTakenWhileTheServerIsDownReachItAtTheNextSync() throws Exception {
		initialize(APP_ID);
		TestHost.waitFor(() -> events.contains("update"));
		host.server.stop();
		// The turn is taken while the server is down and still succeeds; the failed sync is
		// reported as a failure event.
		assertTrue(EvsaVio.takeTurn());
		TestHost.waitFor(() -> events.contains("failure"));

		// A new server starts with 2 gifted tokens again. Reaching 1 shows that the turn taken
		// offline was sent at the next sync.
		host.server = new ApiServer(host.apiUrl, 2);
		PCSingleton.getInstance().syncWithServer();
		TestHost.waitFor(() -> serverBalance().contains("\"gifted_token_count\":1"));
	}

	@Test
	public void aRejectedSyncChangesNothing() throws Exception {
		// The rejected sync fires no event and leaves tokenCount at -1, its value when no balance
		// is known.
		initialize(null); // no app id: 401
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
		assertEquals(-1, PCSingleton.getInstance().saveState().getInt("tokenCount"));
	}

	@Test
	public void turnsSpendGiftedTokensFirstThenOpenTheBank() throws Exception {
		// 1 bought token and 2 gifted make three turns: the first two spend gifted tokens, the
		// third the bought one. The fourth fails and opens the bank with the insufficient-tokens
		// flag.
		host.server.credit(APP_ID, DEVICE_ID, 1);
		initialize(APP_ID);
		TestHost.waitFor(() -> events.contains("update"));
		assertTrue(EvsaVio.takeTurn());
		TestHost.waitFor(() -> serverBalance().equals("{\"token_count\":1,\"gifted_token_count\":1,\"unlocked\":false}"));
		assertTrue(EvsaVio.takeTurn());
		assertTrue(EvsaVio.takeTurn());
		assertFalse(EvsaVio.takeTurn());

		Intent bank = shadowOf(host.app).getNextStartedActivity();
		assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());
		assertTrue(bank.getBooleanExtra(BankActivity.EXTRA_SHOW_INSUFFICIENT_TOKENS_DIALOG, false));
		TestHost.waitFor(() -> serverBalance().startsWith("{\"token_count\":0,\"gifted_token_count\":0"));
	}

	@Test
	public void anUnlockedGameSpendsNothing() throws Exception {
		// When unlocked, a turn succeeds while the gifted count stays 2 and nothing is queued for
		// the server.
		host.server.unlock(APP_ID, DEVICE_ID);
		initialize(APP_ID);
		TestHost.waitFor(() -> events.contains("update"));
		assertTrue(EvsaVio.takeTurn());
		Bundle state = PCSingleton.getInstance().saveState();
		assertEquals(2, state.getInt("giftedTokenCount"));
		assertEquals(0, state.getInt("unsyncedTurns"));
	}
}
