/*
 * Small HttpURLConnection helpers. They open a connection with a method, POST form data through
 * HttpConnectPostUtil, read a response body as UTF-8 text, and stream a download into a file. A
 * connection from connect or submitPostData is what getHttpStream reads.
 */
package com.garbedor.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpConnectUtil {

	/** 打开连接，method为"GET"或"POST" */
	public static HttpURLConnection connect(String url, String method) throws IOException {
		// Only opens the connection and sets the method; nothing goes over the network until the
		// caller connects, writes or reads.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	/** 以表单方式POST参数 */
	public static HttpURLConnection submitPostData(Map<String, String> params, String encode, String url)
			throws IOException {
		return HttpConnectPostUtil.submitPostData(params, encode, url);
	}

	/** 读出响应内容(UTF-8) */
	public static String getHttpStream(HttpURLConnection connection) throws IOException {
		// getInputStream throws an IOException for an error status such as 404, so error bodies
		// never reach this method's result.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The whole body is buffered before decoding, so a multi-byte UTF-8 character split across
		// two reads still decodes correctly.
		return out.toString("UTF-8");
	}

	/** 把下载的图片保存到 dir/fileName */
	public static void saveIntentImage(InputStream in, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		// The given stream is read to its end and closed here, so the caller cannot reuse it.
		in.close();
	}
}
