/*
 * Guides the user through five car-damage photo steps, each a panel with its own capture button,
 * image slots and previous/next buttons. A capture button stores its step in flag and, if that
 * step's cap is not reached, launches the system camera to write to a named file. onActivityResult
 * then writes two compressed copies, shows the photo in the step's next free slot and counts it.
 * The per-step status lists are the shared counters that cap captures, index the slots and gate
 * the next buttons. readDataFromDB refills one step from comma-joined paths in the lipei table,
 * and saveData2DB writes such a list back.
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
import android.view.View.OnClickListener;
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

/**
 * 车损
 */
public class CarDamageActivity extends RoboActivity{
	
	@InjectView(R.id.backBtn) LinearLayout backBtn;
	@InjectView(R.id.title) TextView title;
	@InjectView(R.id.oneTakePhone) Button oneTakePhoto;
	@InjectView(R.id.twoTakePhoto) Button twoTakePhoto;
	@InjectView(R.id.threeTakePhoto) Button threeTakePhoto;
	@InjectView(R.id.fourTakePhoto) Button fourTakePhoto;
	@InjectView(R.id.fiveTakePhoto) Button fiveTakePhoto;
	
	/**
	 * One panel per step; exactly one is visible at a time, and the pre/next handlers swap them
	 * pairwise.
	 */
	@InjectView(R.id.one) LinearLayout oneLinear;
	@InjectView(R.id.two) LinearLayout twoLinear;
	@InjectView(R.id.three) LinearLayout threeLinear;
	@InjectView(R.id.four) LinearLayout fourLinear;
	@InjectView(R.id.five) LinearLayout fiveLinear;
	
	/**
	 * Tab titles and underline bars mark the active step: the active tab gets tabBarColor text and
	 * underline, and inactive ones get fontColor text and a noColor underline.
	 */
	@InjectView(R.id.tabTitleOne) TextView tabTitleOne;
	@InjectView(R.id.tabTitleTwo) TextView tabTitleTwo;
	@InjectView(R.id.tabTitleThree) TextView tabTitleThree;
	@InjectView(R.id.tabTitleFour) TextView tabTitleFour;
	@InjectView(R.id.tabTitleFive) TextView tabTitleFive;
	
	@InjectView(R.id.lineOne) TextView lineOne;
	@InjectView(R.id.lineTwo) TextView lineTwo;
	@InjectView(R.id.lineThree) TextView lineThree;
	@InjectView(R.id.lineFour) TextView lineFour;
	@InjectView(R.id.lineFive) TextView lineFive;
	
	@InjectView(R.id.onePreBtn) Button onePreBtn;
	@InjectView(R.id.oneNextBtn) Button oneNextBtn;
	@InjectView(R.id.twoPreBtn) Button twoPreBtn;
	@InjectView(R.id.twoNextBtn) Button twoNextBtn;
	@InjectView(R.id.threePreBtn) Button threePreBtn;
	@InjectView(R.id.threeNextBtn) Button threeNextBtn;
	@InjectView(R.id.fourPreBtn) Button fourPreBtn;
	@InjectView(R.id.fourNextBtn) Button fourNextBtn;
	@InjectView(R.id.fivePreBtn) Button fivePreBtn;
	@InjectView(R.id.fiveNextBtn) Button fiveNextBtn;
	
	/**
	 * Image slots per step: five for step one, one for step two, three each for steps three and
	 * four, two for step five. These counts match the caps in takePicture.
	 */
	@InjectView(R.id.one_one) ImageView one_one;
	@InjectView(R.id.one_two) ImageView one_two;
	@InjectView(R.id.one_three) ImageView one_three;
	@InjectView(R.id.one_four) ImageView one_four;
	@InjectView(R.id.one_five) ImageView one_five;
	
	@InjectView(R.id.two_one) ImageView two_one;
	
	@InjectView(R.id.three_one) ImageView three_one;
	@InjectView(R.id.three_two) ImageView three_two;
	@InjectView(R.id.three_three) ImageView three_three;
	
