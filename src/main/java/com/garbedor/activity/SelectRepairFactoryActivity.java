/*
 * Shows the repair-factory selection screen: init sets the page title and Event wires the click
 * listeners. Of the three buttons, only the back button has an action; it finishes the activity
 * and returns to the screen that opened it.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 选择修车厂
 */
public class SelectRepairFactoryActivity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;// 返回按钮
	@InjectView(R.id.title)
	TextView title;// 页面title
	@InjectView(R.id.okBtn)
	Button okBtn;
	@InjectView(R.id.exitBtn)
	Button exitBtn;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_repair_factory);
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("选择修车厂");
	}

	private void Event() {
		this.okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		this.exitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// finish sets no result, so a caller that started this screen for a result gets
				// the default cancelled result.
				finish();
			}
		});
	}
}
