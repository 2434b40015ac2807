/*
 * Collects a listing (title, text, price, location and up to four pictures) and publishes it in
 * two stages. Pressing the release button runs checkData, and then releaseOneAction posts the text
 * fields through the shared Volley queue. A success reply stores the returned id and posts message
 * 0 to the handler, which shows progress and starts a worker thread running uploadImages. That
 * thread sends each chosen compressed picture as a multipart POST tagged with the id, then reports
 * back with message 2 after the last success or message 3 on the first failure. Picture slots are
 * filled in onActivityResult from the camera or album, and the address comes from the Baidu
 * location listener, which posts message 10.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cwits.stream.player.MainApplication;
import com.garbedor.compont.CustomProgress;
import com.garbedor.service.LocationService;
import com.garbedor.utils.CashierInputFilter;
import com.garbedor.utils.CompressImages;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.MediaManager;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ReleaseActivity extends RoboActivity{
	@InjectView(R.id.backBtn) LinearLayout backBtn;//返回按钮
	@InjectView(R.id.title) TextView title;//页面title
	@InjectView(R.id.releaseContent) EditText releaseContent;//发布内容
	@InjectView(R.id.address) TextView addressTextView;//地址
	@InjectView(R.id.addressLayout) LinearLayout addressLayout;//地址
	@InjectView(R.id.releaseTitle) EditText releaseTitle;//发布标题
	@InjectView(R.id.releaseBtn) Button releaseBtn;//发布
	@InjectView(R.id.imageOne) ImageView imageOne;//第一张图片
	@InjectView(R.id.imageTwo) ImageView imageTwo;//第二张图片
	@InjectView(R.id.imageThree) ImageView imageThree;//第三张图片
	@InjectView(R.id.imageFour) ImageView imageFour;//第四张图片
	@InjectView(R.id.oneImageDelete) ImageView oneImageDelete;//第一张删除
	@InjectView(R.id.twoImageDelete) ImageView twoImageDelete;//第二张删除
	@InjectView(R.id.threeImageDelete) ImageView threeImageDelete;//第三张删除
	@InjectView(R.id.fourImageDelete) ImageView fourImageDelete;//第四张删除
	@InjectView(R.id.releasePrice) EditText releasePrice;//发布的价格
	@InjectView(R.id.imageTwoLayout) RelativeLayout imageTwoLayout;//第二张布局
	@InjectView(R.id.imageThreeLayout) RelativeLayout imageThreeLayout;//第三张布局
	@InjectView(R.id.imageFourLayout) RelativeLayout imageFourLayout;//第四张布局
	@InjectView(R.id.selectGoods) Button selectGoodsBtn;//选择物品
	@InjectView(R.id.selectPerson) Button selectPersonBtn;//选择交友
	@InjectView(R.id.goodsLayout) LinearLayout goodsLayout;//物品布局
	@InjectView(R.id.personLayout) LinearLayout personLayout;//交友布局
	/**
	 * Request code for the camera/album chooser started by selectImage; that screen answers with
	 * result code 100 for camera or 101 for album.
	 */
	private final static int SELECTIMAGE_REQUEST = 100;// 照片类型选择
	@SuppressWarnings("unused")
	private final static int SELECT_CAMER = 200;//选择拍照
	@SuppressWarnings("unused")
	private final static int SELECT_ALBUM = 201;//选择相册
	@SuppressWarnings("unused")
	private final static int SELECT_OK = 202;//选择确定
	private Context mContext;//上下文对象
	/**
	 * File names of the picked images. Each is stored at the index of its slot (selectFlag), an
	 * empty slot holds null, and the same name is used for the compressed file under the press
	 * directory.
	 */
	private List<String> imageFullNames;//图片文件名称
	private CustomProgress progress;//进度条对象
	private String contentStr,priceStr;//内容,价格
	/**
	 * Set from the first-stage reply and sent as the id parameter with every picture upload, so
	 * the server can attach the pictures to that listing.
	 */
	private String uploadId;//发布的id,上传返回的id
	private String addressStr="";//地址
	private LocationService locationService;//百度定位对象
	/**
	 * These stay null until a network location fix arrives; the listener sets them together with
	 * addressStr, so once checkData passes its address check they are also set.
	 */
	private String lat,lng;//纬度和经度
	/**
	 * Both are set by an image click handler just before selectImage, and they tell
	 * onActivityResult which view shows the thumbnail and which slot index stores the file name.
	 */
	private ImageView preImageView;//上个选择的image
	private int selectFlag=10;//选择第几张标记
	private String titleStr;//标题
	private String flag = "发布物品";//发布物品还是交友
	
	/**
	 * Built on the thread that creates the activity, so every case runs on the UI thread; worker
	 * and location threads post codes here instead of touching views: 0 starts the upload, 2 is
	 * full success, 3 is failure, 10 means a location was received.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progress.show(mContext, "数据上传中...", true, null);
				// HttpClient.execute blocks, so the uploads run off the UI thread; running them on
				// the main thread would freeze the screen, and newer Android versions reject
				// network calls there.
				new Thread(new Runnable(){
					public void run() {
						uploadImages();
					};
				}).start();
				break;
			case 2:
				progress.Dismiss();
				clearData();
				ToastUtils.Short(mContext,"发布成功!");
				break;
			case 3:
				progress.Dismiss();
				ToastUtils.Short(mContext, "发布失败,请重试!");
				break;
			case 10:
				addressTextView.setText(addressStr);
				locationService.stop();
				ToastUtils.Short(mContext, "位置获取成功!");
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		init();
		Event();
		//限制价格的输入格式
		InputFilter[] filters = { new CashierInputFilter() };
		releasePrice.setFilters(filters);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in every onStart because onStop unregisters the listener and stops the
		// service, so each visible period pairs one register with one unregister.
		initLocation();// 初始化定位
	}
	
	private void init() {
		mContext = this;
		title.setText("发布信息");
		// Arrays.asList over a four-element array gives a fixed-size list of four nulls: set
		// works, but add and remove throw, so slots are cleared by setting null rather than
		// removing.
		imageFullNames = Arrays.asList(new String[4]);
		progress = new CustomProgress(mContext);
	}
	
	private void clearData() {
		releaseTitle.setText("");
		releaseContent.setText("");
		releasePrice.setText("");
		this.addressTextView.setText("请点击获取当前位置");
		contentStr = "";
		// Collections.fill keeps the list at size four and only empties the slots. addressStr, lat
		// and lng are not reset here, so the next release passes the address check without a new
		// fix.
		Collections.fill(imageFullNames, null);
		imageOne.setImageResource(R.drawable.video_pre);
		imageTwo.setImageResource(R.drawable.video_pre);
		imageThree.setImageResource(R.drawable.video_pre);
		imageFour.setImageResource(R.drawable.video_pre);
		oneImageDelete.setVisibility(View.GONE);
		twoImageDelete.setVisibility(View.GONE);
		threeImageDelete.setVisibility(View.GONE);
		fourImageDelete.setVisibility(View.GONE);
		// Only the first slot stays visible; later slots reappear one at a time through
		// showSelectImage as pictures are picked.
		imageTwoLayout.setVisibility(View.INVISIBLE);
		imageThreeLayout.setVisibility(View.INVISIBLE);
		imageFourLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the three fields into titleStr, contentStr and priceStr, which releaseOneAction sends
	 * next. The checks run in order, and only the first failing one shows a toast. Example: all
	 * fields filled but no picture picked gives a null count of 4, equal to size 4, so the picture
	 * toast shows and false is returned.
	 */
	private boolean checkData(){
		boolean flag = false;
		titleStr = EditTextUtil.getValue(releaseTitle);
		contentStr = EditTextUtil.getValue(releaseContent);
		priceStr = EditTextUtil.getValue(releasePrice);
		if(titleStr.length()==0){
			ToastUtils.Short(mContext, "请输入发布的产品标题");
		}else if(contentStr.length()==0){
			ToastUtils.Short(mContext, "请输入发布的基本信息");
		}else if(addressStr.length()==0){
			ToastUtils.Short(mContext, "请点击获取位置");
		}else if(priceStr.length()==0){
			ToastUtils.Short(mContext, "请输入发布价格");
		}else if(Collections.frequency(imageFullNames, null)==imageFullNames.size()){
			ToastUtils.Short(mContext, "至少上传一张图片!");
		}else{
			flag = true;
		}
		return flag;
	}
	
	private void Event() {
		this.goodsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectGoodsBtn.setBackgroundResource(R.drawable.read_press);
				selectPersonBtn.setBackgroundResource(R.drawable.read_normal);
				flag = "发布物品";
			}
		});
		this.personLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectGoodsBtn.setBackgroundResource(R.drawable.read_normal);
				selectPersonBtn.setBackgroundResource(R.drawable.read_press);
				flag = "发布交友";
			}
		});
		// Starting the service returns at once; the result arrives later in mListener, which posts
		// message 10.
		addressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastUtils.Short(mContext, "位置获取中...");
				new Thread(){
					public void run() {
						locationService.start(); // 定位SDK
					};
				}.start();
			}
		});
		imageOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectFlag = 0;
				preImageView = imageOne;
				selectImage();
			}
		});
		imageTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectFlag = 1;
				preImageView = imageTwo;
				selectImage();
			}
		});
		imageThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectFlag = 2;
				preImageView = imageThree;
				selectImage();
			}
		});
		imageFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectFlag = 3;
				preImageView = imageFour;
				selectImage();
			}
		});
		// Deleting a slot nulls its entry but leaves the following slot layout visible, so gaps
		// can appear between picked pictures; uploadImages drops nulls, so gaps are harmless.
		oneImageDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageFullNames.set(0, null);
				imageOne.setImageResource(R.drawable.video_pre);
				oneImageDelete.setVisibility(View.GONE);
			}
		});
		twoImageDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageFullNames.set(1, null);
				imageTwo.setImageResource(R.drawable.video_pre);
				twoImageDelete.setVisibility(View.GONE);
			}
		});
		threeImageDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageFullNames.set(2, null);
				imageThree.setImageResource(R.drawable.video_pre);
				threeImageDelete.setVisibility(View.GONE);
			}
		});
		fourImageDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageFullNames.set(3, null);
				imageFour.setImageResource(R.drawable.video_pre);
				fourImageDelete.setVisibility(View.GONE);
			}
		});
		releaseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(checkData()){//调用发布接口1
					releaseOneAction();
				}
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * First stage of publishing: sends the text fields with latitude as "x" and longitude as "y".
	 * Only a reply whose gam_displace object has msg equal to "success" moves on to the picture
	 * uploads. Any other reply, or a JSON error, which is only printed, leaves the screen without
	 * progress or a toast.
	 */
	private void releaseOneAction(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", MainApplication.userId);
		params.put("title", titleStr);
		params.put("content", contentStr);
		params.put("addr", addressStr);
		params.put("x", lat);
		params.put("y", lng);
		params.put("price", priceStr);
		
		Request<JSONObject> request = new NormalPostRequest("/gam_displace_release_1.action",
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							JSONObject obj = response.getJSONObject("gam_displace");
							if(obj.getString("msg").equals("success")){
								uploadId = obj.getString("id");
								handler.sendEmptyMessage(0);//如果发布成功的话，则继续走上传图片接口
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	/**
	 * Runs on the worker thread started by message 0. Picked names are uploaded in slot order, one
	 * request and one new client per file. Example: slots [a, null, c, null] become [a, c]; a
	 * succeeds silently, then c succeeds with i equal to 1 (the last index) and message 2 is sent.
	 * A non-200 status, a msg other than success, an unparsable body or any exception sends
	 * message 3 and stops the loop, so later pictures are not sent.
	 */
	public void uploadImages(){
		// 只上传已选图片的槽位,按槽位顺序
		List<String> imageFullNames = new ArrayList<String>(this.imageFullNames);
		imageFullNames.removeAll(Collections.singleton(null));
		for (int i = 0 ; i < imageFullNames.size() ; i++) {
			StringBuffer reqUrl = new StringBuffer("http://www.release.example/gam_displace_release_2.action");
			reqUrl.append("?").append("id=").append(uploadId)
			.append("&").append("uid=").append(MainApplication.userId)
			.append("&").append("file=");
			HttpClient httpclient = new DefaultHttpClient();
	        httpclient.getParams().setParameter(
	                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	        try {
	            // 文件名按服务器解码的UTF-8编码,空格和&等不会打乱请求地址
	            HttpPost httppost = new HttpPost(reqUrl.append(URLEncoder.encode(imageFullNames.get(i), "UTF-8")).toString());
	            MultipartEntity mpEntity = new MultipartEntity();
	            // The upload reads the compressed copy that onActivityResult wrote to the press
	            // directory under the same name stored in the slot, not the original picture.
	            File file = new File(Environment.getExternalStorageDirectory() 
	            		+ "/ShengDao/data/"
		        		+"press"
	            		+"/"+imageFullNames.get(i));
	            ContentBody cbFile = new FileBody(file);
	            mpEntity.addPart("file", cbFile);
	            httppost.setEntity(mpEntity);
	            HttpResponse response = httpclient.execute(httppost);
	            StatusLine status = response.getStatusLine();
	            int state = status.getStatusCode();
	            if (state == 200) {
	                HttpEntity resEntity = response.getEntity();
	                String responseStr = EntityUtils.toString(resEntity);
	                try {
	                	JSONObject obj = new JSONObject(responseStr);
	                	System.out.println("object:"+obj.toString());
	                	obj = obj.getJSONObject("gam_displace");
	                	if(obj.getString("msg").equals("success")){
	                		// Message 2 is sent only after the last file, so the handler dismisses
	                		// the progress dialog and clears the form exactly once.
	                		if(i==imageFullNames.size()-1){
	                			handler.sendEmptyMessage(2);
	                		}
	                	}else{
	                		handler.sendEmptyMessage(3);
	                		break;
	                	}
					} catch (Exception e) {
						handler.sendEmptyMessage(3);
						break;
					}
	            } else {
	            	handler.sendEmptyMessage(3);
	            	break;
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	handler.sendEmptyMessage(3);
	        	break;
	        }
		}
	}
	
	/** 选择图片 **/
	private void selectImage() {
		// The chooser's two buttons are labelled from string resources, and its answer comes back
		// to onActivityResult under SELECTIMAGE_REQUEST.
		Intent intent = new Intent(mContext, BottomSelectActivity.class);
		intent.putExtra("buttonOne", mContext.getResources().getString(R.string.camera));
		intent.putExtra("buttonTwo",mContext.getResources().getString(R.string.album));
		startActivityForResult(intent, SELECTIMAGE_REQUEST);
	}
	
	/**
	 * Works in two rounds. The chooser result launches the camera or album, and that app's result
	 * then compresses the picture into the press directory, shows a thumbnail in preImageView and
	 * stores the name at index selectFlag. A result that is not RESULT_OK leaves the slot
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		switch (requestCode) {
		// 照片类型选择
		case SELECTIMAGE_REQUEST:
			if (resultCode == 100) {

				// The camera writes under this directory using MediaManager.image_name, which the
				// CAMERA_REQUEST branch reads back to build the full path.
				MediaManager.cameraMethod(this, "/ShengDao/data/image");// 启动相机程序

			} else if (resultCode == 101) {

				MediaManager.Image_From_Album(this);

			}
			break;
		// 照片
		case MediaManager.CAMERA_REQUEST:
			// A cancelled capture leaves the slot unchanged.
			if (resultCode == RESULT_OK) {
				String fullImage = Environment.getExternalStorageDirectory()
						+ "/ShengDao/data/image/" + MediaManager.image_name;
				CompressImages.Compress(fullImage, "", MediaManager.image_name,
						768, 1024, 100, "press");// 图片压缩
				preImageView.setImageBitmap(LocationFileLoad.commonImage2("", MediaManager.image_name));// 设置缩略图
				imageFullNames.set(selectFlag,MediaManager.image_name);
				showSelectImage();// 显示选择图片的控件
			}
			break;
		// 相册
		case MediaManager.ALBUM_REQUEST:
			if (resultCode == RESULT_OK) {

				// 解析相册选取的图片路径等
				String AlbumImagePath = ""; // 图片路径
				String AlbumImageName = ""; // 图片名
				// A content uri is resolved by querying it and scanning every column: "_data"
				// gives the file path and "_display_name" gives the name used for the compressed
				// copy. If neither column is present, both stay empty strings.
				uri = data.getData();
				String uri_string = uri.toString();
				// content://
				if (uri_string.contains("content://")) {
					Cursor cursor = this.getContentResolver().query(uri, null,
							null, null, null);
					cursor.moveToFirst();

					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (cursor.getColumnName(i).equals("_data")) {
							AlbumImagePath = cursor.getString(i);
						} else if (cursor.getColumnName(i)
								.equals("_display_name")) {
							AlbumImageName = cursor.getString(i);
						}
					}
					CompressImages.Compress(AlbumImagePath, "", AlbumImageName,
							768, 1024, 100, "press");// 图片压缩
					this.preImageView.setImageBitmap(LocationFileLoad.commonImage2("",AlbumImageName));// 设置缩略图
					imageFullNames.set(selectFlag,AlbumImageName);
				}
				// file://
				else if (uri_string.contains("file://")) {
					String res = uri.toString(); // 图片路径
					res = res.replace("file://", "");
					String[] res1 = res.split("/");
					String imageName = res1[res1.length - 1];
					CompressImages
							.Compress(res, "", imageName, 768, 1024, 100, "press");// 图片压缩
					this.preImageView.setImageBitmap(LocationFileLoad.commonImage2("",imageName));// 设置缩略图
					imageFullNames.set(selectFlag,imageName);
				}
				showSelectImage();// 显示选择图片的控件
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reveals the layout of the next slot and the delete button of the slot just filled. Example:
	 * selectFlag 1 makes the third slot visible and shows the second delete button; slot 3 has no
	 * next slot, so only its delete button appears.
	 */
	private void showSelectImage(){
		switch (selectFlag) {
		case 0:
			imageTwoLayout.setVisibility(View.VISIBLE);
			oneImageDelete.setVisibility(View.VISIBLE);
			break;
		case 1:
			imageThreeLayout.setVisibility(View.VISIBLE);
			twoImageDelete.setVisibility(View.VISIBLE);
			break;
		case 2:
			imageFourLayout.setVisibility(View.VISIBLE);
			threeImageDelete.setVisibility(View.VISIBLE);
			break;
		case 3:
			fourImageDelete.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the location service shared through MainApplication. The "from" extra picks its
	 * options: 0, or no extra at all, gives the default options, 1 gives getOption, and any other
	 * value leaves the current options as they are.
	 */
	private void initLocation() {
		locationService = ((MainApplication) getApplication()).locationService;
		locationService.registerListener(mListener);
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) { // 默认配置
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		} else if (type == 1) { // 自定义
			locationService.setLocationOption(locationService.getOption());
		}
	}

	/**
	 * Only network-type fixes are used; a null location, a server error or any other fix type is
	 * ignored, leaving the address blank. The fields are set on the listener's thread, and the
	 * TextView is updated through message 10 on the UI thread.
	 */
	private BDLocationListener mListener = new BDLocationListener() {
		// 定位结束,返回的数据
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位失败
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
			} else {
				if (BDLocation.TypeNetWorkLocation == location.getLocType()) {
					// 成功
					// 纬度
					lat = String.valueOf(location.getLatitude());
					// 经度
					lng = String.valueOf(location.getLongitude());
					// 地址
					addressStr = location.getAddrStr().toString();
					handler.sendEmptyMessage(10);
				}
			}
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
	};
	
	/**
	 * Unregistering before stopping ends location callbacks while the screen is hidden; onStart
	 * registers the listener again when the screen returns.
	 */
	@Override
	protected void onStop() {
		// 注销掉监听
		locationService.unregisterListener(mListener); 
		// 停止定位服务
		locationService.stop();
		super.onStop();
	};
	
}
