/*
 * Collects name-value parameters, then Execute sends them once to the stored URL and keeps the
 * reply body for getResponse. Parameters are URL-encoded in UTF-8 and joined with & in insertion
 * order, and duplicates are kept.
 */
package com.pelsaria.aagapp.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A plain HTTP client: GET sends the parameters in the query string, POST as a form body.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private String url;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	public void Execute(RequestMethod method) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] p : params) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
		}
		String target = url;
		if (method == RequestMethod.GET && query.length() > 0)
			target += (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			if (method == RequestMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// HttpURLConnection throws here for error statuses. response then keeps its earlier
			// value, and the exception goes on to the caller.
			response = read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		// Bytes are decoded only after all of them are read, so a character split across two reads
		// stays whole.
		return bytes.toString("UTF-8");
	}
}
