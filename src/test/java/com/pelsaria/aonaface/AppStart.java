package com.pelsaria.aonaface;

import android.app.Activity;

import com.pelsaria.aagapp.core.Download;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.ContentServer;

/**
 * The start: launches the launcher activity under Robolectric against the content server
 * stand-in, prints the screen in front and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		Activity front = host.launch(Download.class);
		System.out.println("Screen in front: " + front.getClass().getName());
		for (String text : host.screen())
			System.out.println("  " + text);
		host.picture(new File("target/screen.png"));
		System.out.println("Picture: target/screen.png");
	}

	public static void main(String[] args) throws Exception {
		ContentServer.start();
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		ContentServer.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
