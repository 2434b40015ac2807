/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for an
 * SMS code, then enters the code and moves on to FindPassword2Activity with both values. The send
 * button posts the number through the shared Volley queue. On a "success" reply, the code the
 * server returned is stored in sendCheckCode, the button is disabled, and a one-second Timer
 * counts down. Timer ticks run off the UI thread, so they only post messages to sendSmsHandler,
 * which updates or re-enables the button on the main thread.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class FindPasswordActivity extends RoboActivity{
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	
	@InjectView(R.id.nextBtn)
	Button nextBtn;
	@InjectView(R.id.sendSmsBtn)
	Button sendSmsBtn;
	
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.phoneNumber)
	EditText phoneNumber;
	@InjectView(R.id.checkCode)
	EditText checkCode;
	
	private Context mContext= null;
	private String phoneNumberStr = "";
	private String checkCodeStr = "";
	
	private String sendCheckCode = "";//verification code returned by the server
	
	
	 /**
	  * Countdown in seconds. The timer thread decrements it and the handler shows it in the button
	  * label. It goes back to 60 only when it reaches zero.
	  */
	 int second = 60;
	 private Timer timer = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		
		init();
		Event();
	}
	
	private void init(){
		mContext =  this;
		title.setText("\u5fd8\u8bb0\u5bc6\u7801");
	}
	
	/*******************************
	 * Validates input before sending the SMS
	 *******************************/
	private boolean smsCheckData(){
		boolean result = true;
		
		phoneNumberStr = EditTextUtil.getValue(phoneNumber);
		// Only the length is checked. For example, a 10-digit entry shows the tip and no request
		// is sent.
		if(phoneNumberStr.length()!=11){
			ToastUtils.Short(mContext, R.string.phoneNumberTip);
			result = false;
		}
		return result;
	}
	
	/*******************************
	 * Validates input before the next step
	 *******************************/
	private boolean nextCheckData(){
		// The result starts false, so only the final branch accepts the input. The checks run in
		// order, and only the first failing one shows a toast.
		boolean result = false;
		
		phoneNumberStr = EditTextUtil.getValue(phoneNumber);
		checkCodeStr = EditTextUtil.getValue(checkCode);
		
		if(phoneNumberStr.length()!=11){
			ToastUtils.Short(mContext,  R.string.phoneNumberTip);
		}
		else if(checkCodeStr.length()!=6){
			ToastUtils.Short(mContext,  R.string.checkCodeTip);
		}
		else if(!checkCodeStr.equals(sendCheckCode)){
			ToastUtils.Short(mContext,  "\u9a8c\u8bc1\u7801\u8f93\u5165\u6709\u8bef!");
		}
		else{
			result = true;
		}
		return result;
	}
	
	/*******************************
	 * Requests the SMS verification code
	 *******************************/
	 private void sendSmsAction(){
			Map<String, String> map = new HashMap<String, String>();
			// phoneNumberStr was refreshed by smsCheckData just before this call.
			map.put("tel", phoneNumberStr);
			
			NormalPostRequest myRequest = new NormalPostRequest(
					"/userinsertsms.action",
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject arg0) {
							try{
								// The reply is expected to hold object "yz" with "msg" and, on
								// success, "sms". A missing key lands in the catch and shows the
								// failure toast.
								JSONObject smsObject  =arg0.getJSONObject("yz");
								String msg = smsObject.getString("msg");
								if(msg.equals("success")){
									
									sendCheckCode = smsObject.getString("sms");
									
									// The button is disabled before the countdown starts, so no
									// second send can be made while it runs.
									sendSmsBtn.setEnabled(false);
									myTimer();
									
									ToastUtils.Short(mContext, R.string.sendSmsSuccess);
								}
								else{
									ToastUtils.Short(mContext, R.string.sendSmsFail);
								}
							}
							catch(JSONException e){
								e.printStackTrace();
								ToastUtils.Short(mContext, R.string.sendSmsFail);
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError arg0) {
						}
					}, map);
			// The request goes on the app-wide queue, and start() is called after each add.
			MainApplication.requestQueue.add(myRequest);
			MainApplication.requestQueue.start();
		 
	 }
	 
	/****************************
	 * Click listeners
	 ****************************/
	private void Event(){
		sendSmsBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				if (smsCheckData()) {
					sendSmsAction();
				}
			}
		});
		
		nextBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				if (nextCheckData()) {
					Intent intent = new Intent(mContext, FindPassword2Activity.class);
					// The next screen receives both values under the keys "phoneNumber" and
					// "checkCode".
					intent.putExtra("phoneNumber", phoneNumberStr);
					intent.putExtra("checkCode", checkCodeStr);
					startActivity(intent);
				}
			}
		});
		
		backBtn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				FindPasswordActivity.this.finish();
			}
		});
	}
	
	 
	@Override
	protected void onDestroy() {
		// timer is null until the first successful send, so the check avoids cancelling nothing.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	 private void myTimer(){
		  timer = new Timer();
		  // The first tick comes after 1000 ms, then one every 1000 ms. Starting from 60, ticks 1
		  // to 59 post 1 (labels 59 down to 1), and tick 60 posts 0 after about 60 s.
		  timer.schedule(new TimerTask() {
			  public void run() {
				  second--;
				  if(second == 0){
					  sendSmsHandler.sendEmptyMessage(0);
				  }
				  else{
					  sendSmsHandler.sendEmptyMessage(1);
				  }
			  }
		  }, 1000, 1000);
	 }
	 
	 
	 /**
	  * This handler is created while the activity is constructed on the main thread, so its
	  * messages are handled there and may touch the button.
	  */
	 private Handler sendSmsHandler = new Handler(){
			public void handleMessage(Message message){
				switch (message.what) {
				case 1:
					sendSmsBtn.setText("\u91cd\u65b0\u83b7\u53d6("+second+")");
					break;
				// Message 0 resets second to 60 for the next send, stops the timer and re-enables
				// the button with the plain retry label.
				case 0:
					second = 60;
					timer.cancel();
					sendSmsBtn.setEnabled(true);
					sendSmsBtn.setText("\u91cd\u65b0\u83b7\u53d6");
					break;
				default:
					break;
				}
			}
		}; 
}
