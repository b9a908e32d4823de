/*
 * Drives the Unity Plugin as a Unity game would. UnityPlayer.currentActivity serves as the game's
 * activity, and UnityPlayer.messages collects the calls sent to Unity as
 * "EvsaVioAndroidEventHandler.method()". Both are static, so setUp clears the messages and sets a
 * new activity for each test. The last test checks that resource ids are resolved by name.
 */
package com.evsavio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evsavio.android.BankActivity;
import com.evsavio.android.R;
import com.evsavio.android.TestHost;
import com.evsavio.android.content.DynamicResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.api.ApiServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private static final String HANDLER = "EvsaVioAndroidEventHandler.";

	private TestHost host;

	@Before
	public void setUp() throws Exception {
		host = new TestHost(1);
		UnityPlayer.messages.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		host.server.stop();
		// The resolver factory is static too; clearing its class keeps a choice made during one
		// test from carrying into the next.
		ResourceIdentifierResolverFactory.getFactory().setImplClass(null);
	}

	@Test
	public void unityGamePlaysThroughThePlugin() throws Exception {
		Plugin plugin = Plugin.instance();
		plugin.init(TestHost.APP_ID, false);
		plugin.displayTokenCounter(5, 5);
		TestHost.waitFor(() -> UnityPlayer.messages.contains(HANDLER + "onCurrencyUpdate()"));
		TestHost.waitFor(() -> UnityPlayer.currentActivity.findViewById(R.id.pcGiftedTokenCountText) != null);
		assertEquals("1", ((TextView) UnityPlayer.currentActivity.findViewById(R.id.pcGiftedTokenCountText)).getText().toString());

		// The single gifted token allows one turn. The second turn fails and opens the bank, which
		// purchaseTokens then opens again.
		assertTrue(plugin.takeTurn());
		assertFalse(plugin.takeTurn());
		assertEquals(BankActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		plugin.purchaseTokens();
		plugin.removeTokenCounter();
		// Idled so the counter's removal has run before the view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BankActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		assertNull(UnityPlayer.currentActivity.findViewById(R.id.pcTokenCountText));
	}

	@Test
	public void connectionFailureReachesUnity() throws Exception {
		// Stopped before init, so the first sync fails and Unity gets onConnectionFailure.
		host.server.stop();
		Plugin.instance().init(TestHost.APP_ID, false);
		TestHost.waitFor(() -> UnityPlayer.messages.contains(HANDLER + "onConnectionFailure()"));
		host.server = new ApiServer(host.apiUrl, 0); // for tearDown
	}

	@Test
	public void resourceIdsAreLookedUpByName() {
		ResourceIdentifierResolver resolver = new DynamicResourceIdentifierResolver(host.app);
		assertEquals(R.layout.pc_bank, resolver.resolveLayout("pc_bank", 0));
		assertEquals(R.string.pc_bank_loading_dialog_message, resolver.resolveString("pc_bank_loading_dialog_message", 0));
		assertEquals(R.id.pcTokenCountText, resolver.resolveId("pcTokenCountText", 0));
		assertEquals(R.drawable.pc_unlocked_game, resolver.resolveDrawable("pc_unlocked_game", 0));
		assertEquals(R.anim.pc_decrement_tokens, resolver.resolveAnim("pc_decrement_tokens", 0));
		// An unknown name gives back the default passed in, here 7.
		assertEquals(7, resolver.resolveLayout("no_such_layout", 7));
	}
}
