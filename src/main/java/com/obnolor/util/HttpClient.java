/*
 * Fetches a URL with blocking GETs. get_binary uses one timeout for both connecting and reading,
 * and reads the whole body only on a 2xx status; get_json decodes that body as UTF-8 and parses it
 * as one JSON object.
 */
package com.obnolor.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Blocking GETs for the background tasks. Every failure (network, timeout, status, bad JSON)
 * gives null.
 */
public class HttpClient {
	private static final int TIMEOUT = 15000;

	public static JSONObject get_json(String url) {
		byte[] body = get_binary(url, TIMEOUT);
		if (body == null)
			return null;
		// A leading byte order mark would make the parser reject the text, so it is removed and
		// the surrounding whitespace is trimmed first.
		String text = new String(body, StandardCharsets.UTF_8).replace("\uFEFF", "").trim();
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] get_binary(String url, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Integer division maps 200 to 299 onto 2, so 404 or 301 gives null without reading a
			// body.
			if (conn.getResponseCode() / 100 != 2)
				return null;
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				return out.toByteArray();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
