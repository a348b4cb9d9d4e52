/*
 * Copies a URL's body into a file in 8 KB chunks.
 */
package com.pelsaria.aagapp.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Writes what a URL serves into a file.
 */
public class FileDownloader {

	public static void downloadFile(String fileUrl, File target) {
		try {
			InputStream in = new URL(fileUrl).openStream();
			FileOutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			// Failures are only logged. The caller gets no signal, and a copy that stopped partway
			// stays in the target file.
			Log.e("FileDownloader", "Download failed: " + fileUrl, e);
		}
	}
}
