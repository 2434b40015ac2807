/*
 * Last step of a password reset: it reads a phone number and check code from the launching intent,
 * checks the new password and its confirmation locally, then posts the phone number and new
 * password through the shared request queue. A success message in the response returns to
 * LoginActivity with the activities above it cleared; any other response, a JSON error or a
 * network error shows a failure toast. An eye button switches both fields between masked and plain
 * text.
 */
package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class FindPassword2Activity extends RoboActivity {

	private Context mContext = null;

	/**
	 * These views are injected once setContentView runs in onCreate, so init and Event can use
	 * them right after it.
	 */
	@InjectView(R.id.title)
	TextView title;

	@InjectView(R.id.password)
	EditText password;

	@InjectView(R.id.confirmPassword)
	EditText confirmPassword;

	@InjectView(R.id.changeBtn)
	Button changeBtn;

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;

	@InjectView(R.id.showPass)
	ImageView showPassBtn;

	/**
	 * True while both fields show plain text; they start masked.
	 */
	private boolean showPassFlag = false;

	private String phoneNumber = "";

	private String checkCode = "";

	private String passwordStr;

	private String confirmPasswordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password2);
		init();
		Event();

	}

	private void init() {
		mContext = this;
		title.setText("忘记密码");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		checkCode = getIntent().getStringExtra("checkCode");
	}

	/**
	 * Reads both fields into passwordStr and confirmPasswordStr for findAction; passes only when
	 * the password has at least 6 characters and the confirmation matches it exactly.
	 */
	private boolean checkData() {
		boolean flag = false;
		passwordStr = EditTextUtil.getValue(password);
		confirmPasswordStr = EditTextUtil.getValue(confirmPassword);
		if (passwordStr.length() < 6) {
			ToastUtils.Short(mContext, "请输入您的大于6位密码!");
		} else if (!passwordStr.equals(confirmPasswordStr)) {
			ToastUtils.Short(mContext, "密码不一致!");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Call only after checkData returns true, because it sends the passwordStr that checkData set.
	 */
	private void findAction() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", phoneNumber);
		params.put("pwd", passwordStr);
		Request<JSONObject> jsonRequest = new NormalPostRequest(
				"/userinfouppwd.action", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ParseJson(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.Short(mContext, "密码设置失败，请重试!");
					}
				}, params);

		MainApplication.requestQueue.add(jsonRequest);
		MainApplication.requestQueue.start();
	}

	private void ParseJson(JSONObject response) {
		try {
			// Success requires updatepwd.msg to equal "success"; a missing key throws
			// JSONException and ends in the failure toast.
			if (response.getJSONObject("updatepwd").getString("msg")
					.equals("success")) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				// CLEAR_TOP closes the activities above an existing LoginActivity in the task, so
				// back does not return to the reset screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ToastUtils.Short(mContext, "密码设置成功，请重新登录！");
			} else {
				ToastUtils.Short(mContext, "密码设置失败，请重试!");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.Short(mContext, "密码设置失败，请重试!");
		}
	}

	private void Event() {
		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkData())
					findAction();
			}
		});

		showPassBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// HideReturnsTransformationMethod shows the text and PasswordTransformationMethod
				// masks it; both fields always switch together.
				if (showPassFlag) {
					showPassFlag = false;
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					confirmPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {
					showPassFlag = true;
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					confirmPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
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

}
