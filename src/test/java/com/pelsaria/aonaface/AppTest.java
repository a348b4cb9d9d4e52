package com.pelsaria.aonaface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

/** Each test runs the app in a new process against a fresh content server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Host host;

	@Before
	public void startServer() throws Exception {
		ContentServer.start();
		host = new Host();
	}

	@After
	public void stopServer() {
		ContentServer.stop();
	}
}
