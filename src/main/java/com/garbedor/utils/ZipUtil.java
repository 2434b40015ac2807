/*
 * Zips a directory tree into one file. A recursive walk adds each regular file as an entry named
 * by its path relative to the source folder, with "/" between levels.
 */
package com.garbedor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/** 把目录 srcFolder 下的文件压缩为 zipFilePath，条目名相对于该目录 */
	public static void zipFolder(String srcFolder, String zipFilePath) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilePath));
		addFiles(zip, new File(srcFolder), "");
		zip.close();
	}

	private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		// listFiles is null when the path is not a readable directory, and that is treated as
		// having nothing to add.
		if (files == null) {
			return;
		}
		byte[] buffer = new byte[8192];
		for (File file : files) {
			if (file.isDirectory()) {
				// A directory gets no entry of its own, only its files do, so src/a/b.jpg becomes
				// "a/b.jpg" and an empty directory leaves nothing in the archive.
				addFiles(zip, file, prefix + file.getName() + "/");
				continue;
			}
			zip.putNextEntry(new ZipEntry(prefix + file.getName()));
			FileInputStream in = new FileInputStream(file);
			int len;
			while ((len = in.read(buffer)) != -1) {
				zip.write(buffer, 0, len);
			}
			in.close();
			zip.closeEntry();
		}
	}
}
