/*
 * Checks that creating the Download launcher activity shows the splash screen view.
 */
package com.pelsaria.aonaface;

import static org.junit.Assert.assertNotNull;

import com.pelsaria.aagapp.core.Download;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsSplash() {
		Download d = Robolectric.buildActivity(Download.class).create().get();
		assertNotNull(d.findViewById(R.id.splashscreen));
	}
}
