/*
 * Shows a notice screen with its title set in init; the back button closes it.
 */
package com.garbedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class TipActivity extends RoboActivity {
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.homeBtn)
	Button homeBtn;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip);
		// RoboGuice fills the @InjectView fields only after setContentView, so init and Event must
		// come after it.
		init();
		Event();
	}

	private void init() {
		mContext = this;
		title.setText("温馨提示");
		
	}
	private void Event() {
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
}
