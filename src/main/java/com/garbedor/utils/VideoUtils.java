package com.garbedor.utils;

import java.io.File;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

public class VideoUtils {

	/** 视频缩略图，kind 为 MediaStore.Images.Thumbnails.MINI_KIND/MICRO_KIND */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		// extractThumbnail crops the frame about its centre to width x height and, with
		// OPTIONS_RECYCLE_INPUT, recycles the full-size frame.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 视频时长 mm:ss */
	public static String getLength(String path) {
		long duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// A missing file or an absent duration is caught and leaves duration at 0, giving
			// "00:00".
			duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			retriever.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 125400 ms is 125 s, which gives "02:05"; minutes do not roll over into hours, so 3725 s
		// gives "62:05".
		long seconds = duration / 1000;
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 交给系统的播放器播放 */
	public static void playVideo(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		context.startActivity(intent);
	}
}
