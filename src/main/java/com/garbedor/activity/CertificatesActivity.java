/*
 * Lets the user photograph up to six certificate documents, each tied to an image button, then
 * packs the pending claim's videos and images into a zip and posts it to a server. A tap sets
 * imageView and launches the camera into a time-named file, and onActivityResult compresses that
 * photo, shows it and records its path in filePath at the button's slot. Upload runs on a
 * background thread: toZipPackage writes the certificate paths into the lipei rows with status 0,
 * reads back the video and image lists, copies the files into a temp folder and zips it, then
 * upload posts the zip and reports through handler. On success, handler marks the claim's row as
 * status 2 and clears MainApplication.cid and fileDir. At start, readDataFromDB restores photos
 * saved earlier in the same rows.
 */
package com.garbedor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.database.DBHelper;
import com.garbedor.utils.CompressImages;
import com.garbedor.utils.CopyImages;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;
import com.garbedor.utils.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 上传图片和视频
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class CertificatesActivity extends RoboActivity {

	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.jszBtn)
	ImageView jszBtn;
	@InjectView(R.id.xczBtn)
	ImageView xczBtn;
	@InjectView(R.id.sfz_one)
	ImageView sfzOne;
	@InjectView(R.id.sfz_two)
	ImageView sfzTwo;
	@InjectView(R.id.yhkBtn)
	ImageView yhkBtn;
	@InjectView(R.id.otherBtn)
	ImageView otherBtn;
	@InjectView(R.id.checkBtn)
	Button checkBtn;
	@InjectView(R.id.uploadBtn)
	Button uploadBtn;

	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int CAPTURE_IMAGE_CODE = 100;
	private List<String> statusList;
	/**
	 * Keyed by view id, so retaking the same button does not raise the count that the upload check
	 * reads.
	 */
	private Map<Integer, String> statusMap;
	/**
	 * One entry per button in the order jszBtn, xczBtn, sfzOne, sfzTwo, yhkBtn, otherBtn, each
	 * entry being "fileDir/imageName" and "" for a button with no photo.
	 */
	private List<String> filePath; // 上传图片路径
	/**
	 * After readDataFromDB, filePath refers to this same list, so changes made through either name
	 * are shared.
	 */
	private List<String> dbFilePath; // 数据库默认路径
	/**
	 * Toggled by checkBtn; upload proceeds only while it is true.
	 */
	private boolean checkFlag = false;
	private int flag = 0;
	private ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * imageName and myImagePath are set by createMediaFile before the camera starts and read back
	 * in onActivityResult, so they must survive a rebuild of the activity.
	 */
	private String imageName;
	private String myImagePath;
	/**
	 * The button whose photo is being taken, set by its click listener before takePicture.
	 */
	private ImageView imageView;
	//数据库
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Filled by readDataFromDB2 from the last matching row and iterated by toZipPackage.
	 */
	private String[] videoList;
	private String[] imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificates);
		init();
		Event();
		// Must run after init, which creates the lists and dbHelper that it fills and uses.
		readDataFromDB();
		// 拍照时界面被系统重建：取回拍照的按钮和文件
		if (savedInstanceState != null) {
			// If no button was chosen, the saved id is View.NO_ID and no view is found.
			imageView = (ImageView) findViewById(savedInstanceState.getInt("imageView"));
			imageName = savedInstanceState.getString("imageName");
			myImagePath = savedInstanceState.getString("myImagePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The id is saved rather than the view, because the views are recreated and found again by
		// id in onCreate.
		outState.putInt("imageView", imageView == null ? View.NO_ID : imageView.getId());
		outState.putString("imageName", imageName);
		outState.putString("myImagePath", myImagePath);
	}

	private void init() {
		mContext = CertificatesActivity.this;
		title.setText("您的单证上传");
		statusList = new ArrayList<String>();
		statusMap = new HashMap<Integer, String>();
		filePath = new ArrayList<String>();
		dbFilePath = new ArrayList<String>();
		dbHelper = new DBHelper(mContext);
		// readDataFromDB closes this database, so each later method reopens it before use.
		database = dbHelper.getWritableDatabase();

		// 获取是否有读写sd卡权限
		CompressImages compressImages = new CompressImages();
		compressImages.verifyStoragePermissions(CertificatesActivity.this);

	}

	private void Event() {
		jszBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView = jszBtn;
				takePicture();
			}
		});
		xczBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView = xczBtn;
				takePicture();
			}
		});
		sfzOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView = sfzOne;
				takePicture();
			}
		});
		sfzTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView = sfzTwo;
				takePicture();
			}
		});
		yhkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView = yhkBtn;
				takePicture();
			}
		});
		otherBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView = otherBtn;
				takePicture();
			}
		});

		// 服务条款
		checkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!checkFlag) {
					checkFlag = true;
					checkBtn.setBackgroundResource(R.drawable.yes_btn);
				} else {
					checkFlag = false;
					checkBtn.setBackgroundResource(R.drawable.no_btn);
				}
			}
		});

		// 上传
		uploadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Counts distinct buttons with a photo; for example, four buttons each
				// photographed twice give a size of 4 and the upload is refused.
				if (statusMap.size() >= 5) {
					if (checkFlag) {
						progressDialog = ProgressDialog.show(mContext, "温馨提示",
								"事故包上传中...", true, false);
						// File and network work runs off the UI thread, and the result comes back
						// through handler, which dismisses progressDialog.
						new Thread() {
							public void run() {
								// Must run before the upload, which sends the zip file at the path
								// built here.
								toZipPackage();
								uploadImageZip();
							}
						}.start();

					} else {
						ToastUtils.Short(mContext, "生成事故包才能上传!");
					}

				} else {
					ToastUtils.Short(mContext, "请按要求选择证照!");
				}
			}
		});

		// 返回
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 压缩打包
	public void toZipPackage() {

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/ShengDao/data/zip" + File.separator + MainApplication.fileDir
				+ ".zip");
		// If a zip for this fileDir already exists, the database write and repacking are skipped
		// and the existing zip is uploaded.
		if (!file.exists()) {
			saveData2DB(filePath);
			readDataFromDB2();
			String tempZipPath = Environment.getExternalStorageDirectory()
					+ "/ShengDao/data/temp_zip" + File.separator
					+ MainApplication.fileDir;
			String path = Environment.getExternalStorageDirectory()
					+ "/ShengDao/data/press" + File.separator
					+ MainApplication.fileDir;
			for (String videofile : videoList) {
				// Keeps only the part after the last "/" as the copied file's name.
				String fileName = videofile.split("/")[videofile.split("/").length - 1];
				CopyImages.copy(videofile, tempZipPath, fileName);
			}
			for (String image : imageList) {
				String imagename = image.split("/")[image.split("/").length - 1];
				// Each image is copied from the press folder by file name alone, so the compressed
				// copy is packed rather than the file at the stored path.
				CopyImages.copy(path + File.separator +imagename, tempZipPath, imagename);
			}
			File zipFile = new File(Environment.getExternalStorageDirectory()
					+ "/ShengDao/data/zip");
			// The same path is checked above and rebuilt in uploadImageZip.
			String zipPackage = zipFile + File.separator + MainApplication.fileDir
					+ ".zip";
			try {
				ZipUtil.zipFolder(tempZipPath, zipPackage);
			} catch (Exception e) {
				// A zip failure is only printed; the upload still runs against whatever file
				// exists at the path.
				e.printStackTrace();
			}
		}

	}

	// 上传图片
	private void uploadImageZip() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.claims-server.example/bxclaims_insert_three.action?");
		// The claim id is sent both as cid and as fileName.
		sb.append("cid=").append(MainApplication.cid);
		sb.append("&fileName=").append(MainApplication.cid);
		File zipFile = new File(Environment.getExternalStorageDirectory()
				+ "/ShengDao/data/zip");
		String zipPackage = zipFile + File.separator + MainApplication.fileDir
				+ ".zip";

		upload(zipPackage, sb.toString());
	}

	/*
	 * 上传图片
	 */
	public void upload(String filePath, String reqUrl) {
		HttpClient httpclient = new DefaultHttpClient();
		// 设置传递的参数
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try {
			HttpPost httppost = new HttpPost(reqUrl);
			MultipartEntity multipartEntity = new MultipartEntity();
			ContentBody fid = new FileBody(new File(filePath));
			// The whole zip goes in a single multipart part named "file".
			multipartEntity.addPart("file", fid);
			httppost.setEntity(multipartEntity);
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			// Success needs HTTP 200 and a JSON body whose bxclaims.msg equals "success"; any
			// other status, a parse error or a network exception sends message 1.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);
				try {
					JSONObject jsonObject = new JSONObject(str);
					JSONObject bXClaims = jsonObject.getJSONObject("bxclaims");
					String msg = bXClaims.getString("msg");
					if (msg.equals("success")) {
						// 上传成功
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this file, so onActivityResult reads it through
		// myImagePath rather than from the returned intent.
		Uri fileUri =Uri.fromFile(createMediaFile()) ;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAPTURE_IMAGE_CODE);
	}

	/**
	 * 图片以当前时间命名
	 * 
	 * @return
	 */
	private File createMediaFile() {
		// 照片的命名，目标文件夹下，以当前时间为名，防止重复
		File file = null;
		try {
			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory("/ShengDao/data/image"),
					MainApplication.fileDir);

			// 定义图片文件名
			imageName = TimeUtils.imageName();
			// Creating the file also sets imageName and myImagePath, which onActivityResult reads
			// after the camera returns.
			file = new File(mediaStorageDir + File.separator + imageName);
			myImagePath = file.toString();
		} catch (Exception e) {

		}
		return file;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAPTURE_IMAGE_CODE:
			if (resultCode == RESULT_OK) {
				// 将保存在本地的图片取出并缩小后显示在界面上
				CompressImages.Compress3(myImagePath, MainApplication.fileDir,
						imageName, 256, 341, 100, "press");// 保存进文件夹压缩bitmap
				LocationFileLoad.commonImage4(MainApplication.fileDir, imageName,
						imageView);
				statusList.add("1");
				statusMap.put(imageView.getId(), "1");
				// 按按钮的位置保存（与readDataFromDB恢复的顺序相同），未拍的按钮位置为""
				int slot = Arrays.asList(jszBtn, xczBtn, sfzOne, sfzTwo, yhkBtn, otherBtn).indexOf(imageView);
				while (filePath.size() <= slot) {
					filePath.add("");
				}
				filePath.set(slot, MainApplication.fileDir + "/" + imageName);
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 消息处理
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传成功
			case 0:
				// handleMessage runs on the thread that created the handler, so the dialog and
				// toasts are touched on the UI thread even though upload posts from a worker.
				progressDialog.dismiss();
				// updateDB selects the row by MainApplication.cid, so it must run before cid is
				// cleared below.
				updateDB();
				MainApplication.cid = "";
				MainApplication.fileDir = "";
				ToastUtils.Short(mContext, "事故包上传成功!");
				Intent intent = new Intent(mContext, WenxinTipActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			// 上传失败
			case 1:
				progressDialog.dismiss();
				ToastUtils.Short(mContext, "上传失败，请重试!");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Joins paths with commas and no trailing comma; ["a","","b"] becomes "a,,b", keeping empty
	 * slots so positions survive a reload.
	 */
	private void saveData2DB(List<String> filePath) {
		database = dbHelper.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < filePath.size(); i++) {
			if (i == filePath.size() - 1) {
				sb.append(filePath.get(i));
			} else {
				sb.append(filePath.get(i));
				sb.append(",");
			}
		}

		database.beginTransaction();
		ContentValues cv = new ContentValues();
		// 给这条记录赋值
		cv.put("certificate", sb.toString());
		cv.put("ispackage", "1");
		// Updates every row with status "0" and marks it packaged with ispackage "1".
		database.update("lipei", cv, "status=?", new String[] { "0" });
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}

	private void updateDB() {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		ContentValues cv = new ContentValues();
		// 给这条记录赋值
		cv.put("status", "2");

		// Status "2" moves the row out of the status "0" set that the read methods and saveData2DB
		// select.
		database.update("lipei", cv, "cid=?",
				new String[] { MainApplication.cid });
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}

	// 从数据库提取
	public void readDataFromDB2() {
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?",
				new String[] { "0" });

		// With several matching rows, the lists keep the values from the last one; with none, they
		// keep their previous values.
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				String video = cursor.getString(cursor.getColumnIndex("video"));

				videoList = video.split(",");
				// Images from four columns are joined into one list, with the certificate paths
				// last.
				StringBuffer sb = new StringBuffer(cursor.getString(cursor.getColumnIndex("demage_image")));
				sb.append(",");
				sb.append(cursor.getString(cursor.getColumnIndex("demage_three_image"))).append(",");
				sb.append(cursor.getString(cursor.getColumnIndex("certificate_three"))).append(",");
				sb.append(cursor.getString(cursor.getColumnIndex("certificate")));
				// split drops trailing empty strings, so "a,b,," yields two entries while inner
				// empty entries stay.
				imageList = sb.toString().split(",");
			}
		}
		cursor.close();
	}

	// 从数据库提取
	public void readDataFromDB() {
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?",
				new String[] { "0" });

		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndex("certificate"));
				System.out.println("videoPath:"+path);
				if (path != null && path.length() != 0) {
					// Because split keeps inner empty strings, a skipped slot such as "a,,b" still
					// lines up with its button index.
					String[] paths = path.split(",");
					for (int i = 0; i < paths.length; i++) {
						dbFilePath.add(paths[i]);
					}
				}
			}
		}
		cursor.close();
		database.close();
		// filePath now aliases dbFilePath, so new photos set their slots on the restored list.
		filePath = dbFilePath;

		// Index i uses the same button order as the slot list in onActivityResult; empty entries
		// are skipped and indexes past 5 are ignored.
		for (int i = 0; i < dbFilePath.size(); i++) {
			if (dbFilePath.get(i).length() == 0) {
				continue;
			}
			statusList.add("1");
			switch (i) {
			case 0:
				jszBtn.setImageBitmap(LocationFileLoad.commonImage2(
						dbFilePath.get(i), ""));
				statusMap.put(jszBtn.getId(), "1");
				break;
			case 1:
				xczBtn.setImageBitmap(LocationFileLoad.commonImage2(
						dbFilePath.get(i), ""));
				statusMap.put(xczBtn.getId(), "1");
				break;
			case 2:
				sfzOne.setImageBitmap(LocationFileLoad.commonImage2(
						dbFilePath.get(i), ""));
				statusMap.put(sfzOne.getId(), "1");
				break;
			case 3:
				sfzTwo.setImageBitmap(LocationFileLoad.commonImage2(
						dbFilePath.get(i), ""));
				statusMap.put(sfzTwo.getId(), "1");
				break;
			case 4:
				yhkBtn.setImageBitmap(LocationFileLoad.commonImage2(
						dbFilePath.get(i), ""));
				statusMap.put(yhkBtn.getId(), "1");
				break;
			case 5:
				otherBtn.setImageBitmap(LocationFileLoad.commonImage2(
						dbFilePath.get(i), ""));
				statusMap.put(otherBtn.getId(), "1");
				break;

			default:
				break;
			}
		}
	}
}
