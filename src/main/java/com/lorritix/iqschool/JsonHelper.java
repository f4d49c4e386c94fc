/*
 * Fetches a URL over HttpURLConnection and returns the body as text or as parsed JSON. Both JSON
 * helpers go through getStringFromUrl, so every call blocks, opens one connection and closes it. A
 * bad status, a network failure or malformed JSON reaches the caller as an exception.
 */
package com.lorritix.iqschool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP GET helpers for the game and form servers. They block, so callers run them on worker
 * threads. A timeout of 0 waits without limit.
 */
public class JsonHelper {

	public static JSONArray getJsonArrayFromUrl(String url) throws IOException, JSONException {
		// Both timeouts are 0, so this call can wait forever on a server that stops answering.
		return new JSONArray(getStringFromUrl(url, 0, 0));
	}

	public static JSONObject getJsonObjectFromUrl(String url, int connectTimeout, int readTimeout) throws IOException, JSONException {
		return new JSONObject(getStringFromUrl(url, connectTimeout, readTimeout));
	}

	/** The response body as UTF-8 text; an HTTP status other than 200 throws IOException. */
	public static String getStringFromUrl(String url, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		try {
			// The status is checked before the body is read, so an error page is never handed to a
			// JSON parser.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnect runs on every path, including the throw on a bad status.
			conn.disconnect();
		}
	}
}
