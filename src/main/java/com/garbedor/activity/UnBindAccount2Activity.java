/*
 * Second step of moving an account to a new phone number. The user types the new number and asks
 * for an SMS code; the code that comes back is kept and later compared with what the user types. A
 * Timer counts 60 seconds down on the send button through sendSmsHandler. On submit, the old
 * number from the intent and the new one are posted, and on success the stored login is cleared
 * and LoginActivity is opened.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cwits.stream.player.MainApplication;
import com.garbedor.utils.EditTextUtil;
import com.garbedor.utils.NormalPostRequest;
import com.garbedor.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class UnBindAccount2Activity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.phoneNumber)
	EditText phoneNumber;
	@InjectView(R.id.checkCode)
	EditText checkCode;
	@InjectView(R.id.unBindBtn)
	Button unBindBtn;
	@InjectView(R.id.sendSms)
	Button sendSmsBtn;
	
	private Context mContext;
	private String phoneNumberStr = "";
	private String checkCodeStr = "";
	/**
	 * Number being replaced, from the "phoneNumber" extra; sent as "tel".
	 */
	private String oldPhoneNumberString = "";
	/**
	 * Stays empty until a send succeeds, so before that no 6-character code can pass checkData.
	 */
	private String sendCheckCodeStr = "";
	private SharedPreferences sharedPreferences;
	
	/**
	 * Decremented on the timer thread and read or reset to 60 in sendSmsHandler.
	 */
	int second = 60;// 倒计时秒数
	private Timer timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_account_two);
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("手机解绑");
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		oldPhoneNumberString = getIntent().getStringExtra("phoneNumber");
	}
	
	private boolean checkSmsData() {
		boolean flag = true;
		phoneNumberStr = EditTextUtil.getValue(phoneNumber);
		// Checks the EditText's text length; it must be exactly 11 characters. phoneNumberStr is
		// saved for sendSmsAction.
		if (phoneNumber.length() != 11) {
			ToastUtils.Short(mContext, "请正确输入绑定手机号码!");
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Checks run in order and only the first failure shows a toast; true only when the number is
	 * 11 characters and the code is 6 characters and equals the code sent.
	 */
	private boolean checkData() {
		boolean flag = false;
		phoneNumberStr = EditTextUtil.getValue(phoneNumber);
		checkCodeStr = EditTextUtil.getValue(checkCode);
		if (phoneNumber.length() != 11) {
			ToastUtils.Short(mContext, "请正确输入绑定手机号码!");
		}else if (checkCodeStr.length() != 6) {
			ToastUtils.Short(mContext, "请正确输入短信验证码!");
		}else if (!checkCodeStr.equals(sendCheckCodeStr)) {
			ToastUtils.Short(mContext, "验证码输入有误，请重新输入!");
		}else{
			flag = true;
		}
		return flag;
	}
	
	private void Event() {
		sendSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkSmsData()) {
					sendSmsAction();
				}
			}
		});
		unBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkData()) {
					unBindTwoAction();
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

	private void sendSmsAction() {
		Map<String,String> params = new HashMap<String,String>();
        params.put("tel",phoneNumberStr);
		Request<JSONObject> request = new NormalPostRequest("/userinsertsms.action", 
				new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try {
						JSONObject obj = response.getJSONObject("yz");
						if (obj.getString("msg").equals("success")) {
							sendCheckCodeStr = obj.getString("sms");
							// The button stays disabled until the countdown reaches 0.
							sendSmsBtn.setEnabled(false);
							myTimer();
							ToastUtils.Short(mContext, R.string.sendSmsSuccess);
						}else {
							ToastUtils.Short(mContext, R.string.sendSmsFail);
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
	
	//解绑第二步
	private void unBindTwoAction() {
		Map<String,String> params = new HashMap<String,String>();
        params.put("tel",oldPhoneNumberString);
        // "tel" carries the old number and "tel_new" the number the user typed.
        params.put("tel_new",phoneNumberStr);
        Request<JSONObject> request = new NormalPostRequest("/userinfojbangg.action", 
        	new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					ParseJson(response);
				}
    	}, new Response.ErrorListener() {
        	@Override
        	public void onErrorResponse(VolleyError error) {
        	}
    	}, params); 
        MainApplication.requestQueue.add(request);
        MainApplication.requestQueue.start();
	}
	public void ParseJson(JSONObject json) {
		try {
			// Only a "success" msg acts; any other msg leaves the screen as it is.
			if (json.getJSONObject("tel_jiebang2").getString("msg").equals("success")) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("phoneNumber", "");
				editor.putString("password", "");
				// commit writes at once, so the blank phone and password are stored before
				// LoginActivity opens.
				editor.commit();
				Intent intent = new Intent(mContext,LoginActivity.class);
				// If LoginActivity is already in the task, the activities above it, this one
				// included, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ToastUtils.Short(mContext, "账号解绑成功，请使用新账号进行登录!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// Stops the timer so it stops sending messages after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 点击获取倒计时 方法
	 */
	private void myTimer() {
		// The first tick is after 1 s, then every 1 s: after 59 ticks second is 1 and the label
		// shows "(1)", and the 60th tick makes it 0 and sends message 0.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				second--;
				if (second == 0) {
					sendSmsHandler.sendEmptyMessage(0);
				} else {
					sendSmsHandler.sendEmptyMessage(1);
				}
			}
		}, 1000, 1000);
	}// 实现倒计时方法
	
	/**
	 * Created as a field on the UI thread, so handleMessage runs on the main thread and may touch
	 * views that the timer thread must not.
	 */
	private Handler sendSmsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Resetting to 60 and cancelling lets the next send start a fresh countdown.
				second = 60;
				timer.cancel();
				sendSmsBtn.setEnabled(true);
				sendSmsBtn.setText("重新获取");// 倒计时时间为0时按钮上的文字
				break;
			case 1:
				sendSmsBtn.setText("(" + second + ")重新获取");
				break;
			default:
				break;
			}
		}
	};
	
}
