/*
 * Shows a bottom choice sheet with two labelled buttons and reports which one was tapped. The
 * labels come from the "buttonOne" and "buttonTwo" intent extras. Button one finishes with result
 * 100 and button two with 101. The cancel row or the background finishes without a result, which
 * the caller receives as RESULT_CANCELED.
 */
package com.garbedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class BottomSelectActivity extends RoboActivity{

	@InjectView(R.id.common_bg)
	RelativeLayout common_bg;
	@InjectView(R.id.one_text)
	TextView one_text;
	@InjectView(R.id.two_text)
	TextView two_text;
	@InjectView(R.id.button_one)
	LinearLayout button_one;
	@InjectView(R.id.button_two)
	LinearLayout button_two;
	@InjectView(R.id.cancel)
	LinearLayout cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.bottom_select);
		init();
		Event();
	}
	
	private void init() {
		// Both extras must be present: getExtras returns null when the intent has no extras, and a
		// missing key yields null, so either case throws here.
		one_text.setText( this.getIntent().getExtras().getString("buttonOne").toString() );
		two_text.setText( this.getIntent().getExtras().getString("buttonTwo").toString() );
	}

	private void Event() {
		common_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BottomSelectActivity.this.finish();
			}
		});
		button_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The returned intent carries no extras; the result code alone tells the caller
				// which button was chosen.
				BottomSelectActivity.this.setResult(100, intent);
				BottomSelectActivity.this.finish();
			}
		});
		button_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				BottomSelectActivity.this.setResult(101, intent);
				BottomSelectActivity.this.finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BottomSelectActivity.this.finish();
			}
		});

	}
	

}
