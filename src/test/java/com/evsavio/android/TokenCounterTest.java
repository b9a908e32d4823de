/*
 * Tests the token counter that EvsaVio.displayTokenCounter adds to a game's activity. It follows
 * the balance, switches views for gifted, empty and unlocked states, and opens the bank when
 * clicked. Each test creates its own TestHost, to choose the gifted count, and tearDown expects it
 * to be set.
 */
package com.evsavio.android;

import static com.evsavio.android.TestHost.APP_ID;
import static com.evsavio.android.TestHost.DEVICE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenCounterTest {
	private TestHost host;
	/**
	 * Built when the test instance is created, before the test's TestHost resets the SDK.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void tearDown() {
		host.server.stop();
	}

	private TextView text(int id) {
		return (TextView) game.findViewById(id);
	}

	@Test
	public void counterFollowsTheBalanceAndOpensTheBank() throws Exception {
		host = new TestHost(0);
		host.server.credit(APP_ID, DEVICE_ID, 2);
		EvsaVio.initialize(host.app, APP_ID);
		EvsaVio.displayTokenCounter(game, 10, 20); // shown once the balance is known
		TestHost.waitFor(() -> text(R.id.pcTokenCountText) != null);
		// The count is shown with two digits: 2 is "02".
		assertEquals("02", text(R.id.pcTokenCountText).getText().toString());

		EvsaVio.takeTurn();
		TestHost.waitFor(() -> text(R.id.pcTokenCountText).getText().toString().equals("01"));

		((View) text(R.id.pcTokenCountText).getParent()).performClick();
		assertEquals(BankActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

		EvsaVio.removeTokenCounter(game);
		assertNull(text(R.id.pcTokenCountText));
	}

	/**
	 * With 1 gifted token, the gifted view shows "1". Spending it removes that view and turns the
	 * count red on an animated container. A bank success of 3 makes the count "03" and turns it
	 * white. An unlock removes the count and shows the unlocked drawable.
	 */
	@Test
	public void counterShowsGiftedTokensOutOfTokensAndUnlocked() throws Exception {
		host = new TestHost(1);
		EvsaVio.initialize(host.app, APP_ID);
		EvsaVio.displayTokenCounter(game, 0, 0);
		TestHost.waitFor(() -> text(R.id.pcGiftedTokenCountText) != null);
		assertEquals("1", text(R.id.pcGiftedTokenCountText).getText().toString());

		EvsaVio.takeTurn();
		TestHost.waitFor(() -> text(R.id.pcGiftedTokenCountText) == null);
		assertEquals(Color.RED, text(R.id.pcTokenCountText).getCurrentTextColor());
		View container = TokenCounter.ContainerImageView.findIn(game.getWindow().getDecorView());
		assertTrue(container.getBackground() instanceof AnimationDrawable);

		PCSingleton.getInstance().handleBankSuccess(3, null);
		TestHost.waitFor(() -> text(R.id.pcTokenCountText).getText().toString().equals("03"));
		assertEquals(Color.WHITE, text(R.id.pcTokenCountText).getCurrentTextColor());

		PCSingleton.getInstance().handleBankSuccess(-1, true);
		TestHost.waitFor(() -> text(R.id.pcTokenCountText) == null);
		TokenCounter.ContainerImageView unlocked = TokenCounter.ContainerImageView.findIn(game.getWindow().getDecorView());
		assertEquals(R.drawable.pc_unlocked_game, shadowOf(unlocked.getDrawable()).getCreatedFromResId());
	}

	/**
	 * With no balance known, a new counter refuses both to show and to remove. The host exists
	 * only so tearDown can stop its server.
	 */
	@Test
	public void counterRefusesToShowUnknownCountsOrRemoveWhatItNeverShowed() throws Exception {
		host = new TestHost(0);
		TokenCounter counter = new TokenCounter(game);
		assertThrows(IllegalStateException.class, counter::show);
		assertThrows(IllegalStateException.class, counter::remove);
	}
}
