/*
 * Copies a file byte for byte to destDir/fileName, creating the directory first and reporting
 * success as a boolean.
 */
package com.garbedor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CopyImages {

	/** 把 srcPath 复制为 destDir/fileName，目录不存在时创建；失败返回 false */
	public static boolean copy(String srcPath, String destDir, String fileName) {
		File dir = new File(destDir);
		dir.mkdirs();
		try {
			FileInputStream in = new FileInputStream(srcPath);
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			// An IOException from opening, reading or writing either file is printed and turns
			// into false.
			e.printStackTrace();
			return false;
		}
	}
}
