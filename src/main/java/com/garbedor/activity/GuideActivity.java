package com.garbedor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 引导页：首次登录后显示，进入首页时记下已非首次登录
 */
public class GuideActivity extends RoboActivity {
	@InjectView(R.id.enterBtn)
	Button enterBtn;

	private Context mContext;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mContext = this;
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Event();
	}

	private void Event() {
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirstLogin", false);
				editor.commit();
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
			}
		});
	}
}
