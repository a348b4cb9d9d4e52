/*
 * Shows a bitmap fetched from a URL in an ImageView. The fetch runs on a pool of three threads,
 * and every decoded bitmap is kept in a process-wide map, so later calls for the same URL show it
 * at once. The view's tag records the URL it last asked for, and a finished fetch is applied only
 * while that tag still matches.
 */
package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads icon URLs into ImageViews off the UI thread, keeping each loaded bitmap in memory.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		// The tag is set before the empty check so that a pending fetch for an earlier URL no
		// longer matches this view.
		imageView.setTag(url);
		if (url == null || url.length() == 0)
			return;
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Data that does not decode gives null, so nothing is cached and the view is
					// left as it is.
					if (bitmap == null)
						return;
					cache.put(url, bitmap);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (url.equals(imageView.getTag()))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", "Cannot load " + url, e);
				}
			}
		});
	}
}
