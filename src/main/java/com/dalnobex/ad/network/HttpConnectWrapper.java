package com.dalnobex.ad.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP POST for the SDK's servers.
 */
public class HttpConnectWrapper {
	private static final int TIMEOUT = 15000;

	/**
	 * Posts body (may be null) and returns the response stream, or null when the server does not
	 * answer 200. A failed connection throws IOException.
	 */
	public InputStream httpPost(String url, byte[] body, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn.getInputStream();
	}
}
