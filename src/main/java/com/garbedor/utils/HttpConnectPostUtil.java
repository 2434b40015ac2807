/*
 * Encodes the map as an application/x-www-form-urlencoded body in the given charset, then opens a
 * POST connection to url and writes the body. It returns the connection so the caller can read the
 * status and response.
 */
package com.garbedor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式POST参数，返回已发出请求的连接
 */
public class HttpConnectPostUtil {

	public static HttpURLConnection submitPostData(Map<String, String> params, String encode, String url)
			throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are joined with "&" in the map's iteration order, and keys and values are
		// URL-encoded, so {"a": "x y"} becomes "a=x+y".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() != 0) {
				body.append("&");
			}
			body.append(URLEncoder.encode(entry.getKey(), encode)).append("=")
					.append(URLEncoder.encode(entry.getValue(), encode));
		}
		// Content-Length counts the bytes in the chosen charset, not the characters.
		byte[] data = body.toString().getBytes(encode);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
		connection.setRequestProperty("Content-Length", String.valueOf(data.length));
		// Opening the output stream connects; the body is sent here, but the response has not been
		// read yet.
		OutputStream out = connection.getOutputStream();
		out.write(data);
		out.close();
		return connection;
	}
}
