package com.cwits.stream.player;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garbedor.service.LocationService;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import roboguice.RoboGuice;

/**
 * 应用入口：保存登录用户的信息、请求队列、图片加载器与定位服务
 */
public class MainApplication extends Application {

	public static final String EXIT_APP_ACTION = "com.garbedor.activity.EXIT_APP";

	private static MainApplication instance;

	public static RequestQueue requestQueue;
	public static ImageLoader mImageLoader;

	public static String userId = "";
	public static String phoneNumber = "";
	public static String nikeName = "";
	public static String trueName = "";
	public static String sex = "";
	public static String sign = "";
	public static String carId = "";
	public static String userHeadImageUrl = "";
	public static String balance = "0";
	//推送服务的clientid，登录时上传
	public static String channelId = "";
	//当前理赔的cid与本地目录名
	public static String cid = "";
	public static String fileDir = "";
	//行车记录仪入口类型
	public static String type = "";
	//列表中待删除的行
	public static int deleteId = 0;

	public LocationService locationService;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RoboGuice.setUseAnnotationDatabases(false);
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		locationService = new LocationService(getApplicationContext());
		PushManager.getInstance().initialize(getApplicationContext());
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		sendBroadcast(new Intent(EXIT_APP_ACTION).setPackage(getPackageName()));
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
