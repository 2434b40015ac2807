/*
 * Starts the camera or the gallery picker for a result. The camera writes its photo to a
 * timestamp-named file under external storage, and that name is kept in the static image_name for
 * the result handler. Codes 1 and 3 tell the two results apart in onActivityResult.
 */
package com.garbedor.utils;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 拍照(requestCode 1)与从相册选图(requestCode 3)
 */
public class MediaManager {

	public static final int CAMERA_REQUEST = 1;
	public static final int ALBUM_REQUEST = 3;

	/** 最近一次拍照的文件名 */
	public static String image_name;

	/** 拍照保存到 外部存储/dir/image_name */
	public static void cameraMethod(Activity activity, String dir) {
		// dir is appended straight to the storage root path, so it needs its own leading "/".
		File folder = new File(Environment.getExternalStorageDirectory() + dir);
		folder.mkdirs();
		// Each camera call overwrites image_name, so the handler must read it before another
		// camera request starts.
		image_name = TimeUtils.imageName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, image_name)));
		activity.startActivityForResult(intent, CAMERA_REQUEST);
	}

	public static void Image_From_Album(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, ALBUM_REQUEST);
	}
}