	@InjectView(R.id.four_one) ImageView four_one;
	@InjectView(R.id.four_two) ImageView four_two;
	@InjectView(R.id.four_three) ImageView four_three;
	
	@InjectView(R.id.five_one) ImageView five_one;
	@InjectView(R.id.five_two) ImageView five_two;
	
	private Context mContext;
	int fontColor;
	int tabBarColor;
	int noColor;
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Holds paths read by readDataFromDB; it is never cleared here, so repeated reads append to
	 * it.
	 */
	private List<String> dbFilePath;
	
	private static final int CAPTURE_IMAGE_CODE = 100;
	/**
	 * imagePath and imageName are set by createMediaFile before the camera starts and read back in
	 * onActivityResult, so they must still describe the captured file when the result arrives.
	 */
	private String imagePath;
	private String imageName;
	/**
	 * Entries have the form "fileDir/imageName", one per successful capture, in capture order.
	 */
	private List<String> filePath;
	private List<ImageView> imageList;
	
	/**
	 * Each status list holds one "1" per photo shown in its step, so its size is both the photo
	 * count and the index of the next empty slot.
	 */
	private List<String> oneStatusList;
	private List<ImageView> oneImageList;
	
	private List<String> twoStatusList;
	private List<ImageView> twoImageList;
	
	private List<String> threeStatusList;
	private List<ImageView> threeImageList;
	
	private List<String> fourStatusList;
	private List<ImageView> fourImageList;
	
	private List<String> fiveStatusList;
	private List<ImageView> fiveImageList;
	
