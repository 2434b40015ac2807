/*
 * Reads a whole file into memory and returns it as a single Base64 string with no line breaks,
 * using Android's encoder.
 */
package com.garbedor.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Base64 {

	/** 文件内容的 Base64 编码(不换行) */
	public static String encodeFromFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			// Only the len bytes just read are written, since the last read usually fills the 8 KB
			// buffer only partly.
			out.write(buffer, 0, len);
		}
		in.close();
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
	}
}
