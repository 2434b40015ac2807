/*
 * Runs one claim step that gathers a damage video and up to seven damage photos across six
 * swipeable tabs: a video page and five photo pages sharing one thumbnail strip. On start it loads
 * the open record (rows of table lipei with status "0") to restore the video thumbnail, photo
 * slots, the shigu value and the folder used for new photos. New photos come from the camera
 * intent and return through onActivityResult, guided by clickPosition, imagePath and imageName;
 * the video comes back from a picker activity or through the static videoPath. The next button
 * requires a video and at least five photos, writes the comma-joined photo paths and the video
 * path back to the record, then branches on shigu.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cwits.stream.player.MainApplication;
import com.garbedor.database.DBHelper;
import com.garbedor.utils.CompressImages;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.TimeUtils;
import com.garbedor.utils.ToastUtils;
import com.garbedor.utils.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class LipeiCarDamageActivity extends RoboActivity{
	/**
	 * RoboGuice fills these injected views once setContentView has run, which is why onCreate
	 * calls init() and Event() only after it.
	 */
	@InjectView(R.id.viewPager) ViewPager viewPager;
	@InjectView(R.id.tabOne) LinearLayout tabOne;
	@InjectView(R.id.tabTwo) LinearLayout tabTwo;
	@InjectView(R.id.tabThree) LinearLayout tabThree;
	@InjectView(R.id.tabFour) LinearLayout tabFour;
	@InjectView(R.id.tabFive) LinearLayout tabFive;
	@InjectView(R.id.tabZero) LinearLayout tabZero;
	@InjectView(R.id.tabTitleZero) TextView tabTitleZero;
	@InjectView(R.id.tabTitleOne) TextView tabTitleOne;
	@InjectView(R.id.tabTitleTwo) TextView tabTitleTwo;
	@InjectView(R.id.tabTitleThree) TextView tabTitleThree;
	@InjectView(R.id.tabTitleFour) TextView tabTitleFour;
	@InjectView(R.id.tabTitleFive) TextView tabTitleFive;
	@InjectView(R.id.backBtn) LinearLayout backBtn;
	@InjectView(R.id.title) TextView title;
	@InjectView(R.id.nextBtn) Button nextBtn;
	@InjectView(R.id.imageListView) HorizontalScrollView imageListView;
	@InjectView(R.id.buttonLayout) LinearLayout buttonLayout;
	@InjectView(R.id.takePhoto) Button takePhoto;
	@InjectView(R.id.imageOne) ImageView imageOne;
	@InjectView(R.id.imageTwo) ImageView imageTwo;
	@InjectView(R.id.imageThree) ImageView imageThree;
	@InjectView(R.id.imageFour) ImageView imageFour;
	@InjectView(R.id.imageFive) ImageView imageFive;
	@InjectView(R.id.imageSix) ImageView imageSix;
	@InjectView(R.id.imageSeven) ImageView imageSeven;
	@InjectView(R.id.lineZero) TextView lineZero;
	@InjectView(R.id.lineOne) TextView lineOne;
	@InjectView(R.id.lineTwo) TextView lineTwo;
	@InjectView(R.id.lineThree) TextView lineThree;
	@InjectView(R.id.lineFour) TextView lineFour;
	@InjectView(R.id.lineFive) TextView lineFive;
	
	/**
	 * The six pager pages in tab order, so list index, adapter position and tab number all agree
	 * (0 is the video page, 1 to 5 are the photo pages).
	 */
	private List<View> viewList;
	/**
	 * The seven photo slots in strip order; readDataFromDB uses this index as the slot number when
	 * it restores saved paths.
	 */
	private List<ImageView> imageViewList;
	private View viewZero,viewOne,viewTwo,viewThree,viewFour,viewFive;
	private Context mContext;
	/**
	 * Read from the record's "three" column; the value "1" sends the next button straight to
	 * LipeiCarDamageThreeActivity, and anything else opens the choice dialog.
	 */
	private String shigu = "";
	int fontColor,noColor,tabBarColor;
	private static final int CAPTURE_IMAGE_CODE = 100;
	private static final int CAPTURE_VIDEO_CODE = 200;
	/**
	 * Static, so it outlives this activity instance; onResume shows whatever path is set here, and
	 * clearing the video sets it back to "".
	 */
	public static String videoPath = ""; // 当前视频的路径地址
	private AlertDialog alertDialog,alertDialog2;
	private ImageView videoBtn;
	private ImageView videoDelBtn;
	private String imagePath ; //文件存放路径。
	private String imageName;	// 图片名称
	/**
	 * One "1" per filled slot, so its size is both the photo count checked against 5 and the index
	 * of the next free slot when a photo is appended.
	 */
	private List<String> imageFlagList; //记录已拍照片的标记
	/**
	 * Kept parallel to imageFlagList, one entry per filled slot in slot order; saveData2DB joins
	 * it to build the stored value.
	 */
	private List<String> filePath; //文件存放路径。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lipei_car_damage);
		mContext = this;
		// init() must come first because Event() attaches listeners to videoBtn and videoDelBtn,
		// which init() looks up.
		init();
		Event();
		// Recreated while the camera was in front: the capture's file and slot come back.
		if(savedInstanceState != null){
			imagePath = savedInstanceState.getString("imagePath");
			imageName = savedInstanceState.getString("imageName");
			clickPosition = savedInstanceState.getInt("clickPosition");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
		outState.putString("imageName", imageName);
		outState.putInt("clickPosition", clickPosition);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate and after every return from another activity; with a
		// video on record it jumps to tab 1 and shows the photo strip, e.g. reopening a record
		// that already has a video lands on the whole-car page.
		if(videoPath != null && videoPath.length() != 0){
			videoBtn.setImageBitmap(VideoUtils.getVideoThumbnail(videoPath, 300, 300, MediaStore.Images.Thumbnails.MICRO_KIND)); 
			videoDelBtn.setVisibility(View.VISIBLE);
			oneTab();
		}
	}
	private void init() {
		title.setText("车损视频");
		imageFlagList = new ArrayList<String>();
		filePath = new ArrayList<String>();
		imageViewList = new ArrayList<ImageView>();
		fontColor = getResources().getColor(R.color.font_color);
		noColor = getResources().getColor(R.color.noColor);
		tabBarColor = getResources().getColor(R.color.tabBarColor);
		LayoutInflater inflater = this.getLayoutInflater();
		viewZero = inflater.inflate(R.layout.demage_zero, null);
		viewOne = inflater.inflate(R.layout.demage_one, null);
		viewTwo = inflater.inflate(R.layout.demage_two, null);
		viewThree = inflater.inflate(R.layout.demage_three, null);
		viewFour = inflater.inflate(R.layout.demage_four, null);
		viewFive = inflater.inflate(R.layout.demage_five, null);
		viewList = new ArrayList<View>();
		// Insertion order fixes the page index; tabZero through tabFive and the page listener's
		// cases 0 to 5 depend on it.
		viewList.add(viewZero);
		viewList.add(viewOne);
		viewList.add(viewTwo);
		viewList.add(viewThree);
		viewList.add(viewFour);
		viewList.add(viewFive);
		viewPager.setAdapter(pagerAdapter);
		imageViewList.add(imageOne);
		imageViewList.add(imageTwo);
		imageViewList.add(imageThree);
		imageViewList.add(imageFour);
		imageViewList.add(imageFive);
		imageViewList.add(imageSix);
		imageViewList.add(imageSeven);
		// These buttons live inside the inflated video page, not the activity layout, so they
		// cannot be injected and are found here.
		videoBtn = (ImageView) viewZero.findViewById(R.id.videoBtn);
		videoDelBtn = (ImageView) viewZero.findViewById(R.id.videoDelBtn);
		//从数据库中读取信息填到相应的位置
		dbHelper = new DBHelper(mContext);
		// Must run after the lists and videoBtn are set up, since it fills them; it also sets
		// MainApplication.fileDir, which createMediaFile uses as the folder for new photos.
		readDataFromDB("video","demage_image",1);
		CompressImages compressImages = new CompressImages();
		compressImages.verifyStoragePermissions(this);
	}

	private void Event() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		videoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertSelect();
			}
		});
		videoDelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the thumbnail and the path are cleared; the stored record keeps its old
				// video until saveData2DB writes the empty path.
				videoBtn.setImageResource(R.drawable.video_pre);
				videoPath = "";
				videoDelBtn.setVisibility(View.GONE);
			}
		});
		tabZero.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				zeroTab();
			}
		});
		tabOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				oneTab();
			}
		});
		tabTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				twoTab();
			}
		});
		tabThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				threeTab();
			}
		});
		tabFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fourTab();
			}
		});
		tabFive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fiveTab();
			}
		});
		takePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// -1 means append: onActivityResult puts the new photo in the first free slot
				// instead of replacing one.
				clickPosition = -1;
				toTakePhoto();
			}
		});
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is saved unless checkToSave passes; after saving, shigu "1" goes
				// directly to the next step, and other values let the user pick the next screen.
				if(checkToSave()){
					saveData2DB();
					if(shigu.equals("1")){
						Intent intent = new Intent(mContext,LipeiCarDamageThreeActivity.class);
						intent.putExtra("shigu", "1");
						startActivity(intent);
					}else{
						alertToOther();
					}
				}
			}
		});
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch(arg0){
				 case 0:
						zeroTab();
					 	break;
					 case 1:
						oneTab();
					 	break;
					 case 2:
						twoTab();
						break;
		            case 3: 
						threeTab();
		            	break;
		            case 4: 
						fourTab();
						break;
		            case 5: 
						fiveTab();
						break;
				}
				// The video page has no photos, so the thumbnail strip and take-photo button show
				// only on pages 1 to 5.
				if(arg0 == 0){
					toHide();
				}else{
					toShow();
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Tapping a filled slot retakes that photo; the slot index stored in clickPosition tells
		// onActivityResult which entry to replace.
		imageOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 0;
				toTakePhoto();
			}
		});
		imageTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 1;
				toTakePhoto();
			}
		});
		imageThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 2;
				toTakePhoto();
			}
		});
		imageFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 3;
				toTakePhoto();
			}
		});
		imageFive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 4;
				toTakePhoto();
			}
		});
		imageSix.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 5;
				toTakePhoto();
			}
		});
		imageSeven.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickPosition = 6;
				toTakePhoto();
			}
		});
		// setOnClickListener turns clickable on, so every slot is switched off again here; a slot
		// becomes tappable only when an appended photo fills it.
		imageOne.setClickable(false);
		imageTwo.setClickable(false);
		imageThree.setClickable(false);
		imageFour.setClickable(false);
		imageFive.setClickable(false);
		imageSix.setClickable(false);
		imageSeven.setClickable(false);
	}
	
	// 下一步前的检查
	private boolean checkToSave(){
		// Checks in order: a missing or empty video is reported first, and only then the photo
		// count, e.g. a video with four photos shows the at-least-five message.
		boolean flag = false;
		if(videoPath == null || videoPath.length() == 0){
			ToastUtils.Short(mContext, "您还没有选择车损视频!");
		}else if(imageFlagList.size() < 5 ){
			ToastUtils.Short(mContext, "拍照图片至少为5张，请按照要求拍摄");
		}else{
			flag = true;
		}
		return flag;
	}
	
	private void toShow(){
		imageListView.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
	}
	private void toHide(){
		imageListView.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
	}
	/**
	 * Each tab method sets the page title, marks its own tab title and underline, shows or hides
	 * the strip and moves the pager; they are called both from tab taps and from the page
	 * listener, so their state stays in step either way.
	 */
	private void zeroTab(){
		title.setText("车损视频");
		tabTitleZero.setTextColor(tabBarColor);
		lineZero.setVisibility(View.VISIBLE);
		tabTitleOne.setTextColor(fontColor);
		lineOne.setVisibility(View.INVISIBLE);
		tabTitleTwo.setTextColor(fontColor);
		lineTwo.setVisibility(View.INVISIBLE);
		tabTitleThree.setTextColor(fontColor);
		lineThree.setVisibility(View.INVISIBLE);
		tabTitleFour.setTextColor(fontColor);
		lineFour.setVisibility(View.INVISIBLE);
		tabTitleFive.setTextColor(fontColor);
		lineFive.setVisibility(View.INVISIBLE);
		toHide();
		viewPager.setCurrentItem(0);
	}
	private void oneTab(){
		title.setText("全车现场");
		tabTitleZero.setTextColor(fontColor);
		lineZero.setVisibility(View.INVISIBLE);
		tabTitleOne.setTextColor(tabBarColor);
		lineOne.setVisibility(View.VISIBLE);
		tabTitleTwo.setTextColor(fontColor);
		lineTwo.setVisibility(View.INVISIBLE);
		tabTitleThree.setTextColor(fontColor);
		lineThree.setVisibility(View.INVISIBLE);
		tabTitleFour.setTextColor(fontColor);
		lineFour.setVisibility(View.INVISIBLE);
		tabTitleFive.setTextColor(fontColor);
		lineFive.setVisibility(View.INVISIBLE);
		toShow();
		viewPager.setCurrentItem(1);
	}
	private void twoTab(){
		title.setText("车架号");
		tabTitleZero.setTextColor(fontColor);
		lineZero.setVisibility(View.INVISIBLE);
		tabTitleOne.setTextColor(fontColor);
		lineOne.setVisibility(View.INVISIBLE);
		tabTitleTwo.setTextColor(tabBarColor);
		lineTwo.setVisibility(View.VISIBLE);
		tabTitleThree.setTextColor(fontColor);
		lineThree.setVisibility(View.INVISIBLE);
		tabTitleFour.setTextColor(fontColor);
		lineFour.setVisibility(View.INVISIBLE);
		tabTitleFive.setTextColor(fontColor);
		lineFive.setVisibility(View.INVISIBLE);
		toShow();
		viewPager.setCurrentItem(2);
	}
	private void threeTab(){
		title.setText("远景");
		tabTitleZero.setTextColor(fontColor);
		lineZero.setVisibility(View.INVISIBLE);
		tabTitleOne.setTextColor(fontColor);
		lineOne.setVisibility(View.INVISIBLE);
		tabTitleTwo.setTextColor(fontColor);
		lineTwo.setVisibility(View.INVISIBLE);
		tabTitleThree.setTextColor(tabBarColor);
		lineThree.setVisibility(View.VISIBLE);
		tabTitleFour.setTextColor(fontColor);
		lineFour.setVisibility(View.INVISIBLE);
		tabTitleFive.setTextColor(fontColor);
		lineFive.setVisibility(View.INVISIBLE);
		toShow();
		viewPager.setCurrentItem(3);
	}
	private void fourTab(){
		title.setText("近景");
		tabTitleZero.setTextColor(fontColor);
		lineZero.setVisibility(View.INVISIBLE);
		tabTitleOne.setTextColor(fontColor);
		lineOne.setVisibility(View.INVISIBLE);
		tabTitleTwo.setTextColor(fontColor);
		lineTwo.setVisibility(View.INVISIBLE);
		tabTitleThree.setTextColor(fontColor);
		lineThree.setVisibility(View.INVISIBLE);
		tabTitleFour.setTextColor(tabBarColor);
		lineFour.setVisibility(View.VISIBLE);
		tabTitleFive.setTextColor(fontColor);
		lineFive.setVisibility(View.INVISIBLE);
		toShow();
		viewPager.setCurrentItem(4);
	}
	private void fiveTab(){
		title.setText("细节");
		tabTitleZero.setTextColor(fontColor);
		lineZero.setVisibility(View.INVISIBLE);
		tabTitleOne.setTextColor(fontColor);
		lineOne.setVisibility(View.INVISIBLE);
		tabTitleTwo.setTextColor(fontColor);
		lineTwo.setVisibility(View.INVISIBLE);
		tabTitleThree.setTextColor(fontColor);
		lineThree.setVisibility(View.INVISIBLE);
		tabTitleFour.setTextColor(fontColor);
		lineFour.setVisibility(View.INVISIBLE);
		tabTitleFive.setTextColor(tabBarColor);
		lineFive.setVisibility(View.VISIBLE);
		toShow();
		viewPager.setCurrentItem(5);
	}
	
	private void alertSelect() {
		// The custom layout is set on the window after show(), and only then are its buttons
		// looked up through the window.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog_tip);
		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This path opens ConnectActivity without waiting for a result; a video chosen
				// there reaches this screen only through the static videoPath, which onResume
				// reads.
				alertDialog.dismiss();
				Intent intent = new Intent(mContext,ConnectActivity.class);
				intent.putExtra("type", "video");
				startActivity(intent);
			}
		});
		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// The result comes back under CAPTURE_VIDEO_CODE and is accepted only with result
				// code 107.
				startActivityForResult(new Intent(mContext,CutVideoListActivity.class),CAPTURE_VIDEO_CODE);
			}
		});
		TextView alertMessage = (TextView)alertDialog.getWindow().findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.has_download_video);
	}
	
	private void alertToOther(){
		// Shown only when shigu is not "1": cancel goes to CertificatesActivity and ok goes to
		// LipeiGoodsDamageThreeActivity.
		alertDialog2 = new AlertDialog.Builder(mContext).create();
		alertDialog2.show();
		alertDialog2.getWindow().setContentView(R.layout.alert_dialog);
		alertDialog2.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.dismiss();
				startActivity(new Intent(mContext,CertificatesActivity.class));
			}
		});
		alertDialog2.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog2.dismiss();
				startActivity(new Intent(mContext,LipeiGoodsDamageThreeActivity.class));
			}
		});
		TextView alertMessage = (TextView)alertDialog2.getWindow().findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.lipei_to_other);
	}
	
	// 拍照
	private void toTakePhoto(){
		// 通过EXTRA_OUTPUT指定照片存放位置，以便在回调中取得原图
		File file = createMediaFile();
		// createMediaFile returns null only when building the folder or file path throws.
		if(file == null){
			ToastUtils.Short(mContext, "创建文件失败!");
		}else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// createMediaFile runs again here and overwrites imageName and imagePath, so the
			// fields match the file actually given to the camera.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createMediaFile()));
			startActivityForResult(intent, CAPTURE_IMAGE_CODE);
		}

		
	}
	private File createMediaFile() { 
		File imageFile = null;
		try {
			// Photos go into a per-record subfolder named by MainApplication.fileDir under the
			// public external-storage path.
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory("/ShengDao/data/image"),MainApplication.fileDir);
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs(); 
			}
			// Sets the fields as a side effect; onActivityResult reads them to find the captured
			// file, and onSaveInstanceState keeps them across recreation.
			imageName = TimeUtils.imageName();
			imageFile = new File(mediaStorageDir + File.separator + imageName);
			imagePath = imageFile.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageFile;
	}
	
	// 拍照和选取视频的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case CAPTURE_IMAGE_CODE:
			
			if(resultCode == RESULT_OK){
				// Two compressed copies of the capture are made, at 256x341 and 768x1024, with the
				// tags "press_m" and "press".
				CompressImages.Compress3(imagePath, MainApplication.fileDir, imageName ,256,341,100, "press_m");
				CompressImages.Compress3(imagePath, MainApplication.fileDir, imageName ,768,1024,100, "press");
				// Replacing a slot: removing then inserting at the same index keeps the list sizes
				// unchanged, e.g. retaking slot 2 of five photos still leaves five entries.
				if(clickPosition >= 0){
					imageFlagList.remove(clickPosition);
					filePath.remove(clickPosition);
					switch(clickPosition){
					case 0:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageOne);
						break;
					case 1:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageTwo);
						break;
					case 2:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageThree);
						break;
					case 3:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageFour);
						break;
					case 4:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageFive);
						break;
					case 5:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageSix);
						break;
					case 6:
						LocationFileLoad.commonImage3(MainApplication.fileDir, imageName, imageSeven);
						break;
					}
					imageFlagList.add(clickPosition, "1");
					filePath.add(clickPosition, MainApplication.fileDir+"/"+imageName);
					// Reset so the next capture appends unless a slot is tapped again.
					clickPosition = -1;
				}else{
					// Appending: the current count picks the slot, e.g. three photos so far put
					// the new one into imageFour and make it tappable.
					switch(imageFlagList.size()){
					case 0:
						imageOne.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageOne.setClickable(true);
						imageFlagList.add("1");
						// The first four appended photos each queue a message that moves to the
						// next photo tab; the switch runs after this callback returns, and photos
						// five to seven stay on tab 5.
						handler.sendEmptyMessage(0);
						break;
					case 1:
						imageTwo.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageFlagList.add("1");
						imageTwo.setClickable(true);
						handler.sendEmptyMessage(1);
						break;
					case 2:
						imageThree.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageFlagList.add("1");
						imageThree.setClickable(true);
						handler.sendEmptyMessage(2);
						break;
					case 3:
						imageFour.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageFlagList.add("1");
						imageFour.setClickable(true);
						handler.sendEmptyMessage(3);
						break;
					case 4:
						imageFive.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageFive.setClickable(true);
						imageFlagList.add("1");
						break;
					case 5:
						imageSix.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageSix.setClickable(true);
						imageFlagList.add("1");
						break;
					case 6:
						imageSeven.setImageBitmap(LocationFileLoad.commonImage(MainApplication.fileDir, imageName));
						imageSeven.setClickable(true);
						imageFlagList.add("1");
						break;
					}
					// Only a photo that filled a slot is kept, so filePath stays as long as
					// imageFlagList; with all seven slots filled the capture is dropped.
					if(filePath.size() < imageFlagList.size()){
						filePath.add(MainApplication.fileDir+"/"+imageName);
					}
				}
			}
			// Runs for any capture result, even a cancelled one, once five slots are filled.
			if(imageFlagList.size() >= 5 ){
				nextBtn.setVisibility(View.VISIBLE);
			}
			break;
		case CAPTURE_VIDEO_CODE:
			// 107 is the code the video picker returns with a "filePath" extra; any other result
			// leaves the video as it was.
			if(resultCode == 107){
				videoPath = data.getStringExtra("filePath");
				videoBtn.setImageBitmap(VideoUtils.getVideoThumbnail(videoPath, 300, 300, MediaStore.Images.Thumbnails.MICRO_KIND)); 
				videoDelBtn.setVisibility(View.VISIBLE);
				// Showing the new thumbnail is followed by moving to the first photo tab.
				oneTab();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 数据库相关
	 */
	private DBHelper dbHelper;
	private SQLiteDatabase database; 
	/**
	 * Each row with status "0" overwrites cid, shigu, videoPath and fileDir, and appends its photo
	 * paths, so a single open row is expected; the flag parameter is not read.
	 */
	public void readDataFromDB(String video,String key,int flag){
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?", new String[]{"0"});
		if(cursor.getCount() != 0){
			while(cursor.moveToNext()){
				MainApplication.cid = cursor.getString(cursor.getColumnIndex("cid"));
				shigu = cursor.getString(cursor.getColumnIndex("three"));
				String path = cursor.getString(cursor.getColumnIndex(key));
				videoPath = cursor.getString(cursor.getColumnIndex(video));
				if(videoPath != null && !videoPath.equals("")){
					videoBtn.setImageBitmap(VideoUtils.getVideoThumbnail(videoPath, 300, 300, MediaStore.Images.Thumbnails.MICRO_KIND)); 
					videoDelBtn.setVisibility(View.VISIBLE);
				}
				// This folder is where later captures are written and what their stored paths
				// begin with.
				MainApplication.fileDir = cursor.getString(cursor.getColumnIndex("date_time"));
				if(path != null && path.length() != 0){
					// The stored value is the comma-joined list from saveData2DB, e.g.
					// "d/a.jpg,d/b.jpg" fills slots 0 and 1 and sets the photo count to 2.
					String[] temp = path.split(",");
					for(int i = 0; i < temp.length; i++){
						ImageView imageView = imageViewList.get(i);
						imageView.setImageBitmap(LocationFileLoad.commonImage(temp[i], ""));
						imageFlagList.add("1");
						filePath.add(temp[i]);
						if(imageFlagList.size() >= 5 ){
							nextBtn.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
		}
		cursor.close();
		database.close();
	}
	
	private void saveData2DB(){
		database = dbHelper.getWritableDatabase();
		// Joins paths with commas and no trailing comma, e.g. two paths give "d/a.jpg,d/b.jpg"; an
		// empty list gives an empty string.
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < filePath.size(); i++){
			if(i == filePath.size()-1 ){
				buffer.append(filePath.get(i));
			}else{
				buffer.append(filePath.get(i));
				buffer.append(",");
			}
		}
		database.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("demage_image",buffer.toString());
		contentValues.put("video",videoPath);
		// Updates every row still marked status "0", so this writes to the same record
		// readDataFromDB loaded.
		database.update("lipei", contentValues, "status=?", new String[]{"0"});
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	/**
	 * -1 means append a new photo, and 0 to 6 means replace that slot; the value is saved across
	 * recreation so a capture result still reaches the right slot.
	 */
	private int clickPosition = -1;
	/**
	 * Created on the main thread, so its messages run there; what 0 to 3 move to are tabs 2 to 5,
	 * matching the photo count before each append.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				twoTab();
				break;
			case 1:
				threeTab();
				break;
			case 2:
				fourTab();
				break;
			case 3:
				fiveTab();
				break;
			}
			
		};
	};
	
	/**
	 * A fixed adapter over the six pre-inflated pages; pages are reused, never rebuilt, so their
	 * views keep state such as the video thumbnail.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instantiateItem added, which isViewFromObject matches by
			// identity.
			container.removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
	
	
}
