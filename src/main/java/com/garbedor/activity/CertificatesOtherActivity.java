/*
 * Collects document photos. Each of six image buttons opens the camera on a file under the public
 * ShengDao/data/image folder. On return, the photo is compressed, shown on that button and stored
 * in a path list at that button's position. readDataFromDB first refills the list and the buttons
 * from the certificate_three column of lipei rows with status 0, and next writes the list back,
 * comma-joined, once four distinct buttons have photos. imageView, imageName and imagePath carry
 * the pending capture from the click to onActivityResult and survive recreation.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CertificatesOtherActivity extends RoboActivity {
	@InjectView(R.id.title)TextView title;
	@InjectView(R.id.backBtn)LinearLayout backBtn;
	@InjectView(R.id.sfz_one)ImageView sfzOne;//身份证正面
	@InjectView(R.id.sfz_two)ImageView sfzTwo;//反面
	@InjectView(R.id.yhkBtn)ImageView yhkBtn;//银行卡
	@InjectView(R.id.jszBtn)ImageView jszBtn;//驾驶证
	@InjectView(R.id.xczBtn)ImageView xczBtn;//行车证
	@InjectView(R.id.nextBtn)Button nextBtn;
	@InjectView(R.id.otherBtn)ImageView otherBtn;
	
    private Context mContext;

    /**
     * Request code for the camera intent; onActivityResult acts only on this code.
     */
    private final static int CAPTURE_IMAGE_CODE = 100;
    private List<String> statusList;
    /**
     * Keyed by view id, so retaking a photo for the same button does not raise the count that
     * nextBtn checks. filePath likewise keeps one place per button.
     */
    private Map<Integer,String> statusMap;
    private List<String> filePath;
    /**
     * Holds the paths split from the database; once readDataFromDB assigns it to filePath, both
     * names point to one list, so later captures change it too.
     */
    private List<String> dbFilePath;
    /**
     * Button whose photo is pending: each click listener sets it before takePicture, and
     * onActivityResult reads it to show the photo and to find the slot.
     */
    private ImageView imageView;
    /**
     * Name and full path set by each createMediaFile call; onActivityResult uses whatever they
     * hold when the camera returns.
     */
    private String imageName;
    private String imagePath;
    
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private boolean checkFlag = false;
    private int flag = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_certificates);
		
		// init must come before readDataFromDB, which fills the lists and uses the helper that
		// init creates.
		init();
		
		Event();
		
		readDataFromDB();
		
		// Recreated while the camera was in front: the capture's button and file come back.
		if (savedInstanceState != null) {
			imageView = (ImageView) findViewById(savedInstanceState.getInt("imageView"));
			imageName = savedInstanceState.getString("imageName");
			imagePath = savedInstanceState.getString("imagePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending button's id, or View.NO_ID when no button has been tapped yet.
		outState.putInt("imageView", imageView == null ? View.NO_ID : imageView.getId());
		outState.putString("imageName", imageName);
		outState.putString("imagePath", imagePath);
	}

	private void init() {
		mContext =  CertificatesOtherActivity.this;
		title.setText("三者单证上传");
		
		statusList = new ArrayList<String>();
		statusMap = new HashMap<Integer, String>();
		filePath = new ArrayList<String>();
		dbFilePath = new ArrayList<String>();
		dbHelper = new DBHelper(mContext);
		database = dbHelper.getWritableDatabase();
		
		CompressImages compressImages = new CompressImages();
		compressImages.verifyStoragePermissions(CertificatesOtherActivity.this);
	}

	private void Event() {
		jszBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Each image button marks itself as the target, then opens the camera; the six
				// listeners differ only in the button.
				imageView = jszBtn;
				takePicture();
			}
		});
		
		xczBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				imageView = xczBtn;
				takePicture();
			}
		});
		
		sfzOne.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				imageView = sfzOne;
				takePicture();
			}
		});
		
		sfzTwo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				imageView = sfzTwo;
				takePicture();
			}
		});
		
		yhkBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				imageView = yhkBtn;
				takePicture();
			}
		});
		
		otherBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				imageView = otherBtn;
				takePicture();
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Counts distinct buttons with a photo, restored or new: three restored photos
				// plus one new capture pass, while retaking one button leaves the count unchanged.
				if(statusMap.size() >= 4){
					// The paths are saved before CertificatesActivity starts; this screen is not
					// finished, so back returns to it.
					saveData2DB(filePath);
					startActivity(new Intent(CertificatesOtherActivity.this,CertificatesActivity.class));
				}else{
					ToastUtils.Short(mContext, "请按要求选择证照!");
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CertificatesOtherActivity.this.finish();
			}
		});
	}
	
	private void takePicture() {
		File output = createMediaFile();
		// A null file means the path could not be built; a toast is shown and no camera starts.
		if (output == null) {
			ToastUtils.Short(mContext, "创建文件失败!");
		} else {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createMediaFile()));
			startActivityForResult(takePictureIntent, CAPTURE_IMAGE_CODE);
		}
	}

	private File createMediaFile() {
		File output = null;
		try {
			// The folder is MainApplication.fileDir inside the public ShengDao/data/image
			// directory; nothing here creates it.
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory("/ShengDao/data/image"), MainApplication.fileDir);
			imageName = TimeUtils.imageName();
			output = new File(mediaStorageDir + File.separator + imageName);
			imagePath = output.toString();
		} catch (Exception e) { }
		return output;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAPTURE_IMAGE_CODE:
			// A cancelled capture records nothing and leaves the button's image as it was.
			if (resultCode == RESULT_OK) {
				CompressImages.Compress3(imagePath,MainApplication.fileDir, imageName, 256, 341, 100, "press");
				LocationFileLoad.commonImage4(MainApplication.fileDir, imageName, imageView);
				statusList.add("1");
				statusMap.put(imageView.getId(),"1");
				// Stored as fileDir/imageName, relative to the app folder and not the full
				// imagePath, at the button's place in the order readDataFromDB restores; a
				// button without a photo before it leaves "" at its place.
				int slot = Arrays.asList(jszBtn, xczBtn, sfzOne, sfzTwo, otherBtn, yhkBtn).indexOf(imageView);
				// Example: with filePath empty, sfzOne (slot 2) pads it to three empty strings and
				// then sets place 2, giving ["", "", "fileDir/name"].
				while (filePath.size() <= slot) {
					filePath.add("");
				}
				filePath.set(slot, MainApplication.fileDir+"/"+imageName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void saveData2DB(List<String> filePath){
		database = dbHelper.getWritableDatabase();
		
		StringBuffer buffer = new StringBuffer();
		// Joins with commas and keeps empty places: ["a", "", "c"] becomes "a,,c", and an empty
		// list gives an empty string.
		for(int i=0;i<filePath.size();i++){
			if(i == filePath.size()-1){
				buffer.append(filePath.get(i));
			}else{
				buffer.append(filePath.get(i));
				buffer.append(",");
			}
		}
		
		database.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("certificate_three",buffer.toString());
		// Updates every lipei row whose status is 0; with no such row, nothing is stored.
		database.update("lipei", values,"status=?",new String[]{"0"});
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}

	public void readDataFromDB(){
		database = dbHelper.getReadableDatabase();
		// Paths from every status-0 row are appended in row order.
		Cursor cursor = database.rawQuery("SELECT * FROM lipei WHERE status=?",new String[]{"0"});
		if(cursor.getCount()!=0){
			while(cursor.moveToNext()){
				String path = cursor.getString(cursor.getColumnIndex("certificate_three"));
				System.out.println("videoPath:"+path);
				if(path != null && path.length() != 0){
					// split drops trailing empty strings but keeps inner ones: "a,,c" gives three
					// places, while "a,," gives one.
					String[] temp = path.split(",");
					for(int i=0;i<temp.length;i++){
						dbFilePath.add(temp[i]);
					}
				}
			}
		}
		cursor.close();
		database.close();
		
		// From here filePath is the restored list, so new captures fill slots around the restored
		// ones.
		filePath = dbFilePath;
		
		for(int i=0;i<dbFilePath.size();i++){
			// An empty place leaves its button unchanged and uncounted.
			if(dbFilePath.get(i).length() == 0){
				continue;
			}
			statusList.add("1");
			// Restored paths go to buttons by position: 0 jsz, 1 xcz, 2 sfzOne, 3 sfzTwo, 4 other,
			// 5 yhk; an empty place is a button without a photo.
			switch (i) {
			case 0:
				jszBtn.setImageBitmap(LocationFileLoad.commonImage2(dbFilePath.get(i),""));
				statusMap.put(jszBtn.getId(),"1");
				break;
			case 1:
				xczBtn.setImageBitmap(LocationFileLoad.commonImage2(dbFilePath.get(i),""));
				statusMap.put(xczBtn.getId(),"1");
				break;
			case 2:
				sfzOne.setImageBitmap(LocationFileLoad.commonImage2(dbFilePath.get(i),""));
				statusMap.put(sfzOne.getId(),"1");
				break;
			case 3:
				sfzTwo.setImageBitmap(LocationFileLoad.commonImage2(dbFilePath.get(i),""));
				statusMap.put(sfzTwo.getId(),"1");
				break;
			case 4:
				otherBtn.setImageBitmap(LocationFileLoad.commonImage2(dbFilePath.get(i),""));
				statusMap.put(otherBtn.getId(),"1");
				break;
			case 5:
				yhkBtn.setImageBitmap(LocationFileLoad.commonImage2(dbFilePath.get(i),""));
				statusMap.put(yhkBtn.getId(),"1");
				break;
			// Places beyond the sixth stay in the list but are shown on no button.
			default:
				break;
			}
		}
	}
}
