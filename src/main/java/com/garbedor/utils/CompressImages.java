/*
 * Shrinks a photo for storage: it decodes the file at a power-of-two sample size, scales it down
 * to fit width x height while keeping its aspect ratio, and writes it as JPEG at the given
 * quality. The output goes under external storage in ShengDao/data/folder/fileDir/imageName. The
 * instance method asks for storage permission on API 23 and later, and Compress3 passes its
 * arguments to Compress unchanged.
 */
package com.garbedor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

/**
 * 把照片缩小到给定大小以内，存为 ShengDao/data/folder/fileDir/imageName
 */
public class CompressImages {

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** 没有存储权限时向用户申请 */
	public void verifyStoragePermissions(Activity activity) {
		// Only write permission is checked, but read and write are both requested with code 1, and
		// the answer arrives in the activity's permission-result callback.
		if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}

	public static void Compress(String srcPath, String fileDir, String imageName, int width, int height,
			int quality, String folder) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// Doubles the sample size while the halved image still meets the target in both
		// dimensions. For 4000x3000 with a 800x600 target: 2000x1500 fits, so the size becomes 2.
		// Then 1000x750 fits, so it becomes 4. At 500x375 the loop stops, and the file decodes at
		// 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// If the file cannot be decoded, nothing is written.
		if (bitmap == null) {
			return;
		}
		// 保持比例缩到 width x height 以内
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// With 1000x750 and 800x600, scale is min(0.8, 0.8) = 0.8, giving 800x600. A scale of 1 or
		// more means the image already fits, so it is never enlarged.
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// The source is recycled once the scaled copy exists, so only one full bitmap stays in
			// memory.
			bitmap.recycle();
			bitmap = scaled;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/ShengDao/data/" + folder, fileDir);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, imageName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			// A directory that could not be made surfaces here as an IOException, which is
			// printed; the bitmap is still recycled below.
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	public static void Compress3(String srcPath, String fileDir, String imageName, int width, int height,
			int quality, String folder) {
		Compress(srcPath, fileDir, imageName, width, height, quality, folder);
	}
}
