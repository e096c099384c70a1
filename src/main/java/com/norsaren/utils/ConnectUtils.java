/*
 * Small blocking HTTP helpers. Each call opens its own HttpURLConnection through open, which sets
 * 15-second connect and read timeouts, sends the request, and reads the whole body through read,
 * which turns a status of 400 or more into an IOException. Both public methods print any
 * IOException and return an empty string, so callers cannot tell an empty body from a failure. The
 * connection is disconnected in finally either way.
 */
package com.norsaren.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectUtils {
	/**
	 * Milliseconds; open applies it to both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * GET; a non-empty header is sent as the User-Agent. Returns the body, or "" on failure.
	 */
	public static String getConnectGet(String url, String header) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// A null or empty header leaves the connection's default User-Agent in place.
			if (header != null && !header.isEmpty()) {
				conn.setRequestProperty("User-Agent", header);
			}
			return read(conn);
		} catch (IOException e) {
			System.out.println("getConnectGet " + url + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POSTs data as a form body. Returns the body, or "" on failure.
	 */
	public static String getConnectPost(String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Declares the exact body length up front, so the body is streamed rather than
			// buffered. A null data array throws NullPointerException, which only IOException
			// handling does not catch.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return read(conn);
		} catch (IOException e) {
			System.out.println("getConnectPost " + url + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if that has not happened yet. Codes 400 and above
		// become an IOException, so the caller returns "".
		if (conn.getResponseCode() >= 400) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return bos.toString("utf-8");
	}
}