	/**
	 * Current step (1–5) for capture; 0 until a capture button is pressed, and takePicture does
	 * nothing for 0.
	 */
	private int flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_damage);
		// init runs after setContentView because the injected view fields are only filled once the
		// content view is set.
		init();
		Event();
		createFilesDir();
	}

	/**
	 * Creates the per-step collections and registers each step's slots; insertion order is the
	 * order in which slots get filled.
	 */
	private void init() {
		mContext = this;
		title.setText("车损拍照");
		fontColor = getResources().getColor(R.color.font_color);
		noColor = getResources().getColor(R.color.noColor);
		tabBarColor = getResources().getColor(R.color.tabBarColor);
		filePath = new ArrayList<String>();
		dbFilePath = new ArrayList<>();
		imageList = new ArrayList<ImageView>();
		oneStatusList = new ArrayList<String>();
		oneImageList = new ArrayList<ImageView>();
		twoStatusList = new ArrayList<String>();
		twoImageList = new ArrayList<ImageView>();
		threeStatusList = new ArrayList<String>();
		threeImageList = new ArrayList<ImageView>();
		fourStatusList = new ArrayList<String>();
		fourImageList = new ArrayList<ImageView>();
		fiveStatusList = new ArrayList<String>();
		fiveImageList = new ArrayList<ImageView>();
		oneImageList.add(one_one);
		oneImageList.add(one_two);
		oneImageList.add(one_three);
		oneImageList.add(one_four);
		oneImageList.add(one_five);
		twoImageList.add(two_one);
		threeImageList.add(three_one);
		threeImageList.add(three_two);
		threeImageList.add(three_three);
		fourImageList.add(four_one);
		fourImageList.add(four_two);
		fourImageList.add(four_three);
		fiveImageList.add(five_one);
		fiveImageList.add(five_two);
		dbHelper = new DBHelper(mContext);
	}
	/**
	 * Makes sure the output folders exist before any capture. Image, press, press_m and temp_zip
	 * each get a MainApplication.fileDir subfolder, while zip is shared.
	 */
	private void createFilesDir() {
		File imageDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/image"+ File.separator+MainApplication.fileDir);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		File imagePressDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/press"+ File.separator+MainApplication.fileDir);
		if (!imagePressDir.exists()) {
			imagePressDir.mkdirs();
		}
		File mImagePressDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/press_m"+ File.separator+MainApplication.fileDir);
		if (!mImagePressDir.exists()) {
			mImagePressDir.mkdirs();
		}
		File tempZipDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/temp_zip"+ File.separator+MainApplication.fileDir);
		if (!tempZipDir.exists()) {
			tempZipDir.mkdirs();
		}
		File imageZipDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/zip");
		if (!imageZipDir.exists()) {
			imageZipDir.mkdirs();
		}
	}
	//更新按钮状态
	private void updateBtnStatus(Button btn){
		// Only swaps the background drawable; whether a next button proceeds is decided by the
		// count checks in its click handler.
		btn.setBackgroundResource(R.drawable.click_next_btn);
	}
	private void Event() {
		oneTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each capture button records its step before capturing, so onActivityResult knows
				// which slot list to fill.
				flag = 1;
				takePicture();
			}
		});
		twoTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 2;
				takePicture();
			}
		});
		threeTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 3;
				takePicture();
			}
		});
		fourTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 4;
				takePicture();
			}
		});
		fiveTakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 5;
				takePicture();
			}
		});
		onePreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous on the first step leaves the activity instead of switching panels.
				finish();
			}
		});
		oneNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step one proceeds with four or five photos; five is the capture cap.
				if (oneStatusList.size()<4) {
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于4张!");
				}else {
					oneLinear.setVisibility(View.GONE);
					twoLinear.setVisibility(View.VISIBLE);
					tabTitleOne.setTextColor(fontColor);
					tabTitleTwo.setTextColor(tabBarColor);
					lineOne.setBackgroundColor(noColor);
					lineTwo.setBackgroundColor(tabBarColor);
				}
			}
		});
		twoPreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oneLinear.setVisibility(View.VISIBLE);
				twoLinear.setVisibility(View.GONE);
				tabTitleOne.setTextColor(tabBarColor);
				tabTitleTwo.setTextColor(fontColor);
				lineOne.setBackgroundColor(tabBarColor);
				lineTwo.setBackgroundColor(noColor);
			}
		});
		twoNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because takePicture caps step two at one photo, this check and the similar ones
				// for steps three, four and five act as "cap reached".
				if (twoStatusList.size() != 1) {
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于1张!");
				}else {
					twoLinear.setVisibility(View.GONE);
					threeLinear.setVisibility(View.VISIBLE);
					tabTitleTwo.setTextColor(fontColor);
					tabTitleThree.setTextColor(tabBarColor);
					lineTwo.setBackgroundColor(noColor);
					lineThree.setBackgroundColor(tabBarColor);
				}
			}
		});
		threePreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				twoLinear.setVisibility(View.VISIBLE);
				threeLinear.setVisibility(View.GONE);
				tabTitleTwo.setTextColor(tabBarColor);
				tabTitleThree.setTextColor(fontColor);
				lineTwo.setBackgroundColor(tabBarColor);
				lineThree.setBackgroundColor(noColor);
			}
		});
		threeNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (threeStatusList.size() != 3) {
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于3张!");
				}else {
					threeLinear.setVisibility(View.GONE);
					fourLinear.setVisibility(View.VISIBLE);
					tabTitleThree.setTextColor(fontColor);
					tabTitleFour.setTextColor(tabBarColor);
					lineThree.setBackgroundColor(noColor);
					lineFour.setBackgroundColor(tabBarColor);
				}
			}
		});
		fourPreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				threeLinear.setVisibility(View.VISIBLE);
				fourLinear.setVisibility(View.GONE);
				tabTitleThree.setTextColor(tabBarColor);
				tabTitleFour.setTextColor(fontColor);
				lineThree.setBackgroundColor(tabBarColor);
				lineFour.setBackgroundColor(noColor);
			}
		});
		fourNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fourStatusList.size() != 3) {
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于3张!");
				}else {
					fourLinear.setVisibility(View.GONE);
					fiveLinear.setVisibility(View.VISIBLE);
					tabTitleFour.setTextColor(fontColor);
					tabTitleFive.setTextColor(tabBarColor);
					lineFour.setBackgroundColor(noColor);
					lineFive.setBackgroundColor(tabBarColor);
				}
			}
		});
		fivePreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fourLinear.setVisibility(View.VISIBLE);
				fiveLinear.setVisibility(View.GONE);
				tabTitleFour.setTextColor(tabBarColor);
				tabTitleFive.setTextColor(fontColor);
				lineFour.setBackgroundColor(tabBarColor);
				lineFive.setBackgroundColor(noColor);
			}
		});
		fiveNextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the warning unless exactly two photos are present. With two, the handler
				// does nothing further.
				if (fiveStatusList.size() != 2) {
					ToastUtils.Short(mContext, "请按照要求进行拍照，数量不少于2张!");
				}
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
	 * Refuses a capture once the step's count equals its slot count (5, 1, 3, 3, 2). This keeps
	 * the slot index used in onActivityResult in range.
	 */
	private void takePicture(){
		switch (flag) {
		case 1:
			if (oneStatusList.size() == 5) {
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else {
				toTakePhoto();
			}
			break;
		case 2:
			if (twoStatusList.size() == 1) {
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else {
				toTakePhoto();
			}
			break;
		case 3:
			if (threeStatusList.size() == 3) {
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else {
				toTakePhoto();
			}
			break;
		case 4:
			if (fourStatusList.size() == 3) {
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else {
				toTakePhoto();
			}
			break;
		case 5:
			if (fiveStatusList.size() == 2) {
				ToastUtils.Short(mContext, "照片数量达到上线!");
			}else {
				toTakePhoto();
			}
			break;
		}
	}
	/**
	 * The first createMediaFile call only serves as the null check. The second call reassigns
	 * imageName and imagePath, so those fields name the file actually handed to the camera.
	 */
	private void toTakePhoto(){
		File file = createMediaFile();
		if (file == null) {
			ToastUtils.Short(mContext, "创建文件失败!");
		}else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to this file URI, and
			// onActivityResult reads it from imagePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createMediaFile()));  
			startActivityForResult(intent,CAPTURE_IMAGE_CODE);
		}
	}
	/**
	 * Builds only the path; nothing is created on disk here, and the camera writes the file. Any
	 * exception during path building yields null.
	 */
	private File createMediaFile(){
		File mediaFile = null;
		try {
			File  file = new File(Environment.getExternalStoragePublicDirectory("/ShengDao/data/image"), MainApplication.fileDir);
			imageName = TimeUtils.imageName();
			mediaFile = new File(file + File.separator + imageName);
			imagePath = mediaFile.toString();
		} catch (Exception e) {
			mediaFile = null;
		}
		return mediaFile;
	}
	@Override  
	protected void onActivityResult(int requestCode,int resultCode,Intent data){  
	    // Only CAPTURE_IMAGE_CODE is handled. A cancelled or failed capture leaves the counters,
	    // slots and filePath unchanged.
	    switch (requestCode) {
		case CAPTURE_IMAGE_CODE:
			if (resultCode == RESULT_OK) {  
				// Writes two scaled copies of the same photo, 256x341 under press_m and 768x1024
				// under press, both in the fileDir subfolder.
				CompressImages.Compress(imagePath,MainApplication.fileDir,imageName, 256, 341, 100,"press_m");
				CompressImages.Compress(imagePath,MainApplication.fileDir,imageName, 768, 1024, 100,"press");
				switch (flag) {
				case 1:
					// Example: with three photos already taken in step one, size 3 selects
					// one_four, the add makes the size 4, and the next button gets its ready
					// background.
					oneImageList.get(oneStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					oneStatusList.add("1");
					if (oneStatusList.size() >= 4) {
						updateBtnStatus(oneNextBtn);
					}
					break;
				case 2:
					twoImageList.get(twoStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					twoStatusList.add("1");
					if (twoStatusList.size() == 1) {
						updateBtnStatus(twoNextBtn);
					}
					break;
				case 3:
					threeImageList.get(threeStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					threeStatusList.add("1");
					if (threeStatusList.size() == 3) {
						updateBtnStatus(threeNextBtn);
					}
					break;
				case 4:
					fourImageList.get(fourStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					fourStatusList.add("1");
					if (fourStatusList.size() == 3) {
						updateBtnStatus(fourNextBtn);
					}
					break;
				case 5:
					fiveImageList.get(fiveStatusList.size()).setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
					fiveStatusList.add("1");
					if (fiveStatusList.size() == 2) {
						updateBtnStatus(fiveNextBtn);
					}
					break;
				}
				// Recorded after the switch, so every successful capture adds one path whatever
				// the step.
				filePath.add(MainApplication.fileDir+"/"+imageName);//照片存储路径和名称
			}
			break;

		default:
			break;
		}
	    
	    // Called for every request code after local handling.
	    super.onActivityResult(requestCode,resultCode,data);  
	}    
	//存储图片路径到数据库
	private void saveData2DB(List<String> filePath,String key){
		database = dbHelper.getWritableDatabase();
		StringBuffer path = new StringBuffer();
		for(int i= 0;i< filePath.size();i++){
			if(i == filePath.size()-1){
				path.append(filePath.get(i));
			}else {
				path.append(filePath.get(i));
				path.append(",");
			}
		}
		// The update is wrapped in a transaction that is marked successful right after it, then
		// ended. The database is closed afterwards, so each call opens its own handle.
		database.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(key, path.toString());
		database.update("lipei", values, "status=?", new String[]{"0"});
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	//从数据库中读取图片路径
	public void readDataFromDB(String key,int flag){
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?", new String[]{"0"});
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// MainApplication.cid and MainApplication.fileDir are overwritten per row, so with
				// several matching rows the last one wins.
				MainApplication.cid = cursor.getString(cursor.getColumnIndex("cid"));
				System.out.println("cid:"+MainApplication.cid);
				String path = cursor.getString(cursor.getColumnIndex(key));
				MainApplication.fileDir= cursor.getString(cursor.getColumnIndex("date_time"));
				// Null or empty columns add no paths; split would otherwise turn "" into one empty
				// entry.
				if (path != null && path.length() != 0) {
					String[] temp = path.split(",");
					for (int i = 0; i < temp.length; i++) {
						dbFilePath.add(temp[i]);
					}
				}
			}
		}
		cursor.close();
		database.close();
		// filePath now refers to the same list as dbFilePath, so later captures append to the list
		// read from the database.
		filePath = dbFilePath;
		switch (flag) {
		case 1:
			// The stored paths must not outnumber the step's slots, or get(i) throws. Each shown
			// path also adds one to the step's count, in addition to any earlier entries.
			for (int i = 0; i < dbFilePath.size(); i++) {
				// The stored path already contains the fileDir prefix, so it goes in the first
				// argument and the second is left empty.
				oneImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i),""));
				oneStatusList.add("1");
			}
			// The same readiness thresholds as onActivityResult: at least four for step one, and
			// exactly the slot count for the other steps.
			if (oneStatusList.size() >= 4) {
				updateBtnStatus(oneNextBtn);
			}
			break;
		case 2:
			for (int i = 0; i < dbFilePath.size(); i++) {
				twoImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i),""));
				twoStatusList.add("1");
			}
			if (twoStatusList.size() == 1) {
				updateBtnStatus(twoNextBtn);
			}
			break;
		case 3:
			for (int i = 0; i < dbFilePath.size(); i++) {
				threeImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i),""));
				threeStatusList.add("1");
			}
			if (threeStatusList.size() == 3) {
				updateBtnStatus(threeNextBtn);
			}
			break;
		case 4:
			for (int i = 0; i < dbFilePath.size(); i++) {
				fourImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i),""));
				fourStatusList.add("1");
			}
			if (fourStatusList.size() == 3) {
				updateBtnStatus(fourNextBtn);
			}
			break;
		case 5:
			for (int i = 0; i < dbFilePath.size(); i++) {
				fiveImageList.get(i).setImageBitmap(LocationFileLoad.commonImage(dbFilePath.get(i),""));
				fiveStatusList.add("1");
			}
			if (fiveStatusList.size() == 2) {
				updateBtnStatus(fiveNextBtn);
			}
			break;
		}
	}
}
