/*
 * Hosts the bottom-tab home screen. Each tab click swaps the icons and calls setTabSelection,
 * which hides every fragment created so far and adds or shows the chosen one in R.id.content. The
 * fragments, context, fragment manager and last transaction are static so the static handler and
 * setTabSelection can reach them, and init clears the fragments for each new instance. onCreate
 * registers an exit broadcast receiver (released in onDestroy), creates the storage directories,
 * and downloads the user's head image on a background thread. Back presses are counted, and the
 * second one opens an exit confirmation dialog.
 */
package com.garbedor.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cwits.stream.player.MainApplication;
import com.cwits.stream.player.util.IConstant;
import com.garbedor.utils.ExitAppReceiver;
import com.garbedor.utils.HttpConnectUtil;

import java.io.File;
import java.net.HttpURLConnection;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**应用主页
 * 
 *
 */
public class MainActivity extends RoboActivity implements View.OnClickListener,IConstant{
	@InjectView(R.id.homeImage)
	ImageView homeImage;
	@InjectView(R.id.chatImage)
	ImageView chatImage;
	@InjectView(R.id.lipeiImage)
	ImageView lipeiImage;
	@InjectView(R.id.setImage)
	ImageView setImage;
	@InjectView(R.id.fillImage)
	ImageView fillImage;
	@InjectView(R.id.homeLayout)
	RelativeLayout homeLayout;
	@InjectView(R.id.chatLayout)
	RelativeLayout chatLayout;
	@InjectView(R.id.locationLayout)
	RelativeLayout lipeiLayout;
	@InjectView(R.id.setLayout)
	RelativeLayout setLayout;
	@InjectView(R.id.fillLayout)
	LinearLayout fillLayout; 
	private static Context mContext;
	private static HomeFragment homeFragment = null;
	private static FillFragment fillFragment = null;
	private static LocalFileFragment localFileFragment = null;
	private static SetFragment setFragment = null;
	/**
	 * The transaction most recently begun by setTabSelection.
	 */
	static FragmentTransaction transaction;
	private static FragmentManager fragmentManager;
	//消息1：显示首页并打开聊天界面
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same effect as tab index 1 in setTabSelection, but it uses the static transaction
			// and context of the newest instance.
			case 1:
				transaction.show(homeFragment);
				mContext.startActivity(new Intent(mContext, com.easemob.chatuidemo.ui.MainActivity.class));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Back presses counted by onKeyDown; reset to 0 when the dialog opens or is cancelled.
	 */
	private int keyDownCount = 0;
	private AlertDialog alertDialog;
	private Toast toast = null;
	/**
	 * Created with the activity; onDestroy must unregister this same instance.
	 */
	private ExitAppReceiver exitReceiver = new ExitAppReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//各页由init()重新创建,不恢复上一个主页保存的旧页
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		MainApplication.getInstance().addActivity(this);
		// Paired with unRegisterExitReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerExitReceiver();
		init();
		//dvrDir
	    initDVRDir();
	    //创建本地目录
	    createFilesDir();
		// Runs last so the download starts after initDVRDir has created the headImage directory it
		// writes into.
		load();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Sent on every resume, the first one included, to SetFragment's static handler.
	    SetFragment.handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterExitReceiver();
	}
	
    /**注册接收关闭Activity的广播
     * 
     */
	private void registerExitReceiver() {
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction(MainApplication.EXIT_APP_ACTION);
		registerReceiver(exitReceiver, exitFilter); 
	}
    /**解除接收关闭Activity的广播
     * 
     */
	private void unRegisterExitReceiver() {
		unregisterReceiver(exitReceiver);
	}
	
	private void load(){
		 // Network I/O must stay off the main thread on Android; the thread is neither kept nor
		 // joined.
		 new Thread(){
		   @Override
		   public void run() {
			loadHeadImage();
		}
       }.start();
	}
	
	private void init(){
		mContext = this;
		initViews();
		fragmentManager = getFragmentManager();
		//新建的主页重新创建各页(静态的旧页属于上一个主页)
		homeFragment = null; fillFragment = null; localFileFragment = null; setFragment = null;
		// Index 0 adds a fresh HomeFragment, because the references were just cleared.
		setTabSelection(0);
	}
	private void initViews() {
		homeLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		fillLayout.setOnClickListener(this);
		lipeiLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
	}
	
	
	public void loadHeadImage(){
		try {
			// The URL comes from LoginActivity.ParseJson. Any non-200 reply is ignored and every
			// exception is swallowed, so a failed download writes nothing and reports nothing.
			HttpURLConnection connection = HttpConnectUtil.connect(MainApplication.userHeadImageUrl, "GET");
			if (connection.getResponseCode() == 200) {
				HttpConnectUtil.saveIntentImage(connection.getInputStream(), Environment.getExternalStorageDirectory()+"/ShengDao/data/headImage/", "userHead.jpg");
			}
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Each branch resets all five icons, highlights one, and picks a tab index. The location
		// layout maps to 3 (local files), settings to 4 and fill to 2. The chat branch keeps the
		// home icon highlighted, because index 1 shows the home page and then opens the chat
		// activity.
		switch (v.getId()) {
		case R.id.homeLayout:
			homeImage.setImageResource(R.drawable.home_press);
			chatImage.setImageResource(R.drawable.chat_icon);
			lipeiImage.setImageResource(R.drawable.file_icon);
			setImage.setImageResource(R.drawable.set_icon);
			fillImage.setImageResource(R.drawable.jiayou_icon);
			setTabSelection(0);
			break;
		case R.id.chatLayout:
			homeImage.setImageResource(R.drawable.home_press);
			chatImage.setImageResource(R.drawable.chat_icon);
			lipeiImage.setImageResource(R.drawable.file_icon);
			setImage.setImageResource(R.drawable.set_icon);
			fillImage.setImageResource(R.drawable.jiayou_icon);
			setTabSelection(1);
			break;
		case R.id.locationLayout:
			homeImage.setImageResource(R.drawable.home_icon);
			chatImage.setImageResource(R.drawable.chat_icon);
			lipeiImage.setImageResource(R.drawable.file_press);
			setImage.setImageResource(R.drawable.set_icon);
			fillImage.setImageResource(R.drawable.jiayou_icon);
			setTabSelection(3);
			break;
		case R.id.setLayout:
			homeImage.setImageResource(R.drawable.home_icon);
			chatImage.setImageResource(R.drawable.chat_icon);
			lipeiImage.setImageResource(R.drawable.file_icon);
			fillImage.setImageResource(R.drawable.jiayou_icon);
		    setImage.setImageResource(R.drawable.set_press);
			setTabSelection(4);
			break;
		case R.id.fillLayout:
			homeImage.setImageResource(R.drawable.home_icon);
			chatImage.setImageResource(R.drawable.chat_icon);
			lipeiImage.setImageResource(R.drawable.file_icon);
			setImage.setImageResource(R.drawable.set_icon);
			fillImage.setImageResource(R.drawable.jiayou_press);
			setTabSelection(2);
		default:
			break;
		}
	}
	
	/**
	 * Begins a new transaction and hides every existing fragment. It then adds the chosen one on
	 * first use (an added fragment is visible) or shows it, and commits. For example, index 4 adds
	 * SetFragment the first time and only shows it later. Index 1 creates no fragment: it shows
	 * home and starts the chat activity. Any other index commits a transaction that only hides.
	 */
	private static void setTabSelection(int index){
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			}else{
				transaction.show(homeFragment);
			}
			break;
		case 1:
			transaction.show(homeFragment);
			mContext.startActivity(new Intent(mContext, com.easemob.chatuidemo.ui.MainActivity.class));
			break;
		case 3:
	    	if (localFileFragment == null) {
	    		 localFileFragment = new LocalFileFragment();
	    		 transaction.add(R.id.content, localFileFragment);
			}else{
				transaction.show(localFileFragment);
			}
			break;
		case 4:
	    	if (setFragment == null) {
	    		setFragment = new SetFragment();
	    		transaction.add(R.id.content, setFragment);
			}else{
				transaction.show(setFragment);
			}
			break;
		case 2:
	    	if (fillFragment == null) {
	    		fillFragment = new FillFragment();
	    		transaction.add(R.id.content, fillFragment);
			}else{
				transaction.show(fillFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	/**
	 * Only fragments already created are hidden; tabs never opened are skipped.
	 */
	private static void hideFragments(FragmentTransaction transaction){
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (fillFragment != null) {
			transaction.hide(fillFragment);
		}
		if (localFileFragment != null) {
			transaction.hide(localFileFragment);
		}
		if (setFragment != null) {
			transaction.hide(setFragment);
		}	
	}
	
	//退出程序
    public static void logout(){
    	// Static, so it can be called without an instance; MainApplication.exit does the shutdown.
    	MainApplication.getInstance().exit();
    }
    
    /**提示框退出
     * 
     */
	private void alertExit(){
		// The builder uses the static mContext, which init set to this activity.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.show();
		// Set after show(), because AlertDialog installs its own content when first shown and
		// would replace a layout set earlier; the buttons are looked up in this layout.
		alertDialog.getWindow().setContentView(R.layout.alert_dialog);
		alertDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				// Cancelling restarts the count, so the next Back press is again a first press.
				keyDownCount = 0;
			}
		});
		alertDialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					alertDialog.dismiss();
					 logout();
			}
		});
		TextView alertMessage = (TextView) alertDialog.getWindow().findViewById(R.id.alertMessage);
		alertMessage.setText(R.string.exit_message);
	}
	
	/**监听返回键 第二次点击时弹出退出提示框
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Trace from a count of 0. The first Back press makes it 1 and returns false without
		// calling super, so the default Back handling is not started. The second press makes it 2,
		// opens the dialog, resets the count to 0 and returns true. Repeated Back events and all
		// other keys go straight to super.
		boolean result = false;
	if (keyCode == KeyEvent.KEYCODE_BACK 
			&& event.getRepeatCount() == 0) {
		keyDownCount++;
	   if (keyDownCount == 2) {
		  alertExit();
		  keyDownCount = 0;
		  return true;
		}else if (keyDownCount != 3) {
		return result;
		}else {
		keyDownCount = 1;
		}
	}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
    /**初始化目录结构
     * 
     */
	private void initDVRDir(){
		//SD卡根目录
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		//存放头像的目录
		File headImageFile = new File(rootPath+File.separator+"/ShengDao/data/headImage/");
		// mkdirs also creates the missing ShengDao and data parents; the doubled separator from
		// the leading slash is collapsed by File.
		if (!headImageFile.exists()) {
			headImageFile.mkdirs();
		}
		//存放图片的目录
		File imageFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"image");
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}
		//存放视频的目录
		File videoFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"video");
		if (!videoFile.exists()) {
			videoFile.mkdirs();
		}
		//存放缩略图的目录
		File thumbFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"thumb");
		if (!thumbFile.exists()) {
			thumbFile.mkdirs();
		}
		//存放录音的目录
		File recordFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"record");
		if (!recordFile.exists()) {
			recordFile.mkdirs();
		}
		//存放上传文件的目录
		File uploadFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"Upload");
		if (!uploadFile.exists()) {
			uploadFile.mkdirs();
		}
		File downLoadFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"download");
		if (!downLoadFile.exists()) {
			downLoadFile.mkdirs();
		}
		// Differs from thumb only in letter case; on a case-insensitive file system both names
		// resolve to one directory.
		File subThumbFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"Thumb");
		if (!subThumbFile.exists()) {
			subThumbFile.mkdirs();
		}
		File versionFile = new File(rootPath+File.separator+"ShengDao/DVR"+File.separator+"Version");
		if (!versionFile.exists()) {
			versionFile.mkdirs();
		}
	}
	
    /**创建本地目录
     * 
     */
	private void createFilesDir(){
		// Each of the first four directories gets a MainApplication.fileDir subfolder; the zip
		// directory below does not.
		File imageDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/image"+File.separator+MainApplication.fileDir);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		File imagePressDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/press"+File.separator+MainApplication.fileDir);
		if (!imagePressDir.exists()) {
			imagePressDir.mkdirs();
		}
		File mImagePressDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/press_m"+File.separator+MainApplication.fileDir);
		if (!mImagePressDir.exists()) {
			mImagePressDir.mkdirs();
		}
		File tempZipDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/temp_zip"+File.separator+MainApplication.fileDir);
		if (!tempZipDir.exists()) {
			tempZipDir.mkdirs();
		}
		File imageZipDir = new File(Environment.getExternalStorageDirectory()+"/ShengDao/data/zip");
		if (!imageZipDir.exists()) {
			imageZipDir.mkdirs();
		}
	}
}
