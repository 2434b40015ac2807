/*
 * Shows the phone number saved under "phoneNumber" in the private "userInfo" preferences and lets
 * the user request an SMS code for it. It keeps the code the server returns in the same response.
 * When the user taps unbind, the typed code is checked against that stored value, and only a match
 * opens UnBindAccount2Activity with the phone number. After a successful send, the send button is
 * disabled. A Timer then counts down on a background thread and reports each tick to a main-thread
 * Handler, which updates the button label and re-enables it when the count reaches zero.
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

public class UnBindAccountActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.unBindBtn)
	Button unBindBtn;
	@InjectView(R.id.phoneNumber)
	TextView phoneNumber;
	@InjectView(R.id.checkCode)
	EditText checkCode;
	@InjectView(R.id.sendSms)
	Button sendSmsBtn;
	private Context mContext;
	private SharedPreferences sharedPreferences;
	/**
	 * Read back from the TextView after init fills it, so it holds the stored number, or "" when
	 * the preference is absent. It is sent as "tel" and passed on as the extra.
	 */
	private String phoneNumberStr = "";
	private String checkCodeStr = "";
	/**
	 * Filled only by a successful send response and empty until then, so no six-character entry
	 * can match before a code has arrived.
	 */
	private String sendCheckCodeStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_un_bind_account);
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("手机解绑");
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		phoneNumber.setText(sharedPreferences.getString("phoneNumber", ""));
		phoneNumberStr = phoneNumber.getText().toString();
	}

	/**
	 * Reads the input and rejects it unless it is exactly 6 characters and equal to the code the
	 * server returned. Each failure shows its own toast, and the method returns true only when
	 * both checks pass.
	 */
	private boolean checkData() {
		boolean flag = false;
		checkCodeStr = EditTextUtil.getValue(checkCode);
		if (checkCodeStr.length() != 6) {
			ToastUtils.Short(mContext, "请正确输入短信验证码!");
		} else if (!checkCodeStr.equals(sendCheckCodeStr)) {
			ToastUtils.Short(mContext, "验证码输入有误，请重新输入!");
		} else {
			flag = true;
		}
		return flag;
	}

	private void Event() {
		sendSmsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSmsAction();
			}
		});
		unBindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkData()) {
					Intent intent = new Intent(mContext,
							UnBindAccount2Activity.class);
					intent.putExtra("phoneNumber", phoneNumberStr);
					startActivity(intent);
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
	
	/**
	 * Shared by the timer thread, which decrements it, and the handler, which shows it and resets
	 * it.
	 */
	int second = 60;
	private Timer timer = null;
	/**
	 * Created on the main thread, so the button is touched only there. A message with what 1 shows
	 * the seconds left, and what 0 ends the countdown.
	 */
	private Handler sendSmsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendSmsBtn.setText("(" + second + ")重新获取");
				break;
			case 0:
				// Reset so that the next successful send counts down from 60 again.
				second = 60;
				timer.cancel();
				sendSmsBtn.setEnabled(true);
				sendSmsBtn.setText("重新获取");
				break;
			}
		}

	};

	// 发送短信
	private void sendSmsAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", phoneNumberStr);
		Request<JSONObject> request = new NormalPostRequest(
				"/userinsertsms.action", new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					// Expects a "yz" object holding "msg" and "sms". A missing key throws
					// JSONException, which is only printed, leaving the button and the stored code
					// unchanged.
					JSONObject jsonObject = response.getJSONObject("yz");
					if (jsonObject.getString("msg").equals("success")) {
						sendCheckCodeStr = jsonObject.getString("sms");
						// Disabled before the countdown starts, so another send can't be requested
						// while it runs.
						sendSmsBtn.setEnabled(false);
						myTimer();
						ToastUtils.Short(mContext, R.string.sendSmsSuccess);
					} else {
						ToastUtils.Short(mContext, R.string.sendSmsFail);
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
	
	@Override
	protected void onDestroy() {
		// Stops further ticks from posting to the handler once the activity is gone. The timer is
		// null if no code was ever sent.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The first tick comes after 1000 ms and the rest follow every 1000 ms. Tick 1 drops second
	 * from 60 to 59 and sends what 1. Tick 60 drops it to 0 and sends what 0, so the countdown
	 * lasts 60 seconds.
	 */
	private void myTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				second -= 1;
				if (second == 0) {
					sendSmsHandler.sendEmptyMessage(0);
				} else {
					sendSmsHandler.sendEmptyMessage(1);
				}
			}
		}, 1000, 1000);
	}
}
