package com.garbedor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 首页广告详情：以标题显示广告页
 */
public class BannerAdvertisementActivity extends RoboActivity {
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.backBtn)
	LinearLayout backBtn;
	@InjectView(R.id.adWebView)
	WebView adWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_advertisement);
		title.setText(getIntent().getExtras().getString("title"));
		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.setWebViewClient(new WebViewClient());
		adWebView.loadUrl(getIntent().getExtras().getString("bannerUrl"));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
