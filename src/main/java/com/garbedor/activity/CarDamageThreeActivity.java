/*
 * Runs a three-step photo capture screen for a third party's car damage, where steps one, two and
 * three each hold a fixed number of photos (3, 2 and 2). A step's take-photo button sets flag and
 * starts the camera, which writes to a file named by createMediaFile. onActivityResult then makes
 * two compressed copies, shows the new photo in the step's next free ImageView and appends a "1"
 * to that step's status list. Next buttons advance the visible panel and tab highlight only once a
 * step is full, and Pre buttons go back. On create, paths stored in the lipei table are read back
 * into step one's slots. flag, imagePath and imageName survive recreation, so a capture result
 * still lands in the right step.
 */
package com.garbedor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.database.DBHelper;
import com.garbedor.utils.CompressImages;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CarDamageThreeActivity extends RoboActivity {

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.lineOne)
	TextView lineOne;
	@InjectView(R.id.lineTwo)
	TextView lineTwo;
	@InjectView(R.id.lineThree)
	TextView lineThree;
	
	@InjectView(R.id.tabTitleOne)
	TextView tabTitleOne;
	@InjectView(R.id.tabTitleTwo)
	TextView tabTitleTwo;
	@InjectView(R.id.tabTitleThree)
	TextView tabTitleThree;
	
	@InjectView(R.id.one)
	LinearLayout oneLinear;
	@InjectView(R.id.two)
	LinearLayout twoLinear;
	@InjectView(R.id.three)
	LinearLayout threeLinear;

	@InjectView(R.id.onePreBtn)
	Button onePreBtn;
	@InjectView(R.id.oneNextBtn)
	Button oneNextBtn;
	@InjectView(R.id.oneTakePhoto)
	Button oneTakePhoto;
	
	@InjectView(R.id.twoPreBtn)
	Button twoPreBtn;
	@InjectView(R.id.twoNextBtn)
	Button twoNextBtn;
	@InjectView(R.id.twoTakePhoto)
	Button twoTakePhoto;
	
	@InjectView(R.id.threePreBtn)
	Button threePreBtn;
	@InjectView(R.id.threeNextBtn)
	Button threeNextBtn;
	@InjectView(R.id.threeTakePhoto)
	Button threeTakePhoto;
	
	@InjectView(R.id.one_one)
	ImageView one_one;
	@InjectView(R.id.one_two)
	ImageView one_two;
	@InjectView(R.id.one_three)
	ImageView one_three;
	
	@InjectView(R.id.two_one)
	ImageView two_one;
	@InjectView(R.id.two_two)
	ImageView two_two;
	
	@InjectView(R.id.three_one)
	ImageView three_one;
	@InjectView(R.id.three_two)
	ImageView three_two;
	
	private Context mContext;
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on results
	 * carrying it.
	 */
	private static final int CAPTURE_IMAGE_CODE = 100;
	
	// 拍照图片的保存路径
	private String imagePath;
	/**
	 * Set anew by createMediaFile on every call; onActivityResult uses it to compress the capture
	 * and to load its thumbnail.
	 */
	private String imageName;
	/**
	 * Step (1 to 3) that the pending capture belongs to, or 0 before any take-photo click;
	 * takePicture and onActivityResult both switch on it and ignore any other value.
	 */
	private int flag = 0;
	/**
	 * Relative paths "fileDir/imageName", one per accepted capture; after readDataFromDB runs it
	 * is the same list object as dbFilePath.
	 */
	private List<String> filePath;
	/**
	 * Holds one "1" per photo shown in step one, so its size is both the photo count and the index
	 * of the next free ImageView; the two lists below do the same for steps two and three.
	 */
	private List<String> oneStatusList;
	private List<String> twoStatusList;
	private List<String> threeStatusList;
	private List<ImageView> imageList;
	/**
	 * ImageView slots per step in display order, sized 3, 2 and 2 to match the photo limits
	 * checked in takePicture.
	 */
	private List<ImageView> oneImageList;
	private List<ImageView> twoImageList;
	private List<ImageView> threeImageList;
	
	
	/**
	 * Opened anew by each read or save, and closed again at the end of it.
	 */
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	private List<String> dbFilePath;
	
	/**
	 * tabBarColor marks the active tab title and underline, fontColor an inactive title, noColor
	 * an inactive underline.
	 */
	int fontColor;
	int noColor;
	int tabBarColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_damage_three);
		// init must run first: it builds the slot lists and fills step one from the database
		// before any listener can fire.
		init();
		Event();
		// Recreated while the camera was in front: the capture's step and file come back.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("flag");
			imagePath = savedInstanceState.getString("imagePath");
			imageName = savedInstanceState.getString("imageName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("flag", flag);
		outState.putString("imagePath", imagePath);
		outState.putString("imageName", imageName);
	}
	
	private void init(){
		mContext = this;
		title.setText("三者车损拍照");
		fontColor = getResources().getColor(R.color.font_color);
		noColor = getResources().getColor(R.color.noColor);
		tabBarColor = getResources().getColor(R.color.tabBarColor);
		
		filePath = new ArrayList<String>();
		dbFilePath = new ArrayList<String>();
		imageList = new ArrayList<ImageView>();
		oneStatusList = new ArrayList<String>();
		oneImageList = new ArrayList<ImageView>();
		
		twoStatusList = new ArrayList<String>();
		twoImageList = new ArrayList<ImageView>();
		
		threeStatusList = new ArrayList<String>();
		threeImageList = new ArrayList<ImageView>();
		
		// Add order fixes slot order: the first photo goes into one_one, the third into one_three.
		oneImageList.add(one_one);
		oneImageList.add(one_two);
		oneImageList.add(one_three);
		
		twoImageList.add(two_one);
		twoImageList.add(two_two);
		
		threeImageList.add(three_one);
		threeImageList.add(three_two);
		
		dbHelper = new DBHelper(mContext);
		// Restores saved photos into step one only.
		readDataFromDB("demage_three_image", 1);
	}
	
	private void updateBtnStatus(Button btn){
		// Only restyles the button; the Next handlers still check the step's count on every click.
		btn.setBackgroundResource(R.drawable.click_next_btn);
	}
	
	private void Event(){
		
		oneTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before takePicture because takePicture switches on it, and onActivityResult
				// reads it again once the camera returns.
				flag = 1;
				takePicture();
			}
		});
		
		twoTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				flag = 2;
				takePicture();
			}
		});
		
		threeTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				flag = 3;
				takePicture();
			}
		});
	
		onePreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pre on the first step leaves the screen.
				finish();
			}
		});
		
		oneNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// takePicture stops captures at 3, so a size of exactly 3 means the step is full.
				if(oneStatusList.size() != 3){
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于3张!");
				}else{
					// Hides panel one, shows panel two and moves the title color and underline
					// highlight to tab two.
					oneLinear.setVisibility(View.GONE);
					twoLinear.setVisibility(View.VISIBLE);
					tabTitleOne.setTextColor(fontColor);
					tabTitleTwo.setTextColor(tabBarColor);
					lineOne.setBackgroundColor(noColor);
					lineTwo.setBackgroundColor(tabBarColor);
				}
			}
		});
		
		twoPreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				oneLinear.setVisibility(View.VISIBLE);
				twoLinear.setVisibility(View.GONE);
				tabTitleOne.setTextColor(tabBarColor);
				tabTitleTwo.setTextColor(fontColor);
				
				lineOne.setBackgroundColor(tabBarColor);
				lineTwo.setBackgroundColor(noColor);
			}
		});
		
		twoNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(twoStatusList.size() != 2){
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于2张!");
				}else{
					twoLinear.setVisibility(View.GONE);
					threeLinear.setVisibility(View.VISIBLE);
					tabTitleTwo.setTextColor(fontColor);
					tabTitleThree.setTextColor(tabBarColor);
					lineTwo.setBackgroundColor(noColor);
					lineThree.setBackgroundColor(tabBarColor);
					
				}
			}
		});
		
		threePreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				twoLinear.setVisibility(View.VISIBLE);
				threeLinear.setVisibility(View.GONE);
				tabTitleTwo.setTextColor(tabBarColor);
				tabTitleThree.setTextColor(fontColor);
				lineTwo.setBackgroundColor(tabBarColor);
				lineThree.setBackgroundColor(noColor);
			}
		});
		
		threeNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The last step checks its count the same way; a full step shows no toast.
				if(threeStatusList.size() != 2){
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于2张!");
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void takePicture() {
		// Each case refuses a further capture once its step holds its maximum (3, 2 or 2) and
		// shows a toast instead.
		switch (flag) {
		case 1:
			if(oneStatusList.size()==3){
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else{
				toTakePhoto();
			}
			break;
		case 2:
			if(twoStatusList.size()==2){
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else{
				toTakePhoto();
			}
			break;
		case 3:
			if(threeStatusList.size()==2){
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else{
				toTakePhoto();
			}
			break;
		default:
			break;
		}
	}
	
	private void toTakePhoto(){
		File mediaFile = createMediaFile();
		// createMediaFile returns null only if an exception is thrown before the File is built.
		if (mediaFile == null) {
			ToastUtils.Short(mContext, "创建文件失败!");
		} else {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to this file rather than return
			// it in the result intent; imagePath and imageName name the file from this latest
			// createMediaFile call.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createMediaFile()));
	        startActivityForResult(i, CAPTURE_IMAGE_CODE);
		}
	}

	/**
	 * 创建文件
	 */
	private File createMediaFile() {
		File mediaFile = null;
		try {
			// Directory: the public external path "/ShengDao/data/image" with
			// MainApplication.fileDir as a subdirectory.
			File storageDir = new File(Environment.getExternalStoragePublicDirectory("/ShengDao/data/image"), MainApplication.fileDir);
			imageName = TimeUtils.imageName();
			mediaFile = new File(storageDir + File.separator + imageName);
			// Stored in fields because the camera result carries no path; onActivityResult and
			// onSaveInstanceState read them later.
			imagePath = mediaFile.toString();
		} catch (Exception e) {
		}
		return mediaFile;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		switch (requestCode) {
		case CAPTURE_IMAGE_CODE:
			if (resultCode == RESULT_OK) {
				// Passes the same capture to CompressImages.Compress twice, once with 256x341 and
				// tag "press_m", once with 768x1024 and tag "press".
				CompressImages.Compress(imagePath, MainApplication.fileDir, imageName, 256, 341, 100, "press_m");
				CompressImages.Compress(imagePath, MainApplication.fileDir, imageName, 768, 1024, 100, "press");
				
				switch (flag) {
				case 1:
					// The slot index is the count before adding: with one photo already in step
					// one, the new one goes into index 1 (one_two) and the count becomes 2.
					oneImageList.get(oneStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					oneStatusList.add("1");
					// Reaching the step's limit restyles its Next button as ready.
					if(oneStatusList.size()==3){
						updateBtnStatus(oneNextBtn);
					}
					break;
				case 2:
					twoImageList.get(twoStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					twoStatusList.add("1");
					if(twoStatusList.size()==2){
						updateBtnStatus(twoNextBtn);
					}
					break;
				case 3:
					threeImageList.get(threeStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					threeStatusList.add("1");
					if(threeStatusList.size()==2){
						updateBtnStatus(threeNextBtn);
					}
					break;
				default:
					break;
				}
				// Recorded for every accepted capture, whichever step it went to.
				filePath.add(MainApplication.fileDir+"/"+imageName);
			}
			break;
		default:
			break;
		}
		// A cancelled or failed capture changes no state before this call.
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
	
	/**
	 * 路径保存到数据库
	 * @param filePath
	 * @param key
	 */
	private void saveData2DB(List<String> filePath, String key) {
		// Joins the paths with commas, so ["a","b"] becomes "a,b" and an empty list becomes "". It
		// then writes that string to column key of every lipei row whose status is "0", inside one
		// transaction.
		database = dbHelper.getWritableDatabase();
		StringBuffer buffer = new StringBuffer();
		for(int i=0; i<filePath.size(); i++){
			// The last element gets no trailing comma.
			if(i == filePath.size()-1){
				buffer.append(filePath.get(i));
			}else{
				buffer.append(filePath.get(i));
				buffer.append(",");
			}
		}
		database.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(key, buffer.toString());
		database.update("lipei", cv, "status=?", new String[] { "0" });
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	/**
	 * Collects paths from column key of every lipei row with status "0", splits each value on
	 * commas, then shows them in the slots of step flag and adds a status entry per path. It needs
	 * no more paths than the step has slots (3, 2 or 2), since the slot is taken with get(i).
	 */
	public void readDataFromDB(String key, int flag){
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?", new String[] { "0" });
		// With no matching rows dbFilePath stays empty and no slot is filled.
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(key));
				System.out.println("videoPath:"+path);
				// A null or empty column adds nothing; "a,b" adds two entries.
				if(path!=null && path.length()!=0){
					String[] temp = path.split(",");
					for(int i=0; i<temp.length; i++){
						dbFilePath.add(temp[i]);
					}
				}
			}
		}
		cursor.close();
		database.close();
		// filePath now refers to the same list, so later captures append to it.
		filePath = dbFilePath;
		
		switch (flag) {
		case 1:
			for(int i=0; i<dbFilePath.size(); i++){
				// The stored string is passed whole as the first argument with an empty name,
				// while onActivityResult passes fileDir and imageName apart.
				oneImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i), ""));
				oneStatusList.add("1");
			}
			if(oneStatusList.size()==3){
				updateBtnStatus(oneNextBtn);
			}
			break;
		case 2:
			for(int i=0; i<dbFilePath.size(); i++){
				twoImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i), ""));
				twoStatusList.add("1");
			}
			if(twoStatusList.size()==2){
				updateBtnStatus(twoNextBtn);
			}
			break;
		case 3:
			for(int i=0; i<dbFilePath.size(); i++){
				threeImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i), ""));
				threeStatusList.add("1");
			}
			if(threeStatusList.size()==2){
				updateBtnStatus(threeNextBtn);
			}
			break;
		default:
			break;
		}
		
	}
	
}
