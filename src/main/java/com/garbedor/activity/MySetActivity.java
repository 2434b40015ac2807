/*
 * Shows the user's profile settings screen and lets the user change the head image or log out.
 * init fills the header views from static fields on MainApplication and builds the option list
 * from two parallel resource arrays, and Event wires up the clicks. Changing the head image is a
 * chain of activity results. A chooser returns camera or album, the chosen image goes through a
 * 1:1 crop, and the cropped bitmap is saved to external storage, shown, and uploaded as Base64
 * from a background thread. Logging out clears the stored password in the userInfo preferences and
 * opens LoginActivity.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.adapter.MyItemAdapter;
import com.garbedor.entity.MyItem;
import com.garbedor.utils.Base64;
import com.garbedor.utils.CircularImage;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MySetActivity extends RoboActivity {
	
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.gxqm)
	TextView gxqm;
	@InjectView(R.id.gxqmLayout)
	LinearLayout gxqmLayout;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.userHeaderLayout)
	LinearLayout userHeaderLayout;
	@InjectView(R.id.userHeader)
	CircularImage userHeader;
	@InjectView(R.id.sex)
	ImageView sex;
	@InjectView(R.id.phoneNumber)
	TextView phoneNumber;
	@InjectView(R.id.nikeName)
	TextView nikeName;
	@InjectView(R.id.itemList)
	ListView itemListView;
	
	private Context mContext = null;
	/**
	 * Built once in init with one entry per title, so a row position in the click handler is an
	 * index into both this list and myTitleArray.
	 */
	private List<MyItem> itemList = null; 
	private MyItemAdapter adapter = null;
	private AlertDialog alertDialog = null;
	
	
	private SharedPreferences sharedPreferences = null;
	
	
	/**
	 * These request codes are passed to startActivityForResult and handled in onActivityResult.
	 * SELECT_CAMER, SELECT_ALBUM and SELECT_OK are the pick, pick and crop-result steps of the
	 * head image chain.
	 */
	private static final int HEADIMAGE_REQUEST = 100;
	private static final int SEX_REQUEST = 101;
	private static final int AREA_REQUEST = 102;
	private static final int SELECT_CAMER = 200;
	private static final int SELECT_ALBUM = 201;
	private static final int SELECT_OK = 202;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_set);
		this.mContext = this;
		
		init();
		Event();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is read again on every resume, so a value changed while another screen was in
		// front, such as the one opened from gxqmLayout, shows on return.
		gxqm.setText(MainApplication.sign);
	}
	
	private void init() {
		title.setText("个人设置");
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userHeader.setImageBitmap(LocationFileLoad.headImage());
		
		phoneNumber.setText(MainApplication.phoneNumber);
		nikeName.setText(MainApplication.nikeName);
		// Only the string "1" selects the male icon, and any other value, including an empty one,
		// shows the female icon. MainApplication.sex must not be null here.
		if (MainApplication.sex.equals("1")) {
			sex.setImageResource(R.drawable.male);
		}else {
			sex.setImageResource(R.drawable.female);
		}
		String [] titleArray = getResources().getStringArray(R.array.myTitleArray);
		TypedArray iconArray = getResources().obtainTypedArray(R.array.myIconArray);
		// The icon ids are copied out so the TypedArray can be recycled right after, and
		// getResourceId gives 0 for an entry that is not a resource. The title array must not be
		// longer than the icon array, because title i reads resourceArray[i].
		int [] resourceArray = new int[iconArray.length()];
		for (int i = 0; i < iconArray.length(); i++){
			resourceArray[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
		
		itemList = new ArrayList<MyItem>();
		for (int i = 0; i < titleArray.length; i++) {
			MyItem item = new MyItem();
			item.setImageId(resourceArray[i]);
			item.setTitle(titleArray[i]);
			itemList.add(item);
		}
		adapter = new MyItemAdapter(mContext, itemList);
		itemListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	private void Event() {
		userHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BottomSelectActivity.class);
				intent.putExtra("buttonOne", mContext.getResources().getString(R.string.camera));
				intent.putExtra("buttonTwo", mContext.getResources().getString(R.string.album));
				startActivityForResult(intent, HEADIMAGE_REQUEST);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gxqmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, GxqmActivity.class));
			}
		});
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of entries in myTitleArray, so reordering that array
				// changes which screen each row opens. Position 5 only shows a toast.
				switch (position) {
				case 0:
					startActivity(new Intent(mContext, MyEditActivity.class));
					break;
				case 1:
					startActivity(new Intent(mContext, ChangePaswActivity.class));
					break;
				case 2:
					startActivity(new Intent(mContext, UnBindAccountActivity.class));
					break;
				case 3:
					alertLogout();
					break;
				case 4:
					startActivity(new Intent(mContext, BingBankCardActivity.class));
					break;
				case 5:
					ToastUtils.Short(mContext, "清除缓存");
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	private void alertLogout() {
		// The custom layout is set on the window after show(). The cancel, ok and message views
		// are looked up only after that, because findViewById searches the content just set.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
		alertDialog.getWindow()
				.findViewById(R.id.cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		alertDialog.getWindow()
				.findViewById(R.id.ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("password", "");
						editor.commit();
						finish();
						Intent loginIntent = new Intent(mContext, LoginActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity in the task to
						// the top and closes the activities above it, instead of stacking a new
						// copy.
						loginIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent);
						MainApplication.getInstance().exit();
					}
				});
		TextView alertMessage = (TextView) alertDialog.getWindow()
				.findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.logout_message);
	}
	
	
	/**
	 * This runs on the worker thread started by setPicToView. It Base64-encodes the JPEG at url
	 * and posts it with the user id. If reading fails, imageStr stays empty and the request is
	 * still sent. Replies go to ParseJson, and network errors are ignored.
	 */
	private void changeHeadImage(String url) {
		String imageStr = "";
		try {
			imageStr = Base64.encodeFromFile(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", MainApplication.userId);
		map.put("pic", imageStr);
		
		Request<JSONObject> request = new NormalPostRequest(
				"/userinfouppic.action", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				ParseJson(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, map);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
		
	}
	
	/**
	 * Expects a reply shaped like {"uppic": {"msg": "success", "uri": ...}}, and only on success
	 * is uri stored in MainApplication.userHeadImageUrl. A missing key is only printed, so no
	 * toast appears.
	 */
	private void ParseJson(JSONObject json) {
		try {
			JSONObject object = json.getJSONObject("uppic");
			if (object.getString("msg").equals("success")) {
				MainApplication.userHeadImageUrl = object.getString("uri");
				ToastUtils.Short(mContext, "头像上传成功!");
			}else {
				ToastUtils.Short(mContext, "头像上传失败，请重试!!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The camera writes the photo to this file instead of returning it. The SELECT_CAMER branch of
	 * onActivityResult rebuilds the same path, so the two names must match.
	 */
	private void cameraSelect() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"living_circle_headImage.jpg")));
		startActivityForResult(intent, SELECT_CAMER);
	}
	
	private void albumSelect() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_ALBUM);
	}
	
	/**
	 * aspectX and aspectY of 1 fix a square frame, and outputX and outputY scale it to 150 by 150.
	 * return-data makes the crop return the bitmap in the result extras under "data", which
	 * setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SELECT_OK);
	}
	
	/**
	 * A result without extras is ignored. The bitmap is written before the upload thread starts,
	 * because changeHeadImage reads the file back from the path saveBitmap writes, so those two
	 * paths must stay equal.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			saveBitmap(photo);
			userHeader.setImageBitmap(photo);
			
			new Thread() {
				@Override
				public void run() {
					changeHeadImage(Environment.getExternalStorageDirectory() + 
							"/ShengDao/data/headImage/userHead.jpg");
				}
			}.start();
		}
	}
	
	/**
	 * Creates the headImage directory if it is missing and deletes any earlier userHead.jpg before
	 * writing JPEG at quality 90. Errors are only printed, so the caller goes on to upload either
	 * way.
	 */
	public void saveBitmap(Bitmap bitmap){
		File path = new File(Environment.getExternalStorageDirectory() + 
				"/ShengDao/data/headImage/");
		File f = new File(Environment.getExternalStorageDirectory() + 
				"/ShengDao/data/headImage/", "userHead.jpg");
		if (!path.exists()) {
			path.mkdirs();
		}
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			System.out.println("已保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case HEADIMAGE_REQUEST:
			// result codes from BottomSelectActivity: 100 = camera, 101 = album
			if (resultCode == 100) {
				cameraSelect();
			} else if (resultCode == 101) {
				albumSelect();
			}
			break;
		case SELECT_CAMER:
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/living_circle_headImage.jpg");
			// The data intent is not read, because the photo sits at the EXTRA_OUTPUT path. A
			// cancelled capture gives a code other than RESULT_OK and ends the chain here.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case SELECT_ALBUM:
			// A cancelled pick gives null data and ends the chain. Otherwise the picked image's
			// content URI goes on to the crop step.
			if (data != null) {
				System.out.println("data:" + data);
				startPhotoZoom(data.getData());
			}
			break;
		case SELECT_OK:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
