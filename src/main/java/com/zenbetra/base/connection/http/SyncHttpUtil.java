/*
 * Performs a blocking GET with HttpURLConnection and reads the whole body into memory before
 * returning it as a string.
 */
package com.zenbetra.base.connection.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP calls, for threads that may wait.
 */
public class SyncHttpUtil {

	/**
	 * GETs url with the given headers and returns the body as UTF-8, or null when the call fails.
	 */
	public static String executeHttpGet(String url, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// headers must not be null; an empty map sends only the connection's default headers.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// A status of 400 or above makes getInputStream throw, so an error reply also ends in
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
