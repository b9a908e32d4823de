package com.evsavio.android;

import static org.junit.Assert.assertEquals;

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

	private void initialize() throws Exception {
		EvsaVio.initialize(host.app, TestHost.APP_ID);
		EvsaVio.addListener(new PCListener() {
			public void onCurrencyUpdate() { events.add("update"); }
			public void onConnectionFailure() { events.add("failure"); }
		});
	}

	@Test
	public void initializeSyncsTheBalance() throws Exception {
		host.server.credit(TestHost.APP_ID, TestHost.DEVICE_ID, 5);
		initialize();
		TestHost.waitFor(() -> !events.isEmpty());
		assertEquals("[update]", events.toString());
		assertEquals(true, EvsaVio.takeTurn());
	}
}
