/*
 * Shows a repair-shop selection screen that only sets its title; its single listener makes the
 * back button close the activity without setting any result.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CarFactorySelectActivity extends RoboActivity {

	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_factory_select);
		init();
		Event();
	}
	
	private void init(){
		mContext = this;
		title.setText("选择修车厂");
	}
	
	private void Event(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
