package com.pelsaria.aonaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() throws Exception {
		ContentServer.start();
	}

	@After
	public void stop() {
		ContentServer.stop();
	}

	@Test
	public void launcherShowsSplash() {
		Download d = Robolectric.buildActivity(Download.class).create().get();
		assertTrue(d.findViewById(R.id.splashscreen) != null);
	}

	@Test
	public void firstDownloadListsTopCategories() {
		Host host = new Host();
		host.launch(Download.class);
		assertEquals(Main.class, host.front().getClass());
		ListView list = host.front().findViewById(R.id.list);
		assertTrue(Host.texts(list).toString(), Host.texts(list).contains("Program"));
	}
}
