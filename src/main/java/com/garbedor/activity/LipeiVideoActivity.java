/*
 * Lets the user fill two video slots from a list screen, shows their thumbnails, and stores their
 * paths in the local database before moving on to the damage screen. Tapping a slot records it in
 * flag and clickImageView and starts CutVideoListActivity; onActivityResult takes the returned
 * path into selectVideoPath, whose order mirrors the slots. Every change goes through saveData2DB
 * as one comma-joined string in the status-0 rows of the lipei table, and updateUI reads that
 * string back through readDataFromDB to redraw the slots. flag is kept across recreation so that a
 * result arriving afterwards still lands in the right slot.
 */
package com.garbedor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.database.DBHelper;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class LipeiVideoActivity extends RoboActivity{
	private Context mContext;
	private String videoPath = "";
	private String videoName = "";
	private ImageView clickImageView = null;
	/**
	 * 0 until a slot is tapped, then 1 for the first slot or 2 for the second; onActivityResult
	 * uses it to choose which delete icon to show and which list index to write.
	 */
	private int flag = 0;
	@InjectView(R.id.title) TextView title;
	@InjectView(R.id.backBtn) LinearLayout backBtn;
	@InjectView(R.id.oneVideo) ImageView oneVideo;
	@InjectView(R.id.oneVideoDelete) ImageView oneVideoDelete;
	@InjectView(R.id.twoVideo) ImageView twoVideo;
	@InjectView(R.id.twoVideoDelete) ImageView twoVideoDelete;
	@InjectView(R.id.nextBtn) Button nextBtn;
	
	private List<String> selectVideoPath;           // 选中的视频路径
	private List<String> dbVideoPath;               // 数据库中查询的视频路径
	private DBHelper dbHelper;                      // 数据库的helper
	private SQLiteDatabase database;                // 数据库
	/**
	 * 启动摄像头跟视频的request code
	 */
	private static final int CAPTURE_VIDEO_CODE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lipei_setp);
		// init reads the database and draws any stored slots before Event attaches the click
		// listeners.
		init();
		Event();
		// Recreated while the video list was in front: the slot being picked comes back.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("flag");
			clickImageView = flag == 1 ? oneVideo : twoVideo;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("flag", flag);
	}
	
	private void init() {
		mContext = this;
		title.setText("车损视频上传");
		selectVideoPath = new ArrayList<String>();
		dbVideoPath = new ArrayList<String>();
		dbHelper = new DBHelper(mContext);
		// Only a starting handle: saveData2DB and readDataFromDB each reopen the database and
		// close it when they are done.
		database = dbHelper.getWritableDatabase();
		updateUI();
	}
	
	/**
	 * Refills dbVideoPath from the database and, if it holds anything, draws its first path into
	 * slot one and its second into slot two; any later paths get no slot. With "a,b" stored, slot
	 * one shows a and slot two shows b. With nothing stored, the slots and the button are left
	 * exactly as they were, which is why the delete handlers reset the images first.
	 */
	private void updateUI() {
		readDataFromDB();
		if (dbVideoPath.size() == 0) {
			return;
		}else {
			// From here both fields name the same list, so the next readDataFromDB clear also
			// empties the selection before refilling it from the database.
			selectVideoPath = dbVideoPath;
			for (int i = 0; i < dbVideoPath.size(); i++) {
				switch (i) {
				case 0:
					oneVideo.setImageBitmap(getVideoThumbnail(dbVideoPath.get(i)));
					oneVideoDelete.setVisibility(View.VISIBLE);
					break;
				case 1:
					twoVideo.setImageBitmap(getVideoThumbnail(dbVideoPath.get(i)));
					twoVideoDelete.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			updateBtn();
		}
	}
	
	/**
	 * Only the background changes: the button stays clickable when gray, and its click handler
	 * repeats the empty check.
	 */
	private void updateBtn() {
		if (selectVideoPath.size() == 0) {
			nextBtn.setBackgroundResource(R.drawable.gray_btn);
		}else {
			nextBtn.setBackgroundResource(R.drawable.login_btn);
		}
	}
	
	private void Event() {
		oneVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 1;
				clickImageView = oneVideo;
				startActivityForResult(new Intent(mContext,CutVideoListActivity.class), CAPTURE_VIDEO_CODE);
			}
		});
		
		twoVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 2;
				clickImageView = twoVideo;
				startActivityForResult(new Intent(mContext,CutVideoListActivity.class), CAPTURE_VIDEO_CODE);
			}
		});
		
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectVideoPath.size() == 0) {
					ToastUtils.Long(mContext, "请按照要求选择视频文件");
				}else {
					// The row is updated before CarDamageActivity starts, and this activity is not
					// finished, so going back returns to it.
					saveData2DB(selectVideoPath);
					startActivity(new Intent(mContext,CarDamageActivity.class));
				}
			}
		});
		
		oneVideoDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing index 0 moves the second path to index 0. Saving first lets updateUI
				// redraw the slots from the database, after both are emptied.
				selectVideoPath.remove(0);
				saveData2DB(selectVideoPath);
				oneVideo.setImageResource(R.drawable.video_pre);
				oneVideoDelete.setVisibility(View.GONE);
				twoVideo.setImageResource(R.drawable.video_pre);
				twoVideoDelete.setVisibility(View.GONE);
				updateUI();
				updateBtn();
			}
		});
		
		twoVideoDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot two's path is the last one, index 0 when slot one is empty.
				selectVideoPath.remove(selectVideoPath.size() - 1);
				saveData2DB(selectVideoPath);
				// Slot one keeps its image, and updateUI then redraws from the saved list: for
				// example, [a, b] becomes [a], and a is drawn into slot one again.
				twoVideo.setImageResource(R.drawable.video_pre);
				twoVideoDelete.setVisibility(View.GONE);
				updateUI();
				updateBtn();
			}
		});
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Asks a camera app for a video. size is in megabytes and is converted to bytes: 5 gives 5 *
	 * 1024 * 1024 = 5242880. A size or limit_time of 0 sets no limit. The long last factor makes
	 * the final multiplication 64-bit. The result comes back under the same request code as a slot
	 * pick.
	 */
	public void recordVideo(Context context, int limit_time, int size) {
		Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");//获取视频
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		if (size != 0) {
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, size * 1024 * 1024L);
		}
		if (limit_time != 0) {
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limit_time);
		}
		startActivityForResult(intent, CAPTURE_VIDEO_CODE);
	}

	public void recordVideo() {
		Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");//获取视频
		// 10 * 1024 * 1024 = 10485760 bytes, put as a long because the size limit extra is a byte
		// count in a long.
		long maxSize = 10 * 1024 * 1024;
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxSize);
  		Uri uri = null;
		try {
			// createMediaFile also stores the chosen file name and full path in videoName and
			// videoPath.
			uri = Uri.fromFile(createMediaFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		//设置录制视频的质量,高质量
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, CAPTURE_VIDEO_CODE);
	}
	
	/**
	 * Builds the file a camera app should write into, but does not create it: a video folder under
	 * the public /ShengDao/data/ directory, with the file named by TimeUtils.videoName(). Returns
	 * null when that folder is missing and cannot be made.
	 */
	private File createMediaFile() throws IOException {
		// 保存视频文件的路径
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory("/ShengDao/data/"), "video");
		// 创建文件
		File mediaFile = null;
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		} else {
			videoName = TimeUtils.videoName();
			mediaFile = new File(mediaStorageDir + File.separator + videoName);
			videoPath = mediaFile.toString();
		}
		return mediaFile;
	}
	
	/**
	 * Decodes a frame with MediaMetadataRetriever. Any RuntimeException while reading leaves the
	 * result null, and the retriever is released on every path.
	 */
	public Bitmap getVideoThumbnail2(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// 取得视频的一帧
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Takes the system's micro thumbnail of the video and fits it into 300 x 300, recycling the
	 * intermediate bitmap.
	 */
	private Bitmap getVideoThumbnail(String videoPath) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 300, 300,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
    }
	
	/**
	 * Joins the paths with commas, so [a, b] gives "a,b" and an empty list gives an empty string.
	 * It writes that string into every lipei row whose status is "0". Only an update is issued, so
	 * if no such row exists nothing is stored. The database is closed afterwards.
	 */
	private void saveData2DB(List<String> selectPath) {
		// 将路径用逗号拼接后保存到数据库
		StringBuffer sbf  = new StringBuffer();
		for (int i = 0; i < selectPath.size(); i++) {
			if (i == selectPath.size()-1) {
				sbf.append(selectPath.get(i));
			}else {
				sbf.append(selectPath.get(i)).append(",");
			}
		}
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("video", sbf.toString());
		database.update("lipei", values, "status=?", new String[]{"0"});
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	/**
	 * Clears dbVideoPath and refills it from every status-0 row, splitting each video value on
	 * commas; null or empty values add nothing. Each row also sets MainApplication.cid, so after
	 * several rows the last one read wins. A path containing a comma comes back as two entries.
	 */
	public void readDataFromDB() {
		// 读取数据库的数据    
		dbVideoPath.clear();
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?", new String[]{"0"});  
		if (cursor.getCount() == 0) {

		}else {
			while (cursor.moveToNext()) {
				String videoPath = cursor.getString(cursor.getColumnIndex("video"));
				MainApplication.cid = cursor.getString(cursor.getColumnIndex("cid"));
				System.out.println("videoPath:"+videoPath);
				if (videoPath == null || videoPath.length() == 0) {
					continue;
				}else {
					String[] paths = videoPath.split(",");
					for (int i = 0; i < paths.length; i++) {
						dbVideoPath.add(paths[i]);
					}
				}
			}
		}
		cursor.close(); 
		database.close(); 		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAPTURE_VIDEO_CODE:
			// 107 is the result code this screen expects from the list screen, which puts the
			// chosen path in the filePath extra; any other code changes nothing.
			if (resultCode == 107) {
				String filePath = data.getStringExtra("filePath");
					Bitmap bitmap = getVideoThumbnail(filePath);
					clickImageView.setImageBitmap(bitmap);
					// Slot one's path is first and slot two's last: a filled slot (its delete icon
					// shown) has its path replaced, an empty one gets the path at its end.
					boolean filled = (flag == 1 ? oneVideoDelete : twoVideoDelete).getVisibility() == View.VISIBLE;
					// For example: flag 2 with [a] and slot two empty gives index 1 and [a, b].
					// Flag 2 with slot two filled and [a, b] gives index 1, which is replaced.
					// Flag 1 with slot one empty and [b] gives index 0 and [a, b].
					int index = flag == 1 ? 0 : selectVideoPath.size() - (filled ? 1 : 0);
					if (filled) {
						selectVideoPath.set(index, filePath);
					} else {
						selectVideoPath.add(index, filePath);
					}
					switch (flag) {
					case 1:
						oneVideoDelete.setVisibility(View.VISIBLE);
						break;
					case 2:
						twoVideoDelete.setVisibility(View.VISIBLE);
						break;
					}
				updateBtn();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
