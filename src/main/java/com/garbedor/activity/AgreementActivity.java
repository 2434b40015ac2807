package com.garbedor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 用户协议
 */
public class AgreementActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.agreementWebView)
	WebView agreementWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		title.setText("用户协议");
		agreementWebView.loadUrl("file:///android_asset/html/agreement.html");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
