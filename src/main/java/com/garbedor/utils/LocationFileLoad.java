/*
 * Decodes pictures saved under ShengDao/data on external storage: small copies under press_m,
 * full-size ones under press, and the user's head image. The ImageView variants set the decoded
 * bitmap directly.
 */
package com.garbedor.utils;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

/**
 * 读取本地保存的图片：press_m 为小图，press 为大图
 */
public class LocationFileLoad {

	private static Bitmap load(String folder, String dir, String name) {
		// The path is folder, then dir, then name, under the external storage root.
		File file = new File(new File(Environment.getExternalStorageDirectory() + "/ShengDao/data/" + folder, dir), name);
		// decodeFile gives null for a missing or undecodable file, so every loader here can return
		// null; the ImageView variants then set a null bitmap.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** press_m/dir/name，dir 可为 "fileDir/imageName" 且 name 为 "" */
	public static Bitmap commonImage(String dir, String name) {
		return load("press_m", dir, name);
	}

	/** press/dir/name */
	public static Bitmap commonImage2(String dir, String name) {
		return load("press", dir, name);
	}

	public static void commonImage3(String dir, String name, ImageView imageView) {
		imageView.setImageBitmap(commonImage(dir, name));
	}

	public static void commonImage4(String dir, String name, ImageView imageView) {
		imageView.setImageBitmap(commonImage2(dir, name));
	}

	/** 编辑发布时下载到 press 目录的图片 */
	public static Bitmap getTempImage(String name) {
		return load("press", "", name);
	}

	/** 用户头像 */
	public static Bitmap headImage() {
		return load("headImage", "", "userHead.jpg");
	}
}
