/*
 * Edits an existing release: it loads the record named by the "id" intent extra, fills the form,
 * downloads its pictures to local storage, lets the user change up to four pictures and the
 * location, then submits the changes. onCreate calls getReleaseAction, whose Volley response
 * starts a worker thread running loadTempImage, which posts message 4 so the handler shows the
 * pictures on the UI thread. Submitting runs checkData, then releaseOneAction; its success stores
 * uploadId and posts message 0, which starts uploadImages on another thread, and that method
 * reports back with message 2 or 3. State shared across these steps lives in fields, mainly
 * imageFullNames, a four-slot list where null marks an empty slot.
 */
package com.garbedor.activity;

import android.app.Activity;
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
import com.garbedor.utils.HttpConnectUtil;
import com.garbedor.utils.LocationFileLoad;
import com.garbedor.utils.MediaManager;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class EditReleaseActivity extends RoboActivity {

	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.selectGoods)
	Button selectGoodsBtn;
	@InjectView(R.id.goodsLayout)
	LinearLayout goodsLayout;
	
	@InjectView(R.id.selectPerson)
	Button selectPersonBtn;
	@InjectView(R.id.personLayout)
	LinearLayout personLayout;
	
	@InjectView(R.id.releaseTitle)
	EditText releaseTitle;
	
	@InjectView(R.id.releaseContent)
	EditText releaseContent;
	
	@InjectView(R.id.releasePrice)
	EditText releasePrice;
	
	@InjectView(R.id.addressLayout)
	LinearLayout addressLayout;
	
	@InjectView(R.id.address)
	TextView addressTextView;
	
	
	/**
	 * The four picture views are slots 0 to 3, matching the same indexes in imageFullNames and the
	 * selectFlag values set by their click listeners.
	 */
	@InjectView(R.id.imageOne)
	ImageView imageOne;
	@InjectView(R.id.imageTwo)
	ImageView imageTwo;
	@InjectView(R.id.imageThree)
	ImageView imageThree;
	@InjectView(R.id.imageFour)
	ImageView imageFour;
	
	/**
	 * A slot's layout is shown when the slot before it gets a picture (see showSelectImage and
	 * handler case 4), so the user fills slots one after another.
	 */
	@InjectView(R.id.imageOneLayout)
	RelativeLayout imageOneLayout;
	@InjectView(R.id.imageTwoLayout)
	RelativeLayout imageTwoLayout;
	@InjectView(R.id.imageThreeLayout)
	RelativeLayout imageThreeLayout;
	@InjectView(R.id.imageFourLayout)
	RelativeLayout imageFourLayout;
	
	@InjectView(R.id.oneImageDelete)
	ImageView oneImageDelete;
	@InjectView(R.id.twoImageDelete)
	ImageView twoImageDelete;
	@InjectView(R.id.threeImageDelete)
	ImageView threeImageDelete;
	@InjectView(R.id.fourImageDelete)
	ImageView fourImageDelete;
	
	
	@InjectView(R.id.releaseBtn)
	Button releaseBtn;
	
	
	
	private Context mContext;//跳转至Activity的参数
	private CustomProgress progress;//自定义的进度条弹框

	
	/********************** 图片的选择 *******************************/
	private static final int SELECTIMAGE_REQUEST = 100;//选择照相的requestCode
	private static final int SELECT_CAMER = 200;//选择相机的requestCode
	private static final int SELECT_ALBUM = 201;//选择相册的requestCode
	private static final int SELECT_OK = 202;//图片库返回的requestCode
	/**
	 * Built by Arrays.asList, so set() works but add and remove would throw; uploadImages copies
	 * it before removing the nulls.
	 */
	private List<String> imageFullNames;//多张图片完整的名称,按槽位存放,空槽位为null
	/**
	 * Set by a picture's click listener before selectImage, and read in onActivityResult to show
	 * the preview.
	 */
	private ImageView preImageView;//预览照相图片的ImageView对象
	/**
	 * Slot index 0 to 3, set together with preImageView before the picker opens; onActivityResult
	 * uses it to store the file name in imageFullNames.
	 */
	private int selectFlag = 10;//图片要放的位置

	
	/******************** 地址的接受返回值 **********************/
	private LocationService locationService;
	private BDLocationListener mListener;
	/**
	 * An empty value makes checkData refuse to submit; it is filled by the loaded record or by the
	 * location listener.
	 */
	private String addressStr = "";
	/**
	 * Latitude and longitude as strings, sent as "y" and "x" in releaseOneAction.
	 */
	private String lat; 
	private String lng; 
	
	
	/**
	 * 页面的事件处理句柄
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The progress dialog stays open until message 2 or 3 arrives; uploadImages runs
				// its network calls on a new thread because Android rejects network access on the
				// main thread.
				progress.show(mContext, "数据上传中...", true, null);
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadImages();
					}
				}).start();
				break;
			case 2:
				progress.Dismiss();
				// The form is reset only after every picture uploaded, so a failure keeps the
				// user's input for a retry.
				clearData();
				ToastUtils.Short(mContext, "发布成功!");
				break;
			case 3:
				progress.Dismiss();
				ToastUtils.Short(mContext, "发布失败,请重试!");
				break;
			case 4:{
				// For each filled slot, shows the downloaded picture and its delete button and
				// reveals the next slot's layout; for example, two pictures from the server fill
				// slots 0 and 1 and reveal layouts two and three.
				for (int i=0;i<imageFullNames.size();i++){
					if (imageFullNames.get(i) == null) continue;
					switch (i) {
					case 0:
						imageOne.setImageBitmap(LocationFileLoad.getTempImage(imageFullNames.get(i)));
						oneImageDelete.setVisibility(View.VISIBLE);
						imageTwoLayout.setVisibility(View.VISIBLE);
						break;
					case 1:
						imageTwo.setImageBitmap(LocationFileLoad.getTempImage(imageFullNames.get(i)));
						imageTwoLayout.setVisibility(View.VISIBLE);
						twoImageDelete.setVisibility(View.VISIBLE);
						imageThreeLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						imageThree.setImageBitmap(LocationFileLoad.getTempImage(imageFullNames.get(i)));
						imageThreeLayout.setVisibility(View.VISIBLE);
						threeImageDelete.setVisibility(View.VISIBLE);
						imageFourLayout.setVisibility(View.VISIBLE);
						break;
					case 3:
						imageFour.setImageBitmap(LocationFileLoad.getTempImage(imageFullNames.get(i)));
						imageFourLayout.setVisibility(View.VISIBLE);
						fourImageDelete.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				// Closes the "loading" dialog opened in getReleaseAction.
				progress.Dismiss();
				break;
			}
			case 10:
				addressTextView.setText(addressStr);
				// Stops after the first accepted fix, so the address shown does not keep changing.
				locationService.stop();
				ToastUtils.Short(mContext, "位置获取成功!");
				break;
			default:
				break;
			}
			
		}
		
	};
	
	
	private String contentStr;//发布的内容
	/**
	 * Returned by the update request and used as the "id" query parameter when uploading each
	 * picture.
	 */
	private String uploadId;//上传成功之后返回的ID值
	private String titleStr;//发布的标题
	private String priceStr;//发布的价格
	private String flag = "发布物品";//交友和物品的区分值
	/**
	 * Loaded from the record and sent back unchanged when submitting.
	 */
	private String tid = "";//类别的ID值
	
	/**
	 * Taken from the intent in init and sent in both the load and the update request.
	 */
	private String id;//当修改的对象的ID值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_release);
		init();
		Event();
		
		// The filter is installed before the load; TextView.setText also passes its text through
		// input filters, so the price from the server goes through it too.
		InputFilter[] filters = {new CashierInputFilter()};
		releasePrice.setFilters(filters);
		
		// Must come after init, which sets id and creates the progress dialog this call uses.
		getReleaseAction();//数据加载
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop: the listener is registered on each start and unregistered on each
		// stop.
		initLocation();
	}
	
	/**
	 * 页面初始化
	 */
	private void init(){
		mContext = this;
		
		id = getIntent().getStringExtra("id");
		
		title.setText("修改发布信息");
		// Four null entries, so all slots start empty.
		imageFullNames = Arrays.asList(new String[4]);
		progress = new CustomProgress(mContext);
	}
	
	
	
	
	/**
	 * 加载临时图片
	 *  function:loadTempImage
	 *	param:filePaths 多张图片的请求地址拼接的字符串
	 *	return:void
	 */
	public void loadTempImage(String filePaths){
		// Runs on a worker thread. filePaths holds server paths joined by "#"; each is fetched,
		// saved under the local press directory by its last path segment, and its name goes into
		// the first empty slot. For example "a/1.jpg#a/2.jpg" fills slots 0 and 1 with "1.jpg" and
		// "2.jpg". A path whose response is not 200 takes no slot.
		try {
			String[] filePath = filePaths.split("#");
			for (int i=0;i<filePath.length;i++){
				String[] temp = filePath[i].split("/");
				String imageName = temp[temp.length-1];
				HttpURLConnection connection = HttpConnectUtil.connect("http://www.app.example"+filePath[i], "GET");
				if (connection.getResponseCode() == 200){
					HttpConnectUtil.saveIntentImage(connection.getInputStream(), Environment.getExternalStorageDirectory()+"/ShengDao/data/press", imageName);
					// If more than four files download, indexOf returns -1, set throws, and the
					// catch below still posts message 4.
					imageFullNames.set(imageFullNames.indexOf(null), imageName);
				}
			}
			// Message 4 is posted on both paths, so the progress dialog always closes and the
			// slots filled so far are shown.
			handler.sendEmptyMessage(4);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);// 显示已下载的图片并关闭进度框
		}
	}
	
	/**
	 * 发布成功之后数据的清空
	 * 
	 *  function:clearData
	 *	return:void
	 */
	private void clearData(){
		// Returns the form to its empty look: placeholder pictures, no delete buttons, and layouts
		// two to four INVISIBLE so they keep their space.
		releaseTitle.setText("");
		releaseContent.setText("");
		releasePrice.setText("");
		addressTextView.setText("请点击获取当前位置");
		contentStr = "";
		Collections.fill(imageFullNames, null);
		
		imageOne.setImageResource(R.drawable.video_pre);
		imageTwo.setImageResource(R.drawable.video_pre);
		imageThree.setImageResource(R.drawable.video_pre);
		imageFour.setImageResource(R.drawable.video_pre);
		
		oneImageDelete.setVisibility(View.GONE);
		twoImageDelete.setVisibility(View.GONE);
		threeImageDelete.setVisibility(View.GONE);
		fourImageDelete.setVisibility(View.GONE);
		
		imageTwoLayout.setVisibility(View.INVISIBLE);
		imageThreeLayout.setVisibility(View.INVISIBLE);
		imageFourLayout.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * 检查提交的数据
	 * @return 数据检查的结果返回值
	 */
	private boolean checkData() {
		// Checks the fields in a fixed order and shows a toast for the first one that fails; the
		// trimmed values are kept in titleStr, contentStr and priceStr for releaseOneAction.
		boolean status = false;
		titleStr = EditTextUtil.getValue(releaseTitle);
		contentStr = EditTextUtil.getValue(releaseContent);
		priceStr = EditTextUtil.getValue(releasePrice);
		if (titleStr.length() == 0){
			ToastUtils.Short(mContext, "请输入发布的产品标题");
		}else if (contentStr.length() == 0){
			ToastUtils.Short(mContext, "请输入发布的基本信息");
		}else if (addressStr.length() == 0){
			ToastUtils.Short(mContext, "请点击获取位置");
		}else if (priceStr.length() == 0){
			ToastUtils.Short(mContext, "请输入发布价格");
		}else if (Collections.frequency(imageFullNames, null) == imageFullNames.size()){
			ToastUtils.Short(mContext, "至少上传一张图片!");
		}else {
			status = true;
		}
		return status;
	}
	
	
	/**
	 * Activity界面产生的交互事件
	 * 
	 *  function:Event
	 *	return:void
	 */
	private void Event(){
		/*******************选择物品的按钮组 ******************/
		goodsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two layouts act as a pair of toggles: each highlights its own button, clears
				// the other and sets flag.
				selectGoodsBtn.setBackgroundResource(R.drawable.read_press);
				selectPersonBtn.setBackgroundResource(R.drawable.read_normal);
				flag = "发布物品";
			}
		});
		
		personLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectGoodsBtn.setBackgroundResource(R.drawable.read_normal);
				selectPersonBtn.setBackgroundResource(R.drawable.read_press);
				flag = "发布交友";
			}
		});
		
		/*********************** 地址的获取 ********************/
		addressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result arrives later through mListener, which posts message 10.
				ToastUtils.Short(mContext, "位置获取中...");
				new Thread(){
					public void run() {
						locationService.start();
					};
				}.start();
			}
		});
		
		/********************* 四个图片的添加 **********************/
		imageOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Slot and target view are recorded before opening the picker, because
				// onActivityResult depends on both.
				selectFlag = 0;
				preImageView = imageOne;
				selectImage();
			}
		});
		imageTwo.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				selectFlag = 1;
				preImageView = imageTwo;
				selectImage();
			}
		});
		imageThree.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				selectFlag = 2;
				preImageView = imageThree;
				selectImage();
			}
		});
		imageFour.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				selectFlag = 3;
				preImageView = imageFour;
				selectImage();
			}
		});
		
		/********************* 四个图片删除的监听 *****************************/
		oneImageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing a slot keeps the next slot's layout visible, so the user can still fill
				// it.
				imageFullNames.set(0, null);
				imageOne.setImageResource(R.drawable.video_pre);
				oneImageDelete.setVisibility(View.GONE);
			}
		});
		twoImageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageFullNames.set(1, null);
				imageTwo.setImageResource(R.drawable.video_pre);
				twoImageDelete.setVisibility(View.GONE);
			}
		});
		threeImageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageFullNames.set(2, null);
				imageThree.setImageResource(R.drawable.video_pre);
				threeImageDelete.setVisibility(View.GONE);
			}
		});
		fourImageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageFullNames.set(3, null);
				imageFour.setImageResource(R.drawable.video_pre);
				fourImageDelete.setVisibility(View.GONE);
			}
		});
		
		/********************** 发布提交监听 ************************/
		releaseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every check passes.
				if (checkData()){
					releaseOneAction();
				}
			}
		});
		
		
		/******************  界面返回事件 *********************/
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing also triggers onStop, which unregisters the location listener.
				finish();
			}
		});
	}
	
	
	
	
	/********************************** 发布产品的相关数据提交主Action ***************************/
	
	
	
	/**
	 * 修改发布产品时获取基本信息
	 * 
	 *  function:getReleaseAction
	 *	return:void
	 */
	private void getReleaseAction(){
		// This dialog is closed by message 4 after the pictures download, or by either error path
		// below.
		progress.show(mContext, "数据加载中...", true, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		Request<JSONObject> request = new NormalPostRequest("/gam_dis_preup.action", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// The record is under "update"; "x" holds longitude and "y" latitude, the same
					// mapping releaseOneAction sends back.
					JSONObject update = response.getJSONObject("update");
					releaseContent.setText(update.getString("content"));
					releaseTitle.setText(update.getString("title"));
					releasePrice.setText(update.getString("price"));
					addressTextView.setText(update.getString("addr"));
					addressStr = update.getString("addr");
					
					lat = update.getString("y");
					lng = update.getString("x");
					tid = update.getString("tid");
					
					// Downloading the pictures moves to a thread because loadTempImage opens HTTP
					// connections directly.
					final String filePaths = update.getString("pics");
					new Thread(){
						public void run() {
							super.run();
							loadTempImage(filePaths);
						};
					}.start();
					
				} catch (Exception e) {
					progress.Dismiss();
					ToastUtils.Short(mContext, "数据加载失败，请重试!");
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progress.Dismiss();
				ToastUtils.Short(mContext, "数据加载失败，请重试!");
			}
		}, params);
		// Requests go to the application-wide Volley queue.
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	
	/**
	 * 数据的提交
	 * 
	 *  function:releaseOneAction
	 *	return:void
	 */
	private void releaseOneAction(){
		// Sends the same keys the record was loaded with, plus the values checkData stored.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("title", titleStr);
		params.put("content", contentStr);
		params.put("tid", tid);
		params.put("addr", addressStr);
		params.put("x", lng);
		params.put("y", lat);
		params.put("price", priceStr);
		
		Request<JSONObject> request = new NormalPostRequest("/gam_dis_upyw.action",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject xx = response.getJSONObject("xx");
							// Only a "success" message stores the returned id and moves on to the
							// picture upload through message 0.
							if (xx.getString("msg").equals("success")){
								uploadId = xx.getString("id");
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}
	
	
	/**
	 * 数据的上传
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void uploadImages() {
		// 只上传已选图片的槽位,按槽位顺序
		List<String> imageFullNames = new ArrayList<String>(this.imageFullNames);
		imageFullNames.removeAll(Collections.singleton(null));
		int i = 0;
		// 只有服务器返回success时才上传下一张,否则报告失败并停止
		while (i<imageFullNames.size()){
			StringBuffer reqUrl = new StringBuffer("http://www.app.example/gam_dis_uptp.action");
			reqUrl.append("?").append("id=").
				append(uploadId).append("&"). //产品的ID
			append("uid=").append(MainApplication.userId).append("&").
			append("fa=").append(i+1).append("&"). //第几张照片
			append("file="); //名称
			// A new client is created for each picture.
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			try {
				// 文件名按服务器解码的UTF-8编码,空格和&等不会打乱请求地址
				HttpPost httppost = new HttpPost(reqUrl.append(URLEncoder.encode(imageFullNames.get(i), "UTF-8")).toString());
				MultipartEntity multipartEntity = new MultipartEntity();
				// Reads the copy in the press directory, where the compressor or loadTempImage
				// wrote it.
				File file = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/"+"press"+"/"+imageFullNames.get(i));
				ContentBody cbFile = new FileBody(file);
				multipartEntity.addPart("file", cbFile);
				httppost.setEntity(multipartEntity);
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = response.getEntity();
					String resultStr = EntityUtils.toString(resEntity);
					try {
						JSONObject result = new JSONObject(resultStr);
						System.out.println("object:"+result);
						String msg = result.getJSONObject("cc").getString("msg");
						if (msg.equals("success")){
							// Message 2 is sent only after the last picture succeeds.
							if ((i == imageFullNames.size() -1)){
								handler.sendEmptyMessage(2);
							}
							i++;
						} else {
							handler.sendEmptyMessage(3);
							break;
						}
						System.out.println("object:"+result.toString());
						// Only the success path continues the loop; every failure path posts
						// message 3 and reaches the break below.
						continue;
					} catch (Exception e) {
						handler.sendEmptyMessage(3);
					}
				}else{
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
			break;
		}
	}
	
	
	/********************************** 图片的选择 ************************************/
	/**
	 * 图片选择底部弹框
	 * 
	 *  function:selectImage
	 *	return:void
	 */
	private void selectImage() {
		// BottomSelectActivity shows the two labels and reports the choice as its result code,
		// handled in onActivityResult.
		Intent intent = new Intent(mContext, BottomSelectActivity.class);
		intent.putExtra("buttonOne",mContext.getResources().getString(R.string.camera));
		intent.putExtra("buttonTwo",mContext.getResources().getString(R.string.album));
		startActivityForResult(intent,SELECTIMAGE_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECTIMAGE_REQUEST:{
			if (resultCode == SELECTIMAGE_REQUEST) {//照相
				// Starts the camera or album intent; its result comes back under
				// MediaManager.CAMERA_REQUEST or ALBUM_REQUEST.
				MediaManager.cameraMethod(EditReleaseActivity.this,"/ShengDao/data/image");
			} else if (resultCode == (SELECTIMAGE_REQUEST + 1)) {//相册
				MediaManager.Image_From_Album(EditReleaseActivity.this);
			}
			break;
		}
		case MediaManager.CAMERA_REQUEST:{
			if (resultCode == Activity.RESULT_OK){
				// The photo is compressed from the image directory into the press directory under
				// the same name, and that name fills the chosen slot.
				String fullImage = Environment.getExternalStorageDirectory()+"/ShengDao/data/"+"image"+"/"+MediaManager.image_name;
				CompressImages.Compress(fullImage, "",MediaManager.image_name, 768, 1024, 100, "press");
				preImageView.setImageBitmap(LocationFileLoad.commonImage2("",MediaManager.image_name));
				imageFullNames.set(selectFlag,MediaManager.image_name);
				showSelectImage();
			}
			break;
		}
		case MediaManager.ALBUM_REQUEST:{
			if (resultCode == Activity.RESULT_OK){
				Uri uri = data.getData();
				String uriStr = uri.toString();
				if (uriStr.contains("content://")) {
					// For content URIs the file path and name are read from the "_data" and
					// "_display_name" columns of the first row.
					Cursor cursor = getContentResolver().query(uri,null, null, null, null);
					cursor.moveToFirst();
					String AlbumImagePath="";
					String AlbumImageName ="";
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (cursor.getColumnName(i).equals("_data")) {//_data保存着最新照片的绝对路径  
							AlbumImagePath = cursor.getString(i);  
						} else if (cursor.getColumnName(i).equals("_display_name")) {//_display_name保存着照片的文件名  
							AlbumImageName = cursor.getString(i);  
						}
					}
					CompressImages.Compress(AlbumImagePath, "", AlbumImageName, 768, 1024, 100, "press");
					preImageView.setImageBitmap(LocationFileLoad.commonImage2("", AlbumImageName));
					imageFullNames.set(selectFlag,AlbumImageName);
				} else if (uriStr.contains("file://")) {
					// For file URIs the path is the URI without its scheme and the name is its
					// last segment.
					String filePath = uri.toString().replace("file://", "");
					String[] temp = filePath.split("/");
					String fileName = temp[temp.length-1];
					CompressImages.Compress(filePath, "", fileName, 768, 1024, 100, "press");
					preImageView.setImageBitmap(LocationFileLoad.commonImage2("", fileName));
					imageFullNames.set(selectFlag,fileName);
				}
				// Runs for both URI kinds to reveal the next slot and the delete button.
				showSelectImage();
			}
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 控制图片布局的显示
	 * 
	 *  function:showSelectImage
	 *	return:void
	 */
	private void showSelectImage(){
		// Reveals the next slot's layout and this slot's delete button; slot 3 has no next slot.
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
	
	
	
	
	/************************************* 地址的获取 ********************************/
	/**
	 * 地址的获取
	 *  function:initLocation
	 *	return:void
	 */
	private void initLocation(){
		locationService = ((MainApplication) this.getApplication()).locationService;
		locationService.registerListener(mListener);
		// Extra "from" 0 selects the default options and 1 the service's other option; any other
		// value leaves the current option.
		int type = getIntent().getIntExtra("from", 0);
		if (type == 0) {
			locationService.setLocationOption(locationService
					.getDefaultLocationClientOption());
		} else if (type == 1) {
			locationService.setLocationOption(locationService.getOption());
		}
	}
	
	/**
	 * 位置的获取监听器
	 */
	public EditReleaseActivity() {
		// Built in the constructor so it exists before onStart registers it.
		mListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && location.getLocType() != BDLocation.TypeServerError) {
					// Only network-type fixes are used; other types are ignored and the service
					// keeps running until one arrives or onStop stops it.
					if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					lat = location.getLatitude()+"";
					lng = location.getLongitude()+"";
					addressStr = location.getAddrStr().toString();
					// The view is updated through the handler, which runs on the UI thread.
					handler.sendEmptyMessage(10);
				}}
			}
			@Override
			public void onConnectHotSpotMessage(String arg0, int arg1) {
			}
		};
	}
	
	@Override
	protected void onStop() {
		// Unregisters and stops so no location callbacks reach a stopped activity.
		locationService.unregisterListener(mListener);
		locationService.stop();
		super.onStop();
	}
	
}
