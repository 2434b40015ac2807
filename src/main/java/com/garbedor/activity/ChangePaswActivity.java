/*
 * Lets the signed-in user change their password. checkData reads the three fields and toasts the
 * first problem it finds. Only when it passes does updatePassAction post the user id with the old
 * and new passwords to /userinfoupdatepwd.action through the shared Volley queue. ParseJson reads
 * the "updatepwd" object from the reply, closing the screen on "success" and otherwise toasting
 * its "content" text.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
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

import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ChangePaswActivity extends RoboActivity {
	@InjectView(R.id.title)TextView title;
	@InjectView(R.id.backBtn)LinearLayout backBtn;
	@InjectView(R.id.oldPass)EditText oldPass;
	@InjectView(R.id.newPass)EditText newPass;
	@InjectView(R.id.confirmPass)EditText confirmPass;
	@InjectView(R.id.changeBtn)Button changeBtn;

	/**
	 * Filled by checkData and read by updatePassAction, so a request always uses the values from
	 * the check just made.
	 */
	private String oldPassStr = "", newPassStr = "", confirmPassStr = "";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pasw);

		init();

		Event();
	}

	private void init() {
		mContext = ChangePaswActivity.this;
		title.setText("修改密码");
	}
	
	/**
	 * Stops at the first problem in this order: empty old password, empty new password, then a
	 * mismatch; an empty confirmation with a new password fails as a mismatch.
	 */
	private boolean checkData() {
		boolean flag = false;
		
		oldPassStr = EditTextUtil.getValue(oldPass);
		newPassStr = EditTextUtil.getValue(newPass);
		confirmPassStr = EditTextUtil.getValue(confirmPass);
		
		if(oldPassStr.length()==0){
			ToastUtils.Short(mContext, "请输入原始密码");
		}else if(newPassStr.length()==0){
			ToastUtils.Short(mContext, "请输入新密码");
		}else if(!newPassStr.equals(confirmPassStr)){
			ToastUtils.Short(mContext, "两次密码不一致，请重新输入！");
		}else{
			flag = true;
		}
		
		return flag;
	}

	private void updatePassAction(){
		String url = "/userinfoupdatepwd.action";
		Map<String,String> params = new HashMap<String,String>();
		params.put("id", MainApplication.userId);
		params.put("oldpwd", oldPassStr);
		params.put("newpwd",newPassStr);

		Request<JSONObject> request = new NormalPostRequest(url,new Response.Listener<JSONObject> (){
			@Override
			public void onResponse(JSONObject response) {
				ParseJson(response);
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, network or server, shows the same failure message.
				ToastUtils.Short(mContext, "密码修改失败!");
			}
		},params);
		MainApplication.requestQueue.add(request);
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject response) {
		try {
			JSONObject object = response.getJSONObject("updatepwd");
			// Only a "msg" of "success" closes the screen; any other value shows the server's
			// "content" text.
			if (object.getString("msg").equals("success")) {
				ToastUtils.Short(mContext, "密码修改成功!");
				finish();
			} else {
				ToastUtils.Short(mContext, object.getString("content"));
			}
		} catch (Exception e) {
		}
	}

	private void Event() {
		changeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(checkData()){
					updatePassAction();
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChangePaswActivity.this.finish();
			}
		});
	}
}
