/*
 * Runs a full-screen three-second splash whose skip button shows the countdown, then decides where
 * the user goes next. A Timer ticks once a second off the main thread and posts to handler to
 * update the button text. When the count reaches zero or skip is pressed, a first launch goes to
 * LoginActivity, stored credentials start loginAction, and empty credentials also go to
 * LoginActivity. On success ParseJson stores the returned profile in MainApplication statics, and
 * loginHandler starts the chat-server login with the same credentials while the app opens the next
 * screen.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHelper;
import com.garbedor.utils.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 广告类
 * */
public class AdvertisementActivity extends RoboActivity {
	private static final String Tag = "AdvertisementActivity";

	// 控件
	@InjectView(R.id.skipBtn)
	Button skipBtn;

	// 声明变量
	private Context mContext = null;
	private SharedPreferences sharedPreferences;

	private String phoneNumberStr;
	private String passwordStr;
	private boolean firstLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_advertisement);
		mContext = this;
		MainApplication.getInstance().addActivity(this);

		// 初始化
		init();
		// 事件
		Event();

	}

	// 初始化
	private void init() {
		// 获取存储的登录信息
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		phoneNumberStr = sharedPreferences.getString("phoneNumber", "");
		passwordStr = sharedPreferences.getString("password", "");
		// Missing keys read as empty strings and a missing isFirstLogin reads as true, so a fresh
		// install goes to LoginActivity.
		firstLogin = sharedPreferences.getBoolean("isFirstLogin", true);
	}

	// 检查本地是否有登录数据
	private boolean checkData() {
		// Auto login needs both the phone number and the password to be non-empty.
		if (!"".equals(phoneNumberStr) && !"".equals(passwordStr)) {
			return true;
		} else {
			return false;
		}
	}

	// 登录请求
	private void loginAction() {
		// 访问网络 登陆操作、
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", phoneNumberStr);
		params.put("password", passwordStr);
		params.put("teltype", "android");
		params.put("clientid", MainApplication.channelId);

		Request<JSONObject> request = new NormalPostRequest(
				"/userinfologin.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				}, params);
		// 20000 ms timeout with one retry; because the backoff multiplier is 1.0, the retry's
		// timeout grows to 40000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	// 服务器返回解析
	public void ParseJson(JSONObject json) {
		// 对解析后的对象处理
		try {
			JSONObject object = json.getJSONObject("checklogin");
			System.out.println("object:" + object);
			// Only a msg equal to success logs the user in; any other value, a missing field or a
			// missing checklogin object ends at LoginActivity through the else branch or the
			// catch.
			if (object.getString("msg").equals("success")) {
				// 保存个人信息
				MainApplication.sex = object.getString("sex");
				MainApplication.phoneNumber = object.getString("tel");
				MainApplication.nikeName = object.getString("nicename");
				MainApplication.trueName = object.getString("truename");
				MainApplication.sign = object.getString("sign");
				// pic is a path appended to a fixed host.
				MainApplication.userHeadImageUrl = "http://www.app-server.example/"
						+ object.getString("pic");
				MainApplication.userId = object.getString("id");
				MainApplication.carId = object.getString("carnum");
				// 保存到本地
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("phoneNumber", phoneNumberStr);
				editor.putString("password", passwordStr);
				editor.commit();
				// 登录环信
				loginHandler.sendEmptyMessage(1);
				if (firstLogin) {
					startActivity(new Intent(mContext, GuideActivity.class));
					finish();
				} else {
					startActivity(new Intent(mContext, MainActivity.class));
					finish();
				}
			} else {
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
		}

	}

	// 登录处理
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loginHx();
				break;
			default:
				break;
			}
		};
	};

	// 登录环信
	private void loginHx() {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(phoneNumberStr, passwordStr, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名
				DemoHelper.getInstance().setCurrentUserName(phoneNumberStr);
				// 注册群组和联系人监听
				DemoHelper.getInstance().registerGroupAndContactListener();
				// 加载群组和会话
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				// 获取当前用户信息
				DemoHelper.getInstance().getUserProfileManager()
						.asyncGetCurrentUserInfo();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * Countdown in seconds, lowered only by the timer task; 0 means routing has already happened.
	 */
	int second = 3;

	// 事件
	private void Event() {
		myTimer();

		skipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timer.cancel();
				// Prevents a second navigation when the timer has already reached zero and routed.
				if (second == 0) {
					return; // 倒计时已结束并已跳转
				}
				if (firstLogin) {
					startActivity(new Intent(mContext, LoginActivity.class));
					finish();
				} else {
					// 有本地登录数据则自动登录，否则跳转登录界面
					if (checkData()) {
						loginAction();
					} else {
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				}
			}
		});
	}

	private Timer timer = null;

	private void myTimer() {
		timer = new Timer();
		// The first tick comes after 1000 ms and then every 1000 ms: 3 → 2 and 2 → 1 post message
		// 1 to update the text, and the third tick reaches 0, routes the user and posts message 0
		// to cancel the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				second--;
				if (second == 0) {
					if (firstLogin) {
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					} else {
						if (checkData()) {
							loginAction();
						} else {
							startActivity(new Intent(mContext, LoginActivity.class));
							finish();
						}
					}
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops any later tick from routing again once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Created on the main thread, so the timer task posts here to touch the button: 0 cancels the
	 * timer, and 1 writes the remaining seconds, for example 2s 跳过.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				timer.cancel();
				break;

			case 1:
				skipBtn.setText(second + "s 跳过 ");
				break;
			}
		};
	};

	// 是否是第一次登陆
	private void isFirstLogin() {
		// Waits 3000 ms on a new thread, then opens PreLoginActivity and finishes; an interrupt
		// skips the navigation.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					startActivity(new Intent(mContext,
							PreLoginActivity.class));
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
}
